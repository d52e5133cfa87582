/*
 * Fetches a track file over HTTP and writes the body to a fixed file in the app's external files
 * directory. It returns that file, or null on a non-success status or any exception.
 */
package com.melbevan.performance.android.experience.webdata;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

/**
 * Downloads a track file
 */
public class TrackDownloader{
    public static final MediaType GZIP_MEDIA_TYPE = MediaType.parse("application/x-gzip");

    private static File trackFile(Context appContext, String name) {
        // E.g. "trackHolder" gives trackHolder.bin.gz, so each download overwrites the same file.
        return new File(appContext.getExternalFilesDir(null), name + ".bin.gz");
    }

    public static File download(Context context, final String trackUri) {
        Response response = null;
        Exception error = null;
        try {
            Request request = new Request.Builder()
                    .url(ServerAddress.of(trackUri))
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(90, TimeUnit.SECONDS)
                    .build();

            response = client.newCall(request).execute();

            // Returns null without an error log; the finally block still closes the response.
            if (!response.isSuccessful()) {
                return null;
            }

            File trackFile = trackFile(context, "trackHolder");
            FileOutputStream outstream = new FileOutputStream(trackFile);

            InputStream instream = response.body().byteStream();
            IOUtils.copy(instream, outstream);

            outstream.close();


            return trackFile;

        } catch (Exception e) {
            error = e;
        }
        finally {
            // Logs only when an exception was caught; the response is closed on every path where
            // one was obtained.
            if (error != null){
                Log.e("TrackTasks", "Error downloading to file.", error);
            }

            if (response != null) {
                response.close();
            }
        }

        return null;
    }
}
