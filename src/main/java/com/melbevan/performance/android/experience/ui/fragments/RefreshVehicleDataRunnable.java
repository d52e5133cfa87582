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
    final SensorDataFragment fragment;
    RefreshVehicleDataRunnable(SensorDataFragment fragment){
        this.fragment = fragment;
    }
    /**
     * Runs on fragment.handler. It rebuilds every label from the latest black box readings, then
     * posts itself again while refreshing stays true.
     */
    public void run() {

        // With no black box, the labels keep their last text. The repost below still happens, so
        // the loop keeps polling until a black box is set.
        if (fragment.blackBox != null) {

            //GPS Data

            fragment.locationFrequencyText.setText("Location Freq(Hz): " + fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.LOCATION)));

            // The heading goes through the fragment's own formatter instead of being concatenated
            // raw.
            fragment.headingText.setText("Instant Heading: "
                    + fragment.formatHeading(fragment.blackBox.getLocationData().getHeading()));

            // Accelerometer Data

            fragment.accelerometerFrequencyText.setText("Accelerometer Freq(Hz): " + fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.ACCELEROMETER)));

            // Kept in a local so the filters and the graph point at the end use the same reading.
            final AccelerometerData accelerometer = fragment.blackBox.getAccelerometerData();

            // Filters 0, 1 and 2 hold the x, y and z axes. Each refresh adds one sample before the
            // value is read, so the text shows the filtered value, not the instant one.
            fragment.accelerationFilters[0].addSample(accelerometer.getAccelerationX());
            fragment.accelerationFilters[1].addSample(accelerometer.getAccelerationY());
            fragment.accelerationFilters[2].addSample(accelerometer.getAccelerationZ());

            // %+5.0f always prints a sign, rounds to whole units and pads to five characters, e.g.
            // 3.6 becomes "   +4". This keeps the columns steady as values change.
            final String a = String.format("x: %+5.0f y: %+5.0f z: %+5.0f",
                    fragment.accelerationFilters[0].getValue(), fragment.accelerationFilters[1].getValue(),
                    fragment.accelerationFilters[2].getValue());

            fragment.accelerationText.setText("Instant Acceleration: " + a);

            // Gyroscope Data

            fragment.gyroscopeFrequencyText.setText("Gyro Freq(Hz): "+ fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.GYROSCOPE)));

            final GyroscopeDataHolder gyroscopeDataHolder = fragment.blackBox.getGyroscopeData();

            // Uses the same x, y, z index order as the accelerometer filters.
            fragment.gyroscopeFilters[0].addSample(gyroscopeDataHolder.getRotationX());
            fragment.gyroscopeFilters[1].addSample(gyroscopeDataHolder.getRotationY());
            fragment.gyroscopeFilters[2].addSample(gyroscopeDataHolder.getRotationZ());

            // Width seven leaves room for larger magnitudes than the acceleration text, e.g.
            // -1234.4 prints as "  -1234".
            final String gyroscopeString = String.format("x: %+7.0f y: %+7.0f z: %+7.0f",
                    fragment.gyroscopeFilters[0].getValue(), fragment.gyroscopeFilters[1].getValue(),
                    fragment.gyroscopeFilters[2].getValue());

            fragment.gyroscopeText.setText("Gyro: " + gyroscopeString);

            // Steering Wheel Data

            fragment.steeringAngleText.setText("Steering Wheel Angle: "
                    + fragment.blackBox.getSteeringWheelData().getSteeringWheelAngle());

            // Every rate label goes through frequencyFormat, so all frequencies share one number
            // format.
            fragment.steeringFrequencyText.setText("Steering Wheel Angle Freq(Hz): " + fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.STEERING_WHEEL)));

            // Speed and RPM Data

            fragment.speedText.setText("Instant Speed: " + DisplayFormatter.formatSpeedKmh(fragment.blackBox
                    .getSpeedData().getSpeed()) + " | " + DisplayFormatter.formatSpeedMph(fragment.blackBox
                    .getSpeedData().getSpeed()) + " / Rpm:" + fragment.blackBox.getRpmData().getRpm());

            fragment.speedFrequencyText.setText("Speed Freq(Hz): " + fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.SPEED)));

            fragment.rpmFrequencyText.setText("RPM Freq(Hz): " + fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.RPM)));

            //Gear and Pedal data
            fragment.gearText.setText("Gear: Auto - " + fragment.blackBox.getGearData().getGear() + " / AccPedal: " +
                          fragment.blackBox.getAccPedalData().getPedalPosition());

            fragment.brakePedalText.setText("Brake Pedal: " +
                    fragment.blackBox.getBrakePedalData().getBrakePedalPercent());

            fragment.gearFrequencyText.setText("Gear Freq(Hz): "+ fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.GEAR)));

            fragment.pedalFrequencyText.setText("Pedal Freq(Hz): "+ fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.ACC_PEDAL)));
            //Tire pressure and Fuel
            fragment.tirePressureText.setText("Tire Pressure: " + fragment.formatTirePressure());
            // Tire pressure, fuel and wheel text come from fragment helpers, not from a single
            // black box getter.
            fragment.tirePressureFrequencyText.setText("Tire Pressure Freq(Hz): " + fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.TIRE_PRESSURE)));

            fragment.fuelText.setText("Fuel: " + fragment.formatFuel());
            fragment.fuelFrequencyText.setText("Fuel Freq(Hz): " + fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.FUEL)));

            fragment.outsideTempText.setText("Outside Temp: "
                    + fragment.blackBox.getOutsideTempData().getTemperature());
            fragment.outsideTempFrequencyText.setText("Outside Temp Freq(Hz): " + fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.OUTSIDE_TEMP)));

            fragment.wheelText.setText("Wheel: " + fragment.formatWheel());
            fragment.wheelFrequencyText.setText("Wheel Freq(Hz): " + fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.WHEEL)));

            fragment.steeringTorqueText.setText("Steering Wheel Torque: " + fragment.blackBox
                    .getSteeringTorqueData().getTorque());
            fragment.steeringTorqueFrequencyText.setText("Steering Wheel Torque Freq(Hz): " + fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.STEERING_WHEEL_TORQUE)));

            fragment.engineOilText.setText("Engine Oil Temp:  " + fragment.blackBox
                    .getEngineOilData().getTemperature() + " / " + "Pressure:  " + fragment.blackBox
                    .getEngineOilData().getPressure());

            fragment.engineOilFrequencyText.setText("Engine Oil Freq(Hz): " + fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.ENGINE_OIL)));

            fragment.coolantTempText.setText("Coolant Temp:  " + fragment.blackBox
                    .getCoolantTempData().getTemperature());

            fragment.coolantTempFrequencyText.setText("Coolant Temp Freq(Hz): " + fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.COOLANT_TEMP)));

            fragment.transmissionOilText.setText("Transmission Oil:  " + fragment.blackBox
                    .getTransmissionOilData().getTemperature());
            fragment.transmissionOilFrequencyText.setText("Transmission Oil Freq(Hz): " + fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.TRANSMISSION_OIL)));

            fragment.rearDiffOilText.setText("Rear Differential Oil:  " + fragment.blackBox
                    .getRearDifferentialOilData().getTemperature());

            fragment.rearDiffOilFrequencyText.setText("Rear Differential Oil Freq(Hz): " + fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.REAR_DIFFERENTIAL_OIL)));

            fragment.engineVacuumText.setText("Engine Vacuum:  " + fragment.blackBox
                    .getEngineVacuumData().getVacuum());

            fragment.engineVacuumFrequencyText.setText("Engine Vacuum Freq(Hz): " + fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.ENGINE_VACUUM)));

            fragment.engineBoostText.setText("Engine Boost:  " + fragment.blackBox
                    .getEngineBoostData().getBoost());

            fragment.engineBoostFrequencyText.setText("Engine Boost Freq(Hz): " + fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.ENGINE_BOOST)));

            fragment.engineTorqueText.setText("Engine Torque:  " + fragment.blackBox
                    .getEngineTorqueData().getEngineTorque());

            fragment.engineTorqueFrequencyText.setText("Engine Torque Freq(Hz): " + fragment.frequencyFormat
                    .format(fragment.blackBox.getFrequency(DataType.ENGINE_TORQUE)));

            // The graph gets the raw x and y, not the filtered values shown in the text.
            fragment.accelerationGraph.addPoint(accelerometer.getAccelerationX(), accelerometer.getAccelerationY());
        }

        // Repeats roughly 30 times per second while refreshing is on
        if (fragment.refreshing) {
            // The same instance reposts itself, so clearing refreshing stops the cycle after the
            // current run. Posting another instance would run two cycles at once.
            fragment.handler.postDelayed(this, 33L);
        }
    }
}
