/*
 * Loads a style from a raw resource and applies it to the given map. A null map is skipped, and
 * both a false result and any exception are only logged.
 */
package com.melbevan.performance.android.experience.map;

import android.content.Context;
import android.util.Log;

import com.melbevan.performance.android.experience.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;

/**
* A class used for mapping Google Maps styling
*/

public class MapStyler {

  public static void applyStyle(Context context, GoogleMap googleMap) {
    try {
      if (googleMap != null) {
        boolean success = googleMap.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                context, R.raw.google_map_style));

        if (!success) {
          Log.e("MapStyler", "Style parsing failed.");
        }
      }
    } catch (Exception e) {
      Log.e("MapStyler", "Style parsing failed with error ", e);
    }
  }
}
