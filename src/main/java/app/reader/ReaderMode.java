/*
 * Names each way the reader can be opened; as an enum it can travel in an Intent or Bundle as a
 * Serializable.
 */
package app.reader;

/**
 * How the reader was opened; travels as the serializable "mode" extra and argument.
 */
public enum ReaderMode {
    MODE_FILE_INTENT,
    MODE_FILE,
    MODE_RECENT_FILE,
    MODE_LIBRARY,
    MODE_RECENT_LIB,
    MODE_FOLDER
}
