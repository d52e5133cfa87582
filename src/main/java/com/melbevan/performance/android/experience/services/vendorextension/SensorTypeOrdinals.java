package com.melbevan.performance.android.experience.services.vendorextension;

import app.telemetry.DataType;

/**
 * Maps each DataType ordinal to a dense case number from 1 to 20. Slots left at 0 match no case.
 */
class SensorTypeOrdinals
{
  // maps each DataType ordinal to its switch case index
  static final int[] SENSOR_TYPE_SWITCH = new int[DataType.values().length];

  /**
   * Each entry is guarded on its own, so a constant missing from DataType at run time leaves
   * only its slot at 0. Class initialization does not fail.
   */
  static
  {
    try {
      SENSOR_TYPE_SWITCH[DataType.LOCATION.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.ACCELEROMETER.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.GYROSCOPE.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.GEAR.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.ACC_PEDAL.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.SPEED.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.RPM.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.TIRE_PRESSURE.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.FUEL.ordinal()] = 9;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.OUTSIDE_TEMP.ordinal()] = 10;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.WHEEL.ordinal()] = 11;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.STEERING_WHEEL.ordinal()] = 12;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.STEERING_WHEEL_TORQUE.ordinal()] = 13;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.ENGINE_OIL.ordinal()] = 14;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.COOLANT_TEMP.ordinal()] = 15;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.TRANSMISSION_OIL.ordinal()] = 16;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.REAR_DIFFERENTIAL_OIL.ordinal()] = 17;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.ENGINE_VACUUM.ordinal()] = 18;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.ENGINE_BOOST.ordinal()] = 19;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[DataType.ENGINE_TORQUE.ordinal()] = 20;
    } catch (NoSuchFieldError e) {}
  }
}
