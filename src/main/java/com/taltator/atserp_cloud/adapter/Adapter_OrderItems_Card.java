/*
 * Shows the items of a stored cart as cards with rate, name, quantity and amount, and lets the
 * user edit or remove each item. Both actions work on the cart JSON string kept in SharedPref
 * under the cartType key, then pass it back to Home.orderReviewFragment through setSelectedItems
 * and updateDiscount. Removing an item also saves the shortened cart and updates the counter of
 * the screen that owns the cart. When no rows are left, it clears the stored cart and pops the
 * back stack. The adapter's own JSONArray is what the RecyclerView draws, so it has to change in
 * step with the stored cart.
 */
package com.taltator.atserp_cloud.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.dialogbox.ViewDialog_AddItem;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.SharedPref;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_OrderItems_Card extends RecyclerView.Adapter<Adapter_OrderItems_Card.ViewHolder> {
    Context context;
    /**
     * Rows the list draws; getItemCount is its length, and a removal either replaces it or
     * shortens it in place.
     */
    JSONArray jsonArray;
    SharedPref sp;
    Home font=new Home();
    CallWebService service;
    /**
     * SharedPref key of the cart, and also the choice of which counter to update on removal:
     * "CART", "PURCHASE_CART", "SALES_INVOICE_CART", or any other value for the daily sales
     * screen.
     */
    String cartType;
    private int previousPosition = 0;
    /**
     * The row array is kept by reference, not copied, so removals here change the caller's array
     * too; SharedPref and CallWebService are built on the same context.
     */
    public Adapter_OrderItems_Card(Context activity, JSONArray jsonArray,String cartType) {
        this.context = activity;
        this.jsonArray = jsonArray;
        sp = new SharedPref(context);
        service = new CallWebService(context);
        this.cartType=cartType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item_list_card, parent, false);
        ViewHolder vh = new ViewHolder(v);
        v.setTag(vh);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Final so the click listeners below keep acting on this row's item after binding.
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        // Each position then gets its own freshly inflated card instead of a reused one.
        holder.setIsRecyclable(false);

        // optString yields an empty string for a missing key, so a row without productprice reads
        // "Rate Rs. " while one with 120 reads "Rate Rs. 120".
        holder.orgprice.setText("Rate Rs. "+jsonObject.optString("productprice"));
        holder.item.setText(jsonObject.optString("productname"));
        holder.qty.setText("Qty : "+jsonObject.optString("qty"));
        holder.totalAmt.setText("Amt Rs. "+jsonObject.optString("totalAmt"));
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    ViewDialog_AddItem itemDialog = new ViewDialog_AddItem();
                    // The dismiss listener below is attached to itemDialog.dialog only after
                    // showDialog returns, and it reacts to every close of that dialog.
                    itemDialog.showDialog(context,jsonObject,cartType,true);
                    // After the edit dialog closes, the review list and its discount are rebuilt
                    // from the stored cart string rather than from this adapter's array.
                    itemDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            try{
                                Home.orderReviewFragment.setSelectedItems(new JSONArray(sp.readString(cartType)),context,cartType);
                                Home.orderReviewFragment.updateDiscount();
                            }catch(Exception e){

                            }

                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        });

        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Do you want remove this order item from list ");
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int id) {
                                    try{
                                        // The cart is read again from SharedPref rather than taken
                                        // from the adapter array, so the saved result starts from
                                        // the persisted state.
                                        JSONArray storedCart=new JSONArray(sp.readString(cartType));
                                        JSONArray remainingItems=new JSONArray();
                                        // JSONArray.remove needs KitKat; older versions rebuild the list without the item
                                        for(int i=0;i<storedCart.length();i++){
                                            // Items match on productid, ignoring case. Before
                                            // KitKat every match is skipped while all other
                                            // entries are copied, so all entries with that id drop
                                            // out. From KitKat only the first match is removed and
                                            // the loop stops.
                                            if(storedCart.optJSONObject(i).optString("productid").equalsIgnoreCase(jsonObject.optString("productid"))){
                                                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                                    continue;
                                                }
                                                storedCart.remove(i);
                                                break;
                                            }
                                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                                remainingItems.put(storedCart.optJSONObject(i));
                                            }
                                        }
                                        try{
                                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                                // Before KitKat the rebuilt list becomes both the
                                                // adapter rows and the cart to save. From KitKat the
                                                // adapter drops the row at the position captured
                                                // when this card was bound.
                                                Adapter_OrderItems_Card.this.jsonArray = remainingItems;
                                                storedCart = remainingItems;
                                            }else{
                                                Adapter_OrderItems_Card.this.jsonArray.remove(position);
                                            }
                                            sp.writeString(cartType,storedCart.toString());
                                            // The screen that owns this cart gets its counter
                                            // updated.
                                            if (cartType.equals("CART")) Home.salesFragment.updateCounter();
                                            else if (cartType.equals("PURCHASE_CART")) Home.purchaseInvoiceFragment.updateCounter();
                                            else if (cartType.equals("SALES_INVOICE_CART")) Home.salesInvoiceFragment.updateCounter();
                                            else Home.dailySalesFragment.updateCounter();
                                            // The whole list is redrawn because the array was
                                            // either replaced or shortened.
                                            notifyDataSetChanged();
                                            // Example: removing the only item saves "[]" and then
                                            // overwrites it with an empty string before leaving
                                            // the screen. The return skips the review refresh
                                            // below, since that screen is being popped.
                                            if(Adapter_OrderItems_Card.this.jsonArray.length()<=0){
                                                sp.writeString(cartType,"");
                                                Home.getInstance().getSupportFragmentManager().popBackStack();
                                                return;
                                            }


                                        }catch(Exception e){
                                            // A failure while saving or redrawing returns before
                                            // the review fragment is refreshed.
                                            e.printStackTrace();
                                            return;
                                        }
                                    }catch(Exception e){
                                        e.printStackTrace();
                                        return;
                                    }
                                    // Refresh and discount update sit in separate try blocks, so a
                                    // failure in the first still lets the discount be recomputed.
                                    try{
                                        Home.orderReviewFragment.setSelectedItems(new JSONArray(sp.readString(cartType)),context,cartType);
                                    }catch(Exception e){

                                    }
                                    try{
                                        Home.orderReviewFragment.updateDiscount();
                                    }catch(Exception e){

                                    }
                                }
                            });
                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining closes the prompt and leaves the cart and the list
                                    // untouched.
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Only item, orgprice, totalAmt, qty, card and close are looked up here, and those are the
     * views onBindViewHolder writes.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView item,totalAmt,totalAmt1,orgprice,qty,addproduct,description;
        SwitchCompat switchCompat;
        LinearLayout des,discounted,original,chillie;
        ImageView close;
        Home font=new Home();
        public ViewHolder(View convertView) {
            super(convertView);


            item=(TextView)convertView.findViewById(R.id.itemName);
            orgprice=(TextView)convertView.findViewById(R.id.itemPrice);
            totalAmt=(TextView)convertView.findViewById(R.id.totalAmt);
            qty=(TextView)convertView.findViewById(R.id.qty);
            card=(CardView) convertView.findViewById(R.id.menu_card);
            close=(ImageView)convertView.findViewById(R.id.close);
        }
    }
}
