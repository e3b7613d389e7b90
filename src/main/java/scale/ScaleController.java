/*
 * Links a pinch to its listener; state is public and stays null until something assigns it.
 */
package scale;

/**
 * Holds the state of the pinch in progress; null until the gesture has a direction.
 */
public final class ScaleController {
    public final ScaleListener listener;
    public ScaleState state;

    public ScaleController(ScaleListener listener) {
        this.listener = listener;
    }

    public interface ScaleListener {
    }
}
