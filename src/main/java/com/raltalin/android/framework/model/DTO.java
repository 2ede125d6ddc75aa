package com.raltalin.android.framework.model;

/**
 * Marker for objects mapped from the server's JSON.
 */
public interface DTO {
}
