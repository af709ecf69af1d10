/*
 * Builds the picker from the default adapter's bonded devices and keeps two lists in step: the
 * adapter shows name and address per row, while addresses holds only the address at the same
 * index. A row's position therefore picks its address. The result starts as cancelled, so leaving
 * without a tap returns RESULT_CANCELED.
 */
package com.taltator.atserp_cloud.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taltator.atserp_cloud.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Lists the paired Bluetooth devices. A tap returns RESULT_OK with the device's address under
 * EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    ListView pairedListView;
    /**
     * Same order as the adapter's rows: index i here is the address shown in row i.
     */
    ArrayList<String> addresses = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // Set before anything else so that a back press, or an empty list, reports cancellation;
        // only a tap replaces it.
        setResult(Activity.RESULT_CANCELED);

        ArrayAdapter<String> pairedDevicesArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1);
        pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesArrayAdapter);

        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        // With no bonded devices no click listener is set, so the placeholder row can't be picked
        // and addresses is never indexed.
        if (pairedDevices != null && pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                pairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                addresses.add(device.getAddress());
            }
            pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    // The position maps straight into addresses because both lists were filled in
                    // the same loop.
                    intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            pairedDevicesArrayAdapter.add("No devices have been paired");
        }
    }
}
