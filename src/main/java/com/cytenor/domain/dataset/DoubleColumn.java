/*
 * Copies an array into chunks of 4096 values and reads them back by row, either singly or through
 * an iterator that calls valueAt for each row in order.
 */
package com.cytenor.domain.dataset;

import java.util.Arrays;
import java.util.PrimitiveIterator;
import java.util.stream.LongStream;

/** Immutable numeric column whose values are held in chunks of a fixed size. */
public final class DoubleColumn {
    private static final int CHUNK_SIZE = 4096;

    private final long rowCount;
    private final ColumnChunk[] chunks;

    public DoubleColumn(double[] values) {
        rowCount = values.length;
        // Ceiling division: 10000 values make 3 chunks of 4096, 4096 and 1808; an empty array
        // makes none.
        chunks = new ColumnChunk[(values.length + CHUNK_SIZE - 1) / CHUNK_SIZE];
        for (int index = 0; index < chunks.length; index++) {
            chunks[index] = new ColumnChunk(Arrays.copyOfRange(values, index * CHUNK_SIZE,
                    Math.min(values.length, (index + 1) * CHUNK_SIZE)));
        }
    }

    public long rowCount() {
        return rowCount;
    }

    public int chunkCount() {
        return chunks.length;
    }

    public ColumnChunk chunk(int index) {
        return chunks[index];
    }

    public double valueAt(long row) {
        // Row 5000 maps to chunk 1, offset 904; toIntExact throws if the chunk index exceeds int.
        return chunks[Math.toIntExact(row / CHUNK_SIZE)].value((int) (row % CHUNK_SIZE));
    }

    public PrimitiveIterator.OfDouble valueIterator() {
        return LongStream.range(0L, rowCount).mapToDouble(this::valueAt).iterator();
    }
}
