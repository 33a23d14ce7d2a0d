/*
 * Checks the train/test splitter on a ten-row, two-column snapshot: row order and counts for each
 * split mode, repeatable seeded random splits with a row filter, progress reports and
 * cancellation. Rows with a missing or NaN cell in a selected column never reach either side and
 * are counted as excluded.
 */
package com.cytenor.data.split;

import com.cytenor.data.task.CancelCheck;
import com.cytenor.data.task.CancellationToken;
import com.cytenor.data.task.DataOperationStage;
import com.cytenor.data.task.DataProgress;
import com.cytenor.data.task.ProgressListener;
import com.cytenor.domain.dataset.ColumnMetadata;
import com.cytenor.domain.dataset.DatasetSnapshot;
import com.cytenor.domain.dataset.DatasetValues;
import com.cytenor.domain.dataset.DoubleColumn;
import com.cytenor.domain.dataset.SampleMethod;
import com.cytenor.domain.dataset.SplitMode;
import com.cytenor.domain.dataset.TrainTestConfiguration;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.stream.LongStream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TrainTestSplitterTest {
    private final ColumnMetadata first = new ColumnMetadata(UUID.randomUUID(), "a");
    private final ColumnMetadata second = new ColumnMetadata(UUID.randomUUID(), "b");
    /**
     * Row 3 is missing in column a and row 5 is NaN in column b, so eight rows stay eligible: 0,
     * 1, 2, 4, 6, 7, 8 and 9.
     */
    private final DatasetSnapshot snapshot = new DatasetSnapshot(List.of(first, second), List.of(
            new DoubleColumn(new double[] {0, 1, 2, DatasetValues.MISSING, 4, 5, 6, 7, 8, 9}),
            new DoubleColumn(new double[] {0, 1, 2, 3, 4, Double.NaN, 6, 7, 8, 9})));
    private final List<UUID> both = List.of(first.id(), second.id());

    private static TrainTestConfiguration configuration(SplitMode mode, SampleMethod method, long seed) {
        // Every mode gets fraction 0.5 and three fixed rows; in these checks only the field
        // matching the mode takes effect.
        return new TrainTestConfiguration(mode, 0.5, 3L, method, seed);
    }

    @Test
    void eachModeSplitsTheFiniteRowsInOrder() {
        TrainTestSplitter splitter = new TrainTestSplitter();
        // 8 × 0.5 gives the first four eligible rows to training and the other four to test.
        TrainTestSplit fraction = splitter.split(snapshot, both,
                configuration(SplitMode.TRAINING_FRACTION, SampleMethod.IN_ORDER, 0L));
        assertArrayEquals(new long[] {0, 1, 2, 4}, fraction.trainingRows().toArray());
        assertArrayEquals(new long[] {6, 7, 8, 9}, fraction.testRows().toArray());
        assertEquals(2, fraction.excludedRows());

        // Three fixed rows leave five eligible rows for test.
        TrainTestSplit fixed = splitter.split(snapshot, both,
                configuration(SplitMode.FIXED_TRAINING_ROWS, SampleMethod.IN_ORDER, 0L));
        assertArrayEquals(new long[] {0, 1, 2}, fixed.trainingRows().toArray());
        assertEquals(5, fixed.testRows().rowCount());

        TrainTestSplit noTest = splitter.split(snapshot, both,
                configuration(SplitMode.NO_TEST, SampleMethod.IN_ORDER, 0L));
        assertEquals(8, noTest.trainingRows().rowCount());
        assertEquals(0, noTest.testRows().rowCount());
        List<Long> visited = new ArrayList<>();
        // forEachRow visits training rows in ascending row order.
        noTest.trainingRows().forEachRow(visited::add);
        assertEquals(List.of(0L, 1L, 2L, 4L, 6L, 7L, 8L, 9L), visited);
    }

    @Test
    void seededRandomSplitIsReproducibleAndHonoursTheRowFilter() {
        TrainTestConfiguration random = configuration(SplitMode.TRAINING_FRACTION, SampleMethod.RANDOM, 11L);
        TrainTestSplitter splitter = new TrainTestSplitter();
        // The filter drops row 9, leaving seven eligible rows and three excluded (3, 5, 9); 7 ×
        // 0.5 = 3.5 yields three training rows.
        TrainTestSplit split = splitter.split(snapshot, both, random, row -> row != 9,
                ProgressListener.NO_OP, CancelCheck.NONE);
        // The same seed must give an equal split.
        assertEquals(split, splitter.split(snapshot, both, random, row -> row != 9,
                ProgressListener.NO_OP, CancelCheck.NONE));
        assertEquals(3, split.excludedRows());
        // Training and test rows together, sorted, must equal the eligible rows exactly, so no row
        // appears twice or is lost.
        long[] rows = LongStream.concat(Arrays.stream(split.trainingRows().toArray()),
                Arrays.stream(split.testRows().toArray())).sorted().toArray();
        assertArrayEquals(new long[] {0, 1, 2, 4, 6, 7, 8}, rows);
        assertEquals(3, split.trainingRows().rowCount());
    }

    @Test
    void reportsProgressAndStopsWhenCancelled() {
        List<DataProgress> reports = new ArrayList<>();
        TrainTestConfiguration inOrder = configuration(SplitMode.NO_TEST, SampleMethod.IN_ORDER, 0L);
        // The last progress report is at the splitting stage with fraction 1.0, and its processed
        // rows match the eight eligible rows.
        new TrainTestSplitter().split(snapshot, both, inOrder, reports::add, CancelCheck.NONE);
        DataProgress last = reports.get(reports.size() - 1);
        assertEquals(DataOperationStage.SPLITTING_ROWS, last.stage());
        assertEquals(1.0, last.fraction());
        assertEquals(8, last.processedRows());

        CancellationToken token = new CancellationToken();
        // Cancelling before the call makes the split throw CancellationException from its check.
        token.cancel();
        assertThrows(CancellationException.class, () -> new TrainTestSplitter()
                .split(snapshot, both, inOrder, ProgressListener.NO_OP, token.cancelCheck()));
    }
}
