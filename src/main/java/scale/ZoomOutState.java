/*
 * Closing pinch, reported as mode 1; progress rises twice as fast as the total drops below 1.
 */
package scale;

/**
 * Fingers closing: the pages shrink, so the grid gains a column.
 */
public final class ZoomOutState extends ScaleState {
    /**
     * A total of 0.75 gives (1 - 0.75) * 2 = 0.5, and any total above 1 clamps to 0.
     */
    @Override
    public float getProgress() {
        // 1.0 gives 0 and 0.5 or less gives 1.
        return Math.max(0.0F, Math.min(1.0F, (1.0F - totalScale) * 2.0F));
    }

    @Override
    public int getMode() {
        return 1;
    }
}
