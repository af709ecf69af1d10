/*
 * Shows one product card per JSONObject in the list and lets the user enter a count as pieces, box
 * or patti, or as a description whose numbers are added up, with a taxed total that updates as
 * they type. The constructor reads Home.flag and the stored USERDATA once, and these decide the
 * stock check, the price field's editability and which quantity layout is used. onBindViewHolder
 * fills a row from the stored cart, then attaches text watchers that write the adapter-level
 * quantity fields. The add click re-reads the row, converts the count to base pieces, checks
 * stock, rewrites the cart in SharedPref under cartType, refreshes a fragment counter and copies
 * the values back into the list row.
 */
package com.taltator.atserp_cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclerView adapter over a JSONArray of product objects. It writes into those objects and into
 * a JSON cart kept in SharedPref, so the list and the cart can end up holding the same object.
 */
public class Adapter_Menu_Card1 extends RecyclerView.Adapter<Adapter_Menu_Card1.ViewHolder> {

    private int selectedPosition = -1;
    Home font = new Home();
    JSONArray jsonArray;
    Context context;
    SharedPref sp;
    /**
     * Turns on the stock comparison in the add click. It also decides which pair of fragment
     * counters is refreshed after saving: salesFragment or dailySalesFragment when it is true,
     * salesInvoiceFragment or purchaseInvoiceFragment when it is false.
     */
    boolean isCheckStockLimit = false;
    /**
     * Set only in the constructor, together with isCheckStockLimit. The bind step reads it to
     * choose the Goods Receipt price branch.
     */
    boolean isOrder = false;
    /**
     * These fields are shared by every row. They hold whatever the last edited field in any row
     * set. The click handler re-reads them from the clicked row's fields.
     */
    String qtyDescr, str_qtyType, str_qty;
    /**
     * Assigned by every ViewHolder constructor and used there to hide the keyboard for the row's
     * entry fields.
     */
    InputMethodManager imm;
    CallWebService service;
    /**
     * Holds the orgtype string from USERDATA. A case-insensitive match with "Balaji" switches rows
     * to the quant/box/patti layout and sends quantity errors to quant instead of quant2.
     */
    String isBalaji = "";
    /**
     * Read from USERDATA's ispriceedit. When it is false, the price field cannot be focused or
     * edited, so the orgprice watcher only fires when the bind step sets the text.
     */
    boolean ispriceeditable = false;
    /**
     * SharedPref key under which the cart JSON array is read and written. It also picks the
     * fragment whose counter is refreshed after a save.
     */
    String cartType;

