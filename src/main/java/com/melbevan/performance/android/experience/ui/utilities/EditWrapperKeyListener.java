package com.melbevan.performance.android.experience.ui.utilities;

import android.view.KeyEvent;
import android.view.View;

import com.melbevan.performance.android.experience.ui.fragments.BaseFragment;

/**
 * Listens for 'back' button pressed (keyboard only). Depending on the state of the
 * parent fragment it either shows the discard dialog or ends the edit session silently.
 */
class EditWrapperKeyListener implements View.OnKeyListener {

    final EditTextWrapper wrapper;

    EditWrapperKeyListener(EditTextWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Acts only on key release, once per press, and only when a toggle appbar is set.
                if (event.getAction() == KeyEvent.ACTION_UP && wrapper.toggleAppbar != null) {
                    if (!((BaseFragment) wrapper.parentFragment).isFormUnchanged()) {
                        wrapper.discardDialogBuilder.show();
                    } else {
                        wrapper.hideKeyboard();
                        wrapper.toggleAppbar.setEditEnabled(false);
                    }
                }
                // Every back key event is consumed, down and up alike. The system back action
                // never runs while this listener is attached.
                return true;
            default:
                return false;
        }
    }

}
