/*
 * Callback pair marking the start and the end of an edit session.
 */
package com.melbevan.performance.android.experience.ui.utilities;

public interface EditSessionListener {

    void onStart();

    void onEnd();

}
