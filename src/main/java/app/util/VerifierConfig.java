/*
 * Groups five byte arrays as public constants in the nested Signatures class; the references are
 * final, the arrays' elements are not.
 */
package app.util;

/**
 * Holder of the hidden values that DeviceVerifier checks against. The values were not recovered,
 * so they are empty.
 */
public final class VerifierConfig {
    public static final class Signatures {
        public static final byte[] TARGET_CLASS = {};
        public static final byte[] CONTEXT_METHOD = {};
        public static final byte[] LOOKUP_METHOD = {};
        public static final byte[] EXPECTED_PRIMARY = {};
        public static final byte[] EXPECTED_SECONDARY = {};
    }
}
