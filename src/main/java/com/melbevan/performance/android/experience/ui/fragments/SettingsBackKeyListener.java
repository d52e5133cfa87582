/*
 * Key listener that turns a released Back in settings into mainActivity.selectNavItem(0), so Back
 * leads to that navigation item instead of leaving; other keys are left to default handling.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.KeyEvent;
import android.view.View;

// handles the back key on release
class SettingsBackKeyListener implements View.OnKeyListener
{
  final SettingsFragment fragment;
  
  SettingsBackKeyListener(SettingsFragment _f)
  {
    fragment = _f;
  }
  
  @Override
  public boolean onKey(View _v, int _keyCode, KeyEvent _event)
  {
    // Only the release navigates, so one press navigates once; key-down returns false and passes
    // on.
    if (_keyCode == KeyEvent.KEYCODE_BACK && _event.getAction() == KeyEvent.ACTION_UP )
    {
      fragment.mainActivity.selectNavItem(0);
      return true;
    }
    return false;
  }
}
