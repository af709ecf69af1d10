/*
 * Binds a JSON array of pending invoices into RecyclerView rows. onCreateViewHolder inflates a
 * card, the ViewHolder finds its four text views once, and onBindViewHolder fills them from the
 * object at that position. A key missing from an object shows as empty text, because optString
 * returns an empty string for absent keys.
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
 * One read-only invoice_card per pending invoice: number, date, total and the amount still open.
 * A null array (no "invoices" in the reply) shows no rows.
 */
public class Adapter_Invoice_List extends RecyclerView.Adapter<Adapter_Invoice_List.ViewHolder> {
    Context context;
    JSONArray jsonArray;

    public Adapter_Invoice_List(Activity activity, JSONArray jsonArray) {
        this.context = activity;
        this.jsonArray = jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_card, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject jsonObject = jsonArray.optJSONObject(position);
        holder.docNumber.setText(jsonObject.optString("documentno"));
        holder.orderDate.setText(jsonObject.optString("orderDate"));
        // A missing grandTotal still shows the label: "Total : " followed by nothing.
        holder.grandTotal.setText("Total : " + jsonObject.optString("grandTotal"));
        holder.outstanding.setText("Due : " + jsonObject.optString("outstanding"));
    }

    @Override
    public int getItemCount() {
        // With zero items RecyclerView never calls onBindViewHolder, so a null array is never read
        // there.
        return jsonArray == null ? 0 : jsonArray.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView docNumber, orderDate, grandTotal, outstanding;

        /**
         * Looks the views up once per inflated card. RecyclerView reuses the holder for other
         * positions, so binding only has to set text.
         */
        public ViewHolder(View convertView) {
            super(convertView);
            docNumber = (TextView) convertView.findViewById(R.id.documentno);
            orderDate = (TextView) convertView.findViewById(R.id.orderDate);
            grandTotal = (TextView) convertView.findViewById(R.id.grandTotal);
            outstanding = (TextView) convertView.findViewById(R.id.outstanding);
        }
    }
}
