/*
 * Shows a dashboard grid of menu cards in a RecyclerView, built from a JSONArray whose entries
 * carry a "key" that identifies the menu action and a "name" used as the visible label. Binding
 * picks an icon for each key and sets the label. Tapping a card maps the same key to a fragment
 * class and sets static fields on Home: the fragment reference, Home.flag and Home.formFlag. Some
 * keys also clear cart entries in SharedPref. The fragment then replaces the content of R.id.frame
 * through Home's support fragment manager. All of this state is written before the transaction is
 * committed, and a branch that leaves a Home field unset keeps whatever value an earlier tap
 * stored there.
 */
package com.taltator.atserp_cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.fragment.DailySalesEdit;
import com.taltator.atserp_cloud.fragment.DailySalesFragment;
import com.taltator.atserp_cloud.fragment.DirectPaymentFragment;
import com.taltator.atserp_cloud.fragment.GoodsReturn;
import com.taltator.atserp_cloud.fragment.HistoryFragment;
import com.taltator.atserp_cloud.fragment.NewPaymentFragment;
import com.taltator.atserp_cloud.fragment.OrdersListFragment;
import com.taltator.atserp_cloud.fragment.PurchaseInvoiceFragment;
import com.taltator.atserp_cloud.fragment.Reminder;
import com.taltator.atserp_cloud.fragment.ReminderList;
import com.taltator.atserp_cloud.fragment.ReportSales;
import com.taltator.atserp_cloud.fragment.SalesFragment;
import com.taltator.atserp_cloud.fragment.SalesInvoiceFragment;
import com.taltator.atserp_cloud.fragment.StockListFragment;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.SharedPref;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter holding one card per JSON entry; the icon chain in onBindViewHolder and the navigation
 * chain in its click listener are keyed by the same strings, so adding a menu item means adding a
 * branch to both.
 */
public class AdapterDashboardListItem extends RecyclerView.Adapter<AdapterDashboardListItem.ViewHolder> {

    CallWebService service;
    Context context;
    /**
     * Menu entries from the caller; position i in the list is entry i here, and getItemCount
     * reports its length, so the array must not change size without the adapter being notified.
     */
    JSONArray jsonArray;
    String studentId = "";
    /**
     * Used only by the click handler to reset cart-like stored values (CART, PURCHASE_CART,
     * SALES_INVOICE_CART, DAILY_SALES_CART, PRODUCT_INFO) to empty strings before a new entry
     * screen opens.
     */
    SharedPref sp;



