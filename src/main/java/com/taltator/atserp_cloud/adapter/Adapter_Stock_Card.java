/*
 * Binds a JSON array of products into RecyclerView rows. onCreateViewHolder inflates a card, the
 * ViewHolder caches its four text views, and onBindViewHolder copies the fields of the object at
 * that position into them. Absent keys show as empty text after any label.
 */
package com.taltator.atserp_cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.atserp_cloud.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One read-only stock_card per product: name, price, stock quantity and unit.
 */
public class Adapter_Stock_Card extends RecyclerView.Adapter<Adapter_Stock_Card.ViewHolder> {
    Context context;
    JSONArray jsonArray;

    public Adapter_Stock_Card(Activity activity, JSONArray jsonArray) {
        this.context = activity;
        this.jsonArray = jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_card, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject jsonObject = jsonArray.optJSONObject(position);
        holder.productName.setText(jsonObject.optString("productname"));
        // For example, productprice 12.5 shows as "Price : 12.5", and an absent productprice shows
        // as "Price : ".
        holder.productPrice.setText("Price : " + jsonObject.optString("productprice"));
        holder.quantity.setText("Stock : " + jsonObject.optString("quantity"));
        // The unit is shown with no label prefix.
        holder.uom.setText(jsonObject.optString("uom"));
    }

    @Override
    public int getItemCount() {
        // The count reads the array directly, so this adapter must be given a non-null array.
        return jsonArray.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView productName, productPrice, quantity, uom;

        /**
         * Runs once per inflated card; later binds reuse these references.
         */
        public ViewHolder(View convertView) {
            super(convertView);
            productName = (TextView) convertView.findViewById(R.id.productname);
            productPrice = (TextView) convertView.findViewById(R.id.productprice);
            quantity = (TextView) convertView.findViewById(R.id.quantity);
            uom = (TextView) convertView.findViewById(R.id.uom);
        }
    }
}
