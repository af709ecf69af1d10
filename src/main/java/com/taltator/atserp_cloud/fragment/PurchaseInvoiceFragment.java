/*
 * Lets the user pick a vendor from a partner list, fetched from the server or read from a cached
 * preference, then shows that partner's address, phone, GSTIN and balance and a product list that
 * grows ten rows at a time as the page is scrolled to its end. Products can be narrowed by a text
 * search on name or price or by a category picked from a second dropdown; allProducts keeps the
 * full list, result holds the filtered one, and isSearch tells the pager which one to read. Cart
 * contents live in the "PURCHASE_CART" shared preference, which picking a vendor or category
 * clears and the toolbar counter reads back. For printing, makeFiletxt builds a 32-column text
 * receipt into strContent and a file, showDialog leads through enabling Bluetooth and choosing a
 * device, and mHandler sends strContent once the connection reports connected.
 */
package com.taltator.atserp_cloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.DeviceListActivity;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.adapter.Adapter_Menu_Card1;
import com.taltator.atserp_cloud.adapter.Adapter_OrderItems_Card;
import com.taltator.atserp_cloud.dialogbox.OrderItemList;
import com.taltator.atserp_cloud.utils.BluetoothService;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.CheckNetworkConnctivity;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.DataValidation;
import com.taltator.atserp_cloud.utils.SharedPref;
import com.taltator.atserp_cloud.utils.Utility;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Bluetooth request codes, the print buffer and the paging state belong to each instance,
 * while menu_items, optJsonArray, dialogorder, tempJson and mService are static and so are shared
 * by every instance of this fragment.
 */
public class PurchaseInvoiceFragment extends Fragment {
    AutoCompleteTextView orderList;
    /**
     * Static; getMenuSearchJson refills it with the entries of the array it is given.
     */
    public static JSONArray menu_items;
    Parcelable state;
    View view;
    LinearLayout orderListLayout;
    String bpartnerid;

    ImageView balOroutstandig;
    AutoCompleteTextView customerName;
    TextView txt_custAddress, txt_mobile, txt_gst, no_data, txt_contactname, balanceamt;
    InputMethodManager imm;
    Animation slideDown, slideLeft;
    SharedPref sp;
    /**
     * Filtered product list built by the search box or the category picker; getNextListItem cuts
     * its pages from this array while isSearch is true.
     */
    JSONArray result;
    /**
     * Static, and reset to an empty array by each onCreateView.
     */
    public static JSONArray optJsonArray;
    String mobile, gstin, address;
    /**
     * Partner entry picked from the vendor dropdown; offline it is handed as is to
     * setCustomerDetails.
     */
    JSONObject selectedPartner;
    CallWebService webService;
    /**
     * Holds the last object passed to setCustomerDetails.
     */
    JSONObject jsonObjectData;
    ProgressBar progress;
    LinearLayout balance, userLayout, vehicleLayout;
    /**
     * Full product list of the chosen partner; setMenu replaces it only while isSearch is false,
     * so filtering does not lose it.
     */
    JSONArray allProducts;
    RecyclerView mProductList;
    private CustomGridLayoutManager mLayoutManager;
    EditText searchproduct, vehicleNo, noteDescription;
    /**
     * totalItemCount, firstVisiblesItems and visibleItemCount are refreshed from the layout
     * manager on each scroll to the bottom; next_page is the start index of the last page asked
     * for and grows in steps of 10.
     */
    int totalItemCount = 1, firstVisiblesItems = 0, next_page = 0;
    /**
     * Gate that blocks another page request until getMenu or getNotify sets it back to true.
     */
    boolean canLoadMoreData = true;
    int finalI = 0;
    Adapter_OrderItems_Card adapter;
    Adapter_Menu_Card1 productAdapter, adapter2;
    boolean isSearch = false;
    NestedScrollView mScrollView;
    /**
     * Read from custDetails in the online branch of setCustomerDetails; null until such a reply
     * has been shown.
     */
    String priceListVersionId = null;
    /**
     * Rows shown so far; setMenu empties it and each later page is appended to it.
     */
    JSONArray loadedProducts;
    int visibleItemCount;
    LinearLayout slider;
    AlertDialog alertDialog;
    ImageView search, hideShow;
    BluetoothDevice con_dev = null;
    public static OrderItemList dialogorder;
    public static JSONObject tempJson = null;
    /**
     * Static; each showDialog call replaces it with a new service that reports to mHandler.
     */
    public static BluetoothService mService = null;
    /**
     * Request codes that onActivityResult uses to tell the device picker's result from the
     * enable-Bluetooth result.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * strContent holds the last receipt built; makeFiletxt clears it before building the next.
     */
    StringBuilder strContent = new StringBuilder();
    /**
     * Set in showDialog; onActivityResult resolves the chosen address through it, so showDialog
     * must have run first.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * cartView, counter and itemCart are bound in onCreateOptionsMenu; until then updateCounter
     * fails inside its own catch.
     */
    private MenuItem itemCart;
    private View cartView;
    private TextView counter;
    /**
     * True while the product search box takes the place of the vendor field; the search and
     * hideShow icons both flip it.
     */
    boolean isSearchViewVisible = false;
    AutoCompleteTextView category_name;

