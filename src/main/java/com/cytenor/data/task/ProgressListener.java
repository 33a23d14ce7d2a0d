package com.cytenor.data.task;

/** Progress callback for a data operation. */
@FunctionalInterface
public interface ProgressListener {
    /** Listener that ignores all progress notifications. */
    ProgressListener NO_OP = progress -> {};

    /** Receives an immutable progress snapshot. */
    void report(DataProgress progress);
}
