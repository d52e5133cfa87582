/*
 * Connects ProjectedDragModeFragment's six view fields to the views of its inflated drag layout
 * and puts a DragModeRecordButtonClick listener on the record button; unbind reverses both.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.drag.DragMeter;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontTextView;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontTextViewBold;

public class ProjectedDragModeFragment_ViewBinding<T extends ProjectedDragModeFragment> implements Unbinder {
    protected T target;

    private View recordButtonView;

    public ProjectedDragModeFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // Each required lookup throws, naming the field, when the id is missing or the view has
        // another type, so a layout lacking any of these views fails at bind time.
        target.mElapsedTimeText = Utils.findRequiredViewAsType(source, R.id.drag_time_display, "field 'mElapsedTimeText'", PrimaryFontTextViewBold.class);
        target.mDragMeter = Utils.findRequiredViewAsType(source, R.id.drag_meter, "field 'mDragMeter'", DragMeter.class);
        target.mDistanceTravelledText = Utils.findRequiredViewAsType(source, R.id.drag_elapsed_distance, "field 'mDistanceTravelledText'", PrimaryFontTextView.class);
        target.mDragDistanceText = Utils.findRequiredViewAsType(source, R.id.drag_distance, "field 'mDragDistanceText'", PrimaryFontTextView.class);

        View view;
        // The record button is found as a plain View first, so the same object serves as the click
        // target and, once castView checks that it is an ImageButton, as mRecord.
        view = Utils.findRequiredView(source, R.id.ib_record_button, "field 'mRecord' and method 'onClick_recordButton'");
        target.mRecord = Utils.castView(view, R.id.ib_record_button, "field 'mRecord'", ImageButton.class);
        // Kept here because unbind nulls target.mRecord before detaching the listener.
        recordButtonView = view;
        view.setOnClickListener(new DragModeRecordButtonClick(this, target));

        target.mFinishingUpView = Utils.findRequiredViewAsType(source, R.id.fl_finishing_up, "field 'mFinishingUpView'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mElapsedTimeText = null;
        target.mDragMeter = null;
        target.mDistanceTravelledText = null;
        target.mDragDistanceText = null;
        target.mRecord = null;
        target.mFinishingUpView = null;

        // Detaches the listener that was built with this binding and the fragment.
        recordButtonView.setOnClickListener(null);
        recordButtonView = null;

        this.target = null;
    }
}
