/*
 * Checks that a user flagged isoffline can still take orders after the network is gone, using only
 * the customer, product and discount lists that Home stored while online. It also checks that a
 * user without the flag is stopped at start-up with a network prompt. The first test logs in
 * online and waits for the product cache. It then cuts the network through the shadow
 * ConnectivityManager, restarts from Splash, and drives the Standard Order and POS Order screens.
 * networkOff has to come after that wait, or nothing would have been cached for the offline
 * screens to read.
 */
package com.taltator.atserp_cloud;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.activity.SplashActivity;
import com.taltator.atserp_cloud.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30 offline: an isoffline user works from the caches Home fetched while online. */
public class OfflineTest extends AppTestBase {

    @Test
    public void theOfflineUserWorksFromTheCachesHomeFetchedOnline() {
        login("offline", "off123");
        // Polls until the stored product info holds a known product, so Home's online fetch is
        // finished before the link is cut.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SharedPref.readString("PRODUCT_INFO").contains("Toor Dal 1kg");
            }
        });
        networkOff();

        Home home = restart();
        openDashboard(home, "Standard Order");
        View screen = Home.salesFragment.getView();
        AutoCompleteTextView customer = (AutoCompleteTextView) screen.findViewById(R.id.cust_name);
        // The dropdown is filled from the cache alone: five customers, the first read back exactly
        // as it was stored.
        assertEquals(5, customer.getAdapter().getCount());
        assertEquals("SHARMA STORES", customer.getAdapter().getItem(0));
        pickFirst(customer);
        // Lays the screen out so the contact name and the product list show the picked customer
        // before they are read.
        layout(home);
        assertEquals("Amit Sharma", ((TextView) screen.findViewById(R.id.contactname)).getText().toString());
        String products = shownText(screen.findViewById(R.id.product_list));
        assertTrue(products, products.contains("Glucose Biscuit 100g"));

        // Standard Order's review hides the discount card; POS Order, the same screen, offers it.
        home.onBackPressed();
        openDashboard(home, "POS Order");
        pickFirst((AutoCompleteTextView) Home.salesFragment.getView().findViewById(R.id.cust_name));
        layout(home);
        RecyclerView list = (RecyclerView) Home.salesFragment.getView().findViewById(R.id.product_list);
        // findViewHolderForAdapterPosition gives null for rows that are not laid out yet, so the
        // layout call above is needed before row 0 can be reached.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        ((TextView) row.findViewById(R.id.quant2)).setText("1");
        row.findViewById(R.id.add_item_layout).performClick();
        Home.mToolbar.getMenu().findItem(R.id.cart).getActionView().performClick();
        settle();
        View review = Home.orderReviewFragment.getView();
        // Ticking the discount box fills the spinner from the cached discounts, two entries in the
        // stored order.
        review.findViewById(R.id.chkdiscount).performClick();
        Spinner discounts = (Spinner) review.findViewById(R.id.discount);
        assertEquals(2, discounts.getAdapter().getCount());
        assertEquals("Festival 5%", discounts.getAdapter().getItem(0));
        assertEquals("Bulk 10%", discounts.getAdapter().getItem(1));
    }

    @Test
    public void aUserWithoutIsofflineIsToldToCheckTheNetwork() {
        login("salesman", "sales123");
        networkOff();
        // With the network down and no isoffline flag, Splash answers with a dialog instead of
        // moving on.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please check your internet connection", message.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // No activity follows the dialog, so the user stays on Splash.
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    private static void networkOff() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a DISCONNECTED Wi-Fi network as the active one, so a connected-state check on it
        // reads false.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** Starts the app again from the launcher and follows Splash to Home. */
    private Home restart() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The session from the earlier login survives, so Splash must hand off to Home rather than
        // Login.
        Intent next = nextStarted(splash);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        return startHome(next);
    }

    /** Takes the dropdown's first entry as a tap does: its text goes in, then the item-click listener runs. */
    private static void pickFirst(AutoCompleteTextView customer) {
        ListView dropDown = new ListView(customer.getContext());
        dropDown.setAdapter(customer.getAdapter());
        // The false argument turns filtering off, so putting the name in does not run a filter
        // pass that would reopen the dropdown.
        customer.setText(customer.getAdapter().getItem(0).toString(), false);
        // A ListView holding the same adapter serves as the parent argument, with position and id
        // 0, as a tap on the first row would pass them.
        customer.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        settle();
    }
}