    /**
     * Inflates a fresh copy of the layout into the view field with no parent and asks again for
     * options menu callbacks.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.sales_fragment, null);
        setHasOptionsMenu(true);
    }

    /**
     * Registers for onCreateOptionsMenu so that the cart item and its counter get built.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds the views, resets the per-view JSON state and starts the vendor load; the
        // listeners registered below share allProducts, result and isSearch with setMenu and
        // getNextListItem.
        view = inflater.inflate(R.layout.sales_fragment, container, false);
        // Home.mToolbar is static, so the title is set on the activity's toolbar directly.
        Home.mToolbar.setTitle(getResources().getString(R.string.purchase_invoice));
        jsonObjectData = new JSONObject();
        sp = new SharedPref(getActivity());
        // A recreated fragment therefore starts from an empty static optJsonArray.
        optJsonArray = new JSONArray();
        allProducts = new JSONArray();
        mScrollView = (NestedScrollView) view.findViewById(R.id.scrollbar);
        userLayout = (LinearLayout) view.findViewById(R.id.userLayout);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slideLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        txt_custAddress = (TextView) view.findViewById(R.id.cust_address);
        imm.hideSoftInputFromWindow(txt_custAddress.getWindowToken(), 0);
        txt_mobile = (TextView) view.findViewById(R.id.mobile);
        imm.hideSoftInputFromWindow(txt_mobile.getWindowToken(), 0);
        txt_gst = (TextView) view.findViewById(R.id.gst);
        imm.hideSoftInputFromWindow(txt_gst.getWindowToken(), 0);
        no_data = (TextView) view.findViewById(R.id.no_data);
        txt_contactname = (TextView) view.findViewById(R.id.contactname);
        txt_contactname.setHint("Vendor name");
        imm.hideSoftInputFromWindow(txt_contactname.getWindowToken(), 0);
        balanceamt = (TextView) view.findViewById(R.id.balanceamt);
        balance = (LinearLayout) view.findViewById(R.id.balance);
        slider = (LinearLayout) view.findViewById(R.id.slider);
        webService = new CallWebService(getActivity());
        search = (ImageView) view.findViewById(R.id.search);
        balOroutstandig = (ImageView) view.findViewById(R.id.balOroutstandig);
        hideShow = (ImageView) view.findViewById(R.id.hideShow);
        vehicleLayout = (LinearLayout) view.findViewById(R.id.vehicle);
        vehicleNo = (EditText) view.findViewById(R.id.vehicleNumber);
        imm.hideSoftInputFromWindow(vehicleNo.getWindowToken(), 0);
        noteDescription = (EditText) view.findViewById(R.id.noteDesc);
        imm.hideSoftInputFromWindow(noteDescription.getWindowToken(), 0);
        customerName = (AutoCompleteTextView) view.findViewById(R.id.cust_name);
        imm.hideSoftInputFromWindow(customerName.getWindowToken(), 0);
        category_name = (AutoCompleteTextView) view.findViewById(R.id.cat_name);
        imm.hideSoftInputFromWindow(category_name.getWindowToken(), 0);
        orderListLayout = (LinearLayout) view.findViewById(R.id.orderList);
        orderList = (AutoCompleteTextView) view.findViewById(R.id.order_list);
        imm.hideSoftInputFromWindow(orderList.getWindowToken(), 0);
        mProductList = (RecyclerView) view.findViewById(R.id.product_list);
        mProductList.setHasFixedSize(true);
        // The paging counts read in the scroll listener of getMenu come from this manager.
        mLayoutManager = new CustomGridLayoutManager(getActivity());
        mProductList.setLayoutManager(mLayoutManager);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Home.flag and, further down, Home.issales are static, so the values set here stay in
        // place after this fragment is gone.
        Home.flag = "PurchasePayment";
        orderListLayout.setVisibility(View.VISIBLE);
        // Online, the vendor list is requested from the server; offline, it is read from the
        // CUSTOMER_INFO preference, but only when USERDATA has isoffline set, otherwise a toast
        // asks for a connection.
        if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
            getCustomerData();
        } else {
            try {
                // Unparsable USERDATA or CUSTOMER_INFO text ends in the JSONException catch, and
                // the vendor dropdown then gets no adapter.
                JSONObject userData = new JSONObject(sp.readString("USERDATA"));
                if (userData.optBoolean("isoffline")) {
                    JSONObject jsonObject = new JSONObject(sp.readString("CUSTOMER_INFO"));
                    setCustomerData(jsonObject);
                } else {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Home.issales = true;
        customerName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                try {
                    // Emptying the vendor field undoes a selection: the product list and partner
                    // fields are cleared, the balance row hidden and the cart removed, then the
                    // counter is refreshed.
                    if (customerName.getText().toString().length() == 0) {
                        System.out.println("lll");
                        mProductList.setAdapter(null);
                        txt_gst.setText("");
                        txt_custAddress.setText("");
                        txt_mobile.setText("");
                        balance.setVisibility(View.GONE);
                        // The cart belongs to one vendor, so it is dropped as soon as no vendor is
                        // named.
                        sp.removeData("PURCHASE_CART");
                        updateCounter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        category_name.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                try {
                    // Clearing the category restores the full product list from its first page.
                    if (category_name.getText().toString().length() == 0) {
                        isSearch = false;

                        setMenu(allProducts, 0);
                        mProductList.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchproduct = (EditText) view.findViewById(R.id.searchproduct);
        try {

            searchproduct.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The filter is rebuilt from allProducts on every keystroke, so deleting
                    // characters widens it again.
                    result = new JSONArray();
                    try {

                        for (int j = 0; j < allProducts.length(); j++) {
                            // Matching is a case-insensitive substring test on the name or on the
                            // price text; typing 10 keeps a product priced 110.00 as well as one
                            // whose name contains 10.
                            if (allProducts.optJSONObject(j).optString("productname").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())
                                    || allProducts.optJSONObject(j).optString("productprice").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())) {
                                result.put(allProducts.optJSONObject(j));
                            }
                        }

                        // isSearch must be true before setMenu runs, or setMenu would overwrite
                        // allProducts with the filtered array.
                        if (searchproduct.getText().length() > 0) {
                            isSearch = true;
                            setMenu(result, 0);
                            // With zero matches getNextListItem has already shown its
                            // no-more-items toast and the no_data view; these lines hide the list
                            // for that case as well.
                            if (result.length() <= 0) {
                                mProductList.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }
                        } else {
                            isSearch = false;
                            setMenu(allProducts, 0);
                            mProductList.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // After an error the list is redrawn from the full product set, and
                        // getMenu switches the views back when that set has rows.
                        e.printStackTrace();
                        no_data.setVisibility(View.VISIBLE);
                        mProductList.setVisibility(View.GONE);

                        isSearch = false;
                        setMenu(allProducts, 0);
                    }


                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Toggles between the vendor header and the product search box; closing the search resets
        // isSearch and reloads the full list, while opening it only swaps which views are visible.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isSearchViewVisible) {
                        searchproduct.setHint("search");
                        searchproduct.setVisibility(View.GONE);
                        customerName.setVisibility(View.VISIBLE);
                        search.setImageResource(R.drawable.searchnew);
                        hideShow.setImageResource(R.drawable.up_arow);
                        slider.setVisibility(View.VISIBLE);
                        // The slider comes back with the slide-down animation, while hiding it is
                        // instant.
                        slider.startAnimation(slideDown);

                        isSearchViewVisible = false;
                        isSearch = false;
                        setMenu(allProducts, 0);

                    } else {
                        customerName.setVisibility(View.GONE);
                        slider.setVisibility(View.GONE);
                        search.setImageResource(R.drawable.close);
                        hideShow.setImageResource(R.drawable.down_arow);
                        searchproduct.setVisibility(View.VISIBLE);
                        isSearchViewVisible = true;


                    }
                } catch (Exception e) {

                }
            }
        });
        // Same toggle as the search icon, so either icon can open or close the search box.
        hideShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (isSearchViewVisible) {
                        searchproduct.setHint("search");

                        searchproduct.setVisibility(View.GONE);
                        customerName.setVisibility(View.VISIBLE);
                        search.setImageResource(R.drawable.searchnew);
                        hideShow.setImageResource(R.drawable.up_arow);
                        slider.setVisibility(View.VISIBLE);
                        isSearchViewVisible = false;
                        isSearch = false;
                        slider.startAnimation(slideDown);
                        setMenu(allProducts, 0);


                    } else {
                        customerName.setVisibility(View.GONE);
                        slider.setVisibility(View.GONE);
                        search.setImageResource(R.drawable.close);
                        searchproduct.setVisibility(View.VISIBLE);
                        hideShow.setImageResource(R.drawable.down_arow);
                        isSearchViewVisible = true;
                    }
                } catch (Exception e) {
                }
            }
        });

        vehicleNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change copies the whole field text into the static
                // SalesFragment.vehicleNumber.
                SalesFragment.vehicleNumber = vehicleNo.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        noteDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change copies the whole note text into the static
                // SalesFragment.OrderDescription.
                SalesFragment.OrderDescription = noteDescription.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        return view;
    }


    /**
     * Builds a new static menu_items array holding the entries of products in order; an exception
     * leaves menu_items with the entries put so far.
     */
    private void getMenuSearchJson(JSONArray products) {
        try {
            menu_items = new JSONArray();
            System.out.println("ength:" + products.length());
            for (int k = 0; k < products.length(); k++) {
                menu_items.put(products.optJSONObject(k));
            }
        } catch (Exception exx) {
            exx.printStackTrace();
            System.out.println("JSON DATA EX: " + menu_items.toString());
        }
    }


