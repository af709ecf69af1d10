/*
 * Lists products from a JSON array as cards where the user enters an amount in one of three
 * fields, quant (type Q), box (type B) or patti (type P), and adds it to a cart. The cart is a
 * JSON array string stored under the CART key in SharedPref. On bind, a cart entry with the same
 * productid pre-fills the field that matches its stored type. Text watchers on the three fields
 * let only one field hold input at a time, enable the add button and show a running total. The add
 * button converts the amount to pieces, checks it against the available quantity on the card,
 * updates or appends the cart entry, then writes CART back and calls
 * Home.salesFragment.updateCounter.
 */
package com.taltator.atserp_cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.DataValidation;
import com.taltator.atserp_cloud.utils.SharedPref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor takes an Activity because SharedPref and CallWebService are built from it, and
 * each holder gets the input method service through this context.
 */
public class Adapter_Menu_Card extends RecyclerView.Adapter<Adapter_Menu_Card.ViewHolder> {

    private int selectedPosition = -1;
    Context context;
    JSONArray jsonArray;
    Home font = new Home();
    CallWebService service;
    SharedPref sp;
    /**
     * Assigned again in every ViewHolder constructor from context.getSystemService.
     */
    InputMethodManager imm;
    public Adapter_Menu_Card(Activity context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        System.out.println("menu" + jsonArray);
        // Cart reads and writes below go through SharedPref's static readString and writeString.
        sp = new SharedPref(context);
        service = new CallWebService(context);
    }
    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_card, parent, false);
        ViewHolder vh = new ViewHolder(v);
        v.setTag(vh);

        return vh;
    }

    JSONObject jsonBuffer;
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // This is the list element itself, not a copy. The add path at the end puts cart keys into
        // this same object.
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        // Each bind adds new TextWatchers to the same fields, so rows are kept out of the recycle
        // pool. Otherwise a holder reused for another product would keep the old row's watchers,
        // captured jsonObject and entered text.
        holder.setIsRecyclable(false);
        // Prefixes the product price with the Indian rupee sign.
        holder.orgprice.setText("\u20B9 "+jsonObject.optString("productprice"));
        holder.item.setText(jsonObject.optString("productname"));
        // This text is the available quantity. The add button parses it as a double and uses it as
        // the upper limit for the amount converted to pieces.
        holder.qty.setText(jsonObject.optString("quantity"));

        // Restore the quantity already stored in the cart for this product
        try{
            System.out.println("SHAREPREF DATA : "+SharedPref.readString("CART"));
            JSONArray cart = null;
            // With an empty CART, cart stays null. The loop below then throws, the outer
            // catch ignores it, and no cart values are restored.
            if (!DataValidation.isNullString(SharedPref.readString("CART"))) {
                try {
                    cart = new JSONArray(SharedPref.readString("CART"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Product ids are compared case-insensitively. When several cart entries match, each
            // one is applied in turn, so the last matching entry decides the button state.
            for(int k=0;k<cart.length();k++){
                System.out.println("ID : "+cart.optJSONObject(k).optString("productid") + " S ID :"+jsonObject.optString("productid"));
                if(cart.optJSONObject(k).optString("productid").equalsIgnoreCase(jsonObject.optString("productid"))){
                    // show_qty must be an integer string. If it is not, parseInt throws, the empty
                    // outer catch ends restoration for this row, and the fields are left as they
                    // are.
                    if(Integer.parseInt(cart.optJSONObject(k).optString("show_qty"))>0){
                        // Only the field for the stored qtytype is filled, with show_qty in that
                        // unit rather than the converted piece count. The watchers are attached
                        // further down, so this setText does not trigger them: the other fields
                        // stay enabled and no total shows until the user edits.
                        if(cart.optJSONObject(k).optString("qtytype").equalsIgnoreCase("Q")){
                            holder.quant.setText(cart.optJSONObject(k).optString("show_qty"));
                        }else if(cart.optJSONObject(k).optString("qtytype").equalsIgnoreCase("B")){
                            holder.box.setText(cart.optJSONObject(k).optString("show_qty"));
                        }else if(cart.optJSONObject(k).optString("qtytype").equalsIgnoreCase("P")){
                            holder.patti.setText(cart.optJSONObject(k).optString("show_qty"));
                        }
                        holder.addproduct.setEnabled(true);
                        holder.addproduct.setTextColor(Color.RED);
                    }else{
                        // A stored show_qty of zero or less leaves the add button disabled and
                        // grey.
                        holder.addproduct.setEnabled(false);
                        holder.addproduct.setTextColor(Color.GRAY);
                    }
                }
            }
        }catch (Exception e ){
        }

        // Any text in quant disables box and patti, so only one unit can hold input at a time.
        // Clearing quant enables all three fields again and disables the add button.
        holder.quant.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (holder.quant.getText().length() > 0) {
                        holder.quant.setEnabled(true);
                        holder.patti.setEnabled(false);
                        holder.box.setEnabled(false);
                        holder.addproduct.setEnabled(true);
                        holder.addproduct.setTextColor(Color.RED);
                        // str_qty and str_qtyType are adapter fields shared by every row. The add
                        // button reads them again from its own row.
                        str_qty = holder.quant.getText().toString();
                        str_qtyType = "Q";
                        // Pieces are priced directly. For example, a price of 12.5 and quant "4"
                        // show "Total amount : 50.0". Non-numeric input throws, and the empty
                        // catch leaves the total as it was.
                        holder.total.setText("Total amount : " + Double.toString(Double.parseDouble(jsonObject.optString("productprice")) * Double.parseDouble(str_qty)));
                    } else {
                        holder.quant.setEnabled(true);
                        holder.patti.setEnabled(true);
                        holder.box.setEnabled(true);
                        holder.addproduct.setEnabled(false);
                        holder.addproduct.setTextColor(Color.GRAY);
                        str_qty = "";
                        str_qtyType = "";
                        holder.total.setText("");
                    }
                }catch (Exception e){

                }
            }
        });

        // Same locking rule as quant, but it keeps patti as the only enabled field and sets the
        // shared type to P.
        holder.patti.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (holder.patti.getText().length() > 0) {
                        holder.quant.setEnabled(false);
                        holder.patti.setEnabled(true);
                        holder.box.setEnabled(false);
                        holder.addproduct.setEnabled(true);
                        holder.addproduct.setTextColor(Color.RED);
                        str_qty = holder.patti.getText().toString();
                        str_qtyType = "P";
                        // Converts to pieces with qtypatty before pricing. For example, a price of
                        // 10, patti "3" and qtypatty 6 show "Total amount : 180.0".
                        holder.total.setText("Total amount : " + Double.toString(Double.parseDouble(jsonObject.optString("productprice"))*(Double.parseDouble(str_qty) * Double.parseDouble(jsonObject.optString("qtypatty")))));
                    } else {
                        holder.quant.setEnabled(true);
                        holder.patti.setEnabled(true);
                        holder.box.setEnabled(true);
                        holder.addproduct.setEnabled(false);
                        holder.addproduct.setTextColor(Color.GRAY);
                        str_qty = "";
                        str_qtyType = "";
                        holder.total.setText("");
                    }
                }catch (Exception e){

                }
            }
        });

        // Same locking rule again, keeping box as the only enabled field and setting the shared
        // type to B.
        holder.box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (holder.box.getText().length() > 0) {
                        holder.quant.setEnabled(false);
                        holder.patti.setEnabled(false);
                        holder.box.setEnabled(true);
                        holder.addproduct.setEnabled(true);
                        holder.addproduct.setTextColor(Color.RED);
                        str_qty = holder.box.getText().toString();
                        str_qtyType = "B";
                        // Converts to pieces with qtypack before pricing. For example, a price of
                        // 10, box "2" and qtypack 24 show "Total amount : 480.0".
                        holder.total.setText("Total amount : " + Double.toString(Double.parseDouble(jsonObject.optString("productprice"))*(Double.parseDouble(str_qty) * Double.parseDouble(jsonObject.optString("qtypack")))));
                    } else {
                        holder.quant.setEnabled(true);
                        holder.patti.setEnabled(true);
                        holder.box.setEnabled(true);
                        holder.addproduct.setEnabled(false);
                        holder.addproduct.setTextColor(Color.GRAY);
                        str_qty = "";
                        str_qtyType = "";
                        holder.total.setText("");
                    }
                }catch(Exception e){
                    
                }
            }
        });

        holder.addproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Checks the fields in the order box, then patti, then quant. When all three
                    // are empty, quant's empty text is used, and parseInt below then throws into
                    // the outer catch, so nothing is saved.
                    if (holder.box.getText().length() > 0) {
                        str_qty = holder.box.getText().toString();
                        str_qtyType = "B";
                    } else if (holder.patti.getText().length() > 0) {
                        str_qty = holder.patti.getText().toString();
                        str_qtyType = "P";
                    } else {
                        str_qty = holder.quant.getText().toString();
                        str_qtyType = "Q";
                    }
                    System.out.println(str_qtyType);
                    JSONArray cart;
                    // An empty CART starts a new array. A CART that is not a valid JSON array
                    // throws here and is caught at the end, so the click changes nothing.
                    if (DataValidation.isNullString(SharedPref.readString("CART"))) {
                        cart = new JSONArray();
                    } else {
                        cart = new JSONArray(SharedPref.readString("CART"));
                    }
                    boolean isPresent = false;
                    // Update the cart entry if the product is already in the cart
                    for(int k=0;k<cart.length();k++){
                        if(cart.optJSONObject(k).optString("productid").equalsIgnoreCase(jsonObject.optString("productid"))) {
                            isPresent = true;
                            holder.quant.onEditorAction(EditorInfo.IME_ACTION_DONE);
                            holder.patti.onEditorAction(EditorInfo.IME_ACTION_DONE);
                            holder.box.onEditorAction(EditorInfo.IME_ACTION_DONE);
                            double finalQty = 0;
                            String str_qtyunit = "1";

                            // str_qty must be a whole number because it is parsed with
                            // Integer.parseInt. An entry of 0 or less falls through to the "Enter
                            // quantity" error.
                            if (Integer.parseInt(str_qty) > 0) {
                                if (str_qtyType.equalsIgnoreCase("Q")) {
                                    finalQty = Double.parseDouble(str_qty);
                                } else if (str_qtyType.equalsIgnoreCase("B")) {
                                    // The stored qty is in pieces, and str_qtyunit records the multiplier
                                    // used ("1" for Q). For example, 2 boxes with qtypack 24 gives
                                    // qty 48.0 and qtyCalu "24".
                                    finalQty = Double.parseDouble(jsonObject.optString("qtypack")) * Double.parseDouble(str_qty);
                                    str_qtyunit = jsonObject.optString("qtypack");
                                } else if (str_qtyType.equalsIgnoreCase("P")) {
                                    finalQty = Double.parseDouble(jsonObject.optString("qtypatty")) * Double.parseDouble(str_qty);
                                    str_qtyunit = jsonObject.optString("qtypatty");
                                }
                                // For example, if the card shows 40 available and the user enters
                                // 2 boxes with qtypack 24, the 48 pieces exceed the limit. The box
                                // field then shows the error and the entry is left unchanged.
                                if (finalQty > Double.parseDouble(holder.qty.getText().toString())) {
                                    if (str_qtyType.equalsIgnoreCase("Q")) {
                                        holder.quant.setError("Quantity can't more than available quantity");
                                        holder.quant.requestFocus();
                                    } else if (str_qtyType.equalsIgnoreCase("B")) {
                                        holder.box.setError("Box/Bunch can't more than available quantity");
                                        holder.box.requestFocus();
                                    } else if (str_qtyType.equalsIgnoreCase("P")) {
                                        holder.patti.setError("Patty can't more than available quantity");
                                        holder.patti.requestFocus();
                                    }
                                } else {
                                    cart.optJSONObject(k).put("show_qty", str_qty);
                                    cart.optJSONObject(k).put("qty", finalQty);
                                    cart.optJSONObject(k).put("qtyCalu", str_qtyunit);
                                    cart.optJSONObject(k).put("qtytype", str_qtyType);
                                    // totalAmt is the price times the stored piece count read back
                                    // from the entry. For example, a price of 10 and qty 48.0 give
                                    // 480.0.
                                    cart.optJSONObject(k).put("totalAmt",Double.parseDouble(jsonObject.optString("productprice")) * Double.parseDouble(cart.optJSONObject(k).optString("qty")));
                                    Toast.makeText(context, holder.item.getText().toString() + " updated", Toast.LENGTH_SHORT).show();

                                }
                                // Leaves the loop after the first matching entry, after an update
                                // or a limit error. The cart is then written back, unchanged in
                                // the error case.
                                break;
                            }
                            else {
                                // Any amount of zero or less reports on quant, whichever unit was
                                // used. Returning here skips the write to CART.
                                holder.quant.setError("Enter quantity");
                                holder.quant.requestFocus();
                                return;
                            }
                        }
                    }
                    // Otherwise add the product as a new cart entry
                    if(!isPresent){
                        holder.quant.onEditorAction(EditorInfo.IME_ACTION_DONE);
                        holder.patti.onEditorAction(EditorInfo.IME_ACTION_DONE);
                        holder.box.onEditorAction(EditorInfo.IME_ACTION_DONE);
                        double finalQty = 0;
                        String str_qtyunit = "1";

                        if (Integer.parseInt(str_qty) > 0) {
                            if (str_qtyType.equalsIgnoreCase("Q")) {
                                finalQty = Double.parseDouble(str_qty);
                            } else if (str_qtyType.equalsIgnoreCase("B")) {
                                finalQty = Double.parseDouble(jsonObject.optString("qtypack")) * Double.parseDouble(str_qty);
                                str_qtyunit = jsonObject.optString("qtypack");
                            } else if (str_qtyType.equalsIgnoreCase("P")) {
                                finalQty = Double.parseDouble(jsonObject.optString("qtypatty")) * Double.parseDouble(str_qty);
                                str_qtyunit = jsonObject.optString("qtypatty");
                            }
                            if (finalQty > Double.parseDouble(holder.qty.getText().toString())) {
                                if (str_qtyType.equalsIgnoreCase("Q")) {
                                    holder.quant.setError("Quantity can't more than available quantity");
                                    holder.quant.requestFocus();
                                } else if (str_qtyType.equalsIgnoreCase("B")) {
                                    holder.box.setError("Box/Bunch can't more than available quantity");
                                    holder.box.requestFocus();
                                } else if (str_qtyType.equalsIgnoreCase("P")) {
                                    holder.patti.setError("Patty can't more than available quantity");
                                    holder.patti.requestFocus();
                                }
                            } else {
                                // These keys go into the list's own product object, which is then
                                // appended. The product's row and the new cart entry are the same
                                // object until the cart is serialized below.
                                jsonObject.put("show_qty", str_qty);
                                jsonObject.put("qty", finalQty);
                                jsonObject.put("qtyCalu", str_qtyunit);
                                jsonObject.put("qtytype", str_qtyType);
                                jsonObject.put("totalAmt",Double.parseDouble(jsonObject.optString("productprice")) * Double.parseDouble(jsonObject.optString("qty")));
                                cart.put(jsonObject);
                                Toast.makeText(context, holder.item.getText().toString() + " added", Toast.LENGTH_SHORT).show();

                            }
                        }
                        else {
                            holder.quant.setError("Enter quantity");
                            holder.quant.requestFocus();
                            return;
                        }
                    }
                    // The whole cart is rewritten as one JSON string each time, replacing the
                    // previous CART value.
                    SharedPref.writeString("CART", cart.toString());
                    // Runs after the write, so the cart is already saved even if this call throws
                    // and the catch below prints the error.
                    Home.salesFragment.updateCounter();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    /**
     * Besides finding its views, each holder constructor stores the input method service in the
     * adapter's imm and asks it to hide the keyboard for the three input fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        Home font = new Home();
        TextView qty,item, description,total,avail;
        TextView qty1;
        CardView card;
        ImageView edit;
        LinearLayout discounted, original,des,chillie;
        SwitchCompat switchCompat;
        EditText quant ,patti,box;
        Button addproduct;
        TextView orgprice;
        public ViewHolder(View convertView) {
            super(convertView);
            imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            item = (TextView) convertView.findViewById(R.id.food_name);
            orgprice = (TextView) convertView.findViewById(R.id.orgprice);
            qty = (TextView) convertView.findViewById(R.id.itemqty);
            total = (TextView) convertView.findViewById(R.id.total_amt);
            original = (LinearLayout) convertView.findViewById(R.id.original);
            card = convertView.findViewById(R.id.menu_card);
            avail = convertView.findViewById(R.id.lbl_itemAvaiblity);
            addproduct = convertView.findViewById(R.id.addproduct);
            quant = (EditText) convertView.findViewById(R.id.quant);
            imm.hideSoftInputFromWindow(quant.getWindowToken(), 0);
            patti = (EditText) convertView.findViewById(R.id.patti);
            imm.hideSoftInputFromWindow(patti.getWindowToken(), 0);
            box = (EditText) convertView.findViewById(R.id.box);
            imm.hideSoftInputFromWindow(box.getWindowToken(), 0);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static String qtty = "0";
    /**
     * These are set by the three text watchers, and by the add button from its own row's fields.
     * An empty string means no field currently has input.
     */
    String str_qty, str_qtyType;

}
