package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's GetTokenResult: a user's ID token.
 */
public final class GetTokenResult {
    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
