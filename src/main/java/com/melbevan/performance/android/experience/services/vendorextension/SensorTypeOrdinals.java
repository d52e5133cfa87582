package com.melbevan.performance.android.experience.services.vendorextension;

import app.telemetry.SensorType;

/**
 * Maps each SensorType ordinal to a dense case number from 1 to 20. Slots left at 0 match no case.
 */
class SensorTypeOrdinals
{
  // maps each SensorType ordinal to its switch case index
  static final int[] SENSOR_TYPE_SWITCH = new int[SensorType.values().length];

  /**
   * Each entry is guarded on its own, so a constant missing from SensorType at run time leaves
   * only its slot at 0. Class initialization does not fail.
   */
  static
  {
    try {
      SENSOR_TYPE_SWITCH[SensorType.LOCATION.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.ACCELEROMETER.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.GYROSCOPE.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.GEAR.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.ACC_PEDAL.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.SPEED.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.RPM.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.TIRE_PRESSURE.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.FUEL.ordinal()] = 9;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.OUTSIDE_TEMP.ordinal()] = 10;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.WHEEL.ordinal()] = 11;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.STEERING_WHEEL.ordinal()] = 12;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.STEERING_WHEEL_TORQUE.ordinal()] = 13;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.ENGINE_OIL.ordinal()] = 14;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.COOLANT_TEMP.ordinal()] = 15;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.TRANSMISSION_OIL.ordinal()] = 16;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.REAR_DIFFERENTIAL_OIL.ordinal()] = 17;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.ENGINE_VACUUM.ordinal()] = 18;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.ENGINE_BOOST.ordinal()] = 19;
    } catch (NoSuchFieldError e) {}
    try {
      SENSOR_TYPE_SWITCH[SensorType.ENGINE_TORQUE.ordinal()] = 20;
    } catch (NoSuchFieldError e) {}
  }
}
