/*
 * Shows each ScanResult's SSID in a row of row_layout. The list passed to the constructor is both
 * the adapter's backing list and the one getView reads, so it follows the live list that the scan
 * activity refills.
 */
package com.elletro.android.linkup;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class WifiAdapter extends ArrayAdapter<ScanResult> {

    private List<ScanResult> devices;

    public WifiAdapter(Context context, int resource, int textViewResourceId, List<ScanResult> list) {

        super(context, resource, textViewResourceId, list);
        // Holding the same list that super uses keeps positions in getView in line with getCount.
        devices = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // A recycled row is reused, and a new one is inflated only when none is offered.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.row_layout, null);
        }

        ScanResult device = devices.get(position);

        // A null entry leaves the row as it was, so a recycled view keeps its previous text.
        if (device != null) {

            TextView myTextView = view.findViewById(R.id.listText);

            if (myTextView != null) {
                myTextView.setText(device.SSID);
            }
        }

        return view;
    }
}
