package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play services' Google sign-in API (a Play services service that cannot run
 * here). There is no account choice and no network: the sign-in intent picks the one local
 * account below (and, when the client's options ask for one, an ID token holding that account's
 * claims as plain JSON), and SignInActivity hands the intent back as its result.
 */
public final class GoogleSignInApi {
    /** The local account every sign-in picks. */
    public static final String LOCAL_ACCOUNT_ID = "local-driver";
    public static final String LOCAL_ACCOUNT_EMAIL = "driver@localhost";
    public static final String LOCAL_ACCOUNT_NAME = "Driver";

    private static final String EXTRA_ID = "signin.id";
    private static final String EXTRA_EMAIL = "signin.email";
    private static final String EXTRA_NAME = "signin.givenName";
    private static final String EXTRA_ID_TOKEN = "signin.idToken";

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        Intent intent = new Intent().setClassName(client.getContext(), SignInActivity.class.getName())
                .putExtra(EXTRA_ID, LOCAL_ACCOUNT_ID)
                .putExtra(EXTRA_NAME, LOCAL_ACCOUNT_NAME);
        if (options != null && options.email) {
            intent.putExtra(EXTRA_EMAIL, LOCAL_ACCOUNT_EMAIL);
        }
        if (options != null && options.serverClientId != null) {
            try {
                intent.putExtra(EXTRA_ID_TOKEN, new JSONObject().put("aud", options.serverClientId)
                        .put("sub", LOCAL_ACCOUNT_ID).put("email", intent.getStringExtra(EXTRA_EMAIL))
                        .put("name", LOCAL_ACCOUNT_NAME).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return intent;
    }

    /** Null without data; a failure when the data carries no account. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        if (data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null, Status.RESULT_CANCELED);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_NAME), null, data.getStringExtra(EXTRA_ID_TOKEN)), Status.RESULT_SUCCESS);
    }

    /** The stand-in keeps no Google session (each sign-in picks the local account): nothing to end. */
    public void signOut(GoogleApiClient client) {
    }

    /**
     * Does nothing and returns nothing, unlike Play services, which revokes the app's granted
     * access to the account and returns a PendingResult.
     */
    public void revokeAccess(GoogleApiClient client) {
    }
}
