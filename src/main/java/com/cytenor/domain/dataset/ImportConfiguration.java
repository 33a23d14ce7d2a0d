package com.cytenor.domain.dataset;

/** Dialect settings for importing delimited text. */
public record ImportConfiguration(Delimiter delimiter, HeaderMode headerMode, DecimalStyle decimalStyle) {
}
