/*
 * Robolectric tests for the document list screens, editing and completing a draft delivery
 * challan, and the Sales Invoice Edit List flow from order to invoice to delivery. Documents are
 * created by posting straight to the stub server's HTTP service with the salesman's basic-auth
 * credentials. The app then lists, filters, opens and acts on them. Assertions check both what the
 * rows show and the Doc records and stock in the server store. rows, row and tapRow find and tap
 * bound RecyclerView rows, filter sets the date filter dialog, and answer presses a button on the
 * latest alert.
 */
package com.taltator.atserp_cloud;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.fragment.OrdersListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.Scanner;

import erpstub.Doc;
import erpstub.ErpStub;
import erpstub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27 document lists, J28 editing a draft challan, J29 Sales Invoice Edit List. */
public class DocumentListTest extends AppTestBase {

    /**
     * The date filter lives in static fields that persist between tests in one JVM; without this
     * reset a filter applied by one test would narrow the next test's lists.
     */
    @Before
    public void aNewAppProcessHasNoDateFilter() {
        OrdersListFragment.fromdate = null;
        OrdersListFragment.todate = null;
    }

    @Test
    public void listsShowTheStoredDocumentsFilteredByDateAndSearch() throws Exception {
        // Partners map to names as the assertions show: C1 Sharma Stores, C2 Gupta Traders, C3
        // Mehta Mart, V1 Sunrise Foods Pvt Ltd.
        String sharma = create("createSalesInvoice", "C1", "orderLine", "P1", 12);
        String gupta = create("createSalesInvoice", "C2", "orderLine", "P2", 6);
        String challan = create("deliveryChallanVSE", "C3", "inOutLine", "P3", 10);
        String receipt = create("goodsReceiptVSE", "V1", "inOutLine", "P5", 20);
        Home home = login("salesman", "sales123");

        openDashboard(home, "Sales Invoice List");
        String shown = rows(home, 2);
        assertTrue(shown, shown.contains(sharma) && shown.contains("Sharma Stores") && shown.contains(gupta));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // All documents were created today, so a filter on yesterday shows none and a filter on
        // today brings both invoices back.
        filter(home, yesterday);
        rows(home, 0);
        filter(home, Calendar.getInstance());
        rows(home, 2);

        EditText search = (EditText) home.findViewById(R.id.searchproduct);
        search.setText("sharma");
        shown = rows(home, 1);
        assertTrue(shown, shown.contains("Sharma Stores") && !shown.contains("Gupta"));
        // With no match the list is hidden and the no_data view shown instead; rows treats a
        // hidden list as zero rows.
        search.setText("nobody");
        layout(home);
        assertFalse(home.findViewById(R.id.product_list).isShown());
        assertTrue(home.findViewById(R.id.no_data).isShown());
        search.setText("gupta");
        shown = rows(home, 1);
        assertTrue(shown, shown.contains("Gupta Traders") && !shown.contains("Sharma"));
        assertFalse(home.findViewById(R.id.no_data).isShown());

        // Opening an invoice shows its lines in the same product_list view: Gupta's six Cream
        // Biscuits.
        tapRow(home, gupta);
        shown = shownText(home.findViewById(R.id.product_list));
        assertTrue(shown, shown.contains("Cream Biscuit 75g") && shown.contains("Qty : 6"));
        // The opened invoice and list are fragments on the back stack, which backToDashboard pops
        // before the next dashboard entry.
        backToDashboard(home);

        openDashboard(home, "Sales Order List");
        shown = rows(home, 1);
        // SO1 is the seeded sales order, so this list has exactly one row.
        assertTrue(shown, shown.contains(server.store().doc("SO1").documentno) && shown.contains("Sharma Stores"));
        backToDashboard(home);
        openDashboard(home, "Delivery Challan Mobile");
        shown = rows(home, 1);
        assertTrue(shown, shown.contains(challan) && shown.contains("Mehta Mart") && shown.contains("Draft"));
        backToDashboard(home);
        openDashboard(home, "Goods Receipt List");
        shown = rows(home, 1);
        assertTrue(shown, shown.contains(receipt) && shown.contains("Sunrise Foods Pvt Ltd"));
        backToDashboard(home);
        openDashboard(home, "Sales Report_A");
        shown = rows(home, 2);
        // The report has one row per invoice line: twelve and six units from the two invoices.
        assertTrue(shown, shown.contains("Glucose Biscuit 100g") && shown.contains("Qty : 12") && shown.contains("Qty : 6"));
    }

