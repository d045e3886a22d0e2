/*
 * Stand-in for Mint mediation's scene, the placement setting an ad is shown under. Scenes come
 * from the mediation server's configuration, which does not exist here, so the stand-in shows
 * every ad without one and its callbacks pass a null scene.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.utils.model;

public class Scene {
    private final String oriData;

    private Scene(String oriData) {
        this.oriData = oriData;
    }

    public String getOriData() {
        return oriData;
    }
}
