/*
 * Shows statistics for one stored run next to live vehicle readings. newInstance puts the run id
 * in the arguments. onCreate reads that id, opens the run, location, accelerometer and calibration
 * stores, and creates a main-thread Handler. onCreateView binds the views, shows the run title and
 * summary, and sets the G-meter reference from the latest calibration. onResume binds
 * VendorExtensionManagerService through a VendorServiceConnection and posts a
 * RefreshVehicleDataRunnable; onPause cancels the posts and releases the service. Both helpers are
 * built with this fragment, and the package-private views, buffers, handler and service fields are
 * the state they can reach.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.AccelCalibDataDbAdapter;
import com.melbevan.performance.android.experience.storage.AccelerometerDataDao;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.services.RunLauncher;
import com.melbevan.performance.android.experience.services.vendorextension.RunResultReceiver;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;
import com.melbevan.performance.android.experience.ui.utilities.GMeter;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * RunResultListener is implemented with empty callbacks, so run events change nothing here; button
 * clicks arrive through onClick.
 */
public class SensorDataFragment extends Fragment implements View.OnClickListener, RunResultReceiver.RunResultListener {
    TextView tvAccelerationFrequency;
    TextView tvFuelFrequency;
    TextView tvFuel;
    private TextView tvNumberOfDatapoints;
    private final String labelDatapoints = "# of Datapoints: ";
    TextView tvLocationFrequency;
    private TextView tvAverageHeading;
    private final String labelAverageHeading = "Average Heading: ";
    private TextView tvAverageAcceleration;
    private final String labelAverageAcceleration = "Average Acceleration: ";
    TextView tvRpmFrequency;
    private Button btnRefresh;
    TextView tvGyroFrequency;
    /**
     * Window length shared by all six statistics buffers.
     */
    private final int bufferSize = 50;
    /**
     * A DescriptiveStatistics built with a window keeps only the most recent bufferSize values and
     * drops the oldest once 50 are held.
     */
    DescriptiveStatistics[] sampleBuffers = new DescriptiveStatistics[] {
            new DescriptiveStatistics(bufferSize),
            new DescriptiveStatistics(bufferSize),
            new DescriptiveStatistics(bufferSize)
    };
    TextView tvRearDiffOil;
    private final String labelInstantHeading = "Instant Heading: ";
    private final String labelLocationFreq = "Location Freq(Hz): ";
    private final String labelAccelFreq = "Accelerometer Freq(Hz): ";
    private final String labelInstantAcceleration = "Instant Acceleration: ";
    private final String labelSteeringAngle = "Steering Wheel Angle: ";
    private final String labelSteeringAngleFreq = "Steering Wheel Angle Freq(Hz): ";
    private final String labelInstantSpeed = "Instant Speed: ";
    private final String labelSpeedFreq = "Speed Freq(Hz): ";
    private final String labelSpeedRpmSeparator = " / Rpm:";
    private final String labelRpmFreq = "RPM Freq(Hz): ";
    private final String labelGearFreq = "Gear Freq(Hz): ";
    private final String labelPedalFreq = "Pedal Freq(Hz): ";
    private final String labelGearAuto = "Gear: Auto - ";
    private final String labelAccPedalSeparator = " / AccPedal: ";
    private final String labelBrakePedal = "Brake Pedal: ";
    private final String labelTirePressureFreq = "Tire Pressure Freq(Hz): ";
    private final String labelTirePressure = "Tire Pressure: ";
    private final String labelFuelFreq = "Fuel Freq(Hz): ";
    private final String labelFuel = "Fuel: ";
    private final String labelOutsideTemp = "Outside Temp: ";
    private final String labelOutsideTempFreq = "Outside Temp Freq(Hz): ";
    private final String labelWheelFreq = "Wheel Freq(Hz): ";
    private final String labelWheel = "Wheel: ";
    private final String labelGyroFreq = "Gyro Freq(Hz): ";
    private final String labelGyro = "Gyro: ";
    private final String labelSteeringTorque = "Steering Wheel Torque: ";
    private final String labelSteeringTorqueFreq = "Steering Wheel Torque Freq(Hz): ";
    private final String labelEngineOil = "Engine Oil Temp:  ";
    private final String labelOilPressureSeparator = " / Pressure:  ";
    private final String labelEngineOilFreq = "Engine Oil Freq(Hz): ";
    private final String labelCoolantTemp = "Coolant Temp:  ";
    private final String labelCoolantTempFreq = "Coolant Temp Freq(Hz): ";
    private final String labelTransmissionOil = "Transmission Oil:  ";
    private final String labelTransmissionOilFreq = "Transmission Oil Freq(Hz): ";
    private final String labelRearDiffOil = "Rear Differential Oil:  ";
    private final String labelRearDiffOilFreq = "Rear Differential Oil Freq(Hz): ";
    private final String labelEngineVacuum = "Engine Vacuum:  ";
    private final String labelEngineVacuumFreq = "Engine Vacuum Freq(Hz): ";
    private final String labelEngineBoost = "Engine Boost:  ";
    private final String labelEngineBoostFreq = "Engine Boost Freq(Hz): ";
    private final String labelEngineTorque = "Engine Torque:  ";
    private final String labelEngineTorqueFreq = "Engine Torque Freq(Hz): ";

