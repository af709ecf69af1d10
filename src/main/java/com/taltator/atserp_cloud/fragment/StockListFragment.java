/*
 * Lists stock items in a RecyclerView with a live text filter. onCreateView posts a "getStock"
 * request through CallWebService, and the reply is handed to setMenu, which stores the array,
 * shows it and copies it into the static menu_items. Each keystroke in the search box builds a
 * filtered array from the stored list and swaps in a new adapter. ToolbarConfigurer can give a
 * toolbar a back icon that restarts the Home activity.
 */
package com.taltator.atserp_cloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.adapter.Adapter_Stock_Card;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.SharedPref;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockListFragment extends Fragment {

    /**
     * Static copy of the last stock list passed to setMenu, readable from other classes without a
     * reference to this fragment.
     */
    public static JSONArray menu_items;
    View view;
    private LinearLayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    /**
     * jsonArray holds the full stock list from setMenu; result holds the subset matching the
     * current search text.
     */
    JSONArray jsonArray, result;
    Adapter_Stock_Card adapter;
    EditText search;
    FloatingActionButton cart, addItem;
    TextView counter;
    LinearLayout ll_data, ll_no_data;
    SharedPref sp;
    CallWebService service;
    TextView nodata;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        view = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.stock, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.stock, container, false);

        sp = new SharedPref(getActivity());
        service = new CallWebService(getActivity());
        ll_no_data = (LinearLayout) view.findViewById(R.id.ll_no_data);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.stores_list);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Marks on the shared Home state that the current screen is not a sales screen.
        Home.issales = false;

        try {
            // The reply arrives asynchronously, so until setMenu runs jsonArray is null and the
            // list stays empty.
            service.makeJsonObjectRequestPost(Constants.BASE_URL + "getStock", new JSONObject(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Home.mToolbar.setTitle("Stock");

        search = (EditText) view.findViewById(R.id.search);
        try {
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // Filtering is a case-insensitive substring match on name or price; typing
                    // "50" matches a productprice of "150.00". An item matching both is still
                    // added only once.
                    result = new JSONArray();
                    try {
                        // Before setMenu has supplied data, jsonArray.length() throws
                        // NullPointerException and the catch hides the list.
                        for (int j = 0; j < jsonArray.length(); j++) {
                            if (jsonArray.optJSONObject(j).optString("productname").toLowerCase().
                                    contains(search.getText().toString().toLowerCase())

                                    || jsonArray.optJSONObject(j).optString("productprice").toLowerCase()
                                    .contains(search.getText().toString().toLowerCase())) {
                                result.put(jsonArray.optJSONObject(j));
                            }
                        }

                        // Clearing the search restores the full list instead of showing the empty
                        // result.
                        if (search.getText().length() > 0)
                            adapter = new Adapter_Stock_Card(getActivity(), result);
                        else
                            adapter = new Adapter_Stock_Card(getActivity(), jsonArray);

                        mRecyclerView.setVisibility(View.VISIBLE);
                        mRecyclerView.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any failure the list is hidden and given an empty adapter; the next
                        // successful keystroke makes it visible again.
                        mRecyclerView.setVisibility(View.GONE);
                        adapter = new Adapter_Stock_Card(getActivity(), new JSONArray());
                        mRecyclerView.setAdapter(adapter);

                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        } catch (Exception ex) {
        }

        return view;
    }

    /**
     * Entry point for the stock reply. It must be called after onCreateView because it uses
     * mRecyclerView.
     */
    public void setMenu(JSONArray stock) {
        try {
            jsonArray = new JSONArray();
            // This discards the array built on the line above; jsonArray now refers to the
            // caller's array itself.
            jsonArray = stock;
            adapter = new Adapter_Stock_Card(getActivity(), jsonArray);
            mRecyclerView.setAdapter(adapter);
            getMenuSearchJson(jsonArray);
        } catch (Exception e) {
            // Repeats the same steps outside any try, so an exception thrown here reaches the
            // caller.
            e.printStackTrace();
            jsonArray = stock;
            adapter = new Adapter_Stock_Card(getActivity(), jsonArray);
            mRecyclerView.setAdapter(adapter);
            getMenuSearchJson(jsonArray);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Copies element by element into a fresh array, so menu_items is a separate array holding the
     * same JSONObject instances.
     */
    private void getMenuSearchJson(JSONArray jsonArray) {
        try {
            menu_items = new JSONArray();
            System.out.println("ength:" + jsonArray.length());
            for (int k = 0; k < jsonArray.length(); k++) {
                menu_items.put(jsonArray.optJSONObject(k));
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("JSON DATA EX: " + menu_items.toString());
        }
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the enclosing fragment as
     * well as to the activity.
     */
    public class ToolbarConfigurer implements View.OnClickListener {
        private Activity activity;

        /**
         * The back icon and its listener are set only when displayHomeAsUpEnabled is true;
         * otherwise the toolbar is left untouched.
         */
        public ToolbarConfigurer(Activity activity, Toolbar toolbar, boolean displayHomeAsUpEnabled) {
            /*
             * Save local reference to activity.
             */
            this.activity = activity;

            /*
             * Conditionally configure toolbar.
             */
            if (displayHomeAsUpEnabled) {
                /*
                 * Set icon to indicate toolbar is navigational.
                 */
                toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

                /*
                 * Register listener for when toolbar navigation button is clicked.
                 */
                toolbar.setNavigationOnClickListener(this);
            }
        }

        /**
         * Back navigation finishes the current Home instance and starts a fresh Home with a
         * slide-from-left animation instead of popping a back stack; the activity saved in the
         * constructor is not used here.
         */
        @Override
        public void onClick(View v) {
            /*
             * Finish hosting activity.
             */
            Home.getInstance().finish();

            Intent i = new Intent(Home.getInstance(), Home.class);
            Home.getInstance().startActivity(i);
            Home.getInstance().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

}
