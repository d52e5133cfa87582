/*
 * Hosts the app's main screen. On creation it first runs any pending one-shot work recorded in
 * preferences, then restores list positions and sort choices from saved state and prepares Google
 * Sign-In and Firebase Auth. In onPostCreate a chain of gates (permissions, legal, privacy,
 * requirements, user-info workflow) decides whether the bottom bar and first screen appear; each
 * unmet gate puts its own fragment in the main container instead. The bottom bar exists only in
 * portrait, so drawer calls are skipped or queued while it is null. VIEW intents, at launch or
 * through onNewIntent, lead to the import screen in portrait.
 */
package com.melbevan.performance.android.experience;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.util.SensorHub;
import com.melbevan.performance.android.experience.ui.dialogs.ExportDialogFragment;
import com.melbevan.performance.android.experience.ui.fragments.AppRequirementsFragment;
import com.melbevan.performance.android.experience.ui.fragments.InfoPageFirstTimeFragment;
import com.melbevan.performance.android.experience.ui.fragments.LegalReviewFragment;
import com.melbevan.performance.android.experience.ui.fragments.PermissionsFragment;
import com.melbevan.performance.android.experience.ui.fragments.UserImportFragment;
import com.melbevan.performance.android.experience.ui.tracks.GeneratedTrackView;
import com.melbevan.performance.android.experience.ui.tracks.TrackRecorder;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;
import com.melbevan.performance.android.experience.ui.utilities.MainTabs;
import com.roughike.bottombar.BottomBar;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

public class MainActivity extends AppCompatActivity implements PermissionsFragment.PermissionListener {

    /**
     * Process-wide sort defaults, ascending by _id; they are static, so a change is seen by every
     * instance.
     */
    public static String defaultSortColumn = "_id";
    public static String defaultSortOrder = "ASC";
    public static String defaultTrackSortColumn = "_id";
    public static String defaultTrackSortOrder = "ASC";


    /**
     * Built in onCreate; enableAutoManage ties its connection to this activity's lifecycle.
     */
    public GoogleApiClient googleApiClient;
    /**
     * Requests an ID token for the web client id plus the user's email; firebaseAuthWithGoogle
     * exchanges that ID token for a Firebase credential.
     */
    public GoogleSignInOptions signInOptions;
    public final int noValue = -1;
    /**
     * Whether or not a track is loaded.
     */
    private boolean trackLoaded;
    /**
     * Created in onPostCreate around the generated track view and set to null in onDestroy, so
     * getTrackPath returns null outside that span.
     */
    private TrackRecorder trackPath;

    public Toolbar toolbar;

    /**
     * The color value of @color/dodger_blue_100, set by {@link MainActivity_ViewBinding}.
     */
    int dodgerBlueColorId;

    public final int portraitOrientation = Configuration.ORIENTATION_PORTRAIT;

    public int defaultNavItem = 0;
    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back.
     */
    private final String currentFragmentKey = "current_fragment";
    private final String navItemIdKey = "nav_itemid";
    private final String runsReturnIndexKey = "runs_return_index";
    private final String tracksReturnIndexKey = "tracks_return_index";
    private final String runsTopOffsetKey = "runs_top_offset";
    private final String tracksTopOffsetKey = "tracks_top_offset";
    private final String collapsingToolbarOffsetKey = "collapsing_toolbar_offset";
    private final String runsSortSavedValueKey = "runs_sort_saved_value";
    private final String tracksSortSavedValueKey = "tracks_sort_saved_value";
    private int navItemId;
    private String currentFragment;
    /**
     * Holds a setDrawerOpen request made while the bottom bar does not exist yet; initDrawer
     * replays it once the bar is built.
     */
    private boolean pendingDrawerOpen = false;
    private BottomBar drawer;
    /**
     * Means no remembered scroll position or sort choice; the field initializers and
     * resetNavigationState both use it.
     */
    public final int noIndex = -1;
    public int runsReturnIndex = noIndex;
    public int runsTopOffset = 0;
    public int tracksReturnIndex = noIndex;
    public int tracksTopOffset = 0;
    /**
     * Starts at 1 and resets to 1, not 0 as the list offsets do.
     */
    public int collapsingToolbarOffset = 1;
    public int runsSortSavedValue = noIndex;
    public int tracksSortSavedValue = noIndex;
    private String pendingTitle;
    private String pendingSubtitle;
    private String pendingMessage;

    private boolean started;

    /**
     * The bundle passed to onCreate, kept so that initDrawer can restore the bottom bar when
     * onPermissionsStateChanged or ensureDrawer builds it later; cleared in onDestroy.
     */
    private Bundle savedState;

    private final Handler handler = new Handler();

