package com.raltalin.android.framework.http;

/**
 * Transport that runs a request and reports the reply to the callback.
 */
public interface AppHttpDriver {
	public void fetch(AppHttpRequest request, AppHttpCallback callback);
}
