/*
 * Robolectric tests for the actions in Home's navigation drawer: logging out, creating a customer,
 * updating a customer and changing the salesman's route. drawer taps a menu item, after checking
 * it is visible, and returns the frame view the item fills. Tests fill that form, tap its submit
 * button, wait for the confirmation toast, and then check the stub server's partner and user
 * records and the USERDATA string saved in SharedPref. The log-out test also starts a new
 * SplashActivity to show the logged-out state persists.
 */
package com.taltator.atserp_cloud;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.activity.Login;
import com.taltator.atserp_cloud.activity.SplashActivity;
import com.taltator.atserp_cloud.utils.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J03 log out, J04 create customer, J05 update customer, J06 change route: Home's drawer. */
public class DrawerJobsTest extends AppTestBase {

    @Test
    public void logOutReturnsToLoginAndSplashThenToo() {
        Home home = login("salesman", "sales123");
        drawer(home, R.id.view_log_out);
        // Log out starts Login and finishes Home.
        assertEquals(Login.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());

        // A new SplashActivity also goes to Login, so the logged-out state outlasts Home.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Login.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void createdCustomerIsInTheStandardOrderList() throws Exception {
        Home home = login("salesman", "sales123");
        View form = drawer(home, R.id.createcustomer);
        fill(form, "Joshi Provisions", "Anil Joshi", "9876500011", "4 Market Yard");
        pickRoute(home, form, "South Route");
        form.findViewById(R.id.createcustomer).performClick();
        waitFor(toast("Customer created successfully"));

        JSONObject made = server.store().partnerByName("Joshi Provisions");
        // "South Route" is stored as route id R2.
        assertEquals("R2", made.optString("routeid"));
        assertEquals("9876500011", made.optString("phone"));
        Home next = startHome(nextStarted(home));
        openDashboard(next, "Standard Order");
        AutoCompleteTextView customers = (AutoCompleteTextView) next.findViewById(R.id.cust_name);
        waitFor(() -> customers.getAdapter() != null);
        // The Standard Order customer list shows names in capitals, so the new partner is looked
        // up as "JOSHI PROVISIONS".
        assertTrue(indexOf(customers, "JOSHI PROVISIONS") >= 0);
    }

    @Test
    public void createCustomerWantsANameAndARoute() {
        Home home = login("salesman", "sales123");
        View form = drawer(home, R.id.createcustomer);
        fill(form, "Joshi Provisions", "Anil Joshi", "9876500011", "4 Market Yard");
        // The spinner having more than one entry is the sign that the routes have loaded;
        // submitting without picking one gives the route toast.
        waitFor(() -> ((Spinner) form.findViewById(R.id.routelist)).getCount() > 1);
        form.findViewById(R.id.createcustomer).performClick();
        assertEquals("Please select a route", lastToast());

        pickRoute(home, form, "South Route");
        ((TextView) form.findViewById(R.id.name)).setText("");
        form.findViewById(R.id.createcustomer).performClick();
        assertEquals("Enter customer name", String.valueOf(((TextView) form.findViewById(R.id.name)).getError()));
        settle();
        // settle lets any request run first, so the null check proves nothing was sent.
        assertNull(server.store().partnerByName("Joshi Provisions"));
    }

    @Test
    public void updateCustomerSavesTheNewMobile() {
        Home home = login("salesman", "sales123");
        View form = drawer(home, R.id.updatecustomer);
        AutoCompleteTextView name = (AutoCompleteTextView) form.findViewById(R.id.name);
        waitFor(() -> name.getAdapter() != null);
        // Picking Gupta Traders loads partner C2 into the form; the mobile field filling up shows
        // the load has finished.
        pick(name, "Gupta Traders");
        TextView mobile = (TextView) form.findViewById(R.id.number);
        Spinner route = (Spinner) form.findViewById(R.id.routelist);
        waitFor(() -> mobile.length() > 0);
        layout(home);
        // The spinner shows a route name, which routeIdNamed turns back into an id to compare with
        // C2's stored routeid.
        assertEquals(server.store().partners.get("C2").optString("routeid"),
                routeIdNamed(String.valueOf(route.getSelectedItem())));

        mobile.setText("9000000002");
        form.findViewById(R.id.createcustomer).performClick();
        waitFor(toast("Customer updated successfully"));
        assertEquals("9000000002", server.store().partners.get("C2").optString("phone"));
    }

