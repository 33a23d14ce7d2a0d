/*
 * Keeps one process-wide array of editable datasets, empty at class load; setDatasets replaces it
 * and getDatasets returns that same array without copying.
 */
package com.cytenor.data.io;

import com.cytenor.data.edit.EditableDataset;

/** Datasets known to the import layer. */
public final class DatasetRegistry {
    private static EditableDataset[] datasets;

    static {
        setDatasets(new EditableDataset[0]);
    }

    private DatasetRegistry() {
    }

    public static void setDatasets(EditableDataset[] datasetTable) {
        datasets = datasetTable;
    }

    public static EditableDataset[] getDatasets() {
        return datasets;
    }
}
