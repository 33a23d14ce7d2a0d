package com.cytenor.domain.dataset;

import java.util.UUID;

/** Identity and display name of a dataset column. */
public record ColumnMetadata(UUID id, String displayName) {
}