    /**
     * The Activity is kept as the adapter's Context; the click handler later casts it back to
     * Activity for overridePendingTransition, which is why the constructor takes an Activity
     * rather than any Context.
     */
    public AdapterDashboardListItem(Activity activity, JSONArray jsonArray) {
        context = activity;
        service = new CallWebService(context);
        this.jsonArray = jsonArray;
        sp = new SharedPref(this.context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the item view itself; passing parent
        // still lets the layout's own layout params apply.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_list, parent, false);

        ViewHolder vh = new ViewHolder(v);
        // Stores the holder on its root view so code with only the View can reach the holder via
        // getTag.
        v.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // optJSONObject returns null when the entry at this position is missing or not an object;
        // later optString calls then throw, which the surrounding catch blocks absorb, leaving a
        // card with no icon change, no label and a click that does nothing.
        JSONObject jsonObject = jsonArray.optJSONObject(position);
        // Marking the holder non-recyclable means each bound row keeps its own view and is never
        // reused for another position, so icon and label never carry over from a previous entry;
        // with a long menu this keeps more views alive.
        holder.setIsRecyclable(false);
        try {
            // Keys are compared case-insensitively against the whole string, so "Sales Invoice"
            // and "Sales Invoice Edit" never match each other; the first matching branch wins, and
            // an unknown key leaves the image the layout inflated with.
            if (jsonObject.optString("key").equalsIgnoreCase("Standard Order")) {
                // The four entry-form keys (Standard Order, POS Order, Create Delivery Challan,
                // Goods Receipt) all use the bill drawable.
                holder.img.setImageResource(R.drawable.bill);
            } else if (jsonObject.optString("key").equalsIgnoreCase("POS Order")) {
                holder.img.setImageResource(R.drawable.bill);
            } else if (jsonObject.optString("key").equalsIgnoreCase("Create Delivery Challan")) {
                holder.img.setImageResource(R.drawable.bill);
            } else if (jsonObject.optString("key").equalsIgnoreCase("Goods Receipt")) {
                holder.img.setImageResource(R.drawable.bill);
            } else if (jsonObject.optString("key").equalsIgnoreCase("Collection")) {
                holder.img.setImageResource(R.drawable.collection);
            } else if (jsonObject.optString("key").equalsIgnoreCase("History")) {
                holder.img.setImageResource(R.drawable.history);
            } else if (jsonObject.optString("key").equalsIgnoreCase("Stock")) {
                holder.img.setImageResource(R.drawable.stock);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Purchase Invoice")) {
                holder.img.setImageResource(R.drawable.purchase_invoice);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Sales Invoice")) {
                holder.img.setImageResource(R.drawable.sales_invoice);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Sales Invoice Edit")) {
                holder.img.setImageResource(R.drawable.sales_invoice);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Payment")) {
                holder.img.setImageResource(R.drawable.payment);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("DSR")) {
                holder.img.setImageResource(R.drawable.dsr);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("DSR List")) {
                holder.img.setImageResource(R.drawable.dsr);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Distributor Sales")) {
                holder.img.setImageResource(R.drawable.analytics);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Stock Position")) {
                holder.img.setImageResource(R.drawable.analytics);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Stock and Sale")) {
                holder.img.setImageResource(R.drawable.analytics);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Salesman Sales")) {
                holder.img.setImageResource(R.drawable.analytics);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Productwise Sales")) {
                holder.img.setImageResource(R.drawable.analytics);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Inward Stock")) {
                holder.img.setImageResource(R.drawable.analytics);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("GRR")) {
                holder.img.setImageResource(R.drawable.dsr);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("GRR List")) {
                holder.img.setImageResource(R.drawable.dsr);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Reminder")) {
                holder.img.setImageResource(R.drawable.reminder);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Reminder List")) {
                holder.img.setImageResource(R.drawable.reminder_list);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Sales Invoice List")) {
                holder.img.setImageResource(R.drawable.dsr);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Sales Invoice Edit List")) {
                holder.img.setImageResource(R.drawable.dsr);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Purchase Invoice List")) {
                holder.img.setImageResource(R.drawable.dsr);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Delivery Challan Mobile")) {
                holder.img.setImageResource(R.drawable.dsr);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Goods Receipt List")) {
                holder.img.setImageResource(R.drawable.dsr);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Sales Order List")) {
                holder.img.setImageResource(R.drawable.dsr);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Purchase Order List")) {
                holder.img.setImageResource(R.drawable.dsr);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Invoice List_F")) {
                holder.img.setImageResource(R.drawable.dsr);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Invoice List_C")) {
                holder.img.setImageResource(R.drawable.dsr);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Delivery Challan_F")) {
                holder.img.setImageResource(R.drawable.dsr);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Goods Receipt_F")) {
                holder.img.setImageResource(R.drawable.dsr);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Order List_F")) {
                holder.img.setImageResource(R.drawable.dsr);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Order List_C")) {
                holder.img.setImageResource(R.drawable.dsr);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Sales Report_A")) {
                holder.img.setImageResource(R.drawable.analytics);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Sales Report_C")) {
                holder.img.setImageResource(R.drawable.analytics);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Purchase Report_A")) {
                holder.img.setImageResource(R.drawable.analytics);
            }
            else if (jsonObject.optString("key").equalsIgnoreCase("Purchase Report_F")) {
                holder.img.setImageResource(R.drawable.analytics);
            }
        } catch (Exception e) {
        }
        // optString returns an empty string when "name" is absent, so a missing name gives a blank
        // label rather than an exception; the catch only fires when jsonObject itself is null.
        try {
            holder.lbl.setText(jsonObject.optString("name"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The listener captures this row's jsonObject, so each card navigates by its own key even
        // though the icon chain and this chain are evaluated separately.
        holder.card.setOnClickListener(new View.OnClickListener() {
            // Each branch below creates a fresh fragment, publishes it on Home and sets the flags;
            // if a step inside a branch throws, the branch returns before the transaction, so the
            // screen does not change but any Home fields assigned before the failure stay
            // assigned.
            @Override
            public void onClick(View v) {
                try {
                    // Pick the screen for this menu key, then show it in the home frame
                    Fragment fragment = null;

                    // Four keys share SalesFragment and differ only by Home.flag and
                    // Home.formFlag; for example "Create Delivery Challan" sets both flags to
                    // "Delivery Challan", not to the key text. Clearing "CART" makes each new form
                    // start with an empty cart.
                    if(jsonObject.optString("key").equalsIgnoreCase("Standard Order")){
                        Home.flag = "Standard Order";
                        fragment = new SalesFragment();
                        try {
                            Home.salesFragment = (SalesFragment) fragment;
                            sp.writeString("CART","");
                            Home.formFlag = "Standard Order";
                        }catch (Exception ex){
                            return;
                        }
                    }else if(jsonObject.optString("key").equalsIgnoreCase("POS Order")){
                        Home.flag = "POS Order";
                        fragment = new SalesFragment();
                        try {
                            Home.salesFragment = (SalesFragment) fragment;
                            sp.writeString("CART","");
                            Home.formFlag = "POS Order";
                        }catch (Exception ex){
                            return;
                        }
                    }else if(jsonObject.optString("key").equalsIgnoreCase("Create Delivery Challan")){
                        Home.flag = "Delivery Challan";
                        fragment = new SalesFragment();
                        try {
                            Home.salesFragment = (SalesFragment) fragment;
                            sp.writeString("CART","");
                            Home.formFlag = "Delivery Challan";
                        }catch (Exception ex){
                            return;
                        }
                    }else if(jsonObject.optString("key").equalsIgnoreCase("Goods Receipt")){
                        Home.flag = "Goods Receipt";
                        fragment = new SalesFragment();
                        try {
                            Home.salesFragment = (SalesFragment) fragment;
                            sp.writeString("CART","");
                            Home.formFlag = "Goods Receipt";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Collection")){
                        // Collection only stores the fragment reference; Home.flag and
                        // Home.formFlag keep the values from the last tap that set them.
                        fragment = new DirectPaymentFragment();
                        try {
                            Home.directPaymentFragment = (DirectPaymentFragment) fragment;
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Reminder")){
                        // Reminder and Reminder List each publish their own fragment field and set
                        // no flags.
                        fragment = new Reminder();
                        try {
                            Home.reminder = (Reminder) fragment;
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Reminder List")){
                        fragment = new ReminderList();
                        try {
                            Home.reminderList = (ReminderList) fragment;
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("History")){
                        fragment = new HistoryFragment();
                        try {
                            Home.historyFragment = (HistoryFragment) fragment;
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Sales Invoice List")){
                        // OrdersListFragment serves every list and most report keys. Home.flag
                        // picks the broad category (for example "Bill List" or "Order List"), and
                        // Home.formFlag picks the exact variant, such as "Sales Bill List" versus
                        // "Sales Bill Edit List".
                        fragment = new OrdersListFragment();
                        try {
                            Home.ordersListFragment = (OrdersListFragment) fragment;
                            Home.flag = "Bill List";
                            Home.formFlag = "Sales Bill List";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Sales Invoice Edit List")){
                        fragment = new OrdersListFragment();
                        try {
                            Home.ordersListFragment = (OrdersListFragment) fragment;
                            Home.flag = "Bill List";
                            Home.formFlag = "Sales Bill Edit List";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Purchase Invoice List")){
                        fragment = new OrdersListFragment();
                        try {
                            Home.ordersListFragment = (OrdersListFragment) fragment;
                            Home.flag = "Bill List";
                            Home.formFlag = "Purchase Bill List";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Delivery Challan Mobile")){
                        // Delivery Challan Mobile and Goods Receipt List set flag and formFlag to
                        // the same text, unlike the bill and order lists where the two differ.
                        fragment = new OrdersListFragment();
                        try {
                            Home.ordersListFragment = (OrdersListFragment) fragment;
                            Home.flag = "Delivery Challan List";
                            Home.formFlag = "Delivery Challan List";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Goods Receipt List")){
                        fragment = new OrdersListFragment();
                        try {
                            Home.ordersListFragment = (OrdersListFragment) fragment;
                            Home.flag = "Goods Receipt List";
                            Home.formFlag = "Goods Receipt List";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Sales Order List")){
                        fragment = new OrdersListFragment();
                        try {
                            Home.ordersListFragment = (OrdersListFragment) fragment;
                            Home.flag = "Order List";
                            Home.formFlag = "Sales Order List";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Purchase Order List")){
                        fragment = new OrdersListFragment();
                        try {
                            Home.ordersListFragment = (OrdersListFragment) fragment;
                            Home.flag = "Order List";
                            Home.formFlag = "Purchase Order List";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Invoice List_F")){
                        // The _F and _C keys reuse the broad flags and put the key-derived variant
                        // in formFlag, for example Invoice List_F giving flag "Bill List" and
                        // formFlag "Bill List_F".
                        fragment = new OrdersListFragment();
                        try {
                            Home.ordersListFragment = (OrdersListFragment) fragment;
                            Home.flag = "Bill List";
                            Home.formFlag = "Bill List_F";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Invoice List_C")){
                        fragment = new OrdersListFragment();
                        try {
                            Home.ordersListFragment = (OrdersListFragment) fragment;
                            Home.flag = "Bill List";
                            Home.formFlag = "Bill List_C";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Delivery Challan_F")){
                        fragment = new OrdersListFragment();
                        try {
                            Home.ordersListFragment = (OrdersListFragment) fragment;
                            Home.flag = "Delivery Challan List";
                            Home.formFlag = "Delivery Challan_F";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Goods Receipt_F")){
                        fragment = new OrdersListFragment();
                        try {
                            Home.ordersListFragment = (OrdersListFragment) fragment;
                            Home.flag = "Goods Receipt List";
                            Home.formFlag = "Goods Receipt_F";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Order List_F")){
                        fragment = new OrdersListFragment();
                        try {
                            Home.ordersListFragment = (OrdersListFragment) fragment;
                            Home.flag = "Order List";
                            Home.formFlag = "Order List_F";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Order List_C")){
                        fragment = new OrdersListFragment();
                        try {
                            Home.ordersListFragment = (OrdersListFragment) fragment;
                            Home.flag = "Order List";
                            Home.formFlag = "Order List_C";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Sales Report_C")){
                        fragment = new OrdersListFragment();
                        try {
                            Home.ordersListFragment = (OrdersListFragment) fragment;
                            Home.flag = "Sales report";
                            Home.formFlag = "Sales Report_C";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Sales Report_A")){
                        fragment = new OrdersListFragment();
                        try {
                            Home.ordersListFragment = (OrdersListFragment) fragment;
                            Home.flag = "Sales Report";
                            Home.formFlag = "Sales Report_A";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Purchase Report_F")){
                        fragment = new OrdersListFragment();
                        try {
                            Home.ordersListFragment = (OrdersListFragment) fragment;
                            Home.flag = "Purchase Report";
                            Home.formFlag = "Purchase Report_F";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Purchase Report_A")){
                        fragment = new OrdersListFragment();
                        try {
                            Home.ordersListFragment = (OrdersListFragment) fragment;
                            Home.flag = "Purchase Report";
                            Home.formFlag = "Purchase Report_A";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Stock")){
                        // Stock passes its parameter through fragment arguments instead of Home
                        // flags; priceListVersionId is set to an empty string, and no Home flag is
                        // touched.
                        fragment = new StockListFragment();
                        try {
                            Home.stockListFragment  = (StockListFragment) fragment;
                            Bundle args = new Bundle();
                            args.putString("priceListVersionId","");
                            fragment.setArguments(args);
                        }catch (Exception ex){
                            return;
                        }
                    }else if(jsonObject.optString("key").equalsIgnoreCase("Purchase Invoice")){
                        // Purchase Invoice clears PURCHASE_CART and sets formFlag to "Sales Bill",
                        // the same value the Sales Invoice branch uses, so formFlag alone does not
                        // tell the two screens apart.
                        fragment = new PurchaseInvoiceFragment();
                        try {
                            Home.purchaseInvoiceFragment = (PurchaseInvoiceFragment) fragment;
                            sp.writeString("PURCHASE_CART","");
                            Home.formFlag = "Sales Bill";
                        }catch (Exception ex){
                            return;
                        }
                    }else if(jsonObject.optString("key").equalsIgnoreCase("Sales Invoice")){
                        // Sales Invoice and Sales Invoice Edit share SalesInvoiceFragment and the
                        // SALES_INVOICE_CART reset; only formFlag ("Sales Bill" versus "Sales Bill
                        // Edit") differs.
                        fragment = new SalesInvoiceFragment();
                        try {
                            Home.salesInvoiceFragment = (SalesInvoiceFragment) fragment;
                            sp.writeString("SALES_INVOICE_CART","");
                            Home.formFlag = "Sales Bill";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Sales Invoice Edit")){
                        fragment = new SalesInvoiceFragment();
                        try {
                            Home.salesInvoiceFragment = (SalesInvoiceFragment) fragment;
                            sp.writeString("SALES_INVOICE_CART","");
                            Home.formFlag = "Sales Bill Edit";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Payment")){
                        // Payment publishes NewPaymentFragment without resetting any stored value
                        // or flag.
                        fragment = new NewPaymentFragment();
                        try {
                            Home.newPaymentFragment = (NewPaymentFragment) fragment;
                        }catch (Exception ex){
                            return;
                        }
                    }else if(jsonObject.optString("key").equalsIgnoreCase("DSR")){
                        // DSR clears both DAILY_SALES_CART and PRODUCT_INFO, so a new daily sales
                        // entry starts with no stored cart and no stored product info.
                        fragment = new DailySalesFragment();
                        try {
                            Home.dailySalesFragment = (DailySalesFragment) fragment;
                            sp.writeString("DAILY_SALES_CART","");
                            sp.writeString("PRODUCT_INFO","");
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("DSR List")){
                        // DSR List and GRR List open the same DailySalesEdit class and are told
                        // apart only by Home.flag, "DSR List" or "GRR List".
                        fragment = new DailySalesEdit();
                        try {
                            Home.dailySalesEdit = (DailySalesEdit) fragment;
                            Home.flag = "DSR List";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("GRR")){
                        // GRR opens GoodsReturn and sets no flags, whereas its list key GRR List
                        // goes to DailySalesEdit.
                        fragment = new GoodsReturn();
                        try {
                            Home.goodsReturn = (GoodsReturn) fragment;
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("GRR List")){
                        fragment = new DailySalesEdit();
                        try {
                            Home.dailySalesEdit = (DailySalesEdit) fragment;
                            Home.flag = "GRR List";
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Distributor Sales")){
                        // The six report keys share ReportSales and pass the report name under the
                        // "Call" argument, for example "Stock Position"; setArguments runs before
                        // the fragment is added, as fragment arguments require.
                        fragment = new ReportSales();
                        try {
                            Home.reportSales = (ReportSales) fragment;
                            Bundle args = new Bundle();
                            args.putString("Call","Distributor Sales");
                            fragment.setArguments(args);
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Stock Position")){
                        fragment = new ReportSales();
                        try {
                            Home.reportSales = (ReportSales) fragment;
                            Bundle args = new Bundle();
                            args.putString("Call","Stock Position");
                            fragment.setArguments(args);
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Stock and Sale")){
                        fragment = new ReportSales();
                        try {
                            Home.reportSales = (ReportSales) fragment;
                            Bundle args = new Bundle();
                            args.putString("Call","Stock and Sale");
                            fragment.setArguments(args);
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Salesman Sales")){
                        fragment = new ReportSales();
                        try {
                            Home.reportSales = (ReportSales) fragment;
                            Bundle args = new Bundle();
                            args.putString("Call","Salesman Sales");
                            fragment.setArguments(args);
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Productwise Sales")){
                        fragment = new ReportSales();
                        try {
                            Home.reportSales = (ReportSales) fragment;
                            Bundle args = new Bundle();
                            args.putString("Call","Productwise Sales");
                            fragment.setArguments(args);
                        }catch (Exception ex){
                            return;
                        }
                    }
                    else if(jsonObject.optString("key").equalsIgnoreCase("Inward Stock")){
                        fragment = new ReportSales();
                        try {
                            Home.reportSales = (ReportSales) fragment;
                            Bundle args = new Bundle();
                            args.putString("Call","Inward Stock");
                            fragment.setArguments(args);
                        }catch (Exception ex){
                            return;
                        }
                    }

                    // Reached after every branch; a key with no branch arrives here with fragment
                    // still null, and any exception from this point is swallowed by the outer
                    // catch, so the tap leaves the screen as it was.
                    FragmentTransaction fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
                    // The four animations are enter, exit, pop-enter and pop-exit, so going back
                    // plays the same slide as going forward.
                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    // Replacing the frame's content and adding the transaction to the back stack
                    // lets the back button return to the dashboard; every screen is tagged "Home"
                    // whatever its type.
                    fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("home");
                    // commitAllowingStateLoss commits even after the activity has saved its state
                    // instead of throwing IllegalStateException, at the cost that this transaction
                    // may be missing if the activity is later restored.
                    fragmentTransaction.commitAllowingStateLoss();
                    ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);


                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * One card per array entry, including entries that are not objects, which bind as blank cards.
     */
    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    /**
     * Only delegates to the base class; nothing adapter-specific happens on attach.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the label, icon and clickable card of one dashboard item, looked up once per inflated
     * view so binding does no repeated findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView lbl;
        ImageView img;
        CardView card;

        public ViewHolder(View convertView) {
            super(convertView);
            // The ids lbl, img and menu_card must exist in R.layout.dashboard_list; the card, not
            // the whole item view, receives the click listener set in onBindViewHolder.
            lbl = (TextView) convertView.findViewById(R.id.lbl);
            img = (ImageView) convertView.findViewById(R.id.img);
            card = (CardView) convertView.findViewById(R.id.menu_card);

        }

    }
}
