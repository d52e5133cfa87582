package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's GoogleAuthProvider: makes a credential of a Google sign-in's tokens.
 */
public final class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (idToken == null && accessToken == null) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        return new AuthCredential(idToken, accessToken);
    }
}
