/*
 * Holds the array it is given without copying; value reads it directly, so indexes follow array
 * bounds.
 */
package com.cytenor.domain.dataset;

/** Contiguous block of a column's values. */
public final class ColumnChunk {
    private final double[] values;

    ColumnChunk(double[] values) {
        this.values = values;
    }

    public int size() {
        return values.length;
    }

    public double value(int index) {
        return values[index];
    }
}