    /**
     * A second set of three rolling windows of the same size, kept apart from sampleBuffers.
     */
    DescriptiveStatistics[] sampleBuffersB = new DescriptiveStatistics[] {
            new DescriptiveStatistics(bufferSize),
            new DescriptiveStatistics(bufferSize),
            new DescriptiveStatistics(bufferSize)
    };

    /**
     * Source of accelerometer calibration vectors; onDestroy sets it to null, which updateMeter
     * checks.
     */
    private AccelCalibDataDbAdapter accelCalibDb;

    TextView tvCoolantTempFrequency;
    TextView tvEngineVacuumFrequency;
    TextView tvSteeringWheelFrequency;
    Handler handler;
    TextView tvSpeedFrequency;
    TextView tvCoolantTemp;
    TextView tvSteeringWheelAngle;
    TextView tvSteeringWheelTorqueFrequency;
    TextView tvGearFrequency;
    TextView tvEngineOil;
    /**
     * Listener registered on the vendor service; stopListening removes it and clears the field.
     */
    VendorExtensionManagerService.Listener vendorListener;
    private MainActivity mainActivity;
    private TextView tvRunTitle;

    private Cursor locationCursor;
    private Cursor accelerometerCursor;
    private Cursor runCursor;

    GMeter accelerationMeter;
    /**
     * Pads to at least three integer digits with one decimal, so 12.345678 prints as 012.3.
     */
    final NumberFormat df = new DecimalFormat("#000.0");
    private RunDbAdapter runDb;
    /**
     * Stays at its default of 0 when the fragment has no arguments.
     */
    private long runId;
    TextView tvInstantHeading;
    TextView tvInstantAcceleration;
    TextView tvSteeringWheelTorque;
    TextView tvEngineOilFrequency;
    TextView tvTransmissionOil;
    TextView tvTransmissionOilFrequency;
    TextView tvRearDiffOilFrequency;
    TextView tvEngineVacuum;
    TextView tvEngineBoost;
    TextView tvEngineBoostFrequency;
    TextView tvEngineTorque;
    TextView tvEngineTorqueFrequency;
    TextView tvInstantSpeedRpm;
    TextView tvGearAccPedal;
    TextView tvBrakePedal;
    TextView tvPedalsFrequency;
    TextView tvTirePressure;
    TextView tvTirePressureFrequency;
    TextView tvOutsideTemp;
    TextView tvOutsideTempFrequency;
    TextView tvWheel;
    VendorExtensionManagerService vendorService;
    TextView tvWheelFrequency;
    TextView tvInstantGyro;
    private static final String ARG_PARAM_ID = "param_id";
    /**
     * Prevents a second bind in startListening and tells stopListening whether there is a service
     * to release; stopListening resets it to false.
     */
    boolean vendorBound = false;
    private ServiceConnection serviceConnection;
    private RunHolder runHolder;
    private LocationDataStore locationDataStore;
    private AccelerometerDataDao accelerometerDao;
    private Button btnCalibrateAccelerometer;

