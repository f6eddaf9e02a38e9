/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no public registry
 * serves. There is no ad network here: only the members the app calls, and loads never fill.
 */
package com.google.android.gms.ads;

/** An ad error: a code and a message. */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
