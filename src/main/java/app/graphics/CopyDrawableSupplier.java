/*
 * Supplier that, on each get, returns a new Drawable built from the held drawable's constant
 * state, typed as Object.
 */
package app.graphics;

import java.util.function.Supplier;

import android.graphics.drawable.Drawable;

public abstract class CopyDrawableSupplier<T extends Drawable> implements Supplier<Object> {
    public final T drawable;

    public CopyDrawableSupplier(T drawable) {
        this.drawable = drawable;
    }

    @Override
    public final Object get() {
        return drawable.getConstantState().newDrawable();
    }
}