    public SensorDataFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param arg_runId Run's ID that this fragment will display.
     * @return A new instance of fragment SensorDataFragment.
     */
    public static SensorDataFragment newInstance(long arg_runId) {
        // Fragment arguments survive recreation of the fragment, which is why the id travels in a
        // Bundle rather than through a constructor.
        SensorDataFragment fragment = new SensorDataFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM_ID, arg_runId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns early once the calibration store is gone, so it is a no-op after onDestroy.
     */
    private void updateMeter(GMeter meter) {
        if (accelCalibDb == null) {
            return;
        }
        Cursor latestVector;
        latestVector = accelCalibDb.queryLatest();
        if (latestVector.getCount() >= 1) {
            latestVector.moveToFirst();
            // Columns 2 and 3 of the latest calibration row give the reference X and Y. An empty
            // result leaves the meter's reference unchanged.
            final int x = latestVector.getInt(2);
            final int y = latestVector.getInt(3);
            meter.setReferenceX(x);
            meter.setReferenceY(y);
        }
    }

    // Scales the stored integer value down by 10^6
    final String formatValue(int value)
    {
        // For example, 12345678 becomes 12.345678 and formats as 012.3; the division is done in
        // double, so it cannot overflow.
        return df.format((value / 1E06));
    }

    /**
     * Builds its text from the vendor service's fuel store, so it needs the bound service;
     * vendorService is null before binding and after stopListening. The %% prints a literal
     * percent sign, giving text such as Level = 3, % = 40, Range = 120.
     */
    final String describeFuel() {
        final int level = vendorService.getFuelStore().getFuelLevelLow();
        final int percent = vendorService.getFuelStore().getFuelPercentage();
        final int range = vendorService.getFuelStore().getRange();
        return String.format("Level = %d, %% = %d, Range = %d", level, percent, range);
    }

    /**
     * Has the same precondition as describeFuel. It reports the pressure tell-tale followed by six
     * per-tyre values, including the two inner rear positions.
     */
    final String describeTirePressure() {
        final int tt = vendorService.getTirePressureStore().getPressureTellTale();
        final int lf = vendorService.getTirePressureStore().getLeftFront();
        final int rf = vendorService.getTirePressureStore().getRightFront();
        final int rr = vendorService.getTirePressureStore().getRightRear();
        final int lr = vendorService.getTirePressureStore().getLeftRear();
        final int irr = vendorService.getTirePressureStore().getInnerRightRear();
        final int ilr = vendorService.getTirePressureStore().getInnerLeftRear();

        return String.format("TT: %d, LF: %d, RF: %d, RR: %d, LR: %d, IRR: %d, ILR: %d", tt, lf, rf, rr, lr, irr, ilr);
    }

    /**
     * Despite its name, it formats the wheel store's four rotation counts followed by its four
     * direction values; it also needs the bound service.
     */
    final String describeBrakes() {
        final int rcFr = vendorService.getWheelStore().getWhlRotatCntFr();
        final int rcFl = vendorService.getWheelStore().getWhlRotatCntFl();
        final int rcRr = vendorService.getWheelStore().getWhlRotatCntRr();
        final int rcRl = vendorService.getWheelStore().getWhlRotatCntRl();
        final int daRr = vendorService.getWheelStore().getWhlDirActlRr();
        final int daFl = vendorService.getWheelStore().getWhlDirActlFl();
        final int daFr = vendorService.getWheelStore().getWhlDirActlFr();
        final int daRl = vendorService.getWheelStore().getWhlDirActlRl();

        return String.format("RcFr %d, RcFl: %d, RcRr: %d, RcRl: %d, DaRr: %d, DaFl: %d, DaFr: %d, DaRl: %d",
                rcFr, rcFl, rcRr, rcRl,
                daRr, daFl, daFr, daRl);
    }

    /**
     * Each call makes a new connection object. startListening keeps it in serviceConnection so
     * that stopListening unbinds that same instance.
     */
    private ServiceConnection createServiceConnection() {
        return new VendorServiceConnection(this);
    }

    /**
     * Re-queries both summaries for runId on each call and replaces the cursor fields. Column 0 of
     * each cursor is shown as a count, written as location + accelerometer. Location column 1 is
     * scaled by formatValue and shown as the heading, and accelerometer columns 1 to 3 give x, y
     * and z.
     */
    private void refreshValues() {
        locationCursor = locationDataStore.queryRunStats(runId);
        accelerometerCursor = accelerometerDao.summarizeRun(runId);
        tvNumberOfDatapoints.setText(labelDatapoints + locationCursor.getString(0) + " + " +
                accelerometerCursor.getString(0));
        tvAverageHeading.setText(labelAverageHeading + formatValue(locationCursor.getInt(1)));
        String value = "x: " + accelerometerCursor.getString(1) + " y: " + accelerometerCursor.getString(2) +
                " z: " + accelerometerCursor.getString(3);
        tvAverageAcceleration.setText(labelAverageAcceleration + value);
    }

    /* RunResultListener Implementation ---------------------------------------------------------- */

    @Override
    public void onRunCreated(final long newRunId) {
        /* Intentionally left blank */
    }

    @Override
    public void onCollectionStarted(final long newRunId) {
        /* Intentionally left blank */
    }

    @Override
    public void onCollectionStopped() {
        /* Intentionally left blank */
    }

    @Override
    public void onActionResult(final RunLauncher.ResultCode resultCode) {
        /* Intentionally left blank */
    }

    /**
     * A single Runnable instance, so removeCallbacks in stopListening can cancel whatever
     * startListening posted.
     */
    Runnable refreshTask = new RefreshVehicleDataRunnable(this);
    /**
     * Called from onResume. BIND_AUTO_CREATE creates the service if it is not running. The refresh
     * task is posted whether or not a bind was needed, and it relies on the handler created in
     * onCreate.
     */
    void startListening() {
        if (!vendorBound) {
            serviceConnection = createServiceConnection();
            final Intent bind = new Intent(getActivity(), VendorExtensionManagerService.class);
            getContext().bindService(bind, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        handler.post(refreshTask);
    }

    /**
     * Called from onPause. Pending refresh posts are cancelled first, and the listener is removed
     * before the service is stopped and unbound. Clearing the fields lets the next startListening
     * bind again.
     */
    void stopListening() {
        handler.removeCallbacks(refreshTask);
        if (vendorBound) {
            vendorService.removeListener(vendorListener);
            vendorListener = null;
            vendorService.stopService();
            getContext().unbindService(serviceConnection);
            vendorBound = false;
            vendorService = null;
            serviceConnection = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the refresh button is acted on; the calibration button is also registered with this
        // listener but has no branch here.
        if (view.getId() == R.id.btn_refresh) {
            refreshValues();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.runId = getArguments().getLong(ARG_PARAM_ID);
        }

        this.runDb = new RunDbAdapter(getActivity());
        this.runDb.open();

        this.locationDataStore = new LocationDataStore(getActivity());
        this.locationDataStore.open();

        this.accelerometerDao = new AccelerometerDataDao(this.getActivity());
        this.accelerometerDao.open();

        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = (MainActivity)getActivity();
        // A main-looper Handler makes refreshTask run on the UI thread, where views may be
        // updated.
        handler = new Handler(getActivity().getMainLooper());
        // onResume later sets this back to false.
        setHasOptionsMenu(true);

        accelCalibDb = new AccelCalibDataDbAdapter(getActivity());
        accelCalibDb.open();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With attachToRoot false, the container only supplies layout parameters and the fragment
        // manager attaches the view.
        final View view = inflater.inflate(R.layout.fragment_sensor_data, container, false);

        tvRunTitle = view.findViewById(R.id.tv_run_title);
        tvNumberOfDatapoints = view.findViewById(R.id.tv_number_of_datapoints);
        tvAverageHeading = view.findViewById(R.id.tv_average_heading);
        btnRefresh = view.findViewById(R.id.btn_refresh);
        tvInstantHeading = view.findViewById(R.id.tv_instant_heading);
        tvInstantAcceleration = view.findViewById(R.id.tv_instant_acceleration);
        tvSteeringWheelAngle = view.findViewById(R.id.tv_steering_wheel_angle);
        tvSteeringWheelFrequency = view.findViewById(R.id.tv_steering_wheel_frequency);
        tvInstantSpeedRpm = view.findViewById(R.id.tv_instant_speed_rpm);
        tvSpeedFrequency = view.findViewById(R.id.tv_speed_frequency);
        tvRpmFrequency = view.findViewById(R.id.tv_rpm_frequency);
        tvGearAccPedal = view.findViewById(R.id.tv_gear_accpedal);
        tvBrakePedal = view.findViewById(R.id.tv_brake_pedal);
        tvGearFrequency = view.findViewById(R.id.tv_gear_frequency);
        tvPedalsFrequency = view.findViewById(R.id.tv_pedals_frequency);
        tvTirePressure = view.findViewById(R.id.tv_tire_pressure);
        tvTirePressureFrequency = view.findViewById(R.id.tv_tire_pressure_frequency);
        tvFuel = view.findViewById(R.id.tv_fuel);
        tvFuelFrequency = view.findViewById(R.id.tv_fuel_frequency);
        tvOutsideTemp = view.findViewById(R.id.tv_outside_temp);
        tvOutsideTempFrequency = view.findViewById(R.id.tv_outside_temp_frequency);
        tvWheel = view.findViewById(R.id.tv_wheel);
        tvWheelFrequency = view.findViewById(R.id.tv_wheel_frequency);
        tvLocationFrequency = view.findViewById(R.id.tv_location_frequency);
        tvAccelerationFrequency = view.findViewById(R.id.tv_acceleration_frequency);
        tvAverageAcceleration = view.findViewById(R.id.tv_average_acceleration);
        accelerationMeter = view.findViewById(R.id.gmv_acceleration);
        btnCalibrateAccelerometer = view.findViewById(R.id.btn_calibrateAccelerometer);
        tvInstantGyro = view.findViewById(R.id.tv_instant_gyro);
        tvGyroFrequency = view.findViewById(R.id.tv_gyro_frequency);
        tvSteeringWheelTorque = view.findViewById(R.id.tv_steering_wheel_torque);
        tvSteeringWheelTorqueFrequency = view.findViewById(R.id.tv_steering_wheel_torque_frequency);
        tvEngineOil               = view.findViewById(R.id.tv_engine_oil               );
        tvEngineOilFrequency      = view.findViewById(R.id.tv_engine_oil_frequency     );
        tvCoolantTemp             = view.findViewById(R.id.tv_coolant_temp             );
        tvCoolantTempFrequency    = view.findViewById(R.id.tv_coolant_temp_frequency   );
        tvTransmissionOil         = view.findViewById(R.id.tv_transmission_oil         );
        tvTransmissionOilFrequency= view.findViewById(R.id.tv_transmission_oil_frequency);
        tvRearDiffOil             = view.findViewById(R.id.tv_rear_differential_oil    );
        tvRearDiffOilFrequency    = view.findViewById(R.id.tv_rear_differential_oil_frequency);
        tvEngineVacuum            = view.findViewById(R.id.tv_engine_vacuum            );
        tvEngineVacuumFrequency   = view.findViewById(R.id.tv_engine_vacuum_frequency  );
        tvEngineBoost             = view.findViewById(R.id.tv_engine_boost             );
        tvEngineBoostFrequency    = view.findViewById(R.id.tv_engine_boost_frequency   );
        tvEngineTorque            = view.findViewById(R.id.tv_engine_torque            );
        tvEngineTorqueFrequency   = view.findViewById(R.id.tv_engine_torque_frequency  );

        btnRefresh.setOnClickListener(this);
        btnCalibrateAccelerometer.setOnClickListener(this);

        // Must follow the view lookups, since the title, summary and meter steps below write into
        // those views. The run is read without its image.
        runCursor = runDb.queryRunByIdNoImage(this.runId);
        this.runHolder = RunHolder.fromCursor(runCursor);

        tvRunTitle.setText(runHolder.getTitle());
        refreshValues();
        updateMeter(accelerationMeter);
        return view;
    }

    @Override
    public void onDestroy() {
        // Closes the run, calibration and location stores opened in onCreate and drops the
        // references; updateMeter returns early once accelCalibDb is null.
        super.onDestroy();
        this.runDb.close();
        this.runDb = null;
        accelCalibDb.close();
        accelCalibDb = null;
        this.locationDataStore.close();
        this.locationDataStore = null;
    }

    @Override
    public void onDestroyView() {
        // Clears the view references set in onCreateView so the fragment keeps no hold on the
        // destroyed hierarchy; the next onCreateView assigns them again.
        super.onDestroyView();
        tvRunTitle = null;
        tvNumberOfDatapoints = null;
        tvAverageHeading = null;
        btnRefresh = null;
        tvInstantHeading = null;
        tvInstantAcceleration = null;
        tvSteeringWheelAngle = null;
        tvSteeringWheelFrequency = null;
        tvInstantSpeedRpm = null;
        tvSpeedFrequency = null;
        tvRpmFrequency = null;
        tvGearAccPedal = null;
        tvBrakePedal = null;
        tvGearFrequency = null;
        tvPedalsFrequency = null;
        tvTirePressure = null;
        tvTirePressureFrequency = null;
        tvFuel = null;
        tvFuelFrequency = null;
        tvOutsideTemp = null;
        tvOutsideTempFrequency = null;
        tvWheel = null;
        tvWheelFrequency = null;
        tvLocationFrequency = null;
        tvAccelerationFrequency = null;
        tvAverageAcceleration = null;
        accelerationMeter = null;
        btnCalibrateAccelerometer = null;
        tvInstantGyro = null;
        tvGyroFrequency = null;
        tvSteeringWheelTorque = null;
        tvSteeringWheelTorqueFrequency = null;
        tvEngineOil               = null;
        tvEngineOilFrequency      = null;
        tvCoolantTemp             = null;
        tvCoolantTempFrequency    = null;
        tvTransmissionOil         = null;
        tvTransmissionOilFrequency= null;
        tvRearDiffOil             = null;
        tvRearDiffOilFrequency    = null;
        tvEngineVacuum            = null;
        tvEngineVacuumFrequency   = null;
        tvEngineBoost             = null;
        tvEngineBoostFrequency    = null;
        tvEngineTorque            = null;
        tvEngineTorqueFrequency   = null;
        btnRefresh = null;

        btnCalibrateAccelerometer = null;
    }

    @Override
    public void onPause() {
        // Pairs with onResume, so binding and refresh posts exist only while the fragment is
        // resumed.
        super.onPause();
        this.stopListening();
        }

        @Override
        public void onResume () {
            super.onResume();
            setHasOptionsMenu(false);
            startListening();
    }

}
