/*
 * Shows the signed-in user's menu as a two-column grid, built from the user data JSON saved in
 * SharedPref under "USERDATA". onCreateView clears the shared fields held on Home, sets the
 * toolbar title, prepares the RecyclerView, and then calls setMenu. setMenu hands the "menu" array
 * to AdapterDashboardListItem. onStop hides the soft keyboard when the fragment leaves the screen.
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

public class DashboardFragment extends Fragment {

    CardView userLayout;
    View view;
    CallWebService service;
    SharedPref sp;
    RecyclerView recyclerView;
    JSONArray result;
    TextView no_data;
    String studenId = "";
    private GridLayoutManager mLayoutManager;
    JSONArray jsonArray;

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.new_dashboard_fragment, null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup paramViewGroup, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.new_dashboard_fragment, paramViewGroup, false);
        sp = new SharedPref(getActivity());
        service = new CallWebService(getActivity());

        // Resets the customer details, data array and flag held statically on Home, so state set
        // by another screen (GoodsReturn sets the flag to "GRR") does not carry into this one.
        try {
            Home.customerDetails = new JSONObject();
            Home.jsonArrayData = new JSONArray();
            Home.flag = "";
        } catch (Exception e) {
        }
        no_data = (TextView) view.findViewById(R.id.no_data);
        userLayout = (CardView) view.findViewById(R.id.card);
        recyclerView = (RecyclerView) view.findViewById(R.id.listjobcard);
        recyclerView.setHasFixedSize(true);

        Home.mToolbar.setTitle("Dashboard");
        // Two spans per row, so menu items are laid out as a two-column grid.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);
        try {
            setMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    public void setMenu() {
        try {
            // If USERDATA is missing or is not valid JSON, the exception is printed and no adapter
            // is set, so the grid stays empty. If "menu" is absent, optJSONArray yields null and
            // that null is passed to the adapter.
            JSONObject userData = new JSONObject(sp.readString("USERDATA"));
            jsonArray = userData.optJSONArray("menu");
            recyclerView.setAdapter(new AdapterDashboardListItem(getActivity(), jsonArray));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // getCurrentFocus returns null when no view has focus; the resulting exception is
        // swallowed along with any other, so stopping the fragment never fails here.
        try {

            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }
}
