package app.base;

import c7.f_2;

/**
 * Both callbacks do nothing; DismissibleTipSnackbar passes one shared instance.
 */
public final class EmptyCallback implements f_2 {
    @Override
    public final void b() {

    }

    @Override
    public final void a() {

    }
}
