/*
 * Lists documents as cards: bills, delivery challans, goods receipts, orders, or per-name report
 * totals. Which JSON keys and sections a row shows depends on the static Home.flag, Home.formFlag
 * and Home.orderDeliver values read during each bind, so they must be set before the list draws.
 * Tapping a card outside the report modes opens an OrderProductsListFragment with the row JSON as
 * "details" and records it in Home.orderProductsListFragment. For bill forms it also saves the
 * row's invoiceId in invoiceID. The call button goes through makeCall, which asks for CALL_PHONE
 * with request code 2 on Android M and later and keeps the number for onRequestPermissionsResult.
 */
package com.taltator.atserp_cloud.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.fragment.OrderProductsListFragment;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.SharedPref;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_Orders_Lists extends RecyclerView.Adapter<Adapter_Orders_Lists.ViewHolder> {
     Context context;
     JSONArray jsonArray;
     /**
      * Static and public, so the invoiceId of the last bill card opened stays readable from other
      * classes; it is assigned only in the bill-form branch of the card click.
      */
     public static String invoiceID = "";

     private int selectedPosition = -1;
    Home font =new Home();
    CallWebService service;
    SharedPref sp;

    /**
     * The activity is kept as context because makeCall casts it back to Activity to request
     * permission and start the call.
     */
    public Adapter_Orders_Lists(Activity activity, JSONArray jsonArray){
        this.context = activity;
        this.jsonArray = jsonArray;
        System.out.println("menu"+jsonArray);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_listcard, parent, false);
        ViewHolder vh = new ViewHolder(v);
        v.setTag(vh);

        return vh;
    }

     /**
      * Last number handed to makeCall, shared by all rows, so a granted permission result dials
      * whichever row's button was pressed last.
      */
     String number="";
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        // Draft rows turn the status green while Complete rows leave the layout's colour, and
        // branches toggle sections VISIBLE or GONE; with no holder reuse a row cannot inherit
        // another row's colour or visibility.
        holder.setIsRecyclable(false);

        if(Home.flag.equalsIgnoreCase("Bill List")){
            // The edit list shows the phone and call row and takes the document number from
            // orderDocumentNo for Order Complete or Order Delivered screens, otherwise from
            // documentno.
            if(Home.formFlag.equalsIgnoreCase("Sales Bill Edit List")){
                holder.call_layout.setVisibility(View.VISIBLE);
                if(Home.orderDeliver.equalsIgnoreCase("Order Complete") ||
                        Home.orderDeliver.equalsIgnoreCase("Order Delivered")){
                    holder.docNumber.setText(jsonObject.optString("orderDocumentNo"));
                }else{
                    holder.docNumber.setText(jsonObject.optString("documentno"));
                }
                holder.contact.setText(jsonObject.optString("phoneNo"));
                holder.bPartnerName.setText(jsonObject.optString("vendorname"));
                // In this list "DR" reads Done; any other status reads InProcess on Order Draft
                // screens and Delivered otherwise, always in green.
                if(jsonObject.optString("status").equalsIgnoreCase("DR")){
                    holder.isStatus.setText("Done");
                    holder.isStatus.setTextColor(Color.GREEN);
                }else{
                    if(Home.orderDeliver.equalsIgnoreCase("Order Draft")){
                        holder.isStatus.setText("InProcess");
                    }else{
                        holder.isStatus.setText("Delivered");
                    }
                    holder.isStatus.setTextColor(Color.GREEN);
                }

            }else{
                // Other bill forms take the name from bpartnerName, hide the call row, and show
                // Draft in green for "DR" or Complete in the default colour.
                holder.bPartnerName.setText(jsonObject.optString("bpartnerName"));
                holder.call_layout.setVisibility(View.GONE);
                holder.docNumber.setText(jsonObject.optString("documentno"));
                if(jsonObject.optString("status").equalsIgnoreCase("DR")) {
                    holder.isStatus.setText("Draft");
                    holder.isStatus.setTextColor(Color.GREEN);
                }else{
                    holder.isStatus.setText("Complete");
                }
            }
            // Both bill variants show the status section and fill date and gross total from
            // orderDate and grossTotal.
            holder.statusLayout.setVisibility(View.VISIBLE);

            holder.orderDate.setText(jsonObject.optString("orderDate"));
            holder.grossTotalAmt.setText(jsonObject.optString("grossTotal"));

        }else if(Home.flag.equalsIgnoreCase("Delivery Challan List")){
            // Challans add the vehicle row, take name and date from customerName and movementDate,
            // and hide the gross total.
            holder.vehicleLayout.setVisibility(View.VISIBLE);
            holder.bPartnerName.setText(jsonObject.optString("customerName"));
            holder.orderDate.setText(jsonObject.optString("movementDate"));
            holder.docNumber.setText(jsonObject.optString("documentno"));
            holder.vehicleNo.setText(jsonObject.optString("vehicleNo"));
            if(jsonObject.optString("status").equalsIgnoreCase("DR")) {
                holder.isStatus.setText("Draft");
                holder.isStatus.setTextColor(Color.GREEN);
            }else{
                holder.isStatus.setText("Complete");
            }
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.grossTotalLayout.setVisibility(View.GONE);
        }else if(Home.flag.equalsIgnoreCase("Goods Receipt List")){
            // Goods receipts use the same keys as challans but leave the vehicle row as inflated.
            holder.bPartnerName.setText(jsonObject.optString("customerName"));
            holder.orderDate.setText(jsonObject.optString("movementDate"));
            holder.docNumber.setText(jsonObject.optString("documentno"));
            if(jsonObject.optString("status").equalsIgnoreCase("DR")) {
                holder.isStatus.setText("Draft");
                holder.isStatus.setTextColor(Color.GREEN);
            }else{
                holder.isStatus.setText("Complete");
            }
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.grossTotalLayout.setVisibility(View.GONE);
        }else if(Home.flag.equalsIgnoreCase("Order List")){
            // Order List rows leave the status section as inflated and show the gross total.
            holder.bPartnerName.setText(jsonObject.optString("vendorname"));
            holder.orderDate.setText(jsonObject.optString("orderDate"));
            holder.docNumber.setText(jsonObject.optString("documentno"));
            holder.grossTotalAmt.setText(jsonObject.optString("grossTotal"));
        }else if(Home.flag.equalsIgnoreCase("Purchase Report") || Home.flag.equalsIgnoreCase("Sales Report")){
            // Report rows hide the date and bill row and the gross total and show a quantity line;
            // for qty 5 and totalSale 250 they read "Qty : 5" and "Amt : 250".
            holder.dateBillNo.setVisibility(View.GONE);
            holder.totalQty.setVisibility(View.VISIBLE);
            holder.grossTotalLayout.setVisibility(View.GONE);
            holder.bPartnerName.setText(jsonObject.optString("name"));
            holder.qty.setText("Qty : "+jsonObject.optString("qty"));
            holder.amount.setText("Amt : "+jsonObject.optString("totalSale"));
        }

        // The listener is set on every row, even where the call row is hidden; it dials the row's
        // phoneNo value.
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCall(jsonObject.optString("phoneNo"));
            }
        });

        // report rows do not open the order details
        if(!Home.flag.equalsIgnoreCase("Purchase Report") && !Home.flag.equalsIgnoreCase("Sales Report")) {
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Fragment fragment = new OrderProductsListFragment();
                    Bundle extras = new Bundle();

                    // Every branch stores the new fragment in Home.orderProductsListFragment and
                    // passes the row JSON as "details"; only the bill branch also records
                    // invoiceId.
                    if (Home.formFlag.equalsIgnoreCase("Sales Order List")) {
                        Home.orderProductsListFragment = (OrderProductsListFragment) fragment;
                        extras.putString("details", String.valueOf(jsonObject));

                    }  else if (Home.formFlag.equalsIgnoreCase("Order List_F") || Home.formFlag.equalsIgnoreCase("Order List_C")) {

                        Home.orderProductsListFragment = (OrderProductsListFragment) fragment;
                        extras.putString("details", String.valueOf(jsonObject));

                    } else if (Home.formFlag.equalsIgnoreCase("Sales Bill List") || Home.formFlag.equalsIgnoreCase("Sales Bill Edit List") ||
                                Home.formFlag.equalsIgnoreCase("Purchase Bill List")) {

                        System.out.println("Get data =>>>"+String.valueOf(jsonObject));
                        invoiceID = jsonObject.optString("invoiceId");

                        Home.orderProductsListFragment = (OrderProductsListFragment) fragment;
                        extras.putString("details", String.valueOf(jsonObject));

                    }
                    else{
                        Home.orderProductsListFragment = (OrderProductsListFragment) fragment;
                        extras.putString("details", String.valueOf(jsonObject));
                    }

                    fragment.setArguments(extras);
                    // The transaction uses Home.getInstance()'s fragment manager rather than this
                    // adapter's context.
                    FragmentManager manager = Home.getInstance().getSupportFragmentManager();

                    FragmentTransaction fragmentTransaction = manager.beginTransaction();
                    // The four animations are enter, exit, pop enter and pop exit, so going back
                    // slides the same way.
                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right ,android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    // The list in R.id.frame is replaced and the change goes on the back stack, so
                    // Back returns to this list.
                    fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("home");
                    // commitAllowingStateLoss still commits after the activity has saved its
                    // state, but the change can then be lost if that state is restored.
                    fragmentTransaction.commitAllowingStateLoss();
                    ((Activity)context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            });
        }


    }

    /**
     * RecyclerView.Adapter gets no permission results by itself, so this runs only when a host
     * forwards them. Code 2 matches makeCall's request; the stored number is dialled only when the
     * first result is granted, and a denial or an empty result does nothing.
     */
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults){
        switch (requestCode){
            case 2:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    makeCall(number);
                }
                break;
        }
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
        CardView card;
        TextView bPartnerName, orderDate, docNumber, grossTotalAmt,qty,amount,statusText,isStatus,contact,vehicleNo;
        LinearLayout grossTotalLayout,totalQty,dateBillNo,statusLayout,vehicleLayout,call_layout;
        Home font=new Home();
        Button call;

        /**
         * Looks up every view the bind branches may write; which ones show depends on the mode set
         * in Home.
         */
        public ViewHolder(View convertView) {
            super(convertView);
            card = (CardView) convertView.findViewById(R.id.menu_card);
            bPartnerName = (TextView) convertView.findViewById(R.id.bpartnername);
            orderDate = (TextView) convertView.findViewById(R.id.orderdate);
            docNumber = (TextView) convertView.findViewById(R.id.docnumber);
            grossTotalAmt = (TextView) convertView.findViewById(R.id.grosstotal);
            qty=(TextView)convertView.findViewById(R.id.totalqty);
            amount=(TextView)convertView.findViewById(R.id.totalAmt);
            grossTotalLayout=(LinearLayout)convertView.findViewById(R.id.grossTotalLayout);
            statusLayout=(LinearLayout)convertView.findViewById(R.id.statusLayout);
            totalQty=(LinearLayout)convertView.findViewById(R.id.totalQty);
            dateBillNo=(LinearLayout)convertView.findViewById(R.id.dateBillNo);
            statusText=(TextView)convertView.findViewById(R.id.isStatusText);
            isStatus=(TextView)convertView.findViewById(R.id.isStatus);
            contact=(TextView)convertView.findViewById(R.id.contact);
            call=(Button) convertView.findViewById(R.id.makeacall);
            call_layout=(LinearLayout)convertView.findViewById(R.id.call_layout);
            vehicleLayout=(LinearLayout)convertView.findViewById(R.id.vehicle);
            vehicleNo=(TextView)convertView.findViewById(R.id.vehicleNumber);
        }
    }

    /**
     * Builds an ACTION_CALL intent for "tel:" plus the number, for example "tel:12345". Below
     * Android M the call starts at once. From M it starts only if CALL_PHONE is already granted;
     * otherwise permission is requested with code 2 and the call waits for
     * onRequestPermissionsResult.
     */
    private void makeCall(String number){
        // Stored before any permission check so a later grant can dial the same number.
        this.number=number;
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//RUNTIME PERMISSION
            int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 2);
            } else if (permission == PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).startActivity(callIntent);
            }
        } else {
            ((Activity)context). startActivity(callIntent);
        }
    }
}
