/*
 * Stand-in for Firebase Installations: with no Firebase backend here, the auth token is made
 * locally, a fresh one when forced and otherwise the one already made. The task completes later
 * on the main looper.
 */
package com.google.firebase.installations;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private String token;

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        if (forceRefresh || token == null) {
            token = UUID.randomUUID().toString();
        }
        InstallationTokenResult tokenResult = new InstallationTokenResult(token);
        TaskCompletionSource<InstallationTokenResult> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> result.setResult(tokenResult));
        return result.getTask();
    }
}
