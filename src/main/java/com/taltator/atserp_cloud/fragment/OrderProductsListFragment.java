/*
 * Shows the lines of one bill, order, delivery challan or goods receipt, passed in as a JSON
 * string argument, in a list whose layout and editability depend on the static Home.flag,
 * Home.formFlag and the document's status. Users can append products picked from a dialog fed by a
 * cached catalogue, edit quantities, and confirm an update, completion or delivery; each of these
 * posts a JSON request to a server endpoint chosen from the same flags. The array held by
 * Adapter_Product_List is the shared working copy: text watchers write quantities into its line
 * objects and the submit methods read them back. A separate path prints a receipt: makeFiletxt
 * fills strContent and saves a UTF-8 copy to external storage, showDialog and onActivityResult
 * pick and connect a Bluetooth printer, and mHandler sends strContent once the connection reports
 * connected.
 */
package com.taltator.atserp_cloud.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner classes are non-static, so the adapters and the product dialog read this fragment's
 * fields, such as adapter_product_list and order_Status, directly.
 */
public class OrderProductsListFragment extends Fragment{

    CallWebService service;
    View view;
    SharedPref sp;
    RecyclerView lineList;
    android.support.v7.widget.RecyclerView.LayoutManager lineLayoutManager;
    /**
     * Parsed from the "details" argument in onCreateView; its bpartnerId or bPartnerId, status,
     * vehicleNo and inOutOrderId values feed the button handlers and the request bodies.
     */
    JSONObject document;
    /**
     * Its array is the working list of lines: quantity edits and products added through
     * ProductDialog land in it, and updateOrder, completeOrder and showProductsList read it
     * through getData.
     */
    Adapter_Product_List adapter_product_list;
    /**
     * Only its invoiceID is read here, sent as orderId in the update and complete requests and as
     * invoiceId in deliverOrder.
     */
    Adapter_Orders_Lists adapter_orders_lists;
    LinearLayout seachlay,editlay, deliveryLayout, orderDoneLayout;
    Button addproduct,complete, orderDone, update,deliver;
    TextView totalamt;
    String cartType;
    JSONArray productsLines;
    /**
     * Static, so one value is shared by all instances; onCreateView sets it to CO or DR, and the
     * list adapter shows an editable quantity box only for DR in the delivery challan and goods
     * receipt views.
     */
    public static String order_Status = "";
    EditText desc;
    BluetoothDevice con_dev = null;
    /**
     * Static connection object created in showDialog with mHandler as its callback;
     * onActivityResult connects it to the chosen device and mHandler writes the receipt through
     * it.
     */
    public static BluetoothService mService = null;
    /**
     * Holds the receipt text built by makeFiletxt, which mHandler sends to the printer once
     * connected. makeFiletxt clears it first, so it holds one receipt.
     */
    StringBuilder strContent = new StringBuilder();
    /**
     * Request code for the system enable-Bluetooth prompt, kept apart from REQUEST_CONNECT_DEVICE
     * (1) so onActivityResult can tell the two results apart.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Inflates the same layout again into the view field and repeats the options-menu request
     * before handing the change to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = layoutInflater.inflate(R.layout.dailysalesedit, null);
        setHasOptionsMenu(true);
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Asks to take part in the options menu before the superclass runs its own creation steps.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }
    /**
     * Looks up the widgets, parses the document, picks which JSON lines to show and which button
     * rows to reveal from Home.flag, Home.formFlag and the document status, then wires the four
     * confirmation buttons.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dailysalesedit, container, false);
        service = new CallWebService(getActivity());
        sp = new SharedPref(getActivity());
        Home.mToolbar.setTitle("Product List");
        lineList = (RecyclerView)view.findViewById(R.id.product_list);
        lineList.setHasFixedSize(true);
        lineLayoutManager = new LinearLayoutManager(getActivity());
        lineList.setLayoutManager(lineLayoutManager);
        seachlay = (LinearLayout)view.findViewById(R.id.lay);
        editlay = (LinearLayout)view.findViewById(R.id.editlay);
        addproduct = (Button)view.findViewById(R.id.addproduct);

        complete =(Button)view.findViewById(R.id.complete);
        orderDone =(Button)view.findViewById(R.id.orderDone);
        desc = (EditText)view.findViewById(R.id.description);

        update = (Button)view.findViewById(R.id.update);
        deliveryLayout = (LinearLayout)view.findViewById(R.id.deliverLayout);
        orderDoneLayout = (LinearLayout)view.findViewById(R.id.orderdone);
        deliver = (Button)view.findViewById(R.id.deliver);
        // The update button is relabelled Submit; it leads to updateOrder, which sends the lines
        // without marking the update complete.
        update.setText("Submit");
        // The search row and the description box are hidden in every mode, and nothing later in
        // this class shows them again.
        seachlay.setVisibility(View.GONE);
        desc.setVisibility(View.GONE);
        productsLines = new JSONArray();
        // Adds products: first posts a request for the partner's customer details, then opens the
        // product picker with the cached catalogue minus the products already listed.
        addproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String BpartnerId = null;
                    // The partner id may arrive under either spelling; bpartnerId is checked
                    // first, and if neither key exists BpartnerId stays null.
                    if (document.has("bpartnerId")){
                        BpartnerId = document.optString("bpartnerId");
                    } else if (document.has("bPartnerId")){
                        BpartnerId = document.optString("bPartnerId");
                    }

                        // The return value is not used, and the picker opens straight after this
                        // call.
                        service.makeJsonObjectRequestPost(Constants.BASE_URL+"getCustomerDetails", new JSONObject().put("bpartnerid",BpartnerId).put("isCustomer","Y"),true);
                        // SALESEDITPRODUCTS in SharedPref must hold a JSON array string; otherwise
                        // the parse throws after the request above was already sent, and the catch
                        // below only prints the trace, so no picker appears.
                        showProductsList(new JSONArray(sp.readString("SALESEDITPRODUCTS")));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replaces the Product List title set above, so Edit/Update is what the toolbar shows once
        // this method returns.
        Home.mToolbar.setTitle("Edit/Update");
        lineList = (RecyclerView)view.findViewById(R.id.product_list);


        lineList.setHasFixedSize(true);
        lineLayoutManager = new LinearLayoutManager(getActivity());
        lineList.setLayoutManager(lineLayoutManager);
        totalamt = (TextView)view.findViewById(R.id.totalamt);

            try {
    // The "details" argument must hold a JSON object string. If it is missing or unparsable, the
    // catch below shows a toast, no adapter is set and document stays null.
    document = new JSONObject(getArguments().getString("details"));


    // Bill List: for Sales Bill Edit List, a CO document shows the order-done row only when
    // Home.orderDeliver is Order Draft, a DR document shows the delivery row, and any other status
    // hides the edit row; the lines come from orderLines.
    if (Home.flag.equalsIgnoreCase("Bill List")){
                    try {
                        if (Home.formFlag.equalsIgnoreCase("Sales Bill Edit List")){
                            if (document.optString("status").equalsIgnoreCase("CO")){
                                if (Home.orderDeliver.equalsIgnoreCase("Order Draft")){
                                    orderDoneLayout.setVisibility(View.VISIBLE);
                                    order_Status = "CO";
                                }else{
                                    orderDoneLayout.setVisibility(View.GONE);
                                    order_Status = "CO";
                                }

                            } else if (document.optString("status").equalsIgnoreCase("DR")){
                                orderDoneLayout.setVisibility(View.GONE);
                                deliveryLayout.setVisibility(View.VISIBLE);
                                order_Status = "DR";
                            }else {
                                editlay.setVisibility(View.GONE);
                                order_Status = "CO";
                            }
                        }
                        // Runs after the status branches, so every Bill List document ends with
                        // order_Status CO; the DR case above only changes which rows are visible.
                        order_Status = "CO";
                        // orderLines must be a JSON array here; optJSONArray gives null otherwise,
                        // and the adapter keeps whatever it is given as its list.
                        adapter_product_list = new Adapter_Product_List(getActivity(), document.optJSONArray("orderLines"));
                        lineList.setAdapter(adapter_product_list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(Home.flag.equalsIgnoreCase("Delivery Challan List")){
                    try {

                            if (document.optString("status").equalsIgnoreCase("DR")){
                                editlay.setVisibility(View.VISIBLE);
                                order_Status = "DR";
                            }else {
                                editlay.setVisibility(View.GONE);
                                order_Status = "CO";
                            }

                        adapter_product_list = new Adapter_Product_List(getActivity(), document.optJSONArray("inOutOrderLines"));

                        lineList.setAdapter(adapter_product_list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else if (Home.flag.equalsIgnoreCase("Goods Receipt List")){
                    try {

                        if (document.optString("status").equalsIgnoreCase("DR")){
                            editlay.setVisibility(View.VISIBLE);
                            order_Status = "DR";
                        }else {
                            editlay.setVisibility(View.GONE);
                            order_Status = "CO";
                        }

                        adapter_product_list = new Adapter_Product_List(getActivity(), document.optJSONArray("inOutOrderLines"));

                        lineList.setAdapter(adapter_product_list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else if (Home.flag.equalsIgnoreCase("Order List")){
                    try {
                        order_Status = "CO";
                        adapter_product_list = new Adapter_Product_List(getActivity(), document.optJSONArray("orderLines"));
                        lineList.setAdapter(adapter_product_list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            } catch (Exception e) {
                // Reached when details is missing or not JSON, and when a flag comparison outside
                // the inner try blocks throws, for example on a null Home.flag.
                e.printStackTrace();
                Toast.makeText(getActivity(),"Some Error Occurred.",Toast.LENGTH_SHORT).show();
            }








        // Each action button asks for confirmation first; the builder is not cancelable, so the
        // user must press Yes or No.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setMessage("Are you sure ?");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Sends the current lines with isUpdateComplete N.
                                updateOrder();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        });
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setMessage("Are you sure ?");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Sends the current lines with isUpdateComplete Y.
                                completeOrder();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        });
        // The order-done button, visible only for a CO Sales Bill Edit List in Order Draft mode,
        // runs the same completeOrder as the complete button.
        orderDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setMessage("Are you sure ?");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                completeOrder();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        });
        // The delivery button, shown for a DR Sales Bill Edit List, asks the server to process the
        // invoice.
        deliver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setMessage("Are you sure ?");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deliverOrder();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        });
        return view;
    }

    /**
     * Splits the adapter's lines into kept and removed ones and posts them without marking the
     * update complete. A line with qty at or below zero is dropped, and its shipmentInOutLineId
     * goes into removeLine only when non-empty; every other line gets shipmentLineId copied from
     * shipmentInOutLineId and is sent whole. Example: qty 3 with id A, qty 0 with id B and qty 0
     * with no id give lines [line A] and removeLine [B].
     */
    private void updateOrder() {
            // Any exception, such as a null document or adapter, ends the method silently: nothing
            // is sent and no message is shown.
            try {
                JSONArray orderline = new JSONArray();
                JSONArray removedline = new JSONArray();
                JSONArray totalorder = adapter_product_list.getData();
            for (int i = 0; i < adapter_product_list.getData().length(); i++){
                // optInt parses numeric strings, which is how the text watchers store qty; an
                // empty or non-numeric qty reads as 0, so the line is treated as removed.
                if (totalorder.optJSONObject(i).optInt("qty") <= 0){
                    if(!DataValidation.isNullString(totalorder.optJSONObject(i).optString("shipmentInOutLineId")))
                    removedline.put(adapter_product_list.getData().optJSONObject(i).optString("shipmentInOutLineId"));
                } else {
                    // The line object is changed in place, so the added shipmentLineId key also
                    // stays in the adapter's array after the request.
                    totalorder.optJSONObject(i).put("shipmentLineId",totalorder.optJSONObject(i).optString("shipmentInOutLineId"));
                    orderline.put(totalorder.optJSONObject(i));
                }
            }
            String BpartnerId = null;


            if (document.has("bpartnerId")){
                BpartnerId = document.optString("bpartnerId");
            } else if (document.has("bPartnerId")){
                BpartnerId = document.optString("bPartnerId");
            }
            JSONObject req = new JSONObject();

                    req.put("bpartnerid",BpartnerId);
                    // Sales bill edits send their lines as salesOrderLine and every other form as
                    // inOutLine; removeLine and the header fields are the same for all endpoints.
                    if (Home.formFlag.equalsIgnoreCase("Sales Bill Edit List")){
                        req.put("salesOrderLine",orderline);
                    }else {
                        req.put("inOutLine",orderline);
                    }
                    req.put("removeLine",removedline);
                    req.put("vehicleNo",document.optString("vehicleNo"));
                    req.put("isShipComplete", "N");
                    req.put("isUpdateComplete", "N");
                    // shipmentId comes from the document's inOutOrderId and is empty when that key
                    // is absent.
                    req.put("shipmentId",document.optString("inOutOrderId"));
                // Endpoint choice: Home.flag picks the delivery challan or the goods receipt
                // service, with isPO N or Y; otherwise Home.formFlag picks sales invoice
                // processing with isProcess N, purchase invoice creation, or order creation.
                if (Home.flag.equalsIgnoreCase("Delivery Challan List")){

                    req.put("isPO","N");
                    service.makeJsonObjectRequestPost(Constants.BASE_URL+"deliveryChallanVSE",req,true);

                }else if (Home.flag.equalsIgnoreCase("Goods Receipt List")) {
                    req.put("isPO","Y");

                    service.makeJsonObjectRequestPost(Constants.BASE_URL + "goodsReceiptVSE", req, true);
                }
                else {
                    if (Home.formFlag.equalsIgnoreCase("Sales Bill Edit List")){
                        req.put("orderId",adapter_orders_lists.invoiceID);
                        req.put("isProcess","N");
                        service.makeJsonObjectRequestPost(Constants.BASE_URL + "processSalesInvoice", req, true);
                    } else if (Home.formFlag.equalsIgnoreCase("Purchase Bill List")) {
                        req.put("isPO","Y");

                        service.makeJsonObjectRequestPost(Constants.BASE_URL + "createPurchaseInvoice", req, true);
                    }else{
                        req.put("isPO","Y");

                        service.makeJsonObjectRequestPost(Constants.BASE_URL + "createOrder", req, true);
                    }

                }


        } catch (Exception e) {
            }

    }
    /**
     * Builds the same request as updateOrder, but marks the update complete. For Sales Bill Edit
     * List each line's keys are picked per line: the id comes from shipmentInOutLineId when that
     * key exists, else orderLineId, and the quantity from addedquantity when present, else qty.
     */
    private void completeOrder() {
        try {
            JSONArray orderline = new JSONArray();
            JSONArray removedline = new JSONArray();
            JSONArray totalorder = adapter_product_list.getData();
            for (int i = 0; i < adapter_product_list.getData().length(); i++){
                String lineIdKey;
                if (totalorder.optJSONObject(i).has("shipmentInOutLineId")){
                    lineIdKey = "shipmentInOutLineId";
                }else {
                    lineIdKey = "orderLineId";
                }
                String qtyKey;
                if (totalorder.optJSONObject(i).has("addedquantity")){
                    qtyKey = "addedquantity";
                }else {
                    qtyKey = "qty";
                }
               // Sales bill lines keep their own id key and get no shipmentLineId copy; every
               // other form uses the same rule as updateOrder.
               if (Home.formFlag.equalsIgnoreCase("Sales Bill Edit List")){
                   // Example: a line with addedquantity 0 and orderLineId 77 sends 77 in
                   // removeLine, while addedquantity 2 keeps the whole line in salesOrderLine.
                   if (totalorder.optJSONObject(i).optInt(qtyKey) <= 0){
                       if(!DataValidation.isNullString(totalorder.optJSONObject(i).optString(lineIdKey)))
                           removedline.put(totalorder.optJSONObject(i).optString(lineIdKey));

                   } else {
                       // Putting the key's own value back leaves a present id unchanged, and adds
                       // the key with an empty string when orderLineId was missing.
                       totalorder.optJSONObject(i).put(lineIdKey,totalorder.optJSONObject(i).optString(lineIdKey));
                       orderline.put(totalorder.optJSONObject(i));
                   }
               }else {
                   if (totalorder.optJSONObject(i).optInt("qty") <= 0){
                       if(!DataValidation.isNullString(totalorder.optJSONObject(i).optString("shipmentInOutLineId")))
                           removedline.put(totalorder.optJSONObject(i).optString("shipmentInOutLineId"));
                   } else {
                       totalorder.optJSONObject(i).put("shipmentLineId",totalorder.optJSONObject(i).optString("shipmentInOutLineId"));
                       orderline.put(totalorder.optJSONObject(i));
                   }
               }

            }
            String BpartnerId = null;


            if (document.has("bpartnerId")){
                BpartnerId = document.optString("bpartnerId");
            } else if (document.has("bPartnerId")){
                BpartnerId = document.optString("bPartnerId");
            }
            JSONObject req = new JSONObject();
                    req.put("bpartnerid",BpartnerId);
                    req.put("vehicleNo",document.optString("vehicleNo"));
                    if (Home.formFlag.equalsIgnoreCase("Sales Bill Edit List")){
                        req.put("salesOrderLine",orderline);
                    }else {
                        req.put("inOutLine",orderline);
                    }
                    req.put("removeLine",removedline);
                    req.put("isShipComplete", "N");
                    // Y here is the only header field that differs from updateOrder.
                    req.put("isUpdateComplete", "Y");
                    req.put("shipmentId",document.optString("inOutOrderId"));
                if (Home.flag.equalsIgnoreCase("Delivery Challan List")){
                    req.put("isPO","N");

                    service.makeJsonObjectRequestPost(Constants.BASE_URL+"deliveryChallanVSE",req,true);
                }else if (Home.flag.equalsIgnoreCase("Goods Receipt List")) {
                    req.put("isPO","Y");

                    service.makeJsonObjectRequestPost(Constants.BASE_URL + "goodsReceiptVSE", req, true);
                }else {
                    if (Home.formFlag.equalsIgnoreCase("Sales Bill Edit List")){
                        req.put("orderId",adapter_orders_lists.invoiceID);
                        req.put("isProcess","N");
                        service.makeJsonObjectRequestPost(Constants.BASE_URL + "processSalesInvoice", req, true);
                    }  else if (Home.formFlag.equalsIgnoreCase("Purchase Bill List")) {
                        req.put("isPO","Y");

                        service.makeJsonObjectRequestPost(Constants.BASE_URL + "createPurchaseInvoice", req, true);
                    }else{
                        req.put("isPO","Y");

                        service.makeJsonObjectRequestPost(Constants.BASE_URL + "createOrder", req, true);
                    }

                }


        } catch (Exception e) {
        }
    }
    /**
     * Sends only isProcess Y and invoiceId to processSalesInvoice. Unlike the other two requests
     * it carries no lines, partner or vehicle, and it names the id invoiceId rather than orderId.
     * Exceptions are swallowed without a message.
     */
    public void deliverOrder(){
        try {
            JSONObject req = new JSONObject();

                    req.put("isProcess","Y");

                        req.put("invoiceId",adapter_orders_lists.invoiceID);
                        service.makeJsonObjectRequestPost(Constants.BASE_URL + "processSalesInvoice", req, true);

        } catch (Exception e) {
        }
    }


