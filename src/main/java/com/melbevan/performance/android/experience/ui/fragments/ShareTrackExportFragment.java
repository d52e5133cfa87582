package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.TrackCoordinatesDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.webdata.TrackRecord;
import com.melbevan.performance.android.experience.webdata.ResourceChecker;
import com.melbevan.performance.android.experience.webdata.ServerAddress;
import com.melbevan.performance.android.experience.ui.utilities.ShareRunPopup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.telemetry.ArchiveMetadata;

/**
 * Retained fragment that runs a track share: it shows a progress popup the user can't dismiss,
 * gets a fresh Firebase ID token, then runs ShareTrackExportTask to export, upload and record the
 * share. The popup becomes dismissible once a result is shown.
 */
public class ShareTrackExportFragment extends Fragment {
	private long trackId;
	private ShareRunPopup sharePopup;
	private ShareTrackExportTask exportTask;
	private String fireToken;
	private boolean isExporting = false;
	/**
	 * Content type of the uploaded file part, which matches the gzip stream written by
	 * exportTrackToFile.
	 */
	private static final MediaType GZIP_MEDIA_TYPE = MediaType.parse("application/x-gzip");

	public static String TAG = "shareTrackExportTaskFragment";

	/**
	 * Posts the track metadata and the gzip file as one multipart form. Returns the parsed
	 * TrackRecord, or null on a 401 or on any exception while calling or parsing. A null task
	 * means no progress is reported.
	 */
	public static TrackRecord uploadTrack(final TrackMetadata trackMetadata, final File gzipFile, ShareTrackExportTask task, String fireToken) {
		MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("fireToken", fireToken)
				.addFormDataPart("track[name]", trackMetadata.getName())
				.addFormDataPart("track[note]", String.valueOf(trackMetadata.getNote()))
				.addFormDataPart("track[latitude_e7]", String.valueOf(trackMetadata.getLatitudeE7()))
				.addFormDataPart("track[longitude_e7]", String.valueOf(trackMetadata.getLongitudeE7()))
				.addFormDataPart("track[user_created_at]", TrackMetadataDbAdapter.isoDateFormat.format(trackMetadata.getDateTime()))
				.addFormDataPart("track[total_distance_meters]", String.valueOf(trackMetadata.getLengthInMeters()))
				.addFormDataPart("track[start_point_a_e7]", TrackMetadata.formatLatLng(trackMetadata.getStartPointA()))
				.addFormDataPart("track[start_point_b_e7]", TrackMetadata.formatLatLng(trackMetadata.getStartPointB()))
				.addFormDataPart("track[start_line_crossing_angle]", String.valueOf(trackMetadata.getStartLineAngle()))
				.addFormDataPart("track[app_build]", String.valueOf(1))
				.addFormDataPart("track[file_data]; filename=", gzipFile.getName(), RequestBody.create(GZIP_MEDIA_TYPE, gzipFile));

		//optionally add finish lines if this circuit has them
		if (trackMetadata.getFinishPointA() != null && trackMetadata.getFinishPointB() != null) {
			// Finish fields are sent only when both finish points exist. If only one exists, none
			// of the three fields are sent.
			requestBodyBuilder
					.addFormDataPart("track[finish_point_a_e7]", TrackMetadata.formatLatLng(trackMetadata.getFinishPointA()))
					.addFormDataPart("track[finish_point_b_e7]", TrackMetadata.formatLatLng(trackMetadata.getFinishPointB()))
					.addFormDataPart("track[finish_line_crossing_angle]", String.valueOf(trackMetadata.getFinishLineAngle()));
		}
		//optionally add track location if present
		if (trackMetadata.getLocation() != null) {
			requestBodyBuilder.addFormDataPart("track[location]", trackMetadata.getLocation());
		}

		RequestBody requestBody =
				requestBodyBuilder.build();

		Request request = new Request.Builder()
				.url(ServerAddress.of("https://app.trackshare.example/tracks/"))
				.post(requestBody)
				.build();

		OkHttpClient client = new OkHttpClient();

		//publishProgress 95 before blocking
		if (task != null) {
			// Progress 95 follows the 0 to 90 range used by the file export. The blocking call
			// below reports nothing finer.
			task.reportProgress(95);
		}

		try (Response response = client.newCall(request).execute()) {
			// A 401 is treated as a failed upload, the same as a network error.
			if (response.code() == 401) {
				return null;
			}
			return new Gson().fromJson(response.body().charStream(), TrackRecord.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static File exportTrackFile(Context context, TrackMetadata meta, ShareTrackExportTask task) {
		// The name comes from the track id, e.g. id 42 gives "dumpTrack_42.bin.gz". A later export
		// of the same track reuses that file.
		return exportTrackToFile(context, meta, "dumpTrack_" + meta.getId() + ".bin.gz", task);
	}

	/**
	 * Layout inside the gzip stream: one header byte, then a delimited ArchiveMetadata holding the
	 * track id and entry count, then one delimited proto per cursor row. Returns null if the file
	 * can't be opened, if the track has no rows, or if writing or the read-back check fails.
	 */
	public static File exportTrackToFile(Context context, TrackMetadata meta, String filename, ShareTrackExportTask task) {
		File file = getExportFile(context, filename);

		Cursor lapCursor;
		GZIPOutputStream output;

		final long trackId = meta.getId();

		try {
			output = new GZIPOutputStream(new FileOutputStream(file));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		TrackCoordinatesDbAdapter db = new TrackCoordinatesDbAdapter(context);
		db.open();
		lapCursor = db.queryFirstForTrack(trackId);

		try {
			writeHeaderByte(output);

			ArchiveMetadata.Builder builder;
			int count;


			/*******
			 * Add all the readings from the lap cursor...
			 */

			builder = ArchiveMetadata.newBuilder();
			builder.setTrackId(trackId);
			// The entry count tells a reader how many delimited records follow.
			builder.setLocationCount(lapCursor.getCount());
			builder.build().writeDelimitedTo(output);

			count = lapCursor.getCount();
			if (count == 0) {
				// An empty track is refused. The catch below turns this into a null return.
				throw new Exception("locationData has 0 entries!");
			} else {
				for(int i = 0; i < count; i++) {
					// Reads the current row before moving on, so the cursor must start on the
					// first row.
					TrackCoordinatesDbAdapter.fromCursor(lapCursor).toMessage().writeDelimitedTo(output);

					lapCursor.moveToNext();

					//publish progress with weight of 90
					if (task != null) {
						// Scales i/count to 0 to 90, e.g. count 200 and i 100 gives 45. Since i
						// stops at count - 1, the last value is just under 90.
						task.reportProgress((int) (((double) i / (double) count) * 90));
					}
				}
			}

			// Closing first writes the gzip trailer, so the file is complete before it is read
			// back.
			output.close();

			// read the written data back from the pb encoded file to check that it parses
			GZIPInputStream gzip = new GZIPInputStream(new FileInputStream(file));
			// Skips the header byte so the parser starts at the first delimited message. Only that
			// first message is parsed as a check.
			gzip.read();
			ArchiveMetadata dataCheck = ArchiveMetadata.PARSER.parseDelimitedFrom(gzip);
			gzip.close();

			return file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static File getExportFile(Context context, final String filename) {
		return new File(context.getExternalFilesDir(null), filename);
	}

	/**
	 * Returns the short URL on success, otherwise null. Progress always ends at 100. Once created,
	 * the gzip file is deleted on every outcome.
	 */
	public static String exportTrackToCloud(Context context, TrackMetadataDbAdapter db, long trackId, ShareTrackExportTask task, String fireToken) {
		TrackMetadata meta = TrackMetadata.fromCursor(db.querySummaryById(trackId));

		File file = null;
		try {
			file = exportTrackFile(context, meta, task);

			if (file != null) {
				String resultMessage;

				TrackRecord uploadResult = uploadTrack(meta, file, task, fireToken);
				if (uploadResult == null) {
					//the upload failed
					resultMessage = null;
				} else {
					// A record without an id counts as a failed upload.
					if (uploadResult.id.isEmpty()) {
						//the result has no id
						resultMessage = null;
					} else {
						// Share info is saved locally only after the server returned an id. The
						// short URL is returned only if this update touched a row.
						long success = db.updateShareInfo(
								trackId,
								uploadResult.id,
								uploadResult.public_url,
								TrackMetadataDbAdapter.dateFormat.format(new Date()),
								uploadResult.short_url);

						if (success > 0) {
							//return shortUrl with a weight of 100
							if (task != null) {
								task.reportProgress(100);
							}
							resultMessage = uploadResult.short_url;
						} else {
							//something went wrong saving the share info locally
							resultMessage = null;
						}
					}
				}

				if (resultMessage != null) {
					return resultMessage;
				}
			}
		} catch (Exception e) {
			Log.e("track export", "Error exporting track to cloud!", e);
		} finally {
			// This runs in finally, so the file is also deleted when the success path returns
			// early.
			if (file != null) {
				//we no longer need the local copy of the shared track
				file.delete();
			}
		}

		//must be done
		if (task != null) {
			// Reached on every failure path, so the popup still shows a finished bar.
			task.reportProgress(100);
		}
		return null;
	}

	private static void writeHeaderByte(OutputStream output) {
		try {
			output.write(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isExportNeeded(Context context, long trackId, String fireToken) {
		TrackMetadataDbAdapter db = new TrackMetadataDbAdapter(context);
		db.open();
		TrackMetadata meta = TrackMetadata.fromCursor(db.querySummaryById(trackId));
		db.close();

		//if they updated since the last export, always export again
		if (meta.getEditTime().after(meta.getExportTime())) {
			return true;
		}

		//export again if the share info is missing or the shared link is no longer available
		if (meta.getGlobalIdentifier() == null || meta.getGlobalIdentifier().isEmpty() ||
				meta.getGlobalUrl() == null || meta.getGlobalUrl().isEmpty() ||
				meta.getShortUrl() == null || meta.getShortUrl().isEmpty() ||
				!ResourceChecker.isResourceAvailable(meta.getShortUrl().replace("fperf://", "https://"), fireToken)) {
			return true;
		}

		return false;
	}

	// newInstance constructor for creating fragment with arguments
	public static ShareTrackExportFragment newInstance(long track_id) {
		ShareTrackExportFragment fragment = new ShareTrackExportFragment();
		Bundle args = new Bundle();
		args.putLong("arg_TrackId", track_id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		getFragmentManager();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The track id set by newInstance.
		trackId = getArguments().getLong("arg_TrackId");

		// Keeps this instance, its task and its popup across activity recreation.
		setRetainInstance(true);
		sharePopup = ShareRunPopup.newInstance(true);
		sharePopup.show(getActivity().getFragmentManager(), "SharePopup");
		sharePopup.setCancelable(false);

		exportTask = new ShareTrackExportTask();

		// getIdToken(true) forces a fresh token. The export starts only once a token arrives. If
		// fetching fails, it is logged and the popup shows a failure and becomes dismissible.
		// With no user signed in, the failure is shown once the popup's views exist.
		if (FirebaseAuth.getInstance().getCurrentUser() == null) {
			new Handler().post(() -> exportTask.showResult(""));
			return;
		}
		Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getIdToken(true)
				.addOnCompleteListener(task -> {
					if (task.isSuccessful()) {
						Log.v(TAG, "fire token retrieved successfully");
						fireToken = Objects.requireNonNull(task.getResult()).getToken();
						exportTask.execute(trackId);
					}
				})
				.addOnFailureListener((e) -> {
					Log.d(TAG, "oops something went wrong " + e.toString());
					exportTask.showResult("");
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled task skips showing its result (see onPostExecute).
		exportTask.cancel(true);
	}

	public class ShareTrackExportTask extends AsyncTask<Long, Integer, String> {
		// Do the long-running work in here
		@Override
		protected String doInBackground(Long... trackId) {
			TrackMetadataDbAdapter db = new TrackMetadataDbAdapter(getContext());
			db.open();

			try {
				// Cleared again in onPostExecute.
				isExporting = true;
				if (isExportNeeded(getContext(), trackId[0], fireToken)) {
					// exportTask is this same task, passed on so the static export methods can
					// report progress through it.
					return exportTrackToCloud(getContext(), db, trackId[0], exportTask, fireToken);
				} else {
					//publish progress with a weight of 100
					publishProgress(100);
					// No upload is needed, so the stored short URL is reused.
					return TrackMetadata.fromCursor(db.querySummaryById(trackId[0])).getShortUrl();
				}
			} finally {
				//always close the db
				db.close();
			}
		}

		/**
		 * publishProgress is protected, so this exposes it to the static export methods.
		 */
		public void reportProgress(int percent) {
			publishProgress(percent);
		}

		@Override
		protected void onProgressUpdate(Integer... percent) {
			sharePopup.updateProgress(percent[0]);
		}

		public void showResult(String txt) {
			// A result is classed only by its scheme. A null result arrives here as "", which
			// shows a failure.
			if (txt.contains("https://") || txt.contains("fperf://")) {
				//looks like a successful share (or at least they entered a url)
				sharePopup.showSuccess(txt);
			} else {
				//likely failed because of empty string or total gibberish
				sharePopup.showFailure(getString(R.string.export_track_failed));
			}
			sharePopup.setCancelable(true);
		}

		// Once the work is finished, you can update the UI
		@Override
		protected void onPostExecute(String resultText) {
			super.onPostExecute(resultText);

			isExporting = false;

			//do NOT attempt to show the result if we got cancelled!
			if (!this.isCancelled()) {
				showResult(resultText == null ? "" : resultText);
			}
		}
	}
}
