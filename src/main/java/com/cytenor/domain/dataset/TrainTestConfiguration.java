package com.cytenor.domain.dataset;

/** How the rows of a dataset are split into training and test rows. */
public record TrainTestConfiguration(
        SplitMode mode,
        double trainingFraction,
        long fixedTrainingRows,
        SampleMethod sampleMethod,
        long randomSeed) {
}
