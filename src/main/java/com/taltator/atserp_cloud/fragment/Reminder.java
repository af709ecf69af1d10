/*
 * Collects a customer record with one product line and posts it as JSON to the customerWithProduct
 * endpoint. onCreateView binds the form widgets, starts GET requests for business partner
 * categories and products through CallWebService, and wires the listeners. setBPCategory and
 * setProduct fill the two spinners and keep the arrays, so the selection listeners can turn a
 * position into an id. The selected ids and the two picked dates are held in fields (bpCatID,
 * productID, servicing, purchase), and createReminder reads them at submit time once
 * validateFields passes. A selection can only be mapped after the matching array has been stored.
 */
package com.taltator.atserp_cloud.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.utils.CallWebService;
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
import org.json.JSONObject;

public class Reminder extends Fragment{

    public Reminder() {
        // Required empty public constructor
    }

    Button btnsubmit;
    EditText customerName, contactNumber, gstin, pannumber, address,city,quantity;
    View view;
    SharedPref sp;
    String routeid = "", bpartnerid = "", modelid = "";
    boolean isUpdate = false;
    CallWebService service;

    LinearLayout moreView;
    Button moredetails;
    Spinner bpCategoery, product;
    /**
     * Hold the last arrays passed to setBPCategory and setProduct. Spinner positions index
     * straight into them because each adapter lists the names in the same order.
     */
    JSONArray categoryArray;
    JSONArray productArray;
    /**
     * Ids of the current spinner selections, empty until a selection event fires. They are sent as
     * Category and product in the request body.
     */
    String bpCatID ="", productID="";
    EditText servicingdate, purchasedate;
    /**
     * Picked dates in yyyy-MM-dd form for the request body. They are kept apart from the edit
     * texts, which show dd-MM-yyyy.
     */
    String servicing="", purchase="";
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reassigns view to a fresh inflation of the same layout that is not attached anywhere.
        // The widget fields bound in onCreateView keep pointing at the views inflated there.
        view = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.icecream_customer,null);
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
        view= inflater.inflate(R.layout.icecream_customer,container, false);


        service = new CallWebService(getActivity());
        // The toolbar title and flag are static state on Home, not on this fragment. ReminderList
        // writes the same flag with its own value.
        Home.mToolbar.setTitle("Reminder");
        Home.flag="Reminder_Create";
        (((AppCompatActivity)getActivity()).getSupportActionBar()).setHomeButtonEnabled(true);
        (((AppCompatActivity)getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        customerName      = (EditText) view.findViewById(R.id.customerName);
        address   = (EditText) view.findViewById(R.id.address);
        gstin   = (EditText) view.findViewById(R.id.gstin);
        pannumber  = (EditText) view.findViewById(R.id.panno);
        city = (EditText) view.findViewById(R.id.city);
        servicingdate = (EditText) view.findViewById(R.id.servicingdate);
        purchasedate = (EditText) view.findViewById(R.id.purchasedate);
        quantity = (EditText)view.findViewById(R.id.quantity);
        bpCategoery = (Spinner) view.findViewById(R.id.category);
        product = (Spinner) view.findViewById(R.id.product);
        contactNumber   = (EditText) view.findViewById(R.id.ConNumber);
        moredetails = (Button)view.findViewById(R.id.moredetails);
        moreView = (LinearLayout)view.findViewById(R.id.moreView);
        btnsubmit = (Button) view.findViewById(R.id.createcustomer);

        // The date fields open a picker instead of taking typed text. Code 4 selects the servicing
        // date and code 3 the purchase date in getDate.
        servicingdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDate(4);
            }
        });

        purchasedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDate(3);
            }
        });

        // Both lookups start before the selection listeners are set. The spinners stay empty until
        // the arrays reach setBPCategory and setProduct.
        callBPCategory();
        callProduct();

        bpCategoery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes categoryArray because setBPCategory built the adapter from it
                // in order. The key is "id" here but "productid" for products.
                bpCatID = categoryArray.optJSONObject(i).optString("id");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        product.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads productid from the same object whose productname the spinner displays.
                productID = productArray.optJSONObject(i).optString("productid");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each watcher clears the error that validateFields set as soon as the user edits that
        // field. Contact number, the dates and quantity have no watcher, so their errors stay
        // until the next validation.
        address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                address.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        customerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                customerName.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                city.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        moredetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the optional section and relabels the button to match its new state.
                if (moreView.getVisibility()==View.VISIBLE) {
                    moreView.setVisibility(View.GONE);
                    moredetails.setText("More Details");
                } else {
                    moreView.setVisibility(View.VISIBLE);
                    moredetails.setText("Hide Details");
                }
                System.out.println("More Details ==>>"+moreView.getVisibility());
            }
        });
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createReminder();
                System.out.println("Sumbit Details ==>>"+btnsubmit);
            }
        });


        return view;
    }

    /**
     * Builds the request only when validateFields passes. The body nests one location and one
     * product in single-element arrays, {name, gstinNo, Category, location:[{address, city,
     * phone}], product:[{product, servicingDate, purchaseDate, quantity}]}, and every value is a
     * string.
     */
    public void createReminder()
    {
        if (validateFields()) {
            try {
                JSONArray location = new JSONArray();
                // This local array shadows the product spinner field for the rest of the method.
                JSONArray product = new JSONArray();
                JSONObject json = new JSONObject();
                JSONObject locationJson = new JSONObject();
                JSONObject productJson = new JSONObject();
                json.put("name", customerName.getText().toString());
                json.put("gstinNo", gstin.getText().toString());
                json.put("Category",bpCatID);

                locationJson.put("address",address.getText().toString());
                locationJson.put("city",city.getText().toString());
                locationJson.put("phone",contactNumber.getText().toString());

                productJson.put("product",productID);
                // Uses the stored yyyy-MM-dd values, not the dd-MM-yyyy text shown in the date
                // fields.
                productJson.put("servicingDate",servicing);
                productJson.put("purchaseDate",purchase);
                productJson.put("quantity",quantity.getText().toString());

                location.put(locationJson);
                product.put(productJson);

                json.put("location",location);
                json.put("product",product);

                System.out.println("Final Data ==>>>" + json);

                // Any exception from building the body or starting the request is caught and
                // printed, and the form is left as it is.
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "customerWithProduct", json, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends an empty JSON object as the body argument. An exception is printed, and the category
     * spinner then stays empty.
     */
    public void callBPCategory()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            service.makeJsonObjectRequestGet("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/BusinessPartnerCategory", jsonObject, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as callBPCategory, against Constants.BASE_URL plus product.
     */
    public void callProduct() {
        try {
            JSONObject jsonObject = new JSONObject();
            service.makeJsonObjectRequestGet(Constants.BASE_URL + "product", jsonObject, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stores the array and lists each object's name in array order, so spinner position equals
     * array index. An empty array gives an empty spinner.
     */
    public void setBPCategory(JSONArray jsonArray)
    {
        categoryArray = jsonArray;
        ArrayList<String> bpCatList = new ArrayList<>();
        for (int i = 0; i < categoryArray.length(); i++)
        {
            bpCatList.add(categoryArray.optJSONObject(i).optString("name"));
        }
        ArrayAdapter<String> bpCatspinnerList = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,bpCatList);
        bpCategoery.setAdapter(bpCatspinnerList);
    }

    /**
     * Mirrors setBPCategory but labels the items with productname.
     */
    public void setProduct(JSONArray jsonArray) {
        productArray = jsonArray;
        ArrayList<String> proList = new ArrayList<>();
        for (int i = 0; i < productArray.length(); i++) {
            proList.add(productArray.optJSONObject(i).optString("productname"));
        }
        ArrayAdapter<String> prospinnerList = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, proList);
        product.setAdapter(prospinnerList);
    }

    /**
     * Checks the fields in a fixed order and stops at the first one that
     * DataValidation.isNullString flags, focusing it and setting its error, so at most one error
     * shows per attempt. GST, PAN, city and the two spinners are not checked. For example, with a
     * name and address but no contact number, only contactNumber gets an error and false is
     * returned.
     */
    public boolean validateFields() {
        boolean valid = false;

        if (DataValidation.isNullString(customerName.getText().toString())) {
            customerName.requestFocus();
            customerName.setError("Enter Name");
        }
        else if (DataValidation.isNullString(address.getText().toString())) {
            address.requestFocus();
            address.setError("Enter Address");
        }
        else if (DataValidation.isNullString(contactNumber.getText().toString())) {
            contactNumber.requestFocus();
            contactNumber.setError("Enter Contact Number");
        }
        else if (DataValidation.isNullString(servicingdate.getText().toString())) {
            servicingdate.requestFocus();
            servicingdate.setError("Enter Servicing Date");
        }
        else if (DataValidation.isNullString(purchasedate.getText().toString())) {
            purchasedate.requestFocus();
            purchasedate.setError("Enter Purchase Date");
        }
        else if (DataValidation.isNullString(quantity.getText().toString())) {
            quantity.requestFocus();
            quantity.setError("Enter Quantity");
        }
        else {
            valid = true;
        }
        return valid;
    }

    /**
     * Opens a date picker that starts at today. dateType 4 writes the servicing date and 3 the
     * purchase date; any other value only builds the strings.
     */
    private void getDate(final int dateType)
    {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1. For day 5 of the third month in
                        // year Y the string is Y-3-5. Parsing and reformatting with yyyy-MM-dd
                        // pads it to Y-03-05, and the display format gives 05-03-Y.
                        String date = Integer.toString(year) + "-" + Integer.toString(monthOfYear + 1) + "-" + Integer.toString(dayOfMonth);

                        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date parsedDate = null;
                        try {
                            if (!date.equalsIgnoreCase(null) && !date.equalsIgnoreCase(""))
                                parsedDate = inputFormat.parse(date);
                            String finalDate = inputFormat.format(parsedDate);
                            if (dateType==4){
                                servicing=finalDate;
                            }else if (dateType==3){
                                purchase=finalDate;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        //get formatted date to display
                        DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                        String displayDate = null;
                        if (parsedDate != null)
                            displayDate = outputFormat.format(parsedDate);
                        if (dateType==4){
                            servicingdate.setText(displayDate);
                        }else if (dateType==3){
                            purchasedate.setText(displayDate);
                        }
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }


}
