/*
 * Defines TAG, the single string constant this class holds.
 */
package com.fennora.websdk;

public class WebConstants {
    public static final String TAG = "websdk";
}
