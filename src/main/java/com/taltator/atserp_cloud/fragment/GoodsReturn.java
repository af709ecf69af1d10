/*
 * Lists goods-return (GRR) entries for a chosen user and date range, and opens CreateGrr for an
 * entry when its card is tapped. Network calls go through CallWebService: getDistributors sends a
 * GET to "usersList" for the Distributor role only, and getDsrEntry sends a POST to "dsrEntry".
 * setDistributors fills the user picker from a JSON object with a "data" array, and setData shows
 * an array of entries. The static bpid, fromdate and todate are shared by the picker, the filter
 * dialog and onResume. Choosing a user, applying the filter or resuming with a user already chosen
 * each send a fresh dsrEntry request.
 */
package com.taltator.atserp_cloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.CheckNetworkConnctivity;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.DataValidation;
import com.taltator.atserp_cloud.utils.SharedPref;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsReturn extends Fragment {

    View view;
    LinearLayoutManager layoutManager;
    RecyclerView grid;
    SharedPref sp;
    AutoCompleteTextView actv;
    CallWebService service;
    CustomGrid adapter;
    /**
     * Static, so the chosen user id and date range outlive this fragment instance and are reused
     * when it is created again. bpid is "0" when "ALL" is picked.
     */
    static String bpid, fromdate, todate;
    Adapter_DSROrder_List dsrOrder_list;
    ImageView filter;


    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.reportlayout, null);
        setHasOptionsMenu(true);
        super.onConfigurationChanged(paramConfiguration);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup paramViewGroup, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.reportlayout, paramViewGroup, false);
        service = new CallWebService(getActivity());

        Home.mToolbar.setTitle("GRR");
        sp = new SharedPref(getActivity());
        actv = (AutoCompleteTextView) view.findViewById(R.id.cust_name);
        filter = (ImageView) view.findViewById(R.id.filter);
        grid = (RecyclerView) view.findViewById(R.id.product_list);
        layoutManager = new LinearLayoutManager(getActivity());
        grid.setLayoutManager(layoutManager);
        getDistributors();

        // Marks this screen in Home's shared flag; DashboardFragment resets the flag to an empty
        // string.
        Home.flag = "GRR";
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterdialog filterdialog = new filterdialog();
                filterdialog.showdialog();
                filterdialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
            }
        });
        return view;

    }

    /**
     * Only the Distributor role triggers the GET, with an empty JSON body. For any other role
     * nothing is requested here, so the picker gets no names from this call. An unreadable
     * USERDATA is swallowed silently.
     */
    private void getDistributors() {
        try {
            JSONObject userData = new JSONObject(sp.readString("USERDATA"));
            String roleName = userData.optString("roleName");
            if (roleName.equalsIgnoreCase("Distributor")) {
                service.makeJsonObjectRequestGet(Constants.BASE_URL + "usersList", new JSONObject(), true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        // A user chosen earlier, including "0" for ALL, makes the list reload with the stored
        // dates each time the fragment resumes, for example after coming back from CreateGrr.
        super.onResume();
        try {
            if (!DataValidation.isNullString(bpid)) {
                getDsrEntry();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A new adapter is built on every call, so the list always shows exactly the given array. Any
     * exception is swallowed, and the previous list stays.
     */
    public void setData(JSONArray entries) {
        try {
            dsrOrder_list = new Adapter_DSROrder_List(getActivity(), entries);
            grid.setAdapter(dsrOrder_list);
        } catch (Exception e) {
        }
    }

    /**
     * The object must carry a "data" array. Each element adds one upper-cased name, so index i in
     * names matches index i in "data"; the later lookup by id relies on this.
     */
    public void setDistributors(final JSONObject jsonObjectdata) {
        ArrayList<String> names = new ArrayList<>();
        final ArrayList<String> colorCode = new ArrayList<>();
        for (int i = 0; i < jsonObjectdata.optJSONArray("data").length(); i++) {
            names.add(jsonObjectdata.optJSONArray("data").optJSONObject(i).optString("name").toUpperCase());
            try {
                // A blank color falls back to black, and a failure while reading it also adds
                // black, so colorCode stays the same length as names.
                if (DataValidation.isNullString(jsonObjectdata.optJSONArray("data").optJSONObject(i).optString("color"))) {
                    colorCode.add("#000000");
                } else {
                    colorCode.add(jsonObjectdata.optJSONArray("data").optJSONObject(i).optString("color"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                colorCode.add("#000000");
            }
        }
        actv.setTextColor(Color.RED);
        // With threshold 1, suggestions appear after a single typed character, while the touch
        // listener below opens the full list on any touch.
        actv.setThreshold(1);
        actv.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, names));
        actv.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                actv.showDropDown();
                actv.requestFocus();
                // Returning false leaves the touch unconsumed, so normal handling such as placing
                // the cursor still runs.
                return false;
            }
        });
        try {
            // Restores the name of the user chosen before, found by matching its id to bpid. The
            // false argument sets the text without filtering, so the dropdown does not pop up.
            if (!DataValidation.isNullString(bpid)) {
                System.out.println("NO COLOR" + bpid);
                for (int l = 0; l < jsonObjectdata.optJSONArray("data").length(); l++) {
                    if (bpid.equalsIgnoreCase(jsonObjectdata.optJSONArray("data").optJSONObject(l).optString("id"))) {
                        actv.setText(names.get(l), false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                String selection = (String) parent.getItemAtPosition(position);
                try {
                    actv.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    // Any entry named "all" in any letter case is treated as ALL: it maps to id
                    // "0" and loads entries without the connectivity check that the other branch
                    // runs.
                    if (selection.equalsIgnoreCase("ALL")) {
                        bpid = "0";
                        getDsrEntry();
                    } else {
                        // Names are compared ignoring case, so the upper-cased suggestion still
                        // matches the original name. Each matching entry sets bpid and sends its
                        // own request. With two entries of the same name, two requests go out and
                        // the second id stays in bpid.
                        for (int l = 0; l < jsonObjectdata.optJSONArray("data").length(); l++) {
                            if (jsonObjectdata.optJSONArray("data").optJSONObject(l).optString("name").
                                    equalsIgnoreCase(selection)) {
                                bpid = jsonObjectdata.optJSONArray("data").optJSONObject(l).optString("id");
                                if (actv.getText().length() > 0) {
                                    if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
                                        getDsrEntry();
                                    } else {
                                        Toast.makeText(getActivity(), "Please check your network connection", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the request body from the stored dates, both ids read from USERDATA, the fixed type
     * "V-", and bpid as userId. If building the body throws, request stays null and that null is
     * still posted.
     */
    private void getDsrEntry() {
        JSONObject request = null;
        try {

            // Without a chosen range, default to yesterday
            if (DataValidation.isNullString(fromdate) && DataValidation.isNullString(todate)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                // One day back, so both ends become yesterday's date in the device time
                // zone, formatted yyyy-MM-dd. The default applies only when both ends are blank.
                // If only one is set, the other is sent as it stands.
                long millis = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
                // The defaults are written into the static fields, so later calls and the filter
                // dialog reuse that day rather than working it out again.
                todate = formatter.format(new Date(millis));
                fromdate = formatter.format(new Date(millis));
                System.out.println("HERE :" + fromdate);
            }

            request = new JSONObject().put("from", fromdate)
                    .put("to", todate)
                    .put("salesPriceListId", new JSONObject(sp.readString("USERDATA")).optString("salePriceListId"))
                    .put("type", "V-")
                    .put("bpartnerId", new JSONObject(sp.readString("USERDATA")).optString("bpartnerId"))
                    .put("userId", bpid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        service.makeJsonObjectRequestPost(Constants.BASE_URL + "dsrEntry", request, true);
    }

    /**
     * One card per entry, showing its date, customer and processed status. Tapping a card opens
     * CreateGrr with the whole entry passed as JSON text.
     */
    public class Adapter_DSROrder_List extends RecyclerView.Adapter<Adapter_DSROrder_List.ViewHolder> {

        Context context;
        JSONArray jsonArray;
        CallWebService service;
        SharedPref sp;
        private int selectedPosition = -1;
        Home font = new Home();

        public Adapter_DSROrder_List(Activity activity, JSONArray jsonArray) {
            this.context = activity;
            this.jsonArray = jsonArray;
            System.out.println("menu" + jsonArray);
        }

        @Override
        public Adapter_DSROrder_List.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dsrlistcard, parent, false);
            Adapter_DSROrder_List.ViewHolder vh = new Adapter_DSROrder_List.ViewHolder(v);
            v.setTag(vh);
            return vh;
        }

        @Override
        public void onBindViewHolder(Adapter_DSROrder_List.ViewHolder holder, int position) {
            final JSONObject jsonObject = jsonArray.optJSONObject(position);
            // Holders are not reused, so the status color and click listener set here never carry
            // over to another row, at the cost of a new view for each row.
            holder.setIsRecyclable(false);
            // The document number is filled in but the view is hidden.
            holder.billno.setVisibility(View.GONE);
            holder.billno.setText(jsonObject.optString("documentno"));
            holder.date.setText(jsonObject.optString("movementDate"));
            holder.distributor.setText(jsonObject.optString("customerName"));
            // isProcessed true shows "Completed" in red; false or a missing key shows "In process"
            // in green.
            if (jsonObject.optBoolean("isProcessed")) {
                holder.status.setText("Completed");
                holder.status.setTextColor(Color.parseColor("#ff0000"));
            } else {
                holder.status.setText("In process");
                holder.status.setTextColor(Color.parseColor("#00ff00"));
            }

            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new CreateGrr();
                    // Keeps a reference to the new CreateGrr on Home before it is shown.
                    Home.createGrr = (CreateGrr) fragment;
                    Bundle args = new Bundle();
                    // String.valueOf writes the object as its JSON text, so the receiving fragment
                    // must parse it back.
                    args.putString("details", String.valueOf(jsonObject));
                    fragment.setArguments(args);
                    FragmentTransaction fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    // Replacing into R.id.frame with a back-stack entry lets Back return to this
                    // list, which onResume then reloads.
                    fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("home");
                    // commitAllowingStateLoss goes ahead even after the activity has saved its
                    // state; in that case the transaction may be lost if the activity is
                    // recreated.
                    fragmentTransaction.commitAllowingStateLoss();
                    ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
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


        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView billno, date, distributor, status;
            CardView card;
            Home font = new Home();

            public ViewHolder(View convertView) {
                super(convertView);
                card = (CardView) convertView.findViewById(R.id.menu_card);
                billno = (TextView) convertView.findViewById(R.id.billno);
                date = (TextView) convertView.findViewById(R.id.date);

                distributor = (TextView) convertView.findViewById(R.id.distributor);
                status = (TextView) convertView.findViewById(R.id.status);
            }
        }


    }

    /**
     * Binds a grr_card row per element, setting only the product name; getData returns the same
     * array the adapter was built with.
     */
    public class CustomGrid extends RecyclerView.Adapter<CustomGrid.ViewHolder> {

        Context context;
        JSONArray jsonArray;
        CallWebService service;
        SharedPref sp;
        private int selectedPosition = -1;
        Home font = new Home();
        Random random = new Random();

        public CustomGrid(Activity activity, JSONArray jsonArray) {
            this.context = activity;
            this.jsonArray = jsonArray;
            System.out.println("menu" + jsonArray);
        }

        public JSONArray getData() {
            return jsonArray;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grr_card, parent, false);
            ViewHolder vh = new ViewHolder(v);
            v.setTag(vh);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // As in the other adapter, holders are not reused, so each row gets its own view.
            holder.setIsRecyclable(false);
            final JSONObject jsonObject = jsonArray.optJSONObject(position);
            holder.productname.setText(jsonObject.optString("productname"));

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
            TextView productname, soldqty;
            EditText rtrnqty;
            CardView card;
            Home font = new Home();
            LinearLayout lay1, lay2;

            public ViewHolder(View convertView) {
                super(convertView);
                card = (CardView) convertView.findViewById(R.id.card);
                productname = (TextView) convertView.findViewById(R.id.productname);
                soldqty = (TextView) convertView.findViewById(R.id.soldqty);
                rtrnqty = (EditText) convertView.findViewById(R.id.rtrnqty);
            }
        }


    }

    /**
     * Date-range dialog, prefilled from the static dates. Apply needs both ends or neither before
     * it stores them and reloads the list.
     */
    public class filterdialog {
        public Dialog dialog;
        Button apply, clearfilter;
        TextView from, to;
        Toolbar tool;
        LinearLayout tolay;
        String date_and_time = "";

        public void showdialog() {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle("Filter");
            dialog.setContentView(R.layout.filterdialog);
            tool = (Toolbar) dialog.findViewById(R.id.tool);
            tool.setTitle(" Filter ");
            apply = (Button) dialog.findViewById(R.id.apply);
            from = (TextView) dialog.findViewById(R.id.fromdate);
            to = (TextView) dialog.findViewById(R.id.todate);
            tolay = (LinearLayout) dialog.findViewById(R.id.tolay);
            if (!DataValidation.isNullString(fromdate)) {
                from.setText(fromdate);
            }
            if (!DataValidation.isNullString(todate)) {
                to.setText(todate);
            }

            from.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDate(4);
                }
            });
            to.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDate(3);
                }
            });

            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With only one end set, an error is shown on the empty view and the
                        // dialog stays open. Otherwise both texts are stored as they stand, even
                        // when blank, before the request is sent.
                        if (from.getText().length() > 0 && to.getText().length() == 0) {
                            to.setError("Select to date");
                        } else if (to.getText().length() > 0 && from.getText().length() == 0) {
                            from.setError("Select from date");
                        } else {
                            fromdate = from.getText().toString();
                            todate = to.getText().toString();
                            getDsrEntry();
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        }

        // flag 4 sets the from date, flag 3 the to date
        private void getDate(final int flag) {
            // The picker opens on today's date; the max date set below keeps today and later days
            // from being chosen.
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // monthOfYear is zero-based, hence the +1. The text is not padded:
                            // month index 2 and day 5 give a string ending in "-3-5", which
                            // parsing and formatting below turn into "-03-05", the form used
                            // everywhere else.
                            String date = (Integer.toString(year) + "-"
                                    + Integer.toString(monthOfYear + 1) + "-" + Integer
                                    .toString(dayOfMonth));

                            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date parsedDate = null;
                            try {
                                if (date.equalsIgnoreCase(null) || date.equalsIgnoreCase("")) {
                                    parsedDate = null;
                                } else
                                    parsedDate = inputFormat.parse(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                            String output = null;
                            if (parsedDate != null)
                                output = outputFormat.format(parsedDate);
                            date_and_time = output;

                            // The date goes into the static field at once, so a picked date is
                            // kept even if the dialog is closed without pressing Apply.
                            if (flag == 4) {
                                from.setText(date_and_time);
                                fromdate = date_and_time;
                            } else if (flag == 3) {
                                to.setText(date_and_time);
                                todate = date_and_time;
                            }

                        }
                    }, mYear, mMonth, mDay);
            // Yesterday in milliseconds, the same day getDsrEntry uses as its default.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
            datePickerDialog.show();
        }
    }
}