    /**
     * address, mobile and gstin hold the last values set by setCustomerDetails.
     * Home.customerDetails is static, so the details are applied again even after this fragment is
     * recreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // When Home.customerDetails is null, setCustomerDetails stops in its catch right after
            // resetting Home.outstandingAmt, so these three saved values stay on screen.
            txt_custAddress.setText(address);
            txt_mobile.setText(mobile);
            txt_gst.setText(gstin);
            setCustomerDetails(Home.customerDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the cart action and sets its badge to the entry count of the stored PURCHASE_CART
     * array, so a cart of 3 lines shows 3. A missing value hides the cart view, while a stored
     * empty array changes nothing and the earlier state stays.
     */
    public void updateCounter() {
        try {
            if (!DataValidation.isNullString(sp.readString("PURCHASE_CART"))) {
                if (new JSONArray(sp.readString("PURCHASE_CART")).length() > 0) {
                    cartView.setVisibility(View.VISIBLE);
                    itemCart.setVisible(true);
                    counter.setText(String.valueOf(new JSONArray(sp.readString("PURCHASE_CART")).length()));
                    counter.setVisibility(View.VISIBLE);
                }
            } else {
                cartView.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        try {
            // The cart item starts hidden, and updateCounter then decides from the stored cart
            // whether to show it.
            cartView = menu.findItem(R.id.cart).getActionView();
            counter = (TextView) cartView.findViewById(R.id.list_count);
            itemCart = menu.findItem(R.id.cart).setVisible(false);
            updateCounter();
            cartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cart key is read again at click time, so items added after the menu was
                    // built still count.
                    if (!DataValidation.isNullString(sp.readString("PURCHASE_CART"))) {
                        FragmentTransaction fragmentTransaction;
                        // The arguments tell OrderReviewFragment which cart key to read, that
                        // discounts are hidden and which server method to call; the new fragment
                        // is also kept in the static Home.orderReviewFragment.
                        Fragment fragment = new OrderReviewFragment();
                        Home.orderReviewFragment = (OrderReviewFragment) fragment;
                        Bundle args = new Bundle();
                        args.putString("CART", "PURCHASE_CART");
                        args.putString("IS_SHOW_DISCOUNT","N");
                        args.putString("CALL_METHOD", "createPurchaseInvoice");
                        fragment.setArguments(args);
                        fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                        // commitAllowingStateLoss lets the swap go ahead even after the activity
                        // has saved its state, accepting that the transaction is not part of that
                        // saved state.
                        fragmentTransaction.commitAllowingStateLoss();

                    } else {
                        Toast.makeText(getActivity(), "Please add item in cart", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // Item handling is left to the base class.
        return super.onOptionsItemSelected(item);
    }

    public void setCustomerData(JSONObject jsonObject) {

        // Expects an object whose data array holds partner entries with name, bpartnerid and an
        // optional color; names are upper-cased for the dropdown, so the click handler matches
        // them back with equalsIgnoreCase.
        ArrayList<String> customerNames = new ArrayList<String>();
        ArrayList<String> colorCode = new ArrayList<String>();
        for (int i = 0; i < jsonObject.optJSONArray("data").length(); i++) {
            customerNames.add(jsonObject.optJSONArray("data").optJSONObject(i).optString("name").toUpperCase());
            try {
                if (DataValidation.isNullString(jsonObject.optJSONArray("data").optJSONObject(i).optString("color"))) {
                    colorCode.add("#000000");
                    System.out.println("NO COLOR" + i);
                } else {
                    colorCode.add(jsonObject.optJSONArray("data").optJSONObject(i).optString("color"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                colorCode.add("#000000");
            }
        }
        customerName.setTextColor(Color.RED);
        // A threshold of 1 starts suggestions after the first typed character, and the touch
        // listener below opens the list without any typing.
        customerName.setThreshold(1);
        customerName.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, customerNames));
        customerName.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                customerName.showDropDown();
                customerName.requestFocus();
                // Returning false lets the field handle the touch as usual, so focus and cursor
                // still work.
                return false;
            }
        });
        slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        customerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long rowId) {
                // The selection is the upper-cased name, which is why the loop below compares
                // ignoring case.
                String selection = (String) parent.getItemAtPosition(position);
                try {
                    selectedPartner = new JSONObject();
                    customerName.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    // The loop does not stop at the first match; with two partners of the same
                    // name, each one triggers its own details step and the last one's bpartnerid
                    // is kept.
                    for (int m = 0; m < jsonObject.optJSONArray("data").length(); m++) {
                        if (jsonObject.optJSONArray("data").optJSONObject(m).optString("name").equalsIgnoreCase(selection)) {
                            bpartnerid = jsonObject.optJSONArray("data").optJSONObject(m).optString("bpartnerid");
                            // The partner id is also copied into the static
                            // SalesFragment.BPartnerId.
                            SalesFragment.BPartnerId = jsonObject.optJSONArray("data").optJSONObject(m).optString("bpartnerid");
                            selectedPartner = jsonObject.optJSONArray("data").optJSONObject(m);
                            try {
                                // A newly picked vendor starts with an empty cart.
                                sp.removeData("PURCHASE_CART");
                            } catch (Exception e) {
                            }
                            if (customerName.getText().length() > 0) {
                                // Online, details come from a getCustomerDetails request; offline,
                                // the dropdown entry itself goes to setCustomerDetails, whose
                                // offline branch reads address, phone, gstin and balance from the
                                // top level of that entry.
                                if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
                                    getCustomerDetail(bpartnerid);
                                } else {
                                    setCustomerDetails(selectedPartner);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        });
    }

    /**
     * Posts a getCustomer request with isCustomer N and isUpdate false; an exception while
     * building or sending it is swallowed.
     */
    private void getCustomerData() {
        try {
            JSONObject request = new JSONObject().put("isUpdate", false).put("isCustomer", "N");
            webService.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomer", request, true);

        } catch (Exception e) {
        }
    }

    /**
     * GETs the product category list from a fixed JSON REST endpoint with an empty request object;
     * failures are ignored here.
     */
    private void getCategoryList() {
        try {
            webService.makeJsonObjectRequestGet("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/ProductCategory", new JSONObject(), true);
        } catch (Exception e) {
        }
    }


    /**
     * Posts the chosen bpartnerid with isInvoice Y and isCustomer N to getCustomerDetails;
     * failures are ignored here.
     */
    private void getCustomerDetail(String bpartnerid) {
        try {
            JSONObject request = new JSONObject().put("bpartnerid", bpartnerid).put("isInvoice", "Y").put("isCustomer", "N");
            webService.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomerDetails", request, true);
        } catch (Exception e) {
        }
    }

    public void setCustomerDetails(JSONObject jsonObject) {
        // Category loading starts for every details object shown, online or not, before any field
        // is filled.
        getCategoryList();
        try {
            // Outstanding resets to 0.0 and is set again only when the balance works out positive,
            // so the receipt's outstanding line adds nothing for a partner in credit.
            Home.outstandingAmt = "0.0";
            jsonObjectData = jsonObject;
            Home.customerDetails = jsonObject;
            // Online replies nest the partner fields in custDetails and carry their own products
            // array; offline objects are flat partner entries and their products come from the
            // PRODUCT_INFO preference.
            if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
                try {
                    priceListVersionId = jsonObject.optJSONObject("custDetails").optString("priceListVersionId");
                } catch (Exception e) {
                    e.printStackTrace();

                }
                txt_custAddress.setText(jsonObject.optJSONObject("custDetails").optString("address"));
                txt_mobile.setText(jsonObject.optJSONObject("custDetails").optString("phone"));
                if (!DataValidation.isNullString(jsonObject.optJSONObject("custDetails").optString("contactname"))) {
                    txt_contactname.setText(jsonObject.optJSONObject("custDetails").optString("contactname"));
                }
                // A partner with a GSTIN gets a locked field showing it; without one the field is
                // cleared and left editable so a number can be typed in.
                if (!DataValidation.isNullString(jsonObject.optJSONObject("custDetails").optString("gstin"))) {
                    txt_gst.setText(jsonObject.optJSONObject("custDetails").optString("gstin"));
                    txt_gst.setFocusableInTouchMode(false);
                    txt_gst.setFocusable(false);
                    txt_gst.setClickable(false);
                    txt_gst.setEnabled(false);
                } else {
                    txt_gst.setText("");
                    txt_gst.setFocusableInTouchMode(true);
                    txt_gst.setFocusable(true);
                    txt_gst.setClickable(true);
                    txt_gst.setEnabled(true);
                    txt_gst.setText(jsonObject.optJSONObject("custDetails").optString("gstin"));
                }
                try {
                    // The online balance is stored with its sign flipped: 250.5 becomes -250.5 and
                    // shows as a credit, while -100 becomes 100.0 and shows as outstanding. A
                    // missing balance reads as NaN, parsing the empty text then throws, and
                    // Home.balanceamt keeps its earlier value.
                    if (jsonObject.optJSONObject("custDetails").optDouble("balance") > 0) {
                        Home.balanceamt = Double.parseDouble("-" + jsonObject.optJSONObject("custDetails").optString("balance"));
                    } else {
                        Home.balanceamt = Double.parseDouble(jsonObject.optJSONObject("custDetails").optString("balance").replace("-", ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("VALUE OF BALANCE : " + Home.balanceamt);
                if (Home.balanceamt > 0) {
                    balance.setVisibility(View.VISIBLE);
                    balOroutstandig.setImageResource(R.drawable.outstanding);
                    // Rounding to two places is for display only; Home.outstandingAmt keeps the
                    // unrounded value.
                    BigDecimal roundedBalance = new BigDecimal(Home.balanceamt).setScale(2, BigDecimal.ROUND_HALF_DOWN);
                    balanceamt.setText(Double.toString(roundedBalance.doubleValue()));
                    Home.outstandingAmt = Double.toString(Home.balanceamt);
                } else if (Home.balanceamt < 0) {
                    balance.setVisibility(View.VISIBLE);
                    balOroutstandig.setImageResource(R.drawable.balance);
                    // A credit is shown without its minus sign.
                    balanceamt.setText(Double.toString(Home.balanceamt).replace("-", ""));
                } else {
                    balance.setVisibility(View.GONE);
                }
                txt_gst.setText(jsonObject.optJSONObject("custDetails").optString("gstin"));
                // These saved strings let onResume put the fields back.
                address = jsonObject.optJSONObject("custDetails").optString("address");
                mobile = jsonObject.optJSONObject("custDetails").optString("phone");
                gstin = jsonObject.optJSONObject("custDetails").optString("gstin");
                // Paging starts from the first page of this reply's products array.
                setMenu(jsonObject.optJSONArray("products"), 0);
            } else {
                txt_custAddress.setText(jsonObject.optString("address"));
                txt_mobile.setText(jsonObject.optString("phone"));
                if (!DataValidation.isNullString(jsonObject.optString("contactname"))) {
                    txt_contactname.setText(jsonObject.optString("contactname"));
                }
                if (!DataValidation.isNullString(jsonObject.optString("gstin"))) {
                    txt_gst.setText(jsonObject.optString("gstin"));
                    txt_gst.setFocusableInTouchMode(false);
                    txt_gst.setFocusable(false);
                    txt_gst.setClickable(false);
                    txt_gst.setEnabled(false);
                } else {
                    txt_gst.setText("");
                    txt_gst.setFocusableInTouchMode(true);
                    txt_gst.setFocusable(true);
                    txt_gst.setClickable(true);
                    txt_gst.setEnabled(true);
                    txt_gst.setText(jsonObject.optString("gstin"));
                }
                // Offline balances keep their sign: 250.5 shows as outstanding and sets
                // Home.outstandingAmt to the raw text, while -40 shows 40.0 as a credit.
                Home.balanceamt = jsonObject.optDouble("balance");
                if (jsonObject.optDouble("balance") > 0) {
                    balance.setVisibility(View.VISIBLE);
                    balOroutstandig.setImageResource(R.drawable.outstanding);
                    balanceamt.setText(Double.toString(jsonObject.optDouble("balance")));
                    Home.outstandingAmt = jsonObject.optString("balance");
                } else if (jsonObject.optDouble("balance") < 0) {
                    balance.setVisibility(View.VISIBLE);
                    balOroutstandig.setImageResource(R.drawable.balance);
                    balanceamt.setText(Double.toString(jsonObject.optDouble("balance")).replace("-", ""));
                } else {
                    balance.setVisibility(View.GONE);
                }
                txt_gst.setText(jsonObject.optString("gstin"));
                address = jsonObject.optString("address");
                mobile = jsonObject.optString("phone");
                gstin = jsonObject.optString("gstin");
                // Offline products are the products array of the first data entry in PRODUCT_INFO;
                // if that preference is missing or malformed, the outer catch ends the method here
                // and the list is not redrawn.
                setMenu(new JSONObject(sp.readString("PRODUCT_INFO")).optJSONArray("data").optJSONObject(0).optJSONArray("products"), 0);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCategoryList(JSONArray catg_List) {

        System.out.println("Category List =>>" + catg_List);
        // Fills the category dropdown with the upper-cased name of each entry, in the same way
        // setCustomerData fills the vendor dropdown.
        ArrayList<String> cat_list = new ArrayList<String>();
        ArrayList<String> colorCode = new ArrayList<String>();
        for (int i = 0; i < catg_List.length(); i++) {
            cat_list.add(catg_List.optJSONObject(i).optString("name").toUpperCase());
            try {
                if (DataValidation.isNullString(catg_List.optJSONObject(i).optString("color"))) {
                    colorCode.add("#000000");
                    System.out.println("NO COLOR" + i);
                } else {
                    colorCode.add(catg_List.optJSONObject(i).optString("color"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                colorCode.add("#000000");
            }
        }
        category_name.setTextColor(Color.GREEN);
        category_name.setThreshold(1);
        category_name.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, cat_list));
        category_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                category_name.showDropDown();
                category_name.requestFocus();
                return false;
            }
        });
        category_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long rowId) {
                String selection = (String) parent.getItemAtPosition(position);
                try {
                    category_name.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    for (int m = 0; m < catg_List.length(); m++) {
                        // The upper-cased label is matched back to the list ignoring case, and as
                        // with vendors the loop runs on after a match.
                        if (catg_List.optJSONObject(m).optString("name").equalsIgnoreCase(selection)) {
                            try {
                                // Picking a category clears the cart too.
                                sp.removeData("PURCHASE_CART");
                            } catch (Exception e) {
                            }
                            // Filtering runs only once a vendor name is present; otherwise the
                            // pick clears the cart and changes nothing else.
                            if (customerName.getText().length() > 0) {

                                result = new JSONArray();
                                try {

                                    if (category_name.getText().length() > 0) {
                                        // With isSearch set, paging reads from result while
                                        // allProducts keeps the full list.
                                        isSearch = true;
                                        for (int j = 0; j < allProducts.length(); j++) {
                                            // A product matches when its catname contains the
                                            // picked text ignoring case, so picking OIL also keeps
                                            // products whose category is HAIR OIL.
                                            if (allProducts.optJSONObject(j).optString("catname").toLowerCase().contains(category_name.getText().toString().toLowerCase())) {
                                                result.put(allProducts.optJSONObject(j));
                                            }
                                        }
                                        setMenu(result, 0);
                                        if (result.length() <= 0) {
                                            mProductList.setVisibility(View.GONE);
                                            no_data.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        isSearch = false;
                                        setMenu(allProducts, 0);
                                        mProductList.setVisibility(View.VISIBLE);
                                        no_data.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isSearch = false;
                                    no_data.setVisibility(View.VISIBLE);
                                    mProductList.setVisibility(View.GONE);
                                    setMenu(allProducts, 0);

                                }

                            }
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        });


    }

    /**
     * Shows a list starting at pageVal. While isSearch is true, allProducts keeps the full list and
     * the filtered list lives in result, so callers set isSearch before calling this.
     */
    public void setMenu(JSONArray products, int pageVal) {

        progress.setVisibility(View.GONE);
        if (!isSearch) {
            // Outside a search this adopts the given array as the full list, so a new partner's
            // products replace the old ones.
            allProducts = products;
        }
        System.out.println("P NEXT PAGE NO :" + allProducts.length());
        // Emptying loadedProducts before the first page makes getMenu treat it as a fresh list
        // rather than an append.
        next_page = pageVal;
        loadedProducts = new JSONArray();
        getNextListItem(next_page);
    }


    @SuppressLint("ClickableViewAccessibility")
    public void getMenu(JSONArray page) {

        try {
            // loadedProducts is empty right after setMenu, so the first page becomes the list as
            // is. Later pages are put at indexes length, length+1 and so on, which appends them.
            if (loadedProducts.length() <= 0) {
                // The first page array itself becomes loadedProducts, so later puts also grow that
                // same array.
                loadedProducts = page;
            } else {
                int j = loadedProducts.length();
                for (int i = 0; i < page.length(); i++) {

                    loadedProducts.put(j, page.optJSONObject(i));
                    j++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Paging reopens once the first page is in place.
        canLoadMoreData = true;
        // An empty first page swaps in the no_data view instead of building an adapter.
        if (page.length() <= 0) {
            no_data.setVisibility(View.VISIBLE);
            mProductList.setVisibility(View.GONE);

        } else {
            no_data.setVisibility(View.GONE);
            mProductList.setVisibility(View.VISIBLE);
            try {
                // The adapter is bound to loadedProducts and to the "PURCHASE_CART" preference key.
                productAdapter = new Adapter_Menu_Card1(getActivity(), loadedProducts, false, "PURCHASE_CART");
                // A new adapter is built on each first page, so switching between the full and the
                // filtered list starts the list over.
                mProductList.setAdapter(productAdapter);
                try {
                    Rect scrollBounds = new Rect();
                    mScrollView.getHitRect(scrollBounds);
                    // Each call that gets rows sets a new scroll listener, which replaces the
                    // earlier one on this NestedScrollView.
                    mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            // load the next page once the user scrolls down to the bottom
                            if (v.getChildAt(v.getChildCount() - 1) != null) {
                                // The bottom counts as reached when scrollY is at least the
                                // content height minus the viewport height: 3000 px of content in
                                // a 1200 px view triggers from scrollY 1800, and only while
                                // scrolling down.
                                if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                                        scrollY > oldScrollY) {
                                    visibleItemCount = mLayoutManager.getChildCount();
                                    totalItemCount = mLayoutManager.getItemCount();
                                    firstVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                                    if (canLoadMoreData) {
                                        // More rows are asked for only when the last adapter row
                                        // is on screen; canLoadMoreData is cleared first and
                                        // reopened by getNotify, and when getNextListItem finds no
                                        // rows left it returns before getNotify, so the gate stays
                                        // shut.
                                        if ((visibleItemCount + firstVisiblesItems) >= totalItemCount) {
                                            canLoadMoreData = false;
                                            // Page starts advance in steps of 10: 0, 10, 20 and so
                                            // on.
                                            next_page = next_page + 10;
                                            // The layout manager state at the moment of loading is
                                            // kept in state.
                                            state = mLayoutManager.onSaveInstanceState();
                                            getNextListItem(next_page);
                                            progress.setVisibility(View.GONE);
                                        }

                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // If the adapter cannot be built, paging restarts from the first page of
                // allProducts.
                setMenu(allProducts, 0);
            }
            progress.setVisibility(View.GONE);
        }


    }

    /**
     * Appends a later page to loadedProducts and hands the whole accumulated list to the existing
     * adapter.
     */
    public void getNotify(JSONArray page) {


        try {

            if (loadedProducts.length() <= 0) {
                loadedProducts = page;
            } else {
                int j = loadedProducts.length();
                for (int i = 0; i < page.length(); i++) {
                    loadedProducts.put(j, page.optJSONObject(i));
                    j++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Paging reopens after the rows have been added.
        canLoadMoreData = true;
        try {
            // If productAdapter is null this call fails inside the catch and the new rows are not
            // shown.
            productAdapter.notifyOnDataChanged(loadedProducts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progress.setVisibility(View.GONE);


    }


    private void getNextListItem(int next_page) {

        try {
            JSONArray page = new JSONArray();
            JSONArray source;
            // During a search the page is cut from the filtered result; otherwise allProducts, the
            // full product list, is used.
            if (isSearch) {
                source = result;
            } else {
                source = allProducts;
            }

            System.out.println("1P NEXT PAGE NO :" + next_page);
            // A page is ten rows. With 25 source rows, start 0 takes rows 0 to 9; start 20 gives
            // nxt 30, finalLen 10-(30-25)=5 and rows 20 to 24; start 30 gives finalLen -5 and ends
            // with the toast.
            int finalLen = 10;
            int nxt = next_page + finalLen;
            if (nxt >= source.length()) {
                finalLen = 10 - (nxt - source.length());
                // Zero or fewer items left means the list is used up, so a toast is shown. Only an
                // empty list on page 0 reaches getMenu, which swaps in the no_data view.
                if (finalLen <= 0) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "No more items to show", Toast.LENGTH_LONG).show();
                    if (next_page == 0) getMenu(new JSONArray());
                    return;
                }

            }
            int limit = next_page + finalLen;
            // limit is capped at source.length() by the step above, so each index read here
            // exists: with 25 rows and start 20, limit is 20+5=25.
            for (int k = next_page; k < limit; k++) {
                page.put(source.optJSONObject(k));

            }
            // Page 0 builds a new adapter, while later pages are appended to the existing one.
            // productAdapter must therefore exist before any page other than 0 loads.
            if (next_page == 0) {
                // Page 0 goes to getMenu and a later start goes to getNotify.
                getMenu(page);
            } else {
                getNotify(page);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showDialog() {
        // A new BluetoothService is made on each call with mHandler as its callback, replacing the
        // static mService.
        mService = new BluetoothService(Home.getInstance(), mHandler);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // The positive button is labelled NO and restarts Home; the negative one is labelled PRINT
        // and starts the Bluetooth steps.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Print");
        alertDialogBuilder.setMessage("press print button to print").setCancelable(false)
                .setPositiveButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Home.getInstance().finish();
                        startActivity(new Intent(getActivity(), Home.class));
                    }
                })
                .setNegativeButton("PRINT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if the adapter is null, then Bluetooth is not supported
                        if (mBluetoothAdapter == null) {
                            Toast.makeText(getActivity(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // When Bluetooth is off, the enable request comes first and
                        // onActivityResult then opens the device list; when it is on, the device
                        // list opens straight away.
                        if (!mBluetoothAdapter.isEnabled()) {
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                        } else {
                            Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                        }
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Cancelable is set to true after showing, so the back key can close the dialog.
        alertDialog.setCancelable(true);
    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Receives BluetoothService messages on the thread whose looper this Handler took when
            // the fragment was built.
            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(Home.getInstance(), "Connect successful",
                                    Toast.LENGTH_SHORT).show();
                            try {
                                // The receipt is sent as soon as the link is up, encoded as GBK;
                                // strContent must already hold it by then, so makeFiletxt has to
                                // run before the connection completes, and an empty buffer sends
                                // zero bytes.
                                mService.write(strContent.toString().getBytes("GBK"));

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            Log.d("connecting", ".....");
                            break;

                        // The literal 1 falls through to the same log call as STATE_NONE.
                        case 1:
                        case BluetoothService.STATE_NONE:
                            Log.d("NONE", ".....");
                            break;
                    }
                    break;
                // Connection failures are only toasted; strContent stays as built, and a later
                // successful connect sends it.
                case BluetoothService.MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(Home.getInstance(), "Unable to connect device",
                            Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothService.MESSAGE_CONNECTION_LOST:
                    Toast.makeText(Home.getInstance(), "Device connection was lost",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("req:" + requestCode + "result" + resultCode + "data" + data);

        switch (requestCode) {

            case REQUEST_CONNECT_DEVICE:

                if (resultCode == Activity.RESULT_OK) {

                    // DeviceListActivity returns the chosen device address in
                    // EXTRA_DEVICE_ADDRESS.
                    String address = data.getExtras()
                            .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

                    // A malformed address is ignored. A valid one is resolved through
                    // mBluetoothAdapter, the connection is started, and Home is then finished and
                    // started again while the static mService keeps its reference.
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        con_dev = mBluetoothAdapter.getRemoteDevice(address);
                        mService.connect(con_dev);
                        Home.getInstance().finish();
                        startActivity(new Intent(getActivity(), Home.class));
                    }

                }
                break;

            case REQUEST_ENABLE_BT:

                // Once Bluetooth has been turned on the device list opens, continuing the flow
                // begun in showDialog.
                if (resultCode == Activity.RESULT_OK) {
                    Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                } else {
                    Toast.makeText(getActivity(), "Please Enable Bluetooth", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * ArrayAdapter that colours each row's title with the entry of colorCode at the same position;
     * data and colorCode are both read by position, so the two lists must be the same length.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        Context context;
        int layoutResourceId;
        ArrayList<String> data = null;
        ArrayList<String> colorCode = null;


        public MyAdapter(Context context, int layoutResourceId,
                         ArrayList<String> data, ArrayList<String> colorCode) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
            this.colorCode = colorCode;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            WeatherHolder holder = null;

            // Rows are recycled: a new row is inflated and its holder stored in the tag, while a
            // reused row gets its holder back from the tag.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new WeatherHolder();
                holder.txtTitle = (TextView) row.findViewById(R.id.title);


                row.setTag(holder);
            } else {
                holder = (WeatherHolder) row.getTag();

            }
            try {
                holder.txtTitle.setText(data.get(position));
                // Color.parseColor takes strings such as #000000; a string it rejects throws into
                // the catch after the text has been set, so the row keeps whatever colour it had.
                holder.txtTitle.setTextColor(Color.parseColor(colorCode.get(position)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;

        }

        /**
         * Caches the title view so findViewById runs once per inflated row.
         */
        class WeatherHolder {
            TextView txtTitle;

        }

    }

    public void makeFiletxt(JSONArray jsonarr) {

        // Reads the first object of jsonarr and writes its receipt as 32-column plain text into
        // strContent and into a file; that same buffer is what mHandler later sends to the
        // printer.
        try {
            System.out.println("DATA OF PRINT : " + jsonarr);
            Utility.Create_MY_ATTACHMENT_DIR();
            strContent.setLength(0);
            SharedPref pref = new SharedPref(getActivity());
            // isgstprint in USERDATA chooses the GST header here and the tax block further down.
            Boolean isgst = new JSONObject(pref.readString("USERDATA")).optBoolean("isgstprint");

            JSONObject json = jsonarr.optJSONObject(0);
            // Slashes in the customer name become underscores so the name stays a single path
            // segment: customer A/B with invoice INV1 gives A_B-INV1.txt.
            String fileName = json.optString("custname").replace("/", "_") + "-" + json.optString("invoiceNo") + ".txt";
            File dir = new File(Environment.getExternalStorageDirectory() + "/AtsErp_Cloud/" + fileName);
            FileOutputStream fos = new FileOutputStream(dir);
            DataOutputStream dos = new DataOutputStream(fos);

            String orgName = json.optString("orgName").toUpperCase();
            // The org name is centred on a 32-character line: ABC TRADERS has 11 characters,
            // leaving 21, so 10 spaces go before it; names of 32 or more characters are written as
            // they are.
            int spareWidth = 32 - orgName.length();

            if (spareWidth > 0) {
                for (int i = 0; i < (spareWidth / 2); i++) {
                    strContent.append(" ");
                }
                strContent.append(orgName + "\n");
            } else {
                strContent.append(orgName + "\n");
            }

            // Both headers end with the same column caption line; only the GST one adds the org
            // GSTIN, Food No and the customer GSTIN.
            if (isgst) {
                strContent
                        .append("Address: " + json.optString("orgAddress").toUpperCase()
                                + "\n" + "GSTNo: " + json.optString("gstin").toUpperCase() + "\n" +
                                "Food No: " + json.optString("foodno")
                                + "\n" + "Mobile: " + json.optString("mobileno") + "\n" +
                                "Sales Route: " + json.optString("salesRoute")
                                + "\n--------------------------------" + "\nCustomer: " + json.optString("custname") + "\nGSTNo: " +
                                json.optString("custgstin") + "\nDelivery no: " + json.optString("invoiceNo") + "\nDate: " + json.optString("orderDate") +
                                "\n--------------------------------" + "\nSr  Name#HSN     Rate Qty  Amt \n");
            } else {
                strContent.append("Address: " + json.optString("orgAddress")
                        .toUpperCase() + "\n" + "Mobile: " + json.optString("mobileno") + "\n" +
                        "Sales Route: " + json.optString("salesRoute")
                        + "\n--------------------------------" + "\nCustomer: "
                        + json.optString("custname") + "\n" + "Delivery no: " +
                        json.optString("invoiceNo") + "\nDate: " + json.optString("orderDate") +
                        "\n--------------------------------" + "\nSr  Name#HSN     Rate Qty  Amt \n");
            }

            JSONArray jrrOrderline = json.optJSONArray("orderLine");

            int srno = 1;
            for (int i = 0; i < jrrOrderline.length(); i++) {
                boolean islongname = false;

                System.out.println("hsncode  ===> " + jrrOrderline.optJSONObject(i).optString("hsncode"));
                String name = jrrOrderline.optJSONObject(i).optString("name");
                // Names are cut to 19 characters and HSN codes keep their last four digits
                // (12345678 gives 5678), so name#hsn is at most 24 characters and the two-row
                // branch below covers every length above 12.
                if (name.length() > 19) {
                    name = name.substring(0, 19);
                }
                String fullHsnCode = jrrOrderline.optJSONObject(i).optString("hsncode");
                String hsncode;
                if (fullHsnCode.length() > 4) {
                    hsncode = fullHsnCode.substring(fullHsnCode.length() - 4);
                } else {
                    hsncode = jrrOrderline.optJSONObject(i).optString("hsncode");
                }
                String item_hsn = name.trim() + "#" + hsncode;
                String rate = jrrOrderline.optJSONObject(i).optString("rate");
                // Rates and amounts shorter than five characters get one leading space, so 50.0 is
                // printed with a space in front.
                if (rate.length() < 5) {
                    rate = " " + rate;
                }
                String qty = jrrOrderline.optJSONObject(i).optString("quantity");
                String amount = jrrOrderline.optJSONObject(i).optString("amount");

                if (amount.length() < 5) {
                    amount = " " + amount;
                }

                // Serial numbers below 10 get a leading zero so the column stays two wide: 1
                // prints as 01.
                if (srno <= 9) {
                    strContent.append("0" + srno + " ");
                }else{
                    strContent.append(srno + " ");
                }
                System.out.println("11strContent ========> " + strContent);


                // Short item text is padded to 13 columns: RICE#1006 has 9 characters and is
                // followed by one space and three more.
                if (item_hsn.length() < 12) {
                    strContent.append(item_hsn + " ");
                    int len = 12 - item_hsn.length();
                    for (int j = 0; j < len; j++) {
                        strContent.append(" ");
                    }
                } else if (item_hsn.length() > 12) {
                    // long names are split over two lines
                    if (item_hsn.length() <= 24) {
                        // For 13 to 24 characters, the first 12 go on the first row together with
                        // rate, quantity and amount, and the rest goes on a second row indented by
                        // three spaces; BASMATI RICE#1006 splits into BASMATI RICE and #1006.
                        String firstPart = item_hsn.substring(0, Math.min(item_hsn.length(), 12));
                        // replace removes every occurrence of the first twelve characters, not
                        // only the leading one.
                        String remainingstr = item_hsn.replace(firstPart, "");
                        strContent.append(firstPart);

                        if (rate.length() >= 6) {
                            strContent.append(rate);
                        } else if (rate.length() == 5) {
                            strContent.append(" " + rate);
                        } else if (rate.length() == 4) {
                            strContent.append("  " + rate);
                        } else if (rate.length() == 3) {
                            strContent.append("   " + rate);
                        } else if (rate.length() == 2) {
                            strContent.append("    " + rate);
                        } else if (rate.length() < 1) {
                            strContent.append("     " + rate);
                        } else {
                            strContent.append(" " + rate);
                        }

                        // qty
                        if (qty.length() >= 3) {
                            strContent.append(" " + qty);
                        } else if (qty.length() == 2) {
                            strContent.append(" " + qty);
                        } else if (qty.length() == 1) {
                            strContent.append("  " + qty);
                        } else {
                            strContent.append(" " + qty);
                        }

                        //amt
                        if (amount.length() >= 7) {
                            strContent.append(amount);
                        } else if (rate.length() == 6) {
                            strContent.append(" " + amount);
                        } else if (rate.length() == 5) {
                            strContent.append(" " + amount);
                        } else if (rate.length() == 4) {
                            strContent.append("  " + amount);
                        } else if (rate.length() == 3) {
                            strContent.append("  " + amount);
                        } else if (rate.length() < 2) {
                            strContent.append("     " + amount);
                        } else {
                            strContent.append(" " + amount);
                        }
                        // islongname stops the shared rate, quantity and amount output below,
                        // since this row has already printed them.
                        islongname = true;
                        strContent.append("\n");

                        strContent.append("   ");
                        if (remainingstr.length() <= 12) {
                            strContent.append(remainingstr + " ");
                            int len = 12 - remainingstr.length();
                            for (int j = 0; j < len; j++) {
                                strContent.append("");
                            }
                        }

                    }
                    strContent.append("\n");
                    int len = 12 - item_hsn.length();
                    for (int j = 0; j < len; j++) {
                        strContent.append(" ");
                    }
                }else {
                    // Text of exactly 12 characters gets a single separating space.
                    strContent.append(item_hsn + " ");

                }
                // Rows that were not split get rate, quantity and amount after the name; a
                // one-character quantity gets a leading zero, so 5 prints as 05.
                if(!islongname) {
                    strContent.append(rate + " ");

                    if (String.valueOf(qty).length() > 1) {
                        strContent.append(qty + " ");
                    }else{
                        strContent.append("0"+qty + " ");

                    }

                    strContent.append(amount);
                    strContent.append("\n");
                }
                srno++;
            }

            String orderamt = json.optString("orderAmt");
            Double roundAmt = json.optDouble("roundAmt");
            Double ordamt = json.optDouble("orderAmt");
            Double discamt = json.optDouble("dicountAmt");
            // Bill amount is orderAmt minus dicountAmt minus roundAmt, rounded to two places: 1000
            // minus 50 minus 0.4 gives 949.6. A missing key reads as NaN, which carries into the
            // total.
            Double TotalAmt = (ordamt - discamt - roundAmt);

            BigDecimal roundedTotal = new BigDecimal(TotalAmt).setScale(2, BigDecimal.ROUND_HALF_DOWN);
            TotalAmt = roundedTotal.doubleValue();

            String totalqty = json.optString("totalQuantity");
            strContent.append("--------------------------------\n");
            // Padding before the bill amount is picked from the lengths of totalQuantity and
            // orderAmt, not from the length of the printed total.
            if (totalqty.length() == 4) {
                if (orderamt.length() == 7) {
                    strContent.append("Bill Amt              " + TotalAmt + "\n");
                } else if (orderamt.length() == 8) {
                    strContent.append("Bill Amt             " + TotalAmt + "\n");
                } else {
                    strContent.append("Bill Amt               " + TotalAmt + "\n");
                }
            } else if (totalqty.length() == 3) {
                if (orderamt.length() == 7) {
                    strContent.append("Bill Amt                " + TotalAmt + "\n");
                } else if (orderamt.length() == 8) {
                    strContent.append("Bill Amt               " + TotalAmt + "\n");
                } else {
                    strContent.append("Bill Amt                 " + TotalAmt + "\n");
                }
            } else {
                if (orderamt.length() == 7) {
                    strContent.append("Bill Amt                 " + TotalAmt + "\n");
                } else if (orderamt.length() == 8) {
                    strContent.append("Bill Amt                " + TotalAmt + "\n");
                } else {
                    strContent.append("Bill Amt                  " + TotalAmt + "\n");

                }
            }


            // discount amt
            if (discamt != 0) {
                // The discount line appears only for a non-zero discount and shows it without a
                // minus sign.
                if (String.valueOf(discamt).length() == 7) {
                    strContent.append(json.optString("dicountName") + "               " + String.valueOf(discamt).replace("-", "") + "\n");
                } else if (orderamt.length() == 6) {
                    strContent.append(json.optString("dicountName") + "                " + String.valueOf(discamt).replace("-", "") + "\n");
                } else {
                    strContent.append(json.optString("dicountName") + "               " + String.valueOf(discamt).replace("-", "") + "\n");
                }
            }


            strContent.append("--------------------------------\n");
            if (isgst) {
                strContent.append("Tax Details\n");
                strContent.append("--------------------------------\n");
                // The taxable value is orderAmt as received, with its padding chosen from its own
                // length.
                if (orderamt.length() == 7) {
                    strContent.append("Taxable value            " + orderamt + "\n");
                } else if (orderamt.length() == 8) {
                    strContent.append("Taxable value           " + orderamt + "\n");
                } else {
                    strContent.append("Taxable value             " + orderamt + "\n");
                }
                strContent.append("--------------------------------\n");


                JSONArray taxLines = json.optJSONArray("tax");

                // One row per tax entry, with one space fewer before amounts of seven or more
                // characters.
                for (int i = 0; i < taxLines.length(); i++) {
                    taxLines = json.optJSONArray("tax");
                    String taxName = taxLines.optJSONObject(i).optString("taxName");
                    System.out.println("taxName =======> " + taxName);
                    String taxAmt = taxLines.optJSONObject(i).optString("taxAmt");
                    System.out.println("taxAmt =======> " + taxAmt);
                    if (taxAmt.length() >= 7) {
                        strContent.append("     " + taxName + "         ");
                        strContent.append("    " + taxAmt + "\n");
                    } else {
                        strContent.append("     " + taxName + "          ");
                        strContent.append("    " + taxAmt + "\n");
                    }
                }
                strContent.append("--------------------------------\n");
            }

            // round amt
            if (roundAmt != 0) {
                // The round-off line appears only when roundAmt is non-zero.
                if (String.valueOf(discamt).length() == 7) {
                    strContent.append(json.optString("roundName") + "                 " + roundAmt + "\n");
                } else if (orderamt.length() == 6) {
                    strContent.append(json.optString("roundName") + "                  " + roundAmt + "\n");
                } else {
                    strContent.append(json.optString("roundName") + "                 " + roundAmt + "\n");
                }
            }


            String grandtotal = json.optString("grandTotal");
            // Grand total is printed as the server's text, so it can differ from the Bill Amt
            // computed above.
            if (grandtotal.length() == 7) {
                strContent.append("Grand Total              " + grandtotal + "\n");
            } else if (grandtotal.length() == 8) {
                strContent.append("Grand Total             " + grandtotal + "\n");
            } else {
                strContent.append("Grand Total               " + grandtotal + "\n");
            }
            try {
                strContent.append("--------------------------------\n");
                // Outstanding adds Home.outstandingAmt from setCustomerDetails to the grand total:
                // 100.0 and 949.60 print 1049.6. If either fails to parse, the separator above
                // stays and this line is left out.
                strContent.append("Outstanding Amt         " + (new BigDecimal(Double.parseDouble(Home.outstandingAmt) + Double.parseDouble(grandtotal)).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue()) + "\n");

            } catch (Exception e) {
                e.printStackTrace();
            }


            strContent.append("--------------------------------\n" + "Salesman           " + json.optString("salesman") + "\n--------------------------------\n");


            // terms are wrapped at 26 characters per line
            try {
                // Terms wrap at 26 characters: a 60-character term prints 60/26 = 2 full chunks, 0
                // to 26 and 26 to 52, then end becomes 78, past the length, so the tail 52 to 60
                // follows on a third indented line; terms of 26 or fewer characters print on one
                // numbered line.
                for (int t = 0; t < json.optJSONArray("terms").length(); t++) {
                    if (json.optJSONArray("terms").get(t).toString().length() > 26) {
                        int start = 0;
                        int end = 26;


                        for (int len = 0; len < json.optJSONArray("terms").get(t).toString().length() / 26; len++) {
                            if (len == 0) {
                                strContent.append((t + 1) + ". " + json.optJSONArray("terms").get(t).toString().substring(start, end) + "\n");
                            } else {
                                strContent.append("   " + json.optJSONArray("terms").get(t).toString().substring(start, end) + "\n");
                            }

                            start = end;
                            end = end + 26;
                        }
                        if (json.optJSONArray("terms").get(t).toString().length() < end) {
                            end = json.optJSONArray("terms").get(t).toString().length();
                            strContent.append("   " + json.optJSONArray("terms").get(t).toString().substring(start, end) + "\n");
                        }
                    } else {
                        strContent.append((t + 1) + ". " + json.optJSONArray("terms").get(t) + "\n");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Two lines of 32 spaces follow the closing line.
            strContent.append("--------- Thank You ----------\n                                \n                                \n");
            // The file is written as UTF-8, while mHandler encodes the same buffer as GBK for the
            // printer.
            byte[] receiptBytes = strContent.toString().getBytes("UTF-8");
            System.out.println("22strContent ========> " + receiptBytes);

            // If an exception stops the method earlier, strContent keeps whatever part of the
            // receipt was built so far.
            dos.write(receiptBytes);
            dos.close();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When asked to, puts the back arrow on the given toolbar and handles its click by popping the
     * back stack of this fragment's activity.
     */
    public class ToolbarConfigurer implements View.OnClickListener {
        private Activity activity;

        public ToolbarConfigurer(Activity activity, Toolbar toolbar, boolean displayHomeAsUpEnabled) {
            this.activity = activity;

            if (displayHomeAsUpEnabled) {
                toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
                toolbar.setNavigationOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            getActivity().getSupportFragmentManager().popBackStack() ;
        }
    }


    /**
     * LinearLayoutManager whose vertical scrolling can be turned off with setScrollEnabled;
     * scrolling is on by default and also needs the base class to allow it.
     */
    public class CustomGridLayoutManager extends LinearLayoutManager {
        private boolean isScrollEnabled = true;

        public CustomGridLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            return isScrollEnabled && super.canScrollVertically();
        }
    }

}
