package com.cytenor.data.split;

import com.cytenor.data.edit.EditableDataset;
import com.cytenor.data.task.DataOperationStage;
import com.cytenor.data.task.DataProgress;
import com.cytenor.data.task.ProgressListener;
import com.cytenor.data.task.CancelCheck;
import com.cytenor.domain.dataset.DatasetSnapshot;
import com.cytenor.domain.dataset.SampleMethod;
import com.cytenor.domain.dataset.SplitMode;
import com.cytenor.domain.dataset.TrainTestConfiguration;
import com.cytenor.domain.dataset.DoubleColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.SplittableRandom;
import java.util.UUID;
import java.util.function.LongPredicate;

/**
 * Splits snapshot rows into training and test sets.
 *
 * <p>Rows with a non-finite value in any selected column, or rejected by the row filter,
 * are excluded. Random sampling shuffles the rows with the configured seed before the
 * training rows are taken from the front.
 */
public final class TrainTestSplitter {
    private static final String[] messages;

    static {
        // Decodes the string table from its two packed parts.
        String[] decoded = new String[9];
        int count = 0;
        String packed = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        int packedLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001"
                .length();
        char chunkLength = '\b';
        int offset = -1;
        int key = 44;
        boolean secondPart = false;
        while (true) {
            offset++;
            decoded[count++] = decodeString(key, xorChars(packed.substring(offset, offset + chunkLength)));
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
            packedLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001"
                    .length();
            chunkLength = '\u001c';
            offset = -1;
            key = 125;
            secondPart = true;
        }
        messages = decoded;
    }

    public TrainTestSplit split(
            DatasetSnapshot snapshot,
            Collection<UUID> selectedSourceColumns,
            TrainTestConfiguration configuration) {
        return split(
                snapshot,
                selectedSourceColumns,
                configuration,
                Long.MAX_VALUE,
                ProgressListener.NO_OP,
                CancelCheck.NONE);
    }

    public TrainTestSplit split(
            DatasetSnapshot snapshot,
            Collection<UUID> selectedSourceColumns,
            TrainTestConfiguration configuration,
            long transformationRowLimit) {
        return split(
                snapshot,
                selectedSourceColumns,
                configuration,
                transformationRowLimit,
                ProgressListener.NO_OP,
                CancelCheck.NONE);
    }

    public TrainTestSplit split(
            DatasetSnapshot snapshot,
            Collection<UUID> selectedSourceColumns,
            TrainTestConfiguration configuration,
            ProgressListener progressListener,
            CancelCheck cancelCheck) {
        return split(
                snapshot,
                selectedSourceColumns,
                configuration,
                Long.MAX_VALUE,
                row -> true,
                progressListener,
                cancelCheck);
    }

    public TrainTestSplit split(
            DatasetSnapshot snapshot,
            Collection<UUID> selectedSourceColumns,
            TrainTestConfiguration configuration,
            long transformationRowLimit,
            ProgressListener progressListener,
            CancelCheck cancelCheck) {
        return split(
                snapshot,
                selectedSourceColumns,
                configuration,
                transformationRowLimit,
                row -> true,
                progressListener,
                cancelCheck);
    }

    public TrainTestSplit split(
            DatasetSnapshot snapshot,
            Collection<UUID> selectedSourceColumns,
            TrainTestConfiguration configuration,
            LongPredicate rowFilter,
            ProgressListener progressListener,
            CancelCheck cancelCheck) {
        return split(
                snapshot,
                selectedSourceColumns,
                configuration,
                Long.MAX_VALUE,
                rowFilter,
                progressListener,
                cancelCheck);
    }

