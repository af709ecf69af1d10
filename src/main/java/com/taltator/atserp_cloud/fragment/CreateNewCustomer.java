/*
 * Collects a new business partner's details in a form and posts them to the server. On view
 * creation it requests the organization's sales regions. setRoute, given the returned array, fills
 * the route spinner with a placeholder followed by those regions, and picking an entry records its
 * id in routeid. The create button runs validateFields, which stops at the first empty required
 * field or an unselected route. Only when validation passes does createCustomer build the JSON
 * body and post it to createBpartner.
 */
package com.taltator.atserp_cloud.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class CreateNewCustomer extends Fragment{

    View view;
    CallWebService service;
    Button btncreate;
    AutoCompleteTextView name;
    EditText mobnumber, address,contactname,gstin,pannumber,aadhaar;
    Spinner route;
    SharedPref sp;
    JSONArray routeArray;
    /**
     * Id of the chosen route. It keeps its previous value when the placeholder or an unusable
     * position is picked.
     */
    String routeid ="";
    String bpartnerid ="";
    /**
     * isUpdate and bpartnerid are sent exactly as held here; no method in this class reassigns
     * them.
     */
    boolean isUpdate = false;

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.newcustomer, null);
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
        view = inflater.inflate(R.layout.newcustomer,container,false);
        service = new CallWebService(getActivity());
        Home.mToolbar.setTitle("New Customer");
        btncreate = (Button) view.findViewById(R.id.createcustomer);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        name = (AutoCompleteTextView) view.findViewById(R.id.name);
        mobnumber = (EditText)view.findViewById(R.id.number);
        contactname = (EditText)view.findViewById(R.id.contactname);
        address = (EditText)view.findViewById(R.id.address);
        gstin=(EditText)view.findViewById(R.id.gstin);
        pannumber=(EditText)view.findViewById(R.id.panno);
        aadhaar = (EditText) view.findViewById(R.id.aadhar);
        route =(Spinner) view.findViewById(R.id.routelist);
        // The route request goes out before the listener is attached; the spinner has no adapter
        // until setRoute runs.
        callroutes();
        route.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                  // At position 0, optJSONObject(-1) returns null and optString throws; a null
                  // routeArray before setRoute throws too. The empty catch then leaves routeid
                  // unchanged. Otherwise position p maps to routeArray index p-1, so position 2
                  // selects element 1.
                  try{
                      // position 0 is the "Select a route" placeholder
                      routeid = routeArray.optJSONObject(position - 1).optString("id");
                  }catch(Exception e){

                  }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btncreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               createCustomer();
            }
        });

      return view;
    }

    public void callroutes(){
        try{
            SharedPref sp =new SharedPref(getActivity());
            // Takes organizationId from the stored "USERDATA" JSON. If that text does not parse,
            // the constructor throws and no request is sent.
            JSONObject userData = new JSONObject(sp.readString("USERDATA"));
            String organization = userData.optString("organizationId");

            // Requests SalesRegion records whose organization equals that id. The id is spliced
            // inside single quotes in the _where clause.
            service.makeJsonObjectRequestGet("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/SalesRegion?_where=organization='"+quoteLiteral(organization)+"'",new JSONObject(),true);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private static String quoteLiteral(String value){
        // Doubles each single quote so the value stays one quoted literal in the where clause, for
        // example ab'c becomes ab''c; null becomes an empty string.
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * The placeholder sits at position 0, so spinner position p corresponds to routeArray index
     * p-1.
     */
    public void setRoute(JSONArray array){
        routeArray = array;
        ArrayList<String> routeNames=new ArrayList<>();
        routeNames.add("Select a route");

        for(int i=0;i<routeArray.length();i++){
            routeNames.add(routeArray.optJSONObject(i).optString("name"));
        }

        ArrayAdapter<String> routeAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, routeNames);
        route.setAdapter(routeAdapter);
    }

    public void createCustomer(){
         if(validateFields()){
             // The success message is stored on Home before the request is sent.
             Home.messageForCustomer = getResources().getString(R.string.custcreated);
             try{
                 JSONObject json =new JSONObject();
                 json.put("name",name.getText().toString());
                 json.put("contactname",contactname.getText().toString());
                 json.put("phone",mobnumber.getText().toString());
                 json.put("gstno",gstin.getText().toString());
                 json.put("panno",pannumber.getText().toString());
                 // routeid comes from the spinner listener; validateFields has already rejected
                 // the placeholder position.
                 json.put("routeId",routeid);
                 json.put("addressLine",address.getText().toString());
                 json.put("aadhaar",aadhaar.getText().toString());
                 json.put("isUpdate",isUpdate);
                 json.put("bpartnerid",bpartnerid);


                 service.makeJsonObjectRequestPost(Constants.BASE_URL + "createBpartner",json,true);
             }catch (Exception e){
                     e.printStackTrace();
             }
         }
    }


    private void getCustomerData() {
        try{
            // Posts a body holding only isUpdate true to the getCustomer endpoint.
            service.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomer",new JSONObject().put("isUpdate",true),true);
        }catch (Exception e){

        }
    }

    private void getCustomerDetail(String bpartnerid) {
        try{
            // Posts the given bpartnerid to the getCustomerDetails endpoint.
            service.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomerDetails",new JSONObject().put("bpartnerid",bpartnerid),true);
        }catch (Exception e){

        }

    }

    public void setCustomerDetails(JSONObject jsonObject){
    }


    /**
     * Checks name, contact name, mobile number, address and route in that order and stops at the
     * first failure. A failing text field takes focus and gets its error from string resources,
     * while a route left on the placeholder only shows a toast. It returns true only when all five
     * checks pass; the GST, PAN and Aadhaar fields are optional.
     */
    public boolean validateFields(){
        boolean isvalid =false;
        if(DataValidation.isNullString(name.getText().toString())){
            name.requestFocus();
            name.setError(getResources().getString(R.string.nameerror));
        }else if(DataValidation.isNullString(contactname.getText().toString())){
            contactname.requestFocus();
            contactname.setError(getResources().getString(R.string.custnameerror));
        }else if(DataValidation.isNullString(mobnumber.getText().toString())){
            mobnumber.requestFocus();
            mobnumber.setError(getResources().getString(R.string.mobnumbererror));
        }else if(DataValidation.isNullString(address.getText().toString())){
            address.requestFocus();
            address.setError(getResources().getString(R.string.addresserror));
        }else if(route.getSelectedItemPosition()==0){
            Toast.makeText(getActivity(), getResources().getString(R.string.routeerror), Toast.LENGTH_SHORT).show();
        }else{
            isvalid =true;
        }
        return isvalid;
    }
}
