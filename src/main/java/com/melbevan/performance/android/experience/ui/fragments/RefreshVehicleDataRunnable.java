/*
 * Rebuilds the sensor screen's text labels and its acceleration meter from the vendor service's
 * current readings, one pass per run. Each reading comes from a store object on
 * fragment.vendorService, is formatted, and is written into a TextView held by the
 * SensorDataFragment. Most values sit next to a second label that shows that signal's rate through
 * fragment.df. Before they are shown, the accelerometer and gyroscope axes pass through the
 * fragment's sample buffers, so those labels show running means.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import app.telemetry.DataType;

import com.melbevan.performance.android.experience.storage.AccelerometerData;
import com.melbevan.performance.android.experience.storage.GyroscopeDataHolder;
import com.melbevan.performance.android.experience.util.DisplayFormatter;

/**
* <p>{@code RefreshVehicleDataRunnable} refreshes the all the UI with vehicle data</p>
* {@see Runnable}
*/
class RefreshVehicleDataRunnable implements Runnable {
    /**
     * Holds a reference to the fragment, not a copy: each pass reads its views, buffers, df and
     * handler afresh, so replacing any of them on the fragment takes effect on the next tick.
     */
    final SensorDataFragment fragment;
    RefreshVehicleDataRunnable(SensorDataFragment fragment){
        this.fragment = fragment;
    }
    /**
     * Runs on fragment.handler. It rebuilds every label from the latest vendor service readings,
     * then posts itself again while vendorBound stays true.
     */
    public void run() {

        // With no vendor service, the labels keep their last text. The service connection posts
        // this again once the service is bound.
        if (fragment.vendorService != null) {

            //GPS Data

            fragment.tvLocationFrequency.setText("Location Freq(Hz): " + fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.LOCATION)));

            // Bearing text goes through the fragment's formatValue rather than df, so it follows a
            // different format from the rate labels.
            fragment.tvInstantHeading.setText("Instant Heading: "
                    + fragment.formatValue(fragment.vendorService.getLocationHolder().getBearingE6()));

            // Accelerometer Data

