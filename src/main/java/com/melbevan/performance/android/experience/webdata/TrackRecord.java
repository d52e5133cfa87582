/*
 * Holds one track's metadata as public fields with non-null defaults of empty strings and zeros.
 * It includes start and finish line points kept as strings alongside float crossing angles.
 * toString omits the short URL, crossing angles, location, edit and export times and app build.
 */
package com.melbevan.performance.android.experience.webdata;

/**
 * Web service class holding track metadata.
 */
public class TrackRecord {
    public String id;
    public int fromrunid;
    public String name;
    public String note;

    //lat and long are stored in e7 units
    public int latitude_e7;
    /**
     * Both hold degrees times 10^7, e.g. 51.5 degrees is 515000000, and ±180 degrees still fits in
     * an int.
     */
    public int longitude_e7;
    public String user_created_at;
    public int total_distance_meters;

    public String filename;
    public String public_url;
    public String short_url;
    public int favorite;

    /**
     * Stored as strings, unlike the int coordinate fields above.
     */
    public String start_point_a_e7;
    public String start_point_b_e7;
    public float start_line_crossing_angle;

    public String finish_point_a_e7;
    public String finish_point_b_e7;
    public float finish_line_crossing_angle;

    public String location;

    public String edit_time;
    public String export_time;
    public int app_build;


    /**
     * Package-private, so only code in this package can create a record.
     */
    TrackRecord(){
        id = "";
        name = "";
        fromrunid = 0;
        note = "";

        latitude_e7 = 0;
        longitude_e7 = 0;
        user_created_at = "";
        total_distance_meters = 0;

        filename = "";
        public_url = "";
        short_url = "";
        favorite = 0;

        start_point_a_e7 = "";
        start_point_b_e7 = "";
        start_line_crossing_angle = 0.0f;

        finish_point_a_e7 = "";
        finish_point_b_e7 = "";
        finish_line_crossing_angle = 0.0f;

        location = "";
        edit_time = "";
        export_time = "";
        app_build = 0;

    }

    /**
     * Text fields are quoted and numbers are not, e.g. id=..., name='...'.
     */
    public String toString(){
        StringBuilder build = new StringBuilder();
        build.append("TrackWebServiceInterface{");

        build.append("id=").append(id);
        build.append(", fromrunid=").append(fromrunid);
        build.append(", name='").append(name).append('\'');
        build.append(", note='").append(note).append('\'');
        build.append(", latitude_e7=").append(latitude_e7);
        build.append(", longitude_e7=").append(longitude_e7);
        build.append(", user_created_at='").append(user_created_at).append('\'');
        build.append(", total_distance_meters=").append(total_distance_meters);

        build.append(", filename='").append(filename).append('\'');
        build.append(", public_url='").append(public_url).append('\'');
        build.append(", favorite=").append(favorite);

        build.append(", start_point_a_e7='").append(start_point_a_e7).append('\'');
        build.append(", start_point_b_e7='").append(start_point_b_e7).append('\'');
        build.append(", finish_point_a_e7='").append(finish_point_a_e7).append('\'');
        build.append(", finish_point_b_e7='").append(finish_point_b_e7).append('\'');

        build.append('}');

        return build.toString();
    }
}
