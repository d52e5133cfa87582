/*
 * Shows the rear camera feed on a secondary display as a Presentation, with gauge, lap, drag and
 * touring overlays drawn over it. onCreate inflates the layout, binds the views, creates a Handler
 * on the creating thread and attaches a texture listener; the public setters then write values
 * straight into the views. setOverlayMode switches between overlay groups by posting visibility
 * changes through that Handler, and moves the track view with collapseTrackView and
 * expandTrackView, which share savedTrackParams. setRearSize calls applyTextureTransform, which
 * reads the stored orientation, so setOrientation must come first for a rotation to take effect.
 */
package com.melbevan.performance.android.experience.video;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.melbevan.performance.android.experience.ui.drag.DragMeter;
import com.melbevan.performance.android.experience.ui.gauges.GaugeLayout;
import com.melbevan.performance.android.experience.ui.tracks.GeneratedTrackView;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;

/**
 * Presentation rendering the rear camera texture view together with gauge and stats overlays
 */
public class LandscapeOverlayPresentation extends Presentation {

    TextureView mRearTextureView;
    GeneratedTrackView mTrackView;
    GaugeLayout mGaugeLayout;
    RelativeLayout mGapTimeBackground;
    DragMeter mDragMeter;
    TextView mSplitTime;
    RelativeLayout mOverlays;
    TextView mBestLapTime;
    TextView mLastLapTime;

    LinearLayout mLlDragStats;
    TextView mDragMaxSpeedBest;
    TextView mDragMaxSpeedCur;
    TextView mDrag0_60Best;
    TextView mDrag0_60Cur;
    TextView mDrag0_100Best;
    TextView mDrag0_100Cur;
    TextView mDrag0_100_0Best;
    TextView mDrag0_100_0Cur;
    TextView mDrag1_4_mileBest;
    TextView mDrag1_4_mileCur;
    TextView mDragUnitsLabel;
    TextView mDrag0_60Label;
    TextView mDrag0_100Label;
    TextView mDrag0_100_0Label;
    TextView mDrag1_4_mileLabel;

    LinearLayout mLlTouringStats;
    TextView mTouringDistance;
    TextView mTouringDistanceUnitsMiles;
    TextView mTouringDistanceUnitsKilometers;
    TextView mTouringTime;

    LinearLayout mLlTrackStats;
    TextView mElapsedTime;

    /**
     * Backgrounds for mGapTimeBackground: green when the gap is zero or negative, red when it is
     * positive and after resetSplitTime.
     */
    Drawable mGreenBackground;
    Drawable mRedBackground;

    private DistanceUnits overlayHelper;
    /**
     * Surface rotation constant from 0 to 3. Only 1 (ROTATION_90) and 3 (ROTATION_270) make
     * applyTextureTransform rotate.
     */
    private int orientation = 0;
    /**
     * Layout params of the track view before its first collapse. It stays null until
     * collapseTrackView runs and is then kept for expandTrackView.
     */
    private RelativeLayout.LayoutParams savedTrackParams;
    private Unbinder unbinder;
    private Handler handler;
    boolean overlayVisible = false;
    /**
     * Last mode passed to setOverlayMode; 1 is the mode in which the overlays are hidden.
     */
    private int overlayMode = 1;
    Size overlaySize;
    /**
     * Camera buffer size last given to setRearSize.
     */
    private Size rearSize;

    public LandscapeOverlayPresentation(Context context, Display display) {
        super(context, display);
    }

