/*
 * Base for the two pinch directions. Both share the running product and differ in how they turn it
 * into progress and mode.
 */
package scale;

/**
 * The direction a pinch took and how far it has gone. The scale factors of the gesture's events
 * are multiplied; progress runs from 0 at the start to 1 when the total scale reaches the
 * state's target (twice or half the size).
 */
public abstract class ScaleState {
    public float totalScale = 1.0F;

    public final void update(float scale) {
        // Factors compound: events of 1.2 and then 1.25 give 1.5.
        totalScale *= scale;
    }

    public abstract float getProgress();

    /** 0: zoom in (fewer columns), 1: zoom out (more columns). */
    public abstract int getMode();
}
