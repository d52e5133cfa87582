/*
 * Runs the projected car screen: it decides which projected fragment fills the main container,
 * binds the vendor extension and recorder services while resumed, and builds the car menus.
 * Startup gates run in order: onCreate shows a security notice unless restored state says it was
 * accepted, and onResume shows a permissions notice, then a terms notice, and binds services only
 * when both checks pass. Cached preference values (units label, guest mode, record sound, video
 * resolution) are shared by the settings menus and kept current by menu clicks and by the
 * preference listener registered between onStart and onStop. Fragments and other package classes
 * reach the bound services through getters that return null unless the matching bound flag is set,
 * and they can register ServiceListeners to be told when each service binds.
 */
package com.melbevan.performance.android.experience.projection.connection;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.widget.Toast;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedDragModeFragment;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedPermissionsNoticeFragment;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedRunModeFragment;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedRunModeTrackFragment;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedSecurityNoticeFragment;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedTermsAndConditionsNoticeFragment;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedViewRunsFragment;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedSelectDriveFragment;
import com.melbevan.performance.android.experience.services.FPVRecorderService;
import com.melbevan.performance.android.experience.services.RunLauncher;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;
import com.melbevan.performance.android.experience.services.vendorextension.RunResultReceiver;
import com.melbevan.performance.android.experience.ui.fragments.InfoPageFirstTimeFragment;
import com.melbevan.performance.android.experience.ui.fragments.PermissionsFragment;
import com.melbevan.performance.android.experience.ui.fragments.LegalReviewFragment;
import com.melbevan.performance.android.experience.ui.tracks.TrackRecorder;
import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.MenuAdapter;
import com.google.android.apps.auto.sdk.MenuItem;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Projected activity that hosts the projected fragments, binds the vendor extension and recorder
 * services and provides the car menu.
 */

public class ProjectionActivity extends CarActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, ProjectionCallbacks {
    private final static String TAG = "ProjectionActivity";
    /**
     * Listener held for the vendor service; unbindServices removes it from vendorService before
     * unbinding and then clears it. It is package-private, so other classes in this package can
     * read or set it.
     */
    VendorExtensionManagerService.Listener vendorCallback;
    /**
     * Recorder service reference, handed out by getRecorderService only while recorderBound is
     * true and set to null by unbindServices.
     */
    FPVRecorderService recorderService;
    /**
     * Listeners told when each service binds. addServiceListener creates the list on first use, so
     * it stays null until a listener is added.
     */
    ArrayList<ProjectionActivity.ServiceListener> serviceListeners;
    private UnitsMenuAdapter unitsMenu;
    private VideoResolutionMenuAdapter resolutionMenu;
    private SettingsMenuAdapter settingsMenu;
    /**
     * Cached by showHomeFragment so repeated calls reuse one instance; onDestroy drops it.
     */
    private ProjectedSelectDriveFragment recordRunsFragment;
    /**
     * unbindServices removes the listener and unbinds the vendor connection only while this is
     * true, and getVendorService returns null otherwise.
     */
    boolean vendorBound = false;
    VendorExtensionManagerService vendorService;
    private boolean homeShown = false;
    private boolean mainMenuOpened = false;
    /**
     * Saved in onSaveInstanceState and read back in onCreate; when it comes back true, onCreate
     * skips the security notice.
     */
    private boolean securityAccepted = false;

    private ServiceConnection vendorConnection;
    private ServiceConnection recorderConnection;
    private String appVersion;
    private SharedPreferences preferences;
    /**
     * Mirrors setProjectionActive. While true the main menu reports three items, which drops the
     * settings entry, and each main menu click calls menuRefreshListener.
     */
    private boolean settingsHidden = false;
    boolean recorderBound = false;
    /**
     * Together with the next three fields, these are copies of preferences read in onCreate and
     * updated by menu clicks and onSharedPreferenceChanged; the settings menus read these copies
     * instead of the preferences.
     */
    private boolean guestMode;
    private boolean recordSound;
    private String videoResolution;
    private String unitsLabel;
    private TrackRecorder trackProvider;

    /**
     * Called after main menu clicks while settingsHidden is true, so it must be set through
     * setRefreshListener before such a click.
     */
    public MenuRefreshListener menuRefreshListener;

