/*
 * Holds a raw LinkedList, created empty with each instance.
 */
package com.fennora.sdk.utils;

import java.util.LinkedList;

public class ItemQueue {

    private LinkedList items;

    public ItemQueue() {
        this.items = new LinkedList();
    }
}