    public TrainTestSplit split(
            DatasetSnapshot snapshot,
            Collection<UUID> selectedSourceColumns,
            TrainTestConfiguration configuration,
            long transformationRowLimit,
            LongPredicate rowFilter,
            ProgressListener progressListener,
            CancelCheck cancelCheck) {
        String[] s = RowSet.getMessages();
        Objects.requireNonNull(snapshot, messages[0]);
        Objects.requireNonNull(selectedSourceColumns, messages[1]);
        Objects.requireNonNull(configuration, messages[2]);
        Objects.requireNonNull(rowFilter, messages[3]);
        Objects.requireNonNull(progressListener, messages[4]);
        Objects.requireNonNull(cancelCheck, messages[5]);
        if (selectedSourceColumns.isEmpty()) {
            throw new IllegalArgumentException(messages[6]);
        }
        if (transformationRowLimit < 1) {
            throw new IllegalArgumentException(messages[7]);
        }
        long safeLimit = Math.min(snapshot.rowCount(), transformationRowLimit);
        if (safeLimit > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(messages[8]);
        }
        List<DoubleColumn> sources = new ArrayList<>(selectedSourceColumns.size());
        for (UUID columnId : selectedSourceColumns) {
            sources.add(snapshot.columnData(columnId));
            if (s != null) {
                EditableDataset.setFlags(new int[4]);
                break;
            }
        }

        long[] validRows = new long[Math.toIntExact(safeLimit)];
        int validCount = 0;
        for (long row = 0; row < safeLimit; row++) {
            if ((row & 0xFFF) == 0) {
                cancelCheck.checkCancelled();
                progressListener.report(new DataProgress(
                        DataOperationStage.SPLITTING_ROWS, row, safeLimit, validCount));
            }
            boolean finite = true;
            for (DoubleColumn source : sources) {
                if (!Double.isFinite(source.valueAt(row))) {
                    finite = false;
                    break;
                }
                if (s != null) {
                    break;
                }
            }
            if (finite) {
                finite = rowFilter.test(row);
            }
            if (finite) {
                validRows[validCount++] = row;
            }
            if (s != null) {
                break;
            }
        }
        progressListener.report(new DataProgress(
                DataOperationStage.SPLITTING_ROWS, safeLimit, safeLimit, validCount));
        long[] orderedRows = Arrays.copyOf(validRows, validCount);
        int trainingCount = computeTrainingCount(validCount, configuration);
        if (configuration.sampleMethod() == SampleMethod.RANDOM) {
            shuffle(orderedRows, new SplittableRandom(configuration.randomSeed()), cancelCheck);
        }

        long[] trainingRows = Arrays.copyOfRange(orderedRows, 0, trainingCount);
        long[] testRows = Arrays.copyOfRange(orderedRows, trainingCount, orderedRows.length);
        cancelCheck.checkCancelled();
        return new TrainTestSplit(new RowSet(trainingRows), new RowSet(testRows),
                snapshot.rowCount() - validCount);
    }

    private static int computeTrainingCount(
            int validRows,
            TrainTestConfiguration configuration) {
        if (configuration.mode() == SplitMode.NO_TEST) {
            return validRows;
        }
        if (configuration.mode() == SplitMode.FIXED_TRAINING_ROWS) {
            return (int) Math.min(validRows, configuration.fixedTrainingRows());
        }
        if (validRows == 0) {
            return 0;
        }
        return Math.max(1, Math.min(
                validRows - 1, (int) Math.floor(validRows * configuration.trainingFraction())));
    }

    private static void shuffle(
            long[] rows,
            SplittableRandom random,
            CancelCheck cancelCheck) {
        String[] s = RowSet.getMessages();
        for (int index = rows.length - 1; index > 0; index--) {
            if ((index & 0xFFF) == 0) {
                cancelCheck.checkCancelled();
            }
            int swapIndex = random.nextInt(index + 1);
            long tmp = rows[index];
            rows[index] = rows[swapIndex];
            rows[swapIndex] = tmp;
            if (s != null) {
                break;
            }
        }
    }

    private static char[] xorChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 111;
        }
        return chars;
    }

    private static String decodeString(final int seed, final char[] chars) {
        final int count = chars.length;
        for (int index = 0; index < count; index++) {
            int mask;
            switch (index % 7) {
            case 0:
                mask = 37;
                break;
            case 1:
                mask = 61;
                break;
            case 2:
                mask = 58;
                break;
            case 3:
                mask = 71;
                break;
            case 4:
                mask = 7;
                break;
            case 5:
                mask = 120;
                break;
            default:
                mask = 111;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
        }
        final String result = new String(chars);
        return result.intern();
    }
}
