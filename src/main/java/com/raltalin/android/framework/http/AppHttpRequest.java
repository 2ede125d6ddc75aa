/*
 * Holds the inputs for one call and a retry counter that starts at three. The caller can count the
 * counter down or reset it. execute passes the request and its callback to the client returned by
 * AppHttpClient.get().
 */
package com.raltalin.android.framework.http;

import java.util.Map;

/**
 * One call: url, parameters, method (0 GET, 1 POST, 3 PUT, 4 DELETE), optional body and the
 * retries left.
 */
public class AppHttpRequest {
	private static final int RETRY_COUNT = 3;

	private String url;
	private Map<String, Object> params;
	private int methodType = 0;
	private String body;
	/**
	 * renew puts this back to RETRY_COUNT, so a renewed request starts again with three retries
	 * left.
	 */
	private int remaining = RETRY_COUNT;

	public AppHttpRequest(String url, Map<String, Object> params) {
		this.url = url;
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public int getMethodType() {
		return methodType;
	}

	public void setMethodType(int methodType) {
		this.methodType = methodType;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getRemaining() {
		return remaining;
	}

	/**
	 * Decrements by one with no lower bound checked here.
	 */
	public void countdown() {
		remaining--;
	}

	public void renew() {
		remaining = RETRY_COUNT;
	}

	public void execute(AppHttpCallback callback) {
		AppHttpClient.get().fetch(this, callback);
	}
}
