/*
 * Shows a payment form for one bill, records the payment through a web service, and prepares a
 * 32-column text receipt that is saved to external storage and sent to a Bluetooth printer.
 * onCreateView binds the widgets and loads payment methods, from a server request when online or
 * from a cached SharedPref entry otherwise, which setFields turns into balance, payable amount and
 * spinner entries. Choosing a method requests its accounts, which setAccountsLists puts in the
 * second spinner. makePayment validates the form and posts a JSON payload. For printing,
 * makeFiletxt must fill strContent first; showDialog and onActivityResult then pick and connect a
 * device, and mHandler writes strContent once the service reports a connection.
 */
package com.taltator.atserp_cloud.fragment;

import android.app.Activity;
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.DeviceListActivity;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.utils.BluetoothService;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.CheckNetworkConnctivity;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.SharedPref;
import com.taltator.atserp_cloud.utils.Utility;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The widget fields are set in onCreateView and are usable only after it has run; the ids and
 * strContent are shared by the spinner listeners, makePayment, makeFiletxt and the Bluetooth
 * handler.
 */
public class PaymentFragment extends Fragment {
    View view;
    TextView custname, invoicno, balance, billamt, payableamt,advancePaid, balancetv;
    LinearLayout chequelay, advanceLayout;
    Spinner paymenttype, accountsListsSpinner;
    EditText chequeno, amt;
    SharedPref sp;
    /**
     * The spinners are filled from these arrays in order, so spinner position i always maps to
     * element i here; the listeners rely on this to turn a position back into an id.
     */
    JSONArray paymentLists, accountLists;
    Button pay;
    /**
     * Set by setFields from the "bpartnerId" of the customer data and sent as bpartnerId in the
     * payment payload.
     */
    String bpartnerid;
    CallWebService service;
    /**
     * Stays null until showDialog runs; onActivityResult uses it to resolve the chosen device
     * address.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Request codes that tell onActivityResult whether the result came from the device list or
     * from the enable-Bluetooth prompt.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Static, so each showDialog call replaces the service for every instance; mHandler writes
     * through whichever service is current.
     */
    public static BluetoothService mService = null;
    BluetoothDevice con_dev = null;
    /**
     * Receipt text built by makeFiletxt and printed by mHandler; it stays empty if makeFiletxt has
     * not run or failed before adding any text.
     */
    StringBuilder strContent = new StringBuilder();
    /**
     * Filled by setFields; sent as invoiceId, or quoted as orders in the edit flow.
     */
    String invoiceid="";
    /**
     * Set only when an account is selected; until then the payment payload carries an empty
     * accountId.
     */
    String accountId="";

