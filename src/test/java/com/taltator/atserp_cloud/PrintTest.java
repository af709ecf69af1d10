/*
 * Checks receipt printing over Bluetooth, with Robolectric's shadow adapter, device and socket
 * playing the paired printer. The @Before method pairs one named device and keeps its RFCOMM
 * socket, so tests can read the bytes written to it and its connection state. Each print test
 * opens a receipt, either from History or right after posting an invoice. It taps print, goes
 * through the device list Home starts for a result, and feeds the pick back to Home.
 * pickPrinterAndPrint then drains the socket on its own thread until every expected byte has
 * arrived. The last test drives BluetoothService directly and records the messages it sends to a
 * handler.
 */
package com.taltator.atserp_cloud;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.atserp_cloud.activity.DeviceListActivity;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.utils.BluetoothService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import erpstub.Doc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 printing a receipt over Bluetooth; Robolectric's Bluetooth stands in for the paired printer. */
public class PrintTest extends AppTestBase {

    /**
     * The address of the one paired device; the device list must return it as the pick.
     */
    private static final String PRINTER = "00:11:22:33:44:55";
    private BluetoothAdapter adapter;
    private BluetoothSocket socket;

    @Before
    public void printer() throws Exception {
        adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(PRINTER);
        shadowOf(device).setName("Receipt Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The socket the device hands out for RFCOMM, the app's included.
        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    @Test
    public void aReceiptFromHistoryReachesThePairedPrinter() throws Exception {
        // The 40 item rows take 39 bytes each, 1560 in all, on top of the header. That is well
        // past the 1024 bytes the socket's output holds, so the write only completes if the output
        // is read as it goes.
        StringBuilder receipt = new StringBuilder("        KRISHNA DISTRIBUTORS\nCustomer: Sharma Stores\nDelivery no: SI1001\nSr  Name           Rate×Qty  Amt\n");
        for (int i = 1; i <= 40; i++) {
            receipt.append(String.format("%-3d Glucose Biscuit    20.00  2  40.00\n", i));
        }
        receipt.append("Total: 1600.00\n");
        Home home = openReceipt("Sharma Stores-SI1001.txt", receipt.toString());

        // With Bluetooth off, print asks for ACTION_REQUEST_ENABLE. The adapter is switched on
        // before RESULT_OK is handed back, and after that Home opens the device list.
        shadowOf(adapter).setEnabled(false);
        home.findViewById(R.id.print).performClick();
        ShadowActivity.IntentForResult enable = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(home).receiveResult(enable.intent, Activity.RESULT_OK, null);

        // The expected bytes are the GBK encoding of the text, while the file was written in
        // UTF-8, so the multiplication sign in the header checks how the text is encoded for the
        // printer.
        pickPrinterAndPrint(home, receipt.toString().getBytes("GBK"));
        assertEquals("Connect successful", lastToast());

        // Leaving the receipt (back to History) drops the printer's connection.
        home.getSupportFragmentManager().popBackStackImmediate();
        settle();
        // After the receipt screen is popped, the socket reports not connected.
        assertFalse(socket.isConnected());
    }

    @Test
    public void anInvoiceReceiptReachesThePrinterAfterNoToPayment() throws Exception {
        Home home = login("salesman", "sales123");
        openDashboard(home, "Sales Invoice");
        pick(home, "Sharma Stores");
        addToCart(home, 0, "5");
        addToCart(home, 1, "3");
        submitCart(home);
        Doc inv = lastDoc();
        String receipt = receipt("Sharma Stores", inv.documentno);
        assertTrue(receipt, receipt.contains("Grand Total"));

        // Bluetooth is already on here, so the device list comes without an enable request.
        shadowOf(adapter).setEnabled(true);
        // Both prompts shown after posting are answered with the negative button, and the device
        // list is still expected next.
        answer("make payment", AlertDialog.BUTTON_NEGATIVE);
        answer("press print button to print", AlertDialog.BUTTON_NEGATIVE);
        pickPrinterAndPrint(home, receipt.getBytes("GBK"));
        // This path toasts a different text from the History path's "Connect successful".
        assertEquals("Connected successfully", lastToast());
    }

    @Test
    public void withNoPairedDeviceTheListSaysSoAndNothingIsSent() throws Exception {
        // With no bonded devices, the list holds a single row that says so.
        shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        shadowOf(adapter).setEnabled(true);
        Home home = openReceipt("Gupta Traders-SI1002.txt", "Customer: Gupta Traders\nTotal: 80.00\n");
        home.findViewById(R.id.print).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        ListView list = (ListView) devices.findViewById(R.id.paired_devices);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("No devices have been paired", list.getAdapter().getItem(0));
        // Tapping that row and then going back leaves the device list with RESULT_CANCELED, which
        // is handed to Home as it stands.
        shadowOf(list).performItemClick(0);
        devices.onBackPressed();
        shadowOf(home).receiveResult(pick.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        settle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(devices).getResultCode());
        // available() of 0 means nothing was written to the printer's socket.
        assertEquals(0, shadowOf(socket).getOutputStreamSink().available());
    }

    @Test
    public void theServiceReportsConnectedAndCantConnect() throws Exception {
        final List<String> reports = new ArrayList<String>();
        // Messages whose what is 1 are recorded as "state" plus arg1, and any other message by its
        // what. The expected lists below use that form.
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                reports.add(msg.what == 1 ? "state " + msg.arg1 : "what " + msg.what);
            }
        };
        BluetoothService service = new BluetoothService(RuntimeEnvironment.getApplication(), handler);
        service.connect(adapter.getRemoteDevice(PRINTER));
        // The first connect to the paired printer gives two state reports.
        waitFor(reportsCount(reports, 2));
        assertEquals("[state 2, state 3]", reports.toString());

        // With the socket closed, the second connect brings three more reports: two state changes
        // and one message with another what.
        socket.close();
        service.connect(adapter.getRemoteDevice(PRINTER));
        // reportsCount counts every report so far, so this waits for five in total, not five new
        // ones.
        waitFor(reportsCount(reports, 5));
        assertEquals("[state 2, state 3, state 2, state 0, what 7]", reports.toString());
    }

