package com.melbevan.performance.android.experience.ui.fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.UserData;
import com.melbevan.performance.android.experience.storage.UserDataStore;
import com.melbevan.performance.android.experience.storage.VehicleData;
import com.melbevan.performance.android.experience.storage.VehicleDataDao;
import com.melbevan.performance.android.experience.ui.utilities.EditTextWrapper;
import com.melbevan.performance.android.experience.ui.utilities.PhotoUtils;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontTextViewLight;
import com.melbevan.performance.android.experience.ui.utilities.ToggleEditAppbar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment for inspecting and editing the details of a selected run.
 *
 */
public class RunDriverEditFragment extends BaseFragment implements ToggleEditAppbar.EditStateListener,
        ToggleEditAppbar.NavigationClickListener  {
    public static String TAG = "RunDetailRunInfo";

    private long runId;

    /*** User interface fields/views ***/
    private PrimaryFontTextViewLight trackNameView;
    private PrimaryFontTextViewLight locationView;
    private EditTextWrapper weatherEdit;
    private EditTextWrapper temperatureEdit;
    private EditTextWrapper driverEdit;
    private CircleImageView avatarView;

    /*** Database fields ***/
    private RunDbAdapter runDb;
    private UserDataStore userDb;
    private RunHolder run;
    private UserData driver;

    // Activity responder reference, for accessing UI resources.
    MainActivity activity;

    ToggleEditAppbar toggleAppbar;
    protected List<EditTextWrapper> editFields;

    private long userId;

    private final String driverNameKey = "driver_name";
    private final String trackNameKey = "track_name";
    private final String trackLocationKey = "track_location";
    private final String weatherKey = "weather";
    private final String temperatureKey = "temperature";

    private final String driverNameEditedKey = "driver_name_edited";
    private final String trackNameEditedKey = "track_name_edited";
    private final String trackLocationEditedKey = "track_location_edited";
    private final String weatherEditedKey = "run_weather_edited";
    private final String temperatureEditedKey = "run_temperature_edited";

    protected final String formEditedKey = "FORM_EDITED";

    protected ArrayList<String> savedValues = new ArrayList<String>();

    private boolean weatherEdited = false;
    private boolean temperatureEdited = false;
    private boolean driverEdited = false;
    boolean editEnabled = false;

    private View mView;

    /**
     * Positions in fieldKeys and the indexes passed to createTextWatcher and onFieldChanged.
     * editFields holds only driver, weather and temperature, so its positions differ from these.
     */
    private final int DRIVER_INDEX = 0;
    private final int TRACK_INDEX = 1;
    private final int LOCATION_INDEX = 2;
    private final int WEATHER_INDEX = 3;
    private final int TEMPERATURE_INDEX = 4;

    protected ArrayList<String> fieldKeys;


    /**
     * Constructor
     */
    public RunDriverEditFragment() {
        // Required empty public constructor
    }

    /**
     * Create a new instance of this fragment, providing the specified run id as an argument.
     * @param id Id of the run to view.
     * @return The new fragment instance.
     */
    public static RunDriverEditFragment newInstance(long id) {
        RunDriverEditFragment f = new RunDriverEditFragment();

        Bundle args = new Bundle();
        args.putLong("run_id", id);

        f.setArguments(args);

        return f;

    }


    /**
     * List.add(index, value) needs index to be at most the current size, so these adds must stay
     * in ascending index order.
     */
    private void initFieldKeys() {
        fieldKeys = new ArrayList<String>();

        // Assign indexes for work with the list of editable widgets...
        fieldKeys.add(DRIVER_INDEX,   driverNameKey);
        fieldKeys.add(TRACK_INDEX,    trackNameKey);
        fieldKeys.add(LOCATION_INDEX, trackLocationKey);
        fieldKeys.add(WEATHER_INDEX,  weatherKey);
        fieldKeys.add(TEMPERATURE_INDEX, temperatureKey);
    }


    /**
     * Callback for when the edit state changes.
     *
     * @param editing Whether or not the currently active session is editing.
     */
    @Override
    public void onEditStateChanged(final boolean editing) {


        // Three cases: saving on end, snapshotting on start, reverting on cancel. Editing without
        // editToggled runs none of them and only resets state below.
        if (!editing && toggleAppbar.editToggled) {

            // We are ending the editing session. Save changes...
            saveChanges();

        } else if (editing && toggleAppbar.editToggled) {

            // We are starting an editing session.
            // Save the current values, because we will have to revert if the user cancels her changes.
            // clear the saved values array...
            savedValues.clear();

            // then save the current values;
            for (int idx = 0; idx < editFields.size(); idx++) {
                // Snapshot is in editFields order; the revert loop and isFormUnchanged compare
                // index by index against it.
                savedValues.add(editFields.get(idx).editText.getText().toString());
            }

        } else if (!editing && !toggleAppbar.editToggled) {

            // We are canceling the editing session. Revert my user edits...
            if (savedValues.size() > 0) {
                // setText here can fire the field text watchers; the flag reset below runs
                // afterwards, so a revert never leaves edits marked.
                for (int idx = 0; idx < savedValues.size(); idx++) {
                    editFields.get(idx).editText.setText(savedValues.get(idx));
                }
            }
        }


        // Reset the flags and edit status.
        temperatureEdited = weatherEdited = driverEdited = false;
        toggleAppbar.hasUnsavedChanges = false;
        toggleAppbar.editToggled = false;

        // Set the internal flag for tracking edit state... it is the save or cancel actions
        // that reset the mode.
        editEnabled = editing;

        // Set the state of the edit fields...
        for (EditTextWrapper wrapper : editFields) {
            wrapper.setEnabled(editing);
        }


        Resources theseResources = activity.getBaseContext().getResources();


        // The driver label is shown only while editing.
        if (!editing) {
            driverEdit.getLabelTextView().setVisibility(View.GONE);
        } else {
            driverEdit.getLabelTextView().setVisibility(View.VISIBLE);
        }

        toggleAppbar.updateNavigationIcon();
    }


    /**
     * Some fields need to set a flag for them to be updated within the database...
     */
    public TextWatcher createTextWatcher(final int index) {
        // Pass one of the *_INDEX constants.
        return new RunDriverTextWatcher(this, index);
    }


    /**
     * Only driver, weather and temperature have save flags; any index, including unknown ones,
     * marks the app bar as having unsaved changes.
     */
    public void onFieldChanged(int index) {
        switch (index) {
            case DRIVER_INDEX: {
                driverEdited = true;
                break;
            }

            case WEATHER_INDEX: {
                weatherEdited = true;
                break;
            }

            case TEMPERATURE_INDEX: {
                temperatureEdited = true;
                break;
            }
        }

        // Keep the app bar informed...
        toggleAppbar.hasUnsavedChanges = true;
    }


    @Override
    public void onNavigationClick() {
        // While editing, the navigation click is ignored here and does not pop the back stack.
        if (!editEnabled) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }


    /**
     * Check all the form fields for those with changes that have yet to be saved.
     *
     * @return true if no field differs from its saved value.
     */
    @Override
    public boolean isFormUnchanged() {
        // Returns true when editFields is empty. savedValues.get throws if savedValues holds fewer
        // entries than editFields, so a session snapshot must exist first. Null and equal strings
        // compare as unchanged.
        boolean noChanges = true;
        for (int idx = 0; idx < editFields.size(); idx++) {
            noChanges = StringUtils.equals(savedValues.get(idx), editFields.get(idx).editText.getText().toString());
            if (!noChanges) {
                break;
            }
        }

        return noChanges;
    }


    /**
     * Save changes made to the editable fields.
     *
     */
    public void saveChanges() {

        // Writes only fields whose flag is set; unflagged fields keep their stored values.
        if (temperatureEdited) {
            runDb.updateTemperature(runId,temperatureEdit.getEditText().getText().toString());
        }

        if (weatherEdited) {
            runDb.updateWeather(runId,weatherEdit.getEditText().getText().toString());
        }

        // A driver edit inserts a new user carrying the edited name and the current driver's other
        // fields, then points the run at the new id; the old user row is left as is.
        if (driverEdited) {
            long new_driver_id = userDb.insertUser(driverEdit.getEditText().getText().toString(),
                    driver.getNickname(),
                    driver.getHomeLocation(),
                    driver.getAboutMe(),driver.getPictureLocation(),
                    driver.getGoogleAuthToken(),"",driver.getGoogleEmail(),"",
                    "","","","","","","");
            runDb.updateDriverId(runId,new_driver_id);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments runId stays 0.
            runId = getArguments().getLong(("run_id"));
        }

        // Retain a reference to the activity...
        activity = (MainActivity)getActivity();
        setHasOptionsMenu(true);
        ButterKnife.bind(this.getActivity());

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View thisView = inflater.inflate(R.layout.run_detail_driver_edit, container, false);
        // fieldKeys must exist before the state-restore loop below reads it.
        initFieldKeys();

        // Paired with setDrawerOpen(false) in onDestroyView.
        activity.setDrawerOpen(true);

        // Open a the database...
        runDb = new RunDbAdapter(getActivity());
        // Both stores opened here are closed in onDestroyView.
        runDb.open();
        userDb = new UserDataStore(getActivity());
        userDb.open();

        Cursor runCursor = runDb.queryRunByIdNoImage(runId);
        run = RunHolder.fromCursor(runCursor);
        // The run must be loaded first because the driver id comes from it.
        userId = run.getDriverId();
        Cursor dirverCursor = userDb.findUser(userId);
        driver = UserData.fromCursor(dirverCursor);

        avatarView = (CircleImageView)thisView.findViewById(R.id.avatar);
        String fileName = driver.getPictureLocation();
        // A null or empty picture path falls back to the default avatar. Width and height both use
        // image_dimensions_minimum.
        if(!StringUtils.isEmpty(fileName)){
            int defaultHeight = (int)getResources().getDimension(R.dimen.image_dimensions_minimum);
            int defaultWidth  = (int)getResources().getDimension(R.dimen.image_dimensions_minimum);
            PhotoUtils.loadImageInto(avatarView,fileName, defaultWidth, defaultHeight );
        }else{
            avatarView.setImageResource(R.drawable.avatar_default);
        }

        // Get references to the views in the layout...
        trackNameView = (PrimaryFontTextViewLight)thisView.findViewById(R.id.tv_track_name);
        locationView  = (PrimaryFontTextViewLight)thisView.findViewById(R.id.tv_run_location);
        weatherEdit   = (EditTextWrapper)thisView.findViewById(R.id.run_details_edit_weathertrack);
        temperatureEdit = (EditTextWrapper)thisView.findViewById(R.id.run_details_edit_temperature);
        driverEdit    = (EditTextWrapper)thisView.findViewById(R.id.run_details_edit_driver);
        toggleAppbar  = (ToggleEditAppbar)thisView.findViewById(R.id.toggle_edit_appbar_layout);

        // Initialize the editable fields array...
        editFields = new ArrayList<EditTextWrapper>();
        editFields.add(driverEdit);
        editFields.add(weatherEdit);
        editFields.add(temperatureEdit);


        // Set the text values for the editable fields...
        trackNameView.setText(run.getTrackName());
        locationView.setText(run.getLocation());
        weatherEdit.getEditText().setText(run.getWeather());
        temperatureEdit.getEditText().setText(run.getTemperature());
        // Falls back to the nickname when the name is null or empty.
        String theName = StringUtils.isEmpty(driver.getName())?driver.getNickname():driver.getName();
        driverEdit.getEditText().setText(theName);

        // Watchers are attached after the initial setText calls, so loading the stored values does
        // not mark fields as edited.
        weatherEdit.getEditText().addTextChangedListener(createTextWatcher(WEATHER_INDEX));
        temperatureEdit.getEditText().addTextChangedListener(createTextWatcher(TEMPERATURE_INDEX));
        driverEdit.getEditText().addTextChangedListener(createTextWatcher(DRIVER_INDEX));

        mView = thisView;

        if (savedInstanceState != null) {
            // onSaveInstanceState writes this key only with unsaved changes, so it is otherwise
            // absent and reads as false.
            boolean formHasModifications = savedInstanceState.getBoolean(formEditedKey);

            if (formHasModifications) {
                toggleAppbar.hasUnsavedChanges = formHasModifications;
                driverEdited = savedInstanceState.getBoolean(driverNameEditedKey);
                weatherEdited = savedInstanceState.getBoolean(weatherEditedKey);
                temperatureEdited = savedInstanceState.getBoolean(temperatureEditedKey);

                // Restores with the same idx-to-fieldKeys pairing used when saving, so each value
                // returns to the field it came from.
                for (int idx = 0; idx < editFields.size(); idx++) {
                    editFields.get(idx).editText.setText(savedInstanceState.getString(fieldKeys.get(idx)));
                }
            }

            // Restore the edit state...
            editEnabled = formHasModifications;
        }

        // Set up the app bar and edit buttons...
        toggleAppbar.setListener(this);
        toggleAppbar.setEndClick(this);

        for (int idx = 0; idx < editFields.size(); idx++) {
            editFields.get(idx).setHost(this, toggleAppbar);
        }

        toggleAppbar.setParent(this);
        toggleAppbar.setToolbarTitle(getString(R.string.title_review_run));
        // Must follow the editEnabled restore above.
        toggleAppbar.setEditEnabled(editEnabled);

        VehicleDataDao vPak = new VehicleDataDao(getActivity());
        vPak.open();
        Cursor vCur         = vPak.findVehicle(run.getVehicleId());
        VehicleData vDat    = VehicleData.fromCursor(vCur);

        // The toolbar is reduced to its title when the vehicle is not found or getImportedRun() is
        // 1.
        if (vDat != null && vDat.getImportedRun() != 1) { }
        else {
            toggleAppbar.setToolbarTitleOnly(getString(R.string.title_review_run));
        }


        // Grab the focus so we can handle events, like the back button...
        thisView.setFocusableInTouchMode(true);
        thisView.requestFocus();

        thisView.setOnKeyListener( new RunDriverEditBackKeyListener(this ));

        // Cursors are closed only after run, driver and vehicle data have been read from them.
        dirverCursor.close();
        runCursor.close();
        vCur.close();
        vPak.close();
        return thisView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView runs before onDestroy, so activity is still set when it hides the drawer.
        activity = null;
    }


    // Clean up/close any resources for this instance.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hide the drawer.
        activity.setDrawerOpen(false);

        // Close the database
        if (runDb != null) {
            runDb.close();
            runDb = null;
        }

        // A failure to close the run is ignored so the remaining cleanup still runs.
        if (run != null) {
            try {
                run.close();
            } catch (IOException e) {
                // No-Op
            }
            run = null;
        }

        if (userDb != null) {
            userDb.close();
            userDb = null;
        }

        trackNameView = null;
        locationView  = null;
        weatherEdit = null;
        temperatureEdit = null;
        mView = null;
    }

    /**
     * Saves the state of the form for rotation.
     *
     * @param outState Bundle receiving the form state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Any exception while writing is logged and swallowed, so super.onSaveInstanceState always
        // runs.
        if (toggleAppbar.hasUnsavedChanges) {
            try {

                for (int idx = 0; idx < editFields.size(); idx++) {
                    outState.putString(fieldKeys.get(idx), editFields.get(idx).editText.getText().toString());
                }

                // Save the current values;
                outState.putBoolean(formEditedKey, toggleAppbar.hasUnsavedChanges);

                outState.putBoolean(driverNameEditedKey, driverEdited);
                outState.putBoolean(weatherEditedKey, weatherEdited);
                outState.putBoolean(temperatureEditedKey, temperatureEdited);

            } catch (Exception e) {
                Log.e(TAG, "onSaveInstance", e);
            }
        }

        super.onSaveInstanceState(outState);
    }
}
