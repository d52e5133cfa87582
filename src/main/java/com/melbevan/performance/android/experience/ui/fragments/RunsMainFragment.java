/*
 * Hosts the main runs screen: a collapsing app bar with driver and vehicle pictures above a
 * two-page pager of run and track lists linked to tabs. onCreateView finds the views and attaches
 * click, offset, key and selection listeners, each given this fragment. It also loads the profile
 * and car pictures from local stores, using ids saved in default shared preferences, then builds
 * the tabs and selects the starting one. The pager adapter writes the list fragments it creates or
 * restores into static fields, and onDestroy clears them. Many fields are package-visible, so
 * other classes in the package can reach them.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.UserData;
import com.melbevan.performance.android.experience.storage.UserDataStore;
import com.melbevan.performance.android.experience.storage.VehicleData;
import com.melbevan.performance.android.experience.storage.VehicleDataDao;
import com.melbevan.performance.android.experience.runlist.adapter.RunListAdapter;
import com.melbevan.performance.android.experience.runlist.adapter.TrackListAdapter;
import com.melbevan.performance.android.experience.ui.utilities.PhotoUtils;
import com.melbevan.performance.android.experience.ui.utilities.ToggleSwipeViewPager;

import de.hdodenhof.circleimageview.CircleImageView;

public class RunsMainFragment extends Fragment {

    private RunsPagerAdapter pagerAdapter;
    ImageButton importButton;
    ImageButton sortButton;
    ImageButton backButton;
    Button deleteButton;
    LinearLayout toolbarMenu;
    ToggleSwipeViewPager viewPager;
    /**
     * Static, so it points at whichever run list page the adapter last created or restored, and it
     * is shared by every instance of this fragment.
     */
    static RunListFragment runListFragment;
    private Toolbar toolbar;
    static TrackListFragment trackListFragment;
    /**
     * Tab index used only when no "CurrentTab" preference is stored; -1 means no default.
     */
    private int defaultTab;
    TabLayout tabLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Initially false; this class never changes it, but it is package-visible.
     */
    boolean selectionMode = false;
    /**
     * Reset to false in onStop.
     */
    boolean isTabChanging = false;
    private boolean isAnimationEnabled = true;

    /**
     * Child fragment manager, so the two list pages are nested in and saved with this fragment.
     */
    private void setupPagerAdapter(ViewPager viewPager) {
        pagerAdapter = new RunsPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Stores the tab index under "DefaultTab", which onCreate reads back into defaultTab.
     */
    public static RunsMainFragment newInstanceWithTab(int defaultTab) {
        RunsMainFragment fragment = new RunsMainFragment();
        Bundle args = new Bundle();
        args.putInt("DefaultTab", defaultTab);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * setupWithViewPager creates one tab per adapter page, so tabs 0 and 1 exist before their
     * custom views are set. The selection listener is attached last, after the tabs exist.
     */
    private void setupTabs() {
        setupPagerAdapter(viewPager);

        tabLayout.setupWithViewPager(viewPager);

        // Both tabs share one layout, and only tab 1's label is overwritten, so tab 0 keeps the
        // text the layout itself defines.
        tabLayout.getTabAt(0).setCustomView(R.layout.runs_tab_main_fragment);
        tabLayout.getTabAt(1).setCustomView(R.layout.runs_tab_main_fragment);
        ((TextView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab))
                .setText(R.string.my_tracks_title);
        tabLayout.setOnTabSelectedListener(new RunsMainTabListener(this));
    }

    /**
     * Attaches an empty bundle, so onCreate's getInt falls back to 0 and the first tab becomes the
     * default, not -1.
     */
    public static RunsMainFragment newInstance() {
        RunsMainFragment fragment = new RunsMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Moves the app bar to the given offset.
     *
     * @param offset  the offset with which to move the app bar. Should be a negative value.
     */
    public void scrollAppBar(int offset) {
        // The behavior comes from the CoordinatorLayout params; with no behavior, nothing
        // animates.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();

        if (behavior != null) {
            // Created without values; values are set only for a negative offset, so 0 or a
            // positive offset never starts it. For -200, it runs from 0 to -200 over 400 ms with
            // deceleration, passing each frame to AppBarOffsetAnimatorListener.
            ValueAnimator valueAnimator = ValueAnimator.ofInt();
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new AppBarOffsetAnimatorListener(this, behavior));
            if (offset < 0) {
                valueAnimator.setIntValues(0, offset);
                valueAnimator.setDuration(400);
                valueAnimator.start();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // -1 only when no arguments bundle was set; a bundle without the key yields 0.
        defaultTab = getArguments() != null ? getArguments().getInt("DefaultTab") : -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // Assumes the host activity is MainActivity and connects its Google API client if it is
        // not already connected.
        if(!((MainActivity)getActivity()).googleApiClient.isConnected()){
            ((MainActivity)getActivity()).googleApiClient.connect();
        }

        toolbarMenu = (LinearLayout) view.findViewById(R.id.toolbar_menu);
        importButton = (ImageButton) view.findViewById(R.id.import_run);
        importButton.setOnClickListener(new ShowDialogOnClickListener(this));
        sortButton = (ImageButton) view.findViewById(R.id.sort_button);
        sortButton.setOnClickListener(new PageNavigationClickListener(this));
        backButton = (ImageButton) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new EnableClickListener(this));
        deleteButton = (Button) view.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new DisableClickListener(this));


        viewPager = (ToggleSwipeViewPager) view.findViewById(R.id.tabanim_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabanim_tabs);
        toolbar = (Toolbar) view.findViewById(R.id.dashboard_toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(this));

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);

        //load the image into the homepage
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ImageView carImage = (ImageView) view.findViewById(R.id.car_pic);
        CircleImageView profilePic = (CircleImageView) view.findViewById(R.id.profile_pic);

        // The store is opened only for the single driver lookup and closed right after it.
        UserDataStore userDb = new UserDataStore(getActivity());
        userDb.open();
        UserData user = null;

        // With no saved driver id, driver 2 is looked up.
        long id = prefs.getLong("perf_current_driver_id", 2);
        user = UserData.fromCursor(userDb.findUser(id));
        userDb.close();
        // A stored picture path is loaded; an absent or empty path falls back to the default
        // avatar.
        if (profilePic != null && user != null && user.getPictureLocation() != null && !user.getPictureLocation().isEmpty()) {
            //set profile image
            int height = (int)getResources().getDimension(R.dimen.image_dimension_large);
            int width = (int)getResources().getDimension(R.dimen.image_dimension_large);
            PhotoUtils.loadImageInto(profilePic, user.getPictureLocation(), width, height);
        } else {
            //set default profile image
            profilePic.setImageResource(R.drawable.avatar_default);
        }

        // The vehicle id is stored as a string; the default "0" means no default vehicle.
        long vehicleId = Long.parseLong(prefs.getString("pref_default_vehicle_id", "0"));
        // Only a positive id is looked up; otherwise the default car picture is shown.
        if (vehicleId > 0) {
            VehicleDataDao vehicleDb = new VehicleDataDao(getActivity());
            vehicleDb.open();
            VehicleData vehicle = VehicleData.fromCursor(vehicleDb.findVehicle(vehicleId));
            vehicleDb.close();
            if (carImage != null && vehicle != null && vehicle.getPictureLocation() != null && !vehicle.getPictureLocation().isEmpty()) {
                //set car image
                int height = (int)getResources().getDimension(R.dimen.image_dimension_xxlarge);
                int width = (int)getResources().getDimension(R.dimen.image_dimension_xxlarge);
                PhotoUtils.loadImageInto(carImage, vehicle.getPictureLocation(), width, height);
            } else {
                //set default car image
                carImage.setImageResource(R.drawable.gt);
            }
        } else {
            //set default car image
            carImage.setImageResource(R.drawable.gt);
        }
        toolbar.setTitle(user.getName());

        setupTabs();

        // A saved "CurrentTab" wins over defaultTab; for example, saved 1 with defaultTab 0 opens
        // the tracks tab.
        int selectedTab = prefs.getInt("CurrentTab", -1);
        if (selectedTab != -1) {
            tabLayout.getTabAt(selectedTab).select();
        } else if (defaultTab != -1) {
            tabLayout.getTabAt(defaultTab).select();
        }

        // One listener is assigned to the static fields of both list adapters, so selection in
        // either list reports to this fragment.
        TrackListAdapter.selectionListener = RunListAdapter.selectionListener = new SelectionModeListener(this);

        // The view must take focus so that RunsMainBackKeyListener receives key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new RunsMainBackKeyListener(this));
        return view;
    }

    /**
     * Clears the static page references when this fragment is destroyed.
     */
    @Override
    public void onDestroy () {
        super.onDestroy();
        runListFragment = null;
        trackListFragment = null;
    }


    @Override
    public void onStop() {
        super.onStop();
        isTabChanging = false;
    }

    /**
     * Static nested class, so it holds no reference to the outer fragment, only to the context
     * passed in. It writes into the outer static page fields.
     */
    static class RunsPagerAdapter extends FragmentPagerAdapter {
        private Context context;

        public RunsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        /**
         * Matches the two cases handled in getItem and instantiateItem.
         */
        private static final int NUM_ITEMS = 2;

        /**
         * Called only when the fragment manager has no fragment for the position; the new page is
         * recorded in the static field.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    runListFragment = RunListFragment.newInstance();
                    return runListFragment;
                case 1:
                    trackListFragment =  TrackListFragment.newInstance();
                    return trackListFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        /**
         * super returns the existing fragment from the manager, or calls getItem to make one.
         * Storing the result keeps the static fields current for pages restored after recreation,
         * when getItem is not called.
         */
        @Override
        public Object instantiateItem (ViewGroup container, int position){
            switch (position) {
                case 0:
                    runListFragment = (RunListFragment) super.instantiateItem(container, position);
                    return runListFragment;
                case 1:
                    trackListFragment = (TrackListFragment) super.instantiateItem(container, position);
                    return trackListFragment;
            }
            // Positions other than 0 and 1 yield null; getCount keeps them out of range.
            return null;
        }
    }
}
