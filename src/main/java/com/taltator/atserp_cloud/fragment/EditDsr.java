/*
 * Shows the lines of one order, passed as a JSON string in the "details" argument, and lets the
 * user change quantities, remove lines, add products and post the result. onCreateView parses the
 * order and sets which controls show from its isProcessed value and the static Home.flag. It then
 * hands the order's orderLines array to Adapter_DSREdit_List, whose rows write quantities straight
 * back into those line objects. showproducts takes a product array, drops products already in the
 * order and opens ProductDialog, whose apply button appends the checked products to the same
 * array. The update button splits that array into kept lines and removed lineIds and posts them to
 * bwaddstock. Home.flag is shared mode state: the "Order List" and "Edit DSR" values change what
 * rows show and which totals run, onPause sets it to "DSR List" and onResume restores the value
 * kept in formCheck.
 */
package com.taltator.atserp_cloud.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.DataValidation;
import com.taltator.atserp_cloud.utils.SharedPref;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDsr extends Fragment {
    View view;

    RecyclerView orderLineList;
    RecyclerView.LayoutManager orderLineLayoutManager;

    Adapter_DSREdit_List adapter_dsrEdit_list;

    /**
     * Parsed order from the "details" argument, set in onCreateView; its bpartnerId and id go into
     * both requests sent from this screen.
     */
    JSONObject order;
    LinearLayout seachlay,editlay;
    TextView totalamt;
    Button addproduct,update;
    SharedPref sp;
    CallWebService service;
    /**
     * Mode that onResume writes back into Home.flag; it holds the flag as it stood at the end of
     * onCreateView, after the non-"Order List" branch forced it to "Edit DSR".
     */
    String formCheck;
    CardView totalamtcard;
    /**
     * lineIds of existing lines removed with a row's close button in the non-"Order List" mode;
     * update copies them into the removeLine field of its request.
     */
    JSONArray removed = new JSONArray();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Inflates a new copy of the edit layout into the view field with no parent; the widgets
        // found in onCreateView stay bound to the layout inflated there.
        LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflator.inflate(R.layout.dailysalesedit,null);
        setHasOptionsMenu(true);
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Declares before super.onCreate that this fragment takes part in the host's options menu.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dailysalesedit, container, false);

        seachlay = (LinearLayout) view.findViewById(R.id.lay);
        editlay = (LinearLayout) view.findViewById(R.id.editlay);

        // The search row of the shared layout is hidden, so only the order lines, the edit buttons
        // and the total card show on this screen.
        seachlay.setVisibility(View.GONE);

        totalamtcard = (CardView)view.findViewById(R.id.totalamtcard);
        totalamtcard.setVisibility(View.VISIBLE);

        try {
            JSONObject details = new JSONObject(getArguments().getString("details"));


            // An unprocessed order always gets the edit controls. A processed one gets them only
            // in "Order List" mode, where the total card is hidden instead. For example, with
            // isProcessed true and Home.flag "Edit DSR", the buttons are hidden and the total
            // stays visible. optBoolean gives false when the key is absent, so such an order
            // counts as unprocessed.
            if(!details.optBoolean("isProcessed")){
                editlay.setVisibility(View.VISIBLE);
            }else{
                if (Home.flag.equalsIgnoreCase("Order List")) {
                    editlay.setVisibility(View.VISIBLE);
                    totalamtcard.setVisibility(View.GONE);
                }else{
                    editlay.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        addproduct = (Button) view.findViewById(R.id.addproduct);
        update = (Button) view.findViewById(R.id.update);

        service = new CallWebService(getActivity());
        sp = new SharedPref(getActivity());

        addproduct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // req starts as an empty object so the catch branch still has a body to post when
                // building the real one fails.
                JSONObject req = new JSONObject();

                try {
                    // The body pairs the order's bpartnerId with the salePriceListId stored in the
                    // USERDATA JSON in SharedPref. If USERDATA does not parse, the catch below
                    // posts the request with the empty object.
                    req = new JSONObject().put("bpartnerId", order.optString("bpartnerId")).put("salePriceListId",new JSONObject(SharedPref.readString("USERDATA")).optString("salePriceListId"));
                    service.makeJsonObjectRequestPost(Constants.BASE_URL+"bwproductList",req,true);
                } catch (Exception e) {
                    e.printStackTrace();
                    service.makeJsonObjectRequestPost(Constants.BASE_URL+"bwproductList",req,true);
                }


            }
        });


        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title goes through the static toolbar held by Home, not the action bar set just
        // above.
        Home.mToolbar.setTitle("Edit/Update");

        orderLineList = (RecyclerView) view.findViewById(R.id.product_list);
        orderLineList.setHasFixedSize(true);
        orderLineLayoutManager = new LinearLayoutManager(getActivity());
        orderLineList.setLayoutManager(orderLineLayoutManager);

        totalamt = (TextView)view.findViewById(R.id.totalamt);

        // Both branches hand the adapter the same orderLines array. Only the else branch forces
        // the mode to "Edit DSR" and fills the total card via updateTotal, so in "Order List" mode
        // no total is computed here.
        if (Home.flag.equalsIgnoreCase("Order List")) {
            try {
                order = new JSONObject(getArguments().getString("details"));
                // The adapter keeps the order's own orderLines array rather than a copy, so edits
                // in the rows change order as well. A parse failure leaves the adapter null and
                // only shows a toast.
                adapter_dsrEdit_list = new Adapter_DSREdit_List(getActivity(), order.optJSONArray("orderLines"));
                orderLineList.setAdapter(adapter_dsrEdit_list);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Some Error Occurred.", Toast.LENGTH_SHORT).show();
            }
        }else{
            Home.flag = "Edit DSR";
            try {
                order = new JSONObject(getArguments().getString("details"));
                adapter_dsrEdit_list = new Adapter_DSREdit_List(getActivity(), order.optJSONArray("orderLines"));
                orderLineList.setAdapter(adapter_dsrEdit_list);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Some Error Occurred.", Toast.LENGTH_SHORT).show();
            }

            updateTotal();
        }
        formCheck = Home.flag;




        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    JSONArray orderline = new JSONArray();
                    // Rebuilding from removed's text makes a separate array, so lineIds added
                    // below for zero-quantity lines do not pile up in the removed field when
                    // update is tapped more than once.
                    JSONArray removedline = new JSONArray(removed.toString());

                    JSONArray totalorder = adapter_dsrEdit_list.getData();

                    for(int i=0;i<totalorder.length();i++){
                        // A line whose qty is zero or less is left out of orderLine. If it has a
                        // lineId, that id is sent for removal; a line without one is simply
                        // dropped. For example, lines [{qty:"0",lineId:"L1"},{qty:"4"}] give an
                        // orderLine holding only the second line, and "L1" is appended after the
                        // ids already in removed.
                        if(totalorder.optJSONObject(i).optInt("qty")<=0){

                            if(!DataValidation.isNullString(totalorder.optJSONObject(i).optString("lineId"))){
                                removedline.put(totalorder.optJSONObject(i).optString("lineId"));
                            }

                        }else{
                            orderline.put(totalorder.optJSONObject(i));
                        }

                    }

                    JSONObject req = new JSONObject();
                    // The request carries stockAction "V-", the order's bpartnerId as
                    // distributorId, the kept lines, the removed ids and the order id. Any
                    // exception while building it skips the post without a message.
                    req.put("stockAction", "V-");
                    req.put("distributorId", order.optString("bpartnerId"));
                    req.put("orderLine", orderline);
                    req.put("removeLine", removedline);
                    req.put("id",order.optString("id"));

                    service.makeJsonObjectRequestPost(Constants.BASE_URL+"bwaddstock",req,true);

                } catch (Exception e) {

                }
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back restores the mode flag that onPause reset.
        Home.flag = formCheck;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume: the shared mode reads "DSR List" while this screen is paused, and
        // formCheck must hold this screen's mode for the restore to work.
        Home.flag = "DSR List";
    }

    /**
     * Binds each order-line JSONObject to a new_menu_card row. Quantity edits write qty back into
     * the same objects, which update and updateTotal then read.
     */
    public class Adapter_DSREdit_List extends RecyclerView.Adapter<Adapter_DSREdit_List.ViewHolder> {

        Context context;
        Home font = new Home();
        JSONArray jsonArray;
        SharedPref sp;
        CallWebService service;
        InputMethodManager imm;


        private int selectedPosition = -1;

        public Adapter_DSREdit_List(Activity activity, JSONArray jsonArray) {
            this.context = activity;
            this.jsonArray = jsonArray;
            System.out.println("Order Lines Data ==>>>>"+jsonArray);

        }

        /**
         * Appends rather than replaces, so existing lines stay: three lines plus two new ones give
         * five. The caller must call notifyDataSetChanged for the rows to show, as the dialog's
         * apply button does.
         */
        public void setData(JSONArray newLines){
            try {
                for(int i=0;i<newLines.length();i++){
                    jsonArray.put(newLines.optJSONObject(i));
                }

                System.out.println("AFTER EDIT" + jsonArray);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        /**
         * Returns the live array rather than a copy, so callers read, and through the rows change,
         * the very objects shown in the list.
         */
        public JSONArray getData(){
            return jsonArray;
        }

        // Inflating layout
        @Override
        public Adapter_DSREdit_List.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_menu_card, parent, false);
            Adapter_DSREdit_List.ViewHolder vh = new Adapter_DSREdit_List.ViewHolder(v);
            v.setTag(vh);
            return vh;

        }


        // Binding data
        @Override
        public void onBindViewHolder(final Adapter_DSREdit_List.ViewHolder holder, final int position) {
            final JSONObject jsonObject = jsonArray.optJSONObject(position);

            // Rows are not recycled, so a holder never gets a second set of listeners when bound
            // again.
            holder.setIsRecyclable(false);

            // "Order List" rows show addedquantity, rate and the stored lineNetAmount. The other
            // mode shows qty and dsp and computes the line total itself.
            if (Home.flag.equalsIgnoreCase("Order List")) {

                    holder.item.setText(jsonObject.optString("productname"));
                    holder.quant2.setText(jsonObject.optString("addedquantity"));
                    holder.stock.setText(jsonObject.optString("quantity"));
                    holder.orgprice.setText(jsonObject.optString("rate"));
                    // In both modes the price field is read-only.
                    holder.orgprice.setFocusable(false);
                    holder.orgprice.setEnabled(false);
                    holder.total.setText(jsonObject.optString("lineNetAmount"));

                    holder.close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // In this mode, removing a row does not record its lineId in removed
                            // and does not recompute the total.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // JSONArray.remove exists only from API 19, so nothing is removed
                                // on older devices.
                                jsonArray.remove(position);
                                // position was captured at bind time; notifyDataSetChanged rebinds
                                // every row, so rows below the removed one pick up their new
                                // positions.
                                notifyDataSetChanged();
                            }

                        }
                    });



            }else {
                holder.item.setText(jsonObject.optString("productname"));
                holder.quant2.setText(jsonObject.optString("qty"));
                holder.stock.setText(jsonObject.optString("quantity"));
                holder.orgprice.setText(jsonObject.optString("dsp"));

                holder.orgprice.setFocusable(false);
                holder.orgprice.setEnabled(false);

                // Line total is qty times dsp, rounded half-down to two places and printed as a
                // double. For example, qty "2" and dsp "10.5" give "21.0".
                holder.total.setText(String.valueOf(new BigDecimal(Double.valueOf(jsonObject.optString("qty")) * Double.valueOf(jsonObject.optString("dsp"))).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue()));

                holder.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Only lines that already have a lineId are recorded for removal.
                            // Lines added from the product dialog have none and just leave the
                            // array.
                            if (!DataValidation.isNullString(jsonObject.optString("lineId"))) removed.put(jsonObject.optString("lineId"));
                            jsonArray.remove(position);
                            notifyDataSetChanged();
                            updateTotal();
                        }


                    }
                });
            }

            // The watcher is added after the quantity text is set above, so binding a row does not
            // fire it. Each edit recomputes the row total from rate or dsp, depending on the mode,
            // before validating.
            holder.quant2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        if(holder.quant2.getText().length()>0) {

                            if(Home.flag.equalsIgnoreCase("Order List")) {
                                holder.total.setText(String.valueOf(new BigDecimal(Double.valueOf(holder.quant2.getText().toString()) * Double.valueOf(jsonObject.optString("rate"))).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue()));
                            }else{
                                holder.total.setText(String.valueOf(new BigDecimal(Double.valueOf(holder.quant2.getText().toString()) * Double.valueOf(jsonObject.optString("dsp"))).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue()));
                            }


                        }


                        // Clearing the field puts "0" back. That re-enters this method with "0",
                        // which passes the qty-zero test below and stores qty "0".
                        if( holder.quant2.getText().toString().length()==0){
                            holder.quant2.setText("0");
                        }

                        // && binds tighter than ||, so this reads as (quantity not empty and qty
                        // at most stock plus salequantity and stock above 0) or qty equal to 0.
                        // With stock 5 and salequantity 3, any qty up to 8 is stored. A missing
                        // salequantity gives NaN, every comparison with it is false, and only 0
                        // passes. A decimal such as "2.5" that fails the left part makes parseInt
                        // throw, and the catch stores nothing.
                        if(holder.quant2.getText().length()>0 && Double.valueOf(holder.quant2.getText().toString()) <= Double.valueOf(holder.stock.getText().toString())+jsonObject.optDouble("salequantity") && Double.valueOf(holder.stock.getText().toString())>0 || (Integer.parseInt(holder.quant2.getText().toString())==0)) {

                            jsonArray.optJSONObject(position).put("qty", holder.quant2.getText().toString());
                            Toast.makeText(getActivity(), holder.item.getText()+"Updated", Toast.LENGTH_SHORT).show();
                        }else if (Double.valueOf(holder.stock.getText().toString()) == 0 && Double.valueOf(holder.quant2.getText().toString()) < jsonObject.optDouble("salequantity")){
                            System.out.println("ORDER UPDATE");
                            jsonArray.optJSONObject(position).put("qty", holder.quant2.getText().toString());

                                    Toast.makeText(getActivity(), holder.item.getText()+"Updated", Toast.LENGTH_SHORT).show();
                        }
                        else if((Double.valueOf(holder.quant2.getText().toString())>Double.valueOf(holder.stock.getText().toString())+jsonObject.optDouble("salequantity")))
                        {
                            holder.quant2.setError("");
                            Toast.makeText(getActivity(),"Quantity cannot be greater than available stock",Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){

                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // The order total is recomputed after each edit only in "Edit DSR" mode.
                    if (Home.flag.equalsIgnoreCase("Edit DSR")) {
                        updateTotal();
                    }

                }
            });

            // Tapping the row repeats the checks, but the first one is against stock alone,
            // without salequantity. The second compares with the line's stored qty, which the
            // TextWatcher may already have updated. Both branches can run in one tap.
            holder.add_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        if( holder.quant2.getText().toString().length()==0){
                            holder.quant2.setText("0");
                        }

                        if(holder.quant2.getText().length()>0 && Double.valueOf(holder.quant2.getText().toString()) <= Double.valueOf(holder.stock.getText().toString()) && Double.valueOf(holder.stock.getText().toString())>0 || (Integer.parseInt(holder.quant2.getText().toString())==0)) {
                            jsonArray.optJSONObject(position).put("qty", holder.quant2.getText().toString());
                            System.out.println("ORDER UPDATE"+jsonArray);
                                    Toast.makeText(getActivity(), holder.item.getText()+"Updated", Toast.LENGTH_SHORT).show();
                        }
                         if(Double.valueOf(holder.stock.getText().toString()) == 0 && Double.valueOf(holder.quant2.getText().toString()) < jsonObject.optDouble("qty")){
                            System.out.println("ORDER UPDATE");
                            jsonArray.optJSONObject(position).put("qty", holder.quant2.getText().toString());
                                    Toast.makeText(getActivity(), holder.item.getText()+"Updated", Toast.LENGTH_SHORT).show();
                        }


                        if (Home.flag.equalsIgnoreCase("Edit DSR")) {
                            updateTotal();
                        }

                    }catch (Exception e){

                    }
                }
            });
        }

        //ItemCount
        @Override
        public int getItemCount() {
            // The count follows the live array, so appends and removals show once the adapter is
            // notified.
            return jsonArray.length();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        // Holding views
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView item, avail,qty,qty1;
            ImageView close,addproduct;
            EditText quant,quant2,patti,box,orgprice;
            Home font=new Home();
            LinearLayout add_item_layout,original,balaji_layout,qty_layout,qty_cal_layout,stocklayout;
            TextView total,stock;
            CardView card;

            /**
             * Besides finding the row views, this fills the adapter's shared imm field and asks it
             * to hide the keyboard for each quantity field.
             */
            public ViewHolder(View convertView) {
                super(convertView);

                imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                item = (TextView) convertView.findViewById(R.id.food_name);
                orgprice = (EditText) convertView.findViewById(R.id.orgprice);
                qty = (TextView) convertView.findViewById(R.id.itemqty);
                total = (TextView) convertView.findViewById(R.id.total_amt);
                stock = (TextView) convertView.findViewById(R.id.stock);
                original=(LinearLayout)convertView.findViewById(R.id.original);
                balaji_layout=(LinearLayout)convertView.findViewById(R.id.balaji_layout);
                qty_layout=(LinearLayout)convertView.findViewById(R.id.qty_layout);
                qty_cal_layout=(LinearLayout)convertView.findViewById(R.id.qty_cal_layout);
                stocklayout=(LinearLayout)convertView.findViewById(R.id.stck);
                add_item_layout=(LinearLayout)convertView.findViewById(R.id.add_item_layout);
                close = (ImageView) convertView.findViewById(R.id.close);
                card = (CardView) convertView.findViewById(R.id.menu_card);
                avail= (TextView) convertView.findViewById(R.id.lbl_itemAvaiblity);
                addproduct = (ImageView)convertView.findViewById(R.id.addproduct);
                quant = (EditText) convertView.findViewById(R.id.quant);
                quant2 = (EditText) convertView.findViewById(R.id.quant2);
                imm.hideSoftInputFromWindow(quant.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(quant2.getWindowToken(), 0);
                patti = (EditText) convertView.findViewById(R.id.patti);
                imm.hideSoftInputFromWindow(patti.getWindowToken(), 0);
                box = (EditText) convertView.findViewById(R.id.box);
                imm.hideSoftInputFromWindow(box.getWindowToken(), 0);
            }
        }


    }

    /**
     * Sums qty times dsp over all lines and prints the result rounded half-down to two places. For
     * example, lines (qty "2", dsp "10.5") and (qty "1", dsp "4") give 25.0. qty is read with
     * optInt, so a missing qty counts as 0. A line whose dsp is missing or not numeric throws, and
     * the catch leaves the shown total unchanged.
     */
    public void updateTotal(){
        try{

            JSONArray lines = adapter_dsrEdit_list.getData();

            Double  totalamts = 0.0;

            for(int i=0;i<lines.length();i++){

                totalamts = totalamts+(Double.valueOf(lines.optJSONObject(i).optInt("qty"))*Double.valueOf(lines.optJSONObject(i).optString("dsp")));

            }

            totalamt.setText(String.valueOf(new BigDecimal(totalamts).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue()));

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Drops from the incoming list every product whose productid matches, ignoring case, a product
     * already in the order, then opens the dialog on what is left. On devices below KitKat nothing
     * is dropped.
     */
    public void showproducts(JSONArray jsonArray){
        try{
            ProductDialog productDialog = new ProductDialog();


            JSONArray addedprods = adapter_dsrEdit_list.getData();

            for(int i=0;i<addedprods.length();i++){

                for(int j=0;j<jsonArray.length();j++){

                    if(jsonArray.optJSONObject(j).optString("productid").equalsIgnoreCase(addedprods.optJSONObject(i).optString("productid"))){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            jsonArray.remove(j);
                        }
                    }

                }

            }

            // productDialog was just created, so its dialog field is still null. isDialogVisible
            // then catches the failed isShowing call and returns false, and the dialog opens.
            if(!productDialog.isDialogVisible()) {
                productDialog.showdialog(jsonArray);
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(), "Some error occurred.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Product picker shown in a Dialog. Each row has a checkbox and a quantity field, and apply
     * appends the checked products to the order lines.
     */
    public class ProductDialog {

        public Dialog dialog;

        RecyclerView mRecyclerView;
        RecyclerView.LayoutManager mLayoutManager;
        JSONArray productarray;

        Button apply;
        Toolbar tool;


        /**
         * productarray keeps the array passed in, and the row listeners write ischecked and qty
         * into its objects, so apply reads the user's choices straight from there.
         */
        public void showdialog(JSONArray jsonArray) {

            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle("Products");
            dialog.setContentView(R.layout.productdialog);

            productarray = jsonArray;

            apply = (Button) dialog.findViewById(R.id.apply);

            mRecyclerView = (RecyclerView) dialog.findViewById(R.id.productlist);
            mRecyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);

            Adapter_ProductList adapter_productList = new Adapter_ProductList(productarray, getActivity());
            mRecyclerView.setAdapter(adapter_productList);

            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    System.out.println("11111");

                    // flag starts false, so tapping apply with nothing checked changes nothing and
                    // leaves the dialog open.
                    boolean flag = false;

                    JSONArray addedproducts = new JSONArray();

                    // Only checked products with a non-empty qty are collected. A checked product
                    // without one shows a toast instead, and nothing is added.
                    for (int i = 0; i < productarray.length(); i++) {
                        if (productarray.optJSONObject(i).optBoolean("ischecked")) {
                            System.out.println("Array of edit ");
                            if (productarray.optJSONObject(i).optString("qty").length() > 0) {
                                addedproducts.put(productarray.optJSONObject(i));
                                flag = true;
                            } else {
                                Toast.makeText(getActivity(),"Please enter quantity",Toast.LENGTH_SHORT).show();
                                flag = false;
                                break;
                            }


                        }
                    }


                    if (flag) {
                        dialog.dismiss();
                        // The product objects themselves are appended, with no lineId. If one is
                        // later set to zero, update drops it without a removeLine entry.
                        adapter_dsrEdit_list.setData(addedproducts);

                        adapter_dsrEdit_list.notifyDataSetChanged();
                        updateTotal();
                        Toast.makeText(getActivity(), "Products added successfully", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            dialog.show();
        }

        /**
         * Returns false before showdialog has created the dialog, because the null access is
         * caught here.
         */
        public boolean isDialogVisible(){
            boolean showing = false;
            try {
                showing = dialog.isShowing();
            }catch (Exception e){
                e.printStackTrace();
            }

            return showing;
        }


        /**
         * Binds each product JSONObject to a productlist_card row. Checkbox and quantity edits are
         * stored back into that object.
         */
        public class Adapter_ProductList extends RecyclerView.Adapter<Adapter_ProductList.ViewHolder> {

            Context context;
            Home font = new Home();
            JSONArray jsonArray;
            SharedPref sp;
            CallWebService service;
            InputMethodManager imm;

            private int selectedPosition = -1;

            public Adapter_ProductList(JSONArray jsonArray, Context context) {
                this.context = context;
                this.jsonArray = jsonArray;
                System.out.println("menu" + jsonArray);
            }


            // Inflating layout
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.productlist_card, parent, false);
                ViewHolder vh = new ViewHolder(v);
                v.setTag(vh);
                return vh;
            }


            // Binding data
            @Override
            public void onBindViewHolder(final ViewHolder holder, final int position) {
                final JSONObject jsonObject = jsonArray.optJSONObject(position);

                holder.setIsRecyclable(false);
                holder.item.setText(jsonObject.optString("productname"));
                holder.stock.setText(jsonObject.optString("quantity"));
                // The text is set before the watcher is added, so binding does not write qty back.
                holder.quant.setText(jsonObject.optString("qty"));


                try {
                    // The checkbox is set from ischecked before its listener is attached, so
                    // restoring the state on bind does not run the stock check.
                    if (jsonObject.optBoolean("ischecked")) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.checkBox.setChecked(false);
                }

                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        try {

                            // The quantity field can be edited only while the box is checked.
                            if(isChecked){
                                holder.quant.setFocusable(true);
                                holder.quant.setClickable(true);
                                holder.quant.setEnabled(true);
                                holder.quant.setFocusableInTouchMode(true);

                            }else{
                                holder.quant.setFocusable(false);
                                holder.quant.setClickable(false);
                                holder.quant.setEnabled(false);
                                holder.quant.setFocusableInTouchMode(false);
                            }

                            // A product can be checked only when its quantity is above 0.
                            // Otherwise the box is unchecked again, which calls this listener once
                            // more with isChecked false.
                            if (jsonObject.optInt("quantity")>0) {

                                // ischecked is stored only when the product's quantity is above 0,
                                // so apply never sees a product with no stock as checked.
                                jsonObject.put("ischecked", isChecked);

                               holder.quant.requestFocus();


                            } else {
                                holder.checkBox.setChecked(false);
                                Toast.makeText(context, "No stock", Toast.LENGTH_SHORT).show();

                            }

                        }catch (Exception e){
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

                            // qty is stored only while the box is checked and the typed value is
                            // within quantity. With quantity 10, "12" marks the field and leaves
                            // qty unchanged. An empty field makes parseInt throw, and qty keeps
                            // its previous value.
                            if (holder.checkBox.isChecked()) {

                                if(Integer.parseInt(holder.quant.getText().toString()) <= jsonObject.optInt("quantity")){
                                    jsonObject.put("qty", holder.quant.getText().toString());
                                }else{
                                    holder.quant.setError("");
                                    Toast.makeText(context,"Quantity cannot be greater than available",Toast.LENGTH_SHORT).show();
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

            //ItemCount
            @Override
            public int getItemCount() {
                // Counts the filtered product array held by the dialog.
                return jsonArray.length();
            }

            @Override
            public void onAttachedToRecyclerView(RecyclerView recyclerView) {
                super.onAttachedToRecyclerView(recyclerView);
            }

            // Holding views
            public class ViewHolder extends RecyclerView.ViewHolder {

                TextView item, avail, qty, qty1;
                CheckBox checkBox;
                ImageView addproduct;
                EditText quant, quant2, patti, box, orgprice;
                Home font = new Home();
                LinearLayout add_item_layout, original, balaji_layout, qty_layout, qty_cal_layout, stocklayout;
                TextView total, stock;
                CardView card;

                /**
                 * Looks up the name, stock, checkbox and quantity views of one product row, and
                 * asks the keyboard to hide for the quantity field.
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
}