    /**
     * Id of the selected payment method, used both for the account request and as paymentMethodId
     * in the payload.
     */
    String paymentId="";
    /**
     * Receives the status messages posted by BluetoothService; every toast uses Home.getInstance()
     * rather than this fragment's activity, so it does not depend on the fragment still being
     * attached.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            // send the prepared bill to the printer
                            Toast.makeText(Home.getInstance(),"Connected successfully",Toast.LENGTH_SHORT).show();
                            try {
                                // The receipt is encoded as GBK for the printer, while makeFiletxt
                                // writes the same text to the file as UTF-8; any write error is
                                // only printed.
                                mService.write(strContent.toString().getBytes("GBK"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            Log.d("connecting",".....");
                            break;
                        // Java forbids duplicate case labels, so none of the three named states
                        // can equal 1; the literal 1 and STATE_NONE only log.
                        case 1:
                        case BluetoothService.STATE_NONE:
                            Log.d("NONE",".....");
                            break;
                    }
                    break;
                // Connection loss and connection failure only inform the user; no retry is made
                // from here.
                case BluetoothService.MESSAGE_CONNECTION_LOST:
                    Toast.makeText(Home.getInstance(),"Device connection was lost",Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothService.MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(Home.getInstance(),"Unable to connect to device",Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    /**
     * The view inflated here is only stored in the field; the widget references bound in
     * onCreateView keep pointing at the views from the first inflation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.payment_fragment, null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the options menu.
        setHasOptionsMenu(true);

    }

    /**
     * Expects arguments with "payment" (toolbar title), "data" (a JSON array string whose first
     * object describes the customer and bill) and "isCustomer"; a missing arguments bundle throws
     * here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.payment_fragment, container, false);
        // Home.mToolbar is static and shared, so this title stays on the toolbar after the
        // fragment is left.
        Home.mToolbar.setTitle(getArguments().getString("payment"));
        service=new CallWebService(getActivity());
        custname = (TextView) view.findViewById(R.id.cust_name);
        invoicno = (TextView) view.findViewById(R.id.invno);
        balancetv = (TextView) view.findViewById(R.id.balancetv);
        balance = (TextView) view.findViewById(R.id.balanceamt);
        billamt = (TextView) view.findViewById(R.id.billamt);
        payableamt = (TextView) view.findViewById(R.id.payableamt);
        chequeno = (EditText) view.findViewById(R.id.chequeno);
        amt = (EditText) view.findViewById(R.id.amt);
        accountsListsSpinner = (Spinner) view.findViewById(R.id.accounttype);
        sp = new SharedPref(getActivity());
        chequelay = (LinearLayout) view.findViewById(R.id.chequelay);
        paymenttype = (Spinner) view.findViewById(R.id.paymenttytpe);

        advanceLayout = (LinearLayout) view.findViewById(R.id.advance);
        advancePaid = (TextView) view.findViewById(R.id.advanceamt);

        // Each selection starts a new account request for the chosen method, and the account
        // spinner is refilled only when setAccountsLists is called.
        paymenttype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // paymentLists must already be set by setFields; the position is valid for it
                // because the adapter was built from the same array.
                getAccountsLists(paymentLists.optJSONObject(position).optString("id"));
                paymentId =  paymentLists.optJSONObject(position).optString("id");
                // The cheque number row is shown only for a method named "Cheque" in any case;
                // makePayment uses the same name test to require the number.
                if (paymenttype.getSelectedItem().toString().equalsIgnoreCase("Cheque")) {
                    chequelay.setVisibility(View.VISIBLE);
                } else {
                    chequelay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        accountsListsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // accountLists is indexed by the same position because setAccountsLists built the
                // adapter from it in order.
                accountId = accountLists.optJSONObject(position).optString("accountId");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        pay = (Button) view.findViewById(R.id.pay);
        // When offline, the payment methods come from the JSON stored under
        // OFFLINE_PAYMENT_METHOD_DATA, whose "data" array is passed straight to setFields; if that
        // text does not parse, the exception is only printed and the form stays unfilled.
        if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
            getpaymenttype();
        } else {
            try {
                JSONObject offlineMethods = new JSONObject(sp.readString("OFFLINE_PAYMENT_METHOD_DATA"));
                setFields(offlineMethods.optJSONArray("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The click handler only starts validation; the payment is sent after the confirmation
        // dialog is accepted.
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePayment();
            }
        });
        return view;
    }

    /**
     * Sends a GET with an empty JSON body to a fixed host, not to Constants.BASE_URL; nothing in
     * this method reads the response.
     */
    public void getpaymenttype() {
        service.makeJsonObjectRequestGet("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/FIN_PaymentMethod",new JSONObject(),true);
    }

    /**
     * The method id is appended to the query string unencoded, and any exception from the request
     * call is swallowed without a message.
     */
    private void getAccountsLists(String paymentId){
        try{
            service.makeJsonObjectRequestGet(Constants.BASE_URL+"paymentMethodWiseAccount?paymentMethodId="+paymentId, new JSONObject(),true );
        }catch (Exception e) {

        }
    }

