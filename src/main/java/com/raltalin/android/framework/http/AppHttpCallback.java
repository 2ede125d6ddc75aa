package com.raltalin.android.framework.http;

/**
 * Reply handler. currentHttpCallID tags the request so a callback can tell a stale reply.
 */
public abstract class AppHttpCallback {
	public int currentHttpCallID = -1;

	public AppHttpCallback() {
	}

	public AppHttpCallback(int currentHttpCallID) {
		this.currentHttpCallID = currentHttpCallID;
	}

	public abstract void onSuccess(AppHttpResponse response);

	public abstract void onFailure(AppHttpResponse response);

	public void onProgress(double value) {
	}
}
