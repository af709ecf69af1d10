/*
 * Drives the sales and purchase invoice, collection and vendor payment screens as a salesman
 * would, then checks the stub Store's documents, stock, balances, payments and the printed
 * receipts. Invoice tests fill a cart with addToCart, submit it, then answer the follow-up
 * dialogs; the payment screen that opens is then filled through fillPayment. fillPayment picks a
 * payment method, waits for its accounts to reload, types the cheque number and amount, and taps
 * Pay; waitForDialog then waits for the result. The two Sharma Stores partners and the vendors
 * with "/" in their names check that the picked partner is the one paid or invoiced and that each
 * receipt file stands on its own.
 */
package com.taltator.atserp_cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.utils.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import erpstub.Doc;
import erpstub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11-J16: sales and purchase invoices, paying them, collections and vendor payments. */
public class InvoiceAndPaymentTest extends AppTestBase {

    @Test
    public void salesInvoiceIsStoredAndPartlyPaidInCash() throws Exception {
        Home home = login("salesman", "sales123");
        openDashboard(home, "Sales Invoice");
        // Emptying the customer box empties this screen's cart alone, not a Standard Order's
        SharedPref.writeString("CART", "[{\"id\":\"P2\"}]");
        pick(home, "Mehta Mart");
        addToCart(home, 0, "5");
        ((TextView) home.findViewById(R.id.cust_name)).setText("");
        assertEquals("", SharedPref.readString("SALES_INVOICE_CART"));
        // The cart badge in the toolbar hides once this screen's cart is emptied.
        assertEquals(View.GONE, Home.mToolbar.getMenu().findItem(R.id.cart).getActionView().getVisibility());
        assertEquals("[{\"id\":\"P2\"}]", SharedPref.readString("CART"));
        pick(home, "Sharma Stores");
        // A category pick empties this screen's cart alone too
        pick(home, (AutoCompleteTextView) home.findViewById(R.id.cat_name), "Biscuits");
        assertEquals("[{\"id\":\"P2\"}]", SharedPref.readString("CART"));
        addToCart(home, 0, "5");
        addToCart(home, 1, "3");
        // The toast names the product just added, here the second row.
        assertEquals("Cream Biscuit 75g added", lastToast());
        assertEquals("2", cartCount(home));
        submitCart(home);

        Store st = server.store();
        Doc inv = lastDoc();
        assertEquals(Doc.Kind.SI, inv.kind);
        assertEquals(2, inv.lines.size());
        // Selling 5 of P1 takes its stock from 500 to 495.
        assertEquals(495, st.stock("P1"));
        // The customer's balance rises by the invoice's grand total over the 1200 owed before.
        assertEquals(1200 + inv.grandTotal, st.balance("C1"), 0.001);
        assertTrue(receipt("Sharma Stores", inv.documentno).contains("Grand Total"));

        answer("make payment", AlertDialog.BUTTON_POSITIVE);
        View pay = waitForPaymentScreen(home);
        assertEquals("Sharma Stores", text(pay, R.id.cust_name));
        assertEquals(inv.documentno, text(pay, R.id.invno));
        // The payable amount is the whole balance, shown with two decimals.
        assertEquals(String.format("%.2f", 1200 + inv.grandTotal), text(pay, R.id.payableamt));

        // Method 0 is cash (PM1) and its first account AC1; no cheque number is needed.
        fillPayment(home, 0, "", R.id.amt, "100");
        answer("You are about to pay", AlertDialog.BUTTON_POSITIVE);
        waitForDialog("Payment done successfully");
        answer("Payment done successfully", AlertDialog.BUTTON_NEGATIVE);
        Store.Payment p = st.payments.get(0);
        assertEquals(100, p.amount, 0.001);
        assertEquals("PM1", p.methodId);
        assertEquals("AC1", p.accountId);
        assertEquals(100, p.allocations.get(inv.id), 0.001);
        // Paying 100 lowers the balance to 1100 plus the grand total, and the full 100 is
        // allocated to this invoice.
        assertEquals(1100 + inv.grandTotal, st.balance("C1"), 0.001);
        assertTrue(receipt("Sharma Stores", inv.documentno).contains("Paid Amt"));
    }

