/*
 * Checks two paths of the connection layer against the backend replacement that TestBackend
 * starts. First, a server error reply and a refused connection must both end in onFailure, with an
 * "error" and a "message" in the JSON. Second, the base URL set by TestBackend must survive a
 * second run of the application's onCreate. Each request goes through LoginConnectionManager with
 * a Reply handler. TestBackend.waitUntil then idles the main looper until that handler has
 * received a callback.
 */
package com.jalsaria.cartier.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.jalsaria.cartier.TestBackend;

import backend.BackendServer;

import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CartierConnectionManagerTest {

    @Test
    public void serverErrorsAndRefusedConnectionsReachOnFailureWithErrorAndMessage() throws Exception {
        BackendServer server = TestBackend.start();

        Reply unknownUser = new Reply();
        LoginConnectionManager.loginBX("13800000000", "secret", unknownUser);
        TestBackend.waitUntil(unknownUser);
        // The server answers the unknown user with status 200, yet the handler lands in onFailure,
        // so the test expects failure to be decided by the error in the body, not by the HTTP
        // status.
        assertEquals(200, unknownUser.statusCode);
        assertEquals(2011, unknownUser.failure.getInt("error"));
        assertEquals("用户不存在", unknownUser.failure.getString("message"));

        // With the server stopped, the base URL points at a closed port, so the next request is
        // refused. For this case the test expects error 0 and a non-empty message.
        server.stop();
        Reply refused = new Reply();
        LoginConnectionManager.loginBX("13800000000", "secret", refused);
        TestBackend.waitUntil(refused);
        assertEquals(0, refused.failure.getInt("error"));
        assertFalse(refused.failure.getString("message").isEmpty());
    }

    @Test
    public void theServerChosenInTheDebugMenuIsUsedAfterTheAppRestarts() throws Exception {
        BackendServer server = TestBackend.start();
        // Resets the static field to the default before re-running onCreate. The assertion then
        // passes only if onCreate restores the URL that changeBaseUrl set, so that setting must be
        // kept outside this field.
        CartierClient.BASE_URL = CartierClient.DEFAULT_BASE_URL;
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(server.url(), CartierClient.BASE_URL);

        Reply reply = new Reply();
        LoginConnectionManager.postVerifyCode("13800000000", reply);
        TestBackend.waitUntil(reply);
        // A stored SMS code for the phone shows that the request reached the restored server and
        // not the default one.
        assertNotNull(server.smsCode("13800000000"));
        server.stop();
    }

    /** Keeps the status and the JSON of the one callback a request gets. */
    private static class Reply extends CartierConnectionManager.HttpResponseHandler implements Callable<Boolean> {
        /**
         * Holds the status from whichever callback ran; success and failure each stay null until
         * their own callback stores its JSON.
         */
        int statusCode;
        JSONObject success;
        JSONObject failure;

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
            this.statusCode = statusCode;
            success = obj;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject obj) {
            // An assertion inside the callback, so even a refused connection must hand over a
            // non-null header array.
            assertNotNull(headers);
            this.statusCode = statusCode;
            failure = obj;
        }

        @Override
        public Boolean call() {
            // Serves as the condition for TestBackend.waitUntil. A callback that delivered null
            // JSON would leave this false until the thirty-second timeout.
            return success != null || failure != null;
        }
    }
}
