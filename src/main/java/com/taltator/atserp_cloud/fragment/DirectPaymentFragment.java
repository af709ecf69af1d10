/*
 * Records a direct payment (collection) from a customer and can print a receipt for it over
 * Bluetooth. onCreateView wires the widgets and posts a customer-list request. Picking a customer
 * loads their address, phone, GSTIN, balance and pending invoices through setCustomerDetails. When
 * the balance is zero or more, the payment methods are fetched, and choosing one fetches its
 * accounts, so the pay button can post amount, method, account and cheque number. The public set
 * methods take the parsed responses and fill the views. makeFiletxt must fill strContent before a
 * printer connects, because mHandler sends that text once the connection is made.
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

public class DirectPaymentFragment extends Fragment {
    /**
     * Root layout inflated in onCreateView; every widget field below is looked up from it there.
     */
    View view;
    LinearLayout accountTypeLayout,paymentTypeLayout;
    Spinner paymentListsSpinner,accountsListsSpinner;
    /**
     * Parsed server lists whose indices match the spinner positions, because each spinner adapter
     * is built from these arrays in the same order.
     */
    JSONArray paymentLists,accountLists;
    CallWebService service;
    /**
     * Ids of the current spinner selections; the pay button copies them into the posted payment.
     */
    String paymentId,accountId;
    AutoCompleteTextView actv;
    String bpartnerid;
    RecyclerView invoiceRecyclerView;
    private LinearLayoutManager mLayoutManager,invoiceLayoutManager;
    TextView txt_custAddress,txt_gst,txt_mobile;
    EditText chequeno,amount;
    LinearLayout chequelay,balance,reqAmtLay;
    InputMethodManager imm;
    Adapter_Invoice_List adapter_invoice_list;
    TextView balanceamt,balancetv;
    Button pay;
    /**
     * Static, and set only when the customer's balance is negative, as Double.toString of it, e.g.
     * balance -120.5 gives "-120.5".
     */
    public  static  String payableAmt="0.0";
    /**
     * Receipt text shared by makeFiletxt, which fills it, and mHandler, which sends it to the
     * printer after connecting.
     */
    StringBuilder strContent = new StringBuilder();
    /**
     * Static printer service, created again on each showDialog call with mHandler as its message
     * target.
     */
    public static BluetoothService mService = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    BluetoothDevice con_dev = null;
    /**
     * Request codes that onActivityResult uses to tell the device-picker result from the
     * enable-Bluetooth result.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflates the layout again into view with no parent and asks again for the options menu.
        view = ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.directpayment_fragment,
                null);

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
        // Inflates the screen, looks up every widget and registers all listeners before the first
        // network call at the end.
        view = inflater.inflate(R.layout.directpayment_fragment, container, false);
        Home.mToolbar.setTitle(getResources().getString(R.string.collection));
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        txt_custAddress = (TextView) view.findViewById(R.id.cust_address);
        imm.hideSoftInputFromWindow(txt_custAddress.getWindowToken(), 0);
        txt_mobile = (TextView) view.findViewById(R.id.mobile);
        imm.hideSoftInputFromWindow(txt_mobile.getWindowToken(), 0);
        txt_gst = (TextView) view.findViewById(R.id.gst);
        imm.hideSoftInputFromWindow(txt_gst.getWindowToken(), 0);
        balanceamt = (TextView) view.findViewById(R.id.balanceamt);
        amount=(EditText)view.findViewById(R.id.amount);
        balancetv=(TextView)view.findViewById(R.id.balancetv);
        balance=(LinearLayout)view.findViewById(R.id.balance);
        // Every request from this screen goes through this one CallWebService instance.
        service = new CallWebService(getActivity());
        pay=(Button)view.findViewById(R.id.pay);
        actv = (AutoCompleteTextView) view.findViewById(R.id.cust_name);
        accountTypeLayout=(LinearLayout)view.findViewById(R.id.accountTypeLayout);
        paymentTypeLayout=(LinearLayout)view.findViewById(R.id.paymentTytpeLayout);
        reqAmtLay=(LinearLayout)view.findViewById(R.id.reqAmtLay);
        paymentListsSpinner=(Spinner) view.findViewById(R.id.paymenttytpe);
        accountsListsSpinner=(Spinner) view.findViewById(R.id.accounttype);
        chequelay=(LinearLayout)view.findViewById(R.id.chequelay);
        chequeno=(EditText)view.findViewById(R.id.chequeno);
        invoiceRecyclerView = (RecyclerView) view.findViewById(R.id.product_list);
        // The invoice list's size does not depend on its contents, so the RecyclerView can skip
        // relayout when items change.
        invoiceRecyclerView.setHasFixedSize(true);
        invoiceLayoutManager = new LinearLayoutManager(getActivity());
        invoiceRecyclerView.setLayoutManager(invoiceLayoutManager);
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        actv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                try {

                    // Clearing the box also forgets the chosen customer and the outstanding
                    // label, so pay posts nothing until a customer is picked again.
                    if (actv.getText().toString().length() == 0) {
                        System.out.println("lll");
                        invoiceRecyclerView.setAdapter(null);
                        txt_gst.setText("");
                        txt_custAddress.setText("");
                        txt_mobile.setText("");
                        balance.setVisibility(View.GONE);
                        balancetv.setText("");
                        // SalesFragment.BPartnerId is shared static state, and the payment body
                        // reads it, so it is cleared here together with the views.
                        SalesFragment.BPartnerId = "";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Each payment-method selection starts an account-list request for that method, and stores
        // the method id for the payment.
        paymentListsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getAccountsLists(paymentLists.optJSONObject(position).optString("id"));
                paymentId=paymentLists.optJSONObject(position).optString("id");

                // The cheque-number row is chosen by the displayed name "Cheque", ignoring case,
                // not by method id.
                if (paymentListsSpinner.getSelectedItem().toString().equalsIgnoreCase("Cheque")) {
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
                // The account id is read from accountLists at the same position as the selected
                // spinner row.
                accountId=accountLists.optJSONObject(position).optString("accountId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment is only possible when the label reads "outstanding", which
                // setCustomerDetails sets for a balance of zero or more; with a negative balance
                // the label reads "balance" and a click does nothing.
                if(balancetv.getText().equals(getResources().getString(R.string.outstanding))) {
                    try {
                        // A cheque payment needs a cheque number before the amount is checked.
                        if (paymentListsSpinner.getSelectedItem().toString().equalsIgnoreCase("Cheque")&&chequeno.getText().toString().length()==0) {
                            chequeno.setError("Enter cheque no.");
                            chequeno.requestFocus();
                        }else
                        {
                            // Double.parseDouble(0+"") is 0.0, so empty or negative amounts are
                            // refused while "0" passes (0.0 > 0.0 is false). Text that is not a
                            // number throws NumberFormatException, which the catch below prints,
                            // so nothing is posted.
                            if(amount.getText().toString().length()==0||Double.parseDouble(0+"")>Double.parseDouble(amount.getText().toString()))
                            {
                                amount.setError("Enter amount you are paying");
                                amount.requestFocus();
                            }else
                            {
                                // The body marks a sales-side payment ("issotrx" true) that is not
                                // tied to invoices, with empty GL items and zero received-in,
                                // paid-out and credit values.
                                JSONObject payment=new JSONObject();
                                payment.put("actual_payment",amount.getText().toString());
                                payment.put("bpartnerId",SalesFragment.BPartnerId);
                                payment.put("reference_no",chequeno.getText().toString());
                                payment.put("isBillPayment",false);
                                payment.put("glItems",new JSONArray());
                                payment.put("receivedIn",0);
                                payment.put("paidOut",0);
                                payment.put("accountId",accountId);
                                payment.put("projectId","");
                                payment.put("invoices","");
                                payment.put("credit_amount",0);
                                payment.put("paymentMethodId",paymentId);
                                payment.put("narration","");
                                payment.put("issotrx",true);
                                service.makeJsonObjectRequestPost(Constants.BASE_URL + "payment",payment,true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        });
        // Records this screen's tag in the shared Home.flag before the customer list is requested.
        Home.flag="dirctPayment";
        // Starts the chain: customer list, then customer details, then payment methods, then
        // accounts.
        getCustomerData();
        return view;
    }
    /**
     * Requests the payment methods with an empty JSON body; any exception is ignored, so a failure
     * just leaves the spinner empty.
     */
    private void getPaymentLists() {
        try {
                service.makeJsonObjectRequestGet("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/FIN_PaymentMethod",new JSONObject(),true);
        } catch (Exception e) {
        }
    }
    /**
     * Builds the spinner labels from each entry's "name" in array order and shows the account row.
     * Setting the adapter normally makes the spinner select the first entry, which fires the
     * listener and fetches that method's accounts without a tap.
     */
    public void setPaymentLists(JSONArray jsonArray) {
        paymentLists = jsonArray;
        ArrayList<String> paymentTypes = new ArrayList<String>();
        accountTypeLayout.setVisibility(View.VISIBLE);
        for(int i=0;i<paymentLists.length();i++) {
            paymentTypes.add(paymentLists.optJSONObject(i).optString("name"));
        }
        ArrayAdapter<String> paymentSpinner= new ArrayAdapter<>(getActivity(),  android.R.layout.simple_spinner_dropdown_item, paymentTypes);
        paymentListsSpinner.setAdapter(paymentSpinner);
    }
    private void getAccountsLists(String paymentId) {
        try {
            // The method id goes in the query string; the JSON body is empty.
            service.makeJsonObjectRequestGet(Constants.BASE_URL + "paymentMethodWiseAccount?paymentMethodId="+paymentId,new JSONObject(),true);
        } catch (Exception e) {
        }
    }
    /**
     * Fills the account spinner from each entry's "accountName"; accountId is set when the spinner
     * reports a selection.
     */
    public void setAccountsLists(JSONArray jsonArray) {
        accountLists = jsonArray;
        ArrayList<String> accountTypes = new ArrayList<String>();
        for(int i=0;i<accountLists.length();i++) {
            accountTypes.add(accountLists.optJSONObject(i).optString("accountName"));
        }
        ArrayAdapter<String> accountSpinner= new ArrayAdapter<>(getActivity(),  android.R.layout.simple_spinner_dropdown_item, accountTypes);
        accountsListsSpinner.setAdapter(accountSpinner);
    }
    private void getCustomerData() {
        try {

            // Posts {"isUpdate": true}; the reply is expected to carry the customers under "data".
            service.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomer", new JSONObject().put("isUpdate", true), true);
        } catch (Exception e) {
        }
    }

    /**
     * Offers every customer name from "data" as an autocomplete suggestion, in array order,
     * duplicates included.
     */
    public void setCustomerData(final JSONObject jsonObject) {
        ArrayList<String> names = new ArrayList<>();

        for(int i=0;i<jsonObject.optJSONArray("data").length();i++)
        {
            names.add(jsonObject.optJSONArray("data").optJSONObject(i).optString("name"));
        }
        // Threshold 1 shows suggestions after the first typed character; the red text sets the
        // entered name apart.
        actv.setThreshold(1);
        actv.setAdapter(new ArrayAdapter<> (getActivity(),android.R.layout.select_dialog_item,names));
        actv.setTextColor(Color.RED);
        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                String selection = (String) parent.getItemAtPosition(position);
                try {
                    // Sends the Done action to the field as soon as a suggestion is picked.
                    actv.onEditorAction(EditorInfo.IME_ACTION_DONE);

                    // Suggestions keep the order of "data", so a name shared by several customers
                    // is told apart by how many suggestions with that name come before the pick.
                    int nth = 0;
                    // With "data" names [A, B, A] and "A" typed, the suggestions are [A, A];
                    // picking position 1 gives nth = 1.
                    for (int k = 0; k < position; k++) {
                        if (((String) parent.getItemAtPosition(k)).equalsIgnoreCase(selection)) nth++;
                    }
                    // Continuing that example: record 0 matches with nth 1 (the post-decrement
                    // test fails and nth drops to 0), then record 2 matches with nth 0 and is
                    // taken. After that nth is -1, so no later record can match.
                    for (int m = 0; m < jsonObject.optJSONArray("data").length(); m++) {
                        // Names are matched ignoring case; only the nth match is taken.
                        if (jsonObject.optJSONArray("data").optJSONObject(m).optString("name").equalsIgnoreCase(selection) && nth-- == 0) {
                            bpartnerid = jsonObject.optJSONArray("data").optJSONObject(m).optString("bpartnerid");
                            SalesFragment.BPartnerId= bpartnerid;
                            // Asks for the chosen customer's details and pending invoices;
                            // setCustomerDetails fills the screen from the reply.
                            getCustomerDetail(bpartnerid);

                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();

                }

            }
        });

    }

    private void getCustomerDetail(String bpartnerid) {
        try {
            service.makeJsonObjectRequestPost(Constants.BASE_URL + "getPendingInvoices", new JSONObject().put("bpartnerId", bpartnerid), true);
        } catch (Exception e) {
        }
    }


    /**
     * Reads everything from the first element: "customerDetails" for the labels and balance, and
     * "invoices" for the list.
     */
    public void setCustomerDetails(JSONArray jsonArray) {
        try {

            txt_custAddress
                    .setText(jsonArray.optJSONObject(0).optJSONObject("customerDetails").optString("address"));
            txt_mobile.setText(jsonArray.optJSONObject(0).optJSONObject("customerDetails").optString("phone"));

            // A missing balance gives NaN from optDouble. NaN fails both comparisons, so it
            // reaches the last branch, which hides the balance and payment rows.
            if(jsonArray.optJSONObject(0).optJSONObject("customerDetails").optDouble("balance")<0)
            {
                balance.setVisibility(View.VISIBLE);
                paymentTypeLayout.setVisibility(View.GONE);
                accountTypeLayout.setVisibility(View.GONE);
                reqAmtLay.setVisibility(View.GONE);
                balancetv.setText(getResources().getString(R.string.balance));
                // A credit balance (below zero) shows the "balance" label and hides payment input,
                // so pay stays inactive for this customer.
                payableAmt=Double.toString(jsonArray.optJSONObject(0).optJSONObject("customerDetails").optDouble("balance"));
                balanceamt.setText(Double.toString(jsonArray.optJSONObject(0).optJSONObject("customerDetails").optDouble("balance")));
            }else if(jsonArray.optJSONObject(0).optJSONObject("customerDetails").optDouble("balance")>=0)
            {
                balance.setVisibility(View.VISIBLE);
                // Payment methods are fetched only for a balance of zero or more; setPaymentLists
                // then shows the account row.
                getPaymentLists();
                balancetv.setText(getResources().getString(R.string.outstanding));
                reqAmtLay.setVisibility(View.VISIBLE);
                paymentTypeLayout.setVisibility(View.VISIBLE);
                // In this branch the value is zero or more, so a "-" can only come from -0.0
                // (which passes >= 0); it is shown as "0.0".
                balanceamt.setText(Double.toString(jsonArray.optJSONObject(0).optJSONObject("customerDetails").optDouble("balance")).replace("-",""));
            }else
            {
                balance.setVisibility(View.GONE);
                paymentTypeLayout.setVisibility(View.GONE);
                accountTypeLayout.setVisibility(View.GONE);
                reqAmtLay.setVisibility(View.GONE);
            }

            txt_gst.setText(jsonArray.optJSONObject(0).optJSONObject("customerDetails").optString("gstin"));

            if (jsonArray.length() == 0) {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.noinvoices), Toast.LENGTH_SHORT).show();
            } else {
                // The adapter gets the first element's "invoices" array.
                adapter_invoice_list = new Adapter_Invoice_List(getActivity(),
                        jsonArray.optJSONObject(0).optJSONArray("invoices"));
                invoiceRecyclerView.setAdapter(adapter_invoice_list);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard for whatever view has focus; with no focused view the call throws and
        // the catch ignores it.
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {

        }
    }
    /**
     * Builds a 32-column plain-text receipt from the first element's "printData", keeps it in
     * strContent for printing and writes a copy to a .txt file.
     */
    public void makeFiletxt(JSONArray jsonarr) {
        Utility.Create_MY_ATTACHMENT_DIR();
		try{
	        // Resets the shared buffer so that calling this again does not append to the earlier
	        // receipt.
	        strContent.setLength(0);
	        JSONObject json = jsonarr.optJSONObject(0).optJSONObject("printData");
	        // The file name is built from the customer name and payment number, so printing the
	        // same payment again writes over the same file. A "/" in the name becomes "_".
	        String filename=json.optString("custname").replace("/", "_")+"-"+json.optString("paymentNo")+".txt";

            // The file sits in the AtsErp_Cloud folder under external storage; the
            // FileOutputStream creates or truncates it.
            File file = new File(Environment.getExternalStorageDirectory() + "/AtsErp_Cloud/" + filename);
	        FileOutputStream fos = new FileOutputStream(file);
	        DataOutputStream dos = new DataOutputStream(fos);

	        String companyName=json.optString("orgName").toUpperCase();
	        // Left padding is half the spare width, rounded down: a 12-character name leaves 20
	        // spare columns and gets 10 spaces, and 21 spare columns also gives 10. Names of 32
	        // characters or more get no padding.
	        int spareWidth=32-companyName.length();
	        // centre the organisation name on the 32-column receipt
	        if(spareWidth>0) {
	            for (int i = 0; i < (spareWidth / 2); i++) {
	                strContent.append(" ");
	            }
	            strContent.append(companyName + "\n");
	        }else
	            strContent.append(companyName + "\n");

	        // Organisation and customer blocks, each closed by a 32-dash rule matching the receipt
	        // width.
	        strContent.append("Address: " + json.optString("orgAddress").toUpperCase() + "\nGSTNo: " + json.optString("gstin").toUpperCase() +
	                "\nFood No: " + json.optString("foodno") + "\nMobile: " + json.optString("mobileno") +
	                "\nSales Route: " + json.optString("salesRoute") + "\n--------------------------------" +
	                "\nCustomer: " + json.optString("custname") + "\nGSTNo: " + json.optString("custgstin") + "\nTransction Id: " + json.optString("paymentNo") + "\n--------------------------------\n");
	        try {
	            double preOutstanding = json.optDouble("prvUnpaid");
	     	   // Amounts are right-aligned by the length of Double.toString: "Previous unpaid Amt"
	     	   // is 19 characters, so 6 spaces plus a 7-character value such as "1234.56" fill 32
	     	   // columns, and 5 spaces fit 8 characters. Other lengths get 7 spaces, so "1234.5"
	     	   // also lands on 32. A missing value prints as "NaN" in that last case.
	     	   if(Double.toString(preOutstanding).length()==7) {
	     		   strContent.append("Previous unpaid Amt      " + preOutstanding + "\n");
	     	   }else if(Double.toString(preOutstanding).length()==8) {
	     		   strContent.append("Previous unpaid Amt     " + preOutstanding + "\n");
	     	   }else {
	     		   strContent.append("Previous unpaid Amt       " + preOutstanding + "\n");
	     	   }
	    	   } catch (Exception e) {
	    		   e.printStackTrace();
	    	   }
	        try {
	        	// Pay Amt
	 	       double outStanding = json.optDouble("currUnpaid");
	 	       double totalAmt = json.optDouble("paidAmount");
	     	   try {
	     		   // Same three-way padding by value length as the previous-unpaid line.
	     		   if(Double.toString(totalAmt).length()==7) {
	     			   strContent.append("Paid Amt                 " + totalAmt + "\n");
	     		   }else if(Double.toString(totalAmt).length()==8) {
	     			   strContent.append("Paid Amt                " + totalAmt + "\n");
	     		   }else {
	     			   strContent.append("Paid Amt                  " + totalAmt + "\n");
	     		   }
	     	   } catch (Exception e) {
	     		   e.printStackTrace();
	     	   }
	     	   
	     	   // ******************************* TOTAL ********************************** //
	     	   strContent.append("--------------------------------\n");
                try {
                    // Same padding rule again, so the three amount lines end in the same column
                    // for values 6 to 8 characters long.
                    if(Double.toString(outStanding).length()==7) {
                        strContent.append("Outstanding Amt          " + outStanding + "\n");
                    }else if(Double.toString(outStanding).length()==8) {
                        strContent.append("Outstanding Amt         " + outStanding + "\n");
                    }else {
                        strContent.append("Outstanding Amt           " + outStanding + "\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
	       } catch (Exception e) {
	    	   e.printStackTrace();
	       }
	        strContent.append("--------------------------------\n" +
	                "Salesman           " + json.optString("salesman") + "\n--------------------------------\n");

	        
	        // The receipt ends with the thank-you line and two blank 32-space lines.
	        strContent.append("--------- Thank You ----------\n                                \n                                \n");
	        byte[] receiptBytes= new byte[0];
            // The file copy is written as UTF-8, while mHandler encodes the same text as GBK for
            // the printer.
            receiptBytes = strContent.toString().getBytes("UTF-8");
            System.out.println("22strContent ========> "+receiptBytes);
	        dos.write(receiptBytes);
	        dos.close();
	        fos.close();

			}catch (Exception e) {
				e.printStackTrace();
			}
	}

    /**
     * Offers printing after a payment. The positive button, labelled "NO", restarts Home without
     * printing; the negative button, labelled "PRINT", starts the Bluetooth steps.
     */
    public void showDialog() {
        // mHandler receives this service's connection messages; the adapter is read here so the
        // PRINT handler can test it.
        mService = new BluetoothService(Home.getInstance(), mHandler);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Print");
        alertDialogBuilder
                .setMessage("press print button to print")
                .setCancelable(false)
                .setPositiveButton("NO",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                        // Finishes the running Home instance and starts a new one to leave this
                        // screen.
                        Home.getInstance().finish();
                        startActivity(new Intent(getActivity(),
                                Home.class));
                    }
                })
                .setNegativeButton("PRINT",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // getDefaultAdapter returns null on a device without Bluetooth.
                        if (mBluetoothAdapter == null) {
                            Toast.makeText(getActivity(),
                                    "Bluetooth is not available",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // If Bluetooth is off, the enable request returns through
                            // REQUEST_ENABLE_BT, which then opens the device list.
                            if (!mBluetoothAdapter.isEnabled()) {
                                Intent enableIntent = new Intent(
                                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableIntent,
                                        REQUEST_ENABLE_BT);
                                try {
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Intent serverIntent = new Intent(
                                        getActivity(),
                                        DeviceListActivity.class);
                                startActivityForResult(serverIntent,
                                        REQUEST_CONNECT_DEVICE);
                            }
                        }

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Made cancelable after showing, which overrides the builder's non-cancelable setting for
        // the open dialog.
        alertDialog.setCancelable(true);
    }

    /**
     * Handles the two requests from the PRINT path; the receipt is sent later, by mHandler, once
     * the connection is reported.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("req:" + requestCode + "result" + resultCode
                + "data" + data);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Only an address in valid Bluetooth format is used; any other result leaves
                    // the screen unchanged.
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        con_dev = mBluetoothAdapter.getRemoteDevice(address);
                        // connect is started before Home is restarted; printing waits for
                        // STATE_CONNECTED in mHandler.
                        mService.connect(con_dev);
                        Home.getInstance().finish();
                        startActivity(new Intent(getActivity(),
                                Home.class));
                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the user agrees to enable Bluetooth, the flow goes on to picking a printer
                // under REQUEST_CONNECT_DEVICE.
                if (resultCode == Activity.RESULT_OK) {
                    Intent serverIntent = new Intent(getActivity(),
                            DeviceListActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);

                } else {
                    Toast.makeText(getActivity(),
                            "Please Enable Bluetooth", Toast.LENGTH_LONG)
                            .show();
                }
                break;
        }
    }

    /**
     * Receives BluetoothService messages; toasts use Home.getInstance() as their context rather
     * than this fragment's activity.
     */
    private final Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(Home.getInstance(), "Connect successful", Toast.LENGTH_SHORT)
                                    .show();
                            try {
                                // Sends the current strContent as GBK bytes, so makeFiletxt must
                                // have filled it before the connection completes; otherwise an
                                // empty or earlier receipt is sent.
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
                        case 1:
                        case BluetoothService.STATE_NONE:
                            Log.d("NONE", ".....");
                            break;
                    }
                    break;
                // Failed or lost connections only show a toast; nothing is retried.
                case BluetoothService.MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(Home.getInstance(), "Unable to connect device", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case BluetoothService.MESSAGE_CONNECTION_LOST:
                    Toast.makeText(Home.getInstance(), "Device connection was lost", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }

        }

    };

}
