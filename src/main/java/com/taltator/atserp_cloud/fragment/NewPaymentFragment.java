/*
 * Records a customer's payment and prints a receipt for it over Bluetooth. onCreateView binds the
 * widgets and posts the customer request, and response data enters through the public set methods,
 * which fill the name suggestions, the customer details and balance, and the payment-method and
 * account spinners. Picking a customer stores its id in the static SalesFragment.BPartnerId and
 * asks for its pending invoices, and picking a method stores its id and asks for that method's
 * accounts; pay posts these ids. For printing, makeFiletxt builds the receipt into strContent and
 * a file, showDialog makes a fresh BluetoothService and leads to a device pick, and the handler
 * sends strContent once the service reports a connection.
 */
package com.taltator.atserp_cloud.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.DeviceListActivity;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.adapter.Adapter_Invoice_List;
import com.taltator.atserp_cloud.utils.BluetoothService;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.Utility;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewPaymentFragment extends Fragment {
    View view;
    InputMethodManager imm;
    CallWebService service;
    /**
     * Contact and balance widgets that setCustomerDetails fills; the text of balancetv also
     * decides in pay whether a payment may be posted at all.
     */
    TextView txt_custAddress, txt_mobile, txt_gst, balanceamt, balancetv;
    /**
     * paymentId and accountId are set only by the spinner listeners and stay null until a
     * selection is reported; org.json's put with a null value leaves that key out of the payment
     * body.
     */
    String bpartnerid, paymentId, accountId;
    RecyclerView invoiceRecyclerView;
    private LinearLayoutManager mLayoutManager, invoiceLayoutManager;
    Adapter_Invoice_List adapter_invoice_list;
    EditText chequeno, amount;
    LinearLayout chequelay, balance, reqAmtLay, paymentTypeLayout, accountTypeLayout;
    AutoCompleteTextView actv;
    Spinner paymentListsSpinner, accountsListsSpinner;
    /**
     * Latest method and account responses; the spinner listeners index into them by position, so
     * each must be stored together with its spinner adapter.
     */
    JSONArray paymentLists, accountLists;
    Button pay;
    /**
     * Receipt text that makeFiletxt builds and the handler sends to the printer on connect.
     * makeFiletxt empties it first, so it holds the latest receipt only.
     */
    StringBuilder strContent = new StringBuilder();
    /**
     * Made in showDialog and connected in onActivityResult, so showDialog has to run before a
     * device result arrives.
     */
    public static BluetoothService mService = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Device resolved from the picked address in onActivityResult.
     */
    BluetoothDevice con_dev = null;
    /**
     * Request codes that onActivityResult tells apart: the device pick and the Bluetooth enable
     * request.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment; it turns service messages into toasts and prints on connection.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        // connected: send the prepared receipt to the printer
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(Home.getInstance(), "Connect successful",
                                    Toast.LENGTH_SHORT).show();
                            try {
                                // Sends GBK bytes, while makeFiletxt writes the file as UTF-8;
                                // strContent is whatever makeFiletxt last built, empty if it never
                                // ran or failed early.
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

                        // listening or idle
                        case 1:
                        case BluetoothService.STATE_NONE:
                            Log.d("NONE", ".....");
                            break;
                    }
                    break;
                // Loss and connect failure only show a toast; strContent is left as it is.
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

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new layout is inflated without a parent and only stored in view; the widget fields
        // still refer to the layout bound in onCreateView.
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.directpayment_fragment, null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every widget field is bound here, and the set methods and listeners below use them, so
        // none of those may run before this view exists.
        view = inflater.inflate(R.layout.directpayment_fragment, container, false);
        Home.mToolbar.setTitle(getResources().getString(R.string.payment));
        imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        txt_custAddress = view.findViewById(R.id.cust_address);
        // Asks the input method to hide the keyboard for the window holding these fields.
        imm.hideSoftInputFromWindow(txt_custAddress.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        txt_mobile = view.findViewById(R.id.mobile);
        imm.hideSoftInputFromWindow(txt_mobile.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        txt_gst = view.findViewById(R.id.gst);
        imm.hideSoftInputFromWindow(txt_gst.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        balanceamt = view.findViewById(R.id.balanceamt);
        amount = view.findViewById(R.id.amount);
        balancetv = view.findViewById(R.id.balancetv);
        balance = view.findViewById(R.id.balance);
        service = new CallWebService(getActivity());
        accountTypeLayout = view.findViewById(R.id.accountTypeLayout);
        paymentTypeLayout = view.findViewById(R.id.paymentTytpeLayout);
        reqAmtLay = view.findViewById(R.id.reqAmtLay);
        paymentListsSpinner = view.findViewById(R.id.paymenttytpe);
        accountsListsSpinner = view.findViewById(R.id.accounttype);
        chequelay = view.findViewById(R.id.chequelay);
        chequeno = view.findViewById(R.id.chequeno);
        pay = view.findViewById(R.id.pay);
        actv = view.findViewById(R.id.cust_name);
        invoiceRecyclerView = view.findViewById(R.id.product_list);
        invoiceRecyclerView.setHasFixedSize(true);
        invoiceLayoutManager = new LinearLayoutManager(getActivity());
        invoiceRecyclerView.setLayoutManager(invoiceLayoutManager);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Clearing the customer name also clears the invoice list, the contact fields,
                    // the balance panel and the chosen customer, so pay posts nothing until a
                    // customer is picked again.
                    if (actv.getText().toString().length() == 0) {
                        System.out.println("lll");
                        invoiceRecyclerView.setAdapter(null);
                        txt_gst.setText("");
                        txt_custAddress.setText("");
                        txt_mobile.setText("");
                        balance.setVisibility(View.GONE);
                        balancetv.setText("");
                        SalesFragment.BPartnerId = "";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        paymentListsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each pick asks for that method's accounts, so the account spinner is refilled
                // only when setAccountsLists receives them; paymentLists must already hold the
                // array behind this spinner.
                getAccountsLists(paymentLists.optJSONObject(i).optString("id"));
                paymentId = paymentLists.optJSONObject(i).optString("id");
                // The cheque row shows only for a method whose label is Cheque, ignoring case.
                if (paymentListsSpinner.getSelectedItem().toString().equalsIgnoreCase("Cheque")){
                    chequelay.setVisibility(View.VISIBLE);
                }else{
                    chequelay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        accountsListsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Takes the id from the same position in accountLists, so the spinner items and
                // the array must stay in step.
                accountId = accountLists.optJSONObject(i).optString("accountId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payments post only while the label reads the outstanding string, which
                // setCustomerDetails sets for a balance of zero or more; with a negative balance,
                // or before any customer is picked, a tap does nothing.
                if (balancetv.getText().equals(getResources().getString(R.string.outstanding))) {
                    try {
                        if (paymentListsSpinner.getSelectedItem().toString().equalsIgnoreCase("Cheque") && chequeno.getText().toString().length()==0){
                            chequeno.setError("Enter cheque no.");
                            chequeno.requestFocus();
                        } else if (amount.getText().toString().length() == 0 || Double.parseDouble("0") > Double.parseDouble(amount.getText().toString())) {
                            amount.setError("Enter amount you are paying");
                            amount.requestFocus();
                        } else {
                            // The body carries the typed amount as text, the picked customer,
                            // method and account ids and the cheque number, which is empty for
                            // other methods; every remaining key is sent with a fixed value.
                            JSONObject payment = new JSONObject();
                            payment.put("actual_payment", amount.getText().toString());
                            payment.put("bpartnerId", SalesFragment.BPartnerId);
                            payment.put("reference_no", chequeno.getText().toString());
                            payment.put("isBillPayment", false);
                            payment.put("glItems", new JSONArray());
                            payment.put("receivedIn", 0);
                            payment.put("paidOut", 0);
                            payment.put("accountId", accountId);
                            payment.put("projectId", "");
                            payment.put("invoices", "");
                            payment.put("credit_amount", 0);
                            payment.put("paymentMethodId", paymentId);
                            payment.put("narration", "");
                            payment.put("issotrx", false);
                            service.makeJsonObjectRequestPost(Constants.BASE_URL + "payment", payment, true);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        });

        Home.flag = "newDirctPayment";
        getCustomerData();
        return view;
    }

    /**
     * @Function Call service to get customer data to autocomplete its name
     */
    private void getCustomerData() {
        try {
            // Any exception while building or sending the request is swallowed with no log.
            service.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomer", new JSONObject().put("isCustomer", "N").put("isUpdate", false), true);
        } catch (Exception ex) {
        }
    }

    /**
     * @param jsonObject, On Response
     * @Function Process response....
     */
    public void setCustomerData(final JSONObject jsonObject) {
        // Suggestions are the "name" values in "data" order. If "data" is missing, optJSONArray
        // gives null and the loop throws to the caller, since nothing here catches it.
        final ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < jsonObject.optJSONArray("data").length(); i++) {
            names.add(jsonObject.optJSONArray("data").optJSONObject(i).optString("name"));
        }

        // Suggestions start after one typed character.
        actv.setThreshold(1);
        actv.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, names));
        actv.setTextColor(Color.RED);
        // Each call replaces the click listener, and the new one captures this response, so a pick
        // resolves against the latest list.
        actv
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                        String selection = (String) parent.getItemAtPosition(position);
                        try {
                            // Sent as if the user had pressed Done on the keyboard.
                            actv.onEditorAction(EditorInfo.IME_ACTION_DONE);
                            // Suggestions keep the order of "data", so a name shared by several
                            // vendors is told apart by how many suggestions with that name come
                            // before the pick; only that match, ignoring case, is taken.
                            int nth = 0;
                            // Counts the suggestions before the picked one that carry the same
                            // name, ignoring case, to tell which of the same-named entries was
                            // chosen.
                            for (int k = 0; k < position; k++) {
                                if (((String) parent.getItemAtPosition(k)).equalsIgnoreCase(selection)) nth++;
                            }
                            // The decrement runs only on a name match. Example: names in "data"
                            // are A, B, A and the user typed A, so the suggestions are A and A;
                            // picking position 1 gives nth 1, data index 0 matches and drops nth
                            // to 0, and data index 2 is taken. nth is then -1, so no later entry
                            // matches.
                            for (int m = 0; m < jsonObject.optJSONArray("data").length(); m++) {
                                if (jsonObject.optJSONArray("data").optJSONObject(m).optString("name").equalsIgnoreCase(selection) && nth-- == 0) {
                                    bpartnerid = jsonObject.optJSONArray("data").optJSONObject(m).optString("bpartnerid");
                                    SalesFragment.BPartnerId = bpartnerid;
                                    // SalesFragment.BPartnerId is static and shared, and it is the
                                    // value pay posts as bpartnerId.
                                    getCustomerDetail(bpartnerid);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * @param bpartnerid Business partner id of the selected customer
     * @Function Call Service to get all payable invoices and balance...
     */
    private void getCustomerDetail(String bpartnerid) {
        try {
            // The body holds only the customer id; errors building or sending it are swallowed.
            service.makeJsonObjectRequestPost(Constants.BASE_URL + "getPendingInvoices", new JSONObject().put("bpartnerId", bpartnerid), true);
        } catch (Exception ex) {
        }
    }

    private void getPaymentLists() {
        try {
            // Uses a fixed absolute URL rather than Constants.BASE_URL, with an empty body;
            // setPaymentLists reads "id" and "name" from each method object.
            service.makeJsonObjectRequestGet("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/FIN_PaymentMethod", new JSONObject(), true);
        } catch (Exception ex) {
        }
    }

    public void setPaymentLists(JSONArray jsonArray) {
        // Stored before the adapter is set, since setting an adapter can make the spinner report a
        // selection whose listener reads paymentLists by position.
        paymentLists = jsonArray;
        // The account row appears now, while its spinner stays empty until setAccountsLists runs.
        accountTypeLayout.setVisibility(View.VISIBLE);
        ArrayList<String> paymentTypes = new ArrayList<>();
        for (int i = 0; i < paymentLists.length(); i++) {
            paymentTypes.add(paymentLists.optJSONObject(i).optString("name"));
        }
        ArrayAdapter<String> paymentSpinner = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, paymentTypes);
        paymentListsSpinner.setAdapter(paymentSpinner);
    }

    private void getAccountsLists(String paymentId) {
        try {
            // The method id is added to the query string as it is, without encoding.
            service.makeJsonObjectRequestGet(Constants.BASE_URL + "paymentMethodWiseAccount?paymentMethodId=" + paymentId, new JSONObject(), true);
        } catch (Exception ex) {
        }
    }

    public void setAccountsLists(JSONArray jsonArray) {
        // Array first, then adapter, as in setPaymentLists; an entry without accountName shows as
        // empty text, since optString returns an empty string for a missing key.
        accountLists = jsonArray;
        ArrayList<String> accountTypes = new ArrayList<>();
        for (int i = 0; i < accountLists.length(); i++) {
            accountTypes.add(accountLists.optJSONObject(i).optString("accountName"));
        }
        ArrayAdapter<String> accountSpinner = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, accountTypes);
        accountsListsSpinner.setAdapter(accountSpinner);
    }

    /*=========================================== Process Customer Details =====================================================*/
    public void setCustomerDetails(JSONArray jsonArray) {
        try {
            // Everything is read from the customerDetails object of element 0; if that is missing
            // the chained calls throw, the catch only logs, and the screen stays partly filled.
            txt_custAddress.setText(jsonArray.optJSONObject(0).optJSONObject("customerDetails").optString("address"));
            txt_mobile.setText(jsonArray.optJSONObject(0).optJSONObject("customerDetails").optString("phone"));
            // The balance picks one of three branches. Negative, e.g. -250.5: the panel shows
            // 250.5 under the balance label and the payment rows are hidden, so pay does nothing.
            if (jsonArray.optJSONObject(0).optJSONObject("customerDetails").optDouble("balance") < 0) {
                balance.setVisibility(View.VISIBLE);
                paymentTypeLayout.setVisibility(View.GONE);
                accountTypeLayout.setVisibility(View.GONE);
                reqAmtLay.setVisibility(View.GONE);
                balancetv.setText(getResources().getString(R.string.balance));
                // DirectPaymentFragment.payableAmt is a static shared with that class; both
                // numeric branches set it to the amount without its sign.
                DirectPaymentFragment.payableAmt = Double.toString(-jsonArray.optJSONObject(0).optJSONObject("customerDetails").optDouble("balance"));
                balanceamt.setText(Double.toString(-jsonArray.optJSONObject(0).optJSONObject("customerDetails").optDouble("balance")));
            } else if (jsonArray.optJSONObject(0).optJSONObject("customerDetails").optDouble("balance") >= 0) {
                balance.setVisibility(View.VISIBLE);
                getPaymentLists();
                balancetv.setText(getResources().getString(R.string.outstanding));
                reqAmtLay.setVisibility(View.VISIBLE);
                paymentTypeLayout.setVisibility(View.VISIBLE);
                DirectPaymentFragment.payableAmt = Double.toString(jsonArray.optJSONObject(0).optJSONObject("customerDetails").optDouble("balance")).replace("-", "");
                balanceamt.setText(Double.toString(jsonArray.optJSONObject(0).optJSONObject("customerDetails").optDouble("balance")).replace("-", ""));
            } else {
                balance.setVisibility(View.GONE);
                paymentTypeLayout.setVisibility(View.GONE);
                accountTypeLayout.setVisibility(View.GONE);
                reqAmtLay.setVisibility(View.GONE);
            }
            txt_gst.setText(jsonArray.optJSONObject(0).optJSONObject("customerDetails").optString("gstin"));

            if (jsonArray.length() == 0) {
                Toast.makeText(getActivity(), getResources().getString(R.string.noinvoices), Toast.LENGTH_SHORT).show();
            } else {
                // The invoice rows are the "invoices" array of element 0, handed to
                // Adapter_Invoice_List.
                adapter_invoice_list = new Adapter_Invoice_List(getActivity(), jsonArray.optJSONObject(0).optJSONArray("invoices"));
                invoiceRecyclerView.setAdapter(adapter_invoice_list);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Hides the keyboard of whatever view has focus; with no focused view getCurrentFocus
            // returns null, the call throws and the empty catch swallows it.
            InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }
/*====================================================== PRINTING ====================================================*/
    /*=============================================== PRINT REPORT ==================================================*/
    public void makeFiletxt(JSONArray jsonarr) {
        Utility.Create_MY_ATTACHMENT_DIR();
        try {
            // Cleared first, so strContent never mixes two receipts; a failure below leaves only
            // what was built before it, and a missing printData leaves it empty.
            strContent.setLength(0);
            JSONObject json = jsonarr.optJSONObject(0).optJSONObject("printData");
            // The file is named "<custname>-<paymentNo>.txt" in the AtsErp_Cloud folder of
            // external storage, a "/" in the name becoming "_". An existing file with that name is
            // overwritten.
            String fileName = json.optString("custname").replace("/", "_") + "-" + json.optString("paymentNo") + ".txt";
            File file = new File(Environment.getExternalStorageDirectory() + "/AtsErp_Cloud/" + fileName);
            // FileOutputStream throws if the folder is missing, and since this comes before any
            // text is appended, the printer would then get an empty receipt.
            FileOutputStream fos = new FileOutputStream(file);
            DataOutputStream dos = new DataOutputStream(fos);

            String orgName = json.optString("orgName").toUpperCase();
            // Centres the organisation name on a 32-column line by putting half the spare width
            // before it. Example: "MAIN STORE" has 10 characters, so spare is 22 and 11 spaces
            // lead; a name of 32 or more characters gets no padding.
            int spareWidth = 32 - orgName.length();
            if (spareWidth > 0) {
                for (int i = 0; i < spareWidth / 2; i++) {
                    strContent.append(" ");
                }
                strContent.append(orgName + "\n");
            } else {
                strContent.append(orgName + "\n");
            }
            // Header block: organisation details upper-cased, then the customer and payment number
            // between 32-dash separators; missing keys print as empty text.
            strContent.append("Address: " + json.optString("orgAddress").toUpperCase() + "\nGSTNo: " + json.optString("gstin").toUpperCase() + "\nFood No: " + json.optString("foodno") + "\nMobile: " + json.optString("mobileno") + "\nSales Route: " + json.optString("salesRoute") + "\n--------------------------------\nCustomer: " + json.optString("custname") + "\nGSTNo: " + json.optString("custgstin") + "\nTransction Id: " + json.optString("paymentNo") + "\n--------------------------------\n");
            double preOutstanding = 0, outStanding = 0, totalAmt = 0;
            try {
                // optDouble gives NaN for a missing key, which prints as NaN. Padding depends on
                // the length of Double.toString: 1234.56 has 7 characters, so 6 spaces follow the
                // 19-character label and the line ends at column 32; 12345.67 has 8 and gets 5
                // spaces; any other length gets 7, so 100.0 ends at column 31.
                preOutstanding = json.optDouble("prvUnpaid");
                if (Double.toString(preOutstanding).length() == 7) {
                    // The sign is dropped after the length is measured, so -123.45 takes the
                    // 7-character padding but prints only 6 characters.
                    strContent.append("Previous unpaid Amt      " + String.valueOf(preOutstanding).replace("-", "") + "\n");
                } else if (Double.toString(preOutstanding).length() == 8) {
                    strContent.append("Previous unpaid Amt     " + String.valueOf(preOutstanding).replace("-", "") + "\n");
                } else {
                    strContent.append("Previous unpaid Amt       " + String.valueOf(preOutstanding).replace("-", "") + "\n");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                outStanding = json.optDouble("currUnpaid");
                totalAmt = json.optDouble("paidAmount");
                try {
                    // Same column rule with the sign kept: the 8-character label gets 17, 16 or 18
                    // spaces.
                    if (Double.toString(totalAmt).length() == 7) {
                        strContent.append("Paid Amt                 " + (totalAmt) + "\n");
                    } else if (Double.toString(totalAmt).length() == 8) {
                        strContent.append("Paid Amt                " + (totalAmt) + "\n");
                    } else {
                        strContent.append("Paid Amt                  " + (totalAmt) + "\n");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                strContent.append("--------------------------------\n");
                try {
                    // The 15-character label is padded to 25, 24 or 26 columns by the same rule,
                    // and the sign is dropped.
                    if (Double.toString(outStanding).length() == 7) {
                        strContent.append("Outstanding Amt          " + String.valueOf(outStanding).replace("-", "") + "\n");
                    } else if (Double.toString(outStanding).length() == 8) {
                        strContent.append("Outstanding Amt         " + String.valueOf(outStanding).replace("-", "") + "\n");
                    } else {
                        strContent.append("Outstanding Amt           " + String.valueOf(outStanding).replace("-", "") + "\n");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Salesman line, a closing separator, a 30-character thank-you line and two lines of
            // 32 spaces end the receipt.
            strContent.append("--------------------------------\nSalesman           " + json.optString("salesman") + "\n--------------------------------\n");
            strContent.append("--------- Thank You ----------\n                                \n                                \n");
            // The file gets the UTF-8 bytes of the same text that the handler later sends as GBK.
            byte[] receiptBytes = strContent.toString().getBytes("UTF-8");
            System.out.println("22strContent ========> " + receiptBytes);
            dos.write(receiptBytes);
            dos.close();
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showDialog() {
        // A new service bound to this fragment's handler is made on each call, the earlier one
        // stopped. It is static, so the connection outlives the Home restart that follows the
        // device pick.
        if (mService != null) mService.stop();
        mService = new BluetoothService(Home.getInstance(), mHandler);
        // getDefaultAdapter returns null on a device without Bluetooth; the PRINT button checks
        // for that.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        {
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle("Print");
            alertDialogBuilder
                    .setMessage("press print button to print")
                    .setCancelable(false)
                    .setPositiveButton("NO", new DialogInterface.OnClickListener() {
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
                                // With Bluetooth off, the user is asked to turn it on and
                                // onActivityResult opens the device list on success; otherwise the
                                // list opens at once.
                                if (!mBluetoothAdapter.isEnabled()) {
                                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                                }else{
                                    Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                                }
                            }
                        }
                    });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Set after show, so the back key can close the dialog despite the builder's setting.
            alertDialog.setCancelable(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("req:" + requestCode + "result" + resultCode + "data" + data);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    // The address comes from the extras of DeviceListActivity's result; an invalid
                    // address ends the flow without a message.
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        con_dev = mBluetoothAdapter.getRemoteDevice(address);
                        // The receipt is not written here; the handler writes it only when the
                        // service reports STATE_CONNECTED.
                        mService.connect(con_dev);
                        // Home is finished and started anew right after connect is called,
                        // whatever the outcome of the connection.
                        Home.getInstance().finish();
                        startActivity(new Intent(getActivity(), Home.class));
                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now on, so the flow continues to the device pick just as PRINT
                    // would.
                    Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                } else {
                    Toast.makeText(getActivity(), "Please Enable Bluetooth", Toast.LENGTH_LONG).show();
                }
        }
    }
}
