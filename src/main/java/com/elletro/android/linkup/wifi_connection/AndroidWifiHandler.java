/*
 * Wraps Android's WifiManager so a LinkUpHandler can join, leave and forget Wi-Fi networks. A
 * broadcast receiver listening for network state changes reports a finished connection back to
 * that handler as EVENT_CONNECTED. The receiver must be registered with an Activity before connect
 * events arrive, and unregistering tolerates a receiver that was never registered. WifiManager is
 * looked up from the handler's activity application context on every call. SSIDs and passwords are
 * wrapped in double quotes, the quoted form WifiConfiguration uses for text values.
 */
package com.elletro.android.linkup.wifi_connection;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.elletro.android.linkup.LinkUpHandler;

public class AndroidWifiHandler implements WifiHandler {

    private static final String TAG = AndroidWifiHandler.class.getSimpleName();
    private LinkUpHandler handler;

    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // Only a fully connected state raises the event; updates where info is absent or not
            // yet connected are ignored.
            if (info != null && info.isConnected()) {
                handler.registrateEvent(LinkUpHandler.LinkUpEvent.EVENT_CONNECTED);
            }
        }
    };

    public AndroidWifiHandler(LinkUpHandler handler) {
        this.handler = handler;
    }

    private WifiManager getWifiManager() {
        return (WifiManager) handler.mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void registrateBroadcastReceiver(Activity activity) {
        activity.registerReceiver(networkStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Override
    public void unregistrateBroadcastReceiver(Activity activity) {

        try {
            activity.unregisterReceiver(networkStateReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Receiver was not registered");
        }
    }

    @Override
    public boolean isExpectedNetwork(String ssid) {

        if (ssid == null) {
            return false;
        }

        WifiInfo info = getWifiManager().getConnectionInfo();
        // getSSID reports the name in quotes, so "Foo" is compared as "\"Foo\""; missing
        // connection info counts as not the expected network.
        return info != null && ("\"" + ssid + "\"").equals(info.getSSID());
    }

    @Override
    public int getCurrentNetworkID() {
        return getWifiManager().getConnectionInfo().getNetworkId();
    }

    @Override
    public void disconnectFromNetwork(boolean disconnect, boolean forget) {

        // The id is read before disconnecting, so forget removes the network that was current when
        // the call began.
        int current = getCurrentNetworkID();

        if (disconnect) {
            getWifiManager().disconnect();
        }

        if (forget) {
            forgetNetwork(current);
        }
    }

    @Override
    public int connectToNetwork(String ssid, String pwd) {

        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";

        // pwd must be non-null; an empty password configures an open network with no key
        // management, otherwise a quoted pre-shared key is set.
        if (pwd.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + pwd + "\"";
        }

        int netId = getWifiManager().addNetwork(config);

        // addNetwork returns -1 when the network can't be added; only a valid id is enabled, and
        // -1 is passed back for the caller to check.
        if (netId != -1) {
            connectToNetwork(netId);
        }

        return netId;
    }

    @Override
    public void connectToNetwork(int netId) {
        // Passing true also disables the other configured networks, so the device attaches to this
        // one.
        getWifiManager().enableNetwork(netId, true);
    }

    @Override
    public void forgetNetwork(int netId) {
        getWifiManager().removeNetwork(netId);
    }
}
