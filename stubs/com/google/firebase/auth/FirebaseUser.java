package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Auth's FirebaseUser: the signed-in user, whose ID token is the token it
 * signed in with (no token service here).
 */
public final class FirebaseUser {
    private final String uid;
    private final String email;
    private final Uri photoUrl;
    private final String idToken;

    public FirebaseUser(String uid, String email, Uri photoUrl, String idToken) {
        this.uid = uid;
        this.email = email;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /**
     * forceRefresh is ignored, and the token is always the one the user signed in with; Firebase
     * fetches a fresh token when asked or when it has expired.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
