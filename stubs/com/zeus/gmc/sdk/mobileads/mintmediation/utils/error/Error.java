/*
 * Stand-in for Mint mediation's error.
 */
package com.zeus.gmc.sdk.mobileads.mintmediation.utils.error;

public class Error {
    private final int errorCode;
    private final String errorMessage;

    public Error(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
