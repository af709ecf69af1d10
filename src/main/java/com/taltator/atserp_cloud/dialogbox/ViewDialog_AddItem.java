/*
 * Shows a quantity dialog for one product and merges the entered amount into a cart kept as a JSON
 * array string in SharedPref under the key passed as cartType. The OK handler turns the typed
 * number into a quantity according to the product's qtytype. In "POS Order" and "Delivery Challan"
 * modes it checks that quantity against available stock. It then rewrites the cart entry with the
 * same productid or appends the product, saves the cart, copies the typed text to
 * Adapter_Menu_Card.qtty, closes the dialog and, for a new add, pops the Home back stack.
 */
package com.taltator.atserp_cloud.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.adapter.Adapter_Menu_Card;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.DataValidation;
import com.taltator.atserp_cloud.utils.SharedPref;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDialog_AddItem {
    double discount = 0.0,actual_amt = 0;
    /**
     * Created again on every showDialog call, so it always refers to the most recently shown
     * dialog.
     */
    public Dialog dialog;
    Context context;
    CallWebService service;
    SharedPref sp;
    TextView tv_title;
    EditText edValue, quant;
    Button ok;

    /**
     * jsonObject is the product record and may itself be filled in and appended to the cart.
     * cartType is the SharedPref key of the cart. isUpdate picks the title, prefills the field and
     * makes a matching entry be overwritten instead of added to.
     */
    public void showDialog(Context activity, final JSONObject jsonObject, final String cartType,
                           final boolean isUpdate) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.order_additem_popup);
        dialog.getWindow().getAttributes().windowAnimations = R.style.Fade;

        context = activity;
        service = new CallWebService(context);
        sp = new SharedPref(context);
        ok = (Button) dialog.findViewById(R.id.ok);
        edValue = (EditText) dialog.findViewById(R.id.ed_disValue);
        tv_title = (TextView) dialog.findViewById(R.id.title);

        if (isUpdate){
            tv_title.setText("Update Item");

            // show_qty holds the raw number typed at the last update, and the cursor is placed
            // after it.
            edValue.setText(jsonObject.optString("show_qty"));
            edValue.setSelection(jsonObject.optString("show_qty").length());
        } else
            tv_title.setText("Add Item");


        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open as the dialog appears.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        ImageButton close = (ImageButton) dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edValue.onEditorAction(EditorInfo.IME_ACTION_DONE);
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("SHOW QTY ed : "+edValue.getText().toString());

                edValue.onEditorAction(EditorInfo.IME_ACTION_DONE);

                // An empty field or a value of zero is rejected with "Enter quantity" and the
                // dialog stays open.
                if (edValue.getText().length() > 0 && Double.parseDouble(edValue.getText().toString()) != 0) {

                    // Stays 0 when qtytype is none of Q, B or P.
                    double finalQty = 0;

                    // For Q the typed value is used as is; B multiplies it by qtypack and P by
                    // qtypatty, e.g. qtypack "12" and typed 3 give 36.
                    if (jsonObject.optString("qtytype").equalsIgnoreCase("Q")) {
                        finalQty = Double.parseDouble(edValue.getText().toString());

                    } else if (jsonObject.optString("qtytype").equalsIgnoreCase("B")){
                        finalQty = Double.parseDouble(jsonObject.optString("qtypack")) *
                                Double.parseDouble(edValue.getText().toString());

                    } else if (jsonObject.optString("qtytype").equalsIgnoreCase("P")){
                        finalQty = Double.parseDouble(jsonObject.optString("qtypatty")) *
                                Double.parseDouble(edValue.getText().toString());
                    }

                    // The stock check here applies only to new adds; updates are checked later
                    // against the stored cart entry.
                    if (!isUpdate && ((Home.flag.equalsIgnoreCase("POS Order")) ||
                            (Home.flag.equalsIgnoreCase("Delivery Challan"))) &&
                            (finalQty > jsonObject.optInt("quantity"))) {
                        edValue.setError("Quantity can't more than available quantity");
                        edValue.requestFocus();
                    }
                    else {
                        try {
                            JSONArray data ;
                            // With no saved cart yet, the item starts a new empty array.
                            if (DataValidation.isNullString(sp.readString(cartType))) {
                                data = new JSONArray();


                            } else {
                                data = new JSONArray(sp.readString(cartType));
                            }
                            boolean isPresent = false;
                            // Entries are matched by productid, ignoring case, and the break stops
                            // after the first match.
                            for (int k = 0; k < data.length(); k++) {
                                if (data.optJSONObject(k).optString("productid")
                                        .equalsIgnoreCase(jsonObject.optString("productid"))) {
                                    isPresent = true;

                                    // The quantity is recomputed from the stored entry: Q uses the
                                    // typed value, and any other type multiplies it by the entry's
                                    // qtyCalu, replacing the figure worked out above.
                                    if (data.optJSONObject(k).optString("qtytype").equalsIgnoreCase("Q")){
                                        finalQty = Double.parseDouble(edValue.getText().toString());

                                    } else {
                                        finalQty = Double.parseDouble(data.optJSONObject(k).optString("qtyCalu")) *
                                                Double.parseDouble(edValue.getText().toString());
                                    }

                                    // Runs for both adds and updates; returning here leaves the
                                    // dialog open and the saved cart unchanged.
                                    if ((Home.flag.equalsIgnoreCase("POS Order")
                                            || Home.flag.equalsIgnoreCase("Delivery Challan"))
                                            && finalQty > (Double.parseDouble(data.optJSONObject(k).optString("quantity")))) {
                                        edValue.setError("Quantity can't more than available quantity");
                                        edValue.requestFocus();
                                        return;
                                    }
                                    if (isUpdate) {

                                        System.out.println("SHOW QTY up: "+edValue.getText().toString());

                                        // Update replaces the values: show_qty keeps the typed
                                        // text, qty the computed amount, and totalAmt is price ×
                                        // qty × (1 + taxrate/100). For example, price 50, qty 2
                                        // and taxrate 18 give 118.0, which is not rounded here.
                                        data.optJSONObject(k).put("show_qty",edValue.getText().toString());

                                        data.optJSONObject(k).put("qty",Double.toString(finalQty));


                                        data.optJSONObject(k).put("totalAmt",
                                                ((Double.parseDouble(data.optJSONObject(k).optString("productprice"))
                                                        * finalQty)
                                                        * (Double.parseDouble(data.optJSONObject(k).optString("taxrate")) / 100))
                                                        + Double.parseDouble(data.optJSONObject(k).optString("productprice")) * finalQty);

                                    } else {

                                        // Add accumulates: the stored quantity "4.0" plus a new 2
                                        // becomes "6.0", and the total is recomputed on the new
                                        // sum and rounded to 2 places.
                                        finalQty += Double.parseDouble(data.optJSONObject(k).optString("quantity"));
                                        data.optJSONObject(k).put("quantity", Double.toString(finalQty));

                                        data.optJSONObject(k).put("totalAmt",
                                               round( ((Double.parseDouble(data.optJSONObject(k).optString("productprice"))
                                                        * finalQty)
                                                        * (Double.parseDouble(data.optJSONObject(k).optString("taxrate")) / 100))
                                                +Double.parseDouble(data.optJSONObject(k).optString("productprice")) * finalQty,2));
                                    }

                                    break;
                                }
                            }

                             // A product not yet in the cart gets its quantity and rounded
                             // totalAmt set on the passed record, which is then appended.
                             if (!isPresent) {

                                jsonObject.put("quantity",Double.toString(finalQty));

                                jsonObject.put("totalAmt",
                                        round(((Double.parseDouble(jsonObject.optString("productprice")) * finalQty)
                                        * (Double.parseDouble(jsonObject.optString("taxrate")) / 100))
                                        + Double.parseDouble(jsonObject.optString("productprice")) * finalQty,2));
                                data.put(jsonObject);

                            }
                            Toast.makeText(context, "Quantity updated",
                                    Toast.LENGTH_SHORT).show();

                            // The whole array is written back as one string, replacing the
                            // previous cart under this key.
                            sp.writeString(cartType, data.toString());

                            System.out.println("DATA OBJECT : "+sp.readString(cartType));

                            // Publishes the raw typed text, not the computed quantity.
                            Adapter_Menu_Card.qtty = edValue.getText().toString();
                            dialog.dismiss();
                            if (!isUpdate) {
                                // Only a new add leaves the current screen; an update keeps it.
                                Home.getInstance().getSupportFragmentManager().popBackStack();
                            }
                        } catch (Exception je) {
                            // Any JSON or number-parsing error in this block is only printed; if
                            // it happens before the write, the cart stays as it was and the dialog
                            // stays open.
                            je.printStackTrace();
                        }
                    }
                } else {
                    edValue.setError("Enter quantity");
                    edValue.requestFocus();
                }
            }
        });

        dialog.show();
    }

    /**
     * Scales by 10^places, rounds half up with Math.round and scales back, e.g. round(118.456, 2)
     * → 11845.6 → 11846 → 118.46; a negative places value throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
