package com.taltator.atserp_cloud;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.atserp_cloud.activity.Home;

import org.junit.Test;

import erpstub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** J22 DSR, J23 DSR list and edit, J24 GRR, J25 GRR list, J26 distributor reports. */
public class DsrGrrReportTest extends AppTestBase {

    @Test
    public void salesmanSubmitsADsrThatMovesTheDistributorsStock() {
        Home home = login("salesman", "sales123");
        openDashboard(home, "DSR");
        Fragment dsr = Home.dailySalesFragment;
        pick(home, dsr, "Krishna Distributors");
        RecyclerView list = (RecyclerView) dsr.getView().findViewById(R.id.product_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        type(row(home, list, 0), R.id.quant, "5");
        row(home, list, 0).findViewById(R.id.add_item_layout).performClick();
        type(row(home, list, 1), R.id.box, "1");
        row(home, list, 1).findViewById(R.id.add_item_layout).performClick();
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
        assertEquals(115, st.distributorStock("D1", "P1", null), 0);
        assertEquals(44, st.distributorStock("D1", "P2", null), 0);
    }

    // ---- helpers ----

    /** Picks an entry of the screen's partner field as a tap on the drop-down does. */
    private static void pick(Home home, Fragment screen, String name) {
        AutoCompleteTextView actv = (AutoCompleteTextView) screen.getView().findViewById(R.id.cust_name);
        waitFor(() -> actv.getAdapter() != null && actv.getOnItemClickListener() != null);
        ListAdapter items = actv.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (name.equalsIgnoreCase(String.valueOf(items.getItem(i)))) {
                ListView list = new ListView(home);
                list.setAdapter(items);
                actv.setText(String.valueOf(items.getItem(i)), false);
                actv.getOnItemClickListener().onItemClick(list, null, i, i);
                settle();
                return;
            }
        }
        fail("no entry " + name);
    }

    private static View row(Home home, RecyclerView list, int position) {
        layout(home);
        list.scrollToPosition(position);
        layout(home);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void type(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    private static String lines(Store.Dsr d) {
        StringBuilder s = new StringBuilder();
        for (Store.DsrLine l : d.lines) s.append(s.length() > 0 ? ", " : "").append(l.productId).append(' ').append(l.qty);
        return s.toString();
    }
}
