/*
 * Shows bill text passed in the fragment arguments and prints it to a Bluetooth printer.
 * onCreateView reads "fileData" and "fileName", fills a scrolling TextView and wires the print
 * button, which first asks to enable Bluetooth if needed and then opens DeviceListActivity so the
 * user can pick a device. onActivityResult chains those two requests and connects the shared
 * BluetoothService to the chosen address. mHandler receives the service's state messages and, once
 * connected, sends strContent as GBK bytes; onDestroy stops the service.
 */
package com.taltator.atserp_cloud.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.DeviceListActivity;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.utils.BluetoothService;

import java.io.UnsupportedEncodingException;

public class ShowBillInfo extends Fragment {
    /**
     * Request codes tell apart the two results that onActivityResult receives, so each must be
     * distinct for the switch to pick the right branch.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private BluetoothAdapter mBluetoothAdapter = null;

    BluetoothDevice con_dev = null;
    /**
     * Static, so the instance created in onCreateView replaces whatever an earlier instance of
     * this fragment held; onDestroy stops whichever one is current.
     */
    public static BluetoothService mService = null;
    TextView txtFileData;
    Button print;
    View view;
    String fileName;

    /**
     * Text actually sent to the printer: the file data, or a not-available message when that data
     * is empty.
     */
    String strContent;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        view = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.showbillinfo, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        System.out.println("sss " + getArguments());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onCreateView having already assigned mService.
        mService.stop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.showbillinfo, container, false);
        // The service reports connection changes back through mHandler, and that callback is what
        // triggers the write.
        mService = new BluetoothService(getActivity(), mHandler);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The arguments must carry "fileData", because fileBuffer.length() below needs a non-null
        // string.
        String fileBuffer = getArguments().getString("fileData");
        System.out.println("FileData ....... " + fileBuffer);
        strContent = fileBuffer;
        txtFileData = (TextView) view.findViewById(R.id.text);
        txtFileData.setText("");

        print = (Button) view.findViewById(R.id.print);

        txtFileData.setMovementMethod(new ScrollingMovementMethod());
        txtFileData.setText(fileBuffer);
        fileName = getArguments().getString("fileName");

        System.out.println("fileName ....... " + fileName);

        // For an empty file the screen stays blank but the printer gets a message instead; with
        // fileName "bill1.txt" it sends "bill1.txt is not available to print".
        if (fileBuffer.length() == 0)
            strContent = fileName + " is not available to print";

        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getDefaultAdapter returns null on devices without Bluetooth, so printing is
                // refused with a toast.
                if (mBluetoothAdapter == null) {
                    Toast.makeText(getActivity(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
                } else {
                    // When the adapter is off, the system enable dialog comes first, and the
                    // REQUEST_ENABLE_BT branch in onActivityResult goes on to the device list if
                    // the user agrees.
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableIntent = new Intent(
                                BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                        return;
                    } else {
                        Intent serverIntent = new Intent(getActivity(),
                                DeviceListActivity.class);
                        startActivityForResult(serverIntent,
                                REQUEST_CONNECT_DEVICE);
                        return;
                    }
                }
            }
        });
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("req:" + requestCode + "result" + resultCode + "data" + data);
        // Two-step flow: a successful REQUEST_ENABLE_BT launches the device picker, and a
        // successful REQUEST_CONNECT_DEVICE connects to the returned address. A cancelled pick
        // does nothing; a refused enable shows a toast.
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Malformed addresses are skipped silently, since getRemoteDevice throws
                    // IllegalArgumentException for them.
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        con_dev = mBluetoothAdapter.getRemoteDevice(address);
                        mService.connect(con_dev);
                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    Intent serverIntent = new Intent(getActivity(),
                            DeviceListActivity.class);
                    startActivityForResult(serverIntent,
                            REQUEST_CONNECT_DEVICE);
                } else {
                    Toast.makeText(getActivity(), "Please Enable Bluetooth", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }

    }


    /**
     * Uses Home.getInstance() as the toast context rather than the fragment's own activity.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(Home.getInstance(), "Connect successful", Toast.LENGTH_SHORT)
                                    .show();
                            try {
                                // Content is written on each transition to STATE_CONNECTED, so
                                // every reconnect sends it again.
                                byte send[] = strContent.getBytes("GBK");
                                mService.write(send);

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            Log.d("connecting", ".....");
                            break;
                        case BluetoothService.STATE_NONE:
                        case 1:
                            Log.d("NONE", ".....");
                            break;
                    }
                    break;
                // Lost or failed connections only show a toast; nothing retries, and the user must
                // press print again.
                case BluetoothService.MESSAGE_CONNECTION_LOST:
                    Toast.makeText(Home.getInstance(), "Device connection was lost", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case BluetoothService.MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(Home.getInstance(), "Unable to connect device", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };


}
