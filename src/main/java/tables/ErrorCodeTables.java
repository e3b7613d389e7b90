/*
 * Converts between the ints that stand for enum constants, the constants' ordinals and stored
 * preference values.
 */
package tables;

/**
 * Helpers for the enums that R8 unboxed to ints: a constant is stored as its ordinal + 1, so 0
 * never names a constant.
 */
public final class ErrorCodeTables {

    /** The unboxed constants of an enum of count constants: 1 to count. */
    public static int[] values(int count) {
        // A count of 0 gives an empty array; values(3) gives {1, 2, 3}.
        int[] values = new int[count];
        for (int i = 0; i < count; i++)
            values[i] = i + 1;
        return values;
    }

    /** The ordinal of an unboxed constant; 0 (no constant) throws NullPointerException. */
    public static int ordinal(int value) {
        if (value == 0)
            throw new NullPointerException();
        // For example, 3 gives ordinal 2.
        return value - 1;
    }

    /** The unboxed constant of a preference that stores the ordinal. */
    public static int fromPref(int ordinal) {
        // For example, a stored ordinal 0 gives 1, the first constant.
        return ordinal + 1;
    }
}
