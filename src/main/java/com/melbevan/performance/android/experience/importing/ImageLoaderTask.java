/*
 * Each run takes a load type and a numeric id. The background step opens the matching database
 * adapter, has the TrackRecorder render the image if the row's blob column is null, queries again
 * and turns the bitmap into a drawable. onPostExecute chooses between that drawable and fixed
 * placeholder icons from the record's length and image, and hides the progress bar. Both
 * onPostExecute and onCancelled then drop the context, views, loader and cursor, so the task
 * cannot touch them afterwards.
 */
package com.melbevan.performance.android.experience.importing;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.ui.tracks.TrackRecorder;

/**
 * Loads the image of a run or track from the database in the background,
 * rendering it first if it is missing, and shows it in the given image view.
 */
public class ImageLoaderTask extends AsyncTask<String, Void, String> {
    /** Load types */
    private static final String PROJECTED_RUN_LIST = "projected_view_runs_list";
    /**
     * RUN_LIST and PROJECTED_RUN_LIST load the same way and differ only in how onPostExecute picks
     * the icon.
     */
    private static final String RUN_LIST       = "run_list";
    private static final String TRACK_LIST     = "track_List";

    /**
     * Bitmaps above this height are shrunk to a fifth on each side, e.g. 1000x500 becomes 200x100;
     * shorter ones are used unchanged.
     */
    private final int maxImageHeight = 350; //* Images taller than this are scaled down

    private Context    context;
    /**
     * Stays null when the load type is unknown, which tells onPostExecute there is nothing to
     * display.
     */
    private Cursor      cursor;

    private ImageView   imageView;
    private ProgressBar progressBar;

    /**
     * Remains null when the record has no bitmap, which selects the gps-off placeholder.
     */
    private Drawable    image;
    private RunHolder   run;
    private TrackMetadata track;

    private TrackRecorder  imageLoader;

    public ImageLoaderTask(Context context, ImageView imageView, ProgressBar progressBar, TrackRecorder imageLoader) {
        this.context       = context;
        this.imageView     = imageView;
        this.progressBar   = progressBar;
        this.imageLoader   = imageLoader;
    }

    /**
     * Closes the cursor as well as dropping references, so it runs at the end of every completed
     * or cancelled run.
     */
    private void releaseReferences() {
        context       = null;
        imageView     = null;
        progressBar   = null;
        imageLoader   = null;
        if(this.cursor != null) {
            this.cursor.close();
            this.cursor = null;
        }
        this.run      = null;
        this.track    = null;
    }

    /**
     * A null bitmap leaves the image untouched; the height test decides between scaling and
     * wrapping the bitmap as is.
     */
    private void setScaledImage(Bitmap tempimage) {
        if(tempimage != null && tempimage.getHeight() > maxImageHeight) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(tempimage, tempimage.getWidth()/5, tempimage.getHeight()/5, false);
            this.image = new BitmapDrawable(context.getResources(), scaledBitmap);
        } else {
            if(null == tempimage) {
                return;
            }
            this.image = new BitmapDrawable(context.getResources(), tempimage);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // A cancelled task returns at once; AsyncTask then calls onCancelled instead of
        // onPostExecute.
        if(isCancelled()) return "";

        String loadtype   = params[0];
        // A non-numeric id throws NumberFormatException here.
        int    id         = Integer.valueOf(params[1]);

        switch(loadtype) {
            case RUN_LIST:
            case PROJECTED_RUN_LIST: {
                RunDbAdapter runstore = new RunDbAdapter(context);
                runstore.open();

                this.cursor = runstore.queryRunById((long)id);

                //* No stored image yet: render it, then query again
                if(this.cursor.getBlob(this.cursor.getColumnIndex("run_image")) == null) {
                    imageLoader.renderRunBitmap(context, (long)id, false, true);
                    this.cursor = runstore.queryRunById((long)id);
                }

                // fromCursor always returns a RunHolder, so run is never null here; a run without an
                // image sets no image.
                this.run = RunHolder.fromCursor(cursor);
                if(run != null) {
                    setScaledImage(run.getRunImage());
                }
                runstore.close();
            } break;
            case TRACK_LIST: {
                TrackMetadataDbAdapter trackstore = new TrackMetadataDbAdapter(context);
                trackstore.open();

                this.cursor = trackstore.queryById((long) id);

                //* No stored image yet: render it, then query again
                if(this.cursor.getBlob(this.cursor.getColumnIndex("overview_image")) == null) {
                    imageLoader.renderSessionBitmap(context, (long)id, false, true);
                    this.cursor = trackstore.queryById((long) id);
                }
                this.track = TrackMetadata.fromCursor(this.cursor);
                if(track != null) {
                    setScaledImage(track.getTrackImage());
                }

                trackstore.close();
            } break;
            default:
                // The cursor is never set for an unknown type, so onPostExecute only releases
                // references.
                Log.w("DbImageLoaderTask", "DbImageLoader unknown type for doInBackground! undefined behavior...");
                break;
        }

        // Returning the load type routes onPostExecute to the matching display branch.
        return loadtype;
    }

    @Override
    protected void onCancelled(String result) {
        releaseReferences();
    }

    @Override
    protected void onPostExecute(String result) {
        if(null == cursor) {
            releaseReferences();
            return;
        }

        // Only the three known types reach here, because an unknown type leaves the cursor null
        // and returns early above.
        switch(result) {
            case PROJECTED_RUN_LIST: {
                // A zero-length run shows the parking icon; a run with length but no image shows
                // the gps-off icon.
                if(run.getLengthMeters() > 0) { //* Run contains data. has image (maybe). set it here.
                    if(this.image == null) {
                        this.imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_gps_off_black, null));
                    } else {
                        this.imageView.setImageDrawable(this.image);
                    }
                } else { // has no data
                    this.imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_local_parking_48dp, null));
                }
                this.progressBar.setVisibility(View.GONE);
            } break;
            case TRACK_LIST: {
                if (track.getLengthMeters() <= 0) {
                    this.imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_local_parking_48dp, null));
                } else {
                    if(this.image == null) {
                        this.imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_gps_off_black, null));
                    } else {
                        this.imageView.setImageDrawable(this.image);
                    }
                }
                this.progressBar.setVisibility(View.GONE);
            } break;
            case RUN_LIST: {
                if (run.getLengthMeters() > 0) {
                    // Testing the run's bitmap matches testing this.image, since setScaledImage
                    // leaves the image null only when the bitmap is null.
                    if(run.getRunImage() != null) {
                        this.imageView.setImageDrawable(this.image);
                    } else {
                        this.imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_gps_off_black,null));
                    }
                } else {
                    this.imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_local_parking_48dp, null));
                }
                this.progressBar.setVisibility(View.GONE);
            } break;
        }
        releaseReferences();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Resetting the cursor makes a run that loads nothing look empty to onPostExecute.
        this.cursor = null;
        // Clears the previous picture so the view shows nothing while the new image loads.
        this.imageView.setImageDrawable(null);
    }
}
