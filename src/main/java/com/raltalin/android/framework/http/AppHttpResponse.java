/*
 * Immutable result of one request: the originating request, the HTTP status (or 500 from the
 * default driver when the call itself fails), and the response text.
 */
package com.raltalin.android.framework.http;

public class AppHttpResponse {
	private AppHttpRequest request;
	private int status;
    private String message;
	
	public AppHttpResponse(AppHttpRequest request, int status, String message) {
		this.request = request;
		this.status = status;
        this.message = message;
	}
	
	public AppHttpRequest getRequest() {
		return request;
	}

    public String getMessage() {
        return message;
    }

    public int getStatus() {
		return status;
	}
}
