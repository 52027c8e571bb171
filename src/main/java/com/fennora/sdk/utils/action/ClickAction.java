/*
 * A single callback taking no arguments and returning nothing.
 */
package com.fennora.sdk.utils.action;

/**
 * What a view does when it is tapped.
 */
public interface ClickAction {
    void run();
}
