/*
 * Adapts VehicleDetailFragment for adding the first vehicle by overriding its hooks. bindViews
 * looks up the edit widgets, bindVehicle fills them from a cursor, and saveDefaultVehicle or
 * saveVehicleFields writes them back through VehicleDataDao. A Next button and the appbar end
 * action lead to onNavigationClick, which moves on only once MainActivity reports a loaded track.
 * onCreate sets the layout and an editEnabled flag that onEditStateChanged consumes on the first
 * closed-edit event.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.VehicleData;
import com.melbevan.performance.android.experience.storage.VehicleDataDao;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;
import com.melbevan.performance.android.experience.ui.utilities.PhotoUtils;
import com.melbevan.performance.android.experience.ui.utilities.ToggleEditAppbar;

import java.util.ArrayList;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to extend VehicleDetailFragment and customize portions for use when adding the first vehicle to the database.
 * A Next button is available on this screen.
 */

public class VehicleDetailFirstTimeFragment extends VehicleDetailFragment implements ToggleEditAppbar.NavigationClickListener {

    private Button nextButton;

    public VehicleDetailFirstTimeFragment () {

    }

    /**
     * returns new instance
     * @return new instance
     */

    public static VehicleDetailFirstTimeFragment newInstance() {
        return new VehicleDetailFirstTimeFragment();
    }

    @Override
    protected void bindVehicle(Cursor cursor) {
        // A cursor already past its last row means there is no vehicle record, so only the
        // placeholder image is shown.
        if (!cursor.isAfterLast()) {
            vehicle = VehicleData.fromCursor(cursor);
            imageUrl = vehicle.getPictureLocation();
            nicknameEdit.editText.setText(vehicle.getNickname());
            descriptionEdit.editText.setText(vehicle.getVehicleDescription());
            vinEdit.editText.setText(vehicle.getVin());
            if (!StringUtils.isEmpty(imageUrl)) {
                // getDimension returns a float and the cast truncates it, e.g. 120.75 becomes 120;
                // that size is used for both width and height.
                int px =
                        (int) getResources().getDimension(R.dimen.image_dimension_xlarge);
                PhotoUtils.loadImageInto(vehicleImage, imageUrl, px, px);
            }
            else {
                vehicleImage.setImageResource(R.drawable.gt);
            }
        }
        else {
            vehicleImage.setImageResource(R.drawable.gt);
        }

        editAppbar.setToolbarTitleOnly(getString(R.string.title_vehicle_details));
    }

    @Override
    protected void attachKeyListener(View root) {
        nextButton = root.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new WorkflowFinishClickListener(this));
        root.setOnKeyListener(new RunReviewKeyListener(this));
    }

    @Override
    protected void saveDefaultVehicle(VehicleDataDao vehicleDataDao) {
        // Inserts a new vehicle from the three text fields and the image path, which becomes an
        // empty string when imagePath is null or empty; the remaining columns are empty strings
        // and 0.
        long newVehicleId = vehicleDataDao.insertVehicle(
                nicknameEdit.editText.getText().toString(),
                descriptionEdit.editText.getText().toString(),
                vinEdit.editText.getText().toString(),
                (!StringUtils.isEmpty(imagePath) ? imagePath : ""),
                "", "", "", "", "",
                "", "", 0);

        SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        // The new row id is stored as decimal text, e.g. 5 becomes "5", under
        // pref_default_vehicle_id; apply writes it asynchronously.
        preferencesEditor.putString("pref_default_vehicle_id", Objects.toString(newVehicleId));
        preferencesEditor.apply();
    }

    @Override
    public void onEditStateChanged(boolean isOpen) {
        super.onEditStateChanged(isOpen);
        // Trace: onCreate sets editEnabled, so the first close goes to the else branch and only
        // clears it; a later close with the toggle off calls onNavigationClick. Any open event
        // also clears editEnabled.
        if (!isOpen && !editAppbar.editToggled && !editEnabled) {
            onNavigationClick();
        }
        else {
            editEnabled = false;
        }
    }

    @Override
    protected void bindViews(View root) {
        editAppbar = root.findViewById(R.id.toggle_button_edit);
        vehicleImage = root.findViewById(R.id.vehicle_image);
        cameraButton = root.findViewById(R.id.camera_button);
        // The profile picture path points into the app's private files directory, under photos/.
        profilePicturePath = getActivity().getFilesDir().getAbsolutePath() + "/photos/vehicleProfilePicture.jpg";
        nicknameEdit = root.findViewById(R.id.edit_nickname);
        vinEdit = root.findViewById(R.id.edit_vin);
        descriptionEdit = root.findViewById(R.id.edit_description);

        // editFields and fieldKeys line up by index, pairing each widget with its key string.
        editFields = new ArrayList<>();
        editFields.add(nicknameEdit);
        editFields.add(vinEdit);
        editFields.add(descriptionEdit);

        fieldKeys = new ArrayList<>();
        fieldKeys.add("VEHICLE_NICKNAME");
        fieldKeys.add("VEHICLE_VIN");
        fieldKeys.add("VEHICLE_DESCRIPTION");

        // This fragment is the end-click listener, so that tap also reaches onNavigationClick.
        editAppbar.setEndClick(this);
    }

    @Override
    public void onNavigationClick() {
        // Without a loaded track the click does nothing; the driver id falls back to 2 when the
        // preference is missing.
        if (((MainActivity)getActivity()).isTrackLoaded()) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
            long driverId = sp.getLong("perf_current_driver_id", 2L);
            FragmentNavigator.navigateTo(7, false, getActivity(), driverId, false);
        }
    }

    @Override
    protected void saveVehicleFields(VehicleDataDao vehicleDataDao) {
        // Same field mapping as saveDefaultVehicle, but updates the row at vehicleId instead of
        // inserting one.
        vehicleDataDao.updateVehicle(
                vehicleId,
                nicknameEdit.editText.getText().toString(),
                descriptionEdit.editText.getText().toString(),
                vinEdit.editText.getText().toString(),
                (!StringUtils.isEmpty(imagePath) ? imagePath : ""),
                "", "", "", "", "",
                "", "", 0);
    }


    @Override
    protected void createWatchers() {
        otherFieldWatcher = new VehicleDetailFieldWatcher(this);
        nicknameWatcher = new VehicleDetailNicknameWatcher(this);
        vinWatcher = new VehicleDetailVinWatcher(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutId = R.layout.fragment_vehicle_detail_first_time;
        editEnabled = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The edit widgets are released along with the view, and the drawer is closed on leaving
        // this screen.
        nicknameEdit = null;
        vinEdit = null;
        descriptionEdit = null;
        mainActivity.setDrawerOpen(false);
    }

}