    /**
     * The activity is kept as the context for Toasts, SharedPref, CallWebService and the input
     * method service that the ViewHolder looks up.
     */
    public Adapter_Menu_Card1(Activity activity, JSONArray itemDetailList, boolean isCheckStock, String cartType) {
        context = activity;
        jsonArray = itemDetailList;
        sp = new SharedPref(context);
        service = new CallWebService(context);
        // Because && binds tighter than ||, "Delivery Challan" sets both flags whatever
        // isCheckStock is. "Goods Receipt" does so only when isCheckStock is false. For example,
        // Goods Receipt with isCheckStock true takes the else branch, giving isCheckStockLimit
        // true and isOrder false.
        if(Home.flag.equalsIgnoreCase("Delivery Challan") || Home.flag.equalsIgnoreCase("Goods Receipt")&& !isCheckStock){
            isOrder= true;
            isCheckStockLimit = true;
        }else
            isCheckStockLimit = isCheckStock;

       this.cartType = cartType;

        // USERDATA is parsed twice, once for each key. If the stored text is not valid JSON, the
        // JSONException is caught and both fields keep their defaults: isBalaji "" and
        // ispriceeditable false.
        try {
            isBalaji = new JSONObject(SharedPref.readString("USERDATA")).optString("orgtype");
            ispriceeditable = new JSONObject(SharedPref.readString("USERDATA")).optBoolean("ispriceedit");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps in a new array and redraws every row. Each bind re-reads the cart from SharedPref, so
     * the redrawn rows show the stored cart values for the new products.
     */
    public void notifyOnDataChanged(JSONArray itemDetailList) {
        try {
            jsonArray = itemDetailList;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates new_menu_card without attaching it, since RecyclerView attaches the row itself.
        // The holder is also stored as the view's tag.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_menu_card, parent, false);
        ViewHolder vh = new Adapter_Menu_Card1.ViewHolder(v);
        v.setTag(vh);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // jsonObject is the live element of jsonArray, not a copy. The add click writes prices and
        // quantities into it, and on a new add appends this same object to the cart.
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        // Marks this holder as not to be recycled, so its fields and the listeners added below
        // stay with this row.
        holder.setIsRecyclable(false);

        // In Sales Bill Edit, the note field holds a number of pieces. It defaults to "0" and is
        // saved as "position" with Double.parseDouble, so non-numeric text there makes the add
        // click fail with "Enter quantity".
        if (Home.formFlag.equalsIgnoreCase("Sales Bill Edit")) {
            holder.noteDescription.setText("0");
            holder.noteDescription.setHint("Pieces");
            holder.noteDescription.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // All four properties are switched together. Clickable, focusable, enabled and
        // focusable-in-touch-mode each decide part of whether the user can edit the price.
        if (ispriceeditable) {
            holder.orgprice.setFocusable(true);
            holder.orgprice.setEnabled(true);
            holder.orgprice.setFocusableInTouchMode(true);
            holder.orgprice.setClickable(true);
        }else {
            holder.orgprice.setClickable(false);
            holder.orgprice.setFocusable(false);
            holder.orgprice.setEnabled(false);
            holder.orgprice.setFocusableInTouchMode(false);
        }

        // DailySales shows dsp as the price. The other two branches are identical.
        if (Home.flag.equalsIgnoreCase("DailySales")) {
            holder.orgprice.setText(jsonObject.optString("dsp"));
            holder.item.setText(jsonObject.optString("productname"));
            holder.taxValue.setText(jsonObject.optString("taxrate"));
        } else if(Home.flag.equalsIgnoreCase("Delivery Challan") || (Home.flag.equalsIgnoreCase("Goods Receipt") && isOrder)) {
            holder.orgprice.setText(jsonObject.optString("productprice"));
            holder.item.setText(jsonObject.optString("productname"));
            holder.taxValue.setText(jsonObject.optString("taxrate"));
        }else {
            holder.orgprice.setText(jsonObject.optString("productprice"));
            holder.item.setText(jsonObject.optString("productname"));
            holder.taxValue.setText(jsonObject.optString("taxrate"));
        }


        try {

            JSONArray	cart = null;

            // Restores the values already saved in the cart for this product. If no cart is
            // stored, cart stays null. cart.length() then throws, and the outer catch leaves the
            // row with its defaults.
            if (!DataValidation.isNullString(sp.readString(cartType))) {
                try {

                    cart = new JSONArray(sp.readString(cartType));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            System.out.println("SHOW QTY : "+cart);
            for(int k=0; k<cart.length(); k++) {
                // Matches cart entries to this row by productid, ignoring case. No break is used,
                // so every matching entry is applied in turn and the last one wins.
                if(cart.optJSONObject(k).optString("productid").equalsIgnoreCase(jsonObject.optString("productid"))) {

                    System.out.println("SHOW QTY : "+jsonObject.optString("show_qty"));
                    // The gate uses the cart entry's show_qty. An empty or non-numeric value
                    // throws, and the rest of the prefill for this row is skipped.
                    if(Double.parseDouble(cart.optJSONObject(k).optString("show_qty"))>0) {

                        // qtytype decides which field gets the cart entry's saved count.
                        if(cart.optJSONObject(k).optString("qtytype").equalsIgnoreCase("Q")) {
                            // For qtytype Q, Balaji rows show the saved count in quant and other
                            // rows in quant2. Any exception falls back to quant2.
                            try {
                                if(isBalaji.equalsIgnoreCase("Balaji"))
                                    holder.quant.setText(cart.optJSONObject(k).optString("show_qty"));
                                else
                                holder.quant2.setText(cart.optJSONObject(k).optString("show_qty"));
                            } catch (Exception e) {
                                holder.quant2.setText(cart.optJSONObject(k).optString("show_qty"));
                                e.printStackTrace();
                            }
                        } else if (cart.optJSONObject(k).optString("qtytype").equalsIgnoreCase("B"))
                            holder.box.setText(cart.optJSONObject(k).optString("show_qty"));
                        else if (cart.optJSONObject(k).optString("qtytype").equalsIgnoreCase("P"))
                            holder.patti.setText(cart.optJSONObject(k).optString("show_qty"));

                        // The add button is enabled only when the saved show_qty is positive. A
                        // zero or negative saved count leaves it disabled.
                        holder.addproduct.setEnabled(true);

                    }else
                        holder.addproduct.setEnabled(false);

                    // After the per-type fill, quant2 also receives show_qty whatever the qtytype.
                    // The watchers are attached further down, so these setText calls run before
                    // any of this bind's watchers exist and do not recompute the total.
                    try {
                        holder.quant2.setText(cart.optJSONObject(k).optString("show_qty"));
                        holder.qtyDescription.setText(cart.optJSONObject(k).optString("pricevse"));
                        // The note field shows the saved position in Sales Bill Edit and the saved
                        // description otherwise, the same keys the add click writes.
                        if (Home.formFlag.equalsIgnoreCase("Sales Bill Edit"))
                            holder.noteDescription.setText(cart.optJSONObject(k).optString("position"));
                        else
                            holder.noteDescription.setText(cart.optJSONObject(k).optString("description"));

                        // Shows the stored totalAmt as it is. This figure is not rounded like the
                        // totals the watchers show.
                        holder.total.setText(cart.optJSONObject(k).optString("totalAmt"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
        }catch (Exception e){
            e.printStackTrace();
        }


        // Fires on every edit of the pieces field, including the bind's own setText calls made
        // after it is attached.
        holder.quant.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,

                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,

                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // A non-empty pieces field locks patti and box. Clearing it unlocks all three
                    // fields, disables add, and resets the shared quantity fields and the total.
                    if (holder.quant.getText().length()>0) {
                        holder.quant.setEnabled(true);
                        holder.patti.setEnabled(false);
                        holder.box.setEnabled(false);
                        holder.addproduct.setEnabled(true);
                        str_qty = holder.quant.getText().toString();
                        str_qtyType = "Q";

                        // Total is price × qty × tax/100 + price × qty. For example, price 10, qty
                        // 3 and tax 18 give 5.4 + 30 = 35.4. A non-numeric price, qty or tax
                        // throws, and the catch leaves the total as it was.
                        BigDecimal bd = new BigDecimal(Double.parseDouble(holder.orgprice.getText().toString())*Double.parseDouble(str_qty)*
                                (Double.parseDouble(holder.taxValue.getText().toString())/ 100) +
                                Double.parseDouble(holder.orgprice.getText().toString())*Double.parseDouble(str_qty));
                        // BigDecimal is built from the double result and rounded to two places
                        // with half-down. The value is then turned back into a double for display,
                        // so 35.40 shows as "35.4".
                        bd = bd.setScale(2, BigDecimal.ROUND_HALF_DOWN);
                        holder.total.setText(Double.toString(bd.doubleValue()));
                    } else {
                        holder.quant.setEnabled(true);
                        holder.patti.setEnabled(true);
                        holder.box.setEnabled(true);
                        holder.addproduct.setEnabled(false);
                        str_qty = "";
                        str_qtyType = "";
                        holder.total.setText("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Keeps qtyDescr in step with the description text and, when the text holds numbers,
        // derives the pieces count in quant2 from them.
        holder.qtyDescription.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,

                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,

                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (holder.qtyDescription.getText().length()>0) {

                        qtyDescr = holder.qtyDescription.getText().toString();
                        // Add up every number in the description and use the sum as the quantity
                        String strData = holder.qtyDescription.getText().toString();
                        // Any run of digits counts as one number and every other character splits
                        // runs. For example, "2+3 x4" gives 9 and "12,5" gives 17. Appending "+"
                        // flushes the last run. A run too long for an int makes parseInt throw,
                        // and quant2 is left alone.
                        int sum = 0;
                        String num = "";
                        strData = strData+"+";
                        for (int i=0;i<strData.length();i++){
                            if(Character.isDigit(strData.charAt(i))==true)
                                num=num+strData.charAt(i);
                            else {
                                if(num.equals("")==false) {
                                    sum = sum + Integer.parseInt(num);
                                    num = "";
                                }
                            }
                        }
                        // A sum of 0, such as text with no digits, leaves quant2 unchanged.
                        if(sum>0)
                            holder.quant2.setText(String.valueOf(sum));

                    } else {
                        // Clearing the description sets quant2 to "0". Where the quant2 watcher is
                        // attached, this enables add and shows a total of 0.0, but the add click
                        // still rejects the zero quantity.
                        qtyDescr = holder.qtyDescription.getText().toString();
                        holder.quant2.setText(String.valueOf(0));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Recomputes the total when the price changes, using quant2 only. A count held in quant,
        // box or patti does not take part. Price 12, quant2 5 and tax 5 give 3 + 60 = 63.0.
        holder.orgprice.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,

                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,

                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // An empty quant2 skips the update and leaves the total as it was.
                    if (holder.quant2.getText().length()>0) {

                            BigDecimal bd = new BigDecimal(Double.parseDouble(holder.orgprice.getText().toString()) * Double.parseDouble(holder.quant2.getText().toString())*
                                    Double.parseDouble(holder.taxValue.getText().toString())/ 100 +
                                    Double.parseDouble(holder.orgprice.getText().toString()) * Double.parseDouble(holder.quant2.getText().toString()));
                            bd = bd.setScale(2, BigDecimal.ROUND_HALF_DOWN);
                            holder.total.setText(Double.toString(bd.doubleValue()));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same locking pattern as the pieces field, with patti as the only enabled count field.
        // Its count is multiplied by the product's qtypatty.
        holder.patti.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,

                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,

                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // When patti has text, quant and box are disabled until patti is cleared
                    // again.
                    if (holder.patti.getText().length()>0) {
                        holder.quant.setEnabled(false);
                        holder.patti.setEnabled(true);
                        holder.box.setEnabled(false);
                        holder.addproduct.setEnabled(true);
                        str_qty = holder.patti.getText().toString();
                        str_qtyType = "P";

                        // The patti total is price × count × qtypatty × (1 + tax/100). For
                        // example, price 10, 2 patti, qtypatty 6 and tax 18 give 141.6. A missing
                        // qtypatty throws, and the catch leaves the total unchanged.
                        BigDecimal bd = new BigDecimal(Double.parseDouble(holder.orgprice.getText().toString())*
                                (Double.parseDouble(str_qty)*Double.parseDouble(jsonObject.optString("qtypatty")))*
                                (1 + Double.parseDouble(holder.taxValue.getText().toString())/ 100)
                        );
                        bd = bd.setScale(2, BigDecimal.ROUND_HALF_DOWN);
                        holder.total.setText(Double.toString(bd.doubleValue()));
                    } else {
                        holder.quant.setEnabled(true);
                        holder.patti.setEnabled(true);
                        holder.box.setEnabled(true);
                        holder.addproduct.setEnabled(false);
                        str_qty = "";
                        str_qtyType = "";
                        holder.total.setText("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Box entry locks quant and patti. A missing or non-numeric qtypack makes parseDouble
        // throw, and the catch leaves the total unchanged.
        holder.box.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,

                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,

                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Clearing the box field restores all three count fields and disables add, as
                    // the other count watchers do.
                    if (holder.box.getText().length()>0) {
                        holder.quant.setEnabled(false);
                        holder.patti.setEnabled(false);
                        holder.box.setEnabled(true);
                        holder.addproduct.setEnabled(true);
                        str_qty = holder.box.getText().toString();
                        str_qtyType = "B";



                        // The box total is price × count × qtypack, also with tax. For example,
                        // price 10, 3 boxes, qtypack 12 and tax 18 give 424.8.
                        BigDecimal bd = new BigDecimal(Double.parseDouble(holder.orgprice.getText().toString())*
                                ((Double.parseDouble(str_qty)*Double.parseDouble(jsonObject.optString("qtypack"))))*
                                (1 + Double.parseDouble(holder.taxValue.getText().toString())/ 100));
                        bd = bd.setScale(2, BigDecimal.ROUND_HALF_DOWN);
                        holder.total.setText(Double.toString(bd.doubleValue()));
                    } else {
                        holder.quant.setEnabled(true);
                        holder.patti.setEnabled(true);
                        holder.box.setEnabled(true);
                        holder.addproduct.setEnabled(false);
                        str_qty = "";
                        str_qtyType = "";
                        holder.total.setText("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Both branches show the stock layout. Only the label changes: "Stock" for POS Order,
        // Delivery Challan and DailySales, and "UOM" otherwise. The same flags pick the quantity
        // or uom value further down.
        try
        { if(Home.flag.equalsIgnoreCase("POS Order") || Home.flag.equalsIgnoreCase("Delivery Challan")  || Home.flag.equalsIgnoreCase("DailySales"))
        {
            holder.stocklayout.setVisibility(View.VISIBLE);
            holder.stockText.setText("Stock");
        } else
        {
            holder.stocklayout.setVisibility(View.VISIBLE);
            holder.stockText.setText("UOM");
        }
        }catch (Exception e) {

        }


        // Reads the row's current fields rather than the shared fields left by the watchers. It
        // validates the count, then updates the product's cart entry or appends a new one, saves
        // the cart and mirrors the result into the list row.
        holder.add_item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Count in base pieces: the entered count, or that count times qtypack or
                // qtypatty.
                double finalQty;
                // Pieces per entered unit, saved as qtyCalu. It is "1" for pieces and the
                // product's qtypack or qtypatty for box or patti.
                String str_qtyunit = "1";

                System.out.println(str_qtyType + " : : " + str_qty);

                try {

                    // The price is written into the list row before any check, so even a rejected
                    // add keeps the edited price. productprice and productlistprice receive the
                    // field's Editable object, and dsp receives a String.
                    jsonObject.put("productprice", holder.orgprice.getText());
                    jsonObject.put("productlistprice", holder.orgprice.getText());
                    jsonObject.put("dsp", holder.orgprice.getText().toString());

                    // Field priority when several are filled: box, then patti, then quant, then
                    // quant2. If none is filled, "0" is used, and that fails the check below with
                    // "Enter quantity".
                    qtyDescr = holder.qtyDescription.getText().toString();
                    if (holder.box.getText().length()>0) {
                        str_qty = holder.box.getText().toString();
                        str_qtyType = "B";
                    } else if (holder.patti.getText().length()>0) {
                        str_qty = holder.patti.getText().toString();
                        str_qtyType = "P";
                    } else if (holder.quant.getText().length()>0) {
                        str_qty = holder.quant.getText().toString();
                        str_qtyType = "Q";
                    } else if (holder.quant2.getText().length()>0) {
                        str_qty = holder.quant2.getText().toString();
                        str_qtyType = "Q";
                    } else if (holder.qtyDescription.getText().length()>0) {
                        qtyDescr = holder.qtyDescription.getText().toString();
                        str_qty = "0";
                    } else {
                        str_qty = "0";
                    }

                    System.out.println(str_qtyType + " : " + str_qty);

                    // Non-numeric text in the chosen field makes parseDouble throw. The outer
                    // catch then shows "Enter quantity".
                    if (!(Double.parseDouble(str_qty) <= 0)) {

                        JSONArray cart;

                        // A stored cart that is not valid JSON throws here. The outer catch
                        // reports it as "Enter quantity", and nothing is saved.
                        if (DataValidation.isNullString(sp.readString(cartType))) {
                            cart = new JSONArray();

                        } else {
                            cart = new JSONArray(sp.readString(cartType));

                        }
                        System.out.println("Data ======/....." + sp.readString(cartType));

                        // Becomes true when an entry with this productid is found, so the append
                        // branch below is skipped and only that entry is updated.
                        boolean isPresent = false;

                        for (int k = 0; k < cart.length(); k++) {

                            if (cart.optJSONObject(k).optString("productid")
                                    .equalsIgnoreCase(jsonObject.optString("productid"))) {

                                isPresent = true;
                                // Triggers each entry field's editor action as if Done had been
                                // pressed, before the values are read for saving.
                                holder.quant.onEditorAction(EditorInfo.IME_ACTION_DONE);
                                holder.patti.onEditorAction(EditorInfo.IME_ACTION_DONE);
                                holder.box.onEditorAction(EditorInfo.IME_ACTION_DONE);
                                holder.quant2.onEditorAction(EditorInfo.IME_ACTION_DONE);
                                holder.noteDescription.onEditorAction(EditorInfo.IME_ACTION_DONE);
                                holder.qtyDescription.onEditorAction(EditorInfo.IME_ACTION_DONE);

                                finalQty = 0;
                                str_qtyunit = "1";
                                if (Double.parseDouble(str_qty) <= 0) {
                                    holder.quant.setError("Enter quantity");
                                    holder.quant.requestFocus();
                                    return;
                                } else {
                                    // Converts the entered count to pieces. For example, 3 boxes
                                    // with qtypack 12 give finalQty 36 and qtyCalu "12", and 2
                                    // patti with qtypatty 6 give 12 and "6".
                                    if (str_qtyType.equalsIgnoreCase("Q")) {
                                        finalQty = Double.parseDouble(str_qty);
                                    } else if (str_qtyType.equalsIgnoreCase("B")) {

                                        finalQty = Double.parseDouble(jsonObject.optString("qtypack")) *
                                                        Double.parseDouble(str_qty);
                                        str_qtyunit = jsonObject.optString("qtypack");
                                    } else if (str_qtyType.equalsIgnoreCase("P")) {

                                        finalQty = Double.parseDouble(jsonObject.optString("qtypatty")) *
                                                        Double.parseDouble(str_qty);

                                        str_qtyunit = jsonObject.optString("qtypatty");
                                    }
                                }



                                if (isCheckStockLimit) {

                                    // Stock is compared in base pieces against the row's quantity
                                    // read as an int. A fractional stock is truncated, and a
                                    // missing quantity counts as 0, so every positive amount is
                                    // rejected. As for a new add, Standard Order and Goods Receipt
                                    // are not compared.
                                    if (finalQty > jsonObject.optInt("quantity") && !Home.flag.equalsIgnoreCase("Standard Order")
                                            && !Home.flag.equalsIgnoreCase("Goods Receipt")) {
                                        // The quantity error goes to the field that holds the
                                        // count: quant or quant2 by isBalaji for pieces, box for
                                        // boxes, patti for patti.
                                        if (str_qtyType.equalsIgnoreCase("Q")) {
                                            try {

                                                if(isBalaji.equalsIgnoreCase("Balaji")) {
                                                    holder.quant.setError("Quantity can't be more than available quantity");
                                                    holder.quant.requestFocus();
                                                } else {
                                                    holder.quant2.setError("Quantity can't be more than available quantity");
                                                    holder.quant2.requestFocus();
                                                }

                                            }catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else if (str_qtyType.equalsIgnoreCase("B")) {
                                            holder.box.setError("Box/Bunch can't be more than available quantity");
                                            holder.box.requestFocus();
                                        } else if (str_qtyType.equalsIgnoreCase("P")) {
                                            holder.patti.setError("Patty can't be more than available quantity");
                                            holder.patti.requestFocus();
                                        }
                                        return;
                                    } else {
                                        // Overwrites the existing entry in place, so the cart
                                        // keeps its order and size.
                                        cart.optJSONObject(k).put("show_qty", str_qty);
                                        cart.optJSONObject(k).put("pricevse", qtyDescr);
                                        cart.optJSONObject(k).put("qty", finalQty);
                                        if (Home.formFlag.equalsIgnoreCase("Sales Bill Edit"))
                                            cart.optJSONObject(k).put("position", Double.parseDouble(holder.noteDescription.getText().toString()));
                                        else
                                            cart.optJSONObject(k).put("description", holder.noteDescription.getText().toString());
                                        cart.optJSONObject(k).put("qtyCalu", str_qtyunit);
                                        cart.optJSONObject(k).put("qtytype", str_qtyType);
                                        // The stored total uses the cart entry's own taxrate and
                                        // the qty just stored, read back as a string, and is not
                                        // rounded. For example, price 10, qty 36 and tax 18 give
                                        // 64.8 + 360 = 424.8.
                                        cart.optJSONObject(k).put("totalAmt", (Double.parseDouble(holder.orgprice.getText().toString()))
                                                *Double.parseDouble(cart.optJSONObject(k).optString("qty"))*
                                                (Double.parseDouble(cart.optJSONObject(k).optString("taxrate"))/ 100)+
                                                (Double.parseDouble(holder.orgprice.getText().toString()))
                                                        *Double.parseDouble(cart.optJSONObject(k).optString("qty")));
                                        cart.optJSONObject(k).put("productprice", holder.orgprice.getText());
                                        cart.optJSONObject(k).put("productlistprice", holder.orgprice.getText());
                                        cart.optJSONObject(k).put("dsp", holder.orgprice.getText().toString());

                                        Toast.makeText(context, holder.item.getText().toString() + " updated", Toast.LENGTH_SHORT).show();

                                    }

                                } else {
                                    // Without the stock check, the existing entry gets the same
                                    // fields as in the checked path, with no comparison against
                                    // quantity.
                                    cart.optJSONObject(k).put("show_qty", str_qty);
                                    cart.optJSONObject(k).put("pricevse", qtyDescr);
                                    if (Home.formFlag.equalsIgnoreCase("Sales Bill Edit"))
                                        cart.optJSONObject(k).put("position", Double.parseDouble(holder.noteDescription.getText().toString()));
                                    else
                                        cart.optJSONObject(k).put("description", holder.noteDescription.getText().toString());
                                    cart.optJSONObject(k).put("qty", finalQty);
                                    cart.optJSONObject(k).put("qtyCalu", str_qtyunit);
                                    cart.optJSONObject(k).put("qtytype", str_qtyType);
                                    cart.optJSONObject(k).put("totalAmt", (Double.parseDouble(holder.orgprice.getText().toString()))
                                            *Double.parseDouble(cart.optJSONObject(k).optString("qty"))*
                                            (Double.parseDouble(cart.optJSONObject(k).optString("taxrate"))/ 100)+
                                            (Double.parseDouble(holder.orgprice.getText().toString()))
                                                    *Double.parseDouble(cart.optJSONObject(k).optString("qty")));
                                    cart.optJSONObject(k).put("productprice", holder.orgprice.getText());
                                    cart.optJSONObject(k).put("productlistprice", holder.orgprice.getText());
                                    cart.optJSONObject(k).put("dsp", holder.orgprice.getText().toString());

                                    Toast.makeText(context, holder.item.getText().toString() + " updated", Toast.LENGTH_SHORT).show();
                                }

                                // Stops at the first matching productid, so any later entry with
                                // the same id is left as it was.
                                break;
                            }
                        }


                        // No entry matched, so the list row object itself is filled in and
                        // appended to the cart.
                        if (!isPresent) {
                            holder.quant.onEditorAction(EditorInfo.IME_ACTION_DONE);
                            holder.patti.onEditorAction(EditorInfo.IME_ACTION_DONE);
                            holder.box.onEditorAction(EditorInfo.IME_ACTION_DONE);
                            holder.quant2.onEditorAction(EditorInfo.IME_ACTION_DONE);
                            holder.noteDescription.onEditorAction(EditorInfo.IME_ACTION_DONE);
                            holder.qtyDescription.onEditorAction(EditorInfo.IME_ACTION_DONE);


                            finalQty = 0;
                            str_qtyunit = "1";

                            if (Double.parseDouble(str_qty) <= 0) {
                                try {

                                    if(isBalaji.equalsIgnoreCase("Balaji")) {
                                        holder.quant.setError("Enter quantity");
                                        holder.quant.requestFocus();
                                    } else {
                                        holder.quant2.setError("Enter quantity");
                                        holder.quant2.requestFocus();
                                    }
                                }catch (Exception e) {e.printStackTrace();}
                                return;
                            }
                            if (str_qtyType.equalsIgnoreCase("Q")) {
                                finalQty = Double.parseDouble(str_qty);
                            } else if (str_qtyType.equalsIgnoreCase("B")) {

                                finalQty = Double.parseDouble(jsonObject.optString("qtypack")) *
                                                Double.parseDouble(str_qty);
                                str_qtyunit = jsonObject.optString("qtypack");
                            } else if (str_qtyType.equalsIgnoreCase("P")) {

                                finalQty = Double.parseDouble(jsonObject.optString("qtypatty")) *
                                                Double.parseDouble(str_qty);

                                str_qtyunit = jsonObject.optString("qtypatty");
                            }

                            // With the stock check on, Standard Order and Goods Receipt append any
                            // positive count without comparing it. POS Order and Delivery Challan
                            // reject counts above the row's quantity. Any other flag falls through
                            // to the plain append.
                            if (isCheckStockLimit) {

                                // This branch always writes "description", even in Sales Bill
                                // Edit, where the other branches write "position".
                                if ((finalQty>0 && Home.flag.equalsIgnoreCase("Standard Order")) || (finalQty>0 && Home.flag.equalsIgnoreCase("Goods Receipt"))) {
                                    jsonObject.put("show_qty", str_qty);
                                    jsonObject.put("pricevse", qtyDescr);
                                    jsonObject.put("qty", finalQty);
                                    jsonObject.put("description", holder.noteDescription.getText().toString());
                                    jsonObject.put("qtyCalu", str_qtyunit);
                                    jsonObject.put("qtytype", str_qtyType);
                                    jsonObject.put("totalAmt", (Double.parseDouble(holder.orgprice.getText().toString()))
                                            *Double.parseDouble(jsonObject.optString("qty"))*
                                            (Double.parseDouble(jsonObject.optString("taxrate"))/ 100)+
                                            (Double.parseDouble(holder.orgprice.getText().toString()))
                                            *Double.parseDouble(jsonObject.optString("qty")));

                                    // Appends the same JSONObject that backs the list row. The
                                    // cart string saved below captures its state at that moment.
                                    cart.put(jsonObject);

                                    Toast.makeText(context, holder.item.getText().toString() + " added", Toast.LENGTH_SHORT).show();
                                } else if ((finalQty > jsonObject.optInt("quantity") && Home.flag.equalsIgnoreCase("POS Order"))
                                        || (finalQty > jsonObject.optInt("quantity") && Home.flag.equalsIgnoreCase("Delivery Challan"))) {
                                    if (str_qtyType.equalsIgnoreCase("Q")) {
                                        try {

                                            if(isBalaji.equalsIgnoreCase("Balaji")) {
                                                holder.quant.setError("Quantity can't be more than available quantity");
                                                holder.quant.requestFocus();
                                            } else {
                                                holder.quant2.setError("Quantity can't be more than available quantity");
                                                holder.quant2.requestFocus();
                                            }

                                        }catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else if (str_qtyType.equalsIgnoreCase("B")) {
                                        holder.box.setError("Box/Bunch can't more than available quantity");
                                        holder.box.requestFocus();
                                    } else if (str_qtyType.equalsIgnoreCase("P")) {
                                        holder.patti.setError("Patty can't more than available quantity");
                                        holder.patti.requestFocus();
                                    }
                                    return;
                                } else {
                                    jsonObject.put("show_qty", str_qty);
                                    jsonObject.put("pricevse", qtyDescr);
                                    jsonObject.put("qty", finalQty);
                                    if (Home.formFlag.equalsIgnoreCase("Sales Bill Edit"))
                                        jsonObject.put("position", Double.parseDouble(holder.noteDescription.getText().toString()));
                                    else
                                        jsonObject.put("description", holder.noteDescription.getText().toString());
                                    jsonObject.put("qtyCalu", str_qtyunit);
                                    jsonObject.put("qtytype", str_qtyType);
                                    jsonObject.put("totalAmt", (Double.parseDouble(holder.orgprice.getText().toString()))
                                            *Double.parseDouble(jsonObject.optString("qty"))*
                                            (Double.parseDouble(jsonObject.optString("taxrate"))/ 100)+
                                            (Double.parseDouble(holder.orgprice.getText().toString()))
                                            *Double.parseDouble(jsonObject.optString("qty")));

                                    cart.put(jsonObject);

                                    Toast.makeText(context, holder.item.getText().toString() + " added", Toast.LENGTH_SHORT).show();
                                }

                            } else {

                                System.out.println("Else Final CheckStockLimit ===>>");

                                jsonObject.put("show_qty", str_qty);
                                jsonObject.put("pricevse", qtyDescr);
                                jsonObject.put("qty", finalQty);
                                if (Home.formFlag.equalsIgnoreCase("Sales Bill Edit"))
                                    jsonObject.put("position", Double.parseDouble(holder.noteDescription.getText().toString()));
                                else
                                    jsonObject.put("description", holder.noteDescription.getText().toString());
                                jsonObject.put("qtyCalu", str_qtyunit);
                                jsonObject.put("qtytype", str_qtyType);
                                jsonObject.put("totalAmt", (Double.parseDouble(holder.orgprice.getText().toString()))
                                        *Double.parseDouble(jsonObject.optString("qty"))*
                                        (Double.parseDouble(jsonObject.optString("taxrate"))/ 100)+
                                        (Double.parseDouble(holder.orgprice.getText().toString()))
                                        *Double.parseDouble(jsonObject.optString("qty")));

                                cart.put(jsonObject);

                                Toast.makeText(context, holder.item.getText().toString() + " added", Toast.LENGTH_SHORT).show();
                            }
                        }

                        // The cart is rewritten on every valid add. The counter of the screen
                        // that owns this cart is refreshed.
                        if (isCheckStockLimit) {

                        sp.writeString(cartType, cart.toString());

                        // With the stock check on, a "CART" key refreshes salesFragment and any
                        // other key refreshes dailySalesFragment.
                        if (cartType.equals("CART")) {
                            Home.salesFragment.updateCounter();
                        } else {
                            Home.dailySalesFragment.updateCounter();
                        }

                    } else {
                        sp.writeString(cartType, cart.toString());

                        // With the stock check off, "SALES_INVOICE_CART" refreshes
                        // salesInvoiceFragment and any other key refreshes
                        // purchaseInvoiceFragment.
                        if (cartType.equals("SALES_INVOICE_CART")) {
                            Home.salesInvoiceFragment.updateCounter();
                        } else {
                            Home.purchaseInvoiceFragment.updateCounter();
                        }
                    }

                        // Copies the saved quantity fields into the list element at this bind's
                        // position, so the adapter's array carries them as well as the stored
                        // cart.
                        JSONObject listRow = jsonArray.optJSONObject(position);
                        listRow.put("show_qty", str_qty);
                        listRow.put("qty", jsonObject.optString("qty"));
                        listRow.put("qtyCalu", str_qtyunit);
                        listRow.put("qtytype", str_qtyType);
                        listRow.put("pricevse", qtyDescr);
                        if (Home.formFlag.equalsIgnoreCase("Sales Bill Edit"))
                            listRow.put("position", Double.parseDouble(holder.noteDescription.getText().toString()));
                        else
                            listRow.put("description", jsonObject.optString("description"));
                        listRow.put("totalAmt", (Double.parseDouble(holder.orgprice.getText().toString()))
                                *Double.parseDouble(jsonObject.optString("qty"))*
                                (Double.parseDouble(jsonObject.optString("taxrate"))/ 100)+
                                (Double.parseDouble(holder.orgprice.getText().toString()))
                                *Double.parseDouble(jsonObject.optString("qty")));

                    } else {
                        // Reached when the chosen count is zero or negative. The error goes to
                        // quant for Balaji rows and to quant2 otherwise.
                        try{

                            if(isBalaji.equalsIgnoreCase("Balaji")) {
                                holder.quant.setError("Enter quantity");
                                holder.quant.requestFocus();
                            } else {
                                holder.quant2.setError("Enter quantity");
                                holder.quant2.requestFocus();
                            }
                        }catch (Exception e) {
                           e.printStackTrace();
                        }

                    }

                } catch(Exception e) {
                    // Every exception in the click, such as a bad price, a missing qtypack or a
                    // malformed cart, is reported as "Enter quantity" on the same field as a
                    // missing count.
                    e.printStackTrace();
                   try{

                       if(isBalaji.equalsIgnoreCase("Balaji")) {
                           holder.quant.setError("Enter quantity");
                           holder.quant.requestFocus();
                       } else {
                           holder.quant2.setError("Enter quantity");
                           holder.quant2.requestFocus();
                       }
                   }catch (Exception ex) {
                       ex.printStackTrace();
                   }
            }
        }
    });

    // Balaji rows show the box/patti layout with the stock split below. Other rows show the single
    // quantity layout and get the quant2 watcher.
    try {
        if (isBalaji.equalsIgnoreCase("Balaji")) {
            holder.balaji_layout.setVisibility(View.VISIBLE);
            holder.qty_layout.setVisibility(View.GONE);
            holder.qty_cal_layout.setVisibility(View.VISIBLE);
            String boxesText, pattiText;

            try {
                // Stock is split by integer division. For example, quantity 100, qtypack 12 and
                // qtypatty 6 show "8 | 16 | 100". A missing or zero pack size gives 0, the
                // division throws, and the part falls back to "0 | ".
                boxesText = Integer.toString(jsonObject.optInt("quantity")/jsonObject.optInt("qtypack"))+" | ";
            } catch (Exception e) {
                boxesText ="0"+" | ";
                e.printStackTrace();
            }

            try {
                pattiText = Integer.toString(jsonObject.optInt("quantity")/jsonObject.optInt("qtypatty"))+" | ";
            } catch (Exception e) {
                pattiText ="0"+" | ";
                e.printStackTrace();
            }
            holder.qty.setText(boxesText+pattiText+jsonObject.optString("quantity"));
        }else {
            holder.balaji_layout.setVisibility(View.GONE);
            holder.qty_layout.setVisibility(View.VISIBLE);
            holder.qty_cal_layout.setVisibility(View.GONE);

            // Shows stock for POS Order, Delivery Challan and DailySales and the unit of measure
            // otherwise, matching the label set earlier in this bind.
            if (Home.flag.equalsIgnoreCase("POS Order") || Home.flag.equalsIgnoreCase("Delivery Challan")  || Home.flag.equalsIgnoreCase("DailySales")) {
                holder.stock.setText(jsonObject.optString("quantity"));
            }else {
                holder.stock.setText(jsonObject.optString("uom"));
            }

            // Attached only for rows that are not Balaji. In Balaji rows, typing in quant2 changes
            // neither the total nor the add button.
            holder.quant2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,

                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,

                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Uses the same total formula as the pieces field. Unlike that watcher, it
                    // does not lock or unlock the box and patti fields.
                    if (holder.quant2.getText().length()>0) {

                        holder.addproduct.setEnabled(true);
                        str_qty = holder.quant2.getText().toString();
                        str_qtyType = "Q";

                        BigDecimal bd = new BigDecimal(Double.parseDouble(holder.orgprice.getText().toString())*Double.parseDouble(str_qty)*
                                (Double.parseDouble(holder.taxValue.getText().toString())/ 100) +
                                Double.parseDouble(holder.orgprice.getText().toString())*Double.parseDouble(str_qty));
                        bd = bd.setScale(2, BigDecimal.ROUND_HALF_DOWN);
                        holder.total.setText(Double.toString(bd.doubleValue()));

                    } else {
                        holder.addproduct.setEnabled(false);
                        str_qty = "";
                        str_qtyType = "";
                        holder.total.setText("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        }
    } catch (Exception e ){
        e.printStackTrace();
    }

    }

    @Override

    public int getItemCount() {

        // One row per element of the current array. A null array passed to the constructor or to
        // notifyOnDataChanged would make this call throw.
        return jsonArray.length();

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up every view of the new_menu_card row once, when the holder is created, so the bind
     * step only sets values and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView item, avail, qty1;
        EditText quant, quant2, qtyDescription, noteDescription;
        TextView total, qty, stockText, stock, taxLabel, taxValue;
        EditText orgprice;
        LinearLayout original, stocklayout, add_item_layout;
        LinearLayout qtyDescLayout, noteDescLayout, balaji_layout, qty_layout, qty_cal_layout, taxLayout;
        CardView card;
        EditText patti, box;
        ImageView  addproduct, edit;
        Home font=new Home();

        public ViewHolder(View convertView) {
            super(convertView);
            // Writes the adapter's shared imm field from inside the inner class, using the
            // adapter's context.
            imm =(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

            item = (TextView) convertView.findViewById(R.id.food_name);
            orgprice=(EditText) convertView.findViewById(R.id.orgprice);
            qty = (TextView) convertView.findViewById(R.id.itemqty);
            total = (TextView) convertView.findViewById(R.id.total_amt);
            stock = (TextView) convertView.findViewById(R.id.stock);
            stockText = (TextView) convertView.findViewById(R.id.stocktext);
            original = (LinearLayout)convertView.findViewById(R.id.original);
            balaji_layout = (LinearLayout) convertView.findViewById(R.id.balaji_layout);
            qty_layout = (LinearLayout) convertView.findViewById(R.id.qty_layout);
            qty_cal_layout = (LinearLayout) convertView.findViewById(R.id.qty_cal_layout);
            stocklayout= (LinearLayout)convertView.findViewById(R.id.stck);
            add_item_layout = (LinearLayout)convertView.findViewById(R.id.add_item_layout);
            card = (CardView) convertView.findViewById(R.id.menu_card);
            avail = (TextView) convertView.findViewById(R.id.lbl_itemAvaiblity);
            addproduct = (ImageView) convertView.findViewById(R.id.addproduct);
            quant = (EditText) convertView.findViewById(R.id.quant);
            quant2 = (EditText) convertView.findViewById(R.id.quant2);
            qtyDescription = (EditText) convertView.findViewById(R.id.qtyDesc);
            noteDescription = (EditText) convertView.findViewById(R.id.note);
            qtyDescLayout = (LinearLayout) convertView.findViewById(R.id.qunatityDesc);
            noteDescLayout = (LinearLayout) convertView.findViewById(R.id.noteDesc);
            // Asks the input method to hide the keyboard for the window of each entry field as the
            // row is built.
            imm.hideSoftInputFromWindow(quant.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(quant2.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(qtyDescription.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(noteDescription.getWindowToken(), 0);
            patti = (EditText) convertView.findViewById(R.id.patti);
            imm.hideSoftInputFromWindow(patti.getWindowToken(), 0);
            box = (EditText) convertView.findViewById(R.id.box);
            imm.hideSoftInputFromWindow(box.getWindowToken(), 0);
            taxLayout = (LinearLayout) convertView.findViewById(R.id.taxrate);
            taxLabel = (TextView) convertView.findViewById(R.id.taxlabel);
            taxValue = (TextView) convertView.findViewById(R.id.taxvalue);
        }
    }

     public static String qtty = "0";

}
