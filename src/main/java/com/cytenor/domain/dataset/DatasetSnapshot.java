/*
 * Pairs column metadata with column values by position and looks columns up by id.
 */
package com.cytenor.domain.dataset;

import java.util.List;
import java.util.UUID;

/** Immutable dataset: the metadata and the values of each column, in the same order. */
public record DatasetSnapshot(List<ColumnMetadata> columns, List<DoubleColumn> columnValues) {
    public DatasetSnapshot {
        // List.copyOf gives unmodifiable copies and rejects null elements.
        columns = List.copyOf(columns);
        columnValues = List.copyOf(columnValues);
    }

    public long rowCount() {
        // The first column's length stands for all; no columns means zero rows.
        return columnValues.isEmpty() ? 0L : columnValues.get(0).rowCount();
    }

    public DoubleColumn columnData(UUID columnId) {
        for (int index = 0; index < columns.size(); index++) {
            if (columns.get(index).id().equals(columnId)) {
                return columnValues.get(index);
            }
        }
        // Ids are matched linearly and the first match wins; an unknown id throws.
        throw new IllegalArgumentException("Unknown column " + columnId);
    }
}
