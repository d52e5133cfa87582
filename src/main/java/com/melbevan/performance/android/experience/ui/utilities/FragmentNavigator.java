/*
 * Maps an integer screen id to a fragment, shows it in the MainActivity's main container and then
 * sets the navigation drawer state for that id. navigateTo builds the fragment from the varargs.
 * The number and boxed types of those varargs must match what the chosen case reads. It then
 * records the fragment's class name on the activity and, for most ids, replaces the container's
 * content. Ids 16 and 20 instead add a fragment without a container. It optionally pushes the
 * transaction onto the back stack, commits it, and finally calls setDrawerEnabled with the same
 * id. Both methods cast the given Activity to MainActivity, so passing any other activity throws
 * ClassCastException.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.fragments.CCPAFragment;
import com.melbevan.performance.android.experience.ui.fragments.InfoPageFragment;
import com.melbevan.performance.android.experience.ui.fragments.LoginFragment;
import com.melbevan.performance.android.experience.ui.fragments.RunComparisonConfigurationFragment;
import com.melbevan.performance.android.experience.ui.fragments.RunDetailFragment;
import com.melbevan.performance.android.experience.ui.fragments.RunReviewGraphFragment;
import com.melbevan.performance.android.experience.ui.fragments.RunReviewGraphSelector;
import com.melbevan.performance.android.experience.ui.fragments.RunReviewMapFragment;
import com.melbevan.performance.android.experience.ui.fragments.RunReviewVideoFragment;
import com.melbevan.performance.android.experience.ui.fragments.SettingsFragment;
import com.melbevan.performance.android.experience.ui.fragments.TimeSlipFragment;
import com.melbevan.performance.android.experience.ui.fragments.SensorDataFragment;
import com.melbevan.performance.android.experience.ui.fragments.ShareRunExportFragment;
import com.melbevan.performance.android.experience.ui.fragments.ShareTrackExportFragment;
import com.melbevan.performance.android.experience.ui.fragments.RunsMainFragment;
import com.melbevan.performance.android.experience.ui.fragments.TrackCreationFragment;
import com.melbevan.performance.android.experience.ui.fragments.SessionListFragment;
import com.melbevan.performance.android.experience.ui.fragments.RunDriverEditFragment;
import com.melbevan.performance.android.experience.ui.fragments.RunVehicleDetailFragment;
import com.melbevan.performance.android.experience.ui.fragments.UserImportFragment;
import com.melbevan.performance.android.experience.ui.fragments.UserDetailFirstTimeFragment;
import com.melbevan.performance.android.experience.ui.fragments.UserDetailFragment;
import com.melbevan.performance.android.experience.ui.fragments.VehicleDetailFragment;
import com.melbevan.performance.android.experience.ui.fragments.VehicleDetailFirstTimeFragment;

/***
 * Centralized fragment navigation methods. Allows for navigation between fragments with only having to pass in a screenID and arguments.
 */
public class FragmentNavigator {

    /**
     * Ids 0 to 4 call setDrawerOpen(false), and ids 16 and 20 leave the drawer exactly as it was.
     * Every other id, including -1 and ids navigateTo has no case for, calls setDrawerOpen(true).
     */
    private static void setDrawerEnabled(int screenId, Activity activity) {
        MainActivity mainActivity = (MainActivity) activity;

        switch (screenId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                mainActivity.setDrawerOpen(false);
                break;
            case 16:
            case 20:
                // the export dialogs leave the current state as it is
                break;
            default:
                mainActivity.setDrawerOpen(true);
                break;
        }
    }

