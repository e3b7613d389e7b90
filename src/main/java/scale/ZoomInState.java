/*
 * Spreading pinch, reported as mode 0; progress rises linearly with the total scale above 1.
 */
package scale;

/**
 * Fingers spreading: the pages grow, so the grid loses a column.
 */
public final class ZoomInState extends ScaleState {
    /**
     * A total of 1.5 gives 0.5, and any total below 1 clamps to 0.
     */
    @Override
    public float getProgress() {
        // 1.0 gives 0 and 2.0 or more gives 1.
        return Math.max(0.0F, Math.min(1.0F, totalScale - 1.0F));
    }

    @Override
    public int getMode() {
        return 0;
    }
}