    // Convert native drawables from Drawable to Bitmap
    public static Bitmap rotateToBitmap(Drawable drawable, float degrees, float scale) {
        // A BitmapDrawable is returned as its own bitmap, with no rotation and no scaling applied;
        // only other drawables take the render path below.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // The from and to angles are both -degrees, so the angle RotateDrawable interpolates from
        // its level is fixed at -degrees whatever the level. The relative 0.5 pivots rotate about
        // the centre.
        RotateDrawable rotateDrawable = new RotateDrawable();
        rotateDrawable.setDrawable(drawable);
        rotateDrawable.setFromDegrees(-degrees);
        rotateDrawable.setToDegrees(-degrees);
        rotateDrawable.setPivotXRelative(true);
        rotateDrawable.setPivotYRelative(true);
        rotateDrawable.setPivotX(0.5f);
        rotateDrawable.setPivotY(0.5f);
        rotateDrawable.setLevel(1);

        // The size is the intrinsic size times scale, rounded: a 24 by 24 drawable at the scale of
        // 4.0 used by the menus gives a 96 by 96 ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(
                Math.round(rotateDrawable.getIntrinsicWidth() * scale),
                Math.round(rotateDrawable.getIntrinsicHeight() * scale),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // The bounds cover the whole canvas, so the drawable is drawn stretched to the scaled
        // bitmap size.
        rotateDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        rotateDrawable.draw(canvas);
        return bitmap;
    }

    public void setRefreshListener(MenuRefreshListener listener) {
        this.menuRefreshListener = listener;
    }

    /**
     * A listener already in the list, by equals, is not added again, so it gets one callback per
     * bind.
     */
    public void addServiceListener(ProjectionActivity.ServiceListener listener) {

        if (this.serviceListeners == null) {
            this.serviceListeners = new ArrayList<>();
        }

        if (!serviceListeners.contains(listener)) {
            this.serviceListeners.add(listener);
        }
    }

    public void setTrackProvider(TrackRecorder trackProvider) {
        this.trackProvider = trackProvider;
    }

    /**
     * Does nothing when no listener was ever added.
     */
    public void removeServiceListener(ProjectionActivity.ServiceListener listener) {

        if (serviceListeners != null) {
            serviceListeners.remove(listener);
        }

    }

    /**
     * Only stores the flag. The main menu reads it on each getMenuItemCount call, so a change
     * shows the next time the menu asks for its items.
     */
    @Override
    public void setProjectionActive(boolean active) {
        settingsHidden = active;
    }

    /**
     * Shows the car menu button; release hides it again.
     */
    @Override
    public void refreshVendorState() {
        getCarUiController().getMenuController().showMenuButton();
    }

    @Override
    public ProjectionActivity getActivity() {
        return this;
    }

    @Override
    public void release() {
        getCarUiController().getMenuController().hideMenuButton();
    }

    /**
     * Notifies listeners in the order they were added. serviceListeners is created only by
     * addServiceListener.
     */
    void notifyRecorderServiceBound(FPVRecorderService recorder) {
        for (ProjectionActivity.ServiceListener listener : serviceListeners) {
            listener.onRecorderServiceBound(recorder);
        }
    }

    void notifyVendorServiceBound(VendorExtensionManagerService vendor) {
        for (ProjectionActivity.ServiceListener listener : serviceListeners) {
            listener.onVendorServiceBound(vendor);
        }
    }

