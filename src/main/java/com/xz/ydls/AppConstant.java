/*
 * Holds a flag shared across screens and the constants that GlobalApp hands out as the API key and
 * secret.
 */
package com.xz.ydls;

/**
 * App-wide constants and flags.
 */
public class AppConstant {
    /**
     * Set by RingConFirmDialog once a clip is saved; the editor reads and clears it on leaving.
     */
    public static boolean IsClipComplete = false;

    /*接口访问凭证*/
    public static final String API_KEY = "ydls_android";
    /**
     * Read through GlobalApp.getApi_key and getApi_secret.
     */
    public static final String API_SECRET = "ydls_android_secret";
}
