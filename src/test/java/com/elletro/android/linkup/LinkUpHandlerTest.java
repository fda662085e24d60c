/*
 * Runs whole link-ups through LinkUpController against a DeviceStandIn server at
 * LinkUpHandler.APIP, with the phone's Wi-Fi handled by the WifiManager shadow. Each test starts
 * with the phone on HomeWifi, starts the server, calls startLinkup, and then pumps the main looper
 * until the callback reports a result or an error. The assertions cover the status sequence, the
 * result code, what the server stored and received, and which network the phone ends on. After
 * each test the server is stopped and the serial AsyncTask executor is drained.
 */
package com.elletro.android.linkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.elletro.android.linkup.json.JSONParserException;
import com.elletro.android.linkup.stubs.DeviceStandIn;
import com.elletro.android.linkup.wifi_connection.AndroidWifiHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LinkUpHandlerTest {

    private static final String MAC = "5C:CF:7F:00:00:01";
    private final RecordingCallback callback = new RecordingCallback();
    private Activity app;
    private WifiManager wifi;
    private DeviceStandIn device;

    @Before
    public void joinHomeWifi() {
        app = Robolectric.buildActivity(Activity.class).setup().get();
        wifi = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"HomeWifi\"";
        // Joining HomeWifi first gives the link-up a network to come back to, which the HTTPS test
        // checks at its end.
        wifi.enableNetwork(wifi.addNetwork(home), true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopDevice() throws InterruptedException {
        if (device != null) {
            device.stop();
        }
        // requests a timed-out state left queued must not answer the next test's run
        CountDownLatch drained = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this countdown runs only after
        // every earlier queued task has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        assertTrue(drained.await(30, TimeUnit.SECONDS));
        // Delivers anything those tasks posted to the main thread before the next test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startDevice(boolean ssl, String mac) throws Exception {
        device = new DeviceStandIn(LinkUpHandler.APIP, ssl, mac);
        // The device reaches HomeWifi only with password secret: any other pwd gives
        // WRONG_PASSWORD, and an empty map gives NO_AP_FOUND.
        device.reachable.put("HomeWifi", "secret");
    }

    private void runUntilFinished(RecordingCallback callback) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        // Polls instead of blocking, because callbacks run only when the main looper is idled here
        // while background work goes on off that thread; the 60-second deadline bounds a run that
        // hangs.
        while (!callback.finished && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the link-up finished", callback.finished);
    }

    private void linkUp(String pwdWifi, String token) throws InterruptedException {
        LinkUpController.getInstance().startLinkup(app, "HomeWifi", pwdWifi, token, "ElleTro_1", true, callback);
        runUntilFinished(callback);
    }

    @Test
    public void linksUpOverHttpsWithProductKey() throws Exception {
        startDevice(true, MAC);
        LinkUpController.getInstance().startLinkup(app, "HomeWifi", "secret", "token 1", "ElleTro_1", true, callback, "key-1");
        runUntilFinished(callback);

        // The exact status sequence of a successful run; 5 does not appear in it.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 6, 7), callback.statuses);
        assertEquals(3, callback.state);
        assertEquals(LinkUpController.DD_RESULT_OK, callback.code);
        assertEquals(MAC, callback.result.getMac());
        assertEquals("HomeWifi", device.config.get("ssid"));
        assertEquals("secret", device.config.get("pwd"));
        assertEquals("token 1", device.config.get("token"));
        assertEquals("key-1", device.config.get("product_key"));
        // After success the device's access point is off and the phone is back on HomeWifi.
        assertFalse(device.apOn);
        assertEquals("\"HomeWifi\"", wifi.getConnectionInfo().getSSID());
    }

    @Test
    public void linksUpOverPlainHttp() throws Exception {
        startDevice(false, MAC);
        // Each reply body arrives in two parts 300 ms apart, so the reply has to be read to its
        // end before it is parsed.
        device.splitReplies = true;
        LinkUpController.getInstance().startLinkup(app, "HomeWifi", "secret", "token", "ElleTro_1", false, callback);
        runUntilFinished(callback);

        assertEquals(LinkUpController.DD_RESULT_OK, callback.code);
        assertEquals("token", device.config.get("token"));
        // With no product key, the init request carries no product_key parameter at all.
        assertFalse(device.config.containsKey("product_key"));
    }

    @Test
    public void reportsWhatTheDeviceCouldNotJoin() throws Exception {
        startDevice(true, MAC);
        linkUp("wrong", "token");
        assertEquals(LinkUpController.DD_RESULT_WRONG_PASSWORD, callback.code);
        // A failed join ends with the device being cleared, which empties its stored config.
        assertTrue(callback.statuses.contains(LinkUpController.STATUS_CLEARING_DEVICE_AP));
        assertTrue(device.config.isEmpty());

        device.reachable.clear();
        // Reset so that runUntilFinished waits for the second run instead of returning at once.
        callback.finished = false;
        linkUp("secret", "token");
        // With no reachable networks, the device's NO_AP_FOUND comes out as DD_RESULT_NO_AP.
        assertEquals(LinkUpController.DD_RESULT_NO_AP, callback.code);
    }

    @Test
    public void rejectsAMissingTokenBeforeTalkingToTheDevice() throws Exception {
        startDevice(true, MAC);
        linkUp("secret", null);
        assertEquals(LinkUpController.ERROR_INVALID_PARAMS, callback.code);
        // No command reached the server, so the null token was rejected before any request was
        // sent.
        assertTrue(device.commands.isEmpty());
    }

    @Test
    public void failsWithoutADeviceId() throws Exception {
        // org.json's put drops a null value, so the init reply carries no mac key.
        startDevice(true, null);
        linkUp("secret", "token");
        assertEquals(LinkUpController.ERROR_NO_DEVICE_ID, callback.code);
    }

    @Test
    public void failsOnAnUnreadableReply() throws Exception {
        // Builds a handler by hand with an HTTP handler that does nothing, then sets the state and
        // injects a non-JSON reply, so only the parsing step runs.
        LinkUpHandler handler = new LinkUpHandler();
        handler.setHandlers(new AndroidWifiHandler(handler), (url, type) -> { });
        handler.setParameters(app, "HomeWifi", "secret", "token", "ElleTro_1", true, callback, null);
        handler.CurrentState = LinkUpController.STATE_INITIATING_NETWORK;
        handler.setHttpResult("<html>busy</html>");
        handler.registrateEvent(LinkUpHandler.LinkUpEvent.EVENT_HTTP_OK);
        runUntilFinished(callback);

        assertEquals(LinkUpController.ERROR_PARSER_EXCEPTION, callback.code);
        assertTrue(callback.ex instanceof JSONParserException);
    }

    @Test
    public void failsWhenTheDeviceNetworkCannotBeAdded() throws Exception {
        startDevice(true, MAC);
        // addNetwork now gives -1, so the device network is never joined, no command is sent, and
        // the phone stays on HomeWifi.
        shadowOf(wifi).setAddNetworkFailure();
        linkUp("secret", "token");
        assertEquals(LinkUpController.ERROR_COULD_NOT_ADD_NETWORK, callback.code);
        assertTrue(device.commands.isEmpty());
        assertEquals("\"HomeWifi\"", wifi.getConnectionInfo().getSSID());
    }

    @Test
    public void aSecondRunThatTimesOutReportsTheTimeout() throws Exception {
        startDevice(true, MAC);
        // A successful run comes first, so the timeout below is reported by a second run on the
        // same controller.
        linkUp("secret", "token");
        assertEquals(LinkUpController.DD_RESULT_OK, callback.code);

        RecordingCallback second = new RecordingCallback() {
            @Override
            public void onStatusChanged(int status) {
                super.onStatusChanged(status);
                // Stopping the server once the run waits for an IP leaves the status polls
                // unanswered, and that must end in DD_RESULT_TIMEOUT.
                if (status == LinkUpController.STATUS_WAITING_FOR_IP) {
                    device.stop();
                }
            }
        };
        LinkUpController.getInstance().startLinkup(app, "HomeWifi", "secret", "token", "ElleTro_1", true, second);
        runUntilFinished(second);
        assertEquals(LinkUpController.DD_RESULT_TIMEOUT, second.code);
    }
}
