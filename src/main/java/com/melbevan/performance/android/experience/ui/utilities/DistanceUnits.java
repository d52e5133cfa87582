/*
 * Converts raw distance, speed and altitude values into display strings in the unit system stored
 * under the "pref_units" preference. The constructor loads the factors and suffixes once, and
 * loadUnits must be called again to pick up a changed preference. The metric factors show that
 * distance and altitude inputs are metres and speed inputs are tenths of km/h.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melbevan.performance.android.experience.R;

import java.util.Locale;

/**
 * Utility methods for distance units
 */
public class DistanceUnits {

    private String unitPreference;

    private String speedSuffix;
    private String distanceSuffix;
    private String distanceLabel;
    private String altitudeSuffix;

    private float speedFactor;
    private float distanceFactor;
    private float altitudeFactor;

    public DistanceUnits(Context context) {
        loadUnits(context);
    }

    /**
     * Applies the same factor as formatSpeed, so raw 1000 gives 100.0 in metric or about 62.1 in
     * imperial.
     */
    public double toSpeedValue(int rawValue) {
        return rawValue * speedFactor;
    }

    public String getDistanceSuffix() {
        // Suffixes are stored with a leading space for concatenation; substring(1) strips it,
        // giving "mi" or "km".
        return distanceSuffix.substring(1);
    }

    public String formatDistance(float uiValue) {
        return formatDistanceValue(uiValue) + distanceSuffix;
    }

    public String formatDistanceValue(float uiValue) {
        // Locale.ENGLISH keeps a dot as the decimal separator; 5000 gives "5.000" in metric and
        // "3.107" in imperial.
        return String.format(Locale.ENGLISH, "%.3f", uiValue * distanceFactor);
    }

    public String formatDistanceLabel(float uiValue) {
        // No locale is passed, so the decimal separator follows the device setting, unlike the
        // other formatters.
        return String.format("%.2f", uiValue * distanceFactor) + " " + distanceLabel;
    }

    public String formatSpeed(Integer rawValue) {
        return String.format(Locale.ENGLISH, "%.1f", rawValue * speedFactor);
    }

    public String formatSpeedLong(Long rawValue) {
        return String.format(Locale.ENGLISH, "%.1f", rawValue * speedFactor) + speedSuffix;
    }

    public String getSpeedSuffix() {
        return speedSuffix.substring(1);
    }

    public String getUnitPreference() {
        return unitPreference;
    }

    public String formatAltitude(float uiValue) {
        return String.format(Locale.ENGLISH, "%.2f", uiValue * altitudeFactor) + altitudeSuffix;
    }

    public void loadUnits(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset preference falls back to imperial; a value matching neither branch below leaves
        // every factor and suffix as it was.
        this.unitPreference = sharedPref.getString("pref_units", "Imperial(Mile)");

        if (unitPreference == null || unitPreference.equals("Imperial(Mile)")) {
            distanceFactor = 0.000621371f;
            altitudeFactor = 3.28084f;
            distanceSuffix = " mi";
            distanceLabel = context.getResources().getString(R.string.label_tour_miles);
            altitudeSuffix = " ft";
            speedFactor = 0.0621371f;
            speedSuffix = " mph";
        } else if (unitPreference.equals("Metric(Kilometer)")) {
            distanceFactor = 0.001f;
            altitudeFactor = 1.0f;
            altitudeSuffix = " m";
            distanceSuffix = " km";
            distanceLabel = context.getResources().getString(R.string.kilometers);
            speedFactor = 0.1f;
            speedSuffix = " km/h";
        }
    }

    public boolean isImperial() {
        return unitPreference.equals("Imperial(Mile)");
    }
}
