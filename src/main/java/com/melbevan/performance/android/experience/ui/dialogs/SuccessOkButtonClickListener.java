/*
 * Routes clicks on the OK button bound by UserImportSuccessDialogFragment_ViewBinding to the
 * fragment's onClick_okButton; the ButterKnife base class ignores repeat clicks arriving in quick
 * succession.
 */
package com.melbevan.performance.android.experience.ui.dialogs;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SuccessOkButtonClickListener extends DebouncingOnClickListener {
    final UserImportSuccessDialogFragment_ViewBinding binding;
    final UserImportSuccessDialogFragment fragment;

    SuccessOkButtonClickListener(UserImportSuccessDialogFragment_ViewBinding binding,
                                 UserImportSuccessDialogFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.onClick_okButton();
    }
}
