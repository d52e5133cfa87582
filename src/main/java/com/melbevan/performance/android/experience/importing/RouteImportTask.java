/*
 * Imports a shared run or track from a link. The link's custom scheme is rewritten to https and
 * its host checked against a fixed list; ServerAddress then maps it to the request URL, which
 * OkHttp fetches with the token sent as a fireToken header. A successful JSON body is parsed as a
 * RunRecord when some path segment is "run", otherwise as a TrackRecord. The callback gets the
 * link and the record's filename, or null on any failure, on the UI thread.
 */
package com.melbevan.performance.android.experience.importing;

import android.os.AsyncTask;
import android.util.Log;

import com.melbevan.performance.android.experience.webdata.RunRecord;
import com.melbevan.performance.android.experience.webdata.ServerAddress;
import com.melbevan.performance.android.experience.webdata.TrackRecord;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

//* Fetches a shared run or track from a link and hands its file name to the callback
public class RouteImportTask extends AsyncTask<String, Void, String[]> {
    private ImportCallback callback;
    private String fireToken = "";

    /**
     * A host matches an entry exactly or as a subdomain, e.g. "a.share.example" matches
     * "share.example" but "myshare.example" does not.
     */
    private String[] trustedHosts = {
        "sync-server.example",
        "share.example",
        "invites.example",
        "share.trackday.example",
        "redirect.trackday.example"
    };

    public interface ImportCallback {
        void onImported(String[] results);
    }

    public RouteImportTask(ImportCallback callback, String fireToken) {
        this.callback = callback;
        this.fireToken = fireToken;
    }

    private boolean isRunUrl(String url) {
        String[] segments = url.split("/");
        for (String v : segments) {
            if (v.equals("run")) return true;
        }
        return false;
    }

    /*
     * Verify the URL the caller wants us to use
     */
    private boolean isTrustedHost(String url) {
        String host;
        try {
            // A link that cannot be parsed as a URL is rejected as untrusted.
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            return false;
        }
        for(String v : this.trustedHosts) {
            if(host.equals(v) || host.endsWith("." + v)) return true;
        }

        return false;
    }


    @Override
    protected String[] doInBackground(String... params) {
        // Rewrites the caller's array element in place, so the scheme change is visible to the
        // caller and to the results.
        params[0] = params[0].replace("exampleapp://", "https://");
        // An empty link or an untrusted host skips the request and returns null.
        if (params[0].length() > 0 && this.isTrustedHost(params[0])) {
            try {
                URL url = new URL(ServerAddress.of(params[0]));
                OkHttpClient client = new OkHttpClient.Builder()
                        .addNetworkInterceptor(ServerAddress.REDIRECTS)
                        .build();

                Request request = new Request.Builder()
                        .header("fireToken", this.fireToken)
                        .url(url)
                        .build();

                // try-with-resources closes the response, releasing its connection whether or not
                // parsing succeeds.
                try (Response response = client.newCall(request).execute()) {
                    // Only 2xx responses are parsed; any other status falls through to null.
                    if(response.isSuccessful() && response.code() != 401 && response.code() != 404) {
                        Gson gson = new GsonBuilder().create();
                        if(!isRunUrl(params[0])) {
                            TrackRecord trackRecord =
                                    gson.fromJson(response.body().charStream(), TrackRecord.class);
                            String[] results = new String[2];
                            results[0] = params[0];
                            results[1] = trackRecord.filename;
                            return results;
                        } else {
                            RunRecord runRecord =
                                    gson.fromJson(response.body().charStream(), RunRecord.class);
                            String[] results = new String[2];
                            results[0] = params[0];
                            results[1] = runRecord.filename;
                            return results;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("ASYNC IMPORT", "error");
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        // The callback must handle a null result, which every failure path produces.
        callback.onImported(result);
    }

    @Override
    protected void onPreExecute() {
       super.onPreExecute();
    }
}
