/*
 * Handles the result of the Firebase credential sign-in started by
 * MainActivity.firebaseAuthWithGoogle. Every outcome is logged with its success flag; only a
 * failure also logs the exception and shows a short toast on the activity, and a success shows
 * nothing here.
 */
package com.melbevan.performance.android.experience;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

class SignInCompleteListener implements OnCompleteListener<AuthResult> {
    final MainActivity activity;

    SignInCompleteListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        Log.d("MainActivity", "signInWithCredential:onComplete:" + task.isSuccessful());

        // If sign in fails, display a message to the user.
        if (!task.isSuccessful()) {
            Log.w("MainActivity", "signInWithCredential", task.getException());
            Toast.makeText(this.activity, "Authentication failed.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
