/*
 * Covers starting the app and logging in against the ERP stub. A good login reaches Home with the
 * user's dashboard and stored role, and a later start from Splash skips Login. An error from the
 * version service still leads to Home, while a newer version on the server stops the login with an
 * update dialog. An empty name and a wrong password are refused on the Login screen.
 */
package com.taltator.atserp_cloud;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.activity.Login;
import com.taltator.atserp_cloud.activity.SplashActivity;
import com.taltator.atserp_cloud.utils.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import erpstub.ErpStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J01 start and J02 log in. */
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void logInShowsTheUsersDashboardAndTheNextStartGoesStraightHome() throws Exception {
        Home home = login("salesman", "sales123");
        layout(home);
        // The dashboard list for this user includes Standard Order.
        String shown = shownText(home.findViewById(R.id.listjobcard));
        assertTrue(shown, shown.contains("Standard Order"));
        // USERDATA is stored as JSON at login, and its roleName is compared in lower case.
        assertEquals("salesman", new JSONObject(SharedPref.readString("USERDATA")).optString("roleName").toLowerCase());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The stored session sends the next Splash straight to Home.
        assertEquals(Home.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void aVersionServiceErrorStillLeadsHome() {
        // The stub answers getAppVersion with an error, and Splash still reaches Home.
        server.service("POST", "getAppVersion", r -> ErpStub.error("Service unavailable"));
        login("salesman", "sales123");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Home.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void emptyNameAndWrongPasswordAreRefused() {
        Login login = startToLogin();
        TextView name = (TextView) login.findViewById(R.id.email);
        ((TextView) login.findViewById(R.id.password)).setText("x");
        login.findViewById(R.id.btn_login).performClick();
        // The empty name is refused with a field error before the password is considered.
        assertEquals("Enter valid username", String.valueOf(name.getError()));

        name.setText("salesman");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong password is answered with a toast, polled for because the reply arrives
        // asynchronously.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Wrong credentials".equals(lastToast());
            }
        });
        // The failed login starts no activity.
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void anOutdatedAppShowsTheUpdateDialogInsteadOfHome() throws Exception {
        // The stub reports version 2.0, so the login ends at the update dialog instead of Home.
        server.store().appVersion = "2.0";
        final Login login = startToLogin();
        ((TextView) login.findViewById(R.id.email)).setText("salesman");
        ((TextView) login.findViewById(R.id.password)).setText("sales123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("New version available please update your app", message.getText().toString());
        // Home is never started while the update dialog is showing.
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }
}
