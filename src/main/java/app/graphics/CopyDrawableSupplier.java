package app.graphics;

import app.codes.ComicSourceFactory;

import android.graphics.drawable.Drawable;

public abstract class CopyDrawableSupplier<T extends Drawable> implements ComicSourceFactory {
    public final T drawable;

    public CopyDrawableSupplier(T drawable) {
        this.drawable = drawable;
    }

    @Override
    public final Object get() {
        // Returns a fresh drawable per call; needs a drawable whose getConstantState is not null.
        return drawable.getConstantState().newDrawable();
    }
}
