/*
 * Stand-in for AppLovin MAX's error.
 */
package com.applovin.mediation;

/**
 * Lacks MAX's getCode and getMessage.
 */
public class MaxError {
    public static final int NO_FILL = 204;

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
