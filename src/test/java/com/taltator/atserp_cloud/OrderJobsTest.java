/*
 * Drives four order screens end to end against the ERP stub. Each test opens a screen from the
 * dashboard, picks a partner, fills product cards, and goes through the review reached from the
 * cart badge. It then submits and reads back the posted document, the stub's stock counts and the
 * receipt file. The private helpers form one flow: open waits for the product list, card finds a
 * laid-out card by name, and add types pieces and taps Add. review and submit then move to the
 * review screen and the dialog that answers it. Cards are searched only among rows that are laid
 * out, so each lookup first calls layout.
 */
package com.taltator.atserp_cloud;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.utils.SharedPref;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import erpstub.Doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J07 Standard Order, J08 POS Order, J09 Delivery Challan, J10 Goods Receipt. */
public class OrderJobsTest extends AppTestBase {

    @Test
    public void standardOrderIsPostedWithItsLinesAndReceipt() throws Exception {
        Home home = login("salesman", "sales123");
        View screen = open(home, "Standard Order", "Sharma Stores");
        String shown = shownText(screen);
        // Picking the partner fills in its address, its phone number and a figure of 1200.0 on the
        // screen.
        assertTrue(shown, shown.contains("4 Station Road, Pune") && shown.contains("9822011111") && shown.contains("1200.0"));

        View card = card(home, "Glucose Biscuit 100g");
        card.findViewById(R.id.add_item_layout).performClick();
        // Tapping Add with an empty quantity leaves an error on the field and adds nothing.
        assertEquals("Enter quantity", String.valueOf(((EditText) card.findViewById(R.id.quant)).getError()));
        // A patti's total includes the tax, as a piece's does
        ((EditText) card(home, "Cream Biscuit 75g").findViewById(R.id.patti)).setText("1");
        // A patti quantity alone updates the card's total at once, with no tap on Add.
        assertEquals("283.2", ((TextView) card(home, "Cream Biscuit 75g").findViewById(R.id.total_amt)).getText().toString());
        // A quantity description alone is no quantity, and it stays with its own card
        ((EditText) card(home, "Mango Drink 250ml").findViewById(R.id.qtyDesc)).setText("two crates");
        card(home, "Mango Drink 250ml").findViewById(R.id.add_item_layout).performClick();
        assertEquals("Enter quantity", String.valueOf(((EditText) card(home, "Mango Drink 250ml").findViewById(R.id.quant)).getError()));
        add(home, "Glucose Biscuit 100g", "5");
        add(home, "Mango Drink 250ml", "4");
        assertEquals("2", ((TextView) home.findViewById(R.id.list_count)).getText().toString());
        // optString gives an empty string whether pricevse is missing or empty, so this holds in
        // either case for the first stored line.
        assertEquals("", new JSONArray(SharedPref.readString("CART")).getJSONObject(0).optString("pricevse"));

        View review = review(home);
        shown = shownText(review);
        // 5 Glucose and 4 Mango make ₹.171.0. After the update below, 6 Mango make ₹.227.0, so the
        // two extra Mango pieces add 56, which is 28 each.
        assertTrue(shown, shown.contains("Glucose Biscuit 100g") && shown.contains("Mango Drink 250ml") && shown.contains("₹.171.0"));
        RecyclerView lines = (RecyclerView) review.findViewById(R.id.recyclerView);
        // Child 1 is the Mango line, the second one added. Its card opens the Update Item dialog,
        // and ed_disValue there takes the new quantity.
        lines.getChildAt(1).findViewById(R.id.menu_card).performClick();
        Dialog update = ShadowDialog.getLatestDialog();
        ((EditText) update.findViewById(R.id.ed_disValue)).setText("6");
        update.findViewById(R.id.ok).performClick();
        settle();
        layout(home);
        shown = shownText(review);
        assertTrue(shown, shown.contains("Qty : 6.0") && shown.contains("₹.227.0"));
        home.onBackPressed();
        settle();
        // The quantity changed in the review shows on the product card after going back.
        assertEquals("6", ((EditText) card(home, "Mango Drink 250ml").findViewById(R.id.quant)).getText().toString());
        // Reopens the review so that submit finds its Submit button on screen.
        review(home);
        AlertDialog done = submit(home);
        assertEquals("Order posted successfully...", message(done));

        Doc order = lastDoc();
        assertEquals(Doc.Kind.SO, order.kind);
        assertEquals("C1", order.partnerId);
        assertEquals(2, order.lines.size());
        assertEquals(227.0, order.grandTotal, 0.001);
        String receipt = receipt("Sharma Stores", order.documentno);
        // The receipt file named after the partner and document number holds both items, a Grand
        // Total label and 227.00.
        assertTrue(receipt, receipt.contains("Glucose Bisc") && receipt.contains("Mango Drink") && receipt.contains("Grand Total") && receipt.contains("227.00"));

        // Confirming the success dialog empties the stored cart down to an empty string.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("", SharedPref.readString("CART"));
        // A second order from the same screen gets a receipt of its own
        add(home, "Cola 500ml", "2");
        review(home);
        submit(home);
        receipt = receipt("Sharma Stores", lastDoc().documentno);
        // The second receipt holds Cola only, so lines from the first order do not carry over into
        // it.
        assertTrue(receipt, receipt.contains("Cola") && !receipt.contains("Glucose Bisc"));
    }