    /**
     * Sends the vendor service a start command with the connect action first, then binds it and
     * the recorder service with BIND_AUTO_CREATE, which creates each service if it is not running.
     * Bound flags and service fields are not set here; the connection objects created below
     * receive the binder callbacks.
     */
    private void bindServices() {
        Log.d(TAG, "Binding to services ...");

        Context context = this.getBaseContext();

        Intent connectIntent = new Intent(context, VendorExtensionManagerService.class);
        connectIntent.setAction("sACTION_CONNECT");
        context.startService(connectIntent);

        vendorConnection = createVendorConnection();
        context.bindService(new Intent(ProjectionActivity.this, VendorExtensionManagerService.class), vendorConnection, Context.BIND_AUTO_CREATE);

        recorderConnection =
                createRecorderConnection();
        context.bindService(new Intent(ProjectionActivity.this, FPVRecorderService.class), recorderConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sends the disconnect action even when nothing is bound, then releases each connection only
     * if its flag is set, because unbindService throws IllegalArgumentException for a connection
     * that is not bound.
     */
    private void unbindServices() {

        Log.d(TAG, "Unbinding from services ...");

        Context context = this.getBaseContext();

        Intent disconnectIntent = new Intent(context, VendorExtensionManagerService.class);
        disconnectIntent.setAction("sACTION_DISCONNECT");
        this.getBaseContext().startService(disconnectIntent);

        if (vendorBound) {
            // The listener is removed before vendorService is set to null, because the removal
            // needs the live service reference.
            vendorService.removeListener(vendorCallback);
            vendorCallback = null;
            this.getBaseContext().unbindService(vendorConnection);
            vendorBound = false;
            vendorService = null;
            vendorConnection = null;
        }

        if (recorderBound) {
            this.getBaseContext().unbindService(recorderConnection);
            recorderBound = false;
            recorderService = null;
            recorderConnection = null;
        }
    }

    /**
     * With readAgain false, each XML file's defaults are applied only on the first call, and
     * values already stored are kept.
     */
    private void initPreferenceDefaults() {
        PreferenceManager.setDefaultValues(this.getBaseContext(), R.xml.preferences, false);
        PreferenceManager.setDefaultValues(this.getBaseContext(), R.xml.preferences_other, false);
    }

    /**
     * Both connection objects take this activity, so their callbacks can reach it.
     */
    private ServiceConnection createRecorderConnection() {
        return new FpvServiceConnection(this);
    }

    private ServiceConnection createVendorConnection() {
        return new ProjectionServiceConnection(this);
    }

    /**
     * Uses total capacity, not free space: 4096-byte blocks times 16,777,216 blocks is
     * 68,719,476,736 bytes, which is 67,108,864 KB.
     */
    private long getStorageSizeKb() {
        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesTotal = stats.getBlockSizeLong() * stats.getBlockCountLong();
        long kilobytesTotal = bytesTotal / 1024;
        Log.d(TAG, "KB: " + kilobytesTotal);
        return kilobytesTotal;
    }

    /**
     * Resets the stored defaults to track id "0" and run mode 0 before showing a plain run mode
     * fragment, so the next showStartScreen also takes the default branch.
     */
    private void showQuickStart() {
        Context context = this.getBaseContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This read falls back to 2, while showStartScreen falls back to 0 for the same key.
        int defaultVideoOverlayIdx = prefs.getInt("pref_default_video_overlay", 2);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("pref_default_track_id", Objects.toString(0));
        editor.putInt("pref_default_run_mode", 0);

        // Only overlay index 3 is rewritten, to 2; a stored 1 or 2 is left as it is.
        if (defaultVideoOverlayIdx == 3) {
            editor.putInt("pref_default_video_overlay", 2);
        }

        editor.apply();

        // Create new fragment and transaction

        ProjectedRunModeFragment runFragment = ProjectedRunModeFragment.newInstance();

        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.main_container, runFragment).
                commit();
    }

    /**
     * Picks the screen from the stored run mode. Mode 1 shows a saved track, mode 2 starts a drag
     * run, and any other value, including the default 0, shows run mode with the stored overlay.
     */
    private void showStartScreen() {
        // Create new fragment and transaction

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

        int defaultRunModeIdx = prefs.getInt("pref_default_run_mode", 0);
        int defaultVideoOverlayIdx = prefs.getInt("pref_default_video_overlay", 0);

        if (defaultRunModeIdx == 1) {
            // Example: run mode 1 with track id "0" skips the database and falls back to quick
            // start, which also resets run mode to 0.
            long defaultTrackId = Long.parseLong(prefs.getString("pref_default_track_id", "0"));

            if (defaultTrackId > 0) {
                TrackMetadataDbAdapter db = new TrackMetadataDbAdapter(this.getBaseContext());
                db.open();

                Cursor cursor = db.querySummaryById(defaultTrackId);

                // A track id with no matching summary row also falls back to quick start.
                if (cursor.getCount() > 0) {
                    getSupportFragmentManager().
                            beginTransaction().
                            replace(R.id.main_container, ProjectedRunModeTrackFragment.newInstance(defaultTrackId)).
                            commit();
                } else {
                    showQuickStart();
                }

                // The cursor and the database are closed on both branches, after the fragment
                // choice is made.
                cursor.close();
                db.close();
            } else {
                showQuickStart();
            }
        } else if (defaultRunModeIdx == 2) {
            // No result receiver is passed. A run id of 0 or less shows a toast and leaves the
            // current fragment in place.
            long runId = RunLauncher.createDefaultRun(this.getBaseContext(), (RunResultReceiver) null);

            if (runId > 0) {
                getSupportFragmentManager().
                        beginTransaction().
                        replace(R.id.main_container, ProjectedDragModeFragment.newInstanceForRun(runId)).
                        commit();
            } else {
                Toast.makeText(this.getBaseContext(), "Failed to start recording!", Toast.LENGTH_SHORT).show();
            }
        } else {
            getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.main_container, ProjectedRunModeFragment.newInstanceWithOptions(false, defaultVideoOverlayIdx)).
                    commit();
        }
    }

