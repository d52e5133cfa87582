/*
 * Declares a buffer that can be flushed on demand and finished.
 */
package com.melbevan.performance.android.experience.services.vendorextension;

public interface FlushableBuffer {
    void flush();

    void finish();
}
