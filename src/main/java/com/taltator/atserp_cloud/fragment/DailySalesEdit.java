/*
 * Shows a list of daily sales records, or reverse-stock records when Home.flag is "GRR List", for
 * a date range, with a search box or a distributor picker above the list. onCreateView sets up the
 * views for the current mode and starts a request through CallWebService. The request methods
 * return nothing; the public setData and setDistributors take the JSON that comes back and fill
 * the list or the picker. The static fromdate, todate and bpid fields are shared state: the filter
 * dialog and the distributor picker write them, and getDailySalesList reads them to build each
 * request URL.
 */
package com.taltator.atserp_cloud.fragment;

import android.annotation.SuppressLint;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.adapter.Adapter_DSROrder_List;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailySalesEdit extends Fragment{

    RecyclerView.LayoutManager dsrLayoutManager;
    CallWebService service;
    RecyclerView dsrRecyclerView;
    Adapter_DSROrder_List adapter_dsr_list;
    View view;
    InputMethodManager imm;
    SharedPref sp;
    /**
     * jsonArray holds the full list last passed to setData and is the source for searching; result
     * holds only the filtered subset, rebuilt on every keystroke.
     */
    JSONArray jsonArray,result;
    ImageView filter;
    TextView no_data;
    CardView totalamtcard;
    /**
     * These are static, so they outlive this fragment instance and keep their values when the
     * screen is reopened. Empty dates make getDailySalesList use today. bpid is the distributor id
     * for GRR requests, with "0" meaning ALL.
     */
    public static String fromdate,todate,bpid;
    EditText searchproduct;
    AutoCompleteTextView actv;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The new layout is neither returned nor attached, so the widget fields keep pointing at
        // the views created in onCreateView.
        view= ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dailysalesedit,null);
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
        view = inflater.inflate(R.layout.dailysalesedit, container, false);
        imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        sp = new SharedPref(getActivity());
        service = new CallWebService(getActivity());
        actv=(AutoCompleteTextView) view.findViewById(R.id.cust_name);
        filter = (ImageView)view.findViewById(R.id.filter);
        no_data = (TextView)view.findViewById(R.id.no_data);
        totalamtcard = (CardView)view.findViewById(R.id.totalamtcard);
        // The total amount card is hidden in every mode of this screen.
        totalamtcard.setVisibility(View.GONE);
        dsrRecyclerView = (RecyclerView) view.findViewById(R.id.product_list);
        dsrRecyclerView.setHasFixedSize(true);
        dsrLayoutManager = new LinearLayoutManager(getActivity());
        dsrRecyclerView.setLayoutManager(dsrLayoutManager);
        searchproduct = (EditText)view.findViewById(R.id.searchproduct);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Home.flag selects the mode: "GRR List" uses the distributor picker, and any other value
        // uses the search box.
        Home.mToolbar.setTitle(Home.flag);
        if(Home.flag.equalsIgnoreCase("GRR List")) {
            try{
                // USERDATA is a stored JSON string. Only the Salesman role requests the
                // distributor list here, so for other roles the picker is shown but never filled
                // by this code.
                JSONObject userdata = new JSONObject(sp.readString("USERDATA"));
                if (userdata.optString("roleName").equalsIgnoreCase("Salesman"))
                    getDistributors();
            }catch (JSONException e){
                e.printStackTrace();
            }
            actv.setVisibility(View.VISIBLE);
            searchproduct.setVisibility(View.GONE);
        }else{
            actv.setVisibility(View.GONE);
            searchproduct.setVisibility(View.VISIBLE);
        }
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each click. The dismiss listener is empty, so closing
                // the dialog without Apply does not reload, although any dates picked are already
                // stored in the static fields.
                filterdialog dialog = new filterdialog();
                dialog.showdialog();
                dialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                    }
                });
            }
        });
        // In DSR List mode, a cached list stored under "DSR List" is shown at once and then
        // refreshed with false as the loader flag. With no cache the load uses true. Any
        // exception, such as cached text that is not valid JSON, falls back to a load with true.
        if(Home.flag.equalsIgnoreCase("DSR List")) {
            try {
                if (!DataValidation.isNullString(sp.readString("DSR List"))) {
                    setData(new JSONArray(sp.readString("DSR List")));
                    getDailySalesList(false);
                } else
                    getDailySalesList(true);

                // The stored SALESEDITPRODUCTS entry is cleared each time the DSR list opens, but
                // only when no exception occurred above.
                sp.removeData("SALESEDITPRODUCTS");

            } catch (Exception e) {
                getDailySalesList(true);
            }
        }
        else{
            getDailySalesList(true);
        }
        searchproduct.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The filter is rebuilt from the full jsonArray on every change. It is a
                // case-insensitive substring match on documentno or customerName, so typing "ab"
                // keeps a row whose documentno is "DSR-AB12". If setData has not run yet,
                // jsonArray is null, and the catch block shows the no-data view instead.
                result= new JSONArray();

                try {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        if (jsonArray.optJSONObject(j).optString("documentno").toLowerCase().contains(searchproduct.getText().toString().toLowerCase()) ||
                                jsonArray.optJSONObject(j).optString("customerName").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())) {
                            result.put(jsonArray.optJSONObject(j));
                        }
                    }
                    // An empty query restores the full, unfiltered list and always hides the
                    // no-data view.
                    if (searchproduct.getText().length() > 0) {
                        adapter_dsr_list = new Adapter_DSROrder_List(getActivity(), result);
                        if (result.length() > 0) {
                            dsrRecyclerView.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);
                        } else {
                            dsrRecyclerView.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        adapter_dsr_list = new Adapter_DSROrder_List(getActivity(), jsonArray);
                        dsrRecyclerView.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);
                    }

                    dsrRecyclerView.setAdapter(adapter_dsr_list);
                }catch (Exception e){
                    e.printStackTrace();
                    no_data.setVisibility(View.VISIBLE);
                    dsrRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;
    }

    /**
     * The call passes true as its loader flag. The result is not returned here, and any exception
     * is silently ignored.
     */
    private void getDistributors() {
        try{
            service.makeJsonObjectRequestGet(Constants.BASE_URL +"getDistributors",new JSONObject(),true);
        }catch (Exception e){
        }
    }

    /**
     * Expects a "data" array of objects with name, id and an optional color. The names are
     * upper-cased for display, and each missing color is recorded as black.
     */
    public void setDistributors(final JSONObject jsonObject) {
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> colorCode = new ArrayList<String>();
        // "ALL" is put first unless there is exactly one distributor.
        if (jsonObject.optJSONArray("data").length()!=1){
            names.add(0,"ALL");
        }
        for (int i = 0; i < jsonObject.optJSONArray("data").length(); i++) {
            names.add(jsonObject.optJSONArray("data").optJSONObject(i).optString("name").toUpperCase());
            try {
                if (DataValidation.isNullString(jsonObject.optJSONArray("data").optJSONObject(i).optString("color"))){
                    colorCode.add("#000000");
                    System.out.println("NO COLOR"+i);
                }
                else{
                    colorCode.add(jsonObject.optJSONArray("data").optJSONObject(i).optString("color"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                colorCode.add("#000000");
            }
        }

        // A threshold of 1 shows suggestions after one typed character. The touch listener opens
        // the full dropdown on any touch and returns false so normal touch handling still runs.
        actv.setTextColor(Color.RED);
        actv.setThreshold(1);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, names);
        actv.setAdapter(adapter);
        actv.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                actv.showDropDown();
                actv.requestFocus();

                return false;
            }
        });

        // With exactly one distributor, it is selected automatically and its id becomes bpid.
        // Otherwise "ALL" is preselected with bpid "0". For example, three distributors give names
        // [ALL, A, B, C]. An empty data array also has a length other than 1, so names is just
        // [ALL].
        if(jsonObject.optJSONArray("data").length()==1){
            actv.setText(jsonObject.optJSONArray("data").optJSONObject(0).optString("name"));
            bpid = jsonObject.optJSONArray("data").optJSONObject(0).optString("id");
            if(CheckNetworkConnctivity.checkConnectivity(getActivity()))
                getDailySalesList(true);
            else
                Toast.makeText(getActivity(),"Please check your network connection",Toast.LENGTH_SHORT).show();
        }else{
            actv.setText(names.get(0));
            bpid = "0";
            if(CheckNetworkConnctivity.checkConnectivity(getActivity()))
                getDailySalesList(true);
            else
                Toast.makeText(getActivity(),"Please check your network connection",Toast.LENGTH_SHORT).show();
        }

        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is the upper-cased display name, compared with the raw names
                // case-insensitively to find the matching id. When a distributor matches, the list
                // is cleared first so its old rows do not stay visible while the new request runs.
                String selection = (String) parent.getItemAtPosition(position);
                try {
                    // Fires the Done editor action on the field, as if the user had pressed Done
                    // on the keyboard.
                    actv.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    if(selection.equalsIgnoreCase("ALL")){
                        bpid = "0";
                        getDailySalesList(true);
                    }
                    else {
                        for (int m = 0; m < jsonObject.optJSONArray("data").length(); m++) {
                            if (jsonObject.optJSONArray("data").optJSONObject(m).optString("name").equalsIgnoreCase(selection)) {
                                bpid = jsonObject.optJSONArray("data").optJSONObject(m).optString("id");
                                if (actv.getText().length() > 0) {
                                    if (CheckNetworkConnctivity.checkConnectivity(getActivity())){
                                        setData(new JSONArray());
                                        getDailySalesList(true);
                                    } else {
                                        Toast.makeText(getActivity(), "Please check your network connection", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Chooses the endpoint from Home.flag and the user's role, then fills in the static dates, and
     * forwards loaderflag unchanged as the third argument to makeJsonObjectRequestGet.
     */
    private void getDailySalesList(boolean loaderflag) {
        try {
            // Today's date is used only when both dates are empty, and it is formatted yyyy-MM-dd
            // for both. If only one date is empty, it is sent as it stands.
            if(DataValidation.isNullString(fromdate) && DataValidation.isNullString(todate)){
                String dateformat = "yyyy-MM-dd";
                SimpleDateFormat df = new SimpleDateFormat(dateformat);
                fromdate = df.format(new Date(System.currentTimeMillis()));
                todate = fromdate;
                System.out.println("HERE :"+fromdate);
            }
            sp = new SharedPref(getActivity());
            if(Home.flag.equalsIgnoreCase("GRR List")) {
                // A Distributor queries with its own bpartnerId. Any other role sends the selected
                // bpid together with its own userId as sid.
                if (new JSONObject(sp.readString("USERDATA")).optString("roleName").equalsIgnoreCase("Distributor")) {
                    String id = new JSONObject(sp.readString("USERDATA")).optString("bpartnerId");
                    service.makeJsonObjectRequestGet(Constants.BASE_URL + "reverseStock?from=" + fromdate + "&to=" + todate + "&id=" + id, new JSONObject(), loaderflag);
                } else {
                    String sid = new JSONObject(sp.readString("USERDATA")).optString("userId");
                    service.makeJsonObjectRequestGet(Constants.BASE_URL + "reverseStock?from=" + fromdate + "&to=" + todate + "&id=" + bpid +"&sid=" + sid, new JSONObject(), loaderflag);
                }
            }else{
                // Outside GRR mode, the price list id from USERDATA is sent to bwaddstock with
                // type V.
                String id=new JSONObject(sp.readString("USERDATA")).optString("salePriceListId");
                service.makeJsonObjectRequestGet(Constants.BASE_URL+"bwaddstock?from="+fromdate+"&to="+todate+"&id="+id+"&type=V",new JSONObject(), loaderflag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A date-range dialog that writes the picked dates straight into the fragment's static
     * fromdate and todate, then reloads the list when Apply is pressed.
     */
    public class filterdialog {
        public Dialog dialog;
        Toolbar tool;
        Button clearfilter,apply;
        TextView from,to;
        String date_and_time = "";
        public void showdialog() {

            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle("Filter");
            dialog.setContentView(R.layout.filterdialog);

            tool = (Toolbar)dialog.findViewById(R.id.tool);
            tool.setTitle(" Filter ");

            apply = (Button)dialog.findViewById(R.id.apply);
            from = (TextView)dialog.findViewById(R.id.fromdate);
            to = (TextView)dialog.findViewById(R.id.todate);

            // Pre-fills the fields with the dates currently in use, so reopening the dialog shows
            // the last range.
            if (!DataValidation.isNullString(fromdate)){
                from.setText(fromdate);
            }
            if (!DataValidation.isNullString(todate)){
                to.setText(todate);
            }
            from.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flag 4 targets the from date and flag 3 the to date, as handled in getDate.
                    getDate(4);
                }
            });

            to.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDate(3);
                }
            });

            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // If exactly one date is filled, the dialog stays open with an error on
                        // the other field. If both are empty, the reload proceeds and
                        // getDailySalesList falls back to today.
                        if (from.getText().length() > 0 && to.getText().length() == 0) {
                            to.setError("Select to date");
                        } else if (to.getText().length() > 0 && from.getText().length() == 0) {
                            from.setError("Select from date");
                        } else {
                            getDailySalesList(true);
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();
        }

        /**
         * Opens a date picker that starts on today's date.
         */
        private void getDate(final int flag) {
            Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR); // current year
            int mMonth = c.get(Calendar.MONTH); // current month
            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {          // set date picker in textView
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The picker gives a zero-based month and unpadded numbers, so the 5th of
                    // March becomes "yyyy-3-5". Parsing and reformatting with yyyy-MM-dd turns
                    // this into the zero-padded "...-03-05" that the requests use.
                    String input_date = Integer.toString(year)+"-"+Integer.toString(monthOfYear+1)+"-"+Integer.toString(dayOfMonth);
                    DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        if (!input_date.equalsIgnoreCase(null) && !input_date.equalsIgnoreCase("")) {
                            date = inputFormat.parse(input_date);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String output_date = null;

                    if (date != null) {
                        output_date = outputFormat.format(date);
                    }
                    date_and_time = output_date;
                    // The static date changes as soon as a date is picked, before Apply, so later
                    // requests use it even if the dialog is dismissed.
                    if (flag == 4) {
                        from.setText(date_and_time);
                        fromdate = date_and_time;
                    }
                    if (flag == 3) {
                        to.setText(date_and_time);
                        todate = date_and_time;
                    }
                }
            }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
    }

    /**
     * Replaces the search source and shows the full list. The current search text and the
     * visibility of the no-data view are left as they are.
     */
    public void setData(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
        adapter_dsr_list = new Adapter_DSROrder_List(getActivity(), jsonArray);
        dsrRecyclerView.setAdapter(adapter_dsr_list);
    }

}
