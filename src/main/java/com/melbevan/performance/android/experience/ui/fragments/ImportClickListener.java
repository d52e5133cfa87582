package com.melbevan.performance.android.experience.ui.fragments;

import android.util.Log;
import android.view.View;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.importing.RouteImportTask;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Objects;

/**
 *  Import button click listener. Implements logic for authentication and start of the import task.
 */
class ImportClickListener implements View.OnClickListener {
    final UserImportFragment fragment;

    ImportClickListener(UserImportFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        if (fragment.isNetworkConnected()) {
            // The flag is set before the token request and is cleared if that request fails.
            UserImportFragment.sIsActive = true;

            fragment.showProgressState();

            // Get the fire base identifier token.
            Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser())
                    .getIdToken(true)
                    .addOnCompleteListener( task -> {
                        if (task.isSuccessful()) {
                            // Get the token...
                            Log.v("UserImportFragment", "fire token retrieved successfully");

                            // Set the token value to the track name.
                            fragment.trackName = Objects.requireNonNull(task.getResult()).getToken();

                            //  Start the task for processing imports...
                            RouteImportTask task1 = new RouteImportTask(fragment.mSuccessListener, fragment.trackName);
                            task1.execute(fragment.importUrl);

                        } else {
                            UserImportFragment.sIsActive = false;
                            fragment.showFailureState();
                        }

                    })
                    .addOnFailureListener( e -> Log.v("UserImportFragment", " oops something went wrong " + e.toString()));
        }  else {
            fragment.mIndicatorIcon.setImageResource( R.drawable.ic_import_fail );
            fragment.mIndicatorIcon.setVisibility( View.VISIBLE );
            // Offline path shows the fail icon and the failure dialog with this fixed
            // three-element array.
            long tempTime[] = new long[3] ;
            tempTime[0]  = -1;
            tempTime[1]  = -1;
            tempTime[2]  = -6;
            fragment.showFailureDialog(tempTime);
        }
    }
}