    /**
     * Sets the buffer size and builds a matrix that fills the view with the rotated video for a 90
     * or 270 degree orientation; any other orientation gets the identity matrix. The view's
     * SurfaceTexture must already exist.
     */
    private void applyTextureTransform(TextureView view, Size size) {
        view.getSurfaceTexture().setDefaultBufferSize(size.getWidth(), size.getHeight());

        Matrix transform = new Matrix();
        RectF viewRect = new RectF(0, 0, view.getWidth(), view.getHeight());
        // Width and height are swapped because the video is turned by a quarter turn.
        RectF vidRect = new RectF(0, 0, size.getHeight(), size.getWidth());

        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        // Example with a 1920x1080 view, a 1280x720 size and ROTATION_90: the 720x1280 rect is
        // centred at (960,540), FILL maps the view onto it, the scale of max(1080/720, 1920/1280)
        // = 1.5 gives 1080x1920, and the 90 degree turn makes that exactly 1920x1080.
        if (Surface.ROTATION_90 == orientation || Surface.ROTATION_270 == orientation) {

            vidRect.offset(centerX - vidRect.centerX(), centerY - vidRect.centerY());

            transform.setRectToRect(viewRect, vidRect, Matrix.ScaleToFit.FILL);

            // The larger of the two ratios is used so the video covers the whole view; when the
            // aspect ratios differ it crops instead of leaving bars.
            transform.postScale(
                    Math.max((float) view.getHeight() / size.getHeight(), (float) view.getWidth() / size.getWidth()),
                    Math.max((float) view.getHeight() / size.getHeight(), (float) view.getWidth() / size.getWidth()),
                    centerX, centerY);

            // The angle is 90 * (2 - 1) = 90 degrees for ROTATION_90 and 90 * (2 - 3) = -90 for
            // ROTATION_270.
            transform.postRotate(90 * (2 - orientation), centerX, centerY);
        }

        //
        // Apply the transformation
        //

        view.setTransform(transform);
    }

    /**
     * Metric mode reuses the same views for other distances: the 0-60 row shows 0-100 kph, the
     * 0-100 row shows 0-200 kph, the 0-100-0 row shows 0-200-0 kph, and the quarter mile row shows
     * 400 metres.
     */
    private void updateDragLabels(boolean showImperial) {
        if (showImperial) {
            mDragUnitsLabel.setText(R.string.mph);
            mDrag0_60Label.setText(R.string.label_drag_0_60_mph);
            mDrag0_100Label.setText(R.string.label_drag_0_100_mph);
            mDrag0_100_0Label.setText(R.string.label_drag_0_100_0_mph);
            mDrag1_4_mileLabel.setText(R.string.label_drag_1_4_mile);

            // The current max speed is reset to zero, formatted in the newly chosen units.
            mDragMaxSpeedCur.setText(DisplayFormatter.formatSpeedTenths(0, true));
        } else {
            mDragUnitsLabel.setText(R.string.kph);
            mDrag0_60Label.setText(R.string.label_drag_0_100_kph);
            mDrag0_100Label.setText(R.string.label_drag_0_200_kph);
            mDrag0_100_0Label.setText(R.string.label_drag_0_200_0_kph);
            mDrag1_4_mileLabel.setText(R.string.label_drag_400_meters);

            mDragMaxSpeedCur.setText(DisplayFormatter.formatSpeedTenths(0, false));
        }
    }

