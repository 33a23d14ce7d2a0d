package com.cytenor.data.task;

import java.util.concurrent.CancellationException;

/** Cooperative cancellation check polled by long-running data operations. */
@FunctionalInterface
public interface CancelCheck {
    /** Check that never cancels. */
    CancelCheck NONE = () -> false;

    boolean isCancelled();

    /** Throws {@link CancellationException} once cancellation was requested. */
    default void checkCancelled() {
        if (isCancelled()) {
            // Unchecked, so it propagates through callers without being declared; the splitter
            // lets it escape.
            throw new CancellationException();
        }
    }
}
