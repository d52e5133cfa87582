/*
 * Holds one user profile row: display fields, several account token, secret and email strings, and
 * the row id. fromCursor builds an instance from whatever columns the cursor offers at its current
 * position and tolerates missing ones. updateIn writes the fields back through a UserDataStore.
 * The store drops null arguments when it builds its update, so fields left null keep their stored
 * values.
 */
package com.melbevan.performance.android.experience.storage;

import android.database.Cursor;

/**
 * A plain mutable holder with no locking. Only some fields have getters: about me, name, nickname,
 * home location, picture location, row id, and the first token and email pair.
 */
public class UserData
{

    private String name;
    private String nickname;
    private String homeLocation;
    private String aboutMe;
    private String pictureLocation;
    private String googleAuthToken;
    private String googleRefreshToken;
    private String googleEmail;
    private String youtubeAuthToken;
    private String youtubeRefreshToken;
    private String twitterAuthToken;
    private String twitterSecret;
    private String twitterUsername;
    private String twitterUserId;
    private String facebookAuthToken;
    private String facebookEmail;
    /**
     * Stays -1 until set. updateIn writes nothing unless this is greater than 0.
     */
    private long rowId = -1;

    /**
     * Reads the row at the cursor's current position, so the caller must already have moved the
     * cursor there, as findUser and queryAll in UserDataStore do. A null cursor yields an instance
     * with every string field null and rowId -1.
     */
    public static UserData fromCursor(Cursor cursor)
    {
        UserData returnValue = new UserData();
        if (null != cursor)
        {
            // Any exception while reading _id, not only a missing column, sets rowId to 0.
            // updateIn then treats the instance as not stored and does nothing.
            try
            {
				returnValue.setRowId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            }
            catch(Exception ex)
            {
				returnValue.setRowId(0);
            }
            // For the remaining columns only IllegalArgumentException is caught, which
            // getColumnIndexOrThrow raises for a missing column. The field then stays null. Other
            // exceptions, such as a cursor not positioned on a row, propagate out of fromCursor.
            try
            {
                returnValue.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
            catch(IllegalArgumentException ignored)
            {}
            try
            {
                returnValue.setNickname(cursor.getString(cursor.getColumnIndexOrThrow("nickname")));
            }
            catch(IllegalArgumentException ignored)
            {}
            try
            {
                // The column is named location, but the value goes to homeLocation; the store's
                // key for this field uses the same column name.
                returnValue.setHomeLocation(cursor.getString(cursor.getColumnIndexOrThrow("location")));
            }
            catch(IllegalArgumentException ignored)
            {}
            try
            {
                returnValue.setAboutMe(cursor.getString(cursor.getColumnIndexOrThrow("about_me")));
            }
            catch(IllegalArgumentException ignored)
            {}
            try
            {
                returnValue.setPictureLocation(cursor.getString(cursor.getColumnIndexOrThrow("picture_location")));
            }
            catch(IllegalArgumentException ignored)
            {}
            try
            {
                returnValue.setGoogleAuthToken(cursor.getString(cursor.getColumnIndexOrThrow("google_auth_token")));
            }
            catch(IllegalArgumentException ignored)
            {}
            try
            {
                returnValue.setGoogleRefreshToken(cursor.getString(cursor.getColumnIndexOrThrow("google_refresh_token")));
            }
            catch(IllegalArgumentException ignored)
            {}
            try
            {
                returnValue.setGoogleEmail(cursor.getString(cursor.getColumnIndexOrThrow("google_email")));
            }
            catch(IllegalArgumentException ignored)
            {}
            try
            {
                returnValue.setYoutubeAuthToken(cursor.getString(cursor.getColumnIndexOrThrow("youtube_auth_token")));
            }
            catch(IllegalArgumentException ignored)
            {}
            try
            {
                returnValue.setYoutubeRefreshToken(cursor.getString(cursor.getColumnIndexOrThrow("youtube_refresh_token")));
            }
            catch(IllegalArgumentException ignored)
            {}
            try
            {
                returnValue.setTwitterAuthToken(cursor.getString(cursor.getColumnIndexOrThrow("twitter_auth_token")));
            }
            catch(IllegalArgumentException ignored)
            {}
            try
            {
                returnValue.setTwitterSecret(cursor.getString(cursor.getColumnIndexOrThrow("twitter_secret")));
            }
            catch(IllegalArgumentException ignored)
            {}
            try
            {
                returnValue.setTwitterUsername(cursor.getString(cursor.getColumnIndexOrThrow("twitter_username")));
            }
            catch(IllegalArgumentException ignored)
            {}
            try
            {
                returnValue.setTwitterUserId(cursor.getString(cursor.getColumnIndexOrThrow("twitter_user_id")));
            }
            catch(IllegalArgumentException ignored)
            {}
            try
            {
                returnValue.setFacebookAuthToken(cursor.getString(cursor.getColumnIndexOrThrow("facebook_auth_token")));
            }
            catch(IllegalArgumentException ignored)
            {}
            try
            {
                returnValue.setFacebookEmail(cursor.getString(cursor.getColumnIndexOrThrow("facebook_email")));
            }
            catch(IllegalArgumentException ignored)
            {}
        }
        return returnValue;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    /**
     * Accepts any value, but only values above 0 make updateIn reach the store.
     */
    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    /**
     * Returns false without touching the store when rowId is 0 or negative; for example, an
     * instance from a null cursor has rowId -1 and gives false. Otherwise it reports whether
     * updateUser changed at least one row. The store must already be open, because updateUser uses
     * its database handle.
     */
    public boolean updateIn(UserDataStore userDataAdapter)
    {
        boolean returnValue = false;
        if (rowId > 0)
        {
            // Arguments follow updateUser's parameter order exactly. Because buildValues skips
            // nulls, a field that is null here keeps its stored column value instead of being
            // cleared.
            long result = userDataAdapter.updateUser(rowId, name, nickname, homeLocation, aboutMe, pictureLocation, googleAuthToken, googleRefreshToken, googleEmail, youtubeAuthToken, youtubeRefreshToken, twitterAuthToken, twitterSecret, twitterUsername, twitterUserId, facebookAuthToken, facebookEmail);
            // updateUser matches by primary key, so result is 0 or 1 and any positive value means
            // the row was updated.
            returnValue = result > 0;
        }
        return returnValue;
    }

    public String getGoogleAuthToken() {
        return googleAuthToken;
    }

    public void setFacebookAuthToken(String facebookAuthToken) {
        this.facebookAuthToken = facebookAuthToken;
    }

    public String getGoogleEmail() {
        return googleEmail;
    }

    public void setFacebookEmail(String facebookEmail) {
        this.facebookEmail = facebookEmail;
    }

    public String getHomeLocation() {
        return homeLocation;
    }

    public void setGoogleAuthToken(String googleAuthToken) {
        this.googleAuthToken = googleAuthToken;
    }

    public long getRowId() {
        return rowId;
    }

    public void setGoogleEmail(String googleEmail) {
        this.googleEmail = googleEmail;
    }

    public String getName() {
        return name;
    }

    public void setGoogleRefreshToken(String googleRefreshToken) {
        this.googleRefreshToken = googleRefreshToken;
    }

    public String getNickname() {
        return nickname;
    }

    public void setHomeLocation(String homeLocation) {
        this.homeLocation = homeLocation;
    }

    public String getPictureLocation() {
        return pictureLocation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPictureLocation(String pictureLocation) {
        this.pictureLocation = pictureLocation;
    }

    public void setTwitterAuthToken(String twitterAuthToken) {
        this.twitterAuthToken = twitterAuthToken;
    }

    public void setTwitterSecret(String twitterSecret) {
        this.twitterSecret = twitterSecret;
    }

    public void setTwitterUserId(String twitterUserId) {
        this.twitterUserId = twitterUserId;
    }

    public void setTwitterUsername(String twitterUsername) {
        this.twitterUsername = twitterUsername;
    }

    public void setYoutubeAuthToken(String youtubeAuthToken) {
        this.youtubeAuthToken = youtubeAuthToken;
    }

    public void setYoutubeRefreshToken(String youtubeRefreshToken) {
        this.youtubeRefreshToken = youtubeRefreshToken;
    }

    @Override
    public String toString() {
        // Prints every field as it is, including the token and secret strings; fields that were
        // never set appear as null.
        return "UserDataHolder{" +
                "mId=" + rowId +
                ", mName='" + name + '\'' +
                ", mNickname='" + nickname + '\'' +
                ", mHomeLocation='" + homeLocation + '\'' +
                ", mAboutMe='" + aboutMe + '\'' +
                ", mPictureLocation='" + pictureLocation + '\'' +
                ", mGoogleAuthToken='" + googleAuthToken + '\'' +
                ", mGoogleRefreshToken='" + googleRefreshToken + '\'' +
                ", mGoogleEmail='" + googleEmail + '\'' +
                ", mYoutubeAuthToken='" + youtubeAuthToken + '\'' +
                ", mYoutubeRefreshToken='" + youtubeRefreshToken + '\'' +
                ", mTwitterAuthToken='" + twitterAuthToken + '\'' +
                ", mTwitterSecret='" + twitterSecret + '\'' +
                ", mTwitterUsername='" + twitterUsername + '\'' +
                ", mTwitterUserId='" + twitterUserId + '\'' +
                ", mFacebookAuthToken='" + facebookAuthToken + '\'' +
                ", mFacebookEmail='" + facebookEmail + '\'' +
                '}';
    }
}
