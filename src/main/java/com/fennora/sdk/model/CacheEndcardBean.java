package com.fennora.sdk.model;

/**
 * A cached endcard row (table LocalEndcard); the same columns as a cover row.
 */
public class CacheEndcardBean extends CacheRecord {
}
