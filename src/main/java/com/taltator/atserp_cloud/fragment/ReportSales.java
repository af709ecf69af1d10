/*
 * Shows a sales or stock report whose kind comes from the "Call" argument. On creation it requests
 * either a user list (for a distributor viewing Salesman Sales) or a distributor list.
 * setDistributors fills the picker from that reply and triggers getDistributorSales, which posts
 * the date range and the selected partner to an endpoint chosen by report type. setData lists the
 * returned rows in CustomGrid and sums count, amount and weight; the export item writes the
 * adapter's rows through CSVCreator, and filterdialog changes the dates and reloads. The report
 * type, dates and partner id are static fields, so they are shared across instances and outlive
 * recreation of the fragment.
 */
package com.taltator.atserp_cloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.utils.CSVCreator;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.CheckNetworkConnctivity;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.DataValidation;
import com.taltator.atserp_cloud.utils.SharedPref;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for every report type; which branches run in each method is decided by comparing
 * reporttype with fixed names such as "Stock and Sale" or "Stock Position".
 */
public class ReportSales extends Fragment {

    View view;
    RecyclerView grid;
    LinearLayoutManager layoutManager;
    CallWebService service;
    AutoCompleteTextView actv;
    /**
     * Static, so the date range, selected partner id and report type carry over between fragment
     * instances; the dates start null, which getDistributorSales turns into today, and bpid "0"
     * stands for the ALL choice.
     */
    static String fromdate, todate, bpid, reporttype;
    TextView totalamt, totalprd, totalwt, ds1;
    CardView card;
    SharedPref sp;
    CustomGrid adapter;
    CSVCreator csvCreator;
    ImageView filter;
    MenuItem export;
    private static final String TAG = "REPORT EXPORT";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Inflates a fresh, unattached layout into view; the widget fields found in onCreateView
        // keep pointing at the views already on screen.
        view = ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.reportlayout, null);
        this.setHasOptionsMenu(true);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called and the export item appears for this
        // screen.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.reportlayout, container, false);
        service = new CallWebService(getActivity());
        sp = new SharedPref(getActivity());
        grid = (RecyclerView) view.findViewById(R.id.product_list);
        layoutManager = new LinearLayoutManager(getActivity());
        grid.setLayoutManager(layoutManager);
        actv = (AutoCompleteTextView) view.findViewById(R.id.cust_name);
        totalamt = (TextView) view.findViewById(R.id.totalamt);
        totalprd = (TextView) view.findViewById(R.id.totalprd);
        totalwt = (TextView) view.findViewById(R.id.totalwt);
        ds1 = (TextView) view.findViewById(R.id.ds1);
        card = (CardView) view.findViewById(R.id.card);
        filter = (ImageView) view.findViewById(R.id.filter);

        // The "Call" argument is required: it sets the toolbar title and the report type that
        // every request and display branch reads, and a missing argument bundle fails here.
        Home.mToolbar.setTitle(getArguments().getString("Call"));
        Home.flag = "DistributorSales";
        reporttype = getArguments().getString("Call");

        // Only the summary label changes for Inward Stock; the other types keep the layout's own
        // label.
        if (reporttype.equalsIgnoreCase("Inward Stock")) {
            ds1.setText("Products Purchased:");
        }

        // Only the partner list is requested here; the report itself is fetched once
        // setDistributors has picked a partner id.
        getDistributors();

        csvCreator = new CSVCreator();

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog object is made per click, but it reads and writes the static dates,
                // so the previous filter is prefilled next time.
                filterdialog filterdialog = new filterdialog();
                filterdialog.showdialog();
                filterdialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
            }
        });


        return view;
    }

    /**
     * Picks the list for the picker: a distributor viewing Salesman Sales gets usersList, every
     * other case getDistributors. Any failure, such as unreadable USERDATA, is swallowed and no
     * request is sent, so the report never loads.
     */
    private void getDistributors() {
        try {
            if (new JSONObject(sp.readString("USERDATA")).optString("roleName").equalsIgnoreCase("Distributor") &&
                    reporttype.equalsIgnoreCase("Salesman Sales")) {
                service.makeJsonObjectRequestGet(Constants.BASE_URL + "usersList", new JSONObject(), true);
            } else {
                service.makeJsonObjectRequestGet(Constants.BASE_URL + "getDistributors", new JSONObject(), true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds and posts the report request from the static dates, bpid and reporttype;
     * setDistributors or the filter must have run first so bpid is set for the branches that read
     * it.
     */
    private void getDistributorSales() {
        try {
            // When both dates are still null they default to today in yyyy-MM-dd, so the first
            // load covers a single day with from and to equal.
            if (DataValidation.isNullString(fromdate) && DataValidation.isNullString(todate)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String dateString = formatter.format(new Date(System.currentTimeMillis()));
                todate = dateString;
                fromdate = dateString;
                System.out.println("HERE :" + fromdate);
            }

            // type is fixed, date repeats the from date, and the user's sale price list id is sent
            // under both key spellings.
            JSONObject req = new JSONObject();
            req.put("type", "V-");
            req.put("to", todate);
            req.put("from", fromdate);
            req.put("date", fromdate);
            req.put("salesPriceListId", new JSONObject(sp.readString("USERDATA")).optString("salePriceListId"));
            req.put("salePriceListId", new JSONObject(sp.readString("USERDATA")).optString("salePriceListId"));

            // For Inward Stock, Productwise Sales and Distributor Sales a distributor sends its
            // own partner id, while other roles send their user id with the picked bpid.
            if (reporttype.equalsIgnoreCase("Inward Stock")) {
                if (new JSONObject(sp.readString("USERDATA")).optString("roleName").equalsIgnoreCase("Distributor")) {
                    req.put("bpartnerId", new JSONObject(sp.readString("USERDATA")).optString("bpartnerId"));
                } else {
                    req.put("userId", new JSONObject(sp.readString("USERDATA")).optString("userid"));
                    req.put("bpartnerId", bpid);
                }
            } else if (reporttype.equalsIgnoreCase("Productwise Sales")) {
                if (new JSONObject(sp.readString("USERDATA")).optString("roleName").equalsIgnoreCase("Distributor")) {
                    req.put("bpartnerId", new JSONObject(sp.readString("USERDATA")).optString("bpartnerId"));
                    req.put("salesman", "Y");
                } else {
                    req.put("userId", new JSONObject(sp.readString("USERDATA")).optString("userid"));
                    req.put("bpartnerId", bpid);
                }
            } else if (reporttype.equalsIgnoreCase("Distributor Sales")) {
                if (new JSONObject(sp.readString("USERDATA")).optString("roleName").equalsIgnoreCase("Distributor")) {
                    req.put("bpartnerId", new JSONObject(sp.readString("USERDATA")).optString("bpartnerId"));
                    req.put("userId", new JSONObject(sp.readString("USERDATA")).optString("userid"));
                } else {
                    req.put("bpartnerId", bpid);

                    // bpid "0" is the ALL choice; only then are salesman "N" and the user's own id
                    // added. bpid must be non-null here.
                    if (bpid.equals("0")) {
                        req.put("salesman", "N");
                        req.put("userId", new JSONObject(sp.readString("USERDATA")).optString("userid"));
                    }
                }
            } else {
                // Remaining types, Salesman Sales among them. For a distributor the picker was
                // filled from usersList, so the picked id goes into userId and its own partner id
                // into bpartnerId.
                if (!new JSONObject(sp.readString("USERDATA")).optString("roleName").equalsIgnoreCase("Distributor")) {
                    req.put("userId", new JSONObject(sp.readString("USERDATA")).optString("userid"));
                    req.put("bpartnerId", bpid);
                } else {
                    req.put("userId", bpid);
                    req.put("bpartnerId", new JSONObject(sp.readString("USERDATA")).optString("bpartnerId"));
                }
            }

            // Overrides whatever userId the branch above set, so Productwise Sales always sends
            // "A".
            if (reporttype.equalsIgnoreCase("Productwise Sales")) {
                req.put("userId", "A");
            }
            // Endpoint by type: Stock and Sale, Stock Position and Inward Stock each have their
            // own, and every other type falls back to dsrSales.
            if (getArguments().getString("Call").equalsIgnoreCase("Stock and Sale")) {
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "stockAndSale", req, true);
            } else if (getArguments().getString("Call").equalsIgnoreCase("Stock Position")) {
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "bwproductList", req, true);
            } else if (getArguments().getString("Call").equalsIgnoreCase("Inward Stock")) {
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "sentStockList", req, true);
            } else {
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "dsrSales", req, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the picker from the list reply's "data" array, chooses an initial partner and loads
     * the report. The listener keeps the reply object to map a picked name back to its id.
     */
    public void setDistributors(final JSONObject jsonObject) {

        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> colorCode = new ArrayList<String>();

        // ALL is offered unless there is exactly one real entry, which is selected automatically
        // below.
        if (jsonObject.optJSONArray("data").length() != 1) {
            names.add(0, "ALL");
        }

        // Names are shown upper-cased; the item listener below matches them back
        // case-insensitively against the original names.
        for (int i = 0; i < jsonObject.optJSONArray("data").length(); i++) {

            names.add(jsonObject.optJSONArray("data").optJSONObject(i).optString("name").toUpperCase());

            try {
                if (DataValidation.isNullString(jsonObject.optJSONArray("data").optJSONObject(i).optString("color"))) {
                    colorCode.add("#000000");
                    System.out.println("NO COLOR" + i);
                } else {
                    colorCode.add(jsonObject.optJSONArray("data").optJSONObject(i).optString("color"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                colorCode.add("#000000");
            }
        }
        // A threshold of 1 opens suggestions after one typed character.
        actv.setTextColor(Color.RED);
        actv.setThreshold(1);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, names);
        actv.setAdapter(adapter);

        // Touching the field opens the full list even when it is empty; returning false lets the
        // field still handle the touch normally.
        actv.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                actv.showDropDown();
                actv.requestFocus();
                return false;
            }

        });

        // With one entry, that entry is shown and its id used. Otherwise, including an empty list,
        // "ALL" is shown with bpid "0". In both cases the report loads at once if the network is
        // up, else only a toast appears.
        if (jsonObject.optJSONArray("data").length() == 1) {
            actv.setText(jsonObject.optJSONArray("data").optJSONObject(0).optString("name"));
            bpid = jsonObject.optJSONArray("data").optJSONObject(0).optString("id");
            if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
                getDistributorSales();
            } else {
                Toast.makeText(getActivity(), "Please check your network connection", Toast.LENGTH_SHORT).show();
            }
        } else {
            actv.setText(names.get(0));
            bpid = "0";
            if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
                getDistributorSales();
            } else {
                Toast.makeText(getActivity(), "Please check your network connection", Toast.LENGTH_SHORT).show();
            }
        }

        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                String selection = (String) parent.getItemAtPosition(position);
                try {
                    // Sends the Done action so editing ends before the reload.
                    actv.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    // ALL reloads without clearing the grid first, unlike a named choice below.
                    if (selection.equalsIgnoreCase("ALL")) {
                        bpid = "0";
                        getDistributorSales();
                    } else {
                        // Every entry whose name matches sends a request, so with duplicate names
                        // several requests go out and bpid ends as the last match's id.
                        for (int m = 0; m < jsonObject.optJSONArray("data").length(); m++) {
                            if (jsonObject.optJSONArray("data").optJSONObject(m).optString("name").equalsIgnoreCase(selection)) {
                                bpid = jsonObject.optJSONArray("data").optJSONObject(m).optString("id");

                                if (actv.getText().length() > 0) {
                                    if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
                                        // Empties the grid and resets the totals to zero before
                                        // the new reply arrives.
                                        setData(new JSONArray());
                                        getDistributorSales();
                                    } else {
                                        Toast.makeText(getActivity(), "Please check your network connection", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces the adapter with one over the given rows and recomputes the three totals. It makes
     * the summary card visible even for an empty array, which shows zeros.
     */
    public void setData(JSONArray jsonArray) {
        try {
            card.setVisibility(View.VISIBLE);
            adapter = new CustomGrid(getActivity(), jsonArray);
            grid.setAdapter(adapter);

            int productCount = 0;
            double amt = 0.0;
            double kg = 0.0;
            // Stock and Sale rows hold their sold quantity in "sale"; the other reports use
            // "quantity".
            if (reporttype.equalsIgnoreCase("Stock and Sale")) {
                for (int k = 0; k < jsonArray.length(); k++) {
                    // Rows with no sale are left out of the product count, the amount and the
                    // weight, even though they are still listed in the grid.
                    if (jsonArray.optJSONObject(k).optDouble("sale") > 0) {
                        productCount++;
                        // Each row is rounded to two places before it is added: sale 3 and dsp
                        // 12.5 add 37.5 to the amount, and kg 1.234 adds 1.23 to the weight.
                        amt += new BigDecimal(Double.valueOf(jsonArray.optJSONObject(k).optString("sale")) *
                                Double.valueOf(jsonArray.optJSONObject(k).optString("dsp"))).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                        kg += new BigDecimal(Double.valueOf(jsonArray.optJSONObject(k).optString("kg"))).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                    }
                }
            } else {
                for (int k = 0; k < jsonArray.length(); k++) {
                    // optDouble gives NaN for a missing or non-numeric quantity, and NaN > 0 is
                    // false, so such rows are listed but not counted.
                    if (jsonArray.optJSONObject(k).optDouble("quantity") > 0) {
                        productCount++;
                        amt += new BigDecimal(Double.valueOf(jsonArray.optJSONObject(k).optString("quantity")) *
                                Double.valueOf(jsonArray.optJSONObject(k).optString("dsp"))).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                        kg += new BigDecimal(Double.valueOf(jsonArray.optJSONObject(k).optString("kg"))).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                    }
                }
            }
            // The sums are rounded again after adding. An exception above, such as an empty kg
            // string, skips these updates and leaves the old totals shown, though the grid already
            // holds the new rows.
            totalprd.setText(String.valueOf(productCount));
            totalamt.setText(String.valueOf(new BigDecimal(amt).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue()));
            totalwt.setText(String.valueOf(new BigDecimal(kg).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menu_main is shared, so this screen shows the export item and hides the cart.
        inflater.inflate(R.menu.menu_main, menu);
        export = menu.findItem(R.id.export).setVisible(true);
        menu.findItem(R.id.cart).setVisible(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.export:
                try {
                    // File name joins the report type, the picker text and the date range. Before
                    // any setData call adapter is null; that and any other failure are dropped
                    // with no message.
                    csvCreator.saveExcelFile(adapter.getData(), reporttype + "_" + actv.getText().toString()
                            + "_" + fromdate + "_" + todate, getActivity());
                } catch (Exception e) {

                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists report rows from the JSON array held as given; getData hands the same array to the
     * export.
     */
    public class CustomGrid extends RecyclerView.Adapter<CustomGrid.ViewHolder> {

        Context context;
        JSONArray jsonArray;
        Random random = new Random();
        CallWebService service;
        SharedPref sp;
        Home font = new Home();

        private int selectedPosition = -1;

        public CustomGrid(Activity activity, JSONArray jsonArray) {
            this.context = activity;
            this.jsonArray = jsonArray;
            System.out.println("menu" + jsonArray);
        }

        public JSONArray getData() {
            return jsonArray;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reportcard, parent, false);
            ViewHolder vh = new ViewHolder(v);
            v.setTag(vh);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Holders are never reused, so the Stock and Sale visibility set below cannot carry to
            // another row and the other branch needs no reset.
            holder.setIsRecyclable(false);

            JSONObject jsonObject = jsonArray.optJSONObject(position);

            holder.productname.setText(jsonObject.optString("productname"));
            holder.quantity.setText(jsonObject.optString("quantity"));
            holder.dspprice.setText(jsonObject.optString("dsp"));
            try {
                // Line total is dsp times quantity. When quantity is empty, Double.valueOf throws
                // and the total is computed from sale instead, which is how Stock and Sale rows
                // are shown.
                holder.totaldsp.setText(String.valueOf(new BigDecimal(Double.valueOf(jsonObject.optString("dsp")) * Double.valueOf(jsonObject.optString("quantity"))).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue()));
            } catch (Exception e) {
                holder.totaldsp.setText(String.valueOf(new BigDecimal(Double.valueOf(jsonObject.optString("dsp")) * Double.valueOf(jsonObject.optString("sale"))).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue()));
            }
            holder.weight.setText(jsonObject.optString("kg") + "kg");

            // Only Stock and Sale shows the opening, added, sale, closing and grrqty sections;
            // other types keep the layout's default visibility.
            if (reporttype.equalsIgnoreCase("Stock and Sale")) {
                holder.lay1.setVisibility(View.VISIBLE);
                holder.lay2.setVisibility(View.VISIBLE);
                holder.grr.setVisibility(View.VISIBLE);
                holder.sale.setText(jsonObject.optString("sale"));
                holder.added.setText(jsonObject.optString("added"));
                holder.closing.setText(jsonObject.optString("closing"));
                holder.opening.setText(jsonObject.optString("opening"));
                holder.grrqty.setText(jsonObject.optString("grrqty"));
            }
        }

        @Override
        public int getItemCount() {
            // Count follows the array given at construction; setData swaps in a new adapter
            // instead of changing this one.
            return jsonArray.length();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * Finds each field of a reportcard view once, when the holder is made.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            CardView card;
            Home font = new Home();
            TextView productname, quantity, dspprice, totaldsp, weight, added, sale, closing, opening, grrqty;
            LinearLayout lay1, lay2, grr;

            public ViewHolder(View convertView) {
                super(convertView);
                card = (CardView) convertView.findViewById(R.id.card);
                productname = (TextView) convertView.findViewById(R.id.productname);
                quantity = (TextView) convertView.findViewById(R.id.quantity);
                dspprice = (TextView) convertView.findViewById(R.id.dspprice);
                totaldsp = (TextView) convertView.findViewById(R.id.totaldsp);
                weight = (TextView) convertView.findViewById(R.id.weight);
                added = (TextView) convertView.findViewById(R.id.added);
                sale = (TextView) convertView.findViewById(R.id.sale);
                closing = (TextView) convertView.findViewById(R.id.closing);
                opening = (TextView) convertView.findViewById(R.id.opening);
                grrqty = (TextView) convertView.findViewById(R.id.grrqty);
                lay1 = (LinearLayout) convertView.findViewById(R.id.lay1);
                lay2 = (LinearLayout) convertView.findViewById(R.id.lay2);
                grr = (LinearLayout) convertView.findViewById(R.id.grr);

            }
        }


    }

    /**
     * Date filter dialog. dialog is assigned only inside showdialog, so that must run before the
     * field is used.
     */
    public class filterdialog {
        public Dialog dialog;
        Button apply, clearfilter;
        Toolbar tool;
        TextView from, to;
        LinearLayout tolay;

        String date_and_time = "";

        public void showdialog() {

            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle("Filter");
            dialog.setContentView(R.layout.filterdialog);

            tool = (Toolbar) dialog.findViewById(R.id.tool);
            tool.setTitle(" Filter ");
            apply = (Button) dialog.findViewById(R.id.apply);
            from = (TextView) dialog.findViewById(R.id.fromdate);
            to = (TextView) dialog.findViewById(R.id.todate);
            tolay = (LinearLayout) dialog.findViewById(R.id.tolay);

            // Stock Position uses one date, so the to-date row is hidden.
            if (reporttype.equalsIgnoreCase("Stock Position")) {
                tolay.setVisibility(View.GONE);
            }

            // Prefills from the static dates so the last range applied or picked is shown.
            if (!DataValidation.isNullString(fromdate)) {
                from.setText(fromdate);
            }
            if (!DataValidation.isNullString(todate)) {
                to.setText(todate);
            }

            // Flag 4 makes getDate fill the from date, and flag 3 the to date.
            from.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDate(4);
                }
            });
            to.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDate(3);
                }
            });

            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Both dates or neither are accepted. With only one filled, the empty
                        // field shows an error and the dialog stays open. With both empty, empty
                        // strings are stored and sent.
                        if (!reporttype.equalsIgnoreCase("Stock Position")) {
                            if (from.getText().length() > 0 && to.getText().length() == 0) {
                                to.setError("Select to date");
                            } else if (to.getText().length() > 0 && from.getText().length() == 0) {
                                from.setError("Select from date");
                            } else {
                                fromdate = from.getText().toString();
                                todate = to.getText().toString();
                                getDistributorSales();
                                dialog.dismiss();
                            }
                        } else {
                            // Stock Position needs only the from date and copies it into both
                            // fields, so the request covers that one day.
                            if (from.getText().length() == 0) {
                                from.setError("Select from date");
                            } else {
                                fromdate = from.getText().toString();
                                todate = from.getText().toString();
                                getDistributorSales();
                                dialog.dismiss();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();
        }

        /**
         * Opens a date picker and writes the chosen date to the from or to field and its static
         * copy, chosen by flag.
         */
        private void getDate(final int flag) {

            // The picker always opens at today, not at the date already shown.
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR); // current year
            int mMonth = c.get(Calendar.MONTH); // current month
            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

            // date picker dialog
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // monthOfYear counts from 0, hence the +1, and the parts are not
                            // zero-padded: month index 2 and day 5 give 3 and 5.
                            String date =
                                    Integer.toString(year) + "-"
                                            + Integer.toString(monthOfYear + 1)
                                            + "-" + Integer.toString(dayOfMonth);

                            // Parsing and reformatting with yyyy-MM-dd pads those parts to 03 and
                            // 05, the format getDistributorSales uses for its default date.
                            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date parsedDate = null;
                            try {
                                if (!date.equalsIgnoreCase(null) && !date.equalsIgnoreCase("")) {
                                    parsedDate = inputFormat.parse(date);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                            String outputString = null;
                            if (parsedDate != null) {
                                outputString = outputFormat.format(parsedDate);
                            }
                            date = outputString;

                            date_and_time = date;

                            // The static date is written right away, so a picked date stays in
                            // effect even if the dialog is closed without Apply, and the next
                            // request uses it.
                            if (flag == 4) {
                                from.setText(date_and_time);
                                fromdate = date_and_time;
                            } else if (flag == 3) {
                                to.setText(date_and_time);
                                todate = date_and_time;
                            }
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }

    }
}
