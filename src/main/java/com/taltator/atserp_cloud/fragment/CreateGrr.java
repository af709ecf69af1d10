/*
 * Shows the lines of one goods-return record in a list and, unless Home.flag is "GRR List", lets
 * the user type a return quantity per line and submit them. onCreateView parses the "details"
 * argument, gives its orderLines array to the inner adapter, and wires the Submit button to a
 * confirmation dialog that calls createGrr. The adapter's text watchers and createGrr share the
 * fragment's grrlines array: the watchers add, replace or drop entries as quantities are typed,
 * and createGrr posts whatever grrlines holds at that moment. In "GRR List" mode both the fragment
 * and each row only display data.
 */
package com.taltator.atserp_cloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.SharedPref;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateGrr extends Fragment{

    View view;
    LinearLayout seachlay,editlay;
    Button addproduct,update;
    RecyclerView lineRecyclerView;
    Adapter_DSREdit_List adapter_dsrEdit_list;
    RecyclerView.LayoutManager lineLayoutManager;
    JSONObject jsonObject;
    CallWebService service;
    /**
     * Return lines chosen so far. Row watchers change it and createGrr sends it as "lines". Its
     * entries are the same JSONObject instances the adapter displays, so the "qty" put on them
     * also changes the adapter's data.
     */
    JSONArray grrlines;
    SharedPref sp;
    EditText desc;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reassigns the view field with a fresh inflation of the same layout that has no parent;
        // the view returned from onCreateView is the one on screen.
        view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dailysalesedit, null);
        setHasOptionsMenu(true);
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.dailysalesedit, container,false);
        service = new CallWebService(getActivity());
        sp = new SharedPref(getActivity());
        // Home.mToolbar is a static toolbar on the host activity; this title is replaced below in
        // list mode.
        Home.mToolbar.setTitle("Create GRR");

        lineRecyclerView = (RecyclerView) view.findViewById(R.id.product_list);
        lineRecyclerView.setHasFixedSize(true);
        lineLayoutManager = new LinearLayoutManager(getActivity());
        lineRecyclerView.setLayoutManager(lineLayoutManager);

        seachlay = (LinearLayout) view.findViewById(R.id.lay);
        editlay = (LinearLayout) view.findViewById(R.id.editlay);
        addproduct = (Button) view.findViewById(R.id.addproduct);
        desc = (EditText) view.findViewById(R.id.description);
        update =(Button) view.findViewById(R.id.update);
        update.setText("Submit");

        // In "GRR List" mode (compared case-insensitively) the screen only displays: Submit is
        // hidden, the title changes and the description cannot take focus for editing.
        if(Home.flag.equalsIgnoreCase("GRR List")){
            update.setVisibility(View.GONE);
            Home.mToolbar.setTitle("GRR Details");
            desc.setFocusable(false);
        }

        // The shared layout's search bar and add-product button are not used here, so they are
        // hidden and the edit section is shown.
        seachlay.setVisibility(View.GONE);
        addproduct.setVisibility(View.GONE);
        editlay.setVisibility(View.VISIBLE);
        desc.setVisibility(View.VISIBLE);

        // Recreated on every view creation, so a new view starts with no selected return lines.
        grrlines = new JSONArray();
        try {
            // A failure anywhere in this block lands in the catch, which logs it and shows a
            // toast. Examples: no arguments, unparsable JSON, or an empty orderLines array making
            // element 0 null. The adapter is set only when the failure comes after it.
            jsonObject = new JSONObject(getArguments().getString("details"));
            adapter_dsrEdit_list = new Adapter_DSREdit_List(getActivity(), jsonObject.optJSONArray("orderLines"));
            lineRecyclerView.setAdapter(adapter_dsrEdit_list);
            // The description field is prefilled from the first order line only.
            desc.setText(jsonObject.optJSONArray("orderLines").optJSONObject(0).optString("description"));
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(),"Some Error Occurred.",Toast.LENGTH_SHORT).show();
        }

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                // With cancel disabled, the dialog closes only through its Yes or No buttons.
                builder.setCancelable(false);
                builder.setMessage("Create GRR ?");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Yes calls createGrr, which posts grrlines as it currently
                                // stands.
                                createGrr();
                            }
                        }).setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        });

        return  view;
    }

    private void createGrr() {
        try {

            // movementDate is today's date by the device clock, in year-month-day form with four,
            // two and two digits.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String dateString = formatter.format(new Date(System.currentTimeMillis()));
            JSONObject grrobj = new JSONObject();
            grrobj.put("lines",grrlines);
            grrobj.put("movementDate",dateString);
            grrobj.put("salesmanuserId",GoodsReturn.bpid);
            grrobj.put("description",desc.getText().toString());
            // Posts the body to BASE_URL plus "reverseStock"; the trailing true is passed through
            // to CallWebService unchanged.
            service.makeJsonObjectRequestPost(Constants.BASE_URL + "reverseStock",grrobj,true);

        }catch(Exception e){

        }
    }


    /**
     * Binds each element of a JSONArray to a grr_card row. Each row's watcher keeps the enclosing
     * fragment's grrlines in step with the return quantity typed in that row.
     */
    public class Adapter_DSREdit_List extends RecyclerView.Adapter<Adapter_DSREdit_List.ViewHolder>{
        Context context;
        JSONArray jsonArray;
        InputMethodManager imm;
        CallWebService service;
        SharedPref sp;
        Home font = new Home();
        private int selectedPosition = -1;

        public Adapter_DSREdit_List(Activity activity, JSONArray array) {
            super();
            this.context = activity;
            this.jsonArray = array;
            System.out.println("menu"+array);
        }

        /**
         * Appends each element of array to the current data rather than replacing it.
         */
        public void setData(JSONArray array){
            try{
                for(int i = 0;i<array.length();i++){
                    jsonArray.put(array.optJSONObject(i));
                }
                System.out.println("AFTER EDIT"+jsonArray);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        public JSONArray getData(){
            return jsonArray;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grr_card, parent, false);
            ViewHolder vh = new ViewHolder(v);
            v.setTag(vh);
            return vh;
        }

        @Override
        public void onBindViewHolder( final ViewHolder holder, int position) {
            final JSONObject  jsonObject = jsonArray.optJSONObject(position);
            // Rows are never recycled, so each bound EditText gets exactly one TextWatcher, tied
            // to its own jsonObject; reusing rows would stack watchers from earlier positions on
            // the same field.
            holder.setIsRecyclable(false);


            // Edit mode reads "productname" and the sold "quantity". List mode overrides the name
            // from "productName" and shows the recorded "qty" and "movementDate" instead.
            holder.item.setText(jsonObject.optString("productname"));
            holder.soldqty.setText(jsonObject.optString("quantity"));

            if(Home.flag.equalsIgnoreCase("GRR List")){
                holder.item.setText(jsonObject.optString("productName"));
                holder.returnqty.setText(jsonObject.optString("qty"));
                holder.time.setText(jsonObject.optString("movementDate"));
                holder.returnqty.setClickable(false);
                holder.returnqty.setFocusable(false);
                holder.soldlay.setVisibility(View.GONE);
                holder.time.setVisibility(View.VISIBLE);
            }

            // The watcher is attached after the list-mode setText calls, so the prefilled qty does
            // not fire it.
            holder.returnqty.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, int before, final int count) {

                    try{
                        if(s.length()>0){
                            // Accepted values run from 1 to the line's "quantity". Example: with
                            // quantity 5, typing "3" stores "3" as qty and records the line, while
                            // "7" or "0" goes to the error branch. Non-numeric text makes parseInt
                            // throw; the catch below logs it and grrlines stays as it was.
                            if(Integer.parseInt(s.toString())    <= jsonObject.optInt("quantity") && Integer.parseInt(s.toString()) !=0){
                                // An empty list simply takes the line. Otherwise any entry with
                                // the same lineId (case-insensitive compare) is removed first, so
                                // the line is stored again with its latest qty.
                                if(grrlines.length()==0){
                                    jsonObject.put("qty",s);
                                    grrlines.put(jsonObject);
                                }else{
                                    // replace any existing entry for this line
                                    for(int i =0;i<grrlines.length();i++){
                                        if(grrlines.optJSONObject(i).optString("lineId").equalsIgnoreCase(jsonObject.optString("lineId"))){
                                            grrlines.remove(i);
                                        }
                                    }
                                    jsonObject.put("qty",s);
                                    grrlines.put(jsonObject);
                                }
                            }else{
                                // setError with an empty message marks the field, and the toast
                                // gives the reason. Any stored entry for this line is then dropped
                                // so the rejected value is not sent.
                                holder.returnqty.setError("");
                                Toast.makeText(context,"Quantity cannot be greater than sold",Toast.LENGTH_SHORT).show();
                                for(int i =0;i<grrlines.length();i++){
                                    // JSONArray.remove exists only from API 19 (KITKAT), hence the
                                    // version check alongside the lineId match.
                                    if(grrlines.optJSONObject(i).optString("lineId").equalsIgnoreCase(jsonObject.optString("lineId"))  && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                        grrlines.remove(i);
                                    }
                                }
                            }
                        }else{
                                // Clearing the field withdraws this line from the return.
                                for(int i =0;i<grrlines.length();i++){
                                    if(grrlines.optJSONObject(i).optString("lineId").equalsIgnoreCase(jsonObject.optString("lineId"))  && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                                        grrlines.remove(i);
                                    }
                                }
                            }

                        System.out.println("GRR LINES"+grrlines);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }

        @Override
        public int getItemCount() {
            // The row count follows the array passed in, including anything appended by setData.
            return jsonArray.length();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            CardView card;
            Home font = new Home();
            TextView item,soldqty,time;
            EditText returnqty;
            LinearLayout soldlay;
            public ViewHolder(View convertView) {
                super(convertView);
                // Sets the adapter's shared imm field from the adapter context each time a holder
                // is created.
                imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                item = (TextView)convertView.findViewById(R.id.productname);
                returnqty = (EditText) convertView.findViewById(R.id.rtrnqty);
                soldqty = (TextView) convertView.findViewById(R.id.soldqty);
                time = (TextView)convertView.findViewById(R.id.time);
                soldlay = (LinearLayout)convertView.findViewById(R.id.soldlay);
            }
        }
    }

}