    private FirebaseAuth firebaseAuth;
    /**
     * Registered in onStart and removed in onStop, so sign-in changes are logged only while the
     * activity is started.
     */
    private FirebaseAuth.AuthStateListener authStateListener;

    /**
     * Returns the screen orientation matching the device's current rotation, or
     * {@link ActivityInfo#SCREEN_ORIENTATION_UNSPECIFIED} when the display's width and height
     * do not fit the shape expected for that rotation.
     *
     * @param activity activity whose display is inspected
     * @return one of the {@link ActivityInfo} screen orientation values
     */
    public static int getOrientationForRotation(Activity activity) {
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Because && binds tighter than ||, this reads as: rotation 0 or 180 with a tall display,
        // or rotation 90 or 270 with a wide display. At rotation 90 with 1920x1080 it passes and
        // gives LANDSCAPE; at rotation 0 with 1280x800 it fails and stays UNSPECIFIED.
        if (((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180))
                && (height > width) ||
                ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270))
                        && (width > height)) {
            if ((rotation == Surface.ROTATION_0)) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (rotation == Surface.ROTATION_90) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (rotation == Surface.ROTATION_180) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else if (rotation == Surface.ROTATION_270) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        }

        return orientation;
    }

    /**
     * Returns the pixel width of the navigation bar.
     */
    public static int getNavigationBarWidth(Context context) {
        int navWidth = 0;
        if (hasNavigationBar(context)) {
            // Looks up the system dimension by name; getIdentifier returns 0 when there is no such
            // resource, and the width then stays 0.
            int id = context.getResources().getIdentifier("navigation_bar_width",
                    "dimen", "android");
            if (id > 0) {
                navWidth = context.getResources().getDimensionPixelSize(id);
            }
        }
        return navWidth;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for initDrawer calls that happen after onCreate.
        savedState = savedInstanceState;
        // With readAgain set to false, the defaults in each XML file are written only if they were
        // never applied, so values the user has changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences_other, false);
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Runs before any fragment is shown, so pending work stored in preferences finishes first.
        importPendingData(sharedPreferences);

        if (savedInstanceState == null) {
            navItemId = 0;
        } else {
            // getInt with no default returns 0 for a missing key; onSaveInstanceState writes every
            // one of these keys, so the saved values normally come back.
            currentFragment = savedInstanceState.getString(
                    currentFragmentKey, "");
            navItemId = savedInstanceState.getInt(navItemIdKey, 0);
            runsReturnIndex = savedInstanceState.getInt(
                    runsReturnIndexKey);
            tracksReturnIndex = savedInstanceState.getInt(
                    tracksReturnIndexKey);
            runsTopOffset = savedInstanceState.getInt(
                    runsTopOffsetKey);
            tracksTopOffset = savedInstanceState
                    .getInt(tracksTopOffsetKey);
            runsSortSavedValue = savedInstanceState
                    .getInt(runsSortSavedValueKey);
            tracksSortSavedValue = savedInstanceState
                    .getInt(tracksSortSavedValueKey);
            collapsingToolbarOffset = savedInstanceState
                    .getInt(collapsingToolbarOffsetKey);
        }

        // on the first launch, start in portrait mode
        if (savedInstanceState == null) {
            // A recreated activity keeps whatever orientation it had.
            setRequestedOrientation(portraitOrientation);
        }

        // The ID token for the default web client id is what Firebase later checks to accept the
        // Google account.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by signInOptions.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, null /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();

        firebaseAuth = FirebaseAuth.getInstance();
        // Only created here; it is registered in onStart.
        authStateListener = new AuthStateLogger(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainTabs.enableTabSelection();
        // Drops references to the track recorder, the saved bundle and the bottom bar once the
        // activity is destroyed.
        trackPath = null;
        this.savedState = null;
        this.drawer = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A VIEW intent sent to a running activity takes the same route that onPostCreate uses for
        // the launch intent.
        handleViewIntent(intent);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawer and first screen are set up only when every gate in showInitialFragment
        // passes; otherwise a gate fragment fills the container, and onPermissionsStateChanged may
        // finish the setup later.
        if (showInitialFragment()) {
            initDrawer(savedInstanceState);
            if (savedInstanceState == null) {
                // On recreation the fragment manager brings back the fragment that was shown, so
                // screen 0 is opened only on a fresh start.
                openScreen(0);
            }
        }

        // Rebuilt on each onPostCreate around the view with id draw_track_path_view.
        trackPath = new TrackRecorder(
                (GeneratedTrackView) findViewById(R.id.draw_track_path_view));

        // Runs after the gates and the first screen, so any import navigation comes after them.
        handleViewIntent(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(currentFragmentKey, currentFragment);

        outState.putInt(runsReturnIndexKey, runsReturnIndex);
        outState.putInt(tracksReturnIndexKey, tracksReturnIndex);
        outState.putInt(runsTopOffsetKey, runsTopOffset);
        outState.putInt(tracksTopOffsetKey, tracksTopOffset);
        outState.putInt(runsSortSavedValueKey, runsSortSavedValue);
        outState.putInt(tracksSortSavedValueKey, tracksSortSavedValue);
        outState.putInt(collapsingToolbarOffsetKey, collapsingToolbarOffset);

        // The bottom bar writes its own state into the same bundle, which initDrawer later passes
        // back to MainTabs.createBottomBar.
        if (null != drawer) {
            drawer.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Checked on every start, so a dialog request stored in preferences appears the next time
        // the activity is started.
        handlePendingDialog(sharedPreferences);
        firebaseAuth.addAuthStateListener(authStateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        if (authStateListener != null)
            firebaseAuth.removeAuthStateListener(authStateListener);
    }

    /**
     * Sets scroll positions, sort choices and the toolbar offset back to the values the fields
     * start with.
     */
    public void resetNavigationState() {
        runsReturnIndex = noIndex;
        runsTopOffset = 0;
        tracksReturnIndex = noIndex;
        tracksTopOffset = 0;
        runsSortSavedValue = noIndex;
        tracksSortSavedValue = noIndex;
        collapsingToolbarOffset = 1;
    }

    private void handleViewIntent(Intent intent) {
        // The translucent navigation flag is cleared for every intent, whether or not it is a VIEW
        // intent.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        if (android.content.Intent.ACTION_VIEW.equals(intent.getAction())) {
            // a VIEW intent is handled in portrait mode
            if (MainActivity.getOrientationForRotation(this) !=
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // Portrait is requested whenever the current rotation does not already map to
                // portrait, including when the result is UNSPECIFIED.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Navigation is skipped while UserImportFragment reports itself active; otherwise the
            // intent's data string goes to navigateTo.
            if (!UserImportFragment.sIsActive) {
                FragmentNavigator.navigateTo(17, false, this,
                        intent.getDataString());
                // Records the import fragment as current so that it is saved with the instance
                // state.
                currentFragment = UserImportFragment.class.toString();
            }
        }
    }

    /**
     * Does nothing while there is no bottom bar, as in landscape or before the gates pass.
     */
    public void selectNavItem(int itemId) {
        if (null != drawer) {
            drawer.selectTabAtPosition(itemId, false);
        }
    }

    /**
     * Exchanges the account's ID token for a Firebase credential with no access token, then signs
     * in. The result goes to SignInCompleteListener, which is registered with this activity so the
     * Tasks API drops it when the activity stops.
     */
    public void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("MainActivity", "firebaseAuthWithGoogle:" + acct.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new SignInCompleteListener(this));
    }

    private void handlePendingDialog(SharedPreferences sharedPreferences) {
        // Both keys default to empty, which means no dialog is pending.
        String dialogType = sharedPreferences.getString("pref_csv_dialog", "");
        String filename = sharedPreferences.getString("file_title", "");
        Log.v("dialogType", " " + dialogType);
        // Only "csv" and "vbo" open ExportDialogFragment with the stored file name; any other
        // value shows nothing.
        if (dialogType.equals("csv")) {
            ExportDialogFragment.newInstance("csv", filename).show(getSupportFragmentManager(), "dialog");
        } else if (dialogType.equals("vbo")) {
            ExportDialogFragment.newInstance("vbo", filename).show(getSupportFragmentManager(), "dialog");
        }
        // Both keys are cleared whatever the type, so each stored request is shown at most once.
        sharedPreferences.edit().putString("pref_csv_dialog", "").apply();
        sharedPreferences.edit().putString("file_title", "").apply();
    }

    public void setPendingTitle(String title) {
        this.pendingTitle = title;
    }

    @Override
    public void onPermissionsStateChanged(boolean isGranted) {
        // A grant reruns the gate chain, and the drawer and screen 0 are set up only if every
        // remaining gate passes; a denial finishes the activity.
        if (isGranted) {
            if (showInitialFragment()) {
                initDrawer(this.savedState);
                openScreen(0);
            }
        } else {
            this.finish();
        }
    }

    public void openScreen(int activityId) {
        // Passes false for both navigateTo flags, whereas handleViewIntent passes the intent's
        // data string.
        FragmentNavigator.navigateTo(activityId, false, this, false);
    }

    public void setPendingSubtitle(String subtitle) {
        this.pendingSubtitle = subtitle;
    }

    private void initDrawer(Bundle savedInstanceState) {
        Resources resources = getResources();
        // The bottom bar is built only in portrait; in landscape drawer stays null.
        if (resources.getConfiguration().orientation == portraitOrientation) {
            drawer = MainTabs.createBottomBar(savedInstanceState, dodgerBlueColorId, this);
            if (pendingDrawerOpen) {
                setDrawerOpen(true);
                pendingDrawerOpen = false;
            }
        }
    }

    private void importPendingData(SharedPreferences sharedPreferences) {
        // An id of 0 or less means nothing is pending. Each id is reset to 0 with a synchronous
        // commit once it is handled, so the work runs once.
        long runId = sharedPreferences.getLong("import_run_id", 0);
        if (runId > 0) {
            // SensorHub writes everything for the run id and is shut down straight after.
            SensorHub sensorHub = new SensorHub(this);
            sensorHub.writeAll(runId);
            sensorHub.shutdown();
            sharedPreferences.edit().putLong("import_run_id", 0).commit();
        }
        long trackId = sharedPreferences.getLong("import_track_id", 0);
        if (trackId > 0) {
            // The adapter is opened just for the delete and closed right after it.
            TrackMetadataDbAdapter trackAdapter = new TrackMetadataDbAdapter(this);
            trackAdapter.open();
            trackAdapter.deleteTrack(trackId);
            trackAdapter.close();
            sharedPreferences.edit().putLong("import_track_id", 0).commit();
        }
    }

    /**
     * True hides the bottom bar and false shows it. Without a bar, the request is stored in
     * pendingDrawerOpen for initDrawer.
     */
    public void setDrawerOpen(boolean drawerOpen) {
        if (null != drawer) {
            if (drawerOpen) {
                drawer.hide();
            } else {
                drawer.show();
            }
        } else {
            pendingDrawerOpen = drawerOpen;
        }
    }

    /**
     * Checks the gates in a fixed order and stops at the first one not met: missing permissions,
     * legal acceptance, privacy acceptance, requirements acceptance, then the user-info workflow
     * preference. Each unmet gate replaces main_container or opens screen 5 and returns false;
     * true means all of them passed.
     */
    public boolean showInitialFragment() {
        // isRunsEmpty is true when no permission is missing, so this branch runs while any
        // permission is still missing.
        if (!isRunsEmpty()) {
            currentFragment = PermissionsFragment.class.toString();
            PermissionsFragment permissionsFragment = PermissionsFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container,
                            permissionsFragment)
                    .commit();
            // Asks for the missing permissions right after the commit; the answer comes back
            // through onPermissionsStateChanged.
            permissionsFragment.requestMissingPermissions();
            return false;
        } else if (!LegalReviewFragment.isLegalAccepted(getApplicationContext())) {
            this.currentFragment = LegalReviewFragment.class.toString();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container,
                    LegalReviewFragment.newInstance()).commit();
            return false;
        } else if (!InfoPageFirstTimeFragment.isPrivacyAccepted(getApplicationContext())) {
            this.currentFragment = InfoPageFirstTimeFragment.class.toString();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container,
                    InfoPageFirstTimeFragment.newInstance()).commit();
            return false;
        } else if (!AppRequirementsFragment.isRequirementsAccepted(getApplicationContext())) {
            this.currentFragment = AppRequirementsFragment.class.toString();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, AppRequirementsFragment.newInstance()).commit();
            return false;
        } else if (!PreferenceManager
                .getDefaultSharedPreferences(this)
                .getBoolean("pref_user_info_workflow_launched", false)) {
            openScreen(5);
            return false;
        } else {
            return true;
        }
    }

    public void setPendingMessage(final String message) {
        this.pendingMessage = message;
    }

    private boolean isRunsEmpty() {
        // True when PermissionsFragment reports an empty list of missing permissions for this
        // activity.
        return PermissionsFragment.getMissingPermissions(this).isEmpty();
    }

    public void setTrackLoaded(boolean trackLoaded) {
        this.trackLoaded = trackLoaded;
    }

    public boolean isTrackLoaded() {
        return trackLoaded;
    }

    public TrackRecorder getTrackPath() {
        return trackPath;
    }

    public void setCurrentFragment(String currentFragment) {
        this.currentFragment = currentFragment;
    }

    /**
     * Builds the bottom bar on first need from the onCreate bundle; in landscape it is still null
     * after this call.
     */
    public void ensureDrawer() {
        if (null == drawer) {
            this.initDrawer(this.savedState);
        }
    }

    /**
     * Return <code>true</code> between {@link #onStart()} and {@link #onStop()}.
     *
     * @return True if the activity is started.
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Return <code>true</code> if the display's real size is larger than its usable size,
     * i.e. a soft navigation bar is shown, <code>false</code> otherwise.
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavBar = false;
        final WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        // A shortfall on either axis counts. For example, a real size of 1080x1920 against a
        // usable size of 1080x1794 differs by 126 pixels in height, so this returns true.
        hasNavBar = ((realWidth - displayWidth) > 0) || ((realHeight - displayHeight) > 0);
        return hasNavBar;
    }
}
