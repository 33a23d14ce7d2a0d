package com.cytenor.domain.dataset;

/** Cell markers: a missing and an invalid cell are stored as two distinct NaN payloads. */
public final class DatasetValues {
    public static final double MISSING = Double.longBitsToDouble(0x7ff8000000000001L);
    public static final double INVALID = Double.longBitsToDouble(0x7ff8000000000002L);

    private DatasetValues() {
    }

    public static boolean isMissing(double value) {
        // Compares raw bits because NaN never equals itself. Any other NaN, including Double.NaN,
        // is neither missing nor invalid.
        return Double.doubleToRawLongBits(value) == Double.doubleToRawLongBits(MISSING);
    }

    public static boolean isInvalid(double value) {
        return Double.doubleToRawLongBits(value) == Double.doubleToRawLongBits(INVALID);
    }
}
