/*
 * Callbacks for mediation, DSP and LR load and response tracking events; FirebaseHelper falls back
 * to an implementation that ignores them all.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.utils.firebase;

public interface FirebaseListener {
    void doMediationLoadTrack(String pid, String sceneId);

    void doDSPLoadTrack(int size, String pId, String sceneId);

    void doLrTrack(int... params);

    void doMediationResponseTrack(String pId);

    void doDSPResponseTrack(String bid);

    void doLrResponseTrack(String api, int... params);
}
