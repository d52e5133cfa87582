/*
 * Checks whether a server resource answers a GET with a success status, sending the token in a
 * fireToken header and following redirects; any IOException or IllegalStateException is logged and
 * reported as unavailable.
 */
package com.melbevan.performance.android.experience.webdata;

import android.util.Log;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Utilities to check the web.
 */
public class ResourceChecker {
    public static boolean isResourceAvailable(String uri, String token) {

        boolean exists = false;

        Request request = new Request.Builder().get()
                .header("fireToken", token)
                .url(ServerAddress.of(uri))
                .build();

        OkHttpClient client = new OkHttpClient.Builder()
                .followRedirects(true)
                .build();


        // try-with-resources closes the response; only a 2xx status counts as available.
        try (Response response = client.newCall(request).execute()) {
            exists = response.isSuccessful();

        } catch (IllegalStateException | IOException e) {
            Log.e("WebHelpers","Failed to look for resource availability...", e);
        }

        return exists;
    }
}
