/*
 * Shows one card per JSON object in a list and opens a detail fragment when a card is tapped. The
 * static Home.flag controls two things. When it is "GRR List", the card hides the status row and
 * shows the dsrdate row with a label that depends on the user's role. On tap, "DSR List" opens
 * EditDsr, and any other value opens CreateGrr. The tapped object is passed to that fragment as
 * JSON text under "details", and the new fragment is also stored in a static field on Home.
 */
package com.taltator.atserp_cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.fragment.CreateGrr;
import com.taltator.atserp_cloud.fragment.EditDsr;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.SharedPref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads rows straight from the JSONArray given to the constructor, which is kept by reference, so
 * the item count always follows that array's current length.
 */
public class Adapter_DSROrder_List extends RecyclerView.Adapter<Adapter_DSROrder_List.ViewHolder> {

    private int selectedPosition = -1;
    Context context;
    JSONArray jsonArray;
    Home font = new Home();
    CallWebService service;
    SharedPref sp;
    public Adapter_DSROrder_List(Activity context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        System.out.println("menu" + jsonArray);
    }
    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dsrlistcard, parent, false);
        ViewHolder vh = new ViewHolder(v);
        v.setTag(vh);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Each position is expected to hold a JSON object. optString returns an empty string for a
        // missing key, so absent fields show as blank text.
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        // A holder that is not recyclable is never reused for another row, so the visibility
        // changes made in the GRR branch cannot carry over to a different card.
        holder.setIsRecyclable(false);
        // The document number is hidden on every card, although its text is still filled in below.
        holder.billno.setVisibility(View.GONE);

        // Case-insensitive match against a static flag. Home.flag must be non-null when a row is
        // bound.
        if (Home.flag.equalsIgnoreCase("GRR List")){

            holder.statuslay.setVisibility(View.GONE);
            holder.datelay.setVisibility(View.VISIBLE);
            holder.dsrdate.setText(jsonObject.optString("dsrdate"));

            // The label names the other party, depending on the logged-in user's role
            try {
                // USERDATA must parse as a JSON object. If it does not, the exception is printed
                // and utypelbl keeps whatever text it already had.
                String userdata = SharedPref.readString("USERDATA");
                JSONObject userJson = new JSONObject(userdata);
                if(userJson.optString("roleName").equalsIgnoreCase("Salesman")){
                    holder.utypelbl.setText("Distributor:");
                }else {
                    holder.utypelbl.setText("Salesman:");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        holder.billno.setText(jsonObject.optString("documentno"));
        holder.date.setText(jsonObject.optString("movementDate"));
        holder.distributor.setText(jsonObject.optString("customerName"));
        // optBoolean gives false when isProcessed is missing or cannot be read as a boolean, so
        // such rows show "In process" in green.
        if(jsonObject.optBoolean("isProcessed")){
            holder.status.setText("Completed");
            holder.status.setTextColor(Color.parseColor("#ff0000"));
        }else{
            holder.status.setText("In process");
            holder.status.setTextColor(Color.parseColor("#00ff00"));
        }
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = null;
                Bundle args = null;
                // Both branches also store the new fragment in a static field on Home, so other
                // code can reach the fragment that is currently open.
                if(Home.flag.equalsIgnoreCase("DSR List")) {
                    fragment = new EditDsr();
                    Home.editDsr = (EditDsr) fragment;
                }else{
                    fragment = new CreateGrr();
                    Home.createGrr = (CreateGrr) fragment;
                }
                args = new Bundle();
                // The whole row object is sent as its JSON text, so the fragment receives every
                // field of the row, not just the ones shown on the card.
                args.putString("details", String.valueOf(jsonObject));
                fragment.setArguments(args);
                // The fragment manager comes from Home.getInstance() rather than from context.
                // Replacing R.id.frame and adding the change to the back stack lets Back return to
                // this list.
                android.support.v4.app.FragmentTransaction fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                        android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("home");
                // Commits even if the activity has already saved its state, where a plain commit
                // would throw IllegalStateException.
                fragmentTransaction.commitAllowingStateLoss();
                ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    /**
     * Looks up the card's views once for each holder, so binding only sets text and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        Home font = new Home();
        TextView billno, date,distributor,status;
        CardView card;
        TextView utypelbl,dsrdate;
        LinearLayout statuslay,datelay;
        public ViewHolder(View convertView) {
            super(convertView);
            card = convertView.findViewById(R.id.menu_card);
            billno = (TextView) convertView.findViewById(R.id.billno);
            date = (TextView) convertView.findViewById(R.id.date);
            distributor = (TextView) convertView.findViewById(R.id.distributor);
            status = (TextView) convertView.findViewById(R.id.status);
            utypelbl= (TextView) convertView.findViewById(R.id.utypelbl);
            dsrdate= (TextView) convertView.findViewById(R.id.dsrdate);
            statuslay= (LinearLayout) convertView.findViewById(R.id.statuslay);
            datelay= (LinearLayout) convertView.findViewById(R.id.datelay);
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
