/*
 * Reverse-geocodes one coordinate off the UI thread into a "locality, admin area" label, shows it
 * in the paired TextView, and stores it as the location of one run or one track record, depending
 * on which constructor built the task. Both constructors load the not-available label, which is
 * the result when there is no network, no address or any geocoder exception. The background step
 * records the view so that onPostExecute, on the UI thread, can set its text and then write to the
 * chosen store.
 */
package com.melbevan.performance.android.experience.importing;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.widget.TextView;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class GeocodeTask extends AsyncTask<android.support.v4.util.Pair<LatLng, TextView>, Void, String> {
    private TextView              locationView;

    private Activity              activity;

    private TrackMetadataDbAdapter trackStore;
    private RunDbAdapter runStore;

    private String                unknownLabel;
    private Long                  id;

    /**
     * Set only by the constructor, this picks which store onPostExecute updates; the other store
     * reference stays null.
     */
    private boolean isRunSource;

    public GeocodeTask(Activity activity, RunDbAdapter runStore, Long id) {
        this.activity = activity;
        this.unknownLabel = this.activity.getString(R.string.NA);
        this.isRunSource  = true;
        this.runStore = runStore;
        this.id = id;
    }

    public GeocodeTask(Activity activity, TrackMetadataDbAdapter trackStore, Long id) {
        this.activity = activity;
        this.unknownLabel = this.activity.getString(R.string.NA);
        this.isRunSource  = false;
        this.trackStore = trackStore;
        this.id = id;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    @Override
    protected String doInBackground(Pair<LatLng, TextView>... params) {
        // Only the first pair is read; any further pairs passed to execute are ignored.
        locationView = params[0].second;
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());

        // Checking connectivity first returns the fallback label without waiting on a lookup that
        // needs the network.
        if(!isNetworkAvailable()) { //* No network connectivity to reach geocoder
            return unknownLabel;
        }

        try {
            List<Address> addresses = geocoder.getFromLocation(
                    params[0].first.latitude,
                    params[0].first.longitude,
                    // Get just a single address.
                    1);

            // The first address gives e.g. locality "Melbourne" and admin area "Victoria",
            // producing "Melbourne, Victoria".
            if (addresses.size() > 0) {
                return (addresses.get(0).getLocality()
                        + ", " +
                        addresses.get(0).getAdminArea());
            }
        } catch(Exception e) {
        }
        return unknownLabel;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(this.locationView != null) this.locationView.setText(result);
        // The label is still shown when the store is null or already closed; only the database
        // write is skipped.
        if(this.isRunSource && runStore != null && runStore.isOpen()) {
            this.runStore.updateLocation(this.id, result);
        } else if(!this.isRunSource && trackStore != null && trackStore.isOpen()) {
            this.trackStore.updateLocation(this.id, result);
        }
    }
}