    @Test
    public void changeRouteSetsTheLoginRecordsRoute() throws Exception {
        Home home = login("salesman", "sales123");
        View screen = drawer(home, R.id.changeroute);
        waitFor(() -> radio(screen, "North Route") != null);
        // The route already on the login record, North Route, starts out checked.
        assertTrue(radio(screen, "North Route").isChecked());
        radio(screen, "Highway Route").performClick();
        screen.findViewById(R.id.updateroute).performClick();
        waitFor(toast("Route updated successfully"));
        // The new route R3 is saved both in the local USERDATA JSON and on server user U100.
        assertEquals("R3", new JSONObject(SharedPref.readString("USERDATA")).optString("routeId"));
        assertEquals("R3", server.store().userById("U100").optString("routeId"));
    }

    @Test
    public void changeRouteUpdatedWithoutAChangeKeepsTheRoute() throws Exception {
        Home home = login("salesman", "sales123");
        View screen = drawer(home, R.id.changeroute);
        waitFor(() -> radio(screen, "North Route") != null);
        screen.findViewById(R.id.updateroute).performClick();
        waitFor(toast("Route updated successfully"));
        // Submitting with no change leaves R1 in both places.
        assertEquals("R1", new JSONObject(SharedPref.readString("USERDATA")).optString("routeId"));
        assertEquals("R1", server.store().userById("U100").optString("routeId"));
    }

    /** Taps the drawer item and returns the screen it opens. */
    private static View drawer(Home home, int item) {
        NavigationView nav = (NavigationView) home.findViewById(R.id.navigation_view);
        assertTrue(nav.getMenu().findItem(item).isVisible());
        nav.getMenu().performIdentifierAction(item, 0);
        settle();
        layout(home);
        return home.findViewById(R.id.frame);
    }

    private static void fill(View form, String name, String contact, String mobile, String address) {
        ((TextView) form.findViewById(R.id.name)).setText(name);
        ((TextView) form.findViewById(R.id.contactname)).setText(contact);
        ((TextView) form.findViewById(R.id.number)).setText(mobile);
        ((TextView) form.findViewById(R.id.address)).setText(address);
    }

    private static void pickRoute(Home home, View form, String name) {
        // The route is chosen the same way as select in the catalogue tests: every equal label is
        // selected, and no match leaves the spinner unchanged.
        Spinner route = (Spinner) form.findViewById(R.id.routelist);
        waitFor(() -> route.getCount() > 1);
        for (int i = 0; i < route.getCount(); i++) {
            if (name.equals(route.getItemAtPosition(i))) {
                route.setSelection(i);
            }
        }
        layout(home);
    }

    /**
     * Returns the id of the first store route whose name equals the given one, or null when none
     * does.
     */
    private String routeIdNamed(String name) {
        for (JSONObject r : server.store().routes.values()) {
            if (r.optString("name").equals(name)) {
                return r.optString("id");
            }
        }
        return null;
    }

    /** Types the name and taps its suggestion in the drop-down. */
    private static void pick(AutoCompleteTextView view, String text) {
        // The wait lasts until the adapter holds an exactly equal item, not merely until it
        // exists. The adapter index is then reused as the popup row index, which assumes the popup
        // lists the adapter's items in the same order.
        view.setText(text);
        settle();
        waitFor(() -> indexOf(view, text) >= 0);
        view.showDropDown();
        settle();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        int i = indexOf(view, text);
        list.performItemClick(list.getChildAt(i), i, i);
    }

    /**
     * Items are compared with equals against the text, so only an exact match counts; -1 means
     * none.
     */
    private static int indexOf(AutoCompleteTextView view, String text) {
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (text.equals(view.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Depth-first search through the view tree for the first AppCompatRadioButton whose text
     * equals the given text; null when there is none.
     */
    private static AppCompatRadioButton radio(View view, String text) {
        if (view instanceof AppCompatRadioButton && text.equals(((TextView) view).getText().toString())) {
            return (AppCompatRadioButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AppCompatRadioButton found = radio(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The returned condition compares the text exactly with the latest toast, for use as a waitFor
     * condition.
     */
    private static Callable<Boolean> toast(String text) {
        return () -> text.equals(lastToast());
    }
}
