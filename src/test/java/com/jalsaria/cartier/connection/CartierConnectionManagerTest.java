package com.jalsaria.cartier.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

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
        BackendServer server = BackendServer.start(0);
        CartierClient.changeBaseUrl(server.url());

        Reply unknownUser = new Reply();
        LoginConnectionManager.loginBX("13800000000", "secret", unknownUser);
        JSONObject error = unknownUser.await();
        assertEquals(200, unknownUser.statusCode);
        assertEquals(2011, error.getInt("error"));
        assertEquals("用户不存在", error.getString("message"));

        server.stop();
        Reply refused = new Reply();
        LoginConnectionManager.loginBX("13800000000", "secret", refused);
        error = refused.await();
        assertEquals(0, refused.statusCode);
        assertEquals(0, error.getInt("error"));
        assertFalse(error.getString("message").isEmpty());
    }

    @Test
    public void theServerChosenInTheDebugMenuIsUsedAfterTheAppRestarts() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            CartierClient.changeBaseUrl(server.url());
            CartierClient.BASE_URL = CartierClient.DEFAULT_BASE_URL;
            RuntimeEnvironment.getApplication().onCreate();
            assertEquals(server.url(), CartierClient.BASE_URL);

            Reply reply = new Reply();
            LoginConnectionManager.postVerifyCode("13800000000", reply);
            reply.await();
            assertNotNull(server.smsCode("13800000000"));
        } finally {
            server.stop();
        }
    }

    /** Records the one callback a request gets; await idles the main looper until it came. */
    private static class Reply extends CartierConnectionManager.HttpResponseHandler {
        int statusCode = -1;
        JSONObject json;

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
            this.statusCode = statusCode;
            json = obj;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject obj) {
            assertNotNull(headers);
            this.statusCode = statusCode;
            json = obj;
        }

        JSONObject await() throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            while (json == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull("no reply", json);
            return json;
        }
    }
}
