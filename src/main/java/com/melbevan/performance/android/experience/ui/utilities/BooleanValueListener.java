package com.melbevan.performance.android.experience.ui.utilities;

/**
 * Callback that receives a single boolean each time the value changes.
 */
public interface BooleanValueListener {

    /**
     * Notifies the caller that a value had changed
     *
     * @param value The new value
     */
    void onValueChanged(boolean value);

}