    @Test
    public void posOrderAppliesTheDiscountMovesStockAndRefusesMoreThanStock() throws Exception {
        Home home = login("salesman", "sales123");
        open(home, "POS Order", "Gupta Traders");
        // 81 pieces are more than Basmati's available stock, so the card shows the error and no P5
        // line reaches the stored cart.
        add(home, "Basmati Rice 1kg", "81");
        assertEquals("Quantity can't be more than available quantity",
                String.valueOf(((EditText) card(home, "Basmati Rice 1kg").findViewById(R.id.quant)).getError()));
        assertFalse(SharedPref.readString("CART").contains("P5"));
        add(home, "Cola 500ml", "10");

        View review = review(home);
        review.findViewById(R.id.chkdiscount).performClick();
        final Spinner discount = (Spinner) review.findViewById(R.id.discount);
        // The spinner is filled only after the box is ticked, so the test waits for both entries
        // before selecting one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return discount.getAdapter() != null && discount.getAdapter().getCount() == 2;
            }
        });
        // With 10 Cola in the cart, the second discount gives ₹.403.2.
        discount.setSelection(1);
        settle();
        assertEquals("₹.403.2", ((TextView) review.findViewById(R.id.discamt)).getText().toString());
        // A line changed in the Update Item dialog: the discounted total follows the new total
        ((RecyclerView) review.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.menu_card).performClick();
        Dialog update = ShadowDialog.getLatestDialog();
        ((EditText) update.findViewById(R.id.ed_disValue)).setText("5");
        update.findViewById(R.id.ok).performClick();
        settle();
        // The only review line is Cola, since Basmati was refused. Setting it to 5 halves the
        // result to ₹.201.6, and the posted numbers below make this 224 less a discount of 22.4.
        assertEquals("₹.201.6", ((TextView) review.findViewById(R.id.discamt)).getText().toString());
        assertEquals("Order posted successfully...", message(submit(home)));

        Doc order = lastDoc();
        assertEquals(Doc.Kind.POS, order.kind);
        assertEquals(22.4, order.dicountAmt, 0.001);
        // 201.6 is posted as a grand total of 202.0.
        assertEquals(202.0, order.grandTotal, 0.001);
        // The stub's stock count for P4 once the sale is posted.
        assertEquals(115, server.store().stock("P4"));
    }

    @Test
    public void deliveryChallanTakesAnOpenOrdersLinesAndTheVehicle() throws Exception {
        Home home = login("salesman", "sales123");
        View screen = open(home, "Create Delivery Challan", "Sharma Stores");
        // Picking the open order SO-1001 replaces the product list with that order's three lines,
        // and products waits for them in this order.
        pick(home, (AutoCompleteTextView) screen.findViewById(R.id.order_list), "SO-1001");
        products(home, "Glucose Biscuit 100g", "Mango Drink 250ml", "Toor Dal 1kg");
        add(home, "Glucose Biscuit 100g", "10");
        // Only two of the order's three lines get a quantity, and only those two become challan
        // lines.
        add(home, "Toor Dal 1kg", "5");
        ((EditText) screen.findViewById(R.id.vehicleNumber)).setText("MH12AB1234");
        review(home);
        assertEquals("Order posted successfully...", message(submit(home)));

        Doc challan = lastDoc();
        assertEquals(Doc.Kind.DC, challan.kind);
        assertEquals("MH12AB1234", challan.vehicleNo);
        assertEquals(2, challan.lines.size());
        // Posting the challan lowers the stub's stock counts.
        assertEquals(490, server.store().stock("P1"));
        assertEquals(55, server.store().stock("P6"));
        receipt("Sharma Stores", challan.documentno);
    }

    @Test
    public void goodsReceiptTakesAVendorsPurchaseOrderAndRaisesStock() throws Exception {
        Home home = login("salesman", "sales123");
        View screen = open(home, "Goods Receipt", "Sunrise Foods Pvt Ltd");
        settle();
        // Before any order is picked, the vendor's cards show a purchase price, 8.00 for Glucose
        // Biscuit, and the order field is visible.
        assertEquals("8.00", ((TextView) card(home, "Glucose Biscuit 100g").findViewById(R.id.orgprice)).getText().toString());
        assertTrue(screen.findViewById(R.id.order_list).isShown());
        pick(home, (AutoCompleteTextView) screen.findViewById(R.id.order_list), "PO-1001");
        products(home, "Glucose Biscuit 100g", "Cream Biscuit 75g", "Basmati Rice 1kg");
        add(home, "Glucose Biscuit 100g", "10");
        // An update above the ordered 240 is taken, as a new add of it is
        add(home, "Glucose Biscuit 100g", "300");
        // There is still a single cart line at index 0, now showing 300, so a repeated add updates
        // the line instead of appending a new one.
        assertEquals("300", new JSONArray(SharedPref.readString("CART")).getJSONObject(0).optString("show_qty"));
        // The last add sets the line back to the ordered 240 before posting.
        add(home, "Glucose Biscuit 100g", "240");
        review(home);
        assertEquals("Order posted successfully...", message(submit(home)));

        Doc receipt = lastDoc();
        assertEquals(Doc.Kind.GR, receipt.kind);
        assertEquals("V1", receipt.partnerId);
        // Posting the receipt raises the stub's stock count for P1.
        assertEquals(740, server.store().stock("P1"));
        receipt("Sunrise Foods Pvt Ltd", receipt.documentno);
    }

    /** Issue 15: the badge of the screen that is open counts, though another order screen was left before. */
    @Test
    public void cartBadgeFollowsTheOpenScreen() throws Exception {
        Home home = login("salesman", "sales123");
        // Each round opens and leaves one screen, then adds to a different one. The badge must
        // count only the cart of the screen that is open.
        badgeOpensTheReview(home, "Standard Order", "DSR", "Krishna Distributors");
        home.onBackPressed();
        settle();
        home.onBackPressed();
        settle();
        badgeOpensTheReview(home, "Sales Invoice", "Purchase Invoice", "Sunrise Foods Pvt Ltd");
    }

    private void badgeOpensTheReview(Home home, String left, String entry, String partner) {
        // Visiting this screen first makes it the last order screen seen before the entry screen
        // is opened.
        openDashboard(home, left);
        home.onBackPressed();
        settle();
        open(home, entry, partner);
        // The first card is the first product
        View card = ((RecyclerView) shown(home).findViewById(R.id.product_list)).getChildAt(0);
        ((EditText) card.findViewById(R.id.quant)).setText("1");
        // One piece of the first laid-out card is enough to put one line in the cart.
        card.findViewById(R.id.add_item_layout).performClick();
        layout(home);
        TextView badge = (TextView) home.findViewById(R.id.list_count);
        assertTrue(badge.isShown());
        // One added card gives a visible badge of 1.
        assertEquals("1", badge.getText().toString());
        String shown = shownText(review(home));
        assertTrue(shown, shown.contains("Glucose Biscuit 100g"));
    }

    /** Opens an order screen from the dashboard and picks the partner. */
    private View open(Home home, String entry, String partner) {
        openDashboard(home, entry);
        View screen = shown(home);
        pick(home, (AutoCompleteTextView) screen.findViewById(R.id.cust_name), partner);
        final RecyclerView products = (RecyclerView) screen.findViewById(R.id.product_list);
        // The product list fills only after the partner is picked, so this waits for at least one
        // item before laying out.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return products.getAdapter() != null && products.getAdapter().getItemCount() > 0;
            }
        });
        layout(home);
        return screen;
    }

    /** The view of the screen in Home's frame. */
    private static View shown(Home home) {
        // Reads whichever fragment holds R.id.frame, so it works for every order screen rather
        // than only the one Home keeps in salesFragment.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    /** Waits until the screen lists exactly these products. */
    private static void products(final Home home, final String... names) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Lays out inside the poll because the list's children change as data arrives.
                // Only laid-out children are compared.
                layout(home);
                RecyclerView list = (RecyclerView) Home.salesFragment.getView().findViewById(R.id.product_list);
                StringBuilder shown = new StringBuilder();
                for (int i = 0; i < list.getChildCount(); i++)
                    shown.append(((TextView) list.getChildAt(i).findViewById(R.id.food_name)).getText()).append('|');
                // Both sides end in a bar. For names A and B the target is "A|B|", which a list
                // showing A, B and C ("A|B|C|") does not equal.
                return shown.toString().equals(String.join("|", names) + "|");
            }
        });
    }

    /** The product card with that name. */
    private static View card(Home home, String product) {
        layout(home);
        RecyclerView list = (RecyclerView) shown(home).findViewById(R.id.product_list);
        // Only the children laid out right now are searched, so a product scrolled out of view is
        // reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (product.equals(((TextView) card.findViewById(R.id.food_name)).getText().toString())) return card;
        }
        // Throwing AssertionError fails the test with the product's name in the message.
        throw new AssertionError("no product card " + product);
    }

    /** Types pieces into the product's card and taps Add. */
    private static void add(Home home, String product, String pieces) {
        View card = card(home, product);
        ((EditText) card.findViewById(R.id.quant)).setText(pieces);
        card.findViewById(R.id.add_item_layout).performClick();
        settle();
    }

    /** Taps the cart badge in the toolbar: the review screen. */
    private static View review(Home home) {
        ((View) home.findViewById(R.id.list_count).getParent()).performClick();
        settle();
        layout(home);
        return Home.orderReviewFragment.getView();
    }

    /** Taps Submit on the review screen; the dialog that answers. */
    private static AlertDialog submit(Home home) {
        Home.orderReviewFragment.getView().findViewById(R.id.ok).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for an AlertDialog that is showing, because another dialog, such as Update
                // Item, can still be the latest one before the answer arrives.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the view in which an AlertDialog shows its message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
