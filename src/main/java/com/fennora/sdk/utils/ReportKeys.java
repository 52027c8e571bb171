/*
 * One shared key constant, EXTRA_KEY, whose JSON field name is "language".
 */
package com.fennora.sdk.utils;

/**
 * Keys of the error report JSON that more than one class writes.
 */
public class ReportKeys {
    public static final String EXTRA_KEY = "language";
}
