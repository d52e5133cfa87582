/*
 * Receives the outcome of a user import and shows it on the import fragment, choosing the success
 * icon when result[2] is 1 and the failure icon for any other value. If the fragment is resumed,
 * the matching dialog opens at once. Otherwise the outcome is parked in the fragment's pending
 * fields, to be shown later. Finally it asks the fragment's root view for focus while holding the
 * fragment's root lock.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.importing.UserImportTask;

import org.apache.commons.lang3.ArrayUtils;

class ImportResultCallback implements UserImportTask.ImportCallback {
    final UserImportFragment fragment;

    ImportResultCallback(UserImportFragment fragment) {
        this.fragment = fragment;
    }

    /* Implements the import callback action */
    @Override
    public void onImportComplete(Long[] result) {
        // result must have at least three entries, and a null at index 2 throws when it is
        // unboxed.
        if ( result[2] == 1) {
            fragment.mIndicatorIcon.setImageResource( R.drawable.ic_import_success );
            fragment.mIndicatorIcon.setVisibility( View.VISIBLE );

            // Dialogs are only opened while the fragment is resumed. The pending flags and values
            // carry the outcome until the fragment acts on them.
            if (fragment.isResumed()) {
                fragment.showSuccessDialog(result[0] > 0);
            } else {
                fragment.pendingSuccessDialog = true;
                // The whole result array is kept, even on the success path.
                fragment.pendingFailureTimes = result;
                fragment.pendingSuccessResult = result[0] > 0;
            }
        } else {
            fragment.mIndicatorIcon.setImageResource( R.drawable.ic_import_fail );
            fragment.mIndicatorIcon.setVisibility( View.VISIBLE );
            if (fragment.isResumed()) {
                // The boxed array is converted to long[] for the dialog, and any null element
                // throws here.
                fragment.showFailureDialog(ArrayUtils.toPrimitive(result));
            } else {
                fragment.pendingFailureDialog = true;
                fragment.pendingFailureTimes = result;
                fragment.pendingSuccessResult = result[0] > 0;
            }
        }

        // The null check and requestFocus run under the lock shared with the fragment, so mView is
        // read consistently with other holders of that lock.
        fragment.rootLock.lock();
        try {
            if (fragment.mView != null) {
                fragment.mView.requestFocus();
            }
        } finally {
            fragment.rootLock.unlock();
        }
    }
}