    /**
     * Precondition: args must have the count and types the chosen case reads. Too few args throws
     * ArrayIndexOutOfBoundsException, and a wrong type throws ClassCastException. A null passed
     * where a primitive cast such as (long) is used throws NullPointerException on unboxing. Ids
     * with no case, such as 11, 18 or 24, build no fragment, but their empty transaction is still
     * committed unless the id is -1.
     */
    public static void navigateTo(int screenId, boolean addToBackStack, Activity activity, Object... args) {
        MainActivity mainActivity = (MainActivity) activity;
        Fragment fragment = null;
        // A single transaction is begun before the switch so each case only queues its operation.
        // The transaction is committed once, after the switch.
        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        String tag = null;
        switch (screenId) {
            case 0:
                RunsMainFragment runsMainFragment;
                // For example, navigateTo(0, false, activity, 2) opens the runs screen on tab 2.
                // No args, two args or a non-Integer arg all fall back to newInstance().
                if (args.length == 1 && args[0] instanceof Integer) {
                    runsMainFragment = RunsMainFragment.newInstanceWithTab((Integer) args[0]);
                } else {
                    runsMainFragment = RunsMainFragment.newInstance();
                }

                // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back stack
                // entry, so the runs screen becomes the root again. If addToBackStack is true,
                // this transaction is then pushed on top of the emptied stack.
                mainActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                mainActivity.setCurrentFragment(RunsMainFragment.class.toString());
                // The "MainFragment" tag lets the runs fragment be found later with
                // findFragmentByTag. Most other cases pass no tag.
                transaction.replace(R.id.main_container, runsMainFragment, "MainFragment");
                break;
            case 1:
                // Reads the current driver id from the default shared preferences, using 2 when
                // the key has never been written.
                long driverId = PreferenceManager.getDefaultSharedPreferences(mainActivity)
                        .getLong("perf_current_driver_id", 2L);
                mainActivity.setCurrentFragment(UserDetailFragment.class.toString());
                fragment = UserDetailFragment.newInstance(driverId);
                transaction.replace(R.id.main_container, fragment);
                break;
            case 2:
                mainActivity.setCurrentFragment(VehicleDetailFragment.class.toString());
                fragment = VehicleDetailFragment.newInstance();
                transaction.replace(R.id.main_container, fragment);
                break;
            case 3:
                mainActivity.setCurrentFragment(SettingsFragment.class.toString());
                fragment = SettingsFragment.newInstance();
                transaction.replace(R.id.main_container, fragment);
                break;
            case 4:
                mainActivity.setCurrentFragment(InfoPageFragment.class.toString());
                fragment = InfoPageFragment.newInstance();
                transaction.replace(R.id.main_container, fragment);
                break;
            case 5:
                mainActivity.setCurrentFragment(LoginFragment.class.toString());
                fragment = LoginFragment.newInstance();
                transaction.replace(R.id.main_container, fragment);
                break;
            case 6:
                mainActivity.setCurrentFragment(VehicleDetailFirstTimeFragment.class.toString());
                fragment = VehicleDetailFirstTimeFragment.newInstance();
                transaction.replace(R.id.main_container, fragment);
                break;
            case 7:
                // Takes either two args (long, boolean) or five (long, boolean and three Strings).
                // Any count other than 2 takes the five-arg branch, so a count below 5 fails
                // there. The (long) and (boolean) casts unbox, so args[0] must be a Long, not an
                // Integer.
                if (args.length==2)
                    fragment = UserDetailFirstTimeFragment.newInstance((long) args[0],(boolean) args[1]);
                else
                    fragment = UserDetailFirstTimeFragment.newInstance((long)args[0],
                            (boolean) args[1],(String) args[2],(String) args[3],(String) args[4]);
                mainActivity.setCurrentFragment(UserDetailFirstTimeFragment.class.toString());
                transaction.replace(R.id.main_container, fragment);
                break;
            case 8:
                mainActivity.setCurrentFragment(RunVehicleDetailFragment.class.toString());
                fragment = RunVehicleDetailFragment.newInstance((Long) args[0]);
                transaction.replace(R.id.main_container, fragment);
                break;
            case 9:
                mainActivity.setCurrentFragment(RunDriverEditFragment.class.toString());
                fragment = RunDriverEditFragment.newInstance((long) args[0]);
                transaction.replace(R.id.main_container, fragment);
                break;
            case 10:
                mainActivity.setCurrentFragment(SessionListFragment.class.toString());
                fragment = SessionListFragment.newInstance((Long) args[0]);
                transaction.replace(R.id.main_container, fragment);
                break;
            case 12:
                // With one arg, an already built RunReviewMapFragment is reused as it is. Six args
                // build a single-run map. Any other count is read as the nine-arg comparison form,
                // with five Longs followed by Integer, Boolean, Integer, Integer.
                if(args.length == 1)
                    fragment = (RunReviewMapFragment) args[0];
                else if(args.length == 6){
                    fragment = RunReviewMapFragment.newInstance(
                            (Long)args[0],
                            (Long)args[1],
                            (Integer)args[2],
                            (Boolean)args[3],
                            (Integer)args[4],
                            (Integer)args[5]
                    );
                } else
                    fragment = RunReviewMapFragment.newInstanceForCompare(
                            (Long)args[0],
                            (Long)args[1],
                            (Long)args[2],
                            (Long)args[3],
                            (Long)args[4],
                            (Integer)args[5],
                            (Boolean)args[6],
                            (Integer)args[7],
                            (Integer)args[8]
                    );
                mainActivity.setCurrentFragment(RunReviewMapFragment.class.toString());
                tag = "RunReviewMapFragment";
                transaction.replace(R.id.main_container, (RunReviewMapFragment) fragment, tag);
                break;
            case 13:
                // Chooses the factory by arg count: 1 reuses a passed fragment, 5 starts at a seek
                // time, 6 at a position, 7 with location data, and any other count uses the
                // ten-arg comparison form. In the five-arg form args[0] is an Integer, while in
                // the other forms it is a Long.
                if(args.length == 1)
                    fragment = (RunReviewVideoFragment) args[0];
                else if(args.length == 5)
                    fragment = RunReviewVideoFragment.newInstanceAtSeekTime(
                            (Integer)args[0],
                            (Long)args[1],
                            (Integer)args[2],
                            (Integer)args[3],
                            (Integer)args[4]);
                 else if(args.length == 6)
                     fragment = RunReviewVideoFragment.newInstanceAtPosition(
                            (Long)args[0],
                            (Long)args[1],
                            (Integer)args[2],
                            (Boolean)args[3],
                            (Integer)args[4],
                            (Integer)args[5]);
                 else if (args.length == 7)
                     fragment = RunReviewVideoFragment.newInstanceWithLocationData(
                            (Long) args[0],
                            (Long) args[1],
                            (Integer) args[2],
                            (Boolean) args[3],
                            (Integer) args[4],
                            (Integer) args[5],
                            (Integer) args[6]);
                else
                     fragment = RunReviewVideoFragment.newInstanceForComparison(
                            (Long)args[0],
                            (Long)args[1],
                            (Long)args[2],
                            (Long)args[3],
                            (Long)args[4],
                            (Integer)args[5],
                            (Boolean)args[6],
                            (Long)args[7],
                            (Integer)args[8],
                            (Integer)args[9]
                );
                mainActivity.setCurrentFragment(RunReviewVideoFragment.class.toString());
                tag="RunReviewVideoFragment";
                transaction.replace(R.id.main_container, (RunReviewVideoFragment) fragment, tag);
                break;
            case 14:
                // Six args build a single-run graph. Any other count is read as the nine-arg
                // comparison form, so a count below 9 throws when its later args are read.
                if(args.length == 6)
                    fragment = RunReviewGraphFragment.newInstance(
                            (Long)args[0],
                            (Long)args[1],
                            (Integer)args[2],
                            (Boolean)args[3],
                            (Integer)args[4],
                            (Integer)args[5]);
                else
                    fragment = RunReviewGraphFragment.newComparisonInstance(
                            (Long)args[0],
                            (Long)args[1],
                            (Long)args[2],
                            (Long)args[3],
                            (Long)args[4],
                            (Integer)args[5],
                            (Boolean)args[6],
                            (Integer)args[7],
                            (Integer)args[8]
                );

                mainActivity.setCurrentFragment(RunReviewGraphFragment.class.toString());
                transaction.replace(R.id.main_container, fragment, "RunReviewGraphFragment");
                break;
            case 15:
                mainActivity.setCurrentFragment(RunDetailFragment.class.toString());
                fragment = RunDetailFragment.newInstance((Long) args[0], (Integer) args[1]);
                transaction.replace(R.id.main_container, fragment);
                break;
            case 16:
                mainActivity.setCurrentFragment(ShareTrackExportFragment.class.toString());
                fragment = ShareTrackExportFragment.newInstance((Long) args[0]);
                // add(fragment, tag) with no container id attaches the fragment without placing a
                // view in main_container, so the current screen stays visible underneath.
                // setDrawerEnabled also leaves the drawer unchanged for this id. The export
                // fragment's class name still becomes the activity's current fragment.
                transaction.add(fragment, ShareTrackExportFragment.TAG);
                break;
            case 17:
                mainActivity.setCurrentFragment(UserImportFragment.class.toString());
                fragment = UserImportFragment.newInstance((String) args[0]);
                transaction.replace(R.id.main_container, fragment);
                break;
            case 19:
                mainActivity.setCurrentFragment(TimeSlipFragment.class.toString());
                fragment = TimeSlipFragment.newInstance((Long) args[0]);
                transaction.replace(R.id.main_container, fragment);
                break;
            case 20:
                mainActivity.setCurrentFragment(ShareRunExportFragment.class.toString());
                fragment = ShareRunExportFragment.newInstance((Long) args[0]);
                transaction.add(fragment, ShareRunExportFragment.TAG);
                break;
            case 21:
                mainActivity.setCurrentFragment(SensorDataFragment.class.toString());
                fragment = SensorDataFragment.newInstance((Long) args[0]);
                transaction.replace(R.id.main_container, fragment);
                break;
            case 22:
                // With three args, an int third parameter is passed to the three-arg factory. Any
                // other count uses the two-arg form. In both forms the first two args must be a
                // Long and a Boolean, because they are unboxed.
                if (args.length==3) {
                    fragment = TrackCreationFragment.newInstance((long) args[0] ,(boolean)args[1],(int)args[2]);
                } else {
                    fragment = TrackCreationFragment.newInstance((long) args[0] ,(boolean)args[1]);
                }
                mainActivity.setCurrentFragment(TrackCreationFragment.class.toString());
                transaction.replace(R.id.main_container, fragment);
                break;
            case 23:
                mainActivity.setCurrentFragment(RunComparisonConfigurationFragment.class.toString());
                // Positions 0, 1 and 4 are unboxed as long and must be non-null Longs. Position 2
                // is a String, and positions 3, 5 and 6 are cast to Integer.
                fragment = RunComparisonConfigurationFragment.newInstance(
                        (long)args[0],
                        (long)args[1],
                        (String)args[2],
                        (Integer)args[3],
                        (long)args[4],
                        (Integer)args[5],
                        (Integer)args[6]
                );
                tag = "RunReviewComparisonConfigureFragment";
                transaction.replace(R.id.main_container, (RunComparisonConfigurationFragment) fragment, tag);
                break;
            case 25:
                mainActivity.setCurrentFragment(RunReviewGraphSelector.class.toString());
                fragment = RunReviewGraphSelector.newInstance((Long)args[0], (Long)args[1], (Integer)args[2]);
                // This tag is the same one case 14 gives to RunReviewGraphFragment, so a lookup by
                // that tag finds whichever of the two fragments currently holds it.
                tag = "RunReviewGraphFragment";
                transaction.replace(R.id.main_container, (RunReviewGraphSelector) fragment, tag);
                break;
            case 26:
                mainActivity.setCurrentFragment(CCPAFragment.class.toString());
                fragment = CCPAFragment.newInstance((Integer)args[0]);
                transaction.replace(R.id.main_container, fragment);
                break;
        }

        // The transaction is recorded without a name, so pressing Back reverses it, restoring the
        // previous container content or removing an added export fragment.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // No case handles -1, so id -1 builds nothing and skips the commit. It still reaches
        // setDrawerEnabled, whose default branch opens the drawer. commit() throws
        // IllegalStateException if the activity has already saved its instance state.
        if (screenId != -1) {
            transaction.commit();
        }
        // Runs after the commit for every id, so the drawer is updated even when no fragment was
        // shown.
        setDrawerEnabled(screenId, mainActivity);
    }
}
