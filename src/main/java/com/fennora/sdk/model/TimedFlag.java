/*
 * Public boolean paired with a long timestamp, both zero initially.
 */
package com.fennora.sdk.model;

public class TimedFlag {
   public boolean active = false;

   public long timestamp = 0L;
}
