/*
 * Lists nearby Wi-Fi networks whose SSID contains the prefix from the launch intent and reports
 * the user's choice to LinkUpController by broadcast. onCreate enables Wi-Fi, binds a WifiAdapter
 * to the shared listValues list and builds the scan-results receiver; onStart registers it and
 * starts a scan, and onStop unregisters it. Each results broadcast refills the list in place.
 * Tapping a row broadcasts that ScanResult with RESULT_OK and finishes, while back broadcasts
 * RESULT_CANCELED, both guarded by DEVICE_SELECTED_PERMISSION.
 */
package com.elletro.android.linkup;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elletro.android.linkup.http.LinkUpCommunication;

import java.util.ArrayList;
import java.util.List;

public class LinkUpDeviceScanActivity extends ListActivity {

    public static String TAG = LinkUpCommunication.class.getSimpleName();
    private ProgressBar mProgressBar;
    private TextView text;
    private BroadcastReceiver wifiDiscoveryCallback;
    private WifiAdapter myAdapter;
    /**
     * The same list object the adapter wraps, so changes here show in the ListView after
     * notifyDataSetChanged.
     */
    private List<ScanResult> listValues;
    private WifiManager _wifiManager;
    private String _prefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_up);
        _prefix = this.getIntent().getStringExtra("prefix");
        this.mProgressBar = this.findViewById(R.id.progressbar);
        listValues = new ArrayList<>();
        // Must run before onStart, because it assigns _wifiManager, which startScan and the
        // receiver use.
        this.enableWifi();
        myAdapter = new WifiAdapter(this, R.layout.row_layout, R.id.listText, this.listValues);
        this.setListAdapter(myAdapter);
        // The receiver is only created here; registration happens in onStart so it is active just
        // while the activity is visible.
        this.wifiDiscoveryCallback = this.registerWifiDiscoveryCallback(this.wifiDiscoveryCallback);
    }

    @Override
    public void onStart() {

        super.onStart();
        // Registering before startScan ensures the results broadcast from this scan is not missed.
        this.registerReceiver(this.wifiDiscoveryCallback, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        this._wifiManager.startScan();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregistering a receiver that is not registered throws, so the failure is logged instead
        // of crashing onStop.
        try{
            this.unregisterReceiver(this.wifiDiscoveryCallback);
        }
        catch (Exception e){
            Log.e(TAG, "unregister receiver (wifiDiscoveryCallback) -" + e.getMessage());
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Clearing the adapter also empties listValues, so onResume sees an empty list and shows
        // the progress bar until the next results broadcast.
        myAdapter.clear();
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {

        super.onResume();
        if (myAdapter.isEmpty()) {
            this.mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Returns false if getting or enabling the Wi-Fi service throws, otherwise true.
     */
    private boolean enableWifi() {

        try {
            _wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

            if (!_wifiManager.isWifiEnabled()) {
                _wifiManager.setWifiEnabled(true);
            }

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Send broadcast
     */
    @Override
    public void onBackPressed() {

        // super finishes the activity; the broadcast then tells LinkUpController's receiver that
        // nothing was chosen.
        super.onBackPressed();

        Intent result = new Intent("com.elletro.android.linkup.DEVICE_SELECTED");
        result.putExtra("Result", RESULT_CANCELED);
        sendBroadcast(result, LinkUpController.DEVICE_SELECTED_PERMISSION);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_link_up, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private BroadcastReceiver registerWifiDiscoveryCallback(BroadcastReceiver br) {

        br = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast replaces the list with the latest scan, keeping SSIDs that
                // contain the prefix, case-sensitively. With prefix "Dev", "MyDevice" is kept but
                // "mydevice" is not. The progress bar hides at the first match and stays visible
                // if none match.
                listValues.clear();
                for (ScanResult sc : _wifiManager.getScanResults()) {

                    if (sc.SSID.contains(_prefix)) {
                        listValues.add(sc);
                        mProgressBar.setVisibility(ProgressBar.GONE);
                    }
                }

                myAdapter.notifyDataSetChanged();
            }

        };

        return br;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);
        // ScanResult is Parcelable, so it can be attached to the broadcast intent as an extra.
        ScanResult selected = (ScanResult) this.getListView().getItemAtPosition(position);

        Intent result = new Intent("com.elletro.android.linkup.DEVICE_SELECTED");
        result.putExtra("ScanResult", selected);
        result.putExtra("Result", RESULT_OK);
        sendBroadcast(result, LinkUpController.DEVICE_SELECTED_PERMISSION);
        finish(); //go back to the caller activity
    }
}
