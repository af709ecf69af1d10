/*
 * Robolectric tests drive the Home activity as the logged-in salesman through the stock list, the
 * receipt history, the reminder form and the reminder list, and check each screen against the stub
 * server's store. Each test opens a dashboard entry, works on views found by id, and asserts
 * either on the text the rows show or on the records the server received. placeOrder produces real
 * receipt files for the history test by completing a Standard Order, while pick, select and date
 * stand in for single user gestures. When a screen starts another activity, the test continues on
 * a Home built from that started intent.
 */
package com.taltator.atserp_cloud;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.fragment.StockListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import erpstub.Doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21 Stock, J17 History, J19 Reminder, J20 Reminder List. */
public class CatalogueJobsTest extends AppTestBase {

    @Test
    public void stockListsEveryProductAndSearchNarrowsIt() {
        Home home = login("salesman", "sales123");
        openDashboard(home, "Stock");
        RecyclerView list = (RecyclerView) home.findViewById(R.id.stores_list);
        // The adapter appears only once the product data has arrived, so the count is read after
        // it is set; layout then binds the visible rows so shownText can read them.
        waitFor(() -> list.getAdapter() != null);
        layout(home);
        assertEquals(server.store().products.size(), list.getAdapter().getItemCount());
        // The fragment's static menu_items array must also hold one entry per store product, not
        // just the adapter.
        assertEquals(server.store().products.size(), StockListFragment.menu_items.length());
        String shown = shownText(list);
        assertTrue(shown, shown.contains("Glucose Biscuit 100g") && shown.contains("Stock : 500"));

        ((EditText) home.findViewById(R.id.search)).setText("bisc");
        layout(home);
        shown = shownText(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(shown, shown.contains("Cream Biscuit 75g") && !shown.contains("Cola"));
    }

    @Test
    public void historyListsTheReceiptsSearchesAndOpensOne() {
        // A storage root one level deeper than the default one: the list still names the files
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().create("sdcard").resolve("0"));
        Home home = login("salesman", "sales123");
        // Only the Sharma file name is kept, because the search below must return exactly that
        // entry.
        String sharma = placeOrder(home, "Sharma Stores");
        // The second order and the history screen each run on a Home started directly from a new
        // intent rather than on the activity the first order used.
        placeOrder(freshHome(), "Gupta Traders");
        home = freshHome();
        openDashboard(home, "History");
        ListView list = (ListView) home.findViewById(R.id.list);
        // One receipt file per placed order, so two entries.
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) home.findViewById(R.id.search)).setText("sharma");
        // The adapter's items are the receipt file names themselves, so "sharma" leaves only
        // "Sharma Stores-<number>.txt".
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(sharma, list.getAdapter().getItem(0));
        // No row view is passed; the list's item click listener opens the receipt, and settle and
        // layout run before its text is read.
        list.performItemClick(null, 0, 0);
        settle();
        layout(home);
        String bill = ((TextView) home.findViewById(R.id.text)).getText().toString();
        // Only a prefix of the product name is required in the bill text.
        assertTrue(bill, bill.contains("Glucose Bisc") && bill.contains("Grand Total"));
    }

    @Test
    public void reminderIsCreatedAndListed() {
        Home home = login("salesman", "sales123");
        openDashboard(home, "Reminder");
        View form = home.findViewById(R.id.frame);
        // select waits for each spinner's adapter before searching it, so the category is chosen
        // before the product.
        select(home, (Spinner) form.findViewById(R.id.category), "Commercial");
        select(home, (Spinner) form.findViewById(R.id.product), "Cola 500ml");
        ((EditText) form.findViewById(R.id.address)).setText("7 FC Road");
        ((EditText) form.findViewById(R.id.ConNumber)).setText("9822000077");
        ((EditText) form.findViewById(R.id.quantity)).setText("3");
        // DatePickerDialog months start at zero: (2026, 0, 5) becomes 2026-01-05 and (2026, 6, 5)
        // becomes 2026-07-05, as the later assertion expects.
        date(form.findViewById(R.id.purchasedate), 2026, 0, 5);
        date(form.findViewById(R.id.servicingdate), 2026, 6, 5);
        form.findViewById(R.id.createcustomer).performClick();
        // With the name empty the form shows an error on the name field instead of creating the
        // reminder.
        assertEquals("Enter Name", String.valueOf(((EditText) form.findViewById(R.id.customerName)).getError()));

        ((EditText) form.findViewById(R.id.customerName)).setText("Kulkarni Cafe");
        form.findViewById(R.id.createcustomer).performClick();
        // The expected toast text ends with a space, and the comparison is exact.
        waitFor(() -> "Reminder Created ".equals(lastToast()));
        // The newest reminder is the last one in the store's list.
        JSONObject made = server.store().reminders.get(server.store().reminders.size() - 1);
        assertEquals("Kulkarni Cafe", made.optString("name"));
        assertEquals("BC2", made.optString("categoryId"));
        JSONObject product = made.optJSONArray("product").optJSONObject(0);
        // The four fields are joined into one string in the order product, servicing date,
        // purchase date, quantity, so a single assertion checks all of them.
        assertEquals("P4 2026-07-05 2026-01-05 3", product.optString("productId") + " " + product.optString("servicingDate")
                + " " + product.optString("purchaseDate") + " " + product.optString("quantity"));

        // Creating the reminder starts a new activity, so the test continues on a Home built from
        // that intent.
        home = startHome(nextStarted(home));
        openDashboard(home, "Reminder List");
        RecyclerView list = (RecyclerView) home.findViewById(R.id.product_list);
        waitFor(() -> list.getAdapter() != null);
        layout(home);
        String shown = shownText(list);
        // The list shows the servicing date as day-month-year: 2026-07-05 appears as 05-07-2026.
        assertTrue(shown, shown.contains("Kulkarni Cafe") && shown.contains("Cola 500ml") && shown.contains("05-07-2026"));
    }

    @Test
    public void reminderFoundByProductIsUpdated() {
        Home home = login("salesman", "sales123");
        openDashboard(home, "Reminder List");
        RecyclerView list = (RecyclerView) home.findViewById(R.id.product_list);
        waitFor(() -> list.getAdapter() != null);
        ((EditText) home.findViewById(R.id.searchProduct)).setText("basmati");
        layout(home);
        assertEquals(1, list.getAdapter().getItemCount());
        View card = list.getChildAt(0);
        assertEquals("Deshpande Residency", ((TextView) card.findViewById(R.id.customerName)).getText().toString());

        // Tapping more exposes the card's own nextDate, chargesamt and submit views.
        card.findViewById(R.id.more).performClick();
        // Month 1 is February, so the stored servicing date becomes 2031-02-20.
        date(card.findViewById(R.id.nextDate), 2031, 1, 20);
        ((EditText) card.findViewById(R.id.chargesamt)).setText("450");
        card.findViewById(R.id.submit).performClick();
        waitFor(() -> "Reminder Updated ".equals(lastToast()));
        JSONObject product = server.store().reminders.get(0).optJSONArray("product").optJSONObject(0);
        assertEquals("2031-02-20", product.optString("servicingDate"));
        // The charges entered are stored as the string "450" in the first note of the first
        // product.
        assertEquals("450", product.optJSONArray("notes").optJSONObject(0).optString("charges"));
    }

    @Test
    public void aReminderCardSubmitsItsOwnDateAndSmsChoice() throws Exception {
        // The copy is made by reparsing reminder 0's JSON text, so it is a separate object; it
        // differs only in partner id and name, giving two cards with the same product.
        server.store().reminders.add(new JSONObject(server.store().reminders.get(0).toString()).put("bPartnerId", "RC9").put("name", "Joshi Clinic"));
        Home home = login("salesman", "sales123");
        openDashboard(home, "Reminder List");
        RecyclerView list = (RecyclerView) home.findViewById(R.id.product_list);
        waitFor(() -> list.getAdapter() != null);
        layout(home);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        first.findViewById(R.id.more).performClick();
        second.findViewById(R.id.more).performClick();
        // Only the second card's SMS box is toggled.
        second.findViewById(R.id.issms).performClick();
        date(first.findViewById(R.id.nextDate), 2031, 1, 20);
        // The second card gets a different date (March 10, 2032) so that submitting the first card
        // shows whether the values are kept per card.
        date(second.findViewById(R.id.nextDate), 2032, 2, 10);
        first.findViewById(R.id.submit).performClick();
        waitFor(() -> "Reminder Updated ".equals(lastToast()));
        JSONObject updated = server.store().reminders.get(0);
        assertEquals("Deshpande Residency", updated.optString("name"));
        // The first card must send its own date and an SMS flag of false, untouched by the second
        // card's date and SMS tap.
        assertEquals("2031-02-20 false", updated.getJSONArray("product").getJSONObject(0).optString("servicingDate") + " " + updated.optString("issendsms"));
    }

    /** Places a Standard Order of five Glucose Biscuits for the customer; the receipt file's name. */
    private String placeOrder(Home home, String customer) {
        openDashboard(home, "Standard Order");
        // The order screen is reached through Home's static salesFragment field.
        View screen = Home.salesFragment.getView();
        // The customer drop-down lists names in capitals, and pick needs an exactly equal
        // suggestion.
        pick((AutoCompleteTextView) screen.findViewById(R.id.cust_name), customer.toUpperCase());
        RecyclerView products = (RecyclerView) screen.findViewById(R.id.product_list);
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getItemCount() > 0);
        layout(home);
        View card = products.getChildAt(0);
        // The first product card is expected to be Glucose Biscuit 100g, the item this order buys
        // five of.
        assertEquals("Glucose Biscuit 100g", ((TextView) card.findViewById(R.id.food_name)).getText().toString());
        ((EditText) card.findViewById(R.id.quant)).setText("5");
        card.findViewById(R.id.add_item_layout).performClick();
        settle();
        ((View) home.findViewById(R.id.list_count).getParent()).performClick();
        settle();
        Home.orderReviewFragment.getView().findViewById(R.id.ok).performClick();
        List<Doc> docs = server.store().docs;
        // The document count is taken before submitting, so the new order is the one at index
        // before once the list grows.
        int before = docs.size();
        waitFor(() -> docs.size() > before);
        // The receipt is named customer, hyphen, document number, ".txt", e.g. "Sharma
        // Stores-<number>.txt", inside AtsErp_Cloud on external storage.
        String name = customer + "-" + docs.get(before).documentno + ".txt";
        File receipt = new File(Environment.getExternalStorageDirectory() + "/AtsErp_Cloud/" + name);
        // The name is returned only after the file exists, so the history screen can list it.
        waitFor(receipt::exists);
        return name;
    }

    private Home freshHome() {
        return startHome(new Intent(RuntimeEnvironment.getApplication(), Home.class));
    }

    /** Types the text and taps its suggestion in the drop-down. */
    private static void pick(AutoCompleteTextView view, String text) {
        waitFor(() -> view.getAdapter() != null);
        view.setText(text);
        settle();
        view.showDropDown();
        settle();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no suggestion " + text);
    }

    /**
     * Every matching position is selected in turn, so with duplicate labels the last one wins;
     * with no match the selection stays as it was and no error is raised.
     */
    private static void select(Home home, Spinner spinner, String item) {
        waitFor(() -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        layout(home);
    }

    /** Taps the date field and sets the date in the picker it opens. */
    private static void date(View field, int year, int month, int day) {
        // The click opens a DatePickerDialog; confirming it and idling the main looper lets the
        // field's date listener run before the test reads the field or submits.
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