    /**
     * Keeps the params from before the first collapse, so expandTrackView can restore the original
     * rules.
     */
    private void collapseTrackView() {
        if (savedTrackParams == null) {
            savedTrackParams = (RelativeLayout.LayoutParams) mTrackView.getLayoutParams();
        }
        // A copy is edited so the saved params keep the original ABOVE rule.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(savedTrackParams);
        lp.removeRule(RelativeLayout.ABOVE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // This is 10 dp in pixels, truncated: 20 px at density 2.0 and 15 px at density 1.5.
        lp.bottomMargin = (int) (getResources().getDisplayMetrics().density * 10.0);
        mLlTrackStats.setVisibility(View.GONE);
        mTrackView.setLayoutParams(lp);
    }

    /**
     * Shows the stats block at wrap-content height and restores the saved track params. If
     * collapseTrackView never ran, nothing is saved and the track view keeps its current params.
     */
    private void expandTrackView() {
        mLlTrackStats.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = mLlTrackStats.getLayoutParams();
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mLlTrackStats.setLayoutParams(lp);

        if (savedTrackParams != null) {
            mTrackView.setLayoutParams(savedTrackParams);
        }
    }

    /////////////////////////////////////////
    // Public API
    /////////////////////////////////////////

    public GeneratedTrackView getTrackView() {
        return mTrackView;
    }

    public void setBrakeLevel(float brakeLevel) {
        mGaugeLayout.setBrakeLevel(brakeLevel);
    }

    /**
     * Values outside 0..3 are ignored and the previous orientation stays. A change only affects
     * the next applyTextureTransform, which setRearSize calls.
     */
    public void setOrientation(int orientation) {
        if (orientation >= 0 && orientation <= 3) {
            this.orientation = orientation;
        }
    }

    public void setDrag0To100To0Best(long timeMillis) {
        mDrag0_100_0Best.setText(DisplayFormatter.formatTimestamp((int) timeMillis));
    }

    public void updateLapTimes(long gapTime, long lastLapTime, long bestLapTime) {
        // A gap of zero or less shows green and a positive gap shows red. The gap is divided by
        // 1000 with integer division, so 1500 becomes 1 and -999 becomes 0.
        mGapTimeBackground.setBackground((gapTime <= 0) ? mGreenBackground : mRedBackground);
        mSplitTime.setText(DisplayFormatter.formatLapTime(gapTime / 1000, true));
        // Zero or negative lap times leave the previous text in place.
        if (bestLapTime > 0) {
            mBestLapTime.setText(DisplayFormatter.formatElapsedTime(bestLapTime));
        }
        if (lastLapTime > 0) {
            mLastLapTime.setText(DisplayFormatter.formatElapsedTime(lastLapTime));
        }
    }

    /**
     * highlight only ever sets the green colour; passing false leaves whatever colour the view
     * already has. The same holds for the other Cur setters.
     */
    public void setDrag0To100To0Cur(long timeMillis, boolean highlight) {
        if (highlight) {
            mDrag0_100_0Cur.setTextColor(ContextCompat.getColor(getContext(), R.color.car_green_500));
        }
        mDrag0_100_0Cur.setText(DisplayFormatter.formatTimestamp((int) timeMillis));
    }

    public void setRearSize(Size rearSize) {
        this.rearSize = rearSize;
        // Stores the size and reapplies the transform with the current orientation; the surface
        // texture must already be available.
        this.mRearTextureView.getSurfaceTexture().setDefaultBufferSize(this.rearSize.getWidth(), this.rearSize.getHeight());
        applyTextureTransform(this.mRearTextureView, this.rearSize);
    }

    public void setGear(String gearText) {
        // Does nothing while mGaugeLayout is null, as do setTach and setSpeed.
        if (mGaugeLayout != null) {
            mGaugeLayout.setGear(gearText);
        }
    }

    public void setTach(String rpmText, float rpmNeedle) {
        if (mGaugeLayout != null) {
            mGaugeLayout.setTachText(rpmText);
            mGaugeLayout.setTachNeedle(rpmNeedle);
        }
    }

    public TextureView getRearTextureView() {
        return mRearTextureView;
    }

    public void setDragPercentage(float percentage) {
        mDragMeter.setPercentage(percentage);
    }

    public void setDragMaxSpeedBest(int speed, boolean showImperial) {
        mDragMaxSpeedBest.setText(DisplayFormatter.formatSpeedTenths(speed, showImperial));
    }

    public void setDrag0To100Best(long timeMillis) {
        mDrag0_100Best.setText(DisplayFormatter.formatTimestamp((int) timeMillis));
    }

    public void setDrag0To100Cur(long timeMillis, boolean highlight) {
        if (highlight) {
            mDrag0_100Cur.setTextColor(ContextCompat.getColor(getContext(), R.color.car_green_500));
        }
        mDrag0_100Cur.setText(DisplayFormatter.formatTimestamp((int) timeMillis));
    }

    public void setTouringDistance(String distance) {
        if (mTouringDistance != null) {
            mTouringDistance.setText(distance);
        }
    }

    public void setSpeed(String speedText, float speedNeedle) {
        if (mGaugeLayout != null) {
            mGaugeLayout.setSpeedText(speedText);
            mGaugeLayout.setSpeedNeedle(speedNeedle);
        }
    }

    public Size getOverlaySize() {
        return overlaySize;
    }

    public void setSteeringWheel(float steeringWheelAngle) {
        // The angle is negated before it reaches the gauge, so 15 becomes -15.
        mGaugeLayout.setSteeringWheel(steeringWheelAngle * -1);
    }

    public void setDragMaxSpeedCur(int speed, boolean showImperial) {
        mDragMaxSpeedCur.setText(DisplayFormatter.formatSpeedTenths(speed, showImperial));
    }

    public void setDrag0To60Best(long timeMillis) {
        mDrag0_60Best.setText(DisplayFormatter.formatTimestamp((int) timeMillis));
    }

    public void setDrag0To60Cur(long timeMillis, boolean highlight) {
        if (highlight) {
            mDrag0_60Cur.setTextColor(ContextCompat.getColor(getContext(), R.color.car_green_500));
        }
        mDrag0_60Cur.setText(DisplayFormatter.formatTimestamp((int) timeMillis));
    }

    public void setTouringTime(String time) {
        if (mTouringTime != null) {
            mTouringTime.setText(time);
        }
    }

    public void setThrottle(float throttleLevel) {
        mGaugeLayout.setThrottleLevel(throttleLevel);
    }

    public void setOverlayMode(int mode, boolean showImperial) {
        // The mode is stored at once, but the view changes run later on the handler's looper, so
        // callers on other threads are fine. handler is created in onCreate, so this must only be
        // called after onCreate.
        overlayMode = mode;
        handler.post(() -> {
            switch (mode) {
                // Touring mode shows the stats and the track, with the track collapsed to the
                // bottom. Only the unit label and spacer of the chosen unit system stay visible.
                case 2:
                    mOverlays.setVisibility(View.VISIBLE);
                    mLlTouringStats.setVisibility(View.VISIBLE);
                    mTrackView.setVisibility(View.VISIBLE);
                    mLlDragStats.setVisibility(View.GONE);
                    mDragMeter.setVisibility(View.GONE);
                    collapseTrackView();

                    int milesUnits = showImperial ? View.VISIBLE : View.GONE;
                    int kmUnits = showImperial ? View.GONE : View.VISIBLE;
                    mTouringDistanceUnitsMiles.setVisibility(milesUnits);
                    mTouringDistanceUnitsKilometers.setVisibility(kmUnits);
                    mLlTouringStats.findViewById(R.id.v_spacer_miles).setVisibility(milesUnits);
                    mLlTouringStats.findViewById(R.id.v_spacer_kilometers).setVisibility(kmUnits);
                    break;
                // Track mode shows the track view with its stats block expanded and hides the
                // touring and drag groups.
                case 3:
                    mOverlays.setVisibility(View.VISIBLE);
                    mTrackView.setVisibility(View.VISIBLE);
                    expandTrackView();
                    mLlTouringStats.setVisibility(View.GONE);
                    mLlDragStats.setVisibility(View.GONE);
                    mDragMeter.setVisibility(View.GONE);
                    break;
                // Drag mode shows the drag stats and meter. The track is collapsed before it is
                // hidden, so its original params are saved; the labels then follow the unit
                // system.
                case 4:
                    mOverlays.setVisibility(View.VISIBLE);
                    mLlDragStats.setVisibility(View.VISIBLE);
                    mDragMeter.setVisibility(View.VISIBLE);
                    mLlTouringStats.setVisibility(View.GONE);
                    collapseTrackView();
                    mTrackView.setVisibility(View.GONE);
                    updateDragLabels(showImperial);
                    break;
                // INVISIBLE keeps the overlay's layout space, and the child visibilities set by
                // other modes stay as they were. Any mode value other than 1 to 4 changes no
                // views.
                case 1:
                    mOverlays.setVisibility(View.INVISIBLE);
                    break;
            }
        });
    }

    public void setDrag1To4MileBest(long timeMillis) {
        mDrag1_4_mileBest.setText(DisplayFormatter.formatTimestamp((int) timeMillis));
    }

    public void setDrag1To4MileCur(long timeMillis, boolean highlight) {
        if (highlight) {
            mDrag1_4_mileCur.setTextColor(ContextCompat.getColor(getContext(), R.color.car_green_500));
        }
        mDrag1_4_mileCur.setText(DisplayFormatter.formatTimestamp((int) timeMillis));
    }

    public void setElapsedTime(String time) {
        if (mElapsedTime != null) {
            mElapsedTime.setText(time);
        }
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    public void resetSplitTime() {
        // Puts the placeholder text back and uses the red background, as for a positive gap.
        mSplitTime.setText(R.string.min_sec_mil_dash);
        mGapTimeBackground.setBackground(mRedBackground);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handler on the looper of the thread that runs onCreate; setOverlayMode posts its view
        // changes to it.
        handler = new Handler(Looper.myLooper());
        overlayHelper = new DistanceUnits(getContext());

        setContentView(R.layout.video_overlay_layout);
        // The layout must be set before binding, and binding must happen before the texture
        // listener is attached, because mRearTextureView is used right after.
        unbinder = ButterKnife.bind(this);
        mRearTextureView.setSurfaceTextureListener(new PresentationTextureListener(this));
        // Unbinds once on cancel; unbinder is set to null so a repeated cancel does nothing.
        setOnCancelListener(dialog -> {
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
        });
    }
}
