/*
 * Stand-in for Firebase Remote Config's value: one key's value as a string.
 */
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}
