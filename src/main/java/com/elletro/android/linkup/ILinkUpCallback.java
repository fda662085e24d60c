package com.elletro.android.linkup;

import android.net.wifi.ScanResult;

import com.elletro.android.linkup.json.ResultJSON;

/**
 * Implemented by the app; receives the outcome of selectDevice and startLinkup.
 */
public interface ILinkUpCallback {

    void onDeviceSelected(ScanResult device);

    void onStatusChanged(int status);

    void onReceived(int state, int resultCode, ResultJSON result);

    void onError(int state, int errorCode, String errorMsg, Exception ex);
}
