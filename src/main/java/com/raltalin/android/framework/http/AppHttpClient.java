/*
 * Process-wide HTTP client that hands each request to a pluggable driver and wraps the caller's
 * callback. Progress and success pass straight through. A 401 or 403 response, when an
 * authenticator is set, triggers the authenticator's login request and then a renewed run of the
 * original request. Any other failure is fetched again through this client while the request
 * reports remaining attempts, and reaches the caller only once none are left.
 */
package com.raltalin.android.framework.http;

import com.raltalin.android.framework.utils.Util;

public class AppHttpClient implements AppHttpDriver {
    /**
     * Defaults to the AsyncTask-based driver; setDriver swaps it for every later fetch and login
     * request.
     */
    private AppHttpDriver driver = new AppHttpDefaultDriver();
    private Authenticator authenticator;

    /**
     * The JVM initialises the holder class on the first call, so the single instance is created
     * lazily and exactly once.
     */
    public static AppHttpClient get() {
        return ClientHolder.client;
    }

    /**
     * isLogin decides whether a rejected request may re-authenticate at all, and request supplies
     * the login request the client sends.
     */
    public static abstract class Authenticator {

        public void authenticate(AppHttpCallback callback) {
            request().execute(callback);
        }

        public abstract boolean isLogin();
        public abstract AppHttpRequest request();
    }

    private static class ClientHolder
    {
        public static AppHttpClient client = new AppHttpClient();
    }

    /**
     * Once the authenticator's request succeeds, the original request is renewed and re-executed
     * with the caller's callback; a refused login is reported to the caller.
     */
    private void authenticate(final AppHttpRequest request, final AppHttpResponse response, final AppHttpCallback callback) {
        if(!authenticator.isLogin()) {
            callback.onFailure(response);
            return;
        }
        // The login request goes to the driver directly rather than through fetch, so its own 401
        // or 403 does not start another authentication round.
        driver.fetch(authenticator.request(), new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                // 재시도
                Util.log("callback success");
                request.renew();
                request.execute(callback);
            }
            @Override
            public void onFailure(AppHttpResponse response) {
                Util.log("callback failed : " + response.getMessage());
                callback.onFailure(response);
            }
        });
    }

    public void setDriver(AppHttpDriver driver) {
        this.driver = driver;
    }

    public void setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public void fetch(final AppHttpRequest request, final AppHttpCallback callback) {
        driver.fetch(request, new AppHttpCallback() {
            @Override
            public void onProgress(double value) {
                callback.onProgress(value);
            }
            @Override
            public void onSuccess(AppHttpResponse response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                // With no authenticator, 401 and 403 fall into the retry branch like any other
                // error; the authentication path does not consume an attempt.
                if((response.getStatus() == 401 || response.getStatus() ==403) && authenticator != null) {
                    // invalid login
                    Util.log("INvalid login..");
                    authenticate(request, response, callback);

                }else {
                    // check retry
                    if (request.getRemaining() > 0) {
                        request.countdown();
                        // Re-entering through this client keeps the 401/403 and retry handling for
                        // the repeated attempt.
                        AppHttpClient.this.fetch(request, callback);
                    }else {
                        callback.onFailure(response);
                    }
                }
            }
        });
    }
}