    /**
     * Returns null unless recorderBound is set, even if recorderService still holds a reference.
     */
    public FPVRecorderService getRecorderService() {
        if (recorderBound) {
            return recorderService;
        } else {
            return null;
        }
    }

    public TrackRecorder getTrackProvider() {
        return trackProvider;
    }

    /**
     * Returns null unless vendorBound is set.
     */
    public VendorExtensionManagerService getVendorService() {
        if (vendorBound) {
            return vendorService;
        } else {
            return null;
        }
    }

    public boolean isRecorderBound() {
        return recorderBound;
    }

    /**
     * Builds the activity in a fixed order: restore the security flag, read the app version, apply
     * preference defaults, read the cached settings, build the menus, then set the layout and the
     * first fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        securityAccepted = false;

        if (null != savedInstanceState) {
            securityAccepted = savedInstanceState.getBoolean("security_accepted", false);
        }

        Context context = this.getBaseContext();

        try {
            // A missing package entry leaves the version shown in settings as "n/a".
            this.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            this.appVersion = "n/a";
        }

        // Defaults are applied before the reads below, so on first run those reads see the XML
        // defaults if they are defined.
        initPreferenceDefaults();

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Any units value other than "Imperial(Mile)", such as "Metric(Kilometer)", gives the
        // kilometres label.
        this.unitsLabel = Objects.equals(preferences.getString("pref_units", "Imperial(Mile)"), "Imperial(Mile)") ?
                getString(R.string.miles) : getString(R.string.kilometers);
        this.guestMode = preferences.getBoolean("pref_default_guest_mode", false);
        this.recordSound = preferences.getBoolean("pref_default_record_sound", true);
        this.videoResolution = preferences.getString("pref_default_video_resolution", "720p");

        // The submenus are built before the root adapter because the settings menu hands these
        // instances out as submenus.
        resolutionMenu = new VideoResolutionMenuAdapter();
        unitsMenu = new UnitsMenuAdapter();
        settingsMenu = new SettingsMenuAdapter();

        getCarUiController().getMenuController().setRootMenuAdapter(new MainMenuAdapter());

        // The layout is set before the transaction below, so the main container exists when the
        // notice fragment is placed in it.
        setContentView(R.layout.projected_activity_main);

        if (!securityAccepted) {
            getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.main_container, ProjectedSecurityNoticeFragment.newInstance()).
                    commit();
        }
    }

    /**
     * Unmutes the microphone and resets the security flag. A SecurityException thrown by the
     * superclass teardown is logged as a warning instead of propagating.
     */
    @Override
    public void onDestroy() {
        this.recordRunsFragment = null;
        AudioManager audioManager = (AudioManager) this.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(false);
        securityAccepted = false;
        this.resolutionMenu = null;
        this.settingsMenu = null;
        try {
            super.onDestroy();
        } catch (java.lang.SecurityException e) {
            Log.w("Projection Activity", "security exception", e);
        }
    }

    /**
     * Pairs with onResume: services are unbound on every pause and bound again on the next resume
     * that passes its checks.
     */
    @Override
    public void onPause() {
        super.onPause();
        unbindServices();
    }