    @Test
    public void aDraftChallanIsEditedThenCompletedWithItsReceipt() throws Exception {
        String challan = create("deliveryChallanVSE", "C2", "inOutLine", "P3", 10);
        // The challan just created is the store's last Doc, held final so the wait conditions
        // below can read it.
        final Doc dc = lastDoc();
        Home home = login("salesman", "sales123");
        openDashboard(home, "Delivery Challan Mobile");
        rows(home, 1);
        tapRow(home, challan);

        RecyclerView lines = (RecyclerView) home.findViewById(R.id.product_list);
        EditText qty = (EditText) lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.orderQty);
        // A quantity above what is available is rejected with a toast as soon as it is typed.
        qty.setText("999");
        assertEquals("Quantity cannot be greater than available", lastToast());
        qty.setText("8");
        home.findViewById(R.id.addproduct).performClick();
        // The product picker opens as a dialog, so the wait lasts until the latest dialog contains
        // the product list.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.productlist) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        View row = row(picker.getWindow().getDecorView(), (RecyclerView) picker.findViewById(R.id.productlist), "Cola 500ml");
        ((CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
        ((EditText) row.findViewById(R.id.quantity)).setText("5");
        picker.findViewById(R.id.apply).performClick();

        home.findViewById(R.id.update).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // After the update the challan holds two lines: the edited first line at 8 and the added
        // P4 line at 5.
        waitFor(() -> dc.lines.size() == 2);
        assertEquals(8, dc.lines.get(0).qty, 0);
        assertEquals("P4", dc.lines.get(1).productId);
        assertEquals(5, dc.lines.get(1).qty, 0);
        // Server stock falls by the new line quantities: 240 - 8 for P3 and 120 - 5 for P4, while
        // the challan stays in draft.
        assertEquals(240 - 8, server.store().stock("P3"));
        assertEquals(120 - 5, server.store().stock("P4"));
        assertEquals("DR", dc.status);

        // A second confirmation follows the update and is accepted too.
        answer(AlertDialog.BUTTON_POSITIVE);
        // Any receipt file with this name is removed, so the text read after completion must come
        // from a newly written file.
        new File(Environment.getExternalStorageDirectory() + "/AtsErp_Cloud/Gupta Traders-" + challan + ".txt").delete();
        rows(home, 1);
        tapRow(home, challan);
        home.findViewById(R.id.complete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Completing the draft moves its status from DR to CO.
        waitFor(() -> "CO".equals(dc.status));
        settle();
        String text = receipt("Gupta Traders", challan);
        assertTrue(text, text.contains("Cola 500ml") && text.contains("Grand Total"));
    }

    @Test
    public void orderDoneInvoicesTheOrderAndDeliverCompletesIt() throws Exception {
        final Store st = server.store();
        String order = st.doc("SO1").documentno;
        Home home = login("salesman", "sales123");
        openDashboard(home, "Sales Invoice Edit List");
        rows(home, 1);
        tapRow(home, order);
        // Order done turns SO1 into an invoice: the order is flagged invoiced, and the newest Doc
        // points back to it with its three lines.
        home.findViewById(R.id.orderDone).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> st.doc("SO1").invoiced);
        final Doc inv = lastDoc();
        assertEquals("SO1", inv.sourceOrderId);
        assertEquals(3, inv.lines.size());

        // The test continues on a Home built from the activity the last step started.
        home = startHome(nextStarted(home));
        openDashboard(home, "Sales Invoice Edit List");
        // The invoiced order has left the first tab and appears under the second.
        rows(home, 0);
        home.findViewById(R.id.second).performClick();
        rows(home, 1);
        tapRow(home, order);
        home.findViewById(R.id.deliver).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Delivering processes the invoice, completes it and writes a receipt named after the
        // invoice number.
        waitFor(() -> inv.processed);
        settle();
        assertEquals("CO", inv.status);
        assertTrue(receipt("Sharma Stores", inv.documentno).contains("Grand Total"));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Do you want to make payment ?"));

        // The payment question is declined, and the dialog that follows is accepted.
        answer(AlertDialog.BUTTON_NEGATIVE);
        answer(AlertDialog.BUTTON_POSITIVE);
        home = startHome(nextStarted(home));
        openDashboard(home, "Sales Invoice Edit List");
        // After delivery the order is listed under the third tab.
        home.findViewById(R.id.third).performClick();
        assertTrue(rows(home, 1).contains(order));
    }

    // ---- helpers: documents posted as the app posts them, and a user's taps ----

    /** Creates a document through the server as the app's cart submit does; returns its number. */
    private String create(String call, String partner, String linesKey, String product, int qty) throws Exception {
        // linesKey is "orderLine" for invoices and "inOutLine" for challans and goods receipts,
        // with one line of the given product and quantity.
        JSONObject body = new JSONObject().put("bpartnerid", partner).put("narration", "").put("discountId", "")
                .put("isShipComplete", "N").put("isUpdateComplete", "N").put("vehicleNo", "")
                .put(linesKey, new JSONArray().put(new JSONObject().put("productid", product).put("qty", qty)));
        // Proxy.NO_PROXY sends the request straight to the local stub port, bypassing any system
        // proxy setting.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + ErpStub.SERVICE_PATH + call).openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString("salesman:sales123".getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes Scanner return the whole reply at once. The number is read from
        // data[0].invoiceNo for every document kind.
        JSONObject reply = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        return reply.getJSONArray("data").getJSONObject(0).getString("invoiceNo");
    }

    /** Waits until the list shows this many rows; returns what they show. */
    private static String rows(final Home home, final int count) {
        // A missing adapter counts as -1, which matches no requested count, and a hidden list
        // counts as 0. So rows(home, 0) is also satisfied by the no-data state.
        waitFor(() -> {
            layout(home);
            RecyclerView list = (RecyclerView) home.findViewById(R.id.product_list);
            return (list.getAdapter() == null ? -1 : list.isShown() ? list.getAdapter().getItemCount() : 0) == count;
        });
        return shownText(home.findViewById(R.id.product_list));
    }

    /**
     * RecyclerView binds only rows that fit on screen, so each position is scrolled to and the
     * root laid out at 1080 by 1920 before its view holder is read. An AssertionError is thrown
     * when no row's text contains the search text.
     */
    private static View row(View root, RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            View v = list.findViewHolderForAdapterPosition(i).itemView;
            if (shownText(v).contains(text)) {
                return v;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void tapRow(Home home, String text) {
        layout(home);
        row(home.getWindow().getDecorView(), (RecyclerView) home.findViewById(R.id.product_list), text).performClick();
        // Idling the main looper runs work the click posts, such as opening the document, before
        // the next layout.
        shadowOf(Looper.getMainLooper()).idle();
        layout(home);
    }

    /** Sets both dates of the filter dialog to that day and applies it. */
    private static void filter(Home home, Calendar day) {
        // The from and to fields each open their own date picker, and both get the same day, so
        // the filter covers exactly that day.
        home.findViewById(R.id.filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.fromdate, R.id.todate}) {
            dialog.findViewById(id).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        dialog.findViewById(R.id.apply).performClick();
    }

    private static void answer(int button) {
        // The wait lasts until the latest dialog is an AlertDialog that is showing, since the
        // confirmations may appear only after background work.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void backToDashboard(Home home) {
        // Back is pressed until the fragment back stack is empty, idling after each press so the
        // pop completes.
        while (home.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
