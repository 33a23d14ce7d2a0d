/*
 * Builds a one-column snapshot of six heights with one missing cell, then runs it through the
 * scientific statistics calculator, the train/test splitter and the identifier sanitizer in turn,
 * printing each result. The split call selects columns by the same UUID that labels the metadata,
 * so the snapshot and its id go together.
 */
import com.cytenor.data.naming.IdentifierSanitizer;
import com.cytenor.data.split.TrainTestSplit;
import com.cytenor.data.split.TrainTestSplitter;
import com.cytenor.data.statistics.ScientificColumnStatistics;
import com.cytenor.data.statistics.ScientificColumnStatisticsCalculator;
import com.cytenor.data.statistics.ScientificMeasure;
import com.cytenor.domain.dataset.ColumnMetadata;
import com.cytenor.domain.dataset.DatasetSnapshot;
import com.cytenor.domain.dataset.DatasetValues;
import com.cytenor.domain.dataset.DoubleColumn;
import com.cytenor.domain.dataset.SampleMethod;
import com.cytenor.domain.dataset.SplitMode;
import com.cytenor.domain.dataset.TrainTestConfiguration;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Builds a small snapshot and prints statistics, a train/test split and a sanitized column name. */
public class DataExample {
    public static void main(String[] args) {
        ColumnMetadata height = new ColumnMetadata(UUID.randomUUID(), "Height (cm)");
        // Row 2 holds the missing marker, so statistics see five finite values: mean 886.6 / 5 =
        // 177.32, and median 177.8 of 165.2, 172.0, 177.8, 181.5, 190.1.
        DoubleColumn heights = new DoubleColumn(new double[] {172.0, 181.5, DatasetValues.MISSING, 165.2, 190.1, 177.8});
        DatasetSnapshot snapshot = new DatasetSnapshot(List.of(height), List.of(heights));

        ScientificColumnStatistics statistics = new ScientificColumnStatisticsCalculator().calculate(heights);
        System.out.println("valid " + statistics.finiteCount() + ", missing " + statistics.missingCount());
        for (ScientificMeasure measure : List.of(ScientificMeasure.ARITHMETIC_MEAN, ScientificMeasure.MEDIAN,
                ScientificMeasure.SAMPLE_STANDARD_DEVIATION)) {
            System.out.println(measure + " = " + statistics.valueOrNaN(measure));
        }

        // Rows with a non-finite value in a selected column are left out, so row 2 is expected
        // among the excluded rows; seed 42 makes the random draw repeatable.
        TrainTestSplit split = new TrainTestSplitter().split(snapshot, List.of(height.id()),
                new TrainTestConfiguration(SplitMode.TRAINING_FRACTION, 0.6, 0L, SampleMethod.RANDOM, 42L));
        System.out.println("training rows " + Arrays.toString(split.trainingRows().toArray())
                + ", test rows " + Arrays.toString(split.testRows().toArray())
                + ", excluded " + split.excludedRows());

        System.out.println("column name " + IdentifierSanitizer.toJavaIdentifier(height.displayName()));
    }
}