    /**
     * Any exception from restoring state is logged at verbose level and not rethrown.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            Log.v("projectionActivity", " ", e);
        }
    }

    /**
     * Checks run in priority order: missing permissions first, then legal or privacy acceptance.
     * Services are bound only when neither notice is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        getCarUiController().getStatusBarController().setDayNightStyle(2);
        boolean legalAccepted = LegalReviewFragment.isLegalAccepted(this.getBaseContext());
        boolean privacyAccepted = InfoPageFirstTimeFragment.isPrivacyAccepted(this.getBaseContext());

        if (!PermissionsFragment.getMissingPermissions(this.getBaseContext()).isEmpty()) {
            getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.main_container, ProjectedPermissionsNoticeFragment.newInstance()).
                    commit();
        } else if (!legalAccepted || !privacyAccepted) {
            getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.main_container, ProjectedTermsAndConditionsNoticeFragment.newInstance()).
                    commit();
        } else {
            connectServices();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("security_accepted", securityAccepted);
    }

    /**
     * Keeps the cached fields in step with stored preferences. Keys not listed here, including
     * guest mode, are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "pref_units":
                this.unitsLabel = Objects.equals(this.preferences.getString("pref_units", "Imperial(Mile)"), "Imperial(Mile)") ?
                        getString(R.string.miles) : getString(R.string.kilometers);
                break;
            case "pref_default_record_sound":
                this.recordSound = this.preferences.getBoolean("pref_default_record_sound", true);
                break;
            case "pref_default_video_resolution":
                this.videoResolution = this.preferences.getString("pref_default_video_resolution", "720p");
                break;
            // Accepting the legal terms binds the services and replaces the container with the
            // security notice.
            case "pref_legal_accepted":
                connectServices();

                FragmentTransaction tran = getSupportFragmentManager().
                        beginTransaction();

                tran.replace(R.id.main_container, ProjectedSecurityNoticeFragment.newInstance()).
                        commit();

                break;
        }
    }

    /**
     * The listener is active only between onStart and onStop, so changes made while stopped are
     * not copied into the cached fields.
     */
    @Override
    public void onStart() {
        super.onStart();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Public entry to bindServices, used by onResume and by the legal-acceptance preference
     * change.
     */
    public void connectServices() {
        this.bindServices();
    }

    /**
     * Sets the flag that onSaveInstanceState stores, so a recreated activity skips the security
     * notice.
     */
    public void acceptSecurity() {
        securityAccepted = true;
    }

    /**
     * Reuses the cached fragment instance across calls and records that home was shown.
     */
    public void showHomeFragment() {
        if (recordRunsFragment == null) {
            recordRunsFragment = ProjectedSelectDriveFragment.newInstance();
        }

        // Create new fragment and transaction
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the main container with this fragment
        transaction.replace(R.id.main_container, recordRunsFragment);

        // Commit the transaction
        transaction.commit();
        homeShown = true;
    }

    /**
     * Callbacks fired by notifyRecorderServiceBound and notifyVendorServiceBound, once per
     * listener per bind.
     */
    public interface ServiceListener {
        void onRecorderServiceBound(FPVRecorderService recorder);

        void onVendorServiceBound(VendorExtensionManagerService vendor);
    }

    /**
     * Invoked by the main menu after a click while projection is active.
     */
    public interface MenuRefreshListener {
        void refresh();
    }

    /**
     * Two-item units submenu. The current unit is marked with the check icon, and the choice is
     * worked out again on each onEnter from the cached units label.
     */
    private final class UnitsMenuAdapter extends MenuAdapter {
        /**
         * Both icons are rendered once, at construction, with no rotation and a scale of 4.0.
         */
        private final Bitmap checkIcon = rotateToBitmap(ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_done_settings_projected_24dp, null), 0, 4.0f);
        private final Bitmap blankIcon = rotateToBitmap(ResourcesCompat.getDrawable(getResources(),
                R.drawable.nothing, null), 0, 4.0f);
        private Bitmap iconMiles, iconKilometers;

        public UnitsMenuAdapter() {
        }

        @Override
        public int getMenuItemCount() {
            return 2;
        }

        /**
         * Index 0 is kilometres and 1 is miles. The icons are the ones chosen by the last onEnter
         * and stay null before the first entry.
         */
        @Override
        public MenuItem getMenuItem(int index) {
            MenuItem item;

            switch (index) {
                case 0:
                    item = new MenuItem.Builder().setTitle(ProjectionActivity.this.getString(R.string.kilometers))
                            .setIconBitmap(iconKilometers).setType(0).build();
                    break;
                case 1:
                    item = new MenuItem.Builder().setTitle(ProjectionActivity.this.getString(R.string.miles))
                            .setIconBitmap(iconMiles).setType(0).build();
                    break;
                default:
                    item = new MenuItem.Builder().setTitle("Unknown").setType(0).build();
                    break;
            }

            return item;
        }

        /**
         * The label is set at once so the menu reflects the choice immediately; the stored value
         * then goes through onSharedPreferenceChanged, which derives the same label. Any other
         * index returns before anything is written.
         */
        @Override
        public void onMenuItemClicked(int index) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ProjectionActivity.this.getBaseContext());
            SharedPreferences.Editor editor = prefs.edit();

