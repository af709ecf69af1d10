/*
 * Edits an existing customer through a form. onCreateView builds the form and posts "getCustomer";
 * the reply goes to setCustomerData, which fills an autocomplete of customer names. Picking a name
 * posts "getCustomerDetails", whose reply setCustomerDetails copies into the fields and the route
 * spinner. callroutes requests the sales regions that setRoute loads into the spinner after a
 * placeholder at position 0. The fields bpartnerid, routeid and isUpdate carry the chosen customer
 * into createCustomer, which validates the form and posts it to "createBpartner".
 */
package com.taltator.atserp_cloud.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.DataValidation;
import com.taltator.atserp_cloud.utils.SharedPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateCustomer extends Fragment {

    View view;
    Spinner route;
    CallWebService service;
    SharedPref sp;
    AutoCompleteTextView name;
    EditText mobnumber, address, gstin, contactname, pannumber, aadhaar;
    Button btncreate;
    JSONArray routeArray;
    /**
     * Id of the selected route. It keeps its last value when the placeholder is selected and
     * becomes empty when the name is cleared.
     */
    String routeid = "";
    /**
     * Id of the customer picked from the autocomplete, sent with the save request.
     */
    String bpartnerid = "";
    /**
     * Starts true, is cleared when the name box is emptied and is set again when a listed name is
     * picked; it is sent in the request as "isUpdate".
     */
    boolean isUpdate = true;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        view = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.newcustomer, null);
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
        view = inflater.inflate(R.layout.newcustomer, container, false);
        service = new CallWebService(getActivity());

        Home.mToolbar.setTitle("Update Customer");

        btncreate = (Button) view.findViewById(R.id.createcustomer);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        name = (AutoCompleteTextView) view.findViewById(R.id.name);
        mobnumber = (EditText) view.findViewById(R.id.number);
        contactname = (EditText) view.findViewById(R.id.contactname);
        address = (EditText) view.findViewById(R.id.address);
        gstin = (EditText) view.findViewById(R.id.gstin);
        pannumber = (EditText) view.findViewById(R.id.panno);
        aadhaar = (EditText) view.findViewById(R.id.aadhar);
        route = (Spinner) view.findViewById(R.id.routelist);

        // Sends the customer list request; setCustomerData fills the autocomplete when the reply
        // arrives.
        getCustomerData();

        route.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner row i maps to routeArray[i - 1]. For the placeholder row,
                // optJSONObject(-1) returns null, the optString call then throws, and the empty
                // catch leaves routeid unchanged; the same happens while routeArray is still null.
                try {
                    // position 0 is the "Select a route" placeholder
                    routeid = routeArray.optJSONObject(i - 1).optString("id");
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Only an emptied name box resets the form; any other edit keeps the fields
                    // and the selected customer id.
                    if (name.getText().toString().length() == 0) {
                        gstin.setText("");
                        mobnumber.setText("");
                        address.setText("");
                        route.setSelection(0);
                        pannumber.setText("");
                        aadhaar.setText("");
                        contactname.setText("");
                        // Clearing also turns off update mode, so a save without a new pick sends
                        // isUpdate false and an empty bpartnerid.
                        isUpdate = false;
                        bpartnerid = "";
                        routeid = "";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btncreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createCustomer();
            }
        });

        return view;
    }

    /**
     * Reads organizationId from the stored "USERDATA" JSON and requests that organization's sales
     * regions, which setRoute loads into the spinner.
     */
    public void callroutes() {
        try {
            new SharedPref(getActivity());
            service.makeJsonObjectRequestGet("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/SalesRegion?_where=organization='" +
                            new JSONObject(SharedPref.readString("USERDATA")).optString("organizationId") + "'"
                    , new JSONObject(), true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row 0 is the placeholder and row i + 1 shows routeArray[i]; onItemSelected and
     * setCustomerDetails both depend on this offset of one.
     */
    public void setRoute(JSONArray jsonArray) {
        routeArray = jsonArray;
        ArrayList<String> routeNames = new ArrayList<String>();
        routeNames.add("Select a route");
        for (int i = 0; i < routeArray.length(); i++) {
            routeNames.add(routeArray.optJSONObject(i).optString("name"));
        }
        ArrayAdapter<String> routeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, routeNames);
        route.setAdapter(routeAdapter);
    }

    public void createCustomer() {
        if (validateFields()) {

            // The message is stored on Home only once validation passes, before the request goes
            // out.
            Home.messageForCustomer = getResources().getString(R.string.custupdateded);

            try {
                JSONObject json = new JSONObject();
                json.put("name", name.getText().toString());
                json.put("phone", mobnumber.getText().toString());
                json.put("gstno", gstin.getText().toString());
                json.put("panno", pannumber.getText().toString());
                json.put("routeId", routeid);
                json.put("contactname", contactname.getText().toString());
                json.put("addressLine", address.getText().toString());
                json.put("aadhaar", aadhaar.getText().toString());
                // isUpdate and bpartnerid reflect the last autocomplete action: true with the
                // picked id, or false with "" after the name was cleared.
                json.put("isUpdate", isUpdate);
                json.put("bpartnerid", bpartnerid);

                service.makeJsonObjectRequestPost(Constants.BASE_URL + "createBpartner", json, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getCustomerData() {
        try {
            // Sets the shared Home.flag before the list request, which asks with "isUpdate" true.
            Home.flag = "updateCustomer";
            service.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomer",
                    new JSONObject().put("isUpdate", true), true);
        } catch (Exception e) {
        }
    }

    /**
     * Expects "data" to be an array of objects with "name" and "bpartnerid". If "data" is missing,
     * optJSONArray returns null and the loop throws.
     */
    public void setCustomerData(final JSONObject jsonObject) {

        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < jsonObject.optJSONArray("data").length(); i++) {
            names.add(jsonObject.optJSONArray("data").optJSONObject(i).optString("name"));
        }
        // Suggestions appear after one typed character.
        name.setThreshold(1);
        name.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.select_dialog_item, names));
        name.setTextColor(Color.RED);

        name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

                // The choice is matched back to the data by case-insensitive name. Every matching
                // entry sets bpartnerid and requests its details, so with duplicate names the last
                // match's id is the one kept.
                String selection = (String) parent.getItemAtPosition(position);

                try {

                    // Acts as if Done were pressed on the name field before the details are
                    // loaded.
                    name.onEditorAction(EditorInfo.IME_ACTION_DONE);

                    for (int m = 0; m < jsonObject.optJSONArray("data").length(); m++) {

                        if (jsonObject.optJSONArray("data").optJSONObject(m).optString("name").
                                equalsIgnoreCase(selection)) {

                            bpartnerid = jsonObject.optJSONArray("data").optJSONObject(m).optString("bpartnerid");
                            isUpdate = true;

                            try {
                                sp.removeData("CART");
                            } catch (Exception ex) {
                            }

                            getCustomerDetail(bpartnerid);

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    private void getCustomerDetail(String bpartnerid) {
        try {
            service.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomerDetails",
                    new JSONObject().put("bpartnerid", bpartnerid), true);
        } catch (Exception e) {
        }

    }

    /**
     * Copies each non-empty value from "custDetails" into its field. Empty values leave the field
     * as it was, so text from a customer picked earlier can remain. It then selects the route
     * whose id matches "routeid".
     */
    public void setCustomerDetails(JSONObject jsonObject) {
        try {

            if (!(DataValidation.isNullString(jsonObject.optJSONObject("custDetails").optString("address"))))
                address.setText(jsonObject.optJSONObject("custDetails").optString("address"));

            if (!(DataValidation.isNullString(jsonObject.optJSONObject("custDetails").optString("phone"))))
                mobnumber.setText(jsonObject.optJSONObject("custDetails").optString("phone"));

            if (!(DataValidation.isNullString(jsonObject.optJSONObject("custDetails").optString("contactname"))))
                contactname.setText(jsonObject.optJSONObject("custDetails").optString("contactname"));

            if (!(DataValidation.isNullString(jsonObject.optJSONObject("custDetails").optString("gstin"))))
                gstin.setText(jsonObject.optJSONObject("custDetails").optString("gstin"));

            if (!(DataValidation.isNullString(jsonObject.optJSONObject("custDetails").optString("panno"))))
                pannumber.setText(jsonObject.optJSONObject("custDetails").optString("panno"));

            if (!(DataValidation.isNullString(jsonObject.optJSONObject("custDetails").optString("aadhaar"))))
                aadhaar.setText(jsonObject.optJSONObject("custDetails").optString("aadhaar"));

            // If setRoute never ran, routeArray is null and toString() throws; the outer catch
            // then ends the method, after the text fields have already been filled.
            if (!(DataValidation.isNullString(routeArray.toString())))
                try {
                    for (int i = 0; i < routeArray.length(); i++) {
                        // The match is selected at spinner row i + 1; a "routeid" equal to
                        // routeArray[1]'s id selects row 2.
                        if (jsonObject.optJSONObject("custDetails").optString("routeid").equals(routeArray.optJSONObject(i).optString("id"))) {
                            route.setSelection(i + 1);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks fields in a fixed order and reports only the first failure: name, contact name,
     * mobile, address, then route. A failed text field gets focus and an error message, while the
     * route placeholder (row 0) gets a toast. GSTIN, PAN and Aadhaar are not checked.
     */
    public boolean validateFields() {
        boolean valid = false;
        if (DataValidation.isNullString(name.getText().toString())) {
            name.requestFocus();
            name.setError(getResources().getString(R.string.nameerror));
        } else if (DataValidation.isNullString(contactname.getText().toString())) {
            contactname.requestFocus();
            contactname.setError(getResources().getString(R.string.custnameerror));
        } else if (DataValidation.isNullString(mobnumber.getText().toString())) {
            mobnumber.requestFocus();
            mobnumber.setError(getResources().getString(R.string.mobnumbererror));
        } else if (DataValidation.isNullString(address.getText().toString())) {
            address.requestFocus();
            address.setError(getResources().getString(R.string.addresserror));
        } else if (route.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.routeerror), Toast.LENGTH_SHORT).show();

        } else {
            valid = true;
        }

        return valid;
    }
}
