/*
 * Logs Firebase sign-in state changes under the MainActivity tag, giving the signed-in user's UID
 * or a signed-out marker. MainActivity adds it as its auth listener in onStart and removes it in
 * onStop.
 */
package com.melbevan.performance.android.experience;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

class AuthStateLogger implements FirebaseAuth.AuthStateListener {
    final MainActivity activity;

    AuthStateLogger(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            // User is signed in
            Log.d("MainActivity", "onAuthStateChanged:signed_in:" + user.getUid());
        } else {
            // User is signed out
            Log.d("MainActivity", "onAuthStateChanged:signed_out");
        }
    }
}