    /**
     * Keeps the array so the account listener can map a spinner position back to its accountId;
     * entries without accountName show as empty text.
     */
    public void setAccountsLists(JSONArray jsonArray){
        accountLists = jsonArray;
        ArrayList<String> accountTypes = new ArrayList<>();
        for (int i = 0; i < accountLists.length(); i++) {
            accountTypes.add(accountLists.optJSONObject(i).optString("accountName"));
        }
        ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, accountTypes);
        accountsListsSpinner.setAdapter(accountAdapter);

    }



    /**
     * Stores the payment-method array, fills the customer labels, and works out the payable amount
     * from Home.balanceamt and the bill's grandTotal. Any exception, such as a missing "data"
     * argument, is caught at the end, leaving later widgets unset.
     */
    public void setFields(JSONArray jsonArray) {
        paymentLists = jsonArray;
        try {
            JSONObject custdata = new JSONArray(getArguments().getString("data")).optJSONObject(0);
            custname.setText(custdata.optString("custname"));
            invoicno.setText(custdata.optString("invoiceNo"));
            bpartnerid = custdata.optString("bpartnerId");
            invoiceid = custdata.optString("invoiceId");

            // A positive Home.balanceamt shows as outstanding; a negative one shows under the
            // balance label with its minus sign removed, so -150.0 appears as "150.0".
            if (Home.balanceamt > 0) {
                balancetv.setText(getResources().getString(R.string.outstanding));
                balance.setText(Double.toString(Home.balanceamt));
            }else if (Home.balanceamt < 0) {
                balancetv.setText(getResources().getString(R.string.balance));
                balance.setText(Double.toString(Home.balanceamt).replace("-", ""));
            }else {
                // With a zero balance, a completed order whose customer data has balanceAmount
                // shows that value as outstanding and reveals the advance-paid row; otherwise
                // "0.0" is shown under the balance label.
                if (Home.orderDeliver.equalsIgnoreCase("Order Complete")) {
                    if(custdata.has("balanceAmount")) {
                        balancetv.setText(getResources().getString(R.string.outstanding));
                        advanceLayout.setVisibility(View.VISIBLE);
                        balance.setText(custdata.optString("balanceAmount"));
                        advancePaid.setText(custdata.optString("advancePaid"));
                    } else {
                        balancetv.setText(getResources().getString(R.string.balance));
                        balance.setText(Double.toString(Home.balanceamt));
                    }
                } else {
                    balancetv.setText(getResources().getString(R.string.balance));
                    balance.setText(Double.toString(Home.balanceamt));
                }
            }

            // Defaults to zero; new BigDecimal(double) keeps the exact binary value of the double
            // and throws only for NaN or infinity, which is swallowed here.
            BigDecimal bal = new BigDecimal(0);
            try{
                bal = new BigDecimal(Home.balanceamt);
            }catch (Exception e){}

            // If grandTotal is missing or not numeric, total stays null and the add below throws;
            // the outer catch then leaves the payable amount, bill amount and payment spinner
            // unfilled.
            BigDecimal total = null;
            try {
                total = new BigDecimal(custdata.optString("grandTotal"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For a zero or positive balance the payable is grand total plus balance, rounded to
            // two places half down, e.g. 1000.00 + 250.5 shows as "1250.50".
            if (Home.balanceamt >= 0) {
                payableamt.setText(String.valueOf(total.add(bal).setScale(2, BigDecimal.ROUND_HALF_DOWN)));
            }else {
                System.out.println("TOTAL AMT : " + total);
                System.out.println("BAL AMT : " + bal);
                Double netAmount = total.add(bal).doubleValue();
                System.out.println("TOTAL1 AMT : " + netAmount);
                // With a credit balance the payable is "0" when the credit covers the bill;
                // otherwise half the net is shown, e.g. 1000 with -400 gives net 600 and "300.0".
                if (total.add(bal).doubleValue()<=0){
                    payableamt.setText("0");
                }else {
                    payableamt.setText(Double.toString(new BigDecimal(netAmount / 2).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue()));
                }

            }

            // The bill amount is shown exactly as the server sent it, without rounding.
            billamt.setText(custdata.optString("grandTotal"));
            // Names are added in array order, which keeps spinner positions aligned with
            // paymentLists for the selection listener.
            ArrayList<String> paymentMethodNames = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                paymentMethodNames.add(jsonArray.optJSONObject(i).optString("name"));
            }
            ArrayAdapter<String> paymentMethodAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, paymentMethodNames);
            paymenttype.setAdapter(paymentMethodAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: nothing payable, missing cheque number for cheque payments, empty
     * amount, amount above payable; only when all pass is the confirmation dialog shown.
     */
    public void makePayment() {
        try {
            // Only the exact text "0" counts as nothing payable; a payable shown as "0.00" by the
            // non-negative branch goes on to the amount checks, where any amount above zero is
            // rejected.
            if (payableamt.getText().toString().equals("0")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.nopayable), Toast.LENGTH_SHORT).show();
            } else if (paymenttype.getSelectedItem().toString().equalsIgnoreCase("Cheque") && chequeno.getText().toString().length() == 0) {
                chequeno.setError("Enter cheque no.");
                chequeno.requestFocus();
            } else if (amt.getText().toString().length() == 0) {
                amt.setError("Enter amount you are paying");
                amt.requestFocus();
            } else if (Double.parseDouble(amt.getText().toString()) > Double.parseDouble(payableamt.getText().toString())) {
                amt.setError("Amount cannot be greater than payable amount");
                amt.requestFocus();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                // The amount is shown as typed, after the rupee sign.
                builder.setMessage("You are about to pay \u20b9." + amt.getText().toString() + "\n" + "Do you want to make payment ? ");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The amount is sent as the typed string; reference_no carries the
                            // cheque number, or an empty string for other methods.
                            JSONObject payment = new JSONObject();
                            payment.put("actual_payment", amt.getText().toString());
                            payment.put("bpartnerId", bpartnerid);
                            payment.put("reference_no", chequeno.getText().toString());

                            // These fields are always sent with fixed empty or zero values.
                            payment.put("glItems", new JSONArray());
                            payment.put("receivedIn", 0);
                            payment.put("paidOut", 0);
                            payment.put("accountId", accountId);
                            payment.put("projectId", "");
                            payment.put("invoices", "");
                            payment.put("credit_amount", 0);

                            payment.put("paymentMethodId", paymentId);
                            payment.put("narration", "");
                            // Without connectivity the payload is built but neither sent nor
                            // stored here; the user is told to check the connection.
                            if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {

                                // In the "Sales Bill Edit" flow the id goes in "orders" wrapped in
                                // single quotes, e.g. 'ABC'; otherwise it goes in "invoiceId".
                                if (Home.formFlag.equalsIgnoreCase("Sales Bill Edit")) {
                                    payment.put("orders","'" + invoiceid + "'");
                                } else {
                                    payment.put("invoiceId", invoiceid);
                                }

                                // issotrx is true only when the "isCustomer" argument equals "Y"
                                // in any case; a missing argument throws and the catch below stops
                                // the payment without telling the user.
                                if (getArguments().getString("isCustomer").equalsIgnoreCase("Y")) {
                                    payment.put("issotrx", true);
                                } else {
                                    payment.put("issotrx", false);
                                }
                                // Nothing in this method reads the response; the dialog closes and
                                // the form stays as it is.
                                service.makeJsonObjectRequestPost(Constants.BASE_URL+"payment",payment,true);
                            } else {
                                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        dialog.cancel();
                                    }
                                });

                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * When displayHomeAsUpEnabled is set, it puts a back arrow on the given toolbar and handles
     * its clicks itself.
     */
    public class ToolbarConfigurer implements View.OnClickListener {


        private Activity activity;

        @SuppressWarnings("ConstantConditions")
        public ToolbarConfigurer(Activity activity, Toolbar toolbar, boolean displayHomeAsUpEnabled) {
            this.activity = activity;


            if (displayHomeAsUpEnabled) {
                toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
                toolbar.setNavigationOnClickListener(this);
            }

        }


        @Override
        public void onClick(View v) {
            // Pops the back stack through the enclosing fragment's activity, not the activity
            // passed to the constructor, so it needs the fragment to be attached.
            getActivity().getSupportFragmentManager().popBackStack();
        }

    }

    /**
     * Builds a 32-column bill text into strContent and writes it to
     * AtsErp_Cloud/<custname>-<invoiceNo>.txt on external storage, a "/" in the name becoming "_".
     * strContent is emptied first, so it holds this bill only. The same buffer is what mHandler
     * prints.
     */
    public void makeFiletxt(JSONArray jsonarr) {
        // The output folder is prepared before the file is opened below; if the file still cannot
        // be opened, the outer catch ends the method with strContent already emptied.
        Utility.Create_MY_ATTACHMENT_DIR();
        JSONObject json;
        FileOutputStream fos;
        DataOutputStream dos;
        try {
            SharedPref sp = new SharedPref(getActivity());
            // isgstprint chooses the GST layout; optBoolean gives false when the key is absent.
            JSONObject userData = new JSONObject(sp.readString("USERDATA"));
            Boolean isgst = userData.optBoolean("isgstprint");
            strContent.setLength(0);
            // Only the printData object of the first array element is used.
            json = jsonarr.optJSONObject(0).optJSONObject("printData");
            String fileName = json.optString("custname").replace("/", "_") + "-" + json.optString("invoiceNo") + ".txt";
            File file = new File(Environment.getExternalStorageDirectory() + "/AtsErp_Cloud/" + fileName);
            fos = new FileOutputStream(file);
            dos = new DataOutputStream(fos);
            String orgName = json.optString("orgName").toUpperCase();
            // Centers the organisation name on 32 columns by adding half the spare width to the
            // left, e.g. a 12-character name leaves 20 spare and gets 10 spaces; names of 32 or
            // more characters get no padding.
            int spareWidth = 32 - orgName.length();
            if (spareWidth > 0) {
                for (int i = 0; i < spareWidth / 2; i++) {
                    strContent.append(" ");
                }
                strContent.append(orgName + "\n");
            } else {
                strContent.append(orgName + "\n");
            }
            // Both layouts end with the same column heading; the GST one adds the organisation GST
            // and food numbers and the customer GST number.
            if (isgst) {
                strContent.append("Address: " + json.optString("orgAddress").toUpperCase() + "\n" +
                        "GSTNo: " + json.optString("gstin").toUpperCase() + "\n" +
                        "Food No: " + json.optString("foodno") + "\n" +
                        "Mobile: " + json.optString("mobileno") + "\n" +
                        "Sales Route: " + json.optString("salesRoute") + "\n" +
                        "--------------------------------\n" +
                        "Customer: " + json.optString("custname") + "\n" +
                        "GSTNo: " + json.optString("custgstin") + "\n" +
                        "Delivery no: " + json.optString("invoiceNo") + "\n" +
                        "Date: " + json.optString("orderDate") + "\n" +
                        "--------------------------------\n" +
                        "Sr  Name#HSN     Rate Qty  Amt " + "\n");

            } else {
                strContent.append("Address: " + json.optString("orgAddress").toUpperCase() + "\n" +
                        "Mobile: " + json.optString("mobileno") + "\n" +
                        "Sales Route: " + json.optString("salesRoute") + "\n" +
                        "--------------------------------\n" +
                        "Customer: " + json.optString("custname") + "\n" +
                        "Delivery no: " + json.optString("invoiceNo") + "\n" +
                        "Date: " + json.optString("orderDate") + "\n" +
                        "--------------------------------\n" +
                        "Sr  Name#HSN     Rate Qty  Amt " + "\n");

            }
            JSONArray jrrOrderline;
            jrrOrderline = json.optJSONArray("orderLine");
            int srno = 1;
            int i;
            // Writes one row per order line, with a two-digit serial, the name#HSN column, then
            // rate, quantity and amount.
            for (i = 0; i < jrrOrderline.length(); i++) {
                System.out.println("hsncode  ===> " + jrrOrderline.optJSONObject(i).optString("hsncode"));
                boolean islongname = false;
                String name = jrrOrderline.optJSONObject(i).optString("name");
                // The name is cut to 19 characters and the HSN code to its last four, e.g.
                // "04021010" becomes "1010", so item_hsn is at most 19 + 1 + 4 = 24 characters.
                if (name.length() > 19) {
                    name = name.substring(0, 19);
                }
                String hsncode, rawHsnCode = jrrOrderline.optJSONObject(i).optString("hsncode");
                if (rawHsnCode.length() > 4) {
                    hsncode = rawHsnCode.substring(rawHsnCode.length() - 4);
                } else {
                    hsncode = jrrOrderline.optJSONObject(i).optString("hsncode");
                }
                String item_hsn = name.trim() + "#" + hsncode;
                String rate = jrrOrderline.optJSONObject(i).optString("rate");
                // Rate and amount shorter than five characters get one leading space, so "50.0"
                // becomes " 50.0" and an empty value becomes " ".
                if (rate.length() < 5) {
                    rate = " " + rate;
                }
                String qty = jrrOrderline.optJSONObject(i).optString("quantity");
                String amount = jrrOrderline.optJSONObject(i).optString("amount");
                if (amount.length() < 5) {
                    amount = " " + amount;
                }
                // Serials below 10 get a leading zero, e.g. 3 prints as "03 ", keeping the first
                // column three characters wide.
                if (srno <= 9) {
                    strContent.append("0" + srno + " ");
                } else {
                    strContent.append(srno + " ");
                }
                System.out.println("11strContent ========> " + strContent);
                // Short names are padded to a 13-character column, e.g. "Milk#0401" (9 chars) gets
                // one space plus 3 more.
                if (item_hsn.length() < 12) {
                    strContent.append(item_hsn + " ");
                    int len = 12 - item_hsn.length();
                    for (int j = 0; j < len; j++) {
                        strContent.append(" ");
                    }
                } else if (item_hsn.length() > 12) {
                    if (item_hsn.length() <= 24) {
                        String firstPart = item_hsn.substring(0, Math.min(item_hsn.length(), 12));
                        // replace removes every occurrence of the first 12 characters, not just
                        // the leading one.
                        String remainingstr = item_hsn.replace(firstPart, "");
                        strContent.append(firstPart);

                        // The spaces before the rate depend on its length, so longer rates get
                        // fewer spaces; an empty rate cannot reach the "< 1" branch because it was
                        // padded to " " above.
                        if (rate.length() >= 6) {
                            strContent.append(rate);
                        } else if (rate.length() == 5) {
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

                        // After the first test, the spacing before the quantity is chosen from the
                        // rate's length rather than the quantity's.
                        if (qty.length() >= 3) {
                            strContent.append(" " + qty);
                        } else if (rate.length() == 2) {
                            strContent.append(" " + qty);
                        } else if (rate.length() == 1) {
                            strContent.append("  " + qty);
                        } else {
                            strContent.append(" " + qty);
                        }

                        // As with the quantity, only the first test looks at the amount; the
                        // others pick the spacing from the rate's length.
                        if (amount.length() >= 7) {
                            strContent.append(amount);
                        } else if (rate.length() == 6) {
                            strContent.append(" " + amount);
                        } else if (rate.length() == 5) {
                            strContent.append(" " + amount);
                        } else if (rate.length() == 4) {
                            strContent.append("  " + amount);
                        } else if (rate.length() == 3) {
                            strContent.append("    " + amount);
                        } else if (rate.length() < 2) {
                            strContent.append("     " + amount);
                        } else {
                            strContent.append(" " + amount);
                        }
                        // Marks that rate, quantity and amount are already written, so the common
                        // tail below is skipped for this row.
                        islongname = true;
                        strContent.append("\n");
                        strContent.append("   ");
                        // The loop appends empty strings, so the remainder is followed by one
                        // space and no padding.
                        if (remainingstr.length() <= 12) {
                            strContent.append(remainingstr + " ");
                            int len = 12 - remainingstr.length();
                            for (int j = 0; j < len; j++) {
                                strContent.append("");
                            }
                        }
                    }
                    // Ends the continuation line; len is negative here because item_hsn is over
                    // 12, so the loop adds nothing.
                    strContent.append("\n");
                    int len = 12 - item_hsn.length();
                    for (int j = 0; j < len; j++) {
                        strContent.append(" ");
                    }
                } else {
                    // A name#HSN of exactly 12 characters plus one space gives the same
                    // 13-character column as shorter names.
                    strContent.append(item_hsn + " ");
                }

                // Quantities of one character get a leading zero, e.g. "5" becomes "05"; a full
                // row such as "01 Milk#0401     50.0 05 250.0" is 30 characters.
                if (!islongname) {
                    strContent.append(rate + " ");
                    if (String.valueOf(qty).length() > 1) {
                        strContent.append(qty + " ");
                    } else {
                        strContent.append("0" + qty + " ");
                    }
                    strContent.append(amount);
                    strContent.append("\n");
                }
                srno++;
            }

            String orderamt = json.optString("orderAmt");
            Double roundAmt = json.optDouble("roundAmt");
            Double ordamt = json.optDouble("orderAmt");
            Double discamt = json.optDouble("dicountAmt");
            // The printed bill amount is orderAmt minus dicountAmt minus roundAmt, rounded to two
            // places half down, e.g. 1000 - 50 - 0.4 prints as 949.6. A missing key gives NaN, the
            // BigDecimal constructor then throws, and the file is never written.
            Double TotalAmt = ordamt - discamt - roundAmt;
            TotalAmt = new BigDecimal(TotalAmt).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
            String totalqty = json.optString("totalQuantity");
            String grandtotal;
            strContent.append("--------------------------------\n");

            // The spaces before the bill amount are chosen from the lengths of the totalQuantity
            // and orderAmt strings, not from the printed TotalAmt.
            if (totalqty.length() == 4) {
                if (orderamt.length() == 7) {
                    strContent.append("Bill Amt              " + TotalAmt + "\n");
                } else if (orderamt.length() == 8) {
                    strContent.append("Bill Amt             " + TotalAmt + "\n");
                } else {
                    strContent.append("Bill Amt               " + TotalAmt + "\n");
                }

            } else if (totalqty.length() == 3) {
                if (orderamt.length() == 7) {
                    strContent.append("Bill Amt                " + TotalAmt + "\n");
                } else if (orderamt.length() == 8) {
                    strContent.append("Bill Amt              " + TotalAmt + "\n");
                } else {
                    strContent.append("Bill Amt                " + TotalAmt + "\n");
                }
            } else {
                if (orderamt.length() == 7) {
                    strContent.append("Bill Amt                " + TotalAmt + "\n");
                } else if (orderamt.length() == 8) {
                    strContent.append("Bill Amt                " + TotalAmt + "\n");
                } else {
                    strContent.append("Bill Amt                  " + TotalAmt + "\n");
                }
            }

            // The discount line appears only for a nonzero discount, with any minus sign removed,
            // e.g. -50.0 prints as 50.0.
            if (discamt != 0.0) {
                if (String.valueOf(discamt).length() == 7) {
                    strContent.append(json.optString("dicountName") + "               " + String.valueOf(discamt).replace("-", "") + "\n");
                } else if (orderamt.length() == 6) {
                    strContent.append(json.optString("dicountName") + "                " + String.valueOf(discamt).replace("-", "") + "\n");
                } else {
                    strContent.append(json.optString("dicountName") + "               " + String.valueOf(discamt).replace("-", "") + "\n");
                }
            }

            strContent.append("--------------------------------\n");

            // The tax section appears only in the GST layout; the taxable value printed is the raw
            // orderAmt string.
            if (isgst) {
                strContent.append("Tax Details" + "\n");
                strContent.append("--------------------------------\n");
                if (orderamt.length() == 7) {
                    strContent.append("Taxable value            " + orderamt + "\n");
                } else if (orderamt.length() == 8) {
                    strContent.append("Taxable value           " + orderamt + "\n");
                } else {
                    strContent.append("Taxable value             " + orderamt + "\n");
                }
                strContent.append("--------------------------------\n");
                JSONArray taxLines;
                // The tax array is read again on every pass; if "tax" is absent the null array
                // throws and the outer catch stops the whole receipt, so the file is not written.
                for (i = 0; i < json.optJSONArray("tax").length(); i++) {
                    taxLines = json.optJSONArray("tax");
                    String taxName = taxLines.optJSONObject(i).optString("taxName");
                    System.out.println("taxName =======> " + taxName);
                    String taxAmt = taxLines.optJSONObject(i).optString("taxAmt");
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

            // The round-off line appears only when roundAmt is nonzero; its spacing is chosen from
            // the lengths of discamt and orderAmt.
            if (roundAmt != 0.0) {
                if (String.valueOf(discamt).length() == 7) {
                    strContent.append(json.optString("roundName") + "                 " + roundAmt + "\n");
                } else if (orderamt.length() == 6) {
                    strContent.append(json.optString("roundName") + "                  " + roundAmt + "\n");
                } else {
                    strContent.append(json.optString("roundName") + "                 " + roundAmt + "\n");
                }
            }

            // Printed as the server sent it; padding shrinks by one space for an 8-character value
            // compared with a 7-character one.
            grandtotal = json.optString("grandTotal");
            if (grandtotal.length() == 7) {
                strContent.append("Grand Total              " + grandtotal + "\n");
            } else if (grandtotal.length() == 8) {
                strContent.append("Grand Total             " + grandtotal + "\n");
            } else {
                strContent.append("Grand Total               " + grandtotal + "\n");
            }

            // If Home.outstandingAmt does not parse, this line and its separator are skipped and
            // the receipt carries on.
            try {
                double preOutstanding = new BigDecimal(Double.parseDouble(Home.outstandingAmt)).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                if (Double.toString(preOutstanding).length() == 7) {
                    strContent.append("Previous unpaid Amt      " + preOutstanding + "\n");
                } else if (Double.toString(preOutstanding).length() == 8) {
                    strContent.append("Previous unpaid Amt     " + preOutstanding + "\n");
                } else {
                    strContent.append("Previous unpaid Amt       " + preOutstanding + "\n");
                }
                strContent.append("--------------------------------\n");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Outstanding = previous unpaid + grand total - paid, e.g. 200 + 949.6 - 500 =
                // 649.6, with Total Amt 1149.6. An empty or non-numeric amount throws here, before
                // any of the Total, Paid and Outstanding lines is added.
                double outStanding = new BigDecimal((Double.parseDouble(Home.outstandingAmt) + Double.parseDouble(grandtotal)) - Double.parseDouble(amt.getText().toString())).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                double totalAmt = new BigDecimal(Double.parseDouble(Home.outstandingAmt) + Double.parseDouble(grandtotal)).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                try {
                if (Double.toString(totalAmt).length() == 7) {
                    strContent.append("Total Amt                " + totalAmt + "\n");
                } else if (Double.toString(totalAmt).length() == 8) {
                    strContent.append("Total Amt               " + totalAmt + "\n");
                }else {
                    strContent.append("Total Amt                 " + totalAmt + "\n");
                }
                }catch (Exception e){e.printStackTrace();}

                try {
                    double paid = new BigDecimal(Double.parseDouble(amt.getText().toString())).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                    if (Double.toString(paid).length() == 7) {
                        strContent.append("Paid Amt                 " + paid + "\n");
                    } else if (Double.toString(paid).length() == 8) {
                        strContent.append("Paid Amt                " + paid + "\n");
                    } else {
                        strContent.append("Paid Amt                  " + paid + "\n");
                    }
                    strContent.append("--------------------------------\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Double.toString(outStanding).length() == 7) {
                    strContent.append("Outstanding Amt          " + outStanding + "\n");
                } else if (Double.toString(outStanding).length() == 8) {
                    strContent.append("Outstanding Amt         " + outStanding + "\n");
                } else {
                    strContent.append("Outstanding Amt           " + outStanding + "\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The salesman line is added even when the block above failed, because that block has
            // its own catch.
            strContent.append("--------------------------------\n" + "Salesman           " + json.optString("salesman") + "\n--------------------------------\n");

            try {
                // Each term is wrapped into 26-character chunks: the first chunk gets "n. ", later
                // ones three spaces, and a shorter tail is added after the full chunks. A
                // 60-character term gives chunks 0-26 and 26-52 and the tail 52-60.
                for (int t = 0; t < json.optJSONArray("terms").length(); t++) {
                    if (json.optJSONArray("terms").get(t).toString().length() > 26) {
                        int start, end, len;
                        start = 0;
                        end = 26;
                        for (len = 0; len < json.optJSONArray("terms").get(t).toString().length() / 26; len++) {
                            if (len == 0)
                                strContent.append((t + 1) + ". " + json.optJSONArray("terms").get(t).toString().substring(start, end) + "\n");
                            else
                                strContent.append("   " + json.optJSONArray("terms").get(t).toString().substring(start, end) + "\n");
                            start = end;
                            end = end + 26;
                        }
                        // When a term's length is an exact multiple of 26, end is past the length,
                        // so this adds a line with only the three-space indent.
                        if (json.optJSONArray("terms").get(t).toString().length() < end) {
                            end = json.optJSONArray("terms").get(t).toString().length();
                            strContent.append("   " + json.optJSONArray("terms").get(t).toString().substring(start, end) + "\n");
                        }
                    } else {
                        strContent.append((t + 1) + ". " + json.optJSONArray("terms").get(t) + "\n");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // Two blank 32-space lines follow the closing text.
                strContent.append("--------- Thank You ----------\n" +
                        "                                \n" +
                        "                                \n");
                byte[] receiptBytes = strContent.toString().getBytes("UTF-8");
                // Printing the byte array shows its type and hash code, not the receipt text.
                System.out.println("22strContent ========> " + receiptBytes);
                dos.write(receiptBytes);
                dos.close();
                fos.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a new BluetoothService bound to mHandler and replaces the static mService,
     * so the last call decides where connection messages go.
     */
    public void showDialog() {
        mService = new BluetoothService(Home.getInstance(), mHandler);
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
                    // The button labelled "NO" finishes the current Home and starts a new one
                    // instead of printing.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Home.getInstance().finish();
                        startActivity(new Intent(getActivity(), Home.class));
                    }
                })

                .setNegativeButton("PRINT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A null default adapter means the device has no Bluetooth support.
                        if (mBluetoothAdapter == null) {
                            Toast.makeText(getActivity(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
                        } else {
                            if (!mBluetoothAdapter.isEnabled()) {
                                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                // The answer comes back in onActivityResult under
                                // REQUEST_ENABLE_BT, which then opens the device list.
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
        // Set after show, this overrides the builder's setCancelable(false), so the back key can
        // dismiss the dialog.
        alertDialog.setCancelable(true);
    }
    /**
     * Handles the two Bluetooth requests: a chosen device address leads to a connection, and an
     * enabled adapter leads to the device list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("req:" + requestCode + "result" + resultCode + "data" + data);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the BluetoothDevice object
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        // The printing itself happens in mHandler once the service reports
                        // STATE_CONNECTED, using the buffer makeFiletxt filled.
                        con_dev = mBluetoothAdapter.getRemoteDevice(address);
                        // Attempt to connect to the device
                        mService.connect(con_dev);
                        // Home is restarted right after the connection is requested, without
                        // waiting for the connection result.
                        Home.getInstance().finish();
                        startActivity(new Intent(getActivity(), Home.class));
                    }

                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so pick a device
                    Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                    // Reuses the device-list flow, so the chosen device comes back through the
                    // REQUEST_CONNECT_DEVICE case.
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Toast.makeText(getActivity(), "Please Enable Bluetooth", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

}
