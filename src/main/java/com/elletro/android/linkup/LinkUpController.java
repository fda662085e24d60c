/*
 * Runs a Wi-Fi linkup flow through one shared controller, which getInstance creates on first use.
 * startLinkup stores the activity, builds or reuses a LinkUpHandler and the Wi-Fi and HTTP
 * handlers that report back to it, passes the parameters in, then fires EVENT_START so the
 * handler's state machine drives the rest. selectDevice is a separate step: it registers a
 * permission-guarded receiver for the DEVICE_SELECTED broadcast, opens LinkUpDeviceScanActivity
 * with an SSID prefix, and hands the chosen ScanResult, or null, to the callback. The state and
 * status code tables have string lookups for logging.
 */
package com.elletro.android.linkup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.util.Log;

import com.elletro.android.linkup.http.AndroidHttpHandler;
import com.elletro.android.linkup.http.ElleTroTrustManager;
import com.elletro.android.linkup.http.HttpHandler;
import com.elletro.android.linkup.wifi_connection.AndroidWifiHandler;
import com.elletro.android.linkup.wifi_connection.WifiHandler;

public class LinkUpController{

    private static final String TAG = LinkUpController.class.getSimpleName();
    /**
     * The three handlers are created once in setUpHandlers and reused by every later startLinkup
     * on this instance.
     */
    private HttpHandler http_handler;
    private WifiHandler wifi_handler;
    private LinkUpHandler linkUp_handler;

    //Singleton
    private static LinkUpController instance;
    /**
     * Last activity passed to startLinkup or selectDevice; the device receiver unregisters itself
     * from whichever activity is stored here when it fires.
     */
    private Activity mActivity;

    //States
    public static final int STATE_IDLE = 0x00;
    /**
     * With STATE_IDLE these are the keys LinkUpHandler.createCurrentStateHandler switches on, one
     * State class per value; a value outside 0x00..0x07 has no handler.
     */
    public static final int STATE_CONNECTING_TO_DEVICE = 0x01;
    public static final int STATE_INITIATING_NETWORK = 0x02;
    public static final int STATE_WAITING_FOR_IP = 0x03;
    public static final int STATE_TURNING_OF_AP = 0x04;
    public static final int STATE_CLEARING_DEVICE_AP = 0x05;
    public static final int STATE_RECONNECTING_BACK_TO_WIFI = 0x06;
    public static final int STATE_FINISHED = 0x07;

    //Statuses
    public static final int STATUS_STARTED = 0x00;
    /**
     * Passed through LinkUpHandler.sendStatus to ILinkUpCallback.onStatusChanged; getStatusString
     * turns them into names.
     */
    public static final int STATUS_CONNECTING = 0x01;
    public static final int STATUS_INITIATING_NETWORK = 0x02;
    public static final int STATUS_WAITING_FOR_IP = 0x03;
    public static final int STATUS_TURING_OF_AP = 0x04;
    public static final int STATUS_CLEARING_DEVICE_AP = 0x05;
    public static final int STATUS_CONNECTING_TO_ORIGINAL_NETWORK = 0x06;
    public static final int STATUS_FINISHED_WITH_CONNECTION = 0x07;
    public static final int STATUS_FINISHED_WITHOUT_CONNECTION = 0x08;

    //Error Codes
    public static final int ERROR_PARSER_EXCEPTION = -1;
    /**
     * Error codes are negative so they never clash with the state, status or result values;
     * ERROR_INVALID_PARAMS is what hasValidParameters records.
     */
    public static final int ERROR_NO_DEVICE_ID = -2;
    public static final int ERROR_INVALID_PARAMS = -4;
    public static final int ERROR_COULD_NOT_ADD_NETWORK = -5;

    //Result Codes
    public static final int DD_RESULT_OK = 0x01;
    public static final int DD_RESULT_TIMEOUT = 0x02;
    public static final int DD_RESULT_WRONG_PASSWORD = 0x03;
    public static final int DD_RESULT_NO_AP = 0x04;
    
    // Signature permission (AndroidManifest.xml) that sender and receiver of DEVICE_SELECTED hold
    public static final String DEVICE_SELECTED_PERMISSION = "com.elletro.android.linkup.permission.DEVICE_SELECTED";

    /**
     * Built once on the first selectDevice call and registered again on each later call, since it
     * unregisters itself every time it fires.
     */
    private BroadcastReceiver scanDeviceFinished;
    /**
     * Set only by selectDevice; startLinkup passes its own callback to the handler instead of
     * storing it here.
     */
    private ILinkUpCallback callback;

    /**
     * Lazily creates the single instance and runs ElleTroTrustManager.init only at that moment; if
     * init fails the error is logged and the instance is still returned.
     */
    public static LinkUpController getInstance(){
        if (instance == null){
            instance = new LinkUpController();
            if(!ElleTroTrustManager.init()){
                Log.e(TAG, "Could not create a TrustManager..");
            }
        }
        return instance;

    }

    /**
     * Order matters: handlers are wired before setParameters, and parameters are set before
     * EVENT_START is dispatched. CurrentState is not reset here, so on a reused handler the event
     * reaches the state the previous run left.
     */
    public void startLinkup(Activity mActivity, final String ssid_wifi, final String password_wifi,
                            final String token, final String ssid_device, final boolean using_ssl, ILinkUpCallback callback,
                            String productKey) {

        this.mActivity = mActivity;
        setUpHandlers();
        linkUp_handler.setParameters(this.mActivity, ssid_wifi, password_wifi, token, ssid_device, using_ssl, callback, productKey);
        // registrateEvent runs synchronously, so the first state's handling of EVENT_START happens
        // before this method returns.
        linkUp_handler.registrateEvent(LinkUpHandler.LinkUpEvent.EVENT_START); //start the flow
    }

