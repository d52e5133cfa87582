/*
 * Binds ShareRunPopup's view fields by id from the inflated dialog layout and routes four clicks
 * to its handlers: cancel, copy link, share and OK. ShareRunPopup creates it through
 * ButterKnife.bind in onCreateDialog and keeps it as its Unbinder. Each lookup is required, so a
 * layout missing any of these ids fails when binding with a message naming the field. unbind
 * clears the fields and detaches the listeners, and only one unbind is allowed per binding.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class ShareRunPopup_ViewBinding<T extends ShareRunPopup> implements Unbinder {
  /**
   * Cleared by unbind, and checked there to reject a second call.
   */
  protected T target;

  /**
   * The clickable views are kept here so unbind can remove their listeners.
   */
  private View viewCancelButton;

  private View viewCopyLinkButton;

  private View viewShareButton;

  private View viewOkButton;

  public ShareRunPopup_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each view that gets both a field and a click listener.
    View view;
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mHeading = Utils.findRequiredViewAsType(source, R.id.heading, "field 'mHeading'", TextView.class);
    target.mInitializingText = Utils.findRequiredViewAsType(source, R.id.initializing_text, "field 'mInitializingText'", TextView.class);
    target.mCompleteIcon = Utils.findRequiredViewAsType(source, R.id.complete_icon, "field 'mCompleteIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'mCancelButton' and method 'onClick_CancelButton'");
    // Checks that the view has the declared type before it is assigned to the field.
    target.mCancelButton = Utils.castView(view, R.id.cancel_button, "field 'mCancelButton'", ImageView.class);
    viewCancelButton = view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.onClick_CancelButton(v);
      }
    });
    target.mResultsText = Utils.findRequiredViewAsType(source, R.id.results_text, "field 'mResultsText'", TextView.class);
    target.mPercentageThrough = Utils.findRequiredViewAsType(source, R.id.percentage_thru, "field 'mPercentageThrough'", TextView.class);
    target.mShareLinkText = Utils.findRequiredViewAsType(source, R.id.link_text, "field 'mShareLinkText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.copy_link_button, "field 'mCopyLinkButton' and method 'onClick_copyLinkButton'");
    target.mCopyLinkButton = Utils.castView(view, R.id.copy_link_button, "field 'mCopyLinkButton'", RelativeLayout.class);
    viewCopyLinkButton = view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // onClick_copyLinkButton takes no arguments, so the clicked view is dropped here.
        target.onClick_copyLinkButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_button, "field 'mShareLinkButton' and method 'onClick_ShareButton'");
    target.mShareLinkButton = Utils.castView(view, R.id.share_button, "field 'mShareLinkButton'", RelativeLayout.class);
    viewShareButton = view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.onClick_ShareButton(v);
      }
    });
    target.mCopyLinkText = Utils.findRequiredViewAsType(source, R.id.copy_link_text, "field 'mCopyLinkText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ok_button, "field 'mOkButton' and method 'onClick_OkButton'");
    target.mOkButton = Utils.castView(view, R.id.ok_button, "field 'mOkButton'", TextView.class);
    viewOkButton = view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.onClick_OkButton(v);
      }
    });
    target.mLoadingPlaceholder = Utils.findRequiredViewAsType(source, R.id.loading_spinner, "field 'mLoadingPlaceholder'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of failing on the nulled view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mProgressBar = null;
    target.mHeading = null;
    target.mInitializingText = null;
    target.mCompleteIcon = null;
    target.mCancelButton = null;
    target.mResultsText = null;
    target.mPercentageThrough = null;
    target.mShareLinkText = null;
    target.mCopyLinkButton = null;
    target.mShareLinkButton = null;
    target.mCopyLinkText = null;
    target.mOkButton = null;
    target.mLoadingPlaceholder = null;

    // Removing the listeners drops the references from the views to the popup held by the
    // anonymous classes.
    viewCancelButton.setOnClickListener(null);
    viewCancelButton = null;
    viewCopyLinkButton.setOnClickListener(null);
    viewCopyLinkButton = null;
    viewShareButton.setOnClickListener(null);
    viewShareButton = null;
    viewOkButton.setOnClickListener(null);
    viewOkButton = null;

    this.target = null;
  }
}
