/*
 * Drives the linkup as a state machine whose progress lives in this object's public fields.
 * registrateEvent builds a fresh State for CurrentState on each event, so nothing kept in a State
 * object survives between events. enterState switches CurrentState and at once dispatches
 * EVENT_STATE_ENTERED to the new state. Timeouts come from createLocalTimer, which posts
 * EVENT_OPERATION_TIME_OUT back to the thread that armed it. Device commands are URLs built
 * against APIP and sent through httpHandler, with replies stored via the result and error setters,
 * while wifiHandler switches between the device network and the original one.
 */
package com.elletro.android.linkup;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.elletro.android.linkup.http.HttpHandler;
import com.elletro.android.linkup.http.LinkUpCommunication;
import com.elletro.android.linkup.json.ResultJSON;
import com.elletro.android.linkup.state.State;
import com.elletro.android.linkup.state.StateClearDeviceAP;
import com.elletro.android.linkup.state.StateConnectingToDevice;
import com.elletro.android.linkup.state.StateFinish;
import com.elletro.android.linkup.state.StateIdle;
import com.elletro.android.linkup.state.StateInitiatinNetwork;
import com.elletro.android.linkup.state.StateReconnectToWifi;
import com.elletro.android.linkup.state.StateTurningOfAp;
import com.elletro.android.linkup.state.StateWaitingForIp;
import com.elletro.android.linkup.wifi_connection.WifiHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Core class, manages all actions and state transaction
 */
public class LinkUpHandler {

    /**
     * EVENT_START comes from LinkUpController, EVENT_STATE_ENTERED from enterState and
     * EVENT_OPERATION_TIME_OUT from the local timer.
     */
    public enum LinkUpEvent {
        EVENT_STATE_ENTERED,
        EVENT_START,
        EVENT_HTTP_OK,
        EVENT_HTTP_TIMEOUT,
        EVENT_HTTP_ERROR,
        EVENT_CONNECTED,
        EVENT_OPERATION_TIME_OUT
    }

    //Result values
    public static final String DEVCIE_RESULT_WRONG_PASSWORD = "WRONG_PASSWORD";
    public static final String DEVCIE_RESULT_NO_AP = "NO_AP_FOUND";
    public static final String DEVICE_RESULT_GOT_IP = "GOT_IP";
    public static final String DEVICE_RESULT_STATION_CONNECT_FAIL = "CONNECTION_FAILED";
    /**
     * Read once when the class loads; the system property overrides the default, and a port may be
     * included because the value is placed where the host goes in each URL.
     */
    public static final String APIP = System.getProperty("linkup.device_address", "192.168.4.1"); //device address, host[:port]

    //Commands
    private static final String DEVICE_COMMAND_INIT = "http://%s/init?ssid=%s&pwd=%s&token=%s&product_key=%s";
    private static final String DEVICE_COMMAND_INIT_NOPK = "http://%s/init?ssid=%s&pwd=%s&token=%s";
    private static final String DEVICE_COMMAND_STATUS = "http://%s/client?command=status";
    private static final String DEVICE_COMMAND_CLEAR = "http://%s/config?command=clear";
    private static final String DEVICE_COMMAND_AP_OF = "http://%s/config?command=ap_off";

    /**
     * All durations are in milliseconds, the unit Timer.schedule takes in createLocalTimer; 15000
     * is 15 seconds.
     */
    public final static long STATUS_TIMEOUT = 15000; //internal operation timeout, in ms
    public final static long INIT_TIMEOUT = 10000; //internal operation timeout, in ms
    public final static long CONNECT_TO_DEVICE_TIMEOUT = 15000;//internal operation timeout, in ms
    public final static long TURN_OF_AP_TIMER = 10000;//internal operation timeout, in ms
    public final static long RECONNECT_TIMER = 5000;//internal operation timeout, in ms
    public final static long CLEAR_TIMER = 5000;//internal operation timeout, in ms
    public final static long NO_AP_TIMER = 2000;//internal operation timeout, in ms



    //User parameters
    public String SSID_WIFI;
    public String PWD_WIFI;
    public String TOKEN;
    public String PRODUCT_KEY;
    public String SSID_DEVICE;
    public boolean using_ssl = true;
    public ILinkUpCallback callback;

    //Internal parameters
    public int ap_net_id = -1;
    public Timer local_timer;
    /**
     * Selects which State class createCurrentStateHandler builds; a run begins in STATE_IDLE.
     */
    public int CurrentState = LinkUpController.STATE_IDLE;
    /**
     * Network id that startConnectingToOriginalNet rejoins at the end of the flow.
     */
    public int original_net_id;
    public String StationIP = "";
    public Activity mActivity;
    public LinkUpResult linkUpResult;
    public HttpHandler httpHandler;
    public WifiHandler wifiHandler;
    public ResultJSON jsonResult;
    /**
     * Hold the latest HTTP reply and failure so a State created for a later event can read them.
     */
    private String http_result;
    private Exception http_error;
    private static final String TAG = LinkUpHandler.class.getSimpleName();

