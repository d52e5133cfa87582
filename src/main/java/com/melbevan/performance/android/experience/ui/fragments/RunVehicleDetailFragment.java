/*
 * Shows the vehicle tied to one stored run for review, reusing the VehicleDetailFragment form with
 * nickname, VIN and camera locked. onCreate reads the run id from the arguments, opens a
 * RunDbAdapter, loads the run without its image and takes its vehicle id. That adapter stays open
 * for saveChanges and is closed in onDestroyView. bindVehicle records whether the vehicle row
 * exists. saveChanges uses that flag, together with how many runs share the vehicle, to choose
 * between repointing this run and updating the shared row.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.VehicleDataDao;
import com.melbevan.performance.android.experience.ui.utilities.ToggleEditAppbar;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class RunVehicleDetailFragment extends VehicleDetailFragment implements ToggleEditAppbar.EditStateListener, ToggleEditAppbar.NavigationClickListener {
    private long runId;
    private RunHolder runRecord;
    private RunDbAdapter runDatabase;
    private boolean existingVehicle;

    /**
     * The run id travels under the param_run_id key and is read back in onCreate.
     */
    public static RunVehicleDetailFragment newInstance(long runId) {
        RunVehicleDetailFragment fragment = new RunVehicleDetailFragment();
        Bundle args = new Bundle();
        args.putLong("param_run_id", runId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void returnToMain() {
    }

    @Override
    protected void bindVehicle(Cursor vehicleCursor) {
        // Read before the form is filled: true when the run's vehicle row was found.
        this.existingVehicle = !vehicleCursor.isAfterLast();
        super.bindVehicle(vehicleCursor);
        // A missing vehicle or an imported run gets the title-only toolbar; any other vehicle has
        // its title set through setToolbarTitle.
        if (this.vehicle == null || this.vehicle.getImportedRun() == 1) {
            this.editAppbar.setToolbarTitleOnly(getString(R.string.title_review_run));
        } else {
            this.editAppbar.setToolbarTitle(getString(R.string.title_review_run));
        }
        this.editAppbar.setEndClick(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.runId = getArguments().getLong("param_run_id");
            this.runDatabase = new RunDbAdapter(getActivity());
            this.runDatabase.open();
            Cursor runCursor = this.runDatabase.queryRunByIdNoImage(this.runId);
            this.runRecord = RunHolder.fromCursor(runCursor);
            runCursor.close();
            // The inherited vehicleId comes from the run record, so the form works on the run's
            // vehicle.
            this.vehicleId = this.runRecord.getVehicleId();
        }
        this.mainActivity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
        this.layoutId = R.layout.fragment_run_review_vehicle_detail;
    }

    @Override
    protected void attachKeyListener(View vehicleView) {
        vehicleView.setOnKeyListener(new ReviewBackKeyListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.runDatabase.close();
    }

    @Override
    public void onEditStateChanged(boolean state) {
        super.onEditStateChanged(state);
        // Whatever the new edit state, nickname, camera and VIN stay disabled here, so only the
        // remaining fields can change.
        setNicknameEnabled(false);
        setCameraButtonVisible(false);
        setVinEnabled(false);
        if (this.mainActivity != null) {
            this.mainActivity.setDrawerOpen(true);
        }
        this.editAppbar.updateNavigationIcon();
    }

    @Override
    protected void saveChanges(VehicleDataDao dao) {
        if (this.imageChanged) {
            savePicture(dao);
        } else if (this.existingVehicle && new File(this.profilePicturePath).length() > 0) {
            this.imagePath = this.profilePicturePath;
        }
        if (this.vinChanged) {
            saveVin(dao);
        }
        Cursor runCursor;
        // Example: if three runs share the vehicle, this run is repointed to a vehicle built from
        // the form, so the other two keep the old data. If it is the only run, the row is updated
        // in place. A count of zero, or a vehicle that did not exist, writes nothing further here.
        if (this.existingVehicle) {
            runCursor = this.runDatabase.queryRunsByVehicleId(this.vehicleId);
            if (runCursor.getCount() > 1) {
                this.runDatabase.updateVehicleId(this.runId, buildVehicleFromForm(dao));
            } else if (runCursor.getCount() == 1) {
                saveVehicleFields(dao);
            }
            runCursor.close();
        }
    }

    @Override
    public void onNavigationClick() {
        // Back navigation pops the fragment only outside edit mode.
        if (!this.editMode) {
            this.mainActivity.getSupportFragmentManager().popBackStack();
        }
    }

    // True while every field still holds its saved value and the picture is unchanged
    @Override
    public boolean isFormUnchanged() {
        // Field k is compared with savedValues at k + savedOffset; with an offset of 2 and three
        // fields, entries 2 to 4 are checked. StringUtils.equals counts two nulls as equal.
        for (int i = this.savedOffset; i < this.editFields.size() + this.savedOffset; i++) {
            if (!StringUtils.equals(this.savedValues.get(i), this.editFields.get(i - this.savedOffset).editText.getText().toString())) {
                return false;
            }
        }
        if (!this.imageChanged) {
            return true;
        }
        return false;
    }
}
