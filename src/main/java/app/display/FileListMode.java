/*
 * value equals the ordinal here, but stored settings depend on value, so keep each value when
 * reordering constants.
 */
package app.display;

/**
 * How the file browser lists files. value is what "file_list_mode" stores; grid and compact hide
 * the size and date columns.
 */
public enum FileListMode {
    MODE_LIST(0),
    MODE_GRID(1),
    MODE_COMPACT(2);

    public final int value;

    FileListMode(int value) {
        this.value = value;
    }
}
