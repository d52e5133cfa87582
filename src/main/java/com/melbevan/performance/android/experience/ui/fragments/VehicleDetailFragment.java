/*
 * Shows and edits one vehicle's profile: nickname, VIN, description, tires, car settings, tire
 * pressure, camber/caster/toe, odometer, mode and a picture, loaded through VehicleDataDao using
 * the id kept in the default shared preferences. Text watchers and a ToggleEditAppbar track
 * pending changes, and onEditStateChanged either saves, snapshots the fields on entering edit
 * mode, or restores that snapshot on leaving without saving. A new picture comes back through
 * onActivityResult from the camera or the gallery and is moved or copied to one fixed file under
 * the app's files directory. The picture mode, its location and the edited field texts are carried
 * across recreation in the instance-state bundle.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.VehicleData;
import com.melbevan.performance.android.experience.storage.VehicleDataDao;
import com.melbevan.performance.android.experience.ui.utilities.EditTextWrapper;
import com.melbevan.performance.android.experience.ui.utilities.PhotoUtils;
import com.melbevan.performance.android.experience.ui.utilities.ToggleEditAppbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Registers itself with the appbar as its EditStateListener, so toggling edit mode calls
 * onEditStateChanged and the form check calls isFormUnchanged.
 */
public class VehicleDetailFragment extends BaseFragment
        implements ToggleEditAppbar.EditStateListener {

    public static String TAG = "VehicleDetailFragment";

    /**
     * Source of the pending picture: none, camera capture or gallery pick. It decides how
     * savePicture and onSaveInstanceState treat the picture.
     */
    protected static int MODE_NONE = 0;
    protected static int MODE_CAMERA = 1;
    protected static int MODE_GALLERY = 2;

    /**
     * Request code for the picture activity; onActivityResult only acts on this code and on 1, and
     * only when the result is RESULT_OK.
     */
    protected static int REQUEST_PICK_IMAGE = 313;

    public ToggleEditAppbar editAppbar;
    protected MainActivity mainActivity;

    protected ImageView vehicleImage;
    protected ImageButton cameraButton;
    protected EditTextWrapper nicknameEdit;
    protected EditTextWrapper vinEdit;
    protected EditTextWrapper descriptionEdit;
    protected EditTextWrapper tiresEdit;
    protected EditTextWrapper carSettingsEdit;
    protected EditTextWrapper tirePressureEdit;
    protected EditTextWrapper camberCasterToeEdit;
    protected EditTextWrapper odometerEdit;
    protected EditTextWrapper modeEdit;

    protected TextWatcher otherFieldWatcher;
    protected TextWatcher nicknameWatcher;
    protected TextWatcher vinWatcher;

    /**
     * Assigned in onCreate and inflated in onCreateView, so it must be set before the view is
     * created.
     */
    protected int layoutId;

    /**
     * Parallel lists: the text of editFields.get(i) is saved in the bundle under fieldKeys.get(i).
     * Positions 0 and 1 must stay nickname and VIN, because onCreateView gives those two their own
     * watchers and the rest start at index 2.
     */
    protected ArrayList<EditTextWrapper> editFields;
    protected ArrayList<String> fieldKeys;

    protected VehicleData vehicle;
    /**
     * Read from the "pref_default_vehicle_id" preference in onCreate and replaced by the new row
     * id whenever saveDefaultVehicle inserts a vehicle.
     */
    protected long vehicleId;
    protected String imageUrl;

    protected final String keyNickname = "VEHICLE_NICKNAME";
    protected final String keyDescription = "VEHICLE_DESCRIPTION";
    protected final String keyVin = "VEHICLE_VIN";
    protected final String keyTires = "TIRES";
    protected final String keyCarSetting = "CAR_SETTING";
    protected final String keyCamberCasterToe = "CAMBER_CASTER_TOE";
    protected final String keyTirePressure = "TIRE_PRESSURE";
    protected final String keyOdometer = "ODOMETER";
    protected final String keyVehicleMode = "VEHICLE_MODE";
    protected final String keyFormEdited = "FORM_EDITED";
    /**
     * Appended to getFilesDir() in bindViews; every picture that is saved, from the camera or the
     * gallery, ends up at this one path.
     */
    protected final String photoPath = "/photos/vehicleProfilePicture.jpg";
    protected final String keyCameraIntentUsed = "CAMERA_INTENT_USED";
    protected final String keySelectedFileLocation = "SELECTED_FILE_LOCATION";
    protected final String directoryName = "MyDir";
    /**
     * Location written to the database on insert or update. It is set to profilePicturePath after
     * a successful move or copy, or when an existing profile picture file is non-empty.
     */
    protected String imagePath = "";
    protected String galleryPath = null;
    protected File cameraFile = null;
    protected Uri cameraUri;
    protected String profilePicturePath = null;

    /**
     * True when galleryPath points at a cache copy made in onActivityResult; savePicture then
     * moves that copy instead of copying and scaling the original.
     */
    protected boolean useGalleryCopy = false;

    protected int mode = MODE_NONE;
    /**
     * Index in savedValues where the field texts begin. Slot 0 holds imageUrl, so it becomes 1
     * once a snapshot is taken.
     */
    protected int savedOffset = 0;

    /**
     * When true at save time, saveChanges inserts the form as a new vehicle and makes it the
     * default instead of updating the current row; it also controls whether field texts go into
     * the saved-state bundle.
     */
    protected boolean defaultVehicleChanged = false;
    protected boolean nicknameChanged = false;
    protected boolean vinChanged = false;
    protected boolean imageChanged = false;
    protected boolean editMode = false;
    protected boolean editEnabled = false;

    /**
     * Snapshot taken on entering edit mode: imageUrl first, then each field's text in editFields
     * order. It is used to restore the form on cancel and by isFormUnchanged.
     */
    protected ArrayList<String> savedValues = new ArrayList<>();

    public VehicleDetailFragment() {
        // Required empty public constructor
    }
    
    /**
     * Stored as a string because onCreate reads it back with getString and Long.parseLong; apply()
     * writes to disk in the background.
     */
    private void storeDefaultVehicleId(long vehicleId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_default_vehicle_id", Objects.toString(vehicleId));
        editor.apply();
    }

    /**
     * Creates a new instance of a {@link VehicleDetailFragment}.
     * @return A new instance of {@link VehicleDetailFragment}.
     */
    public static VehicleDetailFragment newInstance() {
        VehicleDetailFragment fragment = new VehicleDetailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast to MainActivity; this reference later drives the drawer, the navigation
        // reset and the back stack.
        mainActivity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
        layoutId = R.layout.fragment_vehicle_detail;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // With nothing stored, "0" is used, so findVehicle is asked for id 0.
        String id = prefs.getString("pref_default_vehicle_id", "0");
        // A stored value that is not a decimal long would make parseLong throw here.
        vehicleId = Long.parseLong(id);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added for other screens, leaving only the placeholder item,
        // which is then disabled.
        menu.clear();
        inflater.inflate(R.menu.toolbar_option_placeholder, menu);
        menu.getItem(0).setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empties the container before inflating; with attachToRoot false, the framework adds the
        // returned view itself.
        if (null != container) {
            container.removeAllViews();
        }
        View rootView = inflater.inflate(layoutId, container, false);
        // bindViews must run before the watcher and host loops because it creates editFields and
        // fieldKeys.
        bindViews(rootView);

        createWatchers();

        // Add TextWatchers to enable actionbar on change
        nicknameEdit.editText.addTextChangedListener(nicknameWatcher);
        vinEdit.editText.addTextChangedListener(vinWatcher);
        // Starts at 2 to skip nickname and VIN, which got their own watchers above; the other
        // seven fields share otherFieldWatcher.
        for (int i = 2; i < editFields.size(); i++) {
            editFields.get(i).editText.addTextChangedListener(otherFieldWatcher);
        }

        // Hook each field up to this fragment and the edit toolbar
        for (int i = 0; i < editFields.size(); i++) {
            editFields.get(i).setHost(this, editAppbar);
        }

        // Load the default vehicle into the form
        editAppbar.setParent(this);
        // The DAO stays open through the saved-state restore and is closed together with the
        // cursor further down.
        VehicleDataDao dataWriter = new VehicleDataDao(this.getContext());
        dataWriter.open();
        Cursor cursor = dataWriter.findVehicle(vehicleId);
        // The watchers are already attached, so the texts bindVehicle sets pass through them.
        bindVehicle(cursor);

        //if bundle not null then there is a saved instance
        //get the saved data
        if (null != savedInstanceState) {
            // getInt returns 0 (MODE_NONE) when the bundle has no mode stored.
            mode = savedInstanceState.getInt(keyCameraIntentUsed);
            String selectedLocation = savedInstanceState.getString(keySelectedFileLocation);
            // A missing or empty location means no pending picture: the mode is restored, but the
            // image stays as loaded from the database.
            if (!StringUtils.isEmpty(selectedLocation)) {
                // In camera mode the saved string is cameraUri.getPath(), a plain path. It is
                // parsed back into a Uri so cameraFile can be rebuilt for the later move in
                // savePicture.
                if (mode == MODE_CAMERA) {
                    cameraUri = Uri.parse(selectedLocation);
                    // Restored previews use the medium dimension, while bindVehicle loads stored
                    // pictures at xlarge.
                    int width = (int) getResources().getDimension(R.dimen.image_dimension_medium);
                    int height = (int) getResources().getDimension(R.dimen.image_dimension_medium);
                    PhotoUtils.loadImageInto(vehicleImage,
                            selectedLocation,
                            height,
                            width);
                    cameraFile = new File(cameraUri.getPath());
                } else if (mode == MODE_GALLERY) {
                    // In gallery mode the saved string is galleryPath itself, so a later save
                    // copies and scales from it again. useGalleryCopy is not part of the bundle.
                    galleryPath = selectedLocation;
                    int width = (int) getResources().getDimension(R.dimen.image_dimension_medium);
                    int height = (int) getResources().getDimension(R.dimen.image_dimension_medium);
                    PhotoUtils.loadImageInto(vehicleImage,
                            galleryPath,
                            height,
                            width);
                } else {
                    // This branch matches the cameraUri.toString() case of onSaveInstanceState,
                    // where mode was still MODE_NONE. Both the camera target and galleryPath are
                    // restored, but no image is loaded.
                    cameraUri = Uri.parse(selectedLocation);
                    cameraFile = new File(cameraUri.getPath());
                    galleryPath = selectedLocation;
                }
                // Any restored location counts as an unsaved picture change, including in the
                // MODE_NONE branch.
                imageChanged = true;
                editAppbar.hasUnsavedChanges = true;
            }

            // Field texts come back from the bundle only if the form was marked as edited; they
            // are read in fieldKeys order, which matches editFields.
            if (savedInstanceState.getBoolean(keyFormEdited, false)) {
                defaultVehicleChanged = true;
                editAppbar.hasUnsavedChanges = true;

                for (int i = 0; i < editFields.size(); i++) {
                    editFields.get(i).editText.setText(savedInstanceState.getString(fieldKeys.get(i)));
                }
            }
        }


        cameraButton.setOnClickListener(new VideoCaptureClickListener(this));

        cursor.close();

        dataWriter.close();

        // Now we can set the edit state
        editAppbar.setListener(this);
        // The listener is registered only after the form is filled and restored; setEditEnabled
        // then applies editEnabled, which starts false here.
        editAppbar.setEditEnabled(editEnabled);

        // Making the root view focusable in touch mode and giving it focus lets it receive the key
        // events its key listener handles.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        attachKeyListener(rootView);

        // Adjust navigation depending on state
        returnToMain();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clear view references
        nicknameEdit = null;
        vinEdit = null;
        descriptionEdit = null;
        tiresEdit = null;
        carSettingsEdit = null;
        tirePressureEdit = null;
        camberCasterToeEdit = null;
        odometerEdit = null;
        modeEdit = null;
        editAppbar = null;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Camera and gallery modes store the mode and a location. For the camera that location is
        // cameraUri.getPath(), a plain path that onCreateView parses back.
        if (mode == MODE_GALLERY || mode == MODE_CAMERA) {
            outState.putInt(keyCameraIntentUsed, mode);
            if (mode == MODE_CAMERA) {
                outState.putString(keySelectedFileLocation, cameraUri.getPath());
            } else if (mode == MODE_GALLERY) {
                outState.putString(keySelectedFileLocation, galleryPath);
            }
        } else if (cameraUri != null) {
            // With no result received yet but a camera target prepared, the full Uri string is
            // saved with MODE_NONE so the target survives recreation.
            outState.putString(keySelectedFileLocation, cameraUri.toString());
            outState.putInt(keyCameraIntentUsed, mode);
        }

        // Field texts go into the bundle only when defaultVehicleChanged is set; otherwise a
        // recreated view reloads them from the database.
        if (defaultVehicleChanged) {

            // A failure while reading the fields is logged and the rest of the method still runs,
            // so super.onSaveInstanceState is still called.
            try {
                // Save the car data into the bundle
                for (int i = 0; i < editFields.size(); i++) {
                    outState.putString(fieldKeys.get(i), editFields.get(i).editText.getText().toString());
                }
                outState.putBoolean(keyFormEdited, defaultVehicleChanged);
            } catch (Exception ex) {
                Log.e(TAG, "onSaveInstance", ex);
            }
        }


        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving the mode and image as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                Uri uri = null;
                // A camera result uses the cameraUri prepared before launch rather than anything
                // inside data.
                if (PhotoUtils.isImageCaptureIntent(data)) {
                    //captured by camera
                    mode = MODE_CAMERA;
                    uri = cameraUri;
                } else {
                    // Chosen from gallery
                    mode = MODE_GALLERY;
                    // data can be null for a gallery result; uri then stays null and the whole
                    // block below is skipped, though mode has already become MODE_GALLERY.
                    uri = data == null ? null : data.getData();
                    galleryPath = PhotoUtils.getRealPathFromUri(mainActivity, uri);
                }
                if (uri != null) {
                    if (mode == MODE_CAMERA) {
                        // The image is scaled in place, since source and destination are the same
                        // path. If scaling fails the preview is not refreshed, but the change is
                        // still flagged below.
                        if (PhotoUtils.scaleAndSaveImage(uri.getPath(), uri.getPath()))
                        {
                            //camera images are scaled down and replaced
                            vehicleImage.setImageURI(Uri.fromFile(cameraFile));
                        }
                    } else {
                        // When the Uri has an authority but no real file path could be resolved,
                        // it is copied into the cache so that savePicture has a file to move.
                        if (uri.getAuthority() != null && galleryPath == null) {
                            // Now we are using uri for real
                            // Let's copy it to the cache
                            Uri file = PhotoUtils.copyUriToCache(getContext(), uri);
                            galleryPath = file.getPath();

                            PhotoUtils.loadImageInto(vehicleImage, galleryPath);

                            // Let's use the copied path later
                            useGalleryCopy = true;
                        }
                        else {
                            // When a path was resolved, it is displayed directly, and savePicture
                            // will copy and scale from galleryPath instead of moving it.
                            PhotoUtils.loadImageInto(vehicleImage, PhotoUtils.getRealPathFromUri(mainActivity, uri));
                            useGalleryCopy = false;
                        }
                    }
                    imageChanged = true;
                    editAppbar.hasUnsavedChanges = true;
                }
            }
            else if (requestCode == 1) {
                // A successful result for request code 1 pops this screen off the back stack.
                mainActivity.getSupportFragmentManager().popBackStack();
            }
        }

    }

    /**
     * Each watcher is built with this fragment. Nickname and VIN get their own watchers, in line
     * with the separate nicknameChanged and vinChanged save paths in saveChanges.
     */
    protected void createWatchers() {
        // Track when the image has been edited or not, and if anything has been changed at all
        otherFieldWatcher = new VehicleDetailFieldWatcher(this);

        // Track pending changes for the nickname
        nicknameWatcher = new VehicleDetailNicknameWatcher(this);

        // Track pending changes for the vin
        vinWatcher = new VehicleDetailVinWatcher(this);
    }

    protected void bindViews(View view) {
        editAppbar = (ToggleEditAppbar)view.findViewById(R.id.toggle_button_edit);
        vehicleImage = (ImageView) view.findViewById(R.id.vehicle_image);
        cameraButton = (ImageButton) view.findViewById(R.id.camera_button);

        // Fixed destination for the saved profile picture inside the app's private files
        // directory.
        profilePicturePath = getActivity().getFilesDir().getAbsolutePath() + photoPath;

        nicknameEdit = (EditTextWrapper) view.findViewById(R.id.edit_nickname);
        vinEdit = (EditTextWrapper) view.findViewById(R.id.edit_vin);
        descriptionEdit = (EditTextWrapper) view.findViewById(R.id.edit_description);
        tiresEdit = (EditTextWrapper) view.findViewById(R.id.edit_tires);
        carSettingsEdit = (EditTextWrapper) view.findViewById(R.id.edit_car_settings);
        tirePressureEdit = (EditTextWrapper) view.findViewById(R.id.edit_tire_pressure);
        camberCasterToeEdit = (EditTextWrapper) view.findViewById(R.id.edit_camber_caster_toe);
        odometerEdit = (EditTextWrapper) view.findViewById(R.id.edit_odometer);
        modeEdit = (EditTextWrapper) view.findViewById(R.id.edit_mode);

        // The order of this list must match fieldKeys below and the index assumptions in
        // onCreateView and onEditStateChanged.
        editFields = new ArrayList<>();
        editFields.add(nicknameEdit);
        editFields.add(vinEdit);
        editFields.add(descriptionEdit);
        editFields.add(tiresEdit);
        editFields.add(carSettingsEdit);
        editFields.add(tirePressureEdit);
        editFields.add(camberCasterToeEdit);
        editFields.add(odometerEdit);
        editFields.add(modeEdit);

        fieldKeys = new ArrayList<>();
        fieldKeys.add(keyNickname);
        fieldKeys.add(keyVin);
        fieldKeys.add(keyDescription);
        fieldKeys.add(keyTires);
        fieldKeys.add(keyCarSetting);
        fieldKeys.add(keyTirePressure);
        fieldKeys.add(keyCamberCasterToe);
        fieldKeys.add(keyOdometer);
        fieldKeys.add(keyVehicleMode);
    }

    protected void bindVehicle(Cursor cursor) {
        // fromCursor is called even when the cursor is empty; isAfterLast then decides whether the
        // form is filled.
        vehicle = VehicleData.fromCursor(cursor);

        // For an empty cursor isAfterLast is true, so the form texts stay as they are and the
        // bundled drawable is shown.
        if (!cursor.isAfterLast()) {
            imageUrl = vehicle.getPictureLocation();

            nicknameEdit.editText.setText(vehicle.getNickname());
            descriptionEdit.editText.setText(vehicle.getVehicleDescription());
            vinEdit.editText.setText(vehicle.getVin());
            tiresEdit.editText.setText(vehicle.getTires());
            carSettingsEdit.editText.setText(vehicle.getCarSetting());
            camberCasterToeEdit.editText.setText(vehicle.getCamberCasterToe());
            tirePressureEdit.editText.setText(vehicle.getTirePressure());
            odometerEdit.editText.setText(vehicle.getOdometer());
            modeEdit.editText.setText(vehicle.getVehicleMode());

            // A stored picture location is loaded at the xlarge dimension for both sides; an empty
            // one falls back to the bundled drawable.
            if (!StringUtils.isEmpty(imageUrl)) {
                int width = (int) getResources().getDimension(R.dimen.image_dimension_xlarge);
                int height = (int) getResources().getDimension(R.dimen.image_dimension_xlarge);
                PhotoUtils.loadImageInto(vehicleImage,
                        imageUrl,
                        height,
                        width);
            }
            else {
                vehicleImage.setImageResource(R.drawable.gt);
            }
        }
        else {
            vehicleImage.setImageResource(R.drawable.gt);
        }

        // The title is set whether or not a vehicle row was found.
        editAppbar.setToolbarTitle(getString(R.string.title_vehicle_details));
    }

    protected void setCameraButtonVisible(boolean visible) {
        cameraButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public void onEditStateChanged(boolean editMode) {
        
        // If we are toggling the edit state, and the edit toggle is set
        // this means we need to save rather than editting
        if (!editMode && editAppbar.editToggled) {
            saveAll();
        }

        // If we are going into edit mode, copy the values into our local copies
        else if (editMode) {
            // Snapshot layout: index 0 is imageUrl and the fields follow. For example, 9 fields
            // give 10 entries, and savedOffset becomes 1.
            savedValues.clear();
            savedValues.add(imageUrl);
            savedOffset = savedValues.size();

            for (int i = 0; i < editFields.size(); i++) {
                savedValues.add(editFields.get(i).editText.getText().toString());
            }
        }

        // If we have saved values, set them back in the textEdits
        else if (savedValues.size() > 0) {

            // The picture is restored from the snapshot at xlarge size, or as the bundled drawable
            // if the snapshot had no location.
            if (!StringUtils.isEmpty(savedValues.get(0))) {
                int width = (int) getResources().getDimension(R.dimen.image_dimension_xlarge);
                int height = (int) getResources().getDimension(R.dimen.image_dimension_xlarge);
                PhotoUtils.loadImageInto(vehicleImage,
                        savedValues.get(0),
                        height,
                        width);
            }
            else {
                vehicleImage.setImageResource(R.drawable.gt);
            }

            // Snapshot index i maps to editFields index i - 1, because slot 0 holds the picture
            // location.
            for (int i = 1; i < savedValues.size(); i++) {
                editFields.get(i - 1).editText.setText(savedValues.get(i));
            }
        }
        // Every branch, including the save, ends by clearing all change flags and the appbar
        // state, so the next edit session starts with nothing pending.
        defaultVehicleChanged = false;
        imageChanged = false;
        nicknameChanged = false;
        vinChanged = false;
        this.editMode = editMode;
        editAppbar.hasUnsavedChanges = false;
        editAppbar.editToggled = false;
        if (mainActivity != null) {
            mainActivity.setDrawerOpen(editMode);
        }

        // Set edit mode where needed
        cameraButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        for (EditTextWrapper w : editFields) {
            w.setEnabled(editMode);
        }
    }

    protected void saveAll() {
        // One DAO connection is opened for the whole save, so every step in saveChanges uses the
        // same writer.
        VehicleDataDao dataWriter = new VehicleDataDao(getContext());
        dataWriter.open();
        saveChanges(dataWriter);

        dataWriter.close();
    }

    protected void saveChanges(VehicleDataDao writer) {

        // The picture is handled first so that imagePath is already set when a later insert or
        // update writes it.
        if (imageChanged) {
            savePicture(writer);
        }
        // If the picture wasn't changed, keep the existing profile picture if there is one
        else if (defaultVehicleChanged || (nicknameChanged || vinChanged)) {
            File file = new File(profilePicturePath);
            if (file.length() > 0) {
                imagePath = profilePicturePath;
            }
        }

        // Nickname and VIN are saved independently of each other. With no stored vehicles, either
        // one inserts the whole form instead.
        if (nicknameChanged) {
            saveNickname(writer);
        }

        if (vinChanged) {
            saveVin(writer);
        }

        // defaultVehicleChanged inserts the form as a new default vehicle. Otherwise any change
        // rewrites row vehicleId, which already holds a new id if an earlier step inserted a row
        // into an empty table.
        if (defaultVehicleChanged) {
            saveDefaultVehicle(writer);
        }
        else if (nicknameChanged || vinChanged || imageChanged) {
            saveVehicleFields(writer);
        }
    }

    public void savePicture(VehicleDataDao writer) {

        // Each successful camera or gallery save returns early. A failed move or copy falls
        // through to the error snackbar at the end, and MODE_NONE returns without doing anything.
        if (mode == MODE_CAMERA) {
            File destFile = new File(profilePicturePath);
            if (PhotoUtils.moveFile(cameraFile, destFile)) {
                imagePath = profilePicturePath;
                // With no vehicle rows yet, the picture is stored by inserting the whole form as a
                // new default vehicle, unless saveChanges will insert one later because
                // defaultVehicleChanged is set.
                if (writer.count() == 0) {
                    if (!defaultVehicleChanged) {
                        saveDefaultVehicle(writer);
                    }
                }
                else {
                    writer.updatePictureLocation(imagePath, getContext());
                }
                return;
            }
        }
        else if (mode == MODE_GALLERY) {
            File destFile = new File(profilePicturePath);
            File sourceFile = new File(galleryPath);
            boolean succeeded = false;
            // A cache copy is moved into place, while a resolved gallery file is copied and
            // scaled, so the user's file is left where it was.
            if (useGalleryCopy) {
                succeeded = PhotoUtils.moveFile(sourceFile, destFile);
            }
            else {
                succeeded = PhotoUtils.copyAndScaleFile(sourceFile, destFile);
            }

            if (succeeded) {
                imagePath = profilePicturePath;
                writer.updatePictureLocation(imagePath, getContext());
                return;
            }
        }
        else {
            return;
        }

        // Issue error message and bail
        Snackbar.make(getView(), getString(R.string.error_updating_vehicle_picture), Snackbar.LENGTH_SHORT).show();
    }

    protected void setNicknameEnabled(boolean enabled) {
        nicknameEdit.setEnabled(enabled);
    }

    protected void saveNickname(VehicleDataDao writer) {
        // With at least one stored vehicle the nickname is updated, and a count of 0 or less shows
        // an error; with none, the whole form is inserted unless saveChanges will insert it later.
        Cursor cursor = writer.queryAll();
        if (cursor.getCount() > 0) {
            long nicknameUpdated = writer.updateNickname(nicknameEdit.editText.getText().toString(), getContext());
            if (nicknameUpdated <= 0) {
                Snackbar.make(getView(), getString(R.string.error_updating_vehicle_name), Snackbar.LENGTH_SHORT).show();
            }
        }
        else if (!defaultVehicleChanged) {
            saveDefaultVehicle(writer);
        }
    }

    protected void setVinEnabled(boolean enabled) {
        vinEdit.setEnabled(enabled);
    }

    protected void saveVin(VehicleDataDao writer) {
        Cursor cursor = writer.queryAll();
        // Same pattern as saveNickname: update when rows exist and show an error on a count of 0
        // or less, otherwise insert the form unless defaultVehicleChanged will do so later.
        if (cursor.getCount() > 0) {
            long vinUpdated = writer.updateVin(vinEdit.editText.getText().toString(), getContext());
            if (vinUpdated <= 0) {
                Snackbar.make(getView(), getString(R.string.error_updating_vehicle_vin), Snackbar.LENGTH_SHORT).show();
            }
        }
        else if (!defaultVehicleChanged) {
            saveDefaultVehicle(writer);
        }
    }

    protected void saveDefaultVehicle(VehicleDataDao writer) {
        // The id returned by the insert becomes both the fragment's vehicleId and the stored
        // default, so the next onCreate loads this vehicle.
        vehicleId = buildVehicleFromForm(writer);
        storeDefaultVehicleId(vehicleId);
    }

    protected void saveVehicleFields(VehicleDataDao writer) {
        // Rewrites every column of row vehicleId from the form. An empty imagePath is written as
        // "", and the sixth text argument and the final 0 are the same fixed values used by
        // buildVehicleFromForm.
        writer.updateVehicle(vehicleId,
                nicknameEdit.editText.getText().toString(),
                descriptionEdit.editText.getText().toString(),
                vinEdit.editText.getText().toString(),
                (StringUtils.isEmpty(imagePath) ? "" : imagePath),
                tiresEdit.editText.getText().toString(),
                "",
                carSettingsEdit.editText.getText().toString(),
                camberCasterToeEdit.editText.getText().toString(),
                tirePressureEdit.editText.getText().toString(),
                odometerEdit.editText.getText().toString(),
                modeEdit.editText.getText().toString(),
                0);
    }

    protected long buildVehicleFromForm(VehicleDataDao writer) {
        // Inserts the current form with the same argument layout as saveVehicleFields and returns
        // the new row id.
        return writer.insertVehicle(nicknameEdit.editText.getText().toString(),
                                        descriptionEdit.editText.getText().toString(),
                                        vinEdit.editText.getText().toString(),
                                        (StringUtils.isEmpty(imagePath) ? "" : imagePath),
                                        tiresEdit.editText.getText().toString(),
                                        "",
                                        carSettingsEdit.editText.getText().toString(),
                                        camberCasterToeEdit.editText.getText().toString(),
                                        tirePressureEdit.editText.getText().toString(),
                                        odometerEdit.editText.getText().toString(),
                                        modeEdit.editText.getText().toString(),
                                        0);
    }

    // Returns true only when every field matches its saved value and the picture is unchanged
    @Override
    public boolean isFormUnchanged() {

        // Compares snapshot index i with field i - savedOffset; with offset 1 and 9 fields, i runs
        // from 1 to 9. It reads the snapshot taken on entering edit mode, so one must exist.
        for (int i = savedOffset; i < editFields.size() + savedOffset; i++) {
            if (!StringUtils.equals(savedValues.get(i), editFields.get(i - savedOffset).editText.getText().toString())) {
                return false;
            }
        }

        // Once all texts match, the result depends only on whether a new picture is pending.
        return !imageChanged;
    }

    protected void attachKeyListener(View v) {
        v.setOnKeyListener(new BackKeyListener(this));
    }

    protected void returnToMain() {
        // Called at the end of onCreateView, so the activity's navigation state is reset every
        // time this view is built.
        mainActivity.resetNavigationState();
    }

}
