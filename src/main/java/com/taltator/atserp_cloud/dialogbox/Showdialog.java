/*
 * Shows a payment dialog for a list of payment methods and posts the entered payment to the
 * makePayment endpoint. showDialog fills a spinner with each method's name and shows the
 * cheque-number row only while a method named Cheque (in any case) is selected. On OK it checks
 * the cheque number and amount before building the request. The amount limit comes from the static
 * DirectPaymentFragment.payableAmt, the customer id from SalesFragment.BPartnerId and the
 * isCustomer value from Home.flag, so all three must be set before OK is pressed.
 */
package com.taltator.atserp_cloud.dialogbox;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.fragment.DirectPaymentFragment;
import com.taltator.atserp_cloud.fragment.SalesFragment;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.SharedPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Showdialog {
    Context context;
    public Dialog dialog;

    SharedPref sp;
    Button ok;
    double actual_amt;
    EditText amount,chequeno;
    LinearLayout chequelay;
    TextView payableamt;
    Spinner paymenttype;
    TextView tv_title;
    CallWebService service;
    InputMethodManager imm;


    double discount=0;

    /**
     * Each element of types must carry a name for the spinner and an id for the request. Spinner
     * positions equal array indices.
     */
    public void showDialog(Context activity,final JSONArray types) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.paymentpopup);
        dialog.getWindow().getAttributes().windowAnimations = R.style.Fade;

        context = activity;
        imm = (InputMethodManager) context.getSystemService(Service.INPUT_METHOD_SERVICE);
        service = new CallWebService(context);
        sp = new SharedPref(context);

        ok = (Button) dialog.findViewById(R.id.ok);
        tv_title = (TextView) dialog.findViewById(R.id.title);
        amount = (EditText) dialog.findViewById(R.id.amount);
        chequelay = (LinearLayout)dialog.findViewById(R.id.chequelay);
        chequeno = (EditText) dialog.findViewById(R.id.chequeno);

        // The keyboard is hidden against the cheque field here, then toggled again further down.
        imm.hideSoftInputFromWindow(chequeno.getWindowToken(), 0);
        paymenttype = (Spinner) dialog.findViewById(R.id.paymenttytpe);

        ArrayList<String> typeNames= new ArrayList<String>();
        for(int i=0;i< types.length();i++){
            typeNames.add(types.optJSONObject(i).optString("name"));
        }

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, typeNames);
        paymenttype.setAdapter(typeAdapter);
        paymenttype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Compared by the shown name, case-insensitive, so only a method named exactly
               // Cheque reveals the cheque-number row.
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

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Service.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state with the SHOW_FORCED flag rather than always
        // opening it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        ImageButton close = (ImageButton) dialog.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The cheque number is checked before the amount, so only one error shows at a
                    // time. The amount must be non-empty and not above the payable amount.
                    if(paymenttype.getSelectedItem().toString().equalsIgnoreCase("Cheque") && chequeno.getText().toString().length()==0){
                        chequeno.setError("Enter cheque no.");
                        chequeno.requestFocus();
                    }else if(amount.getText().toString().length()==0 ||
                            Double.parseDouble(amount.getText().toString())>Double.parseDouble(DirectPaymentFragment.payableAmt)){
                        // With a payable amount of "500", "600" is rejected and "500" passes,
                        // since only a greater value fails. Non-numeric text throws
                        // NumberFormatException, which is caught below, so nothing is sent and the
                        // dialog stays open.
                        amount.setError("Enter amount you are paying");
                        amount.requestFocus();
                    }else{
                        System.out.println("HERE!!");
                        JSONObject payment = new JSONObject();
                        // The amount is sent as the typed string, not as a number.
                        payment.put("actual_payment",amount.getText().toString());
                        payment.put("bpartnerId",SalesFragment.BPartnerId);
                        // Sent for every method, as "" when no cheque number was typed.
                        payment.put("reference_no",chequeno.getText().toString());
                        // Relies on the spinner order matching types, so the selected position
                        // picks that method's id.
                        payment.put("paymentMethodId",types.optJSONObject(paymenttype.getSelectedItemPosition()).optString("id"));
                        payment.put("isBillPayment",false);
                        // Home.flag equal to "newDirctPayment" (any case) marks the payer as not a
                        // customer. Any other value sends "Y".
                        if(Home.flag.equalsIgnoreCase("newDirctPayment")){
                            payment.put("isCustomer","N");
                        }else{
                            payment.put("isCustomer","Y");
                        }

                        System.out.println("jb "+payment);
                        service.makeJsonObjectRequestPost(Constants.BASE_URL+"makePayment",payment,true);
                        // The dialog closes only after a request is started, so a failed check
                        // leaves it open for correction.
                        dialog.dismiss();
                    }
                }catch (Exception e){e.printStackTrace();}

            }
        });


        dialog.show();
    }
}
