/*
 * Loads a list of sales, purchase, delivery or report documents for a date range and shows it in a
 * RecyclerView, and builds a 32-column text receipt that is saved to a file and sent to a
 * Bluetooth printer. The static Home.flag and Home.formFlag choose which endpoint
 * getDailySalesList calls, which search fields apply and whether the draft, complete and delivered
 * tab buttons appear. The static fromdate and todate are shared by the filter dialog, the tab
 * buttons and every request, and default to today when both are empty. setData stores the list the
 * search box filters, and each keystroke rebuilds the adapter from it. Printing goes showDialog,
 * then enable Bluetooth, then DeviceListActivity, then onActivityResult connects, and mHandler
 * writes strContent once the state becomes connected.
 */
package com.taltator.atserp_cloud.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.DeviceListActivity;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.adapter.Adapter_Orders_Lists;
import com.taltator.atserp_cloud.utils.BluetoothService;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.DataValidation;
import com.taltator.atserp_cloud.utils.SharedPref;
import com.taltator.atserp_cloud.utils.Utility;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersListFragment extends Fragment {
    TextView no_data;
    EditText searchproduct;
    AutoCompleteTextView actv;
    InputMethodManager imm;
    View view;
    /**
     * Static, so the chosen range outlives this fragment instance and is reused the next time a
     * list opens. Values are yyyy-MM-dd strings written by the filter dialog's date picker or by
     * the today default in getDailySalesList.
     */
    public static String fromdate;
    /**
     * bpid is read only by the GRR List request for users whose role is not Distributor, where it
     * is sent as the id parameter; todate pairs with fromdate and follows the same rules.
     */
    public static String bpid, todate;

    ImageView filter;
    LinearLayout deliverLayout, editlay, tabModeLayout;
    CardView totalamtcard;
    RecyclerView documentList;
    RecyclerView.LayoutManager documentLayoutManager;
    CallWebService service;

    /**
     * documents is the full list last passed to setData; result is the filtered subset, replaced
     * with a new array on every search keystroke.
     */
    JSONArray documents, result;
    Adapter_Orders_Lists adapter_orders_lists;
    SharedPref sp;
    Button draftList,completeList,deliveredList;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout inflated here is only stored in the view field and is not attached or
        // returned, so the screen keeps showing the hierarchy built in onCreateView.
        view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_sales_list, null);
        setHasOptionsMenu(true);
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate so the fragment is registered for options-menu callbacks
        // from the start.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every widget lookup below runs against this dailysalesedit layout, so ids such as
        // product_list and tabMode must exist in it.
        view = inflater.inflate(R.layout.dailysalesedit, container, false);
        imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        sp = new SharedPref(getActivity());
        service = new CallWebService(getActivity());


        actv = view.findViewById(R.id.cust_name);
        filter = view.findViewById(R.id.filter);
        no_data = view.findViewById(R.id.no_data);
        totalamtcard = view.findViewById(R.id.totalamtcard);
        editlay = view.findViewById(R.id.editlay);
        deliverLayout = view.findViewById(R.id.deliverLayout);
        tabModeLayout = view.findViewById(R.id.tabMode);
        draftList = view.findViewById(R.id.first);
        completeList = view.findViewById(R.id.second);
        deliveredList = view.findViewById(R.id.third);

        // The total card and the editing row are hidden because this screen only lists documents;
        // the search box is the one input left visible.
        totalamtcard.setVisibility(View.GONE);
        documentList = view.findViewById(R.id.product_list);
        // Fixed size lets the RecyclerView skip relayout of itself when the adapter contents
        // change, which happens on every keystroke.
        documentList.setHasFixedSize(true);
        documentLayoutManager = new LinearLayoutManager(getActivity());
        documentList.setLayoutManager(documentLayoutManager);
        searchproduct = view.findViewById(R.id.searchproduct);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Home.mToolbar is a static toolbar owned by the Home activity; its title is set from
        // Home.flag, the same value the search filter switches on.
        Home.mToolbar.setTitle(Home.flag);
        editlay.setVisibility(View.GONE);
        actv.setVisibility(View.GONE);
        searchproduct.setVisibility(View.VISIBLE);
        // The tab buttons appear only in Sales Bill Edit List mode, but their click listeners
        // below are attached in every mode.
        if(Home.formFlag.equalsIgnoreCase("Sales Bill Edit List")){
            tabModeLayout.setVisibility(View.VISIBLE);
        }else{
            tabModeLayout.setVisibility(View.GONE);
        }

        // Each click builds a fresh filterdialog, so the dialog's fields start from the static
        // fromdate and todate rather than from an earlier dialog.
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterdialog filterDialog = new filterdialog();
                filterDialog.showdialog();
                // The dismiss listener does nothing; the list is only reloaded from the dialog's
                // Apply button.
                filterDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }
                });
            }
        });
        // This branch tests Home.flag, while getDailySalesList mostly branches on Home.formFlag. A
        // cached list stored in SharedPref under the key Delivery Challan List is shown first,
        // then a request is made with false as its last argument; with no cache the request gets
        // true.
        if (Home.flag.equalsIgnoreCase("Delivery Challan List")) {
            try {
                if (!DataValidation.isNullString(sp.readString("Delivery Challan List"))) {
                    setData(new JSONArray(sp.readString("Delivery Challan List")));
                    getDailySalesList(false);
                } else {
                    getDailySalesList(true);
                }
                // SALESEDITPRODUCTS is cleared only on this Delivery Challan path and only when no
                // exception was thrown before it.
                sp.removeData("SALESEDITPRODUCTS");
            } catch (Exception e) {
                getDailySalesList(true);
            }
        } else {
            getDailySalesList(true);
        }

        draftList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected tab is recorded in the static Home.orderDeliver before the request,
                // and each tab colours itself colorPrimaryDark and the other two gray.
                Home.orderDeliver = "Order Draft";
                try{
                    draftList.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    completeList.setBackgroundColor(getResources().getColor(R.color.gray));
                    deliveredList.setBackgroundColor(getResources().getColor(R.color.gray));
                    // Same endpoint and query as the Sales Bill Edit List default in
                    // getDailySalesList, so pressing this tab repeats the initial load for the
                    // current date range.
                    service.makeJsonObjectRequestGet(Constants.BASE_URL + "processSalesOrder?order=I&from=" + fromdate + "&to=" + todate, new JSONObject(), true);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        completeList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Home.orderDeliver = "Order Complete";
                try{
                    completeList.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    draftList.setBackgroundColor(getResources().getColor(R.color.gray));
                    deliveredList.setBackgroundColor(getResources().getColor(R.color.gray));
                    // The complete tab asks getSalesInvoice for unprocessed invoices (false); the
                    // delivered tab below asks for processed ones (true).
                    getSalesInvoice(false);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        deliveredList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Home.orderDeliver = "Order Delivered";
                try{
                    deliveredList.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    draftList.setBackgroundColor(getResources().getColor(R.color.gray));
                    completeList.setBackgroundColor(getResources().getColor(R.color.gray));
                    getSalesInvoice(true);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        searchproduct.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The results are rebuilt from documents on every keystroke with a
                // case-insensitive substring match. Which fields are searched depends on
                // Home.flag. If no list has loaded yet, documents is null and the catch shows
                // no_data.
                result = new JSONArray();
                try {
                    for (int i = 0; i < documents.length(); i++) {
                        // Each flag has its own field set, and a row matches when any listed field
                        // contains the query. Example: with flag Bill List and query inv, a row
                        // whose documentno is INV-12 matches because both sides are lowercased.
                        if (Home.flag.equalsIgnoreCase("Bill List")) {
                            if (documents.optJSONObject(i).optString("bpartnerName").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())
                                    || documents.optJSONObject(i).optString("vendorname").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())
                                    || documents.optJSONObject(i).optString("orderDate").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())
                                    || documents.optJSONObject(i).optString("documentno").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())
                                    || documents.optJSONObject(i).optString("status").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())
                                    || documents.optJSONObject(i).optString("orderDocumentNo").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())
                                    || documents.optJSONObject(i).optString("grossTotal").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())) {
                                result.put(documents.optJSONObject(i));
                            }
                        } else if (Home.flag.equalsIgnoreCase("Delivery Challan List")) {
                            if (documents.optJSONObject(i).optString("customerName").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())
                                    || documents.optJSONObject(i).optString("documentno").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())
                                    || documents.optJSONObject(i).optString("movementDate").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())) {
                                result.put(documents.optJSONObject(i));
                            }
                        } else if (Home.flag.equalsIgnoreCase("Goods Receipt List")) {
                            if (documents.optJSONObject(i).optString("customerName").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())
                                    || documents.optJSONObject(i).optString("documentno").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())
                                    || documents.optJSONObject(i).optString("movementDate").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())) {
                                result.put(documents.optJSONObject(i));
                            }
                        } else if (Home.flag.equalsIgnoreCase("Order List")) {
                            if (documents.optJSONObject(i).optString("vendorname").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())
                                    || documents.optJSONObject(i).optString("documentno").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())
                                    || documents.optJSONObject(i).optString("orderDate").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())
                                    || documents.optJSONObject(i).optString("grossTotal").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())) {
                                result.put(documents.optJSONObject(i));
                            }
                        } else {
                            if (documents.optJSONObject(i).optString("customerName").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())
                                    || documents.optJSONObject(i).optString("documentno").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())
                                    || documents.optJSONObject(i).optString("movementDate").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())) {
                                result.put(documents.optJSONObject(i));
                            }
                        }
                    }
                    // An empty query puts the full list of documents back and shows it again.
                    if (searchproduct.getText().length() > 0) {
                        // A new adapter is built on each keystroke rather than updating the
                        // current one, so scroll position resets while typing.
                        adapter_orders_lists = new Adapter_Orders_Lists(getActivity(),
                                result);
                        if (result.length() > 0) {
                            documentList.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);
                        } else {

                            documentList.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        adapter_orders_lists = new Adapter_Orders_Lists(getActivity(),
                                documents);
                        documentList.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);
                    }

                    // The adapter is set after either branch, so clearing the box restores the
                    // full documents list in one step.
                    documentList.setAdapter(adapter_orders_lists);
                } catch (Exception e) {
                    e.printStackTrace();
                    no_data.setVisibility(View.VISIBLE);
                    documentList.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        return view;
    }

    /**
     * Only re-enables clicks on the complete tab; no view's visibility changes here.
     */
    public void setVisibility(){
        completeList.setClickable(true);
    }

    /**
     * Date range dialog. Picking a date writes the static fromdate or todate at once, before Apply
     * is pressed, so a dialog closed without Apply still changes the range used by the tab buttons
     * and later loads.
     */
    public class filterdialog {


        public Dialog dialog;


        Button apply, clearfilter;
        TextView to, from;
        Toolbar tool;

        /**
         * Holds the most recently picked date as text; it is shared by both fields, and getDate's
         * field code decides which one receives it.
         */
        String date_and_time = "";

        public void showdialog() {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle("Filter");
            dialog.setContentView(R.layout.filterdialog);

            tool = dialog.findViewById(R.id.tool);
            tool.setTitle(" Filter ");
            apply =  dialog.findViewById(R.id.apply);
            from = dialog.findViewById(R.id.fromdate);
            to = dialog.findViewById(R.id.todate);

            // Fields are prefilled only when the static dates hold text, so the dialog shows the
            // range last applied or picked.
            if (!DataValidation.isNullString(fromdate)) {
                from.setText(fromdate);
            }
            if (!DataValidation.isNullString(todate)) {
                to.setText(todate);
            }
            from.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 4 means the from field and code 3 the to field; getDate compares
                    // against these two values only.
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
                        // Exactly one filled field is rejected with an error on the empty one.
                        // Both empty or both filled reloads; with both empty, getDailySalesList
                        // falls back to today for both dates.
                        if (from.getText().length() > 0 && to.getText().length() == 0) {
                            to.setError("Select to date");
                        } else if (to.getText().length() > 0 && from.getText().length() == 0) {
                            from.setError("Select from date");
                        } else {
                            // getDailySalesList catches its own exceptions, so dismiss still runs
                            // even when the request could not be built.
                            getDailySalesList(true);
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            dialog.show();
        }


        /**
         * The picker always opens on today's date, not on the value already shown in the field.
         */
        private void getDate(final int field) {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based, hence the plus one; the result is
                            // not zero-padded, so month index 2 and day 5 give year-3-5 before the
                            // reformat below.
                            String date = Integer.toString(year) + "-" + Integer.toString(monthOfYear + 1) + "-" + Integer.toString(dayOfMonth);
                            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date parsedDate = null;
                            try {
                                // Parsing then formatting with yyyy-MM-dd pads the parts, turning
                                // year-3-5 into year-03-05. If parsing fails, parsedDate stays
                                // null, so outputString and the stored date become null.
                                if (!date.equalsIgnoreCase(null) && !date.equalsIgnoreCase(""))
                                    parsedDate = inputFormat.parse(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd"); //Date format in which you want your input-date to be converted.

                            String outputString = null;
                            if (parsedDate != null)
                                outputString = outputFormat.format(parsedDate);

                            date = outputString;
                            date_and_time = date;
                            // The same text goes to the visible field and to the static date,
                            // keeping the dialog and later requests in step.
                            if (field == 4) {
                                from.setText(date_and_time);
                                fromdate = date_and_time;
                            } else if (field == 3) {
                                to.setText(date_and_time);
                                todate = date_and_time;
                            }

                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }


    }

    /**
     * Picks the endpoint from Home.flag and Home.formFlag and forwards flag unchanged as the
     * request's last argument. If no branch matches, no request is made, and any exception is
     * caught here, so callers never see a failure.
     */
    private void getDailySalesList(boolean flag) {
        try {

            // Only when both dates are empty are both set to today; if just one is set, the
            // request is sent with the other still empty.
            if (DataValidation.isNullString(fromdate) && DataValidation.isNullString(todate)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(System.currentTimeMillis());
                todate = formatter.format(date);
                fromdate = formatter.format(date);
                System.out.println("HERE :" + fromdate);
            }
            // Re-created so the USERDATA reads below use the current activity.
            sp = new SharedPref(getActivity());

            // GRR List is tested on Home.flag before every formFlag case, so it wins whatever
            // formFlag holds.
            if (Home.flag.equalsIgnoreCase("GRR List")) {
                // USERDATA is a JSON string in SharedPref; if it is missing or not valid JSON the
                // constructor throws, the outer catch runs and no request is sent.
                if (new JSONObject(sp.readString("USERDATA")).optString("roleName").equalsIgnoreCase("Distributor")) {
                    // A Distributor queries with its own bpartnerId; any other role sends the
                    // static bpid as id plus its userId as sid.
                    String id = new JSONObject(sp.readString("USERDATA")).optString("bpartnerId");
                    service.makeJsonObjectRequestGet(Constants.BASE_URL + "reverseStock?from=" + fromdate + "&to=" + todate + "&id=" + id, new JSONObject(), flag);
                } else {
                    String id = bpid;
                    String sid = new JSONObject(sp.readString("USERDATA")).optString("userId");
                    service.makeJsonObjectRequestGet(Constants.BASE_URL + "reverseStock?from=" + fromdate + "&to=" + todate + "&id=" + id + "&sid=" + sid, new JSONObject(), flag);
                }
            } else if (Home.formFlag.equalsIgnoreCase("Sales Bill Edit List")) {
                // Loading in this mode always resets the tabs to draft, both colours and
                // Home.orderDeliver, matching the draft tab's click handler.
                draftList.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                completeList.setBackgroundColor(getResources().getColor(R.color.gray));
                deliveredList.setBackgroundColor(getResources().getColor(R.color.gray));
                Home.orderDeliver = "Order Draft";
                service.makeJsonObjectRequestGet(Constants.BASE_URL + "processSalesOrder?order=I&from=" + fromdate + "&to=" + todate, new JSONObject(), flag);
            } else if (Home.formFlag.equalsIgnoreCase("Sales Bill List")) {
                // trans is Y for sales and delivery lists and N for purchase and goods receipt
                // lists. self is N for the plain and _A variants and Y for the _F and _C variants.
                service.makeJsonObjectRequestGet(Constants.BASE_URL + "getInvoiceData?from=" + fromdate + "&to=" + todate + "&trans=Y&self=N", new JSONObject(), flag);
            } else if (Home.formFlag.equalsIgnoreCase("Purchase Bill List")) {
                service.makeJsonObjectRequestGet(Constants.BASE_URL + "getInvoiceData?from=" + fromdate + "&to=" + todate + "&trans=N&self=N", new JSONObject(), flag);
            } else if (Home.formFlag.equalsIgnoreCase("Delivery Challan List")) {
               service.makeJsonObjectRequestGet(Constants.BASE_URL + "getVSEGoodsSales?from=" + fromdate + "&to=" + todate + "&trans=Y&self=N", new JSONObject(), flag);
            } else if (Home.formFlag.equalsIgnoreCase("Goods Receipt List")) {
                service.makeJsonObjectRequestGet(Constants.BASE_URL + "getVSEGoodsSales?from=" + fromdate + "&to=" + todate + "&trans=N&self=N", new JSONObject(), flag);
            }  else if (Home.formFlag.equalsIgnoreCase("Sales Order List")) {
                // Order lists and the report variants send the same four keys in a JSON POST body
                // instead of the query string used by the GET requests.
                JSONObject body = new JSONObject();
                body.put("trans","Y");
                body.put("self", "N");
                body.put("from",fromdate);
                body.put("to",todate);
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "getVSEGoodsSales", body, flag);
            } else if (Home.formFlag.equalsIgnoreCase("Purchase Order List")) {
                JSONObject body = new JSONObject();
                body.put("trans","N");
                body.put("self", "N");
                body.put("from",fromdate);
                body.put("to",todate);
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "getVSEGoodsSales", body, flag);
            } else if (Home.formFlag.equalsIgnoreCase("Bill List_F")) {
                service.makeJsonObjectRequestGet(Constants.BASE_URL + "getInvoiceData?from=" + fromdate + "&to=" + todate + "&trans=N&self=Y", new JSONObject(), flag);
            } else if (Home.formFlag.equalsIgnoreCase("Delivery Challan_F")) {
                service.makeJsonObjectRequestGet(Constants.BASE_URL + "getVSEGoodsSales?from=" + fromdate + "&to=" + todate + "&trans=Y&self=Y", new JSONObject(), flag);
            } else if (Home.formFlag.equalsIgnoreCase("Goods Receipt_F")) {
                service.makeJsonObjectRequestGet(Constants.BASE_URL + "getVSEGoodsSales?from=" + fromdate + "&to=" + todate + "&trans=N&self=Y", new JSONObject(), flag);
            } else if (Home.formFlag.equalsIgnoreCase("Order List_F")) {
                JSONObject body = new JSONObject();
                body.put("trans","N");
                body.put("self", "Y");
                body.put("from",fromdate);
                body.put("to",todate);
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "getVSEGoodsSales", body, flag);
            } else if (Home.formFlag.equalsIgnoreCase("Bill List_C")) {
                service.makeJsonObjectRequestGet(Constants.BASE_URL + "getInvoiceData?from=" + fromdate + "&to=" + todate + "&trans=Y&self=Y", new JSONObject(), flag);
            } else if (Home.formFlag.equalsIgnoreCase("Order List_C")) {
                JSONObject body = new JSONObject();
                body.put("trans","Y");
                body.put("self", "Y");
                body.put("from",fromdate);
                body.put("to",todate);
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "getVSEGoodsSales", body, flag);
            } else if (Home.formFlag.equalsIgnoreCase("Sales Report_A")) {
                JSONObject body = new JSONObject();
                body.put("trans","Y");
                body.put("self", "N");
                body.put("from",fromdate);
                body.put("to",todate);
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "getInvoiceData", body, flag);
            } else if (Home.formFlag.equalsIgnoreCase("Sales Report_C")) {
                JSONObject body = new JSONObject();
                body.put("trans","Y");
                body.put("self", "Y");
                body.put("from",fromdate);
                body.put("to",todate);
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "getInvoiceData", body, flag);
            } else if (Home.formFlag.equalsIgnoreCase("Purchase Report_A")) {
                JSONObject body = new JSONObject();
                body.put("trans","N");
                body.put("self", "N");
                body.put("from",fromdate);
                body.put("to",todate);
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "getInvoiceData", body, flag);
            } else if (Home.formFlag.equalsIgnoreCase("Purchase Report_F")) {
                JSONObject body = new JSONObject();
                body.put("trans","N");
                body.put("self", "Y");
                body.put("from",fromdate);
                body.put("to",todate);
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "getInvoiceData", body, flag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the body keys fromdate and todate rather than the from and to used by
     * getDailySalesList, always sends trans true, and always passes true as the request's last
     * argument. isProcess is false for the complete tab and true for the delivered tab.
     */
    public void getSalesInvoice(Boolean isProcess) {
        try{
            JSONObject body = new JSONObject();
            body.put("fromdate", fromdate);
            body.put("todate", todate);
            body.put("processed", isProcess);
            body.put("trans", true);
            service.makeJsonObjectRequestPost(Constants.BASE_URL + "getSalesInvoiceDetails", body, true);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This replaces documents, which the search box filters, so a search only covers the most
     * recently set list.
     */
    public void setData(JSONArray list) {
        documents = list;
        // documentList is assigned in onCreateView, so calling this before that runs throws a
        // NullPointerException.
        adapter_orders_lists = new Adapter_Orders_Lists( getActivity(), list);
        documentList.setAdapter(adapter_orders_lists);
    }

    //for print
    BluetoothDevice con_dev = null;
    /**
     * Distinct request codes let onActivityResult tell the device-picker result apart from the
     * enable-Bluetooth result.
     */
    private final static int REQUEST_CONNECT_DEVICE = 1;
    private final static int REQUEST_ENABLE_BT = 2;
    /**
     * Receipt text that makeFiletxt builds here, cleared first on each call. The handler sends
     * the whole buffer once the printer connects, so makeFiletxt has to run before the connection
     * is made.
     */
    StringBuilder strContent = new StringBuilder();
    public static JSONObject tempJson = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static and replaced on every showDialog call; mHandler writes through whichever instance was
     * created last.
     */
    public static BluetoothService mService = null;

    /**
     * Creates the Bluetooth service bound to mHandler, then asks whether to print. If the device
     * has no Bluetooth adapter a toast is shown. If Bluetooth is off the user is asked to enable
     * it; otherwise the device list opens directly.
     */
    public void showDialog() {
        mService = new BluetoothService(Home.getInstance(), mHandler);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // The builder is non-cancelable, but setCancelable(true) is applied after show, so the
        // shown dialog can still be dismissed with Back.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Print");
        alertDialogBuilder
                .setMessage("press print button to print")
                .setCancelable(false)
                .setPositiveButton("NO", new DialogInterface.OnClickListener() {
                    // The button labelled NO finishes the current Home activity and starts a fresh
                    // one.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Home.getInstance().finish();
                        startActivity(new Intent(getActivity(), Home.class));
                    }
                })
                .setNegativeButton("PRINT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mBluetoothAdapter == null) {
                            Toast.makeText(getActivity(), "Bluetooth is not available", Toast.LENGTH_LONG).show();

                        } else {
                            if (!mBluetoothAdapter.isEnabled()) {
                                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                            } else {
                                Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                            }
                        }
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.setCancelable(true);

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. On
     * STATE_CONNECTED it sends the whole strContent encoded as GBK; write failures are only
     * logged, and no toast reports them.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(Home.getInstance(), "Connected successfully", Toast.LENGTH_SHORT).show();
                            try {
                                mService.write(strContent.toString().getBytes("GBK"));

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        case BluetoothService.STATE_CONNECTING:
                            Log.d("connecting", ".....");
                            break;
                        case 1:
                        case BluetoothService.STATE_NONE:
                            Log.d("NONE", ".....");
                            break;
                    }
                    break;
                // Lost and failed connections only show a toast; strContent is kept, so a later
                // successful connection sends it again.
                case BluetoothService.MESSAGE_CONNECTION_LOST:
                    Toast.makeText(Home.getInstance(), "Device connection was lost", Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothService.MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(Home.getInstance(), "Unable to connect to device", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("req:" + requestCode + "result" + resultCode + "data" + data);

        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // A cancelled picker returns a result other than RESULT_OK and nothing happens. An
                // address that fails checkBluetoothAddress is also ignored silently.
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        con_dev = mBluetoothAdapter.getRemoteDevice(address);
                        // Attempt to connect to the device
                        mService.connect(con_dev);
                        Home.getInstance().finish();
                        startActivity(new Intent(getActivity(), Home.class));

                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                // After Bluetooth is enabled the flow continues to the device picker, the same
                // step the PRINT button takes when Bluetooth is already on.
                if (resultCode == Activity.RESULT_OK) {
                    Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                } else {
                    Toast.makeText(getActivity(), "Please Enable Bluetooth", Toast.LENGTH_LONG).show();
                }
        }
    }


    /**
     * Builds the receipt from the first element of jsonarr into strContent and writes a copy to
     * AtsErp_Cloud under external storage. Any exception in the outer try stops the build where it
     * happens and no file bytes are written, though strContent keeps the partial text.
     */
    public void makeFiletxt(JSONArray jsonarr) {

        System.out.println("DATA OF PRINT : " + jsonarr);


        // Ensures the attachment directory exists before the FileOutputStream below opens a file
        // inside it.
        Utility.Create_MY_ATTACHMENT_DIR();
        // Cleared first so each receipt starts empty and does not carry text from the previous
        // print.
        strContent.setLength(0);
        try {

            // The new instance is not kept; the USERDATA read below goes through the static
            // SharedPref.readString.
            new SharedPref(getActivity());
            // isgstprint chooses the GST header and the tax section; optBoolean gives false when
            // the key is missing.
            Boolean isgst = new JSONObject(SharedPref.readString("USERDATA")).optBoolean("isgstprint");

            // Only the first invoice is printed; an empty array gives null here, the next line
            // throws, and the outer catch ends the build.
            JSONObject json = jsonarr.optJSONObject(0);

            // Slashes become underscores so the customer name stays one path segment, for example
            // custname A/B and invoiceNo 12 give A_B-12.txt.
            String fileName = json.optString("custname").replace("/", "_") + "-" + json.optString("invoiceNo") + ".txt";

            File file = new File(Environment.getExternalStorageDirectory() + "/AtsErp_Cloud/" + fileName);
            // Opening the stream creates or truncates the file now, but its bytes are written only
            // at the end.
            FileOutputStream fos = new FileOutputStream(file);
            DataOutputStream dos = new DataOutputStream(fos);

            // Centres the organisation name on the 32-column line: a 20-character name gives
            // spareWidth 12 and 6 leading spaces, an odd spare of 13 also gives 6, and names of 32
            // characters or more get no padding.
            int spareWidth = 32 - json.optString("orgName").toUpperCase().length();
            if (spareWidth > 0) {
                for (int i = 0; i < spareWidth / 2; i++) {
                    strContent.append(" ");
                }
                strContent.append(json.optString("orgName").toUpperCase() + "\n");
            } else {
                strContent.append(json.optString("orgName").toUpperCase() + "\n");
            }

            // The GST header adds the organisation GST and Food No lines and the customer GST
            // line; both headers end with the same column titles.
            if (isgst) {
                strContent.append(
                        "Address: " + json.optString("orgAddress").toUpperCase() + "\n"
                                + "GSTNo: " + json.optString("gstin").toUpperCase() + "\n"
                                + "Food No: " + json.optString("foodno") + "\n"
                                + "Mobile: " + json.optString("mobileno") + "\n"
                                + "Sales Route: " + json.optString("salesRoute") + "\n"
                                + "--------------------------------\n"
                                + "Customer: " + json.optString("custname") + "\n"
                                + "GSTNo: " + json.optString("custgstin") + "\n"
                                + "Delivery no: " + json.optString("invoiceNo") + "\n"
                                + "Date: " + json.optString("orderDate") + "\n"
                                + "--------------------------------\n"
                                + "Sr  Name#HSN     Rate Qty  Amt " + "\n");
            } else {
                strContent.append(
                        "Address: " + json.optString("orgAddress").toUpperCase() + "\n"
                                + "Mobile: " + json.optString("mobileno") + "\n"
                                + "Sales Route: " + json.optString("salesRoute") + "\n"
                                + "--------------------------------\n"
                                + "Customer: " + json.optString("custname") + "\n"
                                + "Delivery no: " + json.optString("invoiceNo") + "\n"
                                + "Date: " + json.optString("orderDate") + "\n"
                                + "--------------------------------\n"
                                + "Sr  Name#HSN     Rate Qty  Amt " + "\n");

            }


            String item_hsn, name, hsncode, rate, qty, amount;
            int srno = 1;
            // A missing orderLine array gives null and the loop's length call throws into the
            // outer catch.
            JSONArray jrrOrderline = json.optJSONArray("orderLine");

            for (int i = 0; i < jrrOrderline.length(); i++) {

                System.out.println("hsncode  ===> " + jrrOrderline.optJSONObject(i).optString("hsncode"));

                boolean islongname = false;

                // Names are cut to 19 characters, so the name plus # plus an HSN of at most 4
                // characters is never longer than 24.
                name = jrrOrderline.optJSONObject(i).optString("name");
                if (name.length() > 19) {
                    name = name.substring(0, 19);
                }

                String rawHsnCode = jrrOrderline.optJSONObject(i).optString("hsncode");
                // Only the last 4 characters of a longer HSN are kept, for example 12345678
                // becomes 5678.
                if (rawHsnCode.length() > 4) {
                    hsncode = rawHsnCode.substring(rawHsnCode.length() - 4);
                }else{
                    hsncode = jrrOrderline.optJSONObject(i).optString("hsncode");
                }
                item_hsn = name.trim() + "#" + hsncode;

                rate = jrrOrderline.optJSONObject(i).optString("rate");
                // Short rates get a single leading space whatever their length, so 9.5 becomes a
                // 4-character value, not a 5-character one.
                if (rate.length() < 5) {
                    rate = " " + rate;
                }


                qty = jrrOrderline.optJSONObject(i).optString("quantity");
                amount = jrrOrderline.optJSONObject(i).optString("amount");
                if (amount.length() < 5) {
                    amount = " " + amount;
                }

                // Serials 1 to 9 are zero-padded to two digits, so each item line starts with
                // three characters such as 01 and a space.
                if (srno <= 9) {
                    strContent.append("0" + srno + " ");
                } else {
                    strContent.append(srno + " ");
                }
                System.out.println("11strContent ========> " + strContent);


                // Three layouts: under 12 characters the name is padded to a fixed column, exactly
                // 12 uses the final else with one space, and over 12 the name wraps onto a second
                // line.
                if (item_hsn.length() < 12) {

                    strContent.append(item_hsn + " ");

                    // Example: Tea#0902 is 8 characters, so it is followed by one space and 4
                    // padding spaces, 13 columns in all.
                    int len = 12 - item_hsn.length();
                    for (int j = 0; j < len; j++) {
                        strContent.append(" ");
                    }
                } else if (item_hsn.length() > 12) {
                    // item_hsn is at most 24 characters, so this test always holds in the wrapped
                    // case.
                    if (item_hsn.length() <= 24) {

                        final String firstPart = item_hsn.substring(0, Math.min(item_hsn.length(), 12));
                        // Example: Milk 500ml#0401 gives firstPart Milk 500ml#0 and remainingstr
                        // 401; replace removes every occurrence of firstPart from the name.
                        final String remainingstr = item_hsn.replace(firstPart, "");

                        strContent.append(firstPart);
                        // Rate is right-aligned to 6 columns: length 5 gets one space, 4 two, 3
                        // three, 2 four, empty five, and length 1 one. For example 45.00 becomes a
                        // space plus 45.00.
                        if (rate.length() >= 6) {
                            strContent.append(rate);
                        } else {
                            if (rate.length() == 5) {
                                strContent.append(" " + rate);
                            } else if (rate.length() == 4) {
                                strContent.append("  " + rate);
                            } else if (rate.length() == 3) {
                                strContent.append("   " + rate);
                            } else if (rate.length() == 2) {
                                strContent.append("    " + rate);
                            } else if (rate.length() < 1) {
                                strContent.append("     " + rate);
                            } else {
                                strContent.append(" " + rate);
                            }
                        }

                        // Quantities of one character get two leading spaces and all others one,
                        // so 5 prints as two spaces and 5.
                        if (qty.length() >= 3) {
                            strContent.append(" " + qty);
                        } else {

                            if (qty.length() == 2) {
                                strContent.append(" " + qty);
                            } else if (qty.length() == 1) {
                                strContent.append("  " + qty);
                            } else {
                                strContent.append(" " + qty);
                            }
                        }

                        // Amounts shorter than 7 characters get padding chosen by the rate's
                        // length, not the amount's: rate length 4 or 3 adds two spaces, under 2
                        // adds five, and the rest add one.
                        if (amount.length() >= 7) {
                            strContent.append(amount);
                        } else {

                            if (rate.length() == 6) {
                                strContent.append(" " + amount);
                            } else if (rate.length() == 5) {
                                strContent.append(" " + amount);
                            } else if (rate.length() == 4) {
                                strContent.append("  " + amount);
                            } else if (rate.length() == 3) {
                                strContent.append("  " + amount);
                            } else if (rate.length() < 2) {
                                strContent.append("     " + amount);
                            } else {
                                strContent.append(" " + amount);
                            }
                        }

                        // This flag makes the shared rate/qty/amount block below skip this item,
                        // because the wrapped branch already printed those columns.
                        islongname = true;

                        // The continuation line starts with three spaces so the rest of the name
                        // sits under the name column, after the serial number.
                        strContent.append("\n");
                        strContent.append("   ");

                        // Because item_hsn is at most 24 characters, the remainder is at most 12
                        // and always takes this branch, followed by one space.
                        if (remainingstr.length() <= 12) {
                            strContent.append(remainingstr + " ");
                            int len = 12 - remainingstr.length();
                            for (int j = 0; j < len; j++) {
                                strContent.append("");
                            }
                        }

                    }
                    // item_hsn is longer than 12 here, so len is negative and the loop adds no
                    // padding; only the newline ends the wrapped item.
                    strContent.append("\n");
                    int len = 12 - item_hsn.length();
                    for (int j = 0; j < len; j++) {
                        strContent.append(" ");
                    }

                } else {
                    strContent.append(item_hsn + " ");
                }


                // Names of 12 characters or fewer get their columns here: rate, a quantity
                // zero-padded to two characters (5 becomes 05), then the amount and a newline.
                if (!islongname) {
                    strContent.append(rate + " ");

                    if (String.valueOf(qty).length() > 1) {
                        strContent.append(qty + " ");
                    } else {
                        strContent.append("0" + qty + " ");
                    }
                    strContent.append(amount + "");
                    strContent.append("\n");
                }

                srno = srno + 1;

            }


            // The raw orderAmt string is kept because its character count picks the label spacing
            // below, while the doubles drive the arithmetic.
            String orderamt = json.optString("orderAmt");
            // optDouble returns NaN for a missing key, and a BigDecimal built from NaN throws
            // NumberFormatException, so a missing amount ends the receipt in the outer catch.
            Double roundAmt = json.optDouble("roundAmt");
            Double ordamt = json.optDouble("orderAmt");
            Double discamt = json.optDouble("dicountAmt");

            // Bill amount is order amount minus discount minus rounding, for example 1000 minus 50
            // minus 0.4 gives 949.6, then it is rounded to two places with half-down.
            Double TotalAmt = ordamt - discamt - roundAmt;
            TotalAmt = new BigDecimal(TotalAmt).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();


            String totalqty = json.optString("totalQuantity");


            strContent.append("--------------------------------\n");

            // Spacing is chosen from the lengths of totalQuantity and orderAmt, not of TotalAmt
            // itself: totalqty 12.0 (4 characters) with orderamt 1000.00 (7) puts 14 spaces after
            // Bill Amt.
            if (totalqty.length() == 4) {
                if (orderamt.length() == 7) {
                    strContent.append("Bill Amt" + "              " + TotalAmt + "\n");
                } else if (orderamt.length() == 8) {
                    strContent.append("Bill Amt" + "             " + TotalAmt + "\n");
                } else {
                    strContent.append("Bill Amt" + "              " + TotalAmt + "\n");
                }
            } else if (totalqty.length() == 3) {

                if (orderamt.length() == 7) {
                    strContent.append("Bill Amt" + "                " + TotalAmt + "\n");
                } else if (orderamt.length() == 8) {
                    strContent.append("Bill Amt" + "               " + TotalAmt + "\n");
                } else {
                    strContent.append("Bill Amt" + "                 " + TotalAmt + "\n");
                }

            } else {
                if (orderamt.length() == 7) {
                    strContent.append("Bill Amt" + "                 " + TotalAmt + "\n");
                } else if (orderamt.length() == 8) {
                    strContent.append("Bill Amt" + "                " + TotalAmt + "\n");
                } else {
                    strContent.append("Bill Amt" + "                  " + TotalAmt + "\n");
                }
            }


            if (isgst) {

                // The discount line appears only when the amount is non-zero, with minus signs
                // removed; a Double of -50.0 prints as 50.0.
                if (discamt != 0) {

                    if (String.valueOf(discamt).length() == 7) {
                        strContent.append(json.optString("dicountName") + "               " + String.valueOf(discamt).replace("-", "") + "\n");
                    } else {

                        if (orderamt.length() == 6) {
                            strContent.append(json.optString("dicountName") + "                " + String.valueOf(discamt).replace("-", "") + "\n");

                        } else {
                            strContent.append(json.optString("dicountName") + "               " + String.valueOf(discamt).replace("-", "") + "\n");
                        }
                    }
                }


                strContent.append("--------------------------------\n");
                strContent.append("Tax Details" + "\n");
                strContent.append("--------------------------------\n");


                // Taxable value shows the raw orderAmt string; the spacing narrows as it grows
                // from 7 to 8 characters.
                if (orderamt.length() == 7) {
                    strContent.append("Taxable value" + "            " + orderamt + "\n");
                } else if (orderamt.length() == 8) {
                    strContent.append("Taxable value" + "           " + orderamt + "\n");
                } else {
                    strContent.append("Taxable value" + "             " + orderamt + "\n");
                }
                strContent.append("--------------------------------\n");

                String taxName;
                String taxAmt;

                // Each tax line is indented 5 spaces, with one space fewer when the amount has 7
                // or more characters. A missing tax array throws into the outer catch and ends the
                // receipt.
                JSONArray taxLines = json.optJSONArray("tax");
                for (int i = 0; i < taxLines.length(); i++) {
                    taxLines = json.optJSONArray("tax");
                    taxName = taxLines.optJSONObject(i).optString("taxName");
                    System.out.println("taxName =======> " + taxName);
                    taxAmt = taxLines.optJSONObject(i).optString("taxAmt");
                    System.out.println("taxAmt =======> " + taxAmt);

                    if (taxAmt.length() >= 7) {

                        strContent.append("     " + taxName + "         ");
                        strContent.append("    " + taxAmt + "\n");
                    } else {
                        strContent.append("     " + taxName + "          ");
                        strContent.append("    " + taxAmt + "\n");

                    }
                }

                strContent.append("--------------------------------\n");

            }

            // The rounding line appears only when it is non-zero, and its spacing is chosen from
            // the discount and order amount lengths, like the discount line.
            if (roundAmt != 0) {
                if (String.valueOf(discamt).length() == 7) {
                    strContent.append(json.optString("roundName") + "                 " + roundAmt + "\n");
                } else {

                    if (orderamt.length() == 6) {
                        strContent.append(json.optString("roundName") + "                  " + roundAmt + "\n");
                    } else {
                        strContent.append(json.optString("roundName") + "                 " + roundAmt + "\n");
                    }
                }
            }


            // Grand total is printed from the raw string without rounding, while Bill Amt above is
            // computed and rounded.
            String grandtotal = json.optString("grandTotal");


            if (grandtotal.length() == 7) {
                strContent.append("Grand Total" + "              " + grandtotal + "\n");
            } else if (grandtotal.length() == 8) {
                strContent.append("Grand Total" + "             " + grandtotal + "\n");
            } else {
                strContent.append("Grand Total" + "               " + grandtotal + "\n");
            }


            // Its own try means a missing or non-numeric Home.outstandingAmt or grandTotal drops
            // just the outstanding line, though the separator above is already written.
            try {
                strContent.append("--------------------------------\n");
                // Outstanding is the previous balance plus this bill, for example 1200.50 plus
                // 949.60 gives 2150.1 after two-place rounding.
                strContent.append("Outstanding Amt" + "         " + new BigDecimal(Double.parseDouble(Home.outstandingAmt) + Double.parseDouble(grandtotal))
                        .setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue() + "\n");
            } catch (Exception e) {
                e.printStackTrace();
            }


            strContent.append("--------------------------------\n" + "Salesman"+"           " + json.optString("salesman") + "\n--------------------------------\n");

            try {

                // Terms longer than 26 characters are cut into 26-character chunks, the first
                // numbered and the rest indented 3 spaces. A 60-character term gives chunks 0 to
                // 26 and 26 to 52, then the tail 52 to 60. A missing terms array is caught here,
                // and the receipt continues.
                for (int i = 0; i < json.optJSONArray("terms").length(); i++) {

                    if (json.optJSONArray("terms").get(i).toString().length() > 26) {
                        int start = 0;
                        int end = 26;

                        for (int j = 0; j < json.optJSONArray("terms").get(i).toString().length() / 26; j++) {

                            if (j == 0) {
                                strContent.append((i + 1) + ". " + json.optJSONArray("terms").get(i).toString().substring(start, end) + "\n");
                            } else {
                                strContent.append("   " + json.optJSONArray("terms").get(i).toString().substring(start, end) + "\n");
                            }
                            start = end;
                            end = end + 26;
                        }

                        if (json.optJSONArray("terms").get(i).toString().length() < end) {
                            end = json.optJSONArray("terms").get(i).toString().length();
                            strContent.append("   " + json.optJSONArray("terms").get(i).toString().substring(start, end) + "\n");

                        }

                    } else {
                        strContent.append((i + 1) + ". " + json.optJSONArray("terms").get(i) + "\n");
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The thank-you line is followed by two lines of 32 spaces, which close the printed
            // receipt.
            strContent.append("--------- Thank You ----------\n                                \n                                \n");
            // The file copy is encoded as UTF-8, while mHandler sends the same text to the
            // printer as GBK. Bytes match only for ASCII text.
            byte[] receiptBytes = strContent.toString().getBytes("UTF-8");
            System.out.println("22strContent ========> " + receiptBytes);

            // The same text as strContent is written to the file; the streams are closed only
            // after the write succeeds.
            dos.write(receiptBytes);
            dos.close();
            fos.close();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
