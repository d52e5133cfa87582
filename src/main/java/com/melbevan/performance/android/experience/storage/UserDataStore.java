/*
 * Owns a separate SQLite database that holds user profile rows, and offers insert, update and
 * lookup by row id. open must run first: it creates the helper and keeps a writable handle, which
 * every instance query and write uses, and close releases that handle through the helper. Both
 * insert paths and updateUser go through buildValues, which adds a column only for a non-null
 * argument. A null therefore means "leave unchanged" on update and "leave unset" on insert. On
 * first creation the helper seeds the table with two rows, and any version upgrade discards all
 * rows and seeds it again.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;

public class UserDataStore
{
	/**
	 * Column order of the findUser and queryAll results. The names match the helper's keys, which
	 * lets these cursors feed UserData.fromCursor by column name.
	 */
	private static final String[] userColumns = new String[]{
            "_id",
            "name",
            "nickname",
            "location",
            "about_me",
            "picture_location",
            "google_auth_token",
            "google_refresh_token",
            "google_email",
            "youtube_auth_token",
            "youtube_refresh_token",
            "twitter_auth_token",
            "twitter_secret",
            "twitter_username",
            "twitter_user_id",
            "facebook_auth_token",
            "facebook_email"
    };
	/**
	 * Pattern with millisecond precision and a 24-hour hour field. It is public and static, so
	 * every caller shares one formatter instance.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private static class UserDataHelper extends SQLiteOpenHelper
    {
        private static final String DATABASE_NAME = "data_manager_user_data";
        private static final String DATABASE_TABLE = "user_data";
        private static final String KEY_ROWID = "_id";
        private static final String KEY_NAME = "name";
        private static final String KEY_NICKNAME = "nickname";
        private static final String KEY_HOME_LOCATION = "location";
        private static final String KEY_ABOUT_ME = "about_me";
        private static final String KEY_PICTURE_LOCATION = "picture_location";
        private static final String KEY_GOOGLE_AUTH_TOKEN = "google_auth_token";
        private static final String KEY_GOOGLE_REFRESH_TOKEN = "google_refresh_token";
        private static final String KEY_GOOGLE_EMAIL = "google_email";
        private static final String KEY_YOUTUBE_AUTH_TOKEN = "youtube_auth_token";
        private static final String KEY_YOUTUBE_REFRESH_TOKEN = "youtube_refresh_token";
        private static final String KEY_TWITTER_AUTH_TOKEN = "twitter_auth_token";
        private static final String KEY_TWITTER_SECRET = "twitter_secret";
        private static final String KEY_TWITTER_USER_NAME = "twitter_username";
        private static final String KEY_TWITTER_USER_ID = "twitter_user_id";
        private static final String KEY_FACEBOOK_AUTH_TOKEN = "facebook_auth_token";
        private static final String KEY_FACEBOOK_EMAIL = "facebook_email";

        UserDataHelper(Context context) {
            // Schema version 3. A database created at a lower version goes through onUpgrade.
            super(context, DATABASE_NAME, null, 3);
        }

        /**
         * Runs only from onCreate, so on a new table the two rows get ids 1 and 2, in that order.
         */
        private void insertDefaultEntries(SQLiteDatabase db) {
            // add default entry
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_NAME, "GUEST");
            initialValues.put(KEY_NICKNAME, "GUEST");
            initialValues.put(KEY_HOME_LOCATION, "GUEST");
            initialValues.put(KEY_ABOUT_ME, "GUEST");
            initialValues.put(KEY_GOOGLE_EMAIL, "GUEST");
            initialValues.put(KEY_PICTURE_LOCATION, "GUEST");
            // insert returns the new row id, or -1 on failure; the value is kept only for the log
            // line below.
            int result = (int) db.insert(DATABASE_TABLE, null, initialValues);
			// start blank entry
            ContentValues blankValues = new ContentValues();
			blankValues.put(KEY_NAME, "");
			blankValues.put(KEY_NICKNAME, "");
			blankValues.put(KEY_HOME_LOCATION, "");
            blankValues.put(KEY_ABOUT_ME, "");
            blankValues.put(KEY_GOOGLE_EMAIL, "");
            blankValues.put(KEY_PICTURE_LOCATION, "");
			// The logged figure is the sum of the two returned row ids, for example 1 + 2 = 3 on a
			// fresh table.
			Log.v("UserDataDbAdapter", "inserted " + (int) (result + db.insert(DATABASE_TABLE, null, blankValues)) + " records");
        }

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every column other than _id is nullable TEXT, so a row can exist with any subset of
			// fields set.
			db.execSQL("create table " + DATABASE_TABLE + " (" + KEY_ROWID
					+ " integer primary key autoincrement, " + KEY_NAME
					+ " TEXT, " + KEY_NICKNAME + " TEXT, "
					+ KEY_HOME_LOCATION + " TEXT, " +  KEY_ABOUT_ME + " TEXT, " +
                    KEY_PICTURE_LOCATION + " TEXT, " +
                    KEY_GOOGLE_AUTH_TOKEN + " TEXT, " +
                    KEY_GOOGLE_REFRESH_TOKEN + " TEXT, " +
                    KEY_GOOGLE_EMAIL + " TEXT, " +
                    KEY_YOUTUBE_AUTH_TOKEN + " TEXT, " +
                    KEY_YOUTUBE_REFRESH_TOKEN + " TEXT, " +
                    KEY_TWITTER_AUTH_TOKEN + " TEXT, " +
                    KEY_TWITTER_SECRET + " TEXT, " +
                    KEY_TWITTER_USER_NAME + " TEXT, " +
                    KEY_TWITTER_USER_ID + " TEXT, " +
                    KEY_FACEBOOK_AUTH_TOKEN + " TEXT, " +
                    KEY_FACEBOOK_EMAIL + " TEXT);");
            insertDefaultEntries(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version increase drops the table and recreates it with only the two seed rows,
			// so all stored profiles and tokens are lost.
			Log.w("UserDataDbAdapter",
					"Upgrading database from version " + oldVersion + " to "
							+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

    /**
     * Both stay null until open runs, and every instance method dereferences one of them, so
     * calling one before open fails.
     */
    private UserDataHelper helper;
    private SQLiteDatabase database;
	private final Context context;

	/**
	 * Only stores the context; no database is opened until open is called.
	 */
	public UserDataStore(Context context) {
		this.context = context;
	}

    /**
     * Static, so it can write through any SQLiteDatabase handle, not only this store's. Returns
     * the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public static long insertUser(SQLiteDatabase db, String name, String nickname, String location, String about_me, String picture_location, String googleAuthToken, String googleRefreshToken, String googleEmail, String youtubeAuthToken, String youtubeRefreshToken, String twitterAuthToken, String twitterSecret, String twitterUserName, String twitterUserId, String facebookAuthToken, String facebookEmail)
    {
        final ContentValues values = buildValues(name,
                nickname,
                location,
                about_me,
                picture_location,
                googleAuthToken,
                googleRefreshToken,
                googleEmail,
                youtubeAuthToken,
                youtubeRefreshToken,
                twitterAuthToken,
                twitterSecret,
                twitterUserName,
                twitterUserId,
                facebookAuthToken,
                facebookEmail);
        return db.insert("user_data", null, values);
    }

    /**
     * Adds a column only when its argument is non-null; empty strings count as values and are
     * stored. If every argument is null, the result has no entries.
     */
    private static ContentValues buildValues(String name, String nickname, String location, String about_me, String picture_location, String googleAuthToken, String googleRefreshToken, String googleEmail, String youtubeAuthToken, String youtubeRefreshToken, String twitterAuthToken, String twitterSecret, String twitterUserName, String twitterUserId, String facebookAuthToken, String facebookEmail)
    {
        ContentValues initialValues = new ContentValues();
        if (null != name)
        {
            initialValues.put(UserDataHelper.KEY_NAME, name);
        }
        if (null != nickname)
        {
            initialValues.put(UserDataHelper.KEY_NICKNAME, nickname);
        }
        if (null != location)
        {
            initialValues.put(UserDataHelper.KEY_HOME_LOCATION, location);
        }
        if (null != about_me)
        {
            initialValues.put(UserDataHelper.KEY_ABOUT_ME, about_me);
        }
        if (null != picture_location)
        {
            initialValues.put(UserDataHelper.KEY_PICTURE_LOCATION, picture_location);
        }
        if (null != googleAuthToken)
        {
            initialValues.put(UserDataHelper.KEY_GOOGLE_AUTH_TOKEN, googleAuthToken);
        }
        if (null != googleRefreshToken)
        {
            initialValues.put(UserDataHelper.KEY_GOOGLE_REFRESH_TOKEN, googleRefreshToken);
        }
        if (null != googleEmail)
        {
            initialValues.put(UserDataHelper.KEY_GOOGLE_EMAIL, googleEmail);
        }
        if (null != youtubeAuthToken)
        {
            initialValues.put(UserDataHelper.KEY_YOUTUBE_AUTH_TOKEN, youtubeAuthToken);
        }
        if (null != youtubeRefreshToken)
        {
            initialValues.put(UserDataHelper.KEY_YOUTUBE_REFRESH_TOKEN, youtubeRefreshToken);
        }
        if (null != twitterAuthToken)
        {
            initialValues.put(UserDataHelper.KEY_TWITTER_AUTH_TOKEN, twitterAuthToken);
        }
        if (null != twitterSecret)
        {
            initialValues.put(UserDataHelper.KEY_TWITTER_SECRET, twitterSecret);
        }
        if (null != twitterUserName)
        {
            initialValues.put(UserDataHelper.KEY_TWITTER_USER_NAME, twitterUserName);
        }
        if (null != twitterUserId)
        {
            initialValues.put(UserDataHelper.KEY_TWITTER_USER_ID, twitterUserId);
        }
        if (null != facebookAuthToken)
        {
            initialValues.put(UserDataHelper.KEY_FACEBOOK_AUTH_TOKEN, facebookAuthToken);
        }
        if (null != facebookEmail)
        {
            initialValues.put(UserDataHelper.KEY_FACEBOOK_EMAIL, facebookEmail);
        }
        return initialValues;
    }

	/**
	 * Matches the row by a bound _id, so at most one row changes, since _id is the primary key; an
	 * unknown id returns 0. If every field is null, values is empty and SQLiteDatabase.update
	 * rejects it with IllegalArgumentException.
	 */
	public long updateUser(long id, String name, String nickname,
			String location, String about_me, String picture_location, String googleAuthToken, String googleRefreshToken, String googleEmail, String youtubeAuthToken, String youtubeRefreshToken, String twitterAuthToken, String twitterSecret, String twitterUserName, String twitterUserId, String facebookAuthToken, String facebookEmail) {
        final ContentValues values = buildValues(name,
                nickname,
                location,
                about_me,
                picture_location,
                googleAuthToken,
                googleRefreshToken,
                googleEmail,
                youtubeAuthToken,
                youtubeRefreshToken,
                twitterAuthToken,
                twitterSecret,
                twitterUserName,
                twitterUserId,
                facebookAuthToken,
                facebookEmail);
        return database.update("user_data", values, "_id=?", new String[]{String.valueOf(id)});
	}

	/**
	 * return id of inserted row or -1 on error
	 */
    public long insertUser(String name, String nickname, String location, String about_me, String picture_location, String googleAuthToken, String googleRefreshToken, String googleEmail, String youtubeAuthToken, String youtubeRefreshToken, String twitterAuthToken, String twitterSecret, String twitterUserName, String twitterUserId, String facebookAuthToken, String facebookEmail)
    {
        // Delegates to the static variant, passing this store's open database handle.
        return insertUser(database, name, nickname, location, about_me, picture_location, googleAuthToken, googleRefreshToken, googleEmail, youtubeAuthToken, youtubeRefreshToken, twitterAuthToken, twitterSecret, twitterUserName, twitterUserId, facebookAuthToken, facebookEmail);
    }

	public Cursor findUser(long id) {
		// Distinct lookup by a bound id. moveToFirst puts the cursor on the matching row, or
		// leaves it empty when no id matches. The caller must close it.
		Cursor c = database.query(true, "user_data", userColumns, "_id=?", new String[] {String.valueOf(id)},
				null, null, null, null);
		c.moveToFirst();
		return c;
	}

	public void close() {
        // Closes the handle opened by open. Calling it before open fails, because helper is still
        // null.
        helper.close();
	}

	public Cursor queryAll() {
		// All rows in storage order, with the cursor already on the first one. On a new database
		// this includes the two seed rows.
		Cursor c = database.query("user_data", userColumns, null, null, null, null, null);
		c.moveToFirst();
		return c;
	}

	public UserDataStore open() {
        // Each call builds a new helper and handle and returns this, so it can be chained, as in
        // new UserDataStore(ctx).open().findUser(1).
        helper = new UserDataHelper(context);
        database = helper.getWritableDatabase();
        return this;
	}
}
