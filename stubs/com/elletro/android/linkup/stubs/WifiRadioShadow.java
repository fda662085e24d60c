package com.elletro.android.linkup.stubs;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stand-in for the phone's Wi-Fi radio under Robolectric, named in robolectric.properties.
 * Robolectric's own WifiManager scans (startScan delivers the scan results it was given), but
 * never joins a network: here enabling a configured network joins it and broadcasts that the
 * phone is connected; disconnecting, or removing the network it is on, leaves it unconnected.
 */
@Implements(WifiManager.class)
public class WifiRadioShadow extends ShadowWifiManager {

    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {

        WifiConfiguration config = getWifiConfiguration(netId);

        if (config == null) {
            return false;
        }

        super.enableNetwork(netId, attemptConnect);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = Shadow.extract(info);
        shadowInfo.setSSID(config.SSID.replace("\"", ""));
        shadowInfo.setNetworkId(netId);
        setConnectionInfo(info);

        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        return true;
    }

    @Implementation
    protected boolean disconnect() {
        setConnectionInfo(ShadowWifiInfo.newInstance());
        return true;
    }

    @Implementation
    @Override
    protected boolean removeNetwork(int netId) {

        if (getConnectionInfo().getNetworkId() == netId) {
            disconnect();
        }

        return super.removeNetwork(netId);
    }
}
