/*
 * Click handler for the next button of the first-time profile screen. It does nothing until the
 * fragment sets nextEnabled, which happens only after both the fields and the profile picture are
 * ready. It then saves the profile and either returns from the confirmation view to the edit form
 * or marks sign-in complete and navigates on.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

class ConfirmButtonListener implements View.OnClickListener {
    final UserDetailFirstTimeFragment fragment;

    ConfirmButtonListener(UserDetailFirstTimeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.nextEnabled) {
            fragment.saveProfile();
            // While the confirmation view is showing, a click leads back to the editable form
            // instead of leaving the screen.
            if (fragment.mConfirmationView.getVisibility() == View.VISIBLE) {
                fragment.mConfirmationView.setVisibility(View.GONE);
                fragment.mMainView.setVisibility(View.VISIBLE);
                fragment.mToggleEditAppbar.setToolbarTitleOnly(
                    fragment.getString(R.string.title_driver_details));
            } else {
                fragment.mSignInComplete = true;
                FragmentNavigator
                    .navigateTo(6, false, fragment.mMainActivity);
            }
        }
    }
}
