/*
 * Holds the constructor's fields; unlike Play services' Parcelable class, it cannot be written to
 * a Parcel.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Stand-in for Google Play services' GoogleSignInAccount: the account a sign-in returned.
 */
public final class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String givenName;
    private final Uri photoUrl;
    private final String idToken;

    public GoogleSignInAccount(String id, String email, String givenName, Uri photoUrl, String idToken) {
        this.id = id;
        this.email = email;
        this.givenName = givenName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }
}
