package com.cytenor.data.edit;

/** Dataset under edit; holds the flags shared by the editing operations. */
public final class EditableDataset {
    /**
     * Static table shared process-wide; starts empty and is replaced whole by setFlags.
     */
    private static int[] flags;

    static {
        setFlags(new int[0]);
    }

    public static void setFlags(int[] flagTable) {
        flags = flagTable;
    }

    public static int[] getFlags() {
        return flags;
    }
}