            switch (index) {
                case 0:
                    ProjectionActivity.this.unitsLabel = ProjectionActivity.this.getString(R.string.kilometers);
                    editor.putString("pref_units", "Metric(Kilometer)");
                    break;
                case 1:
                    ProjectionActivity.this.unitsLabel = ProjectionActivity.this.getString(R.string.miles);
                    editor.putString("pref_units", "Imperial(Mile)");
                    break;
                default:
                    return;
            }

            editor.apply();
        }

        /**
         * Icon choice is recomputed here on every entry by comparing the cached label with the
         * localized mile and kilometre strings.
         */
        @Override
        public void onEnter() {
            // When we enter the menu, set the header title on the activity to match the
            // header title of the menu.
            getCarUiController().getStatusBarController().setTitle(getString(R.string.title_settings));
            getCarUiController().getStatusBarController().showTitle();

            this.iconMiles = Objects.equals(ProjectionActivity.this.unitsLabel, getString(R.string.miles)) ? checkIcon : blankIcon;
            this.iconKilometers = Objects.equals(ProjectionActivity.this.unitsLabel, getString(R.string.kilometers)) ? checkIcon : blankIcon;
        }

        @Override
        public void onExit() {
            // When we exit the menu, hide the header title.
            getCarUiController().getStatusBarController().hideTitle();
        }
    }

    /**
     * Two-item resolution submenu. Each item's subtitle shows an estimated recording time derived
     * from storage size, and the check icon marks the cached resolution; both are computed in
     * onEnter.
     */
    private final class VideoResolutionMenuAdapter extends MenuAdapter {
        private final Bitmap checkIcon = rotateToBitmap(ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_done_settings_projected_24dp, null), 0, 4.0f);
        private final Bitmap blankIcon = rotateToBitmap(ResourcesCompat.getDrawable(getResources(),
                R.drawable.nothing, null), 0, 4.0f);
        private int recordingSeconds1080p, recordingSeconds720p;
        private Bitmap icon1080p, icon720p;

        VideoResolutionMenuAdapter() {
        }

        @Override
        public int getMenuItemCount() {
            return 2;
        }

        @Override
        public MenuItem getMenuItem(int index) {
            MenuItem item;

            switch (index) {
                case 0:
                    long recordingTime720ms = (long) (recordingSeconds720p * 1000);

                    item = new MenuItem.Builder().setTitle(ProjectionActivity.this.getResources()
                            .getString(R.string.drawer_video_resolution_720p))
                            .setSubtitle(ProjectionActivity.this.getResources().getString(R.string.recording_time_prefix) + " " +
                                    DisplayFormatter.formatElapsedHms(recordingTime720ms)).setIconBitmap(icon720p)
                            .setType(0).build();
                    break;
                case 1:
                    long recordingTime1080ms = (long) (recordingSeconds1080p * 1000);

                    item = new MenuItem.Builder().setTitle(ProjectionActivity.this.getResources()
                            .getString(R.string.drawer_video_resolution_1080p))
                            .setSubtitle(ProjectionActivity.this.getResources().getString(R.string.recording_time_prefix) + " " +
                                    DisplayFormatter.formatElapsedHms(recordingTime1080ms))
                            .setIconBitmap(icon1080p).setType(0).build();
                    break;
                default:
                    item = new MenuItem.Builder().setTitle("Unknown").setType(0).build();
                    break;
            }

            return item;
        }

        /**
         * The cached resolution is set before it is written, so the submenu reflects the choice
         * without waiting for the preference listener. An unknown index returns before writing.
         */
        @Override
        public void onMenuItemClicked(int index) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ProjectionActivity.this.getBaseContext());
            SharedPreferences.Editor editor = prefs.edit();

            switch (index) {
                case 0:
                    videoResolution = "720p";
                    break;
                case 1:
                    videoResolution = "1080p";
                    break;
                default:
                    return;
            }

            editor.putString("pref_default_video_resolution", String.valueOf(ProjectionActivity.this.videoResolution));
            editor.apply();
        }

        /**
         * Recomputes the estimates and the check marks each time the submenu opens. Example:
         * 67,108,864 KB divided by 9000 gives 7,456 seconds for 1080p, and divided by 5000 gives
         * 13,421 seconds for 720p.
         */
        @Override
        public void onEnter() {
            // When we enter the menu, set the header title on the activity to match the
            // header title of the menu.
            getCarUiController().getStatusBarController().setTitle(getString(R.string.drawer_video_resolution_title));
            getCarUiController().getStatusBarController().showTitle();

            long sizeKb = getStorageSizeKb();

            // Estimated recording seconds for each resolution from the storage size
            recordingSeconds1080p = (int) (sizeKb / 9000L);
            recordingSeconds720p = (int) (sizeKb / 5000L);

            this.icon1080p = Objects.equals(videoResolution, "1080p") ? checkIcon : blankIcon;
            this.icon720p = Objects.equals(videoResolution, "720p") ? checkIcon : blankIcon;

        }

        @Override
        public void onExit() {
            // When we exit the menu, hide the header title.
            getCarUiController().getStatusBarController().hideTitle();
        }
    }

    /**
     * Five-item settings submenu. Units and resolution open submenus, guest mode and record sound
     * toggle in place, and the last item shows the app version.
     */
    private final class SettingsMenuAdapter extends MenuAdapter {

        SettingsMenuAdapter() {
        }

        @Override
        public int getMenuItemCount() {
            return 5;
        }

        /**
         * Items of type 2 are the ones onLoadSubmenu returns a submenu for, and type 1 items carry
         * a checked state. Index 4 has only a version subtitle, and indices outside 0 to 4 give
         * null.
         */
        @Override
        public MenuItem getMenuItem(int index) {
            MenuItem item;

            switch (index) {
                case 0:
                    item = new MenuItem.Builder().setTitle(ProjectionActivity.this.getResources()
                            .getString(R.string.drawer_units))
                            .setSubtitle(ProjectionActivity.this.unitsLabel)
                            .setType(2).build();
                    break;
                case 1:
                    item = new MenuItem.Builder().setTitle(ProjectionActivity.this.getResources().
                            getString(R.string.drawer_guest_mode_title))
                            .setType(1)
                            .setChecked(ProjectionActivity.this.guestMode).build();
                    break;
                case 2:
                    item = new MenuItem.Builder().setTitle(ProjectionActivity.this.getResources()
                            .getString(R.string.drawer_video_resolution_title))
                            .setSubtitle(ProjectionActivity.this.videoResolution)
                            .setType(2).build();
                    break;
                case 3:
                    item = new MenuItem.Builder().setTitle(ProjectionActivity.this.getResources().
                            getString(R.string.drawer_record_sound_title))
                            .setType(1)
                            .setChecked(ProjectionActivity.this.recordSound).build();
                    break;
                case 4:
                    item = new MenuItem.Builder()
                            .setSubtitle("Acme Racing: v" + ProjectionActivity.this.appVersion)
                            .build();
                    break;
                default:
                    item = null;
                    break;
            }

            return item;
        }

        /**
         * Only indices 0 and 2 have submenus; these are the instances built in onCreate.
         */
        @Override
        public MenuAdapter onLoadSubmenu(int index) {
            switch (index) {
                case 0:
                    return unitsMenu;

                case 2:
                    return resolutionMenu;

                default:
                    return null;
            }
        }

        /**
         * Flips the cached flag and stores the new value. Only indices 1 and 3 write anything; the
         * others return before apply.
         */
        @Override
        public void onMenuItemClicked(int index) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ProjectionActivity.this.getBaseContext());
            SharedPreferences.Editor editor = prefs.edit();

            switch (index) {
                case 1:
                    ProjectionActivity.this.guestMode = !ProjectionActivity.this.guestMode;
                    editor.putBoolean("pref_default_guest_mode", ProjectionActivity.this.guestMode);
                    break;
                case 3:
                    ProjectionActivity.this.recordSound = !ProjectionActivity.this.recordSound;
                    editor.putBoolean("pref_default_record_sound", ProjectionActivity.this.recordSound);
                    break;
                default:
                    return;
            }

            editor.apply();
        }

        @Override
        public void onEnter() {
            getCarUiController().getStatusBarController().setTitle(getString(R.string.title_settings));
            getCarUiController().getStatusBarController().showTitle();
        }

        @Override
        public void onExit() {
            getCarUiController().getStatusBarController().hideTitle();
        }
    }

    /**
     * Root car menu. Its icons are picked once, when the adapter is built, from the night-mode
     * bits of the current configuration.
     */
    private final class MainMenuAdapter extends MenuAdapter {

        private final Bitmap iconQuickStart;
        private final Bitmap iconRecord;
        private final Bitmap iconView;
        private final Bitmap iconSettings;

        MainMenuAdapter() {

            // When the masked uiMode equals UI_MODE_NIGHT_YES, the plain icon set is loaded;
            // otherwise the _black set is.
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) { // Dark
                this.iconQuickStart = rotateToBitmap(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_run_quickstart, null), 0, 4.0f);
                this.iconRecord = rotateToBitmap(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_run_record, null), 0, 4.0f);
                this.iconView = rotateToBitmap(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_run_view, null), 0, 4.0f);
                this.iconSettings = rotateToBitmap(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_tab_settings, null), 0, 4.0f);
            } else {
                this.iconQuickStart = rotateToBitmap(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_run_quickstart_black, null), 0, 4.0f);
                this.iconRecord = rotateToBitmap(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_run_record_black, null), 0, 4.0f);
                this.iconView = rotateToBitmap(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_run_view_black, null), 0, 4.0f);
                this.iconSettings = rotateToBitmap(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_tab_settings_black, null), 0, 4.0f);
            }
        }

        /**
         * Settings is the last item, so while projection is active, shortening the count to 3 is
         * enough to hide it.
         */
        @Override
        public int getMenuItemCount() {
            return settingsHidden ? 3 : 4;
        }

        @Override
        public MenuItem getMenuItem(int index) {

            MenuItem item;
            switch (index) {
                case 0:
                    item = new MenuItem.Builder().setTitle(ProjectionActivity.this.getResources()
                            .getString(R.string.quick_start))
                            .setIconBitmap(this.iconQuickStart)
                            .build();
                    break;
                case 1:
                    item = new MenuItem.Builder().setTitle(ProjectionActivity.this.getResources()
                            .getString(R.string.record_runs))
                            .setIconBitmap(this.iconRecord)
                            .build();
                    break;
                case 2:
                    item = new MenuItem.Builder().setTitle(ProjectionActivity.this.getResources()
                            .getString(R.string.view_runs))
                            .setIconBitmap(this.iconView)
                            .build();
                    break;
                case 3:
                    item = new MenuItem.Builder()
                            .setTitle(ProjectionActivity.this.getResources().getString(R.string.settings))
                            .setIconBitmap(this.iconSettings)
                            .setType(2).build();
                    break;
                default:
                    item = null;
                    break;
            }

            return item;
        }

        /**
         * Only the settings item, index 3, opens a submenu.
         */
        @Override
        public MenuAdapter onLoadSubmenu(int index) {
            return 3 == index ? settingsMenu : null;
        }

        /**
         * Index 0 runs showStartScreen, 1 places a fresh drive-selection fragment rather than the
         * one cached by showHomeFragment, and 2 shows the runs list. Index 3 opens its submenu and
         * needs no action here.
         */
        @Override
        public void onMenuItemClicked(int position) {
            switch (position) {
                case 0:
                    ProjectionActivity.this.showStartScreen();
                    break;
                case 1:
                    ProjectionActivity.this.getSupportFragmentManager().
                            beginTransaction().
                            replace(R.id.main_container,
                                    ProjectedSelectDriveFragment.newInstance(
                                    )).
                            commit();
                    break;
                case 2:
                    ProjectionActivity.this.getSupportFragmentManager().
                            beginTransaction().
                            replace(R.id.main_container, ProjectedViewRunsFragment.newInstance()).
                            commit();
                    break;
                default:
                    break;
            }

            if (settingsHidden) {
                menuRefreshListener.refresh();
            }
        }

        /**
         * The status bar title is shown while this menu is open and hidden again by onExit.
         */
        @Override
        public void onEnter() {
            getCarUiController().getStatusBarController().setTitle(getString(R.string.ford_performance));
            getCarUiController().getStatusBarController().showTitle();
        }

        @Override
        public void onExit() {
            getCarUiController().getStatusBarController().hideTitle();
        }
    }
}
