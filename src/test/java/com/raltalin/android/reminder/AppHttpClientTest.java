/*
 * Runs real AppApi calls against a local test server and reduces each reply to one string. The
 * string is "ok" plus the body, or "failed" plus the status, the retries left and the parsed
 * message. call clears the record, starts the request and runs the main looper until a callback
 * writes it, so each assertion sees only its own reply.
 */
package com.raltalin.android.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltalin.android.framework.http.AppHttpCallback;
import com.raltalin.android.framework.http.AppHttpDefaultDriver;
import com.raltalin.android.framework.http.AppHttpResponse;
import com.raltalin.android.framework.http.DTOParser;
import com.raltalin.android.reminder.http.AppApi;

import org.apache.http.params.HttpConnectionParams;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Session renewal: a 401 logs in again with the cached Facebook id and token and repeats the call; other failures
 * are retried as the request's count says, then reported.
 */
public class AppHttpClientTest extends AppTestCase {
    /**
     * Written by a callback and read by the loop in call.
     */
    private final AtomicReference<String> outcome = new AtomicReference<>();

    private AppHttpCallback recorder() {
        return new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                outcome.set("ok " + response.getMessage());
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                // Example: "failed 401 3 Session expired".
                outcome.set("failed " + response.getStatus() + " " + response.getRequest().getRemaining() + " "
                        + DTOParser.parse(response.getMessage()).message);
            }
        };
    }

    private String call(Runnable apiCall) {
        // Cleared first, so the wait cannot be satisfied by an earlier outcome.
        outcome.set(null);
        apiCall.run();
        waitFor(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void goneSessionIsRenewedAndTheCallRepeated() {
        server.userId("1002");
        signIn("1001", "token-alice");
        // The first call works with a fresh session.
        assertTrue(call(() -> AppApi.retrieveRoomList(1, 10, recorder())).contains("Bob Example"));
        server.expireSessions();
        // After expireSessions, the same call still lists the other user. This shows the session
        // was renewed and the call repeated, with no help from the test.
        assertTrue(call(() -> AppApi.retrieveRoomList(1, 10, recorder())).contains("Bob Example"));
    }

    @Test
    public void unauthorisedCallIsReportedWhenNobodyIsSignedInOrTheLoginIsRefused() {
        // With nobody signed in, the 401 is reported with 3 retries left, so no retry was spent.
        assertEquals("failed 401 3 Session expired", call(() -> AppApi.retrieveRoomList(1, 10, recorder())));
        signIn("1001", "stale-token");
        // With a refused token, the 400 from the re-login is what reaches the callback.
        assertEquals("failed 400 3 Invalid Facebook login", call(() -> AppApi.retrieveRoomList(1, 10, recorder())));
    }

    @Test
    public void otherFailuresAreRetriedThenReported() {
        long bob = server.userId("1002");
        signIn("1001", "token-alice");
        // An empty message is refused with 400, and remaining 0 shows all three retries were used
        // before reporting.
        assertEquals("failed 400 0 The message is empty",
                call(() -> AppApi.createReminder(bob, "01-01-2099 10:00:00+0000", "", recorder())));
        // Also checks that the shared default driver's connection timeout is 15000 ms.
        assertEquals(15000, HttpConnectionParams.getConnectionTimeout(AppHttpDefaultDriver.client.getParams()));
    }
}
