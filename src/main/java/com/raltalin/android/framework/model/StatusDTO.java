package com.raltalin.android.framework.model;

/**
 * Common base of the model classes.
 */
public class StatusDTO {
}
