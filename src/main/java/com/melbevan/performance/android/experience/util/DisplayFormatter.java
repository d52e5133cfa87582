/*
 * Static helpers that turn stored numbers into display text, all formatted with Locale.ENGLISH so
 * digits and the decimal point are the same whatever the device locale. They hold no state; the
 * last three report free space and give the video folder and extension.
 */
package com.melbevan.performance.android.experience.util;

import android.os.Environment;
import android.os.StatFs;

import app.telemetry.GearEnum;

import java.util.Locale;

/**
 * Text for times, speeds, distances and gears, and where videos are kept. Stored timestamps and
 * lap durations are microseconds, drag and elapsed times milliseconds, stored speeds tenths of
 * km/h.
 */
public class DisplayFormatter {
    /**
     * Both constants are the same km-to-miles factor, the second one scaled for metres.
     */
    private static final double MPH_PER_KMH = 0.621371;
    private static final double MILES_PER_METER = 0.000621371;
    // Video recording stops below this much free external storage.
    private static final long MIN_FREE_BYTES = 500L * 1024 * 1024;

    /**
     * A drag time in milliseconds as seconds: 4321 gives "4.321".
     */
    public static String formatTimestamp(int ms) {
        // The remainder is taken with abs so a negative time keeps only one sign: -1500 gives
        // "-1.500".
        return String.format(Locale.ENGLISH, "%d.%03d", ms / 1000, Math.abs(ms % 1000));
    }

    /**
     * A lap duration in microseconds as "mm:ss.SSS".
     */
    public static String formatElapsedTime(long micros) {
        // The division truncates to whole milliseconds: 83,456,789 gives "01:23.456".
        return formatLapTime(micros / 1000, false);
    }

    /**
     * Milliseconds as "mm:ss.SSS"; signed puts "+" or "-" in front (a gap).
     */
    public static String formatLapTime(long ms, boolean signed) {
        // The sign is read before abs, and zero counts as positive, so 0 signed gives
        // "+00:00.000".
        String sign = signed ? (ms < 0 ? "-" : "+") : "";
        ms = Math.abs(ms);
        // Minutes are not wrapped into hours: 3,723,000 gives "62:03.000".
        return sign + String.format(Locale.ENGLISH, "%02d:%02d.%03d", ms / 60000, ms / 1000 % 60, ms % 1000);
    }

    /**
     * Milliseconds as "H:mm:ss".
     */
    public static String formatElapsedHms(long ms) {
        long s = ms / 1000;
        // Hours do not wrap at a day: 90,061,000 gives "25:01:01".
        return String.format(Locale.ENGLISH, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /**
     * Milliseconds as "mm:ss", or "H:mm:ss" from one hour on.
     */
    public static String formatDuration(long ms) {
        long s = ms / 1000;
        // 3,599,999 ms is 3599 s and shows "59:59"; 3,600,000 switches to "1:00:00".
        return s >= 3600 ? formatElapsedHms(ms) : String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * A speed already in display units, with its unit.
     */
    public static String formatSpeed(double value, boolean imperial) {
        return String.format(Locale.ENGLISH, "%.1f", value) + (imperial ? " mph" : " km/h");
    }

    /**
     * Tenths of km/h as a number in mph or km/h, without unit.
     */
    public static String formatSpeedTenths(int kmhE1, boolean imperial) {
        // Example: 1234 gives "123.4", or "76.7" when imperial.
        return String.format(Locale.ENGLISH, "%.1f", kmhE1 / 10.0 * (imperial ? MPH_PER_KMH : 1));
    }

    public static String formatSpeedMph(int kmhE1) {
        return formatSpeedTenths(kmhE1, true) + " mph";
    }

    public static String formatSpeedKmh(int kmhE1) {
        return formatSpeedTenths(kmhE1, false) + " km/h";
    }

    public static String formatDistanceMiles(float meters) {
        // 5000 metres gives "3.11 mi".
        return String.format(Locale.ENGLISH, "%.2f mi", meters * MILES_PER_METER);
    }

    public static String formatDistanceKm(float meters) {
        return String.format(Locale.ENGLISH, "%.2f km", meters / 1000);
    }

    public static String formatGearNumber(int number) {
        return Integer.toString(number);
    }

    /**
     * "P", "R", "N", "D", or the gear's number.
     */
    public static String getGearLabel(GearEnum gear) {
        // A null gear throws NullPointerException at the switch.
        switch (gear) {
            case GEAR_PARK:
                return "P";
            case GEAR_REVERSE:
                return "R";
            case GEAR_NEUTRAL:
                return "N";
            case GEAR_DRIVE:
                return "D";
            default:
                return Integer.toString(gear.getNumber());
        }
    }

    /**
     * value / max kept within 0 and 1; 0 when max is not positive.
     */
    public static float ratio(int value, int max) {
        // The float cast avoids integer division: 150 of 100 gives 1, -5 gives 0, and 50 of 200
        // gives 0.25.
        return max > 0 ? Math.max(0f, Math.min(1f, value / (float) max)) : 0f;
    }

    public static boolean hasFreeStorage() {
        // The comparison is strict, so exactly 500 MiB free counts as too little.
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() > MIN_FREE_BYTES;
    }

    /**
     * The videos' directory, ending in "/": a file name and getVideoExtension() follow it.
     */
    public static String getPhotoDirectory() {
        // The path is only built here; the directory is not created.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/Acme Racing/";
    }

    public static String getVideoExtension() {
        return ".mp4";
    }
}
