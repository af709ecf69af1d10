/*
 * Drives the app's DSR, GRR and distributor report screens through Robolectric as a salesman or
 * distributor would, then checks what the stub server's Store holds afterwards. Each test seeds
 * the Store directly with storedDsr and storedGrr, or uses the stub's own stock moves, logs in,
 * opens a dashboard tile and taps through fragments reached via Home's static fields. Stock is
 * checked with distributorStock, which reflects the moves that DSRs (negative) and GRRs (positive)
 * record. Across the tests the assertions imply starting stocks for D1 of 120 for P1, 80 for P2,
 * 96 for P3 and 48 for P4. Rows are found by scrolling RecyclerViews with row(), and text is
 * entered by setText alone through type().
 */
package com.taltator.atserp_cloud;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.taltator.atserp_cloud.activity.Home;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import erpstub.Doc;
import erpstub.ErpStub;
import erpstub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22 DSR, J23 DSR list and edit, J24 GRR, J25 GRR list, J26 distributor reports. */
public class DsrGrrReportTest extends AppTestBase {

    @Test
    public void salesmanSubmitsADsrThatMovesTheDistributorsStock() {
        Home.messageForCustomer = "Customer created successfully"; // a customer was created earlier in this run
        Home home = login("salesman", "sales123");
        openDashboard(home, "DSR");
        Fragment dsr = Home.dailySalesFragment;
        // Picking the distributor is what loads the product list below; the test expects six
        // products for it.
        pick(home, "Krishna Distributors");
        RecyclerView list = (RecyclerView) dsr.getView().findViewById(R.id.product_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        // Entering 5 pieces must update the row's total at once, before the row is added to the
        // list.
        type(row(home, list, 0), R.id.quant, "5");
        assertEquals("53.1", ((TextView) row(home, list, 0).findViewById(R.id.total_amt)).getText().toString());
        row(home, list, 0).findViewById(R.id.add_item_layout).performClick();
        // A box of P2 becomes 36.0 pieces in the stored DSR, so this single box is 36 units.
        type(row(home, list, 1), R.id.box, "1");
        row(home, list, 1).findViewById(R.id.add_item_layout).performClick();
        // The cart badge is only updated in the toolbar once the activity has been laid out again.
        layout(home);
        TextView badge = (TextView) home.findViewById(R.id.list_count);
        assertEquals("2", badge.getText().toString());

        ((View) badge.getParent()).performClick();
        settle();
        TextView submit = (TextView) Home.orderReviewFragment.getView().findViewById(R.id.ok);
        assertEquals("Submit DSR", submit.getText().toString());
        submit.performClick();
        waitFor(() -> String.valueOf(lastToast()).startsWith("Entry Created Successfully"));

        Store st = server.store();
        assertEquals(1, st.dsrs.size());
        Store.Dsr d = st.dsrs.get(0);
        assertEquals("D1", d.distributorId);
        assertEquals("salesman", d.salesman);
        assertEquals("P1 5.0, P2 36.0", lines(d));
        // 115 is the starting 120 of P1 less the 5 sold, and 44 is the starting 80 of P2 less the
        // 36 pieces in one box.
        assertEquals(115, st.distributorStock("D1", "P1", null), 0);
        assertEquals(44, st.distributorStock("D1", "P2", null), 0);
    }

    @Test
    public void dsrListOpensTodaysDsrAndUpdatesChangedRemovedAndAddedLines() {
        Store.Dsr d = storedDsr(ErpStub.today(), "D1", "salesman", "P1", 5, "P3", 12);
        // Kept so the test can later prove that the edited line is updated in place, not deleted
        // and re-added.
        String keptLine = d.lines.get(0).lineId;
        Home home = login("salesman", "sales123");
        openDashboard(home, "DSR List");
        RecyclerView list = (RecyclerView) Home.dailySalesEdit.getView().findViewById(R.id.product_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertTrue(shownText(row(home, list, 0)).contains("Krishna Distributors"));
        row(home, list, 0).findViewById(R.id.menu_card).performClick();
        settle();

        // The edit screen must keep its lines and state across an activity pause and resume before
        // any edit is made.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home); // the user leaves briefly
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        settle();
        View edit = Home.editDsr.getView();
        RecyclerView lines = (RecyclerView) edit.findViewById(R.id.product_list);
        type(row(home, lines, 0), R.id.quant2, "3");
        // Closing row 1 removes the P3 line, leaving only P1 in the adapter.
        row(home, lines, 1).findViewById(R.id.close).performClick();
        assertEquals(1, lines.getAdapter().getItemCount());
        edit.findViewById(R.id.editlay).findViewById(R.id.addproduct).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Dialog rows are not laid out with the activity, so rowShowing measures the dialog before
        // searching for the product by name.
        View cola = rowShowing(picker, (RecyclerView) picker.findViewById(R.id.productlist), "Cola 500ml");
        cola.findViewById(R.id.checkbox).performClick();
        type(cola, R.id.quantity, "4");
        picker.findViewById(R.id.apply).performClick();
        edit.findViewById(R.id.update).performClick();
        waitFor(() -> "DSR updated successfully".equals(lastToast()));

        // P1 now holds the edited 3, P3 is gone and the newly picked Cola 500ml is stored as P4
        // with 4.
        assertEquals("P1 3.0, P4 4.0", lines(d));
        assertEquals(keptLine, d.lines.get(0).lineId);
        Store st = server.store();
        // Stock follows the edit: P1 is 120 − 3 = 117, P3 is back to its full 96 once its 12 are
        // released, and P4 is 48 − 4 = 44.
        assertEquals(117, st.distributorStock("D1", "P1", null), 0);
        assertEquals(96, st.distributorStock("D1", "P3", null), 0);
        assertEquals(44, st.distributorStock("D1", "P4", null), 0);
    }

    @Test
    public void grrListAndReportsLoadWhenNoDistributorIsListed() throws Exception {
        // With no partner marked as a distributor, the distributor filter has nothing to list; the
        // screens must still load, falling back to ALL.
        server.store().partners.get("D1").put("isDistributor", false);
        server.store().partners.get("D2").put("isDistributor", false);
        storedGrr(storedDsr(ErpStub.today(), "D1", "salesman", "P1", 5), "P1", 2);
        Home home = login("salesman", "sales123");
        openDashboard(home, "GRR List");
        View screen = Home.dailySalesEdit.getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.product_list);
        // The customer box should show ALL before the single stored GRR appears in the list.
        waitFor(() -> "ALL".equals(text(screen, R.id.cust_name)));
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        home.onBackPressed();
        settle();
        openDashboard(home, "Distributor Sales");
        View report = Home.reportSales.getView();
        // The Distributor Sales report must still total one product, P1, from today's DSR.
        waitFor(() -> "1".equals(text(report, R.id.totalprd)));
    }

    @Test
    public void distributorReturnsGoodsAgainstYesterdaysDsr() {
        // A DSR from yesterday is what a distributor can return goods against; P1 5 and P3 12 set
        // the limits for the returns.
        Store.Dsr d = storedDsr(day(-1), "D1", "salesman", "P1", 5, "P3", 12);
        Home home = login("distributor", "dist123");
        openDashboard(home, "GRR");
        View screen = Home.goodsReturn.getView();
        screen.findViewById(R.id.filter).performClick();
        // The from-date picker must not allow any date after yesterday, so the returnable DSRs are
        // limited to past days.
        ShadowDialog.getLatestDialog().findViewById(R.id.fromdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(day(-1), new SimpleDateFormat("yyyy-MM-dd").format(new Date(picker.getDatePicker().getMaxDate())));
        picker.dismiss();
        // Choosing the salesman loads the DSRs that can be returned against, here the single one
        // from yesterday.
        pick(home, "Ravi Kumar");
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.product_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        row(home, list, 0).findViewById(R.id.menu_card).performClick();
        settle();

        View grr = Home.createGrr.getView();
        RecyclerView lines = (RecyclerView) grr.findViewById(R.id.product_list);
        // 6 exceeds the 5 sold of P1, so the screen refuses it with a toast as soon as the text
        // changes.
        type(row(home, lines, 0), R.id.rtrnqty, "6");
        assertEquals("Quantity cannot be greater than sold", lastToast());
        type(row(home, lines, 0), R.id.rtrnqty, "2");
        type(row(home, lines, 1), R.id.rtrnqty, "4");
        // Update opens a confirmation AlertDialog, and the GRR is sent only after its positive
        // button is pressed.
        grr.findViewById(R.id.update).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "GRR created successfully".equals(lastToast()));

        Store st = server.store();
        assertEquals(1, st.grrs.size());
        assertEquals("{P1=2.0, P3=4.0}", st.grrs.get(0).lines.toString());
        // Returns add stock back: P1 is 120 − 5 + 2 = 117 and P3 is 96 − 12 + 4 = 88.
        assertEquals(117, st.distributorStock("D1", "P1", null), 0);
        assertEquals(88, st.distributorStock("D1", "P3", null), 0);
        // After a GRR is made against it, the DSR is marked processed.
        assertTrue(d.processed);
    }

    @Test
    public void grrListShowsTheGrrWithReadOnlyDetails() {
        Store.Dsr d = storedDsr(day(-1), "D1", "salesman", "P1", 5);
        storedGrr(d, "P1", 2);
        Home home = login("distributor", "dist123");
        openDashboard(home, "GRR List");
        RecyclerView list = (RecyclerView) Home.dailySalesEdit.getView().findViewById(R.id.product_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        String shown = shownText(row(home, list, 0));
        // A row's text joins the label and value with a newline, and the date shown is the DSR's
        // date (yesterday), not the GRR's own date (today).
        assertTrue(shown, shown.contains("Salesman:\nRavi Kumar") && shown.contains(day(-1)));
        row(home, list, 0).findViewById(R.id.menu_card).performClick();
        settle();

        View details = Home.createGrr.getView();
        TextView qty = (TextView) row(home, (RecyclerView) details.findViewById(R.id.product_list), 0).findViewById(R.id.rtrnqty);
        assertEquals("2", qty.getText().toString());
        // Opened from the list, a GRR is read-only: neither quantities nor description can take
        // focus, and Update is hidden.
        assertFalse(qty.isFocusable());
        assertFalse(details.findViewById(R.id.description).isFocusable());
        assertEquals("Damaged packs", ((TextView) details.findViewById(R.id.description)).getText().toString());
        assertFalse(details.findViewById(R.id.update).isShown());
    }

    @Test
    public void reportsSumTheStoredSalesReturnsAndStockOfTheChosenDates() throws Exception {
        // Dated three days ago, this DSR falls outside the yesterday-to-today filter and must not
        // count in the sales reports.
        storedDsr(day(-3), "D1", "salesman", "P4", 2);
        storedGrr(storedDsr(day(-1), "D1", "salesman", "P1", 5, "P3", 12), "P1", 2);
        storedDsr(ErpStub.today(), "D2", "offline", "P1", 10);
        Store st = server.store();
        // An SI document from admin to D1 with 24 of P2 is the only entry the Inward Stock report
        // should find.
        Doc inward = st.newDoc(Doc.Kind.SI, "D1", "admin");
        st.addLine(inward, st.product("P2"), 24, 10);
        st.add(inward);
        // The export writes to external storage, so the test marks it as mounted before any report
        // is opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Home home = login("salesman", "sales123");
        openDashboard(home, "Distributor Sales");
        View filter = dialogOf(() -> Home.reportSales.getView().findViewById(R.id.filter).performClick());
        pickDate(filter.findViewById(R.id.fromdate), day(-1));
        pickDate(filter.findViewById(R.id.todate), ErpStub.today());
        filter.findViewById(R.id.apply).performClick();
        // Totals are product count, amount and weight in kg; two products (P1 and P3) are sold
        // within the filtered dates.
        checkReport(home, "Distributor Sales", "2 405.0 4.5");
        checkReport(home, "Salesman Sales", "2 315.0 3.5");
        checkReport(home, "Productwise Sales", "2 405.0 4.5");
        // In the Stock and Sale report the first row's 167 equals 180 less the 15 sold (5 + 10)
        // plus the 2 returned by the GRR.
        String glucose = checkReport(home, "Stock and Sale", "2 405.0 4.5");
        assertTrue(glucose, glucose.contains("180\n0\n15\n167\nGRR: \n2"));
        // Stock Position is the only report here that checks six products.
        checkReport(home, "Inward Stock", "1 432.0 1.8");
        checkReport(home, "Stock Position", "6 22035.0 199.5");
    }

    // ---- helpers ----

    /**
     * Opens the report (unless shown), waits for its totals (products, amount, kg), exports it and
     * checks the file's rows against the screen's; returns the first row's text, then goes back.
     */
    private static String checkReport(Home home, String name, String totals) throws Exception {
        // The first call finds the report already open from the test; later calls open it from the
        // dashboard, after the previous call has gone back.
        if (Home.reportSales == null || !Home.reportSales.isVisible()) openDashboard(home, name);
        View screen = Home.reportSales.getView();
        // Waits until the three totals, joined by spaces, match the expected string, since they
        // fill in after loading.
        waitFor(() -> totals.equals(text(screen, R.id.totalprd) + " " + text(screen, R.id.totalamt) + " " + text(screen, R.id.totalwt)));
        shadowOf(home).clickMenuItem(R.id.export);
        // The exported file name is the report name, the ALL filter and the from and to dates, so
        // it depends on the filter set earlier.
        File file = new File(Environment.getExternalStorageDirectory(),
                "atserp_reports/" + name + "_ALL_" + day(-1) + "_" + ErpStub.today() + ".xls");
        Sheet sheet = new HSSFWorkbook(new FileInputStream(file)).getSheetAt(0);
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.product_list);
        // getLastRowNum is zero-based, so the sheet holds a header row, one row per list item and
        // one further row.
        assertEquals(grid.getAdapter().getItemCount() + 1, sheet.getLastRowNum());
        String first = shownText(row(home, grid, 0));
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++)
            for (Cell head : sheet.getRow(0)) {
                // Only the productname and quantity columns are compared with the screen; any
                // other header maps to 0 and is skipped.
                int id = head.getStringCellValue().equals("productname") ? R.id.productname
                        : head.getStringCellValue().equals("quantity") ? R.id.quantity : 0;
                // Sheet row i + 1 matches list item i because row 0 is the header.
                if (id != 0) assertEquals(text(row(home, grid, i), id),
                        sheet.getRow(i + 1).getCell(head.getColumnIndex()).getStringCellValue());
            }
        // Going back returns to the report list, so the next checkReport opens its report from the
        // dashboard.
        home.onBackPressed();
        settle();
        return first;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The dialog the action opens, as its content view. */
    private static View dialogOf(Runnable action) {
        action.run();
        // Returns the latest dialog's decor view so the caller can find its fields by id.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps a date field and sets that date in the picker it opens. */
    private static void pickDate(View field, String date) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] ymd = date.split("-");
        // DatePicker months count from 0, so the month taken from a yyyy-MM-dd string is lowered
        // by one.
        picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper tasks so the screen reacts to the confirmed date before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The date that many days from today, yyyy-MM-dd. */
    private static String day(int offset) {
        // 86400000 is the number of milliseconds in a day; the long literal keeps the
        // multiplication from overflowing int.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /** A DSR of that salesman from that distributor on that date, as the server stores one. */
    private Store.Dsr storedDsr(String date, String distributor, String salesman, Object... productQty) {
        Store st = server.store();
        Store.Dsr d = new Store.Dsr();
        d.id = st.newId("DSR");
        d.documentno = st.nextNo("DSR");
        d.date = date;
        d.distributorId = distributor;
        d.salesman = salesman;
        for (int i = 0; i < productQty.length; i += 2) {
            Store.DsrLine l = new Store.DsrLine();
            l.lineId = st.newId("DL");
            l.productId = (String) productQty[i];
            l.qty = (Integer) productQty[i + 1];
            // Each line's price is taken from price list PL1, as the app would store it.
            l.dsp = st.listPrice("PL1", st.product(l.productId));
            d.lines.add(l);
            // Each DSR line records a negative stock move on the DSR's date, which is what lowers
            // distributorStock.
            st.addMove(distributor, l.productId, date, -l.qty, "dsr", d.id);
        }
        st.dsrs.add(d);
        return d;
    }

    /** A GRR made today against the DSR, as the server stores one. */
    private void storedGrr(Store.Dsr d, String product, int qty) {
        Store st = server.store();
        Store.Grr g = new Store.Grr();
        g.id = st.newId("GRR");
        g.documentno = st.nextNo("GRR");
        // A GRR is always dated today, even when its DSR is older; its stock move below carries
        // that date.
        g.date = ErpStub.today();
        g.dsrId = d.id;
        g.distributorId = d.distributorId;
        g.salesman = d.salesman;
        g.description = "Damaged packs";
        g.lines.put(product, (double) qty);
        st.grrs.add(g);
        // The returned quantity is added back to the distributor's stock as a positive move.
        st.addMove(d.distributorId, product, g.date, qty, "grr", g.id);
    }

    /**
     * Finds the attached view for an adapter position, scrolling 300 px toward it (up if the first
     * child is past it, down otherwise) for at most ten passes before failing.
     */
    private static View row(Home home, RecyclerView list, int position) {
        layout(home);
        for (int pass = 0; pass < 10; pass++) {
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAdapterPosition(list.getChildAt(i)) == position) return list.getChildAt(i);
            list.scrollBy(0, list.getChildAdapterPosition(list.getChildAt(0)) > position ? -300 : 300);
            layout(home);
        }
        throw new AssertionError("row " + position + " not shown, height " + list.getHeight());
    }

    /** The row of a list in a dialog that shows this text. */
    private static View rowShowing(View root, RecyclerView list, String text) {
        // A dialog's content is measured at 1080 wide and at most 1920 high, then laid out, so its
        // list creates child rows; the list is not scrolled.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++)
            if (shownText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    /**
     * Input is set directly with setText, without key events or focus changes.
     */
    private static void type(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    private static String lines(Store.Dsr d) {
        StringBuilder s = new StringBuilder();
        // Lists lines as "id qty" joined by ", "; the quantity prints as a double, e.g. "P1 5.0".
        for (Store.DsrLine l : d.lines) s.append(s.length() > 0 ? ", " : "").append(l.productId).append(' ').append(l.qty);
        return s.toString();
    }
}
