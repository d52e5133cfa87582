package com.melbevan.performance.android.experience.ui.utilities;

/**
 * Notifies the caller of a state change
 */
public interface BooleanStateListener {

    /**
     * Notifies the caller that a state has changed
     *
     * @param state the new state
     */
    void onStateChanged(boolean state);

}