    /**
     * Passes a null product key, which makes sendInit build the init URL without the product_key
     * parameter.
     */
    public void startLinkup(Activity mActivity, final String ssid_wifi, final String password_wifi,
                            final String token, final String ssid_device, final boolean using_ssl, ILinkUpCallback callback) {

        startLinkup(mActivity, ssid_wifi, password_wifi, token, ssid_device, using_ssl, callback, null);
    }

    public void selectDevice(Activity activity, String prefix, ILinkUpCallback callback) {
        
        IntentFilter iF = new IntentFilter("com.elletro.android.linkup.DEVICE_SELECTED");
        this.mActivity = activity;
        this.callback = callback;

        // Reusing the same receiver object keeps one instance that the anonymous class can
        // unregister through the scanDeviceFinished field.
        if (this.scanDeviceFinished == null){
            this.scanDeviceFinished = this.scanDeviceFinishedCallback(this.scanDeviceFinished);
        }
        
        // Only senders holding DEVICE_SELECTED_PERMISSION reach this receiver; with a null
        // scheduler, onReceive runs on the main thread.
        this.mActivity.registerReceiver(this.scanDeviceFinished, iF, DEVICE_SELECTED_PERMISSION, null);

        Log.i(TAG, "Start device scan");
        Intent deviceIntent = new Intent(this.mActivity, LinkUpDeviceScanActivity.class);
        // The scan activity lists only networks whose SSID contains this prefix.
        deviceIntent.putExtra("prefix", prefix);
        this.mActivity.startActivity(deviceIntent);
    }

    /**
     * The passed receiver is replaced, not used; only the returned object matters to the caller.
     */
    private BroadcastReceiver scanDeviceFinishedCallback(BroadcastReceiver br) {

        br = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Result is RESULT_OK when a list item was tapped and RESULT_CANCELED when the
                // scan screen was left with back.
                int result = intent.getExtras().getInt("Result");

                if (result == Activity.RESULT_OK) {

                    ScanResult device = intent.getExtras().getParcelable("ScanResult");
                    // Unregistering before calling back means each registration yields one
                    // selection, and the callback may safely call selectDevice again.
                    mActivity.unregisterReceiver(scanDeviceFinished);
                    callback.onDeviceSelected(device);
                } else {

                    //If user pressed back on the activity
                    mActivity.unregisterReceiver(scanDeviceFinished);
                    // A null device tells the callback that no device was chosen.
                    callback.onDeviceSelected(null);
                }
            }
        };

        return br;
    }

    /**
     * The Wi-Fi and HTTP handlers get linkUp_handler so they can feed events back into it;
     * setHandlers runs on every call so the handler always holds the current pair.
     */
    private void setUpHandlers() {

        if (linkUp_handler == null) {
            linkUp_handler = new LinkUpHandler();
        }
        
        if (wifi_handler == null) {
            wifi_handler = new AndroidWifiHandler(linkUp_handler);
        }
        
        if (http_handler == null) {
            http_handler = new AndroidHttpHandler(linkUp_handler);
        }

        linkUp_handler.setHandlers(wifi_handler, http_handler);
    }

    /**
     * Maps a state code to its constant name; any code outside the table gives "Unknown state".
     */
    public static String getStateString(int state) {

        switch (state) {

            case STATE_IDLE:
                return "STATE_IDLE";
            case STATE_CONNECTING_TO_DEVICE:
                return "STATE_CONNECTING_TO_DEVICE";
            case STATE_INITIATING_NETWORK:
                return "STATE_INITIATING_NETWORK";
            case STATE_WAITING_FOR_IP:
                return "STATE_WAITING_FOR_IP";
            case STATE_TURNING_OF_AP:
                return "STATE_TURNING_OF_AP";
            case STATE_CLEARING_DEVICE_AP:
                return "STATE_CLEARING_DEVICE_AP";
            case STATE_RECONNECTING_BACK_TO_WIFI:
                return "STATE_RECONNECTING_BACK_TO_WIFI";
            case STATE_FINISHED:
                return "STATE_FINISHED";
            default:
                return "Unknown state";
        }
    }

    /**
     * Maps a status code to its constant name, or "UNKNOWN_STATUS" for any other value.
     */
    public static String getStatusString(int status) {

        switch (status) {
            case STATUS_STARTED:
                return "STATUS_STARTED";
            case STATUS_CONNECTING:
                return "STATUS_CONNECTING";
            case STATUS_INITIATING_NETWORK:
                return "STATUS_INITIATING_NETWORK";
            case STATUS_WAITING_FOR_IP:
                return "STATUS_WAITING_FOR_IP";
            case STATUS_TURING_OF_AP:
                return "STATUS_TURING_OF_AP";
            case STATUS_CLEARING_DEVICE_AP:
                return "STATUS_CLEARING_DEVICE_AP";
            case STATUS_CONNECTING_TO_ORIGINAL_NETWORK:
                return "STATUS_CONNECTING_TO_ORIGINAL_NETWORK";
            case STATUS_FINISHED_WITH_CONNECTION:
                return "STATUS_FINISHED_WITH_CONNECTION";
            case STATUS_FINISHED_WITHOUT_CONNECTION:
                return "STATUS_FINISHED_WITHOUT_CONNECTION";
            default:
                return "UNKNOWN_STATUS";
        }
    }
}
