package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's AuthCredential (Firebase is a network service, absent here): the
 * tokens a provider's sign-in gave.
 */
public class AuthCredential {
    final String idToken;
    final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
