package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Auth (a network sign-in service, absent here). It keeps one current user
 * in memory: signInWithCredential makes it from the claims (sub, email, picture) of the
 * credential's ID token, the plain JSON the Google sign-in stand-in issues; signOut drops it; the
 * auth state listeners hear of both, and of the current state when they are added.
 */
public final class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Fails when the credential carries no readable ID token. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user;
        try {
            JSONObject claims = new JSONObject(String.valueOf(credential.idToken));
            String picture = claims.optString("picture", null);
            user = new FirebaseUser(claims.getString("sub"), claims.optString("email", null),
                    picture == null ? null : Uri.parse(picture), credential.idToken);
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
        currentUser = user;
        notifyListeners();
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are called at once on the calling thread, not posted later as Firebase does.
     */
    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }
}
