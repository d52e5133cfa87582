/*
 * Binds SettingsFragment's views and click handlers, and removes them on unbind. The constructor
 * assigns eight view fields by resource id. It also sets click listeners on the account row and
 * the resolution and distance rows, whose lookup strings name accountClicked, showDialog and
 * showDistanceDialog. The three clickable views are kept in this binding so unbind can detach
 * their listeners after nulling the fragment's fields.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingsFragment_ViewBinding<T extends SettingsFragment> implements Unbinder {
    /**
     * Kept only so unbind can remove the listener; the same view is also stored on the fragment as
     * mAccountInfoLayout.
     */
    private View accountInfoView;
    protected T target;
    private View unitsView;
    private View resolutionView;

    public SettingsFragment_ViewBinding(T t, View view) {
        this.target = t;
        t.mResolutionValue = Utils.findRequiredViewAsType(view, R.id.video_resolution_value, "field 'mResolutionValue'", TextView.class);
        t.mUnitsValue = Utils.findRequiredViewAsType(view, R.id.distance_units_value, "field 'mUnitsValue'", TextView.class);
        t.mBuildValue = Utils.findRequiredViewAsType(view, R.id.build_number, "field 'mBuildValue'", TextView.class);
        t.mRecordAudio = Utils.findRequiredViewAsType(view, R.id.record_audio_switch_button, "field 'mRecordAudio'", Switch.class);
        t.mAppbar = Utils.findRequiredViewAsType(view, R.id.fragment_appbar, "field 'mAppbar'", GeneralAppbar.class);
        t.mAccountProfile = Utils.findRequiredViewAsType(view, R.id.profile_pic, "field 'mAccountProfile'", CircleImageView.class);
        t.mGoogleEmail = Utils.findRequiredViewAsType(view, R.id.google_sign_in_email, "field 'mGoogleEmail'", TextView.class);
        // The account row is looked up once and then cast, so one view serves both as the field
        // and as the click target.
        View view2 = Utils.findRequiredView(view, R.id.ll_account_info, "field 'mAccountInfoLayout' and method 'accountClicked'");
        t.mAccountInfoLayout = Utils.castView(view2, R.id.ll_account_info, "field 'mAccountInfoLayout'", LinearLayout.class);
        this.accountInfoView = view2;
        view2.setOnClickListener(new AccountClickListener(this, t));
        // The two setting rows have no fragment field; this binding holds them only for their
        // click listeners.
        this.resolutionView = Utils.findRequiredView(view, R.id.video_resolution_layout, "method 'showDialog'");
        this.resolutionView.setOnClickListener(new ShowDialogClickListener(this, t));
        this.unitsView = Utils.findRequiredView(view, R.id.distance_units_layout, "method 'showDistanceDialog'");
        this.unitsView.setOnClickListener(new ShowDistanceDialogClickListener(this, t));
    }

    @Override
    public void unbind() {
        T t = this.target;
        if (t == null) {
            // A second unbind throws, because target is cleared at the end of the first.
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.mResolutionValue = null;
        t.mUnitsValue = null;
        t.mBuildValue = null;
        t.mRecordAudio = null;
        t.mAppbar = null;
        t.mAccountProfile = null;
        t.mGoogleEmail = null;
        t.mAccountInfoLayout = null;
        // Listeners are removed before the references are dropped; after unbind, clicks on these
        // views do nothing.
        this.accountInfoView.setOnClickListener(null);
        this.accountInfoView = null;
        this.resolutionView.setOnClickListener(null);
        this.resolutionView = null;
        this.unitsView.setOnClickListener(null);
        this.unitsView = null;
        this.target = null;
    }
}
