/*
 * Callback contract letting an adapter trigger named tasks and query named status flags.
 */
package com.raltalin.android.framework.component;

public interface AdapterCallback {
	public void callTask(String taskName, Object... args);

	public boolean checkStatus(String statusName, String... args);
}