            fragment.tvAccelerationFrequency.setText("Accelerometer Freq(Hz): " + fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.ACCELEROMETER)));

            // Kept in a local because the same raw reading feeds the sample buffers here and the
            // acceleration meter at the end of the pass; the store getter is called only once per
            // run.
            final AccelerometerData accelerometer = fragment.vendorService.getAccelerometerStore();

            // Indexes 0, 1 and 2 hold the x, y and z axes, and each run adds exactly one reading
            // per axis.
            fragment.sampleBuffers[0].addValue(accelerometer.getAccelerationX());
            fragment.sampleBuffers[1].addValue(accelerometer.getAccelerationY());
            fragment.sampleBuffers[2].addValue(accelerometer.getAccelerationZ());

            // The label shows the buffer means, not the latest reading. %+5.0f forces a sign,
            // rounds to a whole number and pads to five characters, e.g. a mean of 3.6 prints as "
            // +4" and -12.4 prints as "  -12", so the columns keep their width as values change.
            final String a = String.format("x: %+5.0f y: %+5.0f z: %+5.0f",
                    fragment.sampleBuffers[0].getMean(), fragment.sampleBuffers[1].getMean(),
                    fragment.sampleBuffers[2].getMean());

            fragment.tvInstantAcceleration.setText("Instant Acceleration: " + a);

            // Gyroscope Data

            fragment.tvGyroFrequency.setText("Gyro Freq(Hz): "+ fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.GYROSCOPE)));

            // Follows the accelerometer pattern, with its own sampleBuffersB array for x, y and z
            // rotation; %+7.0f below pads each axis to seven characters, e.g. 250.3 prints as "
            // +250".
            final GyroscopeDataHolder gyroscopeDataHolder = fragment.vendorService.getGyroscopeStore();

            fragment.sampleBuffersB[0].addValue(gyroscopeDataHolder.getRotationX());
            fragment.sampleBuffersB[1].addValue(gyroscopeDataHolder.getRotationY());
            fragment.sampleBuffersB[2].addValue(gyroscopeDataHolder.getRotationZ());

            final String gyroscopeString = String.format("x: %+7.0f y: %+7.0f z: %+7.0f",
                    fragment.sampleBuffersB[0].getMean(), fragment.sampleBuffersB[1].getMean(),
                    fragment.sampleBuffersB[2].getMean());

            fragment.tvInstantGyro.setText("Gyro: " + gyroscopeString);

            // Steering Wheel Data

            fragment.tvSteeringWheelAngle.setText("Steering Wheel Angle: "
                    + fragment.vendorService.getSteeringWheelStore().getSteeringWheelAngle());

            // Every rate label goes through df, so all frequencies share one number
            // format.
            fragment.tvSteeringWheelFrequency.setText("Steering Wheel Angle Freq(Hz): " + fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.STEERING_WHEEL)));

            // Speed and RPM Data

            fragment.tvInstantSpeedRpm.setText("Instant Speed: " + DisplayFormatter.formatSpeedKmh(fragment.vendorService
                    .getSpeedStore().getSpeedKmphE1()) + " | " + DisplayFormatter.formatSpeedMph(fragment.vendorService
                    .getSpeedStore().getSpeedKmphE1()) + " / Rpm:" + fragment.vendorService.getRpmStore().getRpm());

            // Speed and RPM share one value label but get separate rate labels, because each reads
            // its own DataType.
            fragment.tvSpeedFrequency.setText("Speed Freq(Hz): " + fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.SPEED)));

            fragment.tvRpmFrequency.setText("RPM Freq(Hz): " + fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.RPM)));

            //Gear and Pedal data
            fragment.tvGearAccPedal.setText("Gear: Auto - " + fragment.vendorService.getGearStore().getGear() + " / AccPedal: " +
                          fragment.vendorService.getAccelPedalStore().getAccelPedalPercent());

            // Brake percent comes straight from its store with no formatting or averaging, so it
            // prints with Java's default string conversion for its type.
            fragment.tvBrakePedal.setText("Brake Pedal: " +
                    fragment.vendorService.getBrakePedalStore().getBrakePedalPercent());

            fragment.tvGearFrequency.setText("Gear Freq(Hz): "+ fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.GEAR)));

            // The rate shown for the pedals is the ACC_PEDAL signal's; the brake pedal's own rate
            // is not read in this pass.
            fragment.tvPedalsFrequency.setText("Pedal Freq(Hz): "+ fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.ACC_PEDAL)));
            //Tire pressure and Fuel
            fragment.tvTirePressure.setText("Tire Pressure: " + fragment.describeTirePressure());
            // Tire pressure, fuel and wheel text come from fragment helpers, not from a single
            // vendor service getter.
            fragment.tvTirePressureFrequency.setText("Tire Pressure Freq(Hz): " + fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.TIRE_PRESSURE)));

            fragment.tvFuel.setText("Fuel: " + fragment.describeFuel());
            fragment.tvFuelFrequency.setText("Fuel Freq(Hz): " + fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.FUEL)));

            fragment.tvOutsideTemp.setText("Outside Temp: "
                    + fragment.vendorService.getOutsideTempStore().getTemp());
            fragment.tvOutsideTempFrequency.setText("Outside Temp Freq(Hz): " + fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.OUTSIDE_TEMP)));

            fragment.tvWheel.setText("Wheel: " + fragment.describeBrakes());
            fragment.tvWheelFrequency.setText("Wheel Freq(Hz): " + fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.WHEEL)));

            fragment.tvSteeringWheelTorque.setText("Steering Wheel Torque: " + fragment.vendorService
                    .getSteeringTorqueStore().getSteeringWheelTorqueNm());
            fragment.tvSteeringWheelTorqueFrequency.setText("Steering Wheel Torque Freq(Hz): " + fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.STEERING_WHEEL_TORQUE)));

            fragment.tvEngineOil.setText("Engine Oil Temp:  " + fragment.vendorService
                    .getEngineOilStore().getEngineOilTempC() + " / " + "Pressure:  " + fragment.vendorService
                    .getEngineOilStore().getPressurePa());

            fragment.tvEngineOilFrequency.setText("Engine Oil Freq(Hz): " + fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.ENGINE_OIL)));

            fragment.tvCoolantTemp.setText("Coolant Temp:  " + fragment.vendorService
                    .getCoolantTempStore().getTempC());

            fragment.tvCoolantTempFrequency.setText("Coolant Temp Freq(Hz): " + fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.COOLANT_TEMP)));

            fragment.tvTransmissionOil.setText("Transmission Oil:  " + fragment.vendorService
                    .getSteeringStore().getTempC());
            fragment.tvTransmissionOilFrequency.setText("Transmission Oil Freq(Hz): " + fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.TRANSMISSION_OIL)));

            fragment.tvRearDiffOil.setText("Rear Differential Oil:  " + fragment.vendorService
                    .getRearDiffOilStore().getTemp());

            fragment.tvRearDiffOilFrequency.setText("Rear Differential Oil Freq(Hz): " + fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.REAR_DIFFERENTIAL_OIL)));

            // Like the oil, coolant, boost and torque values, vacuum is concatenated unformatted,
            // so its text is whatever the getter's type prints, unlike the df-formatted rate
            // beside it.
            fragment.tvEngineVacuum.setText("Engine Vacuum:  " + fragment.vendorService
                    .getEngineVacuumStore().getPressureMmHg());

            fragment.tvEngineVacuumFrequency.setText("Engine Vacuum Freq(Hz): " + fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.ENGINE_VACUUM)));

            fragment.tvEngineBoost.setText("Engine Boost:  " + fragment.vendorService
                    .getEngineBoostStore().getPressureKPa());

            fragment.tvEngineBoostFrequency.setText("Engine Boost Freq(Hz): " + fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.ENGINE_BOOST)));

            fragment.tvEngineTorque.setText("Engine Torque:  " + fragment.vendorService
                    .getEngineTorqueStore().getTorqueNm());

            fragment.tvEngineTorqueFrequency.setText("Engine Torque Freq(Hz): " + fragment.df
                    .format(fragment.vendorService.getSignalValue(DataType.ENGINE_TORQUE)));

            // The meter takes the raw accelerometer x and y from this pass, not the buffer means
            // shown in the label, so it follows each single reading while the text shows averages.
            // It is set last, after every label.
            fragment.accelerationMeter.setPosition(accelerometer.getAccelerationX(), accelerometer.getAccelerationY());
        }

        // Repeats roughly 30 times per second while vendorBound is on
        if (fragment.vendorBound) {
            // The same instance reposts itself, so clearing vendorBound stops the cycle after the
            // current run. Posting another instance would run two cycles at once.
            fragment.handler.postDelayed(this, 33L);
        }
    }
}
