/*
 * Shows the dashboard as a three-column grid of menu folders built from the menu JSON cached in
 * SharedPref under MENU. onCreateView inflates the layout, clears PRODUCT_INFO and resets Home's
 * shared customerDetails, jsonArrayData and flag, then parses the cached menu and hands it to
 * setMenu. setMenu takes data.folderList from that object, sets an AdapterDashboardListItem over
 * it and writes the object back to MENU. onStop hides the soft keyboard.
 */
package com.taltator.atserp_cloud.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.adapter.AdapterDashboardListItem;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.SharedPref;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewDashboardFragment extends Fragment {


    TextView no_data;
    CardView userLayout;
    JSONArray jsonArray, result;
    RecyclerView recyclerView;
    String studenId = "";
    private GridLayoutManager mLayoutManager;
    View view;
    CallWebService service;
    SharedPref sp;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates new_dashboard_fragment into the view field with no parent; the grid wired in
        // onCreateView, which uses dashboard_fragment, stays on screen.
        view = inflater.inflate(R.layout.new_dashboard_fragment, null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dashboard_fragment, container, false);

        sp = new SharedPref(getActivity());
        service=new CallWebService(getActivity());

        no_data=(TextView) view.findViewById(R.id.no_data);
        userLayout=(CardView) view.findViewById(R.id.card);

        recyclerView = (RecyclerView) view.findViewById(R.id.listjobcard);
        // The grid's own size does not depend on its contents, so item changes need no relayout of
        // the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        Home.mToolbar.setTitle("Dashboard");

        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);

        // Resets state shared through Home's static fields and SharedPref, so data left by a
        // previous screen does not carry over; any failure is ignored.
        try {
            SharedPref.writeString("PRODUCT_INFO","");
            Home.customerDetails=new JSONObject();
            Home.jsonArrayData = new JSONArray();
            Home.flag = "";
        } catch (Exception e) {
        }

        // no_data starts hidden and is shown only if parsing the cached menu throws below.
        recyclerView.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);

        try {
            // If MENU is missing or not valid JSON, the error is logged, the grid stays empty and
            // no_data is shown.
            setMenu(new JSONObject(SharedPref.readString("MENU")));
        } catch (Exception e) {
            e.printStackTrace();
            no_data.setVisibility(View.VISIBLE);

        }

        return view;
    }


    public void setMenu(JSONObject resultset) {
        try {
            jsonArray = new JSONArray();
            // If data is absent, optJSONObject returns null and the call throws into the catch,
            // leaving no adapter set and MENU unchanged; if only folderList is absent, the adapter
            // is given null.
            jsonArray = resultset.optJSONObject("data").optJSONArray("folderList");
            recyclerView.setAdapter(new AdapterDashboardListItem(getActivity(), jsonArray));
            // Stores the same object back under MENU, so the menu that reached the adapter is what
            // the next onCreateView reads.
            SharedPref.writeString("MENU", resultset.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onStop() {
        super.onStop();
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus is null when no view has focus, and getActivity is null once
            // detached; the exception either causes is swallowed.
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }


}
