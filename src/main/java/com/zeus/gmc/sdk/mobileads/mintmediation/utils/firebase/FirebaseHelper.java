/*
 * Holds a static FirebaseListener that tracking code fetches through getFirebaseListener. When
 * none has been set, a listener whose methods do nothing is created on the first request and kept,
 * so callers never receive null.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.utils.firebase;

public class FirebaseHelper {
    private static final String TAG = "FirebaseHelper";
    private static FirebaseListener firebaseListener;

    public static FirebaseListener getFirebaseListener() {
        if (null == firebaseListener) {
            firebaseListener = new FirebaseListener() {
                @Override
                public void doMediationLoadTrack(String sceneId, String pid) {
                }

                @Override
                public void doDSPLoadTrack(int size, String sceneId, String pid) {
                }

                @Override
                public void doLrTrack(int... params) {
                }

                @Override
                public void doMediationResponseTrack(String requestID) {
                }

                @Override
                public void doDSPResponseTrack(String bid) {
                }

                @Override
                public void doLrResponseTrack(String pId, int... params) {
                }
            };
        }
        return firebaseListener;
    }

    /**
     * Replaces the stored listener; passing null makes the next getFirebaseListener call install a
     * fresh do-nothing listener.
     */
    public static void setFirebaseListener(FirebaseListener firebase) {
        firebaseListener = firebase;
    }
}
