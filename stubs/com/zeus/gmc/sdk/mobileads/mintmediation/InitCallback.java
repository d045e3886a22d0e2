/*
 * Stand-in for Mint mediation's init callback.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation;

import com.zeus.gmc.sdk.mobileads.mintmediation.utils.error.Error;

public interface InitCallback {
    void onSuccess();

    void onError(Error error);
}