    /**
     * Package-private, so only classes in this package, such as LinkUpController, can create the
     * handler.
     */
    LinkUpHandler(){
    }

    public void setHandlers(WifiHandler wifiHandler, HttpHandler httpHandler){

        this.httpHandler = httpHandler;
        this.wifiHandler = wifiHandler;
    }

    /**
     * Cancels any earlier timer first, so only one timeout is pending. The Handler binds to the
     * calling thread's Looper, so this must run on a thread that has one; the Timer thread only
     * posts, and the timeout event is handled on the arming thread. Calling
     * createLocalTimer(STATUS_TIMEOUT) fires the event 15 s later unless it is cancelled.
     */
    public void createLocalTimer(long duration){

        this.stopTimer(this.local_timer);
        local_timer = new Timer();
        final Handler time_handler = new Handler();

        Log.i(TAG, "Starting Loacl Timer: " + duration);

        //Scheduled
        local_timer.schedule( new TimerTask() {

            @Override
            public void run() {

                time_handler.post(new Runnable() {

                    @Override
                    public void run(){
                        registrateEvent(LinkUpEvent.EVENT_OPERATION_TIME_OUT);
                    }
                });
            }
        }, duration);
    }

    /**
     * cancel drops pending tasks and ends the Timer thread, and purge removes them from its queue.
     * A cancelled Timer cannot be scheduled again, so createLocalTimer always makes a new one. A
     * null timer is ignored.
     */
    public void stopTimer(Timer t){

        if (t != null){

            t.cancel();
            t.purge();
        }
    }

    /**
     * Sets the parameters
     */
    public void setParameters(Activity activity, String ssid_wifi, String password_wifi, String token,
                              String ssid_device, boolean using_ssl, ILinkUpCallback callback, String productKey){

        // Values are stored without checks; hasValidParameters validates them, and a null
        // productKey later selects the init URL without product_key.
        SSID_WIFI = ssid_wifi;
        PWD_WIFI = password_wifi;
        TOKEN = token;
        PRODUCT_KEY = productKey;
        SSID_DEVICE = ssid_device;
        this.using_ssl = using_ssl;
        this.callback = callback;
        this.mActivity = activity;
    }

    /**
     * Checks if the parameters used are valid.
     * Generates proper error if not
     * @return true if parameters are valid, false otherwise
     */
    public boolean hasValidParameters(){

        // Collects every missing field, not only the first; for a null token and callback the
        // message is "TOKEN is NULL\ncallback is NULL\n". PWD_WIFI and PRODUCT_KEY may be null.
        boolean invalid = false;
        StringBuilder strBuilder = new StringBuilder();

        if (SSID_DEVICE == null){
            strBuilder.append("SSID for Device is NULL\n");
            invalid = true;
        }

        if (SSID_WIFI == null){
            strBuilder.append("SSID for WIFI is NULL\n");
            invalid = true;
        }

        if (TOKEN == null) {
            strBuilder.append("TOKEN is NULL\n");
            invalid = true;
        }

        if (callback == null){
            strBuilder.append("callback is NULL\n");
            invalid = true;
        }

        if (mActivity == null){
            strBuilder.append("Activity is NULLt\n");
            invalid = true;
        }

        if (invalid){
            // The error is recorded with the state it occurred in; nothing is sent to the callback
            // here.
            linkUpResult = new LinkUpResult(CurrentState,
                    LinkUpController.ERROR_INVALID_PARAMS,
                    strBuilder.toString());
            return false;
        }
        else{
            return true;
        }

    }

    /**
     * Sends status to the callback
     */
    public void sendStatus(int status) {

        // Statuses are dropped when no callback is set.
        if (callback != null) {
            callback.onStatusChanged(status);
        }
    }

    public void setHttpResult(String result){
        http_result = result;
    }

    public String getHttpResult(){
        return http_result;
    }

    public void setHttpError(Exception ex){
        http_error = ex;
    }

    public Exception getHttpError(){
        return http_error;
    }
    
    /**
     * Returns a new object on each call; registrateEvent uses the result without a null check, so
     * CurrentState must stay within STATE_IDLE..STATE_FINISHED.
     */
    public State createCurrentStateHandler() {

        switch (CurrentState) {
            case LinkUpController.STATE_IDLE:
                return new StateIdle(this);
            case LinkUpController.STATE_CONNECTING_TO_DEVICE:
                return new StateConnectingToDevice(this);
            case LinkUpController.STATE_INITIATING_NETWORK:
                return new StateInitiatinNetwork(this);
            case LinkUpController.STATE_WAITING_FOR_IP:
                return new StateWaitingForIp(this);
            case LinkUpController.STATE_TURNING_OF_AP:
                return new StateTurningOfAp(this);
            case LinkUpController.STATE_CLEARING_DEVICE_AP:
                return new StateClearDeviceAP(this);
            case LinkUpController.STATE_RECONNECTING_BACK_TO_WIFI:
                return new StateReconnectToWifi(this);
            case LinkUpController.STATE_FINISHED:
                return new StateFinish(this);
            default:
                return null;
        }
    }

