/*
 * Shows a terms-acceptance screen where the user picks a country and reads that country's policy
 * texts, then accepts or denies. onAttach takes the host activity as a PermissionListener.
 * onCreateView inflates the layout, binds views through ButterKnife and hands spinner selections
 * to InfoPageFirstTimeSpinnerListener. The Accept button stores a true flag in default shared
 * preferences and reports true to the listener. The Deny button reports false, but only after the
 * user confirms a dialog.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.FontUtils;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;

public class InfoPageFirstTimeFragment extends Fragment
{
	
	/**
	 * Set in onCreate by casting the host, so a host that is not a MainActivity fails there with a
	 * ClassCastException.
	 */
	private MainActivity activity;
	/**
	 * Set in onAttach before any view exists, and read by both button handlers in onViewCreated.
	 */
	private PermissionsFragment.PermissionListener agreementListener;
		
	/**
	 * apply() updates the in-memory preferences at once and writes to disk in the background, so a
	 * later isPrivacyAccepted call sees the new value straight away.
	 */
	public static void setPrivacyAccepted(Context context, boolean accepted) {
		SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
		sharedPreferences.putBoolean("pref_privacy_accepted", accepted);
		sharedPreferences.apply();
	}
	
	/**
	 * Returns false when the key has never been written, so a fresh install counts as not
	 * accepted.
	 */
	public static boolean isPrivacyAccepted(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_privacy_accepted", false);
	}
	
	/**
	 * Filled by the view binding during onCreateView; it is null before that and after unbind.
	 */
	GeneralAppbar mAppbar;
	
	LinearLayout mPrivacyPolicyLayout;
	
	Spinner mCountry;
	
	/**
	 * Builds one TextView per string resource; LinkMovementMethod makes links inside the text
	 * clickable, and the 12 px bottom padding separates stacked texts.
	 */
	private void addPolicyText(int stringId) {
		TextView textView = new TextView(getContext());
		textView.setText(stringId);
		textView.setTextSize(16);
		textView.setPadding(0, 0, 0, 12);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		FontUtils.applyFont(getContext(), textView, "fonts/UnitedSansReg-Medium_TAB.otf");
		mPrivacyPolicyLayout.addView(textView);
	}
	
	/**
	 * Clears the layout first, so picking another country replaces the texts instead of adding to
	 * them. Position 2 adds the English and Spanish Mexico texts; position 0 or any position above
	 * 3 leaves the layout empty.
	 */
	final void showPolicyForCountry(int position) {
		mPrivacyPolicyLayout.removeAllViews();
		switch (position) {
			case 1:
				addPolicyText(R.string.english_canada);
				addPolicyText(R.string.french_canada);
				break;
			case 2:
				addPolicyText(R.string.english_mexico);
				addPolicyText(R.string.spanish_mexico);
				break;
			case 3:
				addPolicyText(R.string.english_us);
				break;
		}
    }
	
	public static InfoPageFirstTimeFragment newInstance()
    {
        InfoPageFirstTimeFragment fragment = new InfoPageFirstTimeFragment();
        return fragment;
    }
	
	// Container Activity must implement this interface
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// Casting here makes a host without PermissionListener fail at attach, not at the
			// first button press.
			agreementListener = (PermissionsFragment.PermissionListener)getActivity();
		} catch (ClassCastException e) {
			// Rethrows with a message that names the host activity, so the missing interface is
			// clear from the crash.
			throw new ClassCastException(getActivity().toString() + " must implement PermissionListener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        activity = (MainActivity)this.getActivity();
        this.setHasOptionsMenu(true);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
		// Clears any views left in the container; attachToRoot is false, so the fragment manager
		// adds the returned view itself.
		if (container != null) {
			container.removeAllViews();
		}
		View rootView = inflater.inflate(R.layout.fragment_info_page_first_time, container, false);
		
		// Must run before mAppbar and mCountry are used, because until then both fields are null.
		ButterKnife.bind(this, rootView);
		
		mAppbar.setToolbarTitle(getString(R.string.terms_acceptance_title));
		
		// Spinner positions follow the order of R.array.country_names, and showPolicyForCountry
		// relies on that order.
		ArrayAdapter adapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.country_names,
				R.layout.white_spinner);
		mCountry.setAdapter(adapter);
		mCountry.setOnItemSelectedListener(new InfoPageFirstTimeSpinnerListener(this));
		
		return rootView;
       
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The flag is saved before the listener is told, so a listener that calls
		// isPrivacyAccepted already sees true.
		view.findViewById(R.id.btn_accept).setOnClickListener((View v) -> {
			setPrivacyAccepted(getContext(), true);
			agreementListener.onPermissionsStateChanged(true);
		});
		// Denying never writes the preference. The listener hears false only from the dialog's OK
		// button, so closing the dialog any other way sends nothing.
		view.findViewById(R.id.btn_deny).setOnClickListener((View v) -> {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.legal_denied_title)
				.setMessage(R.string.legal_denied_message)
				.setNegativeButton(R.string.confirm_ok_button_text, (DialogInterface dialog, int id) -> {
					agreementListener.onPermissionsStateChanged(false);
				}).show();
		});
	}
	
	
	
	 
}
