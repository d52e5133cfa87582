/*
 * Shows the information screen. A country spinner picks which policy texts appear, and a "do not
 * sell" link opens the CCPA screen. onCreate stores the host as a MainActivity, which onCreateView
 * needs when it resets the activity's navigation state. The root view takes focus so that
 * InfoPageKeyListener receives key presses, and appbar toggle events open or close the activity's
 * drawer.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;
import com.melbevan.performance.android.experience.ui.utilities.ToggleSearchAppbar;

public class InfoPageFragment extends Fragment implements ToggleSearchAppbar.OnToggleListener
{
	
	/**
	 * Set in onCreate; onCreateView calls resetNavigationState on it, so onCreate must run first.
	 */
	MainActivity activity;
	
	public static InfoPageFragment newInstance()
    {
        InfoPageFragment fragment = new InfoPageFragment();
        return fragment;
    }
	
	GeneralAppbar mAppbar;
	
	/**
	 * Wired by the view binding to the do_not_sell_text view, not by this class.
	 */
	public void doNotSellText_OnClick(View view) {
		FragmentNavigator.navigateTo(26, false,
				getActivity(), CCPAFragment.TAG);
	}
	
	LinearLayout mPrivacyPolicyLayout;
	
	Spinner mCountry;
	
	/**
	 * Same as the first-time screen's version except for the padding: 8 px above and below each
	 * text.
	 */
	private void addPolicyText(int stringId) {
		TextView textView = new TextView(getContext());
		textView.setText(stringId);
		textView.setTextSize(16);
		textView.setPadding(0, 8, 0, 8);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		FontUtils.applyFont(getContext(), textView, "fonts/UnitedSansReg-Medium_TAB.otf");
		mPrivacyPolicyLayout.addView(textView);
	}
	
	/**
	 * Clears the layout before adding texts. Position 3 shows only the English US text; position 0
	 * or any position above 3 shows nothing.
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
		if (container != null) {
			container.removeAllViews();
		}
		View rootView = inflater.inflate(R.layout.fragment_info_page, container, false);
		
		// Binding must come before mAppbar and mCountry are used.
		ButterKnife.bind(this, rootView);
		
		mAppbar.setToolbarTitle(getString(R.string.information));

		ArrayAdapter adapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.country_names,
				R.layout.white_spinner);
		mCountry.setAdapter(adapter);
		mCountry.setOnItemSelectedListener(new InfoPageSpinnerListener(this));
		
		// Take focus so that the key listener receives key events.
		rootView.setFocusableInTouchMode(true);
		// Without focus the view gets no key events, so the key listener set next would never
		// fire.
		rootView.requestFocus();
		rootView.setOnKeyListener(new InfoPageKeyListener(this));
		
		activity.resetNavigationState();
		
		return rootView;
       
    }

	@Override
	public void onToggled(boolean isOpen) {
		// Guards the case where onCreate has not yet run or the cast result is missing.
		if (activity != null) {
			activity.setDrawerOpen(isOpen);
		}
	}
}
