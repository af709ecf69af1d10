/*
 * Shows the cart stored in SharedPref under "CART" in a dialog, lets the user apply an optional
 * pricing discount and posts the order. showDialog builds the dialog and wires the discount
 * checkbox, discount spinner and OK button. It then loads the cart through setSelectedItems, which
 * lists the lines and writes their summed total into totalAmt. The discount list is requested only
 * when the box is checked while none is loaded. setDiscount puts a list into the spinner and must
 * run after showDialog, since it uses the context and spinner set there. The spinner's choice sets
 * discountId and the discounted total, and OK sends the cart with that id to createOrder.
 */
package com.taltator.atserp_cloud.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.adapter.Adapter_OrderItems_Card;
import com.taltator.atserp_cloud.fragment.SalesFragment;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.SharedPref;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItemList {

    public Dialog dialog;

    SharedPref sp;
    Button ok;
    CallWebService service;
    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    Adapter_OrderItems_Card adapter;
    Context context;
    TextView no_data,totalAmt,disctotal;

    CheckBox chkdiscount;
    Spinner discount;
    /**
     * Empty until setDiscount runs; spinner positions index directly into this array.
     */
    JSONArray discArray;
    /**
     * "" until a discount is chosen. It keeps the last choice after the box is unchecked, but OK
     * then sends "" instead.
     */
    String discountId="";
    CardView disccard;

    public void showDialog(Context activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.order_review_fragment);
        dialog.getWindow().getAttributes().windowAnimations = R.style.Fade;

        this.context = activity;
        service = new CallWebService(context);
        sp = new SharedPref(context);
        discArray = new JSONArray();

        ok = (Button) dialog.findViewById(R.id.ok);
        mRecyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        no_data = (TextView)dialog.findViewById(R.id.no_data);
        totalAmt = (TextView)dialog.findViewById(R.id.totalAmt);
        chkdiscount = (CheckBox)dialog.findViewById(R.id.chkdiscount);
        discount = (Spinner) dialog.findViewById(R.id.discount);
        disccard = (CardView) dialog.findViewById(R.id.disc_card);
        disctotal =(TextView)dialog.findViewById(R.id.discamt);

        chkdiscount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // The request is made only while nothing is loaded, so checking the box again
                    // after discounts arrive does not fetch them again.
                    if(discArray.length()==0){
                        service.makeJsonObjectRequestPost(Constants.BASE_URL+"getPricingDiscount",new JSONObject(),true);
                    }
                    disccard.setVisibility(View.VISIBLE);
                }else{
                    disccard.setVisibility(View.GONE);
                }
            }
        });

        discount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                discountId = discArray.optJSONObject(position).optString("id");
                try{
                    // Strips the "₹." prefix written by setSelectedItems. If parsing fails, the
                    // exception is caught and the discounted total is left unchanged.
                    Double total = Double.valueOf(totalAmt.getText().toString().replace("₹.",""));
                    // The total minus the percentage, rounded half-down to two places. A total of
                    // 200 with discount 10 gives 200 − 20 = 180, shown as "₹.180.0".
                    Double disc = new BigDecimal(total - ((total * discArray.optJSONObject(position).optDouble("discount")) / 100)).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                    disctotal.setText("₹."+disc);
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject json = new JSONObject();
                try {
                    json.put("bpartnerid", SalesFragment.BPartnerId);
                    // The order lines are read from SharedPref again at click time, not taken from
                    // the list the dialog is showing.
                    json.put("orderLine", new JSONArray(sp.readString("CART")));

                    if (chkdiscount.isChecked()) {
                        json.put("discountId", discountId);
                    } else {
                        json.put("discountId", "");
                    }

                    service.makeJsonObjectRequestPost(Constants.BASE_URL+"createOrder",json,true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // If the cart is missing or is not a JSON array, the exception is caught and the dialog
        // still opens with its list unfilled.
        try {
            String cartJson = sp.readString("CART");
            setSelectedItems(new JSONArray(cartJson), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    /**
     * An empty array shows the no-data text and hides the list. Otherwise it sums each line's
     * totalAmt and hands the items to the card adapter.
     */
    public void setSelectedItems(JSONArray items,Context context){
        if (items.length() <= 0) {
            no_data.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            try {
                Double total = 0.0;
                for (int m = 0; m < items.length(); m++) {
                    // optDouble gives NaN for a line without a numeric totalAmt, which makes the
                    // whole sum NaN.
                    total = total + items.optJSONObject(m).optDouble("totalAmt");
                }
                // Rounded half-up to two places, then printed with Double.toString. Lines of 10.25
                // and 5.5 give "₹.15.75", while a sum of 15 gives "₹.15.0".
                totalAmt.setText("₹."+Double.toString(BigDecimal.valueOf(total).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
            }catch (Exception e){e.printStackTrace();}


            no_data.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            adapter = new Adapter_OrderItems_Card(context, items, "CART");
            mRecyclerView.setAdapter(adapter);
        }
    }


    /**
     * Replaces discArray and lists its names in the same order, so a spinner position is also an
     * index into discArray.
     */
    public void setDiscount(JSONArray discounts){
        discArray = discounts;
        ArrayList<String> discountNames= new ArrayList<String>();
        for(int i=0;i< discArray.length();i++){
            discountNames.add(discArray.optJSONObject(i).optString("name"));
        }

        ArrayAdapter<String> discountAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, discountNames);
        discount.setAdapter(discountAdapter);
    }
}
