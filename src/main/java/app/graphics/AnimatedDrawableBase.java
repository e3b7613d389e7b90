/*
 * Drawable base that adds a playing query and a frame seek to Animatable, both left to subclasses.
 */
package app.graphics;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class AnimatedDrawableBase extends Drawable implements Animatable {

    public abstract boolean isPlaying();

    public abstract void seekToFrame(int position);
}
