/*
 * Drives the device scan flow under Robolectric. Fake scan results with three SSIDs are put on the
 * shadow WifiManager, and selectDevice with a prefix starts LinkUpDeviceScanActivity. The test
 * then checks that only prefixed results are listed, checks the options menu, and checks what the
 * callback receives. The first round clicks a row and expects that exact ScanResult; the second
 * presses back and expects null. The main looper is idled after each step so posted work runs
 * before the assertions.
 */
package com.elletro.android.linkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LinkUpDeviceScanActivityTest {

    @Test
    public void selectDeviceListsMatchingSsidsAndReportsTheChoice() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingCallback callback = new RecordingCallback();
        WifiManager wifi = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ScanResult first = ShadowScanResult.newInstance("ElleTro_1", "02:00:00:00:00:01", "", -40, 2412);
        ScanResult second = ShadowScanResult.newInstance("ElleTro_2", "02:00:00:00:00:02", "", -50, 2437);
        // HomeWifi lacks the "ElleTro_" prefix and must be filtered out, leaving two rows.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeWifi", "02:00:00:00:00:03", "", -30, 2462), first, second));

        LinkUpController.getInstance().selectDevice(app, "ElleTro_", callback);
        LinkUpDeviceScanActivity scan = startScan(app);
        ListView list = scan.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // The test expects adapter order to follow scan order, so row 1 shows "ElleTro_2".
        TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.listText);
        assertEquals("ElleTro_2", row.getText().toString());
        Menu menu = new RoboMenu(scan);
        scan.onCreateOptionsMenu(menu);
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());

        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame demands the very ScanResult object from the scan list, not an equal copy.
        assertSame(second, callback.devices.get(0));

        LinkUpController.getInstance().selectDevice(app, "ElleTro_", callback);
        // A second selection launches a fresh scan activity; backing out must add null as the
        // callback's second entry.
        startScan(app).onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, callback.devices.size());
        assertNull(callback.devices.get(1));
    }

    private LinkUpDeviceScanActivity startScan(Activity app) {
        // Takes the intent queued by the preceding selectDevice, so each startScan needs a
        // selectDevice before it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        LinkUpDeviceScanActivity scan = Robolectric.buildActivity(LinkUpDeviceScanActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return scan;
    }
}