    /**
     * Picks the paired printer in the device list the screen opened, hands the pick back to it and checks that
     * the printer's socket gets these bytes: read on another thread, as the fake socket's output holds only 1024 bytes.
     */
    private void pickPrinterAndPrint(Home home, final byte[] expected) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        ListView list = (ListView) devices.findViewById(R.id.paired_devices);
        // A paired row reads the device name, a newline, then the address.
        assertEquals("Receipt Printer\n" + PRINTER, list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        // Tapping the row puts the picked address in the result intent.
        assertEquals(PRINTER, shadowOf(devices).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        final InputStream printer = shadowOf(socket).getOutputStreamSink();
        // Started before the result reaches Home, so reading is already under way while the app
        // writes more than the sink holds.
        Thread drain = new Thread(new Runnable() {
            public void run() {
                try {
                    byte[] buffer = new byte[256];
                    int n;
                    // Reads in 256-byte pieces and stops once the expected count is reached or
                    // read returns no more bytes.
                    while (printed.size() < expected.length && (n = printer.read(buffer)) > 0) {
                        printed.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        drain.start();
        shadowOf(home).receiveResult(pick.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return printed.size() >= expected.length;
            }
        });
        // A bounded join, so the test does not wait without limit if the thread is still blocked
        // in read.
        drain.join(5000);
        assertArrayEquals(expected, printed.toByteArray());
        // No bytes beyond the expected ones are left in the sink.
        assertEquals(0, printer.available());
    }

    private static Callable<Boolean> reportsCount(final List<String> reports, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Uses >= because more reports may arrive between polls, so the count can pass the
                // target.
                return reports.size() >= count;
            }
        };
    }

    /** Puts a receipt where the app keeps them (named as it names them), then History → the receipt. */
    private Home openReceipt(String name, String text) throws Exception {
        Home home = login("salesman", "sales123");
        // The file goes into the AtsErp_Cloud folder in external storage, named in the
        // partner-docno.txt form the tests use for receipts.
        FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/AtsErp_Cloud/" + name));
        out.write(text.getBytes("UTF-8"));
        out.close();
        openDashboard(home, "History");
        layout(home);
        // Opens History's first row; performItemClick returns true only when an item-click
        // listener handled it.
        assertTrue(shadowOf((ListView) home.findViewById(R.id.list)).performItemClick(0));
        settle();
        // The receipt screen must show the file's text unchanged.
        assertEquals(text, ((TextView) home.findViewById(R.id.text)).getText().toString());
        return home;
    }
}
