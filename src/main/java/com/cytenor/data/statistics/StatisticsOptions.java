package com.cytenor.data.statistics;

/// Configures the explicit accuracy policy for advanced statistics.
///
/// [#exactQuantileLimit()] bounds exact quantile memory; the work remains
/// linear for every policy. Larger finite inputs use reservoir
/// sampling, which is marked approximate in the result.
///
/// @param exactQuantileLimit largest valid sample size computed without reservoir sampling.
/// @param approximateSampleSize reservoir size used above the exact limit.
/// @param sampleSeed deterministic seed used to make reservoir selection reproducible.
public record StatisticsOptions(int exactQuantileLimit, int approximateSampleSize,
                                long sampleSeed) {
    private static final String ERROR_MESSAGE = decode(58, toChars("\u0001"));

    /// Default policy: exact quantiles through 100,000 finite values.
    public static final StatisticsOptions DEFAULT = new StatisticsOptions(100_000, 65_536, 4994867200772363336L);

    /// Creates validated statistics options.
    ///
    /// @throws IllegalArgumentException if either size is not positive.
    public StatisticsOptions {
        if (exactQuantileLimit < 1 || approximateSampleSize < 1) {
            throw new IllegalArgumentException(ERROR_MESSAGE);
        }
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 3;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 102;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 38;
                    break;
                case 3:
                    mask = 98;
                    break;
                case 4:
                    mask = 86;
                    break;
                case 5:
                    mask = 82;
                    break;
                default:
                    mask = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
