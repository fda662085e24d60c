/*
 * Implements ILinkUpCallback for the tests: it records every selection and status in order and
 * keeps the last result or error. onReceived and onError both set finished, which runUntilFinished
 * polls; tests must reset that flag by hand before reusing an instance.
 */
package com.elletro.android.linkup;

import android.net.wifi.ScanResult;

import com.elletro.android.linkup.json.ResultJSON;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of the tests: records what the library reports.
 */
class RecordingCallback implements ILinkUpCallback {

    /**
     * A null entry is a selection left with back.
     */
    final List<ScanResult> devices = new ArrayList<>();
    final List<Integer> statuses = new ArrayList<>();
    boolean finished;
    int state;
    int code;
    ResultJSON result;
    Exception ex;

    @Override
    public void onDeviceSelected(ScanResult device) {
        devices.add(device);
    }

    @Override
    public void onStatusChanged(int status) {
        statuses.add(status);
    }

    @Override
    public void onReceived(int state, int resultCode, ResultJSON result) {
        this.state = state;
        this.code = resultCode;
        this.result = result;
        finished = true;
    }

    @Override
    public void onError(int state, int errorCode, String errorMsg, Exception ex) {
        this.state = state;
        this.code = errorCode;
        this.ex = ex;
        finished = true;
    }
}
