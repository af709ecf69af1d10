package com.taltator.atserp_cloud;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.activity.Login;
import com.taltator.atserp_cloud.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import erpstub.Doc;
import erpstub.ErpStub;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in ERP server: the server starts fresh for each
 * test, and the JVM's proxy setting points the app's fixed server address at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ErpStub server;

    @Before
    public void startServer() throws Exception {
        server = ErpStub.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, letting replies from the server arrive. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    /** Lets running requests finish: idles until the server has been quiet for a moment. */
    protected static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the app from the launcher activity and follows it to Login. */
    protected Login startToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertNotNull(next);
        return Robolectric.buildActivity(Login.class, next).setup().get();
    }

    /** Logs in through the Login screen as a user does and opens Home with the intent Login starts. */
    protected Home login(String user, String password) {
        final Login login = startToLogin();
        ((TextView) login.findViewById(R.id.email)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return startHome(nextStarted(login));
    }

    protected Home startHome(Intent intent) {
        Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
        settle();
        return home;
    }

    /** Lays the activity's views out on a phone-sized screen so that lists bind their rows. */
    protected static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the dashboard entry with this label, as a user does on Home's grid. */
    protected static void openDashboard(Home home, String label) {
        layout(home);
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.listjobcard);
        for (int pass = 0; pass < 10; pass++) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View item = grid.getChildAt(i);
                if (label.equals(((TextView) item.findViewById(R.id.lbl)).getText().toString())) {
                    item.findViewById(R.id.menu_card).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    settle();
                    return;
                }
            }
            grid.scrollBy(0, grid.getHeight() / 2);
            layout(home);
        }
        fail("no dashboard entry " + label);
    }

    /** Every text shown on screen below this view, for checks on what the user sees. */
    protected static String shownText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append(text.length() > 0 || text.getHint() == null ? text.getText() : text.getHint()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Picks the partner from the name box of the open screen as a tap on its suggestion does. */
    protected static void pick(final Home home, String name) {
        final AutoCompleteTextView actv = (AutoCompleteTextView) home.findViewById(R.id.cust_name);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return actv.getAdapter() != null && actv.getOnItemClickListener() != null;
            }
        });
        ListView list = new ListView(home);
        list.setAdapter(actv.getAdapter());
        for (int i = 0; i < actv.getAdapter().getCount(); i++) {
            if (name.equalsIgnoreCase(actv.getAdapter().getItem(i).toString())) {
                actv.setText(actv.getAdapter().getItem(i).toString(), false);
                actv.getOnItemClickListener().onItemClick(list, null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no partner " + name);
    }

    /** Types a name into an AutoCompleteTextView and taps the matching entry of its drop-down. */
    protected static void pick(Home home, final AutoCompleteTextView field, final String name) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return field.getAdapter() != null && field.getAdapter().getCount() > 0;
            }
        });
        field.setText(name);
        final int[] pos = {-1};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < field.getAdapter().getCount(); i++)
                    if (name.equalsIgnoreCase(String.valueOf(field.getAdapter().getItem(i)))) pos[0] = i;
                return pos[0] >= 0;
            }
        });
        // As the drop-down's list does on a tap: the listener gets the list and the tapped position
        ListView list = new ListView(home);
        list.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, pos[0], pos[0]);
        settle();
    }

    protected static void addToCart(Home home, int row, String qty) {
        addToCart(home, row, qty, null);
    }

    /** Types a quantity (and a line note) into a product card and taps Add. */
    protected static void addToCart(final Home home, final int row, String qty, String note) {
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.product_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                layout(home);
                return list.findViewHolderForAdapterPosition(row) != null;
            }
        });
        View card = list.findViewHolderForAdapterPosition(row).itemView;
        ((TextView) card.findViewById(R.id.quant)).setText(qty);
        if (note != null) {
            ((TextView) card.findViewById(R.id.note)).setText(note);
        }
        card.findViewById(R.id.add_item_layout).performClick();
    }

    /** Opens the cart from its badge and taps Submit on the review screen. */
    protected static void submitCart(final Home home) {
        Home.mToolbar.getMenu().findItem(R.id.cart).getActionView().performClick();
        settle();
        home.findViewById(R.id.ok).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** Checks the shown dialog's message and taps a button. */
    protected static void answer(String message, int button) {
        final Dialog d = ShadowDialog.getLatestDialog();
        String shown = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        assertTrue(shown, shown.contains(message));
        ((AlertDialog) d).getButton(button).performClick();
        settle();
    }

    /** The receipt file the app wrote for that partner's document. */
    protected static String receipt(String partner, String number) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory() + "/AtsErp_Cloud/" + partner + "-" + number + ".txt");
        assertTrue(f.getPath(), f.exists());
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** The document the stand-in stored last. */
    protected Doc lastDoc() {
        return server.store().docs.get(server.store().docs.size() - 1);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
