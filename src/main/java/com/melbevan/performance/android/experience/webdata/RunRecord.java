/*
 * Holds one run's metadata as public fields, each given a non-null default: empty strings and
 * zeros, except android_version, which is read from the device's OS release. toString reports only
 * the id, track, name, coordinates, creation time, filename, public URL and favorite flag.
 */
package com.melbevan.performance.android.experience.webdata;

import android.os.Build;

public class RunRecord {
    public String id;

    public String name;

    //lat and long are stored in e7 units
    public int latitude_e7;
    /**
     * Both hold degrees times 10^7, e.g. -37.5 degrees is -375000000, and ±180 degrees still fits
     * in an int.
     */
    public int longitude_e7;
    public String user_created_at;

    public String filename;
    public String public_url;
    public String short_url;

    public int driver_id;
    public String track_id;
    public int vehicle_id;


    public String tires;
    public String temperature;
    public String weather;

    public String video_path;
    public String track_name;
    public String device_name;
    public String vehicle_settings;

    public int run_mode;

    public int video_mode;

    public String location;

    public String app_version;
    public String android_version;

    public int favorite;
    public String export_time;
    public String edit_time;
    public int app_build;


    /**
     * Package-private, so only code in this package can create a record.
     */
    RunRecord(){
        id = "";
        name = "";

        latitude_e7 = 0;
        longitude_e7 = 0;
        user_created_at = "";

        filename = "";
        public_url = "";
        short_url = "";

        driver_id = 0;
        track_id = "";
        vehicle_id = 0;


        tires = "";
        temperature = "";
        weather = "";

        video_path = "";
        track_name = "";
        device_name = "";
        vehicle_settings = "";

        run_mode = 0;

        video_mode = 0;

        location = "";

        app_version = "";
        // Filled from the running device, so a new record describes the local OS.
        android_version = Build.VERSION.RELEASE;

        favorite = 0;
        export_time = "";
        edit_time = "";
        app_build = 0;

    }

    public String toString(){
        StringBuilder build = new StringBuilder();
        build.append("RunWebServiceInterface{");

        build.append("id=").append(id);
        build.append(", trackId='").append(track_id).append('\'');
        build.append(", name='").append(name).append('\'');
        build.append(", latitude_e7=").append(latitude_e7);
        build.append(", longitude_e7=").append(longitude_e7);
        build.append(", user_created_at='").append(user_created_at).append('\'');

        build.append(", filename='").append(filename).append('\'');
        build.append(", public_url='").append(public_url).append('\'');
        build.append(", favorite='").append(favorite).append('\'');

        build.append('}');

        return build.toString();
    }
}
