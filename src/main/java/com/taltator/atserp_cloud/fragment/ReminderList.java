/*
 * Shows the customer-with-product records from the customerWithProduct endpoint in a RecyclerView,
 * and lets the user narrow them with a search box and a date filter dialog. onCreateView binds the
 * views and requests the list; setReminderList stores the returned array in jsonArray and shows
 * it. Each keystroke in the search field rebuilds the adapter from a filtered copy of that array,
 * so filtering only works once the list has been stored. The inner filterdialog writes picked
 * dates to the static fromdate and todate fields, which persist across dialog openings and across
 * instances of this fragment.
 */
package com.taltator.atserp_cloud.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.adapter.Adapter_Reminder_List;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.DataValidation;
import com.taltator.atserp_cloud.utils.SharedPref;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReminderList extends Fragment {

    public ReminderList() {
        // Required empty public constructor
    }

    AutoCompleteTextView name;
    Button submit, more;
    EditText address, gstin, aadhaar, pannumber, mobnumber;
    View view;
    SharedPref sp;
    String routeid = "", bpartnerid = "";
    boolean isUpdate = false;
    CallWebService service;
    Adapter_Reminder_List adapterReminderList;
    RecyclerView reminderRecyclerView;
    LinearLayoutManager reminderLayoutManager;

    /**
     * The full list from the last setReminderList call. Every search filters this array, never the
     * previous result.
     */
    JSONArray jsonArray;
    TextView product_list;

    Spinner route;
    /**
     * Matches from the latest keystroke, replaced on each change.
     */
    JSONArray result;
    EditText searchProduct;

    ImageView filter;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        System.out.println("========================Configchanged===>>");
        // Reassigns view to an inflation of reminderlist that is not attached anywhere. The
        // recycler and search fields still refer to the views bound in onCreateView.
        view = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.reminderlist,null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        System.out.println("========================Configchanged===>>");
        view= inflater.inflate(R.layout.reminderlist,container, false);


        service = new CallWebService(getActivity());
        Home.mToolbar.setTitle("ReminderList");
        // The title and flag are static state on Home that Reminder also writes, with
        // Reminder_Create.
        Home.flag="Reminder_List";

        reminderRecyclerView = (RecyclerView) view.findViewById(R.id.product_list);
        // Tells the RecyclerView that adapter changes do not alter its own size.
        reminderRecyclerView.setHasFixedSize(true);
        reminderLayoutManager = new LinearLayoutManager(getActivity());
        reminderRecyclerView.setLayoutManager(reminderLayoutManager);
        searchProduct = (EditText) view.findViewById(R.id.searchProduct);
        filter = (ImageView)view.findViewById(R.id.filter);

        (((AppCompatActivity)getActivity()).getSupportActionBar()).setHomeButtonEnabled(true);
        (((AppCompatActivity)getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Starts the fetch; rows appear only when the array reaches setReminderList.
        callReminderList();

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog object is made on each click. Earlier picks come back through the
                // static date fields, not through this object.
                filterdialog dialog = new filterdialog();
                dialog.showdialog();
                dialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }
                });
            }
        });

        searchProduct.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Starts from an empty array each time, so deleting characters widens the match
                // set again.
                result = new JSONArray();
                try {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        System.out.println(j + " i " + jsonArray.optJSONObject(j));
                        // Case-insensitive substring match on bPartnername, or on the first
                        // product's productName when the product array's text is not empty.
                        // An empty search matches every row; a row without a "product" array
                        // is matched on bPartnername alone.
                        if ((!DataValidation.isNullString(jsonArray.optJSONObject(j).optString("product"))?jsonArray.optJSONObject(j).optJSONArray("product").optJSONObject(0).optString("productName").toLowerCase().contains(searchProduct.getText().toString().toLowerCase()):false) || jsonArray.optJSONObject(j).optString("bPartnername").toLowerCase().contains(searchProduct.getText().toString().toLowerCase())) {
                            result.put(jsonArray.optJSONObject(j));
                        }
                    }

                    // With text present, the filtered result is shown, and the list is hidden when
                    // nothing matches. With the field cleared, the full array is shown again. For
                    // example, typing "ab" keeps a row whose bPartnername contains "Ab".
                    if (searchProduct.getText().length() > 0) {
                        adapterReminderList = new Adapter_Reminder_List(getActivity(), result);
                        reminderRecyclerView.setAdapter(adapterReminderList);
                        if (result.length() > 0) {
                            reminderRecyclerView.setVisibility(View.VISIBLE);
                        } else {
                            reminderRecyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        adapterReminderList = new Adapter_Reminder_List(getActivity(), jsonArray);
                        reminderRecyclerView.setAdapter(adapterReminderList);
                        reminderRecyclerView.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // Any failure, including jsonArray not yet being set, hides the list.
                    e.printStackTrace();
                    reminderRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;
    }

    /**
     * Builds a SalesRegion query whose _where filters on the organizationId read from the USERDATA
     * JSON in SharedPref. If the stored string is not valid JSON, the constructor throws and the
     * error is printed.
     */
    public void callroutes()
    {
        try
        {
            SharedPref sp= new SharedPref(getActivity());
            JSONObject userData = new JSONObject(sp.readString("USERDATA"));
            String memberId = userData.optString("organizationId");
            JSONObject jsonObject = new JSONObject();
            service.makeJsonObjectRequestGet("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/SalesRegion?_where=organization='"+memberId+"'", jsonObject, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void setRoute(JSONArray jsonArray)
    {
    }

    /**
     * Requests the same resource that Reminder posts to, passing an empty body object.
     */
    public void callReminderList() {

        try {
            JSONObject jsonObject = new JSONObject();
            service.makeJsonObjectRequestGet(Constants.BASE_URL + "customerWithProduct", jsonObject, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the array for the search filter and shows all of it. Text already in the search field
     * is not reapplied here.
     */
    public void setReminderList(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
        adapterReminderList = new Adapter_Reminder_List(getActivity(), jsonArray);
        reminderRecyclerView.setAdapter(adapterReminderList);
    }

    /**
     * Builds the filter dialog and its two date pickers. It reads and writes the outer static
     * fromdate and todate.
     */
    public class filterdialog {
        Toolbar tool;
        Button apply, clearfilter;
        TextView from, to;
        String date_and_time = "";

        public Dialog dialog;

        public void showdialog() {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back presses and outside taps dismiss the dialog without running the apply check.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle("Filter");
            dialog.setContentView(R.layout.filterdialog);
            tool = (Toolbar) dialog.findViewById(R.id.tool);
            tool.setTitle(" Filter ");
            apply = (Button) dialog.findViewById(R.id.apply);
            from = (TextView) dialog.findViewById(R.id.fromdate);
            to = (TextView) dialog.findViewById(R.id.todate);
            // Restores dates chosen in an earlier opening.
            if (!DataValidation.isNullString(fromdate))
                from.setText(fromdate);
            if (!DataValidation.isNullString(todate))
            to.setText(todate);
            from.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Code 4 fills the from date and code 3 the to date.
                    getDate(4);
                }
            });
            to.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getDate(3);
                }
            });
            apply.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Apply requires both dates or neither. One without the other sets an
                        // error on the empty side and keeps the dialog open; otherwise the dialog
                        // is dismissed.
                        if (from.getText().length() > 0 && to.getText().length() == 0) {
                            to.setError("Select to date");
                        } else if (to.getText().length() > 0 && from.getText().length() == 0) {
                            from.setError("Select from date");
                        }else{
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
         * Opens a picker at today and writes the chosen day to the text view and the static field
         * that dateType picks.
         */
        private void getDate(final int dateType) {

            Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The month is zero-based, hence the +1. Parsing and formatting with
                            // the same yyyy-MM-dd pattern pads the parts, so Y-3-5 becomes
                            // Y-03-05.
                            String date = Integer.toString(year) + "-" + Integer.toString(monthOfYear + 1) + "-" + Integer.toString(dayOfMonth);

                            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date parsedDate = null;
                            try {
                                if (!date.equalsIgnoreCase(null) && !date.equalsIgnoreCase(""))
                                    parsedDate = inputFormat.parse(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            //get formatted date to display
                            DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                            String outputString = null;
                            if (parsedDate != null)
                                outputString = outputFormat.format(parsedDate);
                            // date_and_time keeps the last picked value for this dialog object.
                            date_and_time = outputString;
                            if (dateType==4){
                                from.setText(date_and_time);
                                fromdate=date_and_time;
                            }else if (dateType==3){
                                to.setText(date_and_time);
                                 todate=date_and_time;
                            }
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();

        }
    }
    /**
     * Static, so the chosen range is shared by every ReminderList and outlives the dialog. Both
     * fields start null.
     */
    public static String fromdate, todate;
}