    /**
     * Changes state
     */
    public void enterState(int newState){

        //If already in the state
        if (this.CurrentState == newState){
            // Asking for the current state is a no-op that sends no EVENT_STATE_ENTERED, so the
            // state's entry actions are not run again.
            Log.d(TAG, "State Unchanged");
            return;
        }

        Log.d(TAG, "State transition: " + this.CurrentState + "==>"  + newState);
        this.CurrentState = newState;
        // Dispatch is synchronous: the new state's entry handling runs before enterState returns
        // and may call enterState again, nesting the transitions.
        this.registrateEvent(LinkUpEvent.EVENT_STATE_ENTERED);
    }

    /**
     * Registrates an event
     */
    public void registrateEvent(LinkUpEvent event){

        // Each event gets a freshly built State, so per-event data must be kept in this handler's
        // fields.
        State current_state = this.createCurrentStateHandler();
        current_state.handleEvent(event);
    }

    /**
     * Connect to device AP
     */
    public int startConnectingToAp() {

        // The current network is dropped first, then the device SSID is joined with an empty
        // password; the int returned is whatever connectToNetwork reports.
        this.wifiHandler.disconnectFromNetwork(true, false);
        return this.wifiHandler.connectToNetwork(SSID_DEVICE, "");
    }

    public void startConnectingToOriginalNet() {

        // Resetting to -1 after forgetting means a repeated call does not forget the same id
        // again.
        if (this.ap_net_id != -1) {
            this.wifiHandler.forgetNetwork(this.ap_net_id);
            this.ap_net_id = -1;
        }

        wifiHandler.connectToNetwork(original_net_id);
    }

    private String urlEncode(String text){

        // Null becomes an empty string, so the formatted URL never contains the text "null".
        if(text == null || text == "")
            return "";

        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch that
            // returns the raw text is not expected to run.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Sends INIT command
     */
    public void sendInit() {

        String msg;

        Log.i(TAG, "Send INIT");

        // Only a non-null product key adds the product_key parameter.
        if (PRODUCT_KEY != null) {
            msg = String.format(DEVICE_COMMAND_INIT, APIP,
                    urlEncode(SSID_WIFI),
                    urlEncode(PWD_WIFI),
                    urlEncode(TOKEN),
                    urlEncode(PRODUCT_KEY));
        } else {
            msg = String.format(DEVICE_COMMAND_INIT_NOPK, APIP,
                    urlEncode(SSID_WIFI),
                    urlEncode(PWD_WIFI),
                    urlEncode(TOKEN));
        }

        String sec = null;

        // using_ssl picks the LinkUpCommunication mode that httpHandler uses for this request;
        // every command method here chooses it the same way.
        if (using_ssl == false) {
            sec = LinkUpCommunication.NO_SSL;
        } else {
            sec = LinkUpCommunication.FULL_SSL;
        }

        this.httpHandler.sendMessage(msg, sec);
    }

    /**
     * Sends status request
     */
    public void sendStatusRequest() {

        Log.i(TAG, "Send status request");
        // The status command carries no user data, so only the host is filled in.
        String msg = String.format(DEVICE_COMMAND_STATUS, APIP);

        String sec = null;

        if (using_ssl == false) {
            sec = LinkUpCommunication.NO_SSL;
        } else {
            sec = LinkUpCommunication.FULL_SSL;
        }

        this.httpHandler.sendMessage(msg, sec);
    }

    /**
     * Sends clear config request
     */
    public void sendClearConfig(){

        Log.i(TAG, "Send clear init");
        // Asks the device to clear its stored configuration, using the same SSL choice as the
        // other commands.
        String msg = String.format(DEVICE_COMMAND_CLEAR, APIP);

        String sec = null;

        if (using_ssl == false) {
            sec = LinkUpCommunication.NO_SSL;
        } else {
            sec = LinkUpCommunication.FULL_SSL;
        }

        this.httpHandler.sendMessage(msg, sec);
    }

    /**
     * Sends turn of AP command
     */
    public void sendTurnOfAP() {

        Log.i(TAG, "Send OFF_AP");
        // Asks the device to switch off its access point, using the same SSL choice as the other
        // commands.
        String msg = String.format(DEVICE_COMMAND_AP_OF, APIP);

        String sec = null;

        if (using_ssl == false) {
            sec = LinkUpCommunication.NO_SSL;
        } else {
            sec = LinkUpCommunication.FULL_SSL;
        }

        this.httpHandler.sendMessage(msg, sec);
    }
}
