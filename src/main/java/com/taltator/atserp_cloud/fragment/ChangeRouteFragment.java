/*
 * A fragment that lists the sales routes of the user's organization as radio buttons and posts the
 * chosen one back to the user record. onCreateView requests the routes from a JSON REST service
 * through CallWebService. When offline, it instead builds the list at once from the copy saved
 * under OFFLINE_ROUTE_DATA. setRoutes, which is public, saves the routes, builds the radio group,
 * checks the user's current route and keeps the selected name in radioText. The update button maps
 * radioText back to a route id and posts it as gstSalesroute for the ADUser whose id is read from
 * USERDATA.
 */
package com.taltator.atserp_cloud.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.CheckNetworkConnctivity;
import com.taltator.atserp_cloud.utils.SharedPref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ChangeRouteFragment extends Fragment {
    CallWebService service;
    SharedPref sp;
    AppCompatRadioButton routeButton;
    RadioGroup routeGroup;
    View view;
    LinearLayout lineargroup;
    /**
     * Holds the routes last passed to setRoutes and stays null until then; an update click before
     * that fails inside the outer catch and sends nothing.
     */
    JSONArray jsonArray;
    /**
     * Name of the selected route, set either by the initial check in setRoutes or by the group's
     * change listener.
     */
    String radioText;
    Button btnupdate;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Replaces the view field with an unparented copy of the layout; lineargroup and the
        // button still refer to the views from onCreateView.
        view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.changeroutecard, null);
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
        view = inflater.inflate(R.layout.changeroutecard, container, false);
        lineargroup = (LinearLayout) view.findViewById(R.id.lineargroup);

        service = new CallWebService(getActivity());
        sp = new SharedPref(getActivity());
        Home.mToolbar.setTitle(getResources().getString(R.string.changeroute));


        btnupdate = (Button) view.findViewById(R.id.updateroute);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starts the route request as soon as the view is built, before the click handler and the
        // offline fallback are set up.
        getRoutes();


        btnupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    JSONObject request = new JSONObject();
                    String gstSalesroute = "";
                    try {

                        // Finds the route id by its display name; if names repeat the last match
                        // wins, and with no match an empty gstSalesroute is still sent.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.optJSONObject(i).optString("name").equals(radioText)) {
                                gstSalesroute = jsonArray.optJSONObject(i).optString("id");
                            }
                        }
                        // Body shape: {"data":[{"gstSalesroute":<route
                        // id>,"_entityName":"ADUser","id":<userid>}]}, with userid taken from the
                        // stored USERDATA JSON.
                        request.put("data", new JSONArray().put(new JSONObject().put("gstSalesroute", gstSalesroute).put("_entityName", "ADUser").put("id", new JSONObject(sp.readString("USERDATA")).optString("userid"))));
                        service.makeJsonObjectRequestPost("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/ADUser", request, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }




                } catch (Exception e) {

                }


            }
        });


        try {
            // Cached routes are used only when there is no connection; a stored value that cannot
            // be parsed as a JSON array is printed and the list stays empty.
            if (!CheckNetworkConnctivity.checkConnectivity(getActivity())) {
                setRoutes(new JSONArray(sp.readString("OFFLINE_ROUTE_DATA")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }


    public void getRoutes() {
        try {

            SharedPref sp = new SharedPref(getActivity());
            // Filters SalesRegion with a _where clause that puts the organizationId from stored
            // USERDATA in single quotes; the request body is an empty JSON object.
            service.makeJsonObjectRequestGet("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/SalesRegion?_where=organization=" + "'" + new JSONObject(SharedPref.readString("USERDATA")).optString("organizationId") + "'", new JSONObject(), true);


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void setRoutes(JSONArray routes) {

        // Saving before building means every list shown online also becomes the offline copy for
        // later.
        sp.writeString("OFFLINE_ROUTE_DATA", routes.toString());
        jsonArray = routes;
        try {

            // Each call builds a new RadioGroup and appends it to lineargroup.
            routeGroup = new RadioGroup(getActivity());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            routeGroup.setLayoutParams(layoutParams);

            for (int k = 0; k < routes.length(); k++) {

                final JSONObject route = routes.getJSONObject(k);


                routeButton = new AppCompatRadioButton(getActivity());
                routeButton.setText(route.optString("name"));
                routeButton.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                routeButton.setTextSize(14);
                routeButton.setLayoutParams(layoutParams);
                routeButton.setPadding(10, 0, 10, 0);
                routeButton.setTextColor(Color.parseColor("#000000"));

                // Even rows get a light grey background and odd rows white.
                if (k % 2 == 0) {
                    routeButton.setBackgroundColor(Color.parseColor("#f4f4f4"));
                } else {
                    routeButton.setBackgroundColor(Color.WHITE);
                }

                System.out.println("USER ROUTE : " + new JSONObject(SharedPref.readString("USERDATA")).optString("routeId"));
                System.out.println("SERVER ROUTE : " + route.optString("id"));


                // A 2-pixel TextView divider follows each button inside the group; only the radio
                // buttons take part in checking.
                routeGroup.addView(routeButton);
                TextView divider = new TextView(getActivity());
                divider.setLayoutParams(dividerParams);
                divider.setHeight(2);
                divider.setBackgroundColor(Color.parseColor("#f2f2f2"));
                routeGroup.addView(divider);

                // Pre-checks the user's current route (ids compared ignoring case) and sets
                // radioText by hand. The change listener is attached only after the loop, so it
                // does not run for this check, and an update with no new choice resends the
                // current route.
                if (new JSONObject(SharedPref.readString("USERDATA")).optString("routeId").equalsIgnoreCase(route.optString("id"))) {
                    routeButton.setChecked(true);
                    radioText = route.optString("name");
                }
            }
            lineargroup.addView(routeGroup);
            routeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Looks up the newly checked button by its id and copies its label as the
                    // selection.
                    AppCompatRadioButton rb = (AppCompatRadioButton) routeGroup.findViewById(checkedId);
                    radioText = rb.getText().toString();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
