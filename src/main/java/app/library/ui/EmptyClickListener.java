/*
 * Stateless click listener that does nothing, shared through the single INSTANCE.
 */
package app.library.ui;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    @Override
    public final void onClick(View view) {

    }
}
