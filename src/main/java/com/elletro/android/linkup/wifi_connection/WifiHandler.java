package com.elletro.android.linkup.wifi_connection;

import android.app.Activity;

public interface WifiHandler {

    void registrateBroadcastReceiver(Activity activity);

    void unregistrateBroadcastReceiver(Activity activity);

    boolean isExpectedNetwork(String ssid);

    int getCurrentNetworkID();

    /**
     * @param disconnect leave the current network
     * @param forget remove the current network from the configured ones
     */
    void disconnectFromNetwork(boolean disconnect, boolean forget);

    /**
     * @return the id of the added network, -1 if it could not be added
     */
    int connectToNetwork(String ssid, String pwd);

    void connectToNetwork(int netId);

    void forgetNetwork(int netId);
}
