/*
 * Each builder pairs a message with one fixed code: NO_FILL for the two no-ads cases,
 * NO_CONNECTION for show failures, and ALREADY_SHOWN and SHOW_FAILED for the others.
 */
package com.fennora.sdk.utils;

import com.fennora.sdk.model.SENError;

/**
 * Builds the SENErrors the SDK hands to the app's listeners.
 */
public class MessageBuilder {
    public static final int NO_FILL = 509;
    public static final int NO_CONNECTION = 520;
    public static final int SHOW_FAILED = 524;
    public static final int ALREADY_SHOWN = 534;

    public static SENError buildErrorMessage(String placementId) {
        return new SENError(NO_FILL, "No ads to show for placement " + placementId);
    }

    public static SENError buildShowFailedMessage(String adKind) {
        // Show failures here always carry NO_CONNECTION; buildError is the one that uses
        // SHOW_FAILED.
        return new SENError(NO_CONNECTION, adKind + " show failed: no internet connection");
    }

    public static SENError buildAlreadyShownMessage(String message) {
        return new SENError(ALREADY_SHOWN, message);
    }

    public static SENError buildNoAdsMessage(String message) {
        return new SENError(NO_FILL, message);
    }

    public static SENError buildError(String message) {
        return new SENError(SHOW_FAILED, message);
    }
}