    @Test
    public void salesInvoiceEditStoresAnOrderWithPiecesAndNoOpensThePrintOffer() throws Exception {
        Home home = login("salesman", "sales123");
        openDashboard(home, "Sales Invoice Edit");
        pick(home, "Gupta Traders");
        // The extra "4" is the pieces entry, which the stored order line keeps as its description
        // while qty stays 2.
        addToCart(home, 4, "2", "4");
        View card = ((RecyclerView) home.findViewById(R.id.product_list)).findViewHolderForAdapterPosition(4).itemView;
        // A valid quantity leaves the card's field without an error.
        assertNull(((TextView) card.findViewById(R.id.quant)).getError());
        submitCart(home);

        Doc order = lastDoc();
        assertEquals(Doc.Kind.SO, order.kind);
        assertEquals("C2", order.partnerId);
        assertEquals(2, order.lines.get(0).qty, 0.001);
        assertEquals("4", order.lines.get(0).description);
        assertTrue(receipt("Gupta Traders", order.documentno).contains("Basmati Rice"));

        // Saying No to the payment question leads to the print offer.
        answer("Sales invoice completed successfully", AlertDialog.BUTTON_NEGATIVE);
        answer("press print button to print", AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void purchaseInvoiceRaisesTheVendorBalanceAndIsPaidAsVendor() throws Exception {
        Home home = login("salesman", "sales123");
        openDashboard(home, "Purchase Invoice");
        pick(home, "Deccan Beverages");
        addToCart(home, 2, "10");
        submitCart(home);

        Store st = server.store();
        Doc inv = lastDoc();
        assertEquals(Doc.Kind.PI, inv.kind);
        // Buying 10 of P3 raises its stock from 240 to 250.
        assertEquals(250, st.stock("P3"));
        // A purchase invoice raises what is owed to the vendor; 224 is the payable amount the
        // payment screen then shows.
        assertEquals(224, st.balance("V2"), 0.001);
        assertTrue(receipt("Deccan Beverages", inv.documentno).contains("Grand Total"));

        answer("Purchase invoice created successfully", AlertDialog.BUTTON_POSITIVE);
        View pay = waitForPaymentScreen(home);
        assertEquals("224.00", text(pay, R.id.payableamt));
        fillPayment(home, 0, "", R.id.amt, "100");
        answer("You are about to pay", AlertDialog.BUTTON_POSITIVE);
        waitForDialog("Payment done successfully");
        Store.Payment p = st.payments.get(0);
        assertEquals(false, p.issotrx);
        assertEquals(100, p.allocations.get(inv.id), 0.001);
        // A vendor payment (issotrx false) lowers the balance by the 100 paid, from 224 to 124.
        assertEquals(124, st.balance("V2"), 0.001);
    }

    /**
     * A second invoice from the same screen, for a name with a "/", has a receipt of its own; a
     * customer with no products shows none.
     */
    @Test
    public void aSecondSalesInvoiceFromTheSameScreenHasItsOwnReceipt() throws Exception {
        // The "/" in the second partner's name must not break the receipt's file name, which
        // replaces it with "_".
        server.store().partner("C3").put("name", "Mehta/Mart");
        Home home = login("salesman", "sales123");
        openDashboard(home, "Sales Invoice");
        pick(home, "Sharma Stores");
        addToCart(home, 0, "5");
        submitCart(home);
        secondInvoiceThenNoProducts(home, "Mehta/Mart", 1, "3", "Sharma Stores");
    }

    /** Likewise for purchase invoices; a category pick keeps the Standard Order's cart. */
    @Test
    public void aSecondPurchaseInvoiceFromTheSameScreenHasItsOwnReceipt() throws Exception {
        server.store().partner("V1").put("name", "Sunrise/Foods");
        Home home = login("salesman", "sales123");
        openDashboard(home, "Purchase Invoice");
        SharedPref.writeString("CART", "[{\"id\":\"P2\"}]");
        pick(home, "Deccan Beverages");
        // Choosing a category here must leave the Standard Order cart under CART as it was.
        pick(home, (AutoCompleteTextView) home.findViewById(R.id.cat_name), "Beverages");
        assertEquals("[{\"id\":\"P2\"}]", SharedPref.readString("CART"));
        addToCart(home, 0, "10");
        submitCart(home);
        secondInvoiceThenNoProducts(home, "Sunrise/Foods", 0, "4", "Deccan Beverages");
    }

    @Test
    public void payingMoreThanPayableOrByChequeWithoutNumberIsRefused() throws Exception {
        Home home = login("salesman", "sales123");
        openDashboard(home, "Sales Invoice");
        pick(home, "Gupta Traders");
        addToCart(home, 0, "1");
        submitCart(home);
        answer("make payment", AlertDialog.BUTTON_POSITIVE);
        View pay = waitForPaymentScreen(home);
        assertEquals("12.00", text(pay, R.id.payableamt));

        fillPayment(home, 0, "", R.id.amt, "50");
        // 50 is over the 12.00 payable, so the amount field shows an error and no payment is made.
        assertEquals("Amount cannot be greater than payable amount", String.valueOf(((TextView) pay.findViewById(R.id.amt)).getError()));
        fillPayment(home, 1, "", R.id.amt, "10");
        // Method 1 is cheque, which needs a cheque number before paying.
        assertEquals("Enter cheque no.", String.valueOf(((TextView) pay.findViewById(R.id.chequeno)).getError()));
        // Confirmed while offline: nothing is sent, and the user is told so
        fillPayment(home, 0, "", R.id.amt, "10");
        // Clearing the active network makes the app see no connection when the payment is
        // confirmed.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        answer("You are about to pay", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please check your internet connection", lastToast());
        settle();
        // Nothing reaches the server while offline.
        assertEquals(0, server.store().payments.size());
    }

    @Test
    public void collectionByChequeShowsOpenInvoicesAndStoresTheReference() throws Exception {
        Store st = server.store();
        // An open invoice for C1 of 2 × P5 at 120 gives the Due of 252.00 that the screen must
        // list.
        Doc inv = st.newDoc(Doc.Kind.SI, "C1", "salesman");
        st.addLine(inv, st.product("P5"), 2, 120);
        st.add(inv);
        Home home = login("salesman", "sales123");
        openDashboard(home, "Collection");
        pick(home, "Sharma Stores");
        waitForPaymentScreen(home);
        layout(home);
        String shown = shownText(home.findViewById(R.id.frame));
        // 1452.0 is the 1200 already owed plus this invoice's 252 due.
        assertTrue(shown, shown.contains("1452.0") && shown.contains(inv.documentno) && shown.contains("Due : 252.00"));

        // By cheque (method 1) the reference is stored and the payment goes to account AC2.
        fillPayment(home, 1, "CHQ-778", R.id.amount, "300");
        waitForDialog("Payment done successfully");
        Store.Payment p = st.payments.get(0);
        assertEquals("CHQ-778", p.reference);
        assertEquals("AC2", p.accountId);
        assertEquals(true, p.issotrx);
        // Of the 300 paid, only the 252 due is allocated to the invoice, and the balance drops
        // from 1452 to 1152.
        assertEquals(252, p.allocations.get(inv.id), 0.001);
        assertEquals(1152, st.balance("C1"), 0.001);
        String receipt = receipt("Sharma Stores", p.paymentNo);
        assertTrue(receipt, receipt.contains("1452.0") && receipt.contains("1152.0"));
    }

    @Test
    public void collectionGoesToThePickedOfTwoSameNamedCustomersAndNowhereOnceTheBoxIsCleared() throws Exception {
        Store st = server.store();
        // C9 is a copy of C2 that takes the name Sharma Stores, so two customers share one name.
        st.partners.put("C9", new JSONObject(st.partner("C2").toString()).put("id", "C9").put("name", "Sharma Stores"));
        Home home = login("salesman", "sales123");
        openDashboard(home, "Collection");
        pick(home, "Sharma Stores");
        waitForPaymentScreen(home);
        ((TextView) home.findViewById(R.id.cust_name)).setText("");
        fillPayment(home, 0, "", R.id.amount, "100");
        assertEquals(0, st.payments.size());

        pick(home, "Sharma Stores");
        fillPayment(home, 0, "", R.id.amount, "100");
        waitForDialog("Payment done successfully");
        // The pick goes to C1, not to the later copy C9 with the same name.
        assertEquals("C1", st.payments.get(0).partnerId);
    }

    @Test
    public void vendorPaymentLowersWhatIsOwed() throws Exception {
        Store st = server.store();
        // A second vendor whose name has a "/" is used for the second payment below.
        st.partners.put("V9", new JSONObject(st.partner("V2").toString()).put("id", "V9").put("name", "Patil/Sons Traders"));
        Home home = login("salesman", "sales123");
        openDashboard(home, "Payment");
        pick(home, "Sunrise Foods Pvt Ltd");
        waitForPaymentScreen(home);
        fillPayment(home, 0, "", R.id.amount, "1000");
        waitForDialog("Payment done successfully");
        Store.Payment p = server.store().payments.get(0);
        assertEquals(false, p.issotrx);
        assertEquals("V1", p.partnerId);
        // 1000 paid leaves the 4000 that the receipt shows, so V1 owed 5000 before.
        assertEquals(4000, server.store().balance("V1"), 0.001);
        assertTrue(receipt("Sunrise Foods Pvt Ltd", p.paymentNo).contains("4000.0"));

        // Back on the print offer, then a second payment on the same screen to a vendor with "/" in its name
        answer("Payment done successfully", AlertDialog.BUTTON_POSITIVE);
        // Closing the print offer returns to the payment screen for the second payment.
        ShadowDialog.getLatestDialog().cancel();
        pick(home, "Patil/Sons Traders");
        fillPayment(home, 0, "", R.id.amount, "200");
        waitForDialog("Payment done successfully");
        // The receipt's file name has "_" in place of "/", while its text keeps the real name.
        String second = receipt("Patil_Sons Traders", st.payments.get(1).paymentNo);
        // A single "Thank You" proves the second receipt does not carry on the first payment's
        // receipt.
        assertTrue(second, second.contains("Customer: Patil/Sons Traders") && second.indexOf("Thank You") == second.lastIndexOf("Thank You"));
    }

    // ---- helpers: a user's taps on the screens ----

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * After a first invoice for the first partner: a second one for a partner with "/" in its name
     * gets a receipt of its own, and the first partner, once the products are gone, shows none.
     */
    private void secondInvoiceThenNoProducts(Home home, String second, int row, String qty, String first) throws Exception {
        // Resets from the first invoice's dialogs and review before choosing the second partner.
        backToTheScreen(home);
        pick(home, second);
        addToCart(home, row, qty);
        submitCart(home);
        // The first word of the first partner's name must not appear, so nothing from the first
        // receipt leaks into this one.
        String receipt = receipt(second.replace("/", "_"), lastDoc().documentno);
        assertTrue(receipt, receipt.contains("Customer: " + second) && !receipt.contains(first.split(" ")[0]));

        backToTheScreen(home);
        // With every product removed from the Store, picking a partner finds no products and shows
        // the no-data view.
        server.store().products.clear();
        pick(home, first);
        assertTrue(home.findViewById(R.id.no_data).isShown());
    }

    /** Says No to payment, closes the print offer and goes back from the review to the screen. */
    private static void backToTheScreen(Home home) {
        // The order matters: No to payment, cancel the print offer, then back from the review.
        answer("make payment", AlertDialog.BUTTON_NEGATIVE);
        ShadowDialog.getLatestDialog().cancel();
        home.onBackPressed();
        settle();
    }

    private static String cartCount(Home home) {
        // The count sits in the cart menu item's action view, not in the activity's layout.
        View badge = Home.mToolbar.getMenu().findItem(R.id.cart).getActionView();
        return ((TextView) badge.findViewById(R.id.list_count)).getText().toString();
    }

    private static View waitForPaymentScreen(final Home home) {
        // The payment screen is ready once its method spinner has an adapter.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Spinner s = (Spinner) home.findViewById(R.id.paymenttytpe);
                return s != null && s.getAdapter() != null;
            }
        });
        // Returns the frame holding the payment screen for reading its fields.
        return home.findViewById(R.id.frame);
    }

    /** Picks a method (its accounts load, the first is taken), types cheque number and amount, taps Pay. */
    private static void fillPayment(final Home home, int method, String cheque, int amountId, String amount) {
        final Spinner accounts = (Spinner) home.findViewById(R.id.accounttype);
        final SpinnerAdapter before = accounts.getAdapter();
        Spinner methods = (Spinner) home.findViewById(R.id.paymenttytpe);
        // Selecting the position already shown does not fire the spinner's listener, so the
        // accounts reload is waited for only when the method changes.
        final boolean change = methods.getSelectedItemPosition() != method;
        methods.setSelection(method);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                layout(home);
                // After a change, a new accounts adapter means the new method's accounts have
                // loaded.
                return accounts.getAdapter() != null && (!change || accounts.getAdapter() != before);
            }
        });
        ((TextView) home.findViewById(R.id.chequeno)).setText(cheque);
        ((TextView) home.findViewById(amountId)).setText(amount);
        // Pay either shows a field error or opens the confirmation dialog the caller answers.
        home.findViewById(R.id.pay).performClick();
        settle();
    }

    private static void waitForDialog(final String message) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Matches by substring in the latest dialog's message, so a partial text is
                // enough.
                TextView m = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
                return m != null && m.getText().toString().contains(message);
            }
        });
    }
}
