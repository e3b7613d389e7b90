/*
 * Binds the generic bitmap-to-drawable transition factory to Bitmap results.
 */
package app.image;

import android.graphics.Bitmap;

public final class BitmapDrawableFactory extends BitmapToDrawableFactory<Bitmap> {
}
