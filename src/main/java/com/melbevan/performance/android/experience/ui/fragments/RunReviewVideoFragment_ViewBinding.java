/*
 * Binds the run-review video fragment's views to its fields by resource id, and clears them again
 * on unbind. The constructor looks up eleven views in the given root. unbind may be called only
 * once per binding.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class RunReviewVideoFragment_ViewBinding<T extends RunReviewVideoFragment> implements Unbinder {
    protected T target;

    public RunReviewVideoFragment_ViewBinding(T t, View view) {
        this.target = t;
        // Each findRequiredViewAsType fails when the id is missing or the view has another type,
        // and the quoted field name appears in the error message.
        t.mToolbar = Utils.findRequiredViewAsType(view, R.id.run_review_video_toolbar, "field 'mToolbar'", Toolbar.class);
        t.mRunVideo = Utils.findRequiredViewAsType(view, R.id.video_run_review, "field 'mRunVideo'", VideoView.class);
        t.mVideoControls = Utils.findRequiredViewAsType(view, R.id.new_control_bar, "field 'mVideoControls'", FrameLayout.class);
        t.mPlayPauseButton = Utils.findRequiredViewAsType(view, R.id.play_pause_button, "field 'mPlayPauseButton'", ImageView.class);
        t.mTabLayout = Utils.findRequiredViewAsType(view, R.id.run_review_toolbar_tablayout, "field 'mTabLayout'", TabLayout.class);
        t.mLapView = Utils.findRequiredViewAsType(view, R.id.lap_value, "field 'mLapView'", TextView.class);
        t.mCompareContainer = Utils.findRequiredViewAsType(view, R.id.compare_container, "field 'mCompareContainer'", LinearLayout.class);
        t.mSeekBar = Utils.findRequiredViewAsType(view, R.id.seekbar, "field 'mSeekBar'", SeekBar.class);
        // mBlueBox is looked up without a type check and kept as a plain View.
        t.mBlueBox = Utils.findRequiredView(view, R.id.blue_box, "field 'mBlueBox'");
        t.mLapBox = Utils.findRequiredViewAsType(view, R.id.lap_box, "field 'mLapBox'", RelativeLayout.class);
        t.mSeekingLoading = Utils.findRequiredViewAsType(view, R.id.seekingLoading, "field 'mSeekingLoading'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        T t = this.target;
        if (t == null) {
            // A second unbind throws, because target is cleared at the end of the first.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Each view field on the fragment is nulled, so the fragment holds no views after unbind.
        t.mToolbar = null;
        t.mRunVideo = null;
        t.mVideoControls = null;
        t.mPlayPauseButton = null;
        t.mTabLayout = null;
        t.mLapView = null;
        t.mCompareContainer = null;
        t.mSeekBar = null;
        t.mBlueBox = null;
        t.mLapBox = null;
        t.mSeekingLoading = null;
        this.target = null;
    }
}
