/*
 * An immutable error pair handed to listeners, set only by the constructor. toString gives, for
 * example, "errorCode:509, errorMessage:no fill" for new SENError(509, "no fill").
 */
package com.fennora.sdk.model;

/**
 * An SDK error handed to the app's listeners: 509 no fill, 520 no connection, 524 show failed,
 * 531 video download error, 534 placement already shown.
 */
public class SENError {
    private final int errorCode;
    private final String errorMessage;

    public SENError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
