/*
 * Connects the run-mode fragment to its layout by finding each view by ID, casting it into the
 * fragment's fields and attaching click listeners to the zoom, locate and record buttons. The
 * constructor does all the binding, and unbind reverses it: it clears the fragment fields, removes
 * the listeners and then refuses any further call.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.tracks.GeneratedTrackView;
import com.google.android.gms.maps.MapView;

public class ProjectedRunModeFragment_ViewBinding<T extends ProjectedRunModeFragment>
        implements Unbinder
{
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    protected T target;
    /**
     * The clickable views are kept only so that unbind can remove their listeners.
     */
    private View zoomInView;
    private View zoomOutView;
    private View locateView;
    private View recordView;

    public ProjectedRunModeFragment_ViewBinding(final T target, View source)
    {
        this.target = target;
        // Utils.findRequiredView fails at bind time if the layout lacks the ID, with a message
        // built from the description string.
        target.mMapView = Utils.findRequiredViewAsType(source, R.id.mv_google_map, "field 'mMapView'", MapView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ib_zoom_in, "field 'mPositive' and method 'onClick_zoomIn'");
        target.mPositive = Utils.castView(view, R.id.ib_zoom_in, "field 'mPositive'", ImageButton.class);
        zoomInView = view;
        // Each listener receives the binding and the target fragment, so the click reaches the
        // fragment that was bound.
        view.setOnClickListener(new RunModeZoomInClickListener(this, target));

        view = Utils.findRequiredView(source, R.id.ib_zoom_out, "field 'mNegative' and method 'onClick_zoomOut'");
        target.mNegative = Utils.castView(view, R.id.ib_zoom_out, "field 'mNegative'", ImageButton.class);
        zoomOutView = view;
        view.setOnClickListener(new RunModeZoomOutClickListener(this, target));

        view = Utils.findRequiredView(source, R.id.ib_locate, "field 'mLocate' and method 'onClick_locate'");
        target.mLocate = Utils.castView(view, R.id.ib_locate, "field 'mLocate'", ImageButton.class);
        locateView = view;
        view.setOnClickListener(new RunModeLocateClickListener(this, target));

        view = Utils.findRequiredView(source, R.id.ib_record_button, "field 'mRecord' and method 'onClick_recordButton'");
        target.mRecord = Utils.castView(view, R.id.ib_record_button, "field 'mRecord'", ImageButton.class);
        recordView = view;
        view.setOnClickListener(new RunModeRecordClickListener(this, target));

        // Views without a click handler are just stored, and the fragment attaches its own
        // listener to this cover view.
        target.mMapCoverTransparent = Utils.findRequiredView(source, R.id.v_map_cover_transparent, "field 'mMapCoverTransparent'");
        target.mDistanceValue = Utils.findRequiredViewAsType(source, R.id.tv_tour_miles_value, "field 'mDistanceValue'", TextView.class);
        target.mTimeValue = Utils.findRequiredViewAsType(source, R.id.tv_tour_time_value, "field 'mTimeValue'", TextView.class);
        target.mDistanceLabel = Utils.findRequiredViewAsType(source, R.id.tv_tour_distance_label, "field 'mDistanceLabel'", TextView.class);
        target.mDistanceLabelMilesSpacer = Utils.findRequiredView(source, R.id.v_spacer_miles, "field 'mDistanceLabelMilesSpacer'");
        target.mDistanceLabelKilometersSpacer = Utils.findRequiredView(source, R.id.v_spacer_kilometers, "field 'mDistanceLabelKilometersSpacer'");
        target.mGeneratedTrackView = Utils.findRequiredViewAsType(source, R.id.draw_track_path_view, "field 'mGeneratedTrackView'", GeneratedTrackView.class);
        target.mFinishingUpView = Utils.findRequiredViewAsType(source, R.id.fl_finishing_up, "field 'mFinishingUpView'", FrameLayout.class);
    }

    @Override
    public void unbind()
    {
        T t = this.target;
        if (t == null)
        {
            // A second unbind throws instead of failing later on the listener views, which are
            // already null.
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing the fields keeps the fragment from holding views after its view has been
        // destroyed.
        t.mMapView = null;
        t.mPositive = null;
        t.mNegative = null;
        t.mLocate = null;
        t.mRecord = null;
        t.mMapCoverTransparent = null;
        t.mDistanceValue = null;
        t.mTimeValue = null;
        t.mDistanceLabel = null;
        t.mDistanceLabelMilesSpacer = null;
        t.mDistanceLabelKilometersSpacer = null;
        t.mGeneratedTrackView = null;
        t.mFinishingUpView = null;

        // Each listener is removed before its view reference is dropped, so the view no longer
        // refers back to the binding.
        zoomInView.setOnClickListener(null);
        zoomInView = null;
        zoomOutView.setOnClickListener(null);
        zoomOutView = null;
        locateView.setOnClickListener(null);
        locateView = null;
        recordView.setOnClickListener(null);
        recordView = null;

        this.target = null;
    }
}
