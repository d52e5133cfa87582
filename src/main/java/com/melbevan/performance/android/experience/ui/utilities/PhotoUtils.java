/*
 * Image helpers for photos: reading EXIF rotation, scaling so the longer side is 1920 pixels,
 * writing JPEGs to files or to a fixed cache file, copying and moving files, and building a
 * chooser that offers gallery pickers and camera apps. ScaledImageTask decodes a subsampled,
 * rotation-corrected bitmap in the background and sets it on an ImageView. Each task holds
 * bitmapLock for its whole decode, so decodes run one at a time. When a task finishes, it sets
 * loadFinished and signals loadCondition for a thread waiting under the same lock.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PhotoUtils {

    public static final Lock bitmapLock = new ReentrantLock();
    /**
     * Signalled by each ScaledImageTask while it still holds bitmapLock; signal wakes at most one
     * waiting thread.
     */
    public static final Condition loadCondition = bitmapLock.newCondition();
    /**
     * Cleared by each ScaledImageTask constructor and set in its finally block, whether or not the
     * decode succeeded.
     */
    public static boolean loadFinished;
    /**
     * Every cache save writes this same name under files/photos, overwriting the previous file.
     */
    private static String cacheFileName = "/cloudDownload.jpg";
    private static int maxSize = 1920;

    /**
     * Returns the larger of the rounded height and width ratios, so both decoded sides roughly fit
     * the request. Example: a 4000 by 3000 image for 1000 by 1000 gives ratios 3 and 4, so 4.
     * BitmapFactory treats results below 1 as 1, and a zero requested size gives Math.round of
     * infinity, which is Integer.MAX_VALUE.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        // Calculate ratios to determine which is larger
        final int heightRatio = Math.round((float) height / (float) reqHeight);
        final int widthRatio = Math.round((float) width / (float) reqWidth);

        return heightRatio > widthRatio ? heightRatio : widthRatio;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees; a missing tag, any other
     * orientation including mirrored ones, or any exception while reading gives 0.
     */
    public static int readExifRotation(String filepath) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientationValue = (orientation != null) ? Integer.parseInt(orientation) : ExifInterface.ORIENTATION_NORMAL;

            if (orientationValue == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientationValue == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientationValue == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
        } catch (Exception ignored) {
        }
        return rotation;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 in memory, then writes it to the fixed cache file;
     * returns that file's Uri, or null if the write throws.
     */
    public static Uri saveBitmapToCache(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File directory = new File(context.getFilesDir().getAbsolutePath() + "/photos");
        directory.mkdirs();
        File file = new File(directory, cacheFileName);
        try {
            bytes.writeTo(new FileOutputStream(file));
        } catch (Exception e) {
            return null;
        }

        return Uri.fromFile(file);
    }

    public static Uri copyUriToCache(Context context, Uri fromUri) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(fromUri);
            // The content is decoded and re-encoded rather than copied byte for byte, so the
            // cached file is a JPEG whatever format was decoded.
            Bitmap outputBitmap = BitmapFactory.decodeStream(inputStream);
            return saveBitmapToCache(context, outputBitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Two calls in the same millisecond return the same name.
     */
    public static String createImageFileName() {
        return "img" + "_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Reads the MediaStore DATA column from the first row of the query; returns null when the
     * resolver gives no cursor.
     */
    public static String getRealPathFromUri(MainActivity context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return null;
    }

    /**
     * Uses the view's current size, which is 0 by 0 before layout; the overload below takes an
     * explicit size.
     */
    public static void loadImageInto(ImageView target, String source) {
        if (target != null) {
            new ScaledImageTask(target, target.getHeight(), target.getWidth()).execute(source);
        }
    }

    public static void loadImageInto(ImageView target, String source, int height, int width) {
        if (target != null) {
            new ScaledImageTask(target, height, width).execute(source);
        }
    }

    /**
     * For 90 and 270 degrees the source is already rotated, so the resize height and width are
     * swapped to match its turned sides.
     */
    public static boolean saveRotatedBitmap(int rotation, Bitmap source, int resizeHeight, int resizeWidth, String filepath) {
        Bitmap decodedBitmap;
        File file;
        if (rotation == 90 || rotation == 270) {
            decodedBitmap = Bitmap.createScaledBitmap(source, resizeHeight, resizeWidth, false);
            file = new File(filepath);
        } else {
            decodedBitmap = Bitmap.createScaledBitmap(source, resizeWidth, resizeHeight, false);
            file = new File(filepath);
        }
        return saveBitmapToFile(decodedBitmap, file);
    }

    /**
     * A result with no intent or no data Uri counts as a camera capture; with a data Uri, it
     * counts only if the action is ACTION_IMAGE_CAPTURE.
     */
    public static boolean isImageCaptureIntent(Intent data) {
        boolean isCamera = true;
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera;
    }

    /**
     * Writes a JPEG at quality 90; a null destination or an IOException returns false.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, File dest) {
        if (dest != null) {
            try {
                FileOutputStream out = new FileOutputStream(dest);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    public static boolean copyFile(File src, File dest) {
        try {
            FileUtils.copyFile(src, dest);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Bounds are read first without allocating pixels. The longer side is then set to maxSize and
     * the other follows the aspect ratio, with squares taking the else branch. Example: 4000 by
     * 2000 becomes 1920 by 960, and a 1000 by 500 image is enlarged to the same size. Source and
     * dest may be the same path, as copyAndScaleFile passes, because the whole image is decoded
     * before the file is written.
     */
    public static boolean scaleAndSaveImage(String source, String dest) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, bounds);
        int originalWidth = bounds.outWidth;
        int originalHeight = bounds.outHeight;

        float aspectRatio = (float) originalWidth / (float) originalHeight;

        int targetHeight;
        int targetWidth;
        if (originalHeight > originalWidth) {
            targetHeight = maxSize;
            targetWidth = (int) (targetHeight * aspectRatio);
        } else {
            targetWidth = maxSize;
            targetHeight = (int) (targetWidth / aspectRatio);
        }

        bounds.inJustDecodeBounds = false;

        // This second decode sets no inSampleSize, so the full-resolution image is held in memory.
        Bitmap out = BitmapFactory.decodeFile(source, bounds);

        int exifRotation = PhotoUtils.readExifRotation(source);

        if (exifRotation > 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(exifRotation, out.getWidth() / 2.0f, out.getHeight() / 2.0f);
            // Rotating about the centre with filtering swaps the sides for 90 and 270. Example: a
            // 4000 by 2000 photo tagged 90 becomes 2000 by 4000, and saveRotatedBitmap stores it
            // 960 wide by 1920 tall.
            out = Bitmap.createBitmap(out, 0, 0, originalWidth, originalHeight, matrix, true);
            return PhotoUtils.saveRotatedBitmap(
                    exifRotation,
                    out,
                    targetHeight,
                    targetWidth,
                    dest
            );
        } else {
            Bitmap outputBitmap = Bitmap.createScaledBitmap(out, targetWidth, targetHeight, false);
            boolean saved = saveBitmapToFile(outputBitmap, new File(dest));
            out.recycle();
            return saved;
        }
    }

    /**
     * Builds one explicit capture intent, told to write to cameraUri, for each activity that
     * handles image capture. These are attached as extra initial intents to a chooser around an
     * image pick intent, so the chooser lists gallery pickers and camera apps together.
     */
    public static Intent createCameraChooserIntent(MainActivity context, Uri cameraUri) {
        List<Intent> allIntents = new ArrayList<>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Get all Intents
        List<ResolveInfo> listCam = context.getPackageManager().queryIntentActivities(captureIntent, 0);
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0f, context.getResources().getDisplayMetrics());

        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            allIntents.add(intent);
        }

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);

        Intent chooser = Intent.createChooser(intent, context.getString(R.string.label_select_source));

        // Set alternative intents
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        return chooser;
    }

    /**
     * Replaces dest with a scaled copy of src; src is deleted only after the copy and the scaling
     * both succeed, because && stops at the first false.
     */
    public static boolean moveFile(File src, File dest) {
        if (dest.exists()) {
            dest.delete();
        }
        return copyAndScaleFile(src, dest) && src.delete();
    }


    public static boolean copyAndScaleFile(File src, File dest) {
        return copyFile(src, dest) && scaleAndSaveImage(dest.getPath(), dest.getPath());
    }

    public static class ScaledImageTask extends AsyncTask<String, Void, Bitmap> {
        int targetHeight;
        int targetWidth;
        ImageView target;

        ScaledImageTask(ImageView target, int height, int width) {
            loadFinished = false;
            this.target = target;
            this.targetHeight = height;
            this.targetWidth = width;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Taken before the try so that the finally releases it on every path out; while one
            // task holds it through the decode, other tasks wait their turn.
            bitmapLock.lock();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            try {
                BitmapFactory.decodeFile(params[0], options);
                // Calculate size if height and width are not 0
                if (options.outHeight == 0 || options.outWidth == 0) {
                    return null;
                }
                // Arguments go width then height, matching calculateInSampleSize, although the
                // constructor takes height first.
                options.inSampleSize = PhotoUtils.calculateInSampleSize(options, targetWidth, targetHeight);
                options.inJustDecodeBounds = false;
                Bitmap decodedBitmap = BitmapFactory.decodeFile(params[0], options);
                int exifRotation = PhotoUtils.readExifRotation(params[0]);
                if (exifRotation > 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(exifRotation, decodedBitmap.getWidth() / 2.0f, decodedBitmap.getHeight() / 2.0f);
                    // After the full decode, outWidth and outHeight hold the sampled bitmap's
                    // size, so the whole decoded bitmap is rotated.
                    return Bitmap.createBitmap(decodedBitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
                } else {
                    return decodedBitmap;
                }
            } catch (Exception e) {
                Log.w("loadingScaledImage", e.getMessage(), e);
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every exit, including the null returns, so a waiter is signalled even
                // when decoding fails.
                loadFinished = true;
                loadCondition.signal();
                bitmapLock.unlock();
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (target != null) {
                target.setImageBitmap(bitmap);
            }
        }
    }
}
