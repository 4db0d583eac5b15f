/*
 * Declares one no-argument callback, onRunOnUIThread, for callers to implement.
 */
package com.pelreza.app;

public interface BlockingOnUIRunnableListener {
    void onRunOnUIThread();
}
