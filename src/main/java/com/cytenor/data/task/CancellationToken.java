package com.cytenor.data.task;

import java.util.concurrent.atomic.AtomicBoolean;

/** Thread-safe cooperative cancellation source. */
public final class CancellationToken {
    private final AtomicBoolean cancelled = new AtomicBoolean();

    /** Returns a check that reads this token's cancellation state. */
    public CancelCheck cancelCheck() {
        return cancelled::get;
    }

    /**
     * Marks the token as cancelled.
     *
     * @return {@code true} only for the call that performed the transition
     */
    public boolean cancel() {
        return cancelled.compareAndSet(false, true);
    }
}
