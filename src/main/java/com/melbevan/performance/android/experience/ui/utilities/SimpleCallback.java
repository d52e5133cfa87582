package com.melbevan.performance.android.experience.ui.utilities;

/**
 * Callback with no arguments, invoked once an operation finishes.
 */
public interface SimpleCallback {

    /**
     * Notifies the caller when a operation is complete
     */
    void onComplete();

}
