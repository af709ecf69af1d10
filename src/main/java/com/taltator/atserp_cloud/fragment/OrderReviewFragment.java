/*
 * Shows a review list of the cart saved in shared preferences under the key passed as the "CART"
 * argument, totals it, and posts it to the web method named by the "CALL_METHOD" argument.
 * onCreateView finds the views, sets the listeners, then calls setSelectedItems, which fills the
 * list and computes the gross, net and GST totals. Ticking the discount box asks
 * getPricingDiscount for discounts when online, or loads the saved "OFFLINE_DISCOUNT_DATA" through
 * setDiscount when offline. The spinner position is kept in s_id so updateDiscount can apply that
 * discount again. The submit payload depends on the static Home.flag and Home.formFlag and on
 * fields read from SalesFragment and DailySalesFragment.
 */
package com.taltator.atserp_cloud.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.adapter.Adapter_OrderItems_Card;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.CheckNetworkConnctivity;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.SharedPref;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderReviewFragment extends Fragment {

    RecyclerView mRecyclerView;
    LinearLayoutManager mLayoutManager;
    Button ok;
    View view;
    Adapter_OrderItems_Card adapter;
    CallWebService service;
    TextView no_data;
    SharedPref sp;
    /**
     * Formatted once when the class is loaded, so it keeps that day's date for the life of the
     * process.
     */
    public static String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    CardView discountCard;
    TextView totalAmt,disctotal;
    CheckBox chkdiscount;
    Spinner discount;
    /**
     * Empty until a spinner item is selected, and sent only while the discount box is ticked.
     */
    String discountId = "";
    CardView disccard;
    /**
     * Spinner position of the last chosen discount, so updateDiscount can use it again without a
     * new selection.
     */
    int s_id = 0;
    JSONArray discArray;
    JSONObject CustjsonObject = null;
    /**
     * OrgTotal is the net amount before GST and GstTotal is the tax part, both built in
     * setSelectedItems; discountedOrgTotal is OrgTotal after the chosen discount.
     */
    Double OrgTotal = 0.0;
    Double GstTotal = 0.0;
    Double discountedOrgTotal = 0.0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.order_review_fragment, null);

        setHasOptionsMenu(true);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host activity's options menu.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.order_review_fragment, container, false);


        service = new CallWebService(getActivity());
        sp = new SharedPref(getActivity());
        discArray = new JSONArray();
        Home.mToolbar.setTitle(getResources().getString(R.string.yourorders));
        ok = (Button) view.findViewById(R.id.ok);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        discountCard = (CardView)view.findViewById(R.id.disc);

       // Show discount based on argument value
        if(getArguments().getString("IS_SHOW_DISCOUNT").equalsIgnoreCase("N")){
            discountCard.setVisibility(View.GONE);
        }else {
            // Even when the argument allows a discount, these three order types never show the
            // discount card.
            if (Home.flag.equalsIgnoreCase("Standard Order") || Home.flag.equalsIgnoreCase("Delivery Challan") || Home.flag.equalsIgnoreCase("Goods Receipt")) {
                discountCard.setVisibility(View.GONE);
            } else
                discountCard.setVisibility(View.VISIBLE);
        }

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        no_data = (TextView) view.findViewById(R.id.no_data);
        totalAmt = (TextView)view.findViewById(R.id.totalAmt);
        chkdiscount = (CheckBox)view.findViewById(R.id.chkdiscount);
        discount = (Spinner)view.findViewById(R.id.discount);
        disccard = (CardView)view.findViewById(R.id.disc_card);
        disctotal = (TextView) view.findViewById(R.id.discamt);
        // Reset here because the field values outlive a view rebuild, and setSelectedItems adds to
        // them from zero.
        OrgTotal = 0.0;
        GstTotal = 0.0;
        discountedOrgTotal = 0.0;


        if (Home.flag.equalsIgnoreCase("DailySales")){
            ok.setText("Submit DSR");
        }

        chkdiscount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Discounts are fetched only while the list is empty, so ticking the box again
                    // reuses the loaded entries. If the saved offline string is not valid JSON,
                    // the exception is logged and the spinner stays empty.
                    if(discArray.length()==0){
                        if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
                            service.makeJsonObjectRequestPost(Constants.BASE_URL + "getPricingDiscount", new JSONObject(), true);
                        }
                        else{
                            try {

                                setDiscount(new JSONObject(sp.readString("OFFLINE_DISCOUNT_DATA")).optJSONArray("data"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    disccard.setVisibility(View.VISIBLE);
                }else {
                    disccard.setVisibility(View.GONE);
                }
            }
        });

        discount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes discArray directly, because setDiscount adds the spinner names
                // in the same order as the array.
                discountId = discArray.optJSONObject(position).optString("id");
                s_id = position;
                try {
                    // Reads the total back from the label by stripping the "₹." prefix, so that
                    // label must keep this exact format. With a total of 1000.0 and a discount of
                    // 10, the result is 1000 - 100 = 900.0, shown as "₹.900.0".
                    Double total = Double.valueOf(totalAmt.getText().toString().replace("₹.", ""));
                    // Rounded to two decimals with halves going down, the same way as the
                    // displayed total.
                    Double disc = new BigDecimal(total - (total*discArray.optJSONObject(position).optDouble("discount")/100)).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                    // discountedOrgTotal applies the same rate to the pre-GST total, so it never includes GST.
                    discountedOrgTotal = new BigDecimal(OrgTotal - (OrgTotal*discArray.optJSONObject(position).optDouble("discount")/100)).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                    disctotal.setText("₹." + disc);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disabled to block a second submit. It is turned on again by setVisibility, when
                // there is no network, or when the JSON cannot be built.
                ok.setClickable(false);
                JSONObject json = new JSONObject();
                CustjsonObject = new JSONObject();
                System.out.print("......>>> "+ getArguments().getString("CART"));
                try {

                    // The customer id and narration come from static fields on SalesFragment, so
                    // that screen must have set them first.
                    json.put("bpartnerid", SalesFragment.BPartnerId);
                    json.put("narration", SalesFragment.OrderDescription);

                    if(Home.flag.equalsIgnoreCase("Delivery Challan")){
                        // Delivery Challan and Goods Receipt send the cart lines as inOutLine.
                        // Every other type sends them as orderLine.
                        json.put("inOutLine", new JSONArray(sp.readString(getArguments().getString("CART"))));
                    }else if(Home.flag.equalsIgnoreCase("Goods Receipt")) {
                        json.put("inOutLine", new JSONArray(sp.readString(getArguments().getString("CART"))));

                    }else {
                        if (Home.formFlag.equalsIgnoreCase("Sales Bill Edit")) {

                            json.put("orderLine", new JSONArray(sp.readString(getArguments().getString("CART"))));
                            // A later put of "doc" for Standard Order or POS Order replaces this
                            // value. For example, a Sales Bill Edit with the POS flag ends up with
                            // "p".
                            json.put("doc", "s");
                        }else
                            json.put("orderLine", new JSONArray(sp.readString(getArguments().getString("CART"))));
                    }

                    // An unticked box sends an empty id, even if the spinner still has an item
                    // selected.
                    if (chkdiscount.isChecked()){
                        json.put("discountId",discountId);
                    }else{
                        json.put("discountId","");
                    }

                    // Errors while adding the type-specific fields are swallowed, so the base
                    // payload is still sent without them.
                    try {
                        if (Home.flag.equalsIgnoreCase("DailySales")) {
                            json.put("distributorId", DailySalesFragment.Warehouseid);
                            json.put("stockAction", "V-");
                        }
                        else if(Home.flag.equalsIgnoreCase("Standard Order")){
                            json.put("doc", "s");
                        }else if(Home.flag.equalsIgnoreCase("POS Order")){
                            json.put("doc", "p");
                        }
                        else if (Home.flag.equalsIgnoreCase("Goods Receipt")){
                            json.put("isPO", "Y");
                            json.put("isShipComplete", "N");
                            json.put("isUpdateComplete", "N");
                        }else if(Home.flag.equalsIgnoreCase("Delivery Challan")){
                            json.put("isPO", "N");
                            json.put("isShipComplete", "N");
                            json.put("isUpdateComplete", "N");
                            json.put("vehicleNo", SalesFragment.vehicleNumber);
                        }

                    }catch (Exception e){

                    }
                    if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
                        // The endpoint is chosen by the caller through the "CALL_METHOD" argument.
                        service.makeJsonObjectRequestPost(Constants.BASE_URL + getArguments().getString("CALL_METHOD"), json,true);
                    } else {
                        // nothing was sent, so the button must stay usable
                        ok.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ok.setClickable(true);
                }
            }
        });
        try {

            // Any failure while loading the cart, such as a missing or malformed saved string, is
            // only logged, so the list is left unfilled.
            setSelectedItems(new JSONArray(sp.readString(getArguments().getString("CART"))),getActivity(),getArguments().getString("CART"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }
    public void setSelectedItems(JSONArray array,Context context,String cartType){
        // An empty cart shows the no-data text instead of the list and leaves the totals
        // unchanged.
        if(array.length()<=0) {
            no_data.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }else {
            try {
                Double total = 0.0;
                OrgTotal = 0.0;
                GstTotal = 0.0;
                // product prices include 12% GST
                Double devide;
                // Removes the 12% GST from the price. For a price of 112 and a qty of 2, the net
                // is 100 × 2 = 200 and the GST is 224 − 200 = 24.
                devide = 1.12;
                for (int i = 0;i<array.length();i++){
                    double price = array.optJSONObject(i).optDouble("productprice");
                    // qty is parsed from a string, so a non-numeric value throws. That is caught
                    // below: the total label is not set, but the list is still shown.
                    double netAmount = (price/devide) * Double.parseDouble(array.optJSONObject(i).optString("qty"));
                    OrgTotal = OrgTotal + netAmount;
                    GstTotal = GstTotal + ((Double.parseDouble(array.optJSONObject(i).optString("qty")) * price) - netAmount);
                    // The displayed total sums each item's own totalAmt field, not price times
                    // qty, so it can differ from OrgTotal plus GstTotal.
                    total = total + array.optJSONObject(i).optDouble("totalAmt");
                }

                totalAmt.setText("₹." + new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue());
            }catch (Exception e){
                e.printStackTrace();
            }
            no_data.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            try {
                adapter = new Adapter_OrderItems_Card(context, array, cartType);
                mRecyclerView.setAdapter(adapter);
            }catch (Exception e){
                e.printStackTrace();
                adapter = new Adapter_OrderItems_Card(context, array, cartType);
                mRecyclerView.setAdapter(adapter);
            }
        }
    }
    /**
     * Replaces the whole discount list. The spinner names are built in array order so that
     * positions match discArray in the selection listener.
     */
    public void setDiscount(JSONArray jsonArray){
        discArray = jsonArray;
        ArrayList<String> discountNames = new ArrayList<>();
        for(int i = 0;i<discArray.length();i++){
            discountNames.add(discArray.optJSONObject(i).optString("name"));
        }

        ArrayAdapter<String> discountAdapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, discountNames);
        discount.setAdapter(discountAdapter);
    }
    /**
     * Re-enables the OK button that was disabled on submit.
     */
    public void setVisibility(){
        ok.setClickable(true);
    }
    /**
     * Applies the discount at s_id again to the total currently shown, using the same arithmetic
     * and rounding as the spinner listener. If discArray has no entry at s_id, the null entry's
     * exception is caught and logged, and nothing changes.
     */
    public void updateDiscount(){
        try {
            discountId = discArray.optJSONObject(s_id).optString("id");
            Double total = Double.valueOf(totalAmt.getText().toString().replace("₹.", ""));
            Double disc = new BigDecimal(total - (total*discArray.optJSONObject(s_id).optDouble("discount")/100)).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
            discountedOrgTotal = new BigDecimal(OrgTotal - (OrgTotal*discArray.optJSONObject(s_id).optDouble("discount")/100)).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
            disctotal.setText("₹." + disc);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