    /**
     * Shows the document's lines as one card each and, in DR delivery challan or goods receipt
     * mode, lets the user edit each line's qty. It keeps the given JSONArray itself rather than a
     * copy, so every edit and every setData call changes the array the submit methods read.
     */
    public class Adapter_Product_List extends RecyclerView.Adapter<Adapter_Product_List.ViewHolder> {
        Context context;
        JSONArray jsonArray;

        Home font = new Home();
        InputMethodManager imm;
        CallWebService service;
        SharedPref sp;
        private int selectedPosition = -1;

        public Adapter_Product_List(Activity home, JSONArray jsonArray) {
            context = home;
            this.jsonArray = jsonArray;
            System.out.println("menu" + jsonArray);
        }

        /**
         * Appends rather than replaces: 3 existing lines plus 2 new ones give 5. The caller must
         * then call notifyDataSetChanged, as ProductDialog's apply button does.
         */
        public void setData(JSONArray newLines) {
            try {
                for (int i = 0; i < newLines.length(); i++) {
                    jsonArray.put(newLines.optJSONObject(i));
                }
                System.out.println("AFTER EDIT" + jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the live array, not a copy, so callers that change its objects change what the
         * list shows.
         */
        public JSONArray getData() {
            return jsonArray;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.order_item_list_card, parent, false);
            OrderProductsListFragment.Adapter_Product_List.ViewHolder vh = new OrderProductsListFragment.Adapter_Product_List.ViewHolder(v);
            v.setTag(vh);
            return vh;
        }

        @Override
        public void onBindViewHolder(final OrderProductsListFragment.Adapter_Product_List.ViewHolder holder, final int position) {
                final JSONObject jsonObject = jsonArray.optJSONObject(position);

                // Not recyclable, so a holder is never rebound to another row; the text watcher
                // added below then stays tied to this one line object.
                holder.setIsRecyclable(false);
                String amount = "";
                String qty = "";
                // Bill List shows rate, quantity and line amount; the quantity prefers
                // addedquantity over qty.
                if (Home.flag.equalsIgnoreCase("Bill List")){
                    if (jsonObject.has("addedquantity")){
                        qty = jsonObject.optString("addedquantity");
                    } else {
                        qty = jsonObject.optString("qty");
                    }

                    if (jsonObject.has("lineNetAmount")){
                        amount = jsonObject.optString("lineNetAmount");
                    } else {
                        // Without lineNetAmount the amount is productprice times qty, and both
                        // must parse as numbers. Example: 12.5 and 3 give 37.5, scaled to 37.50,
                        // but the round trip through double and Double.toString prints 37.5.
                        BigDecimal amt = new BigDecimal(Double.parseDouble(jsonObject.optString("productprice")) * Double.parseDouble(qty)).setScale(2, RoundingMode.HALF_DOWN);
                        amount = String.valueOf(new BigDecimal(Double.toString(amt.doubleValue())));
                    }
                    // Resource id 0 clears the close icon, so rows in the three modes handled here
                    // show no remove icon.
                    holder.close.setImageResource(0);
                    holder.rateAmt.setText("Rate Rs. : " + jsonObject.optString("productprice"));
                    holder.productName.setText(jsonObject.optString("productname"));
                    holder.productQty.setText("Qty : "  +  qty);
                    holder.grossTotalAmt.setText("Amt Rs. : " + amount);

                } else if (Home.flag.equalsIgnoreCase("Order List")){

                    holder.close.setImageResource(0);
                    // Order List reads rate, addedquantity and lineNetAmount as they are, with no
                    // fallback keys.
                    holder.rateAmt.setText("Rate Rs. : " + jsonObject.optString("rate"));
                    holder.productName.setText(jsonObject.optString("productname"));
                    holder.productQty.setText("Qty : "  +  jsonObject.optString("addedquantity"));
                    holder.grossTotalAmt.setText("Amt Rs. : " + jsonObject.optString("lineNetAmount"));

                } else if (Home.flag.equalsIgnoreCase("Delivery Challan List") || Home.flag.equalsIgnoreCase("Goods Receipt List")){
                    holder.close.setImageResource(0);
                    // For a DR document the editable totalQty box replaces the fixed qty text and
                    // starts from the current qty; otherwise qty is shown read-only.
                    if (order_Status.equalsIgnoreCase("DR")){
                        holder.productQty.setVisibility(View.GONE);
                        holder.totalQty.setVisibility(View.VISIBLE);
                        holder.totalQty.setText(jsonObject.optString("qty"));
                    } else {
                        holder.productQty.setVisibility(View.VISIBLE);
                        holder.totalQty.setVisibility(View.GONE);
                        holder.productQty.setText("Qty : "  +  jsonObject.optString("qty"));
                    }

                    // In these two modes the price slot is relabelled Stock, and the amount slot
                    // shows the line's available quantity, the limit the watcher below checks
                    // against.
                    holder.rateAmt.setText("Stock : ");
                    holder.productName.setText(jsonObject.optString("productname"));
                    holder.grossTotalAmt.setText( jsonObject.optString("quantity"));

                }
                // Added after the setText above, so filling the box does not trigger it; the
                // watcher is attached in every mode.
                holder.totalQty.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        try {
                        // A value up to the available quantity is stored as a string in qty; a
                        // larger one is refused with an error mark and a toast, leaving qty
                        // unchanged. Example: with quantity 10, typing 8 stores "8" and typing 12
                        // stores nothing. An empty box throws in parseInt and is caught, so
                        // clearing the box keeps the last stored qty.
                        if (Integer.parseInt(holder.totalQty.getText().toString()) <= Integer.parseInt(jsonObject.optString("quantity"))){


                                     jsonObject.put ("qty", holder.totalQty.getText().toString());

                        } else {
                            holder.totalQty.setError("");
                            Toast.makeText(context, "Quantity cannot be greater than available",Toast.LENGTH_SHORT).show();
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {

            super.onAttachedToRecyclerView(recyclerView);
        }


        /**
         * Holds the card views from order_item_list_card; its constructor also fills the adapter's
         * imm field.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView productName,productQty,rateAmt,grossTotalAmt;
            EditText totalQty;
            ImageView close;
            CardView card;

            Home font = new Home();

            public ViewHolder(View convertView) {
                super(convertView);
                imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                productName = (TextView) convertView.findViewById(R.id.itemName);
                productQty = (TextView) convertView.findViewById(R.id.qty);
                totalQty = (EditText) convertView.findViewById(R.id.orderQty);
                rateAmt = (TextView) convertView.findViewById(R.id.itemPrice);
                grossTotalAmt = (TextView) convertView.findViewById(R.id.totalAmt);
                close = (ImageView) convertView.findViewById(R.id.close);
                card = (CardView) convertView.findViewById(R.id.menu_card);

            }

        }
    }

    /**
     * Opens the product picker with the catalogue minus every product already in the list,
     * compared by productid ignoring case.
     */
    public void showProductsList(JSONArray jsonArray) {
        try {
            ProductDialog productDialog = new ProductDialog();
            JSONArray addedprods = new JSONArray();
            // addedprods refers to the adapter's live array and is only read here.
            addedprods = adapter_product_list.getData();

            // drop products that are already in the list
            for(int i=0; i<addedprods.length();i++) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    if (jsonArray.optJSONObject(j).optString("productid").equalsIgnoreCase(addedprods.optJSONObject(i).optString("productid"))) {
                        // JSONArray.remove exists only from API 19 (KitKat), so on older devices
                        // nothing is removed and products already listed appear again in the
                        // picker.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            jsonArray.remove(j);
                        }
                    }
                }
            }
            // productDialog was created just above, so its dialog field is still null;
            // isDialogVisible catches the resulting exception and returns false, and the picker
            // opens on each call.
            if(!productDialog.isDialogVisible()) {
                productDialog.showdialog(jsonArray);
            }
        } catch (Exception e) {
            // Also reached when no list adapter was set, because getData is then called on null.
            e.printStackTrace();
            Toast.makeText(getActivity(), "Some error occurred.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Only makes the update button clickable; no code in this class makes it unclickable.
     */
    public void setVisibility() {
        update.setClickable(true);
    }


    /**
     * Builds a dialog listing catalogue products, each with a checkbox and a quantity box; Apply
     * appends the checked rows that have a quantity to the fragment's line list. The dialog and
     * its adapter share productarray, so ticks and quantities typed into rows are written to the
     * very objects Apply reads.
     */
    public class ProductDialog {
        public Dialog dialog;
        RecyclerView mRecyclerView;
RecyclerView.LayoutManager mLayoutManager;
        JSONArray productarray;
        Button apply;
        Toolbar tool;
        public void showdialog(JSONArray jsonArray) {
            dialog = new Dialog(getActivity());
            // The title feature has to be removed before setContentView, as Android requires for
            // requestWindowFeature.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle("Products");
            dialog.setContentView(R.layout.productdialog);
            productarray = jsonArray;
            apply = (Button)dialog.findViewById(R.id.apply);
            mRecyclerView = (RecyclerView) dialog.findViewById(R.id.productlist);
            mRecyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);

            OrderProductsListFragment.ProductDialog.Adapter_ProductList adapter_productList = new OrderProductsListFragment.ProductDialog.Adapter_ProductList(productarray, getActivity());
            mRecyclerView.setAdapter(adapter_productList);

            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // flag ends up holding the outcome of the last checked product: a checked
                    // product with a quantity sets it true, one without sets it false and shows a
                    // toast. Example: A checked with qty 2, then B checked with an empty qty,
                    // leaves flag false, so nothing is added and the dialog stays open. With
                    // nothing checked, flag stays false and nothing happens.
                    boolean flag = false;
                    JSONArray addedproducts = new JSONArray();
                    for (int i = 0; i < productarray.length(); i++) {
                        if (productarray.optJSONObject(i).optBoolean("ischecked")) {
                            System.out.println("Array of edit ");
                            // qty is the string the row's watcher stored, so a non-empty value
                            // means a quantity within stock was accepted.
                            if (productarray.optJSONObject(i).optString("qty").length() > 0) {

                                addedproducts.put(productarray.optJSONObject(i));
                                flag = true;

                            } else {
                                Toast.makeText(getActivity(), "Please enter quantity", Toast.LENGTH_SHORT).show();
                                flag = false;
                            }
                        }
                    }
                    if (flag) {
                        dialog.dismiss();
                        // The chosen catalogue objects, with their ischecked and qty keys, are
                        // appended to the line list as they are, and updateOrder later reads their
                        // qty.
                        adapter_product_list.setData(addedproducts);
                        adapter_product_list.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "Products added successfully", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            dialog.show();

        }

        /**
         * Returns false while dialog is still null, since the NullPointerException is caught, and
         * otherwise whether the dialog is showing.
         */
        public boolean isDialogVisible() {

            boolean flag = false;
            try {
                if (dialog.isShowing())
                    flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return flag;
        }
        /**
         * Binds each catalogue product to a row with name, stock, checkbox and quantity box. Row
         * state lives in the JSON objects: ischecked for the tick and qty for the entered
         * quantity.
         */
        public class Adapter_ProductList extends RecyclerView.Adapter<Adapter_ProductList.ViewHolder> {
            Context context;
            JSONArray jsonArray;
            SharedPref sp;
            Home font = new Home();
            InputMethodManager imm;
            CallWebService service;
            private int selectedPosition = -1;
            public Adapter_ProductList(JSONArray jsonArray, Context context) {
                this.context = context;
                this.jsonArray = jsonArray;
                System.out.println("menu" + jsonArray);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.productlist_card, parent, false);
                OrderProductsListFragment.ProductDialog.Adapter_ProductList.ViewHolder vh = new OrderProductsListFragment.ProductDialog.Adapter_ProductList.ViewHolder(v);
                v.setTag(vh);
                return vh;
            }

            @Override
            public void onBindViewHolder(final OrderProductsListFragment.ProductDialog.Adapter_ProductList.ViewHolder holder, final int position) {
                    final JSONObject jsonObject = jsonArray.optJSONObject(position);
                    // Not recyclable, so the listeners added below stay tied to this one product.
                    holder.setIsRecyclable(false);

                    holder.item.setText(jsonObject.optString("productname"));
                    // The stock view shows the product's quantity field, the upper bound for
                    // entries, and the box starts from any qty already stored.
                    holder.stock.setText(jsonObject.optString("quantity"));
                    holder.quant.setText(jsonObject.optString("qty"));
                    try {
                        // The saved tick is restored before the listener is attached, so restoring
                        // it neither runs the stock check nor moves focus.
                        if (jsonObject.optBoolean("ischecked")) {

                            holder.checkBox.setChecked(true);
                        } else {
                            holder.checkBox.setChecked(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.checkBox.setChecked(false);
                    }


                    // Ticking enables the quantity box and unticking disables it, before the stock
                    // check. The tick is recorded in ischecked only when the stock quantity is
                    // above zero; with no stock the checkbox is unticked again and a No stock
                    // toast is shown, so ischecked is never set true for such a product.
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            try {
                                if (isChecked) {
                                    holder.quant.setFocusable(true);
                                    holder.quant.setClickable(true);
                                    holder.quant.setEnabled(true);
                                    holder.quant.setFocusableInTouchMode(true);
                                } else {
                                    holder.quant.setFocusable(false);
                                    holder.quant.setClickable(false);
                                    holder.quant.setEnabled(false);
                                    holder.quant.setFocusableInTouchMode(false);
                                }
                                // optInt reads a numeric string as well as a number; a missing or
                                // non-numeric quantity reads as 0 and counts as no stock.
                                if (jsonObject.optInt("quantity") > 0) {
                                    jsonObject.put("ischecked", isChecked);
                                    holder.quant.requestFocus();
                                } else {
                                    holder.checkBox.setChecked(false);
                                    Toast.makeText(context, "No stock", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    holder.quant.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            try {
                                // Typing is recorded only while the row is ticked, and only for
                                // values up to the stock quantity. Example: with stock 5, typing 4
                                // stores "4" in qty, while typing 7 shows an error and keeps the
                                // previous qty. Empty or non-numeric text throws in parseInt and
                                // is ignored.
                                if (holder.checkBox.isChecked()) {
                                    if (Integer.parseInt(holder.quant.getText().toString()) <= jsonObject.optInt("quantity")) {
                                        jsonObject.put("qty", holder.quant.getText().toString());
                                    } else {
                                        holder.quant.setError("");
                                        Toast.makeText(context, "Quantity cannot be greater than available", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

            }

            @Override
            public int getItemCount() {
                return jsonArray.length();
            }

            @Override
            public void onAttachedToRecyclerView(RecyclerView recyclerView) {

                super.onAttachedToRecyclerView(recyclerView);
            }


            public class ViewHolder extends RecyclerView.ViewHolder {

                TextView qty1, qty, avail;

                TextView item,stock,total;
                Home font = new Home();

                LinearLayout balaji_layout, original, qty_layout;
                EditText quant2, patti, box, orgprice,quant;
                CheckBox checkBox;
                LinearLayout add_item_layout, stocklayout, qty_cal_layout;
                ImageView addproduct;
                CardView card;
                /**
                 * Looks up the name, stock, checkbox and quantity views from productlist_card,
                 * then asks the input manager to hide the keyboard for the quantity box's window.
                 */
                public ViewHolder(View convertView) {
                    super(convertView);

                    imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                    item = (TextView) convertView.findViewById(R.id.productname);
                    stock = (TextView) convertView.findViewById(R.id.stock);
                    checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                    quant = (EditText) convertView.findViewById(R.id.quantity);
                    imm.hideSoftInputFromWindow(quant.getWindowToken(), 0);


                }

            }
        }
    }

    /**
     * Prepares Bluetooth printing and asks the user whether to print. It creates the static
     * mService with mHandler as its callback, so the connection made later in onActivityResult
     * reports back to this fragment's handler. The positive slot is labelled NO and restarts Home;
     * the negative slot is labelled PRINT and goes either through enabling Bluetooth or straight
     * to the device list.
     */
    public void showDialog() {

        mService = new BluetoothService(Home.getInstance(), mHandler);
        // getDefaultAdapter returns null on devices without Bluetooth, which the PRINT handler
        // checks for.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setCancelable(false);

        // set title
        alertDialogBuilder.setTitle("Print");
        // set dialog message
        alertDialogBuilder
                .setMessage("press print button to print")
                .setCancelable(false)
                .setPositiveButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Closes the current Home instance and starts a fresh one, leaving this
                        // screen.
                        Home.getInstance().finish();
                        startActivity(new Intent(getActivity(), Home.class));
                    }
                })
                .setNegativeButton("PRINT",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if (mBluetoothAdapter == null) {
                                    Toast.makeText(getActivity(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
                                } else {
                                    // With Bluetooth off, the system prompt comes first and
                                    // onActivityResult opens the device list once it succeeds;
                                    // with it on, the device list opens directly.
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

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
        // Called after show, this overrides the builder's setCancelable(false), so the back key
        // can dismiss the dialog.
        alertDialog.setCancelable(true);
    }
    /**
     * Request code for the device list, whose result carries the chosen printer's address.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Set in showDialog; stays null before that and on devices without Bluetooth.
     */
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Handles the two results started from showDialog: a picked device is connected through
     * mService, and a successful enable request moves on to the device list. Other request codes
     * are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("req:" + requestCode + "result" + resultCode + "data" + data);

        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Only a well-formed address is used; otherwise nothing happens and no message
                    // is shown.
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        con_dev = mBluetoothAdapter.getRemoteDevice(address);
                        mService.connect(con_dev);
                        // Home is restarted straight after connect is called; the receipt is
                        // written later from mHandler on STATE_CONNECTED, not here.
                        Home.getInstance().finish();
                        startActivity(new Intent(getActivity(), Home.class));

                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                } else {
                    Toast.makeText(getActivity(), "Please Enable Bluetooth", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Receives mService's callbacks on the thread that created this fragment. On STATE_CONNECTED
     * it sends strContent to the printer encoded as GBK, so makeFiletxt must have filled
     * strContent before then; the file copy uses UTF-8 instead.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED: // send the prepared print text
                            Toast.makeText(Home.getInstance(), "Connect successful", Toast.LENGTH_SHORT).show();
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
                // Connection loss and connection failure only show a toast; nothing is retried.
                case BluetoothService.MESSAGE_CONNECTION_LOST:
                    Toast.makeText(Home.getInstance(), "Device connection was lost",
                            Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothService.MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(Home.getInstance(), "Unable to connect device",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Lays out a 32-column text receipt from the first object of jsonarr into strContent and saves
     * a UTF-8 copy to a file named from the customer and invoice number. Sections in order:
     * centred organisation name, header, one or two lines per item, bill amount and discount, tax
     * details for GST, rounding, grand total, outstanding amount, salesman, wrapped terms and a
     * thank-you footer. Column gaps are chosen from the string lengths of the values rather than
     * computed.
     */
    public void makeFiletxt(JSONArray jsonarr) {
        System.out.println("DATA OF PRINT : " + jsonarr);
        String name;
        Utility.Create_MY_ATTACHMENT_DIR();
        // Cleared first, so a second call does not append to the previous receipt.
        strContent.setLength(0);
        try {

            SharedPref sp = new SharedPref(getActivity());

            Boolean isgst = null;
            try {
                // A USERDATA without isgstprint gives false and the plain header. If USERDATA is
                // not valid JSON, isgst stays null and unboxing it at the header test throws,
                // ending the method in the outer catch with no file written.
                isgst = new JSONObject(sp.readString("USERDATA")).optBoolean("isgstprint");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the first element is used; any further elements of jsonarr are ignored.
            JSONObject json = jsonarr.optJSONObject(0);
            // Slashes in the customer name become underscores so the name stays one path segment.
            // Example: custname Shop/2 and invoiceNo 17 give Shop_2-17.txt.
            String fileName = json.optString("custname").replace("/", "_")+"-"+ json.optString("invoiceNo") + ".txt";


            File file = new File(Environment.getExternalStorageDirectory() + "/AtsErp_Cloud/" + fileName);
            FileOutputStream fos = null;
            try {
                // If the file cannot be opened, fos stays null; the receipt is still built in
                // strContent, and the failure surfaces only at the final write, inside the outer
                // catch.
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            DataOutputStream dos = new DataOutputStream(fos);

            String orgName =   json.optString("orgName").toUpperCase();
            // Centres the name on 32 columns. Example: a 12-character name leaves 20 spare, so 10
            // spaces precede it; names of 32 or more characters get no padding.
            int spareWidth = 32 - orgName.length();
            if(spareWidth > 0){
                for (int i = 0; i < spareWidth/2; i++){
                    strContent.append(" ");
                }
                strContent.append(orgName+"\n");
            }else{
                strContent.append(orgName+"\n");
            }

            // The GST variant adds the organisation's GST and food numbers and the customer's GST
            // number, and later the tax section.
            if (isgst)
                strContent.append(  "Address: " + json.optString("orgAddress").toUpperCase() + "\n" +
                        "GSTNo: " +  json.optString("gstin").toUpperCase() + "\n" +
                        "Food No: " +  json.optString("foodno") + "\n" +
                        "Mobile: " +  json.optString("mobileno") + "\n" +
                        "Sales Route: " +  json.optString("salesRoute") + "\n" +
                        "--------------------------------\n" +
                        "Customer: " +   json.optString("custname") + "\n" +
                        "GSTNo: " +   json.optString("custgstin") + "\n" +
                        "Delivery no: " +   json.optString("invoiceNo") + "\n" +
                        "Date: " +  json.optString("orderDate") + "\n" +
                        "--------------------------------\n" +
                        "Sr  Name#HSN     Rate Qty  Amt \n");

            else
                strContent.append(  "Address: " + json.optString("orgAddress").toUpperCase() + "\n" +
                        "Mobile: " +  json.optString("mobileno") + "\n" +
                        "Sales Route: " +  json.optString("salesRoute") + "\n" +
                        "--------------------------------\n" +
                        "Customer: " +   json.optString("custname") + "\n" +
                        "Delivery no: " +   json.optString("invoiceNo") + "\n" +
                        "Date: " +  json.optString("orderDate") + "\n" +
                        "--------------------------------\n" +
                        "Sr  Name#HSN     Rate Qty  Amt \n");

            //orderlines
            JSONArray jrrOrderline = json.optJSONArray("orderLine");
            int srno = 1;

            boolean islongname;

            // Each item prints a two-digit serial, name#HSN fitted to 12 columns, rate, quantity
            // and amount.
            for (int i = 0; i < jrrOrderline.length(); i++) {

                System.out.println("hsncode  ===> " + jrrOrderline.optJSONObject(i).optString("hsncode"));
                // Reset for each item, so one long name does not suppress the figures of the next
                // line.
                islongname = false;
                String item_hsn = null;



                name =  jrrOrderline.optJSONObject(i).optString("name");

                // Names are cut to 19 characters and the code below to its last 4, so item_hsn is
                // at most 24 characters.
                if(name.length()>19){
                    name = name.substring(0, 19);
                }


                String rawHsnCode =  jrrOrderline.optJSONObject(i).optString("hsncode");
                String hsncode;
                // keep only the last four digits of the HSN code
                if(rawHsnCode.length()>4){
                    hsncode =  rawHsnCode.substring(rawHsnCode.length() - 4);
                }else {
                    hsncode =  jrrOrderline.optJSONObject(i).optString("hsncode");
                }

                // The name is trimmed before joining, so trailing spaces left by the 19-character
                // cut do not count toward the width.
                item_hsn = name.trim()+"#"+hsncode;
                String rate =  jrrOrderline.optJSONObject(i).optString("rate");
                // Rates and amounts shorter than 5 characters get one leading space; for example,
                // 45.5 becomes " 45.5".
                if(rate.length()<5){
                    rate = " "+ rate;
                }
                String qty =  jrrOrderline.optJSONObject(i).optString("quantity");
                String amount =  jrrOrderline.optJSONObject(i).optString("amount");
                if (amount.length() < 5) {
                    amount = " " + amount;
                }

                // Serials 1 to 9 get a leading zero, 01 to 09, so the column stays two characters
                // wide up to 99.
                if (srno <= 9)
                    strContent.append("0" + srno + " ");
                else
                    strContent.append(srno + " ");

                System.out.println("11strContent ========> " + strContent);
                // A short item_hsn is padded to 13 columns, with rate, quantity and amount
                // following on the same line. Example: Milk#3456, 9 characters, is followed by one
                // separator space and 3 padding spaces.
                if (item_hsn.length() < 12) {

                    strContent.append(item_hsn + " ");
                    int len = 12 - item_hsn.length();
                    for (int j = 0; j < len; j++)

                        strContent.append(" ");
                } else if(item_hsn.length() > 12) {

                    // Longer names print their first 12 characters with rate, quantity and amount,
                    // then continue on the next line after three spaces. Because item_hsn is at
                    // most 24 characters, this test always passes. Example: Paneer Tikka#5678
                    // prints Paneer Tikka on the first line and #5678 on the second.
                    if(item_hsn.length()<=24){
                        String firstPart = item_hsn.substring(0, Math.min(item_hsn.length(), 12));
                        String remainingstr = item_hsn.replace(firstPart,"");
                        strContent.append(firstPart);

                        // Pads the rate by its length: 5 characters get one space, 2 get four, an
                        // empty rate gets five, and 6 or more get none.
                        if (rate.length() >= 6)
                            strContent.append(rate);
                        else if (rate.length() == 5)
                            strContent.append(" " + rate);
                        else if (rate.length() == 4)
                            strContent.append("  " + rate);
                        else if (rate.length() == 3)
                            strContent.append("   " + rate);
                        else if (rate.length() == 2)
                            strContent.append("    " + rate);
                        else if (rate.length() <1)
                            strContent.append("     " + rate);
                        else
                            strContent.append(" " + rate);


                        if (qty.length() >= 3)

                            strContent.append(" " + qty);
                        else if (qty.length() == 2)

                            strContent.append(" " + qty);
                        else if (qty.length() == 1)

                            strContent.append("  " + qty);
                        else
                            strContent.append(" " + qty);


                        if (amount.length() >= 7)

                            strContent.append(amount);
                        else if (rate.length() == 6)

                            strContent.append(" " + amount);
                        else if (rate.length() == 5)

                            strContent.append(" " + amount);
                        else if (rate.length() == 4)

                            strContent.append("  " + amount);
                        else if (rate.length() == 3)

                            strContent.append("  " + amount);
                        else if (rate.length() < 2)

                            strContent.append("     " + amount);

                        else
                            strContent.append(" " + amount);

                        // Marks the figures as already printed, so the common block below does not
                        // print them again.
                        islongname = true;
                        strContent.append("\n");

                        strContent.append("   ");

                        if(remainingstr.length()<=12){
                            strContent.append(remainingstr+" ");
                            int len = 12 - remainingstr.length();
                            for (int j = 0; j < len; j++)

                                strContent.append("");
                        }
                    }

                    // 12 minus a length above 12 is negative, so the loop below never runs and
                    // only the line break is added.
                    strContent.append("\n");
                    int len = 12 - item_hsn.length();
                    for (int j = 0; j < len; j++)

                        strContent.append(" ");
                } else
                    strContent.append(item_hsn + " ");

                // Short names and names of exactly 12 characters get rate, a two-digit quantity
                // and amount here. Example: quantity 5 prints as 05, and 12 as 12.
                if(!islongname) {

                    strContent.append(rate + " ");
                    if (String.valueOf(qty).length() >1)
                        strContent.append(qty + " ");
                    else
                        strContent.append("0" + qty + " ");

                    strContent.append(amount);
                    strContent.append("\n");
                }

                srno++;
            }

            String orderamt = json.optString("orderAmt");
            Double roundAmt = json.optDouble("roundAmt");


            Double ordamt = json.optDouble("orderAmt");
            Double discamt = json.optDouble("dicountAmt");
            // The bill amount is orderAmt minus dicountAmt minus roundAmt, kept to 2 decimals with
            // HALF_DOWN. Example: 500, 20 and 0.4 give 479.6. A missing value gives NaN from
            // optDouble, which BigDecimal rejects, ending the method in the outer catch.
            Double TotalAmt = ordamt-discamt-roundAmt;
            TotalAmt = new BigDecimal(TotalAmt).setScale(2, RoundingMode.HALF_DOWN).doubleValue();


            String totalqty  = json.optString("totalQuantity");
            strContent.append("--------------------------------\n");
            // The gap before the bill amount depends on the lengths of totalQuantity and the
            // orderAmt string (7, 8 or other), not on the printed total itself.
            if(totalqty.length()==4){
                if(orderamt.length()==7){
                    strContent.append("Bill Amt              " + TotalAmt + "\n");
                } else if(orderamt.length()==8){
                    strContent.append("Bill Amt             " + TotalAmt + "\n");
                }else{
                    strContent.append("Bill Amt               " + TotalAmt + "\n");
                }
            }else if(totalqty.length()==3){
                if(orderamt.length()==7){
                    strContent.append("Bill Amt                " + TotalAmt + "\n");
                } else if(orderamt.length()==8){
                    strContent.append("Bill Amt               " + TotalAmt + "\n");
                }else{
                    strContent.append("Bill Amt                 " + TotalAmt + "\n");
                }
            } else {
                if(orderamt.length()==7){
                    strContent.append("Bill Amt                 " + TotalAmt + "\n");
                } else if(orderamt.length()==8){
                    strContent.append("Bill Amt                " + TotalAmt + "\n");
                }else{
                    strContent.append("Bill Amt                  " + TotalAmt + "\n");
                }
            }
            // The if without braces covers only the discount line; the dashed separator after it
            // is added in every case. The discount is printed without its minus signs.
            if(discamt!=0)
                if(String.valueOf(discamt).length()==7){
                    strContent.append(json.optString("dicountName") + "               " + String.valueOf(discamt).replace("-","") + "\n");
                }
                else if(orderamt.length()==6){
                    strContent.append(json.optString("dicountName") + "                " + String.valueOf(discamt).replace("-","") + "\n");
                }else{
                    strContent.append(json.optString("dicountName") + "               " + String.valueOf(discamt).replace("-","") + "\n");
                }



                strContent.append("--------------------------------\n");

            // GST receipts add a tax block: the taxable value is orderAmt as received, followed by
            // one line per entry of the tax array with its name and amount.
            if(isgst) {
                strContent.append("Tax Details\n");
                strContent.append("--------------------------------\n");

                if (orderamt.length() == 7) {
                    strContent.append("Taxable value            " + orderamt + "\n");
                } else if (orderamt.length() == 8) {
                    strContent.append("Taxable value           " + orderamt + "\n");
                } else {
                    strContent.append("Taxable value             " + orderamt + "\n");
                }

                strContent.append("--------------------------------\n");

                JSONArray taxLines = json.optJSONArray("tax");
                for (int i = 0; i < taxLines.length(); i++) {
                    taxLines = json.optJSONArray("tax");

                    String taxName = taxLines.optJSONObject(i).optString("taxName");
                    System.out.println("taxName =======> " + taxName);
                    String taxAmt = taxLines.optJSONObject(i).optString("taxAmt");
                    System.out.println("taxAmt =======> " + taxAmt);


                    // Tax amounts of 7 or more characters get one space fewer between name and
                    // amount.
                    if (taxAmt.length() >= 7) {
                        strContent.append("     "+taxName + "         ");
                        strContent.append("    " + taxAmt + "\n");

                    } else {
                        strContent.append("     "+taxName + "          ");
                        strContent.append("    " + taxAmt + "\n");

                    }
                }
                strContent.append("--------------------------------\n");
            }

            // A nonzero roundAmt adds a line labelled with roundName; its gap is chosen from the
            // lengths of the discount string and the orderAmt string.
            if(roundAmt!=0)
                if(String.valueOf(discamt).length()==7){
                    strContent.append(json.optString("roundName") + "                 " + roundAmt + "\n");
                }
                else if(orderamt.length()==6){
                    strContent.append(json.optString("roundName") + "                  " + roundAmt + "\n");
                }else{
                    strContent.append(json.optString("roundName") + "                 " + roundAmt + "\n");
                }

            String grandtotal = json.optString("grandTotal");
            // The gap after the label shrinks as the grand total string grows.
            if(grandtotal.length()==7){
                strContent.append("Grand Total              " + grandtotal+ "\n");
            } else if(grandtotal.length()==8){
                strContent.append("Grand Total             " + grandtotal + "\n");
            } else{
                strContent.append("Grand Total               " + grandtotal + "\n");
            }

            try {
                    strContent.append("--------------------------------\n");
                    // Adds Home.outstandingAmt to the grand total, rounded to 2 decimals. Example:
                    // 1200.5 and 479.6 give 1680.1. If either fails to parse, only this line is
                    // skipped; the dashed line before it has already been added.
                    strContent.append("Outstanding Amt         " + new BigDecimal(Double.parseDouble(Home.outstandingAmt) + Double.parseDouble(grandtotal)).setScale(2, RoundingMode.HALF_DOWN).doubleValue() + "\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
            strContent.append("--------------------------------\n");
            strContent.append("Salesman           "+ json.optString("salesman")+"\n--------------------------------\n");
            // A missing terms array throws inside this try, so only the terms section is skipped.
            try {
                // wrap each term into lines of 26 characters
                for (int t = 0; t < json.optJSONArray("terms").length(); t++) {
                    // Example: a 60-character term prints 26 characters after "1. ", then 26 more,
                    // then the last 8, with each continuation indented three spaces; terms of 26
                    // or fewer characters print on one line.
                    if (json.optJSONArray("terms").get(t).toString().length() > 26) {
                        int start = 0;
                        int end = 26;
                        for (int len = 0; len < json.optJSONArray("terms").get(t).toString().length() / 26; len++) {
                            if (len == 0) {
                                strContent.append((t + 1) + ". " + json.optJSONArray("terms").get(t).toString().substring(start, end) + "\n");
                            } else {
                                strContent.append("   " + json.optJSONArray("terms").get(t).toString().substring(start, end) + "\n");
                            }
                            start = end;
                            end = end + 26;
                        }

                        if (json.optJSONArray("terms").get(t).toString().length() < end) {
                            end = json.optJSONArray("terms").get(t).toString().length();
                            strContent.append("   " + json.optJSONArray("terms").get(t).toString().substring(start, end) + "\n");

                        }
                    } else {
                        strContent.append((t + 1) + ". " + json.optJSONArray("terms").get(t) + "\n");
                    }
                }
            }catch (Exception e){e.printStackTrace();}

            // The footer is followed by two lines of 32 spaces.
            strContent.append("--------- Thank You ----------\n                                \n                                \n");
            // The file copy is encoded as UTF-8, while mHandler sends the same text to the printer
            // as GBK.
            byte[] receiptBytes = strContent.toString().getBytes("UTF-8");
            System.out.println("22strContent ========> " + receiptBytes);

            // With fos null the write throws here, so the streams are closed only when the file
            // opened and the write succeeded.
            dos.write(receiptBytes);
            dos.close();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
