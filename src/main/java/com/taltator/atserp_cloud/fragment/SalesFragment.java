/*
 * Runs an order-entry screen whose mode comes from Home.flag. The user picks a customer from an
 * autocomplete list, and that customer's products are shown ten at a time in a RecyclerView inside
 * a NestedScrollView, narrowed by a search box, a category or a chosen order. Requests go out
 * through CallWebService, and the public set methods take JSON, fill the views and pass product
 * arrays to setMenu. setMenu, getNextListItem, getMenu and getNotify share the product arrays,
 * next_page and the isSearch and isOrder flags. makeFiletxt builds a receipt text, which the
 * Bluetooth handler writes to the printer once connected.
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesFragment extends Fragment {

    SharedPref sp;
    Animation slideDown;
    Animation slideLeft;
    /**
     * These public static fields are filled by this fragment's listeners, so other classes can
     * read the chosen partner, vehicle number, note, order id and order total without a fragment
     * reference. Being static, they keep their values when a new SalesFragment is created.
     */
    public static String BPartnerId = "";
    public static String vehicleNumber = "";
    public static String OrderDescription = "";
    public static String orderID = "";
    public static String grossTotal = "";
    /**
     * Replaced by getMenuSearchJson with a new array that holds the same element objects as the
     * array it is given.
     */
    public static JSONArray menu_items;
    InputMethodManager imm;
    AutoCompleteTextView customerName, category_name, orderList;
    private CustomGridLayoutManager mLayoutManager;
    RecyclerView mProductList;
    public static OrderItemList dialogorder;
    ProgressBar progress;
    String gstin;
    String bpartnerid;
    @SuppressLint("StaticFieldLeak")
    private TextView counter;
    private View cartView;
    ImageView search, hideShow, balOroutstandig;
    /**
     * The filtered product list built from the search text or the chosen category. getNextListItem
     * pages through it instead of allProducts while isSearch is true, and it is rebuilt on every
     * keystroke.
     */
    JSONArray result;
    /**
     * allProducts is the full list that the filters start from. setMenu replaces it whenever
     * isSearch is false. loadedProducts is what the adapter shows, and it grows by one page at a
     * time.
     */
    JSONArray allProducts, loadedProducts;
    Adapter_OrderItems_Card adapter;
    Adapter_Menu_Card1 productAdapter, adapter2;
    /**
     * These counters are written by the scroll listener from the layout manager just before it
     * decides whether the last row is on screen.
     */
    int totalItemCount = 1;
    JSONObject jsonObjectData;
    int firstVisiblesItems = 0;
    String address;
    String mobile;
    EditText noteDescription;
    TextView txt_custAddress, txt_mobile, txt_gst, txt_contactname, balanceamt;
    /**
     * Reset to an empty array each time the view is created. Being static, it is shared by every
     * instance of the fragment.
     */
    public static JSONArray optJsonArray;
    LinearLayout slider, userLayout, balance, vehicleLayout, orderListLayout;
    int visibleItemCount;
    Parcelable state;
    /**
     * Start index of the page most recently requested. setMenu sets it to the value it is given,
     * and each load-more step adds 10 to it.
     */
    int next_page = 0;
    TextView no_data;
    /**
     * Blocks a second page request while the scroll listener keeps firing at the bottom. The
     * scroll listener clears it before it asks for a page, and only getMenu and getNotify set it
     * again.
     */
    boolean canLoadMoreData = true;
    int finalI = 0;
    /**
     * isSearch picks result as the page source and also keeps setMenu from overwriting
     * allProducts. isOrder picks orderProducts as the page source.
     */
    boolean isSearch = false;
    boolean isOrder = false;
    public static JSONObject tempJson = null;
    CallWebService webService;
    /**
     * Taken from custDetails only when setCustomerDetails runs online.
     */
    String priceListVersionId = null;
    /**
     * Created in showDialog with mHandler as its callback, and used by both the handler and
     * onActivityResult to connect and write.
     */
    public static BluetoothService mService = null;
    BluetoothDevice con_dev = null;
    /**
     * These request codes tell the two activity results apart in onActivityResult: picking a
     * device, and the prompt to turn Bluetooth on.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Holds the receipt text. makeFiletxt empties and refills it, and mHandler sends its contents
     * to the printer when the connection reaches STATE_CONNECTED.
     */
    StringBuilder strContent = new StringBuilder();
    private BluetoothAdapter mBluetoothAdapter = null;
    NestedScrollView mScrollView;
    AlertDialog alertDialog;
    /**
     * True while the product search box is shown in place of the customer panel. It is toggled by
     * both the search and hideShow icons.
     */
    boolean isSearchViewVisible = false;
    EditText vehicleNo, searchproduct;
    JSONArray orderProducts;
    private MenuItem itemCart;
    View view;

    /**
     * Inflates the layout again into the view field, with no parent, and asks again for the
     * options menu. The widget fields looked up in onCreateView are not looked up again from this
     * new view.
     */
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.sales_fragment, null);
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Asking for the options menu here makes onCreateOptionsMenu run, which builds the cart
        // badge that updateCounter relies on.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the whole screen. It finds every widget, sets which rows are shown for the
        // current mode, starts loading customers online or from the cached list offline, and
        // registers the listeners that drive filtering and the static order fields.
        view = inflater.inflate(R.layout.sales_fragment, container, false);
        Home.mToolbar.setTitle(Home.flag);
        // Each new view starts with empty customer data and an empty product list, so nothing from
        // a previous view is paged.
        jsonObjectData = new JSONObject();
        sp = new SharedPref(getActivity());
        optJsonArray = new JSONArray();
        allProducts = new JSONArray();
        mScrollView = (NestedScrollView) view.findViewById(R.id.scrollbar);
        userLayout = (LinearLayout) view.findViewById(R.id.userLayout);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slideLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);
        imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        txt_custAddress = (TextView) view.findViewById(R.id.cust_address);
        imm.hideSoftInputFromWindow(txt_custAddress.getWindowToken(), 0);
        txt_mobile = (TextView) view.findViewById(R.id.mobile);
        imm.hideSoftInputFromWindow(txt_mobile.getWindowToken(), 0);
        txt_gst = (TextView) view.findViewById(R.id.gst);
        imm.hideSoftInputFromWindow(txt_gst.getWindowToken(), 0);
        no_data = (TextView) view.findViewById(R.id.no_data);
        txt_contactname = (TextView) view.findViewById(R.id.contactname);
        imm.hideSoftInputFromWindow(txt_contactname.getWindowToken(), 0);
        balanceamt = (TextView) view.findViewById(R.id.balanceamt);
        imm.hideSoftInputFromWindow(balanceamt.getWindowToken(), 0);
        balance = view.findViewById(R.id.balance);
        imm.hideSoftInputFromWindow(balance.getWindowToken(), 0);
        slider = view.findViewById(R.id.slider);
        webService = new CallWebService(getActivity());
        search = view.findViewById(R.id.search);
        balOroutstandig = view.findViewById(R.id.balOroutstandig);
        hideShow = view.findViewById(R.id.hideShow);
        category_name = (AutoCompleteTextView) view.findViewById(R.id.cat_name);
        imm.hideSoftInputFromWindow(category_name.getWindowToken(), 0);
        customerName = (AutoCompleteTextView) view.findViewById(R.id.cust_name);
        imm.hideSoftInputFromWindow(customerName.getWindowToken(), 0);
        vehicleLayout = view.findViewById(R.id.vehicle);
        vehicleNo = view.findViewById(R.id.vehicleNumber);
        imm.hideSoftInputFromWindow(vehicleNo.getWindowToken(), 0);
        noteDescription = view.findViewById(R.id.noteDesc);
        imm.hideSoftInputFromWindow(noteDescription.getWindowToken(), 0);
        orderListLayout = view.findViewById(R.id.orderList);
        orderList = view.findViewById(R.id.order_list);
        imm.hideSoftInputFromWindow(orderList.getWindowToken(), 0);
        mProductList = (RecyclerView) view.findViewById(R.id.product_list);
        mProductList.setHasFixedSize(true);
        // A vertical LinearLayoutManager whose vertical scrolling can be switched off. The outer
        // NestedScrollView does the scrolling, and its listener reads this manager's counts.
        mLayoutManager = new CustomGridLayoutManager(getActivity());
        mProductList.setLayoutManager(mLayoutManager);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only Goods Receipt and Delivery Challan show the order picker, and only Delivery Challan
        // also shows the vehicle row. For Goods Receipt the second check takes neither branch, so
        // the vehicle row keeps its layout default, while every other mode hides both rows.
        if (Home.flag.equalsIgnoreCase("Goods Receipt")) {
            orderListLayout.setVisibility(View.VISIBLE);
        }
        if (Home.flag.equalsIgnoreCase("Delivery Challan")) {
            vehicleLayout.setVisibility(View.VISIBLE);
            orderListLayout.setVisibility(View.VISIBLE);
        } else if (!Home.flag.equalsIgnoreCase("Goods Receipt")) {
            orderListLayout.setVisibility(View.GONE);
            vehicleLayout.setVisibility(View.GONE);
        }

        // Online, the customer list is requested from the server. Offline, the CUSTOMER_INFO
        // cached in SharedPref is used only when USERDATA marks the user as offline-capable.
        // Otherwise a toast is shown, and unparsable cached JSON is only logged.
        if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
            getCustomerData();

        } else {
            try {
                if (new JSONObject(sp.readString("USERDATA")).optBoolean("isoffline")) {
                    setCustomerData(new JSONObject(sp.readString("CUSTOMER_INFO")));
                } else {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Marks on Home that the sales screen is open.
        Home.issales = true;
        customerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Clearing the customer resets the screen and empties the cart. Setting the
                    // category and order texts to "" fires their watchers, and each of them calls
                    // setMenu(allProducts, 0). The later setAdapter(null) still removes the list,
                    // so the screen ends with no products shown.
                    if (customerName.getText().toString().length() == 0) {
                        System.out.println("lll");
                        category_name.setText("");
                        orderList.setText("");
                        mProductList.setAdapter(null);
                        txt_gst.setText("");
                        txt_custAddress.setText("");
                        txt_mobile.setText("");
                        balance.setVisibility(View.GONE);
                        sp.removeData("CART");
                        updateCounter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        category_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // An emptied category field drops the filter, so the full allProducts list is
                    // paged again from index 0.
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

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        orderList.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (orderList.getText().toString().length() == 0) {
                        // Leaving order mode makes getNextListItem page from allProducts again
                        // instead of orderProducts.
                        isOrder = false;
                        no_data.setVisibility(View.VISIBLE);
                        mProductList.setVisibility(View.GONE);
                        // The product list is reloaded afterwards, and getMenu makes it visible
                        // again when allProducts has items.
                        setMenu(allProducts, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchproduct = view.findViewById(R.id.searchproduct);
        try {
            searchproduct.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // For example, typing "10" keeps products whose name contains "10" and also a
                    // product priced "100.00", because the price is matched as text too.
                    result = new JSONArray();
                    try {
                        // The search always runs over allProducts, which keeps the full list while
                        // isSearch is true. A product matches on a case-insensitive substring of
                        // its name or its price.
                        for (int j = 0; j < allProducts.length(); j++) {
                            if (allProducts.optJSONObject(j).optString("productname").toLowerCase().contains(searchproduct.getText().toString().toLowerCase()) ||
                                    allProducts.optJSONObject(j).optString("productprice").toLowerCase().contains(searchproduct.getText().toString().toLowerCase())) {
                                result.put(allProducts.optJSONObject(j));
                            }
                        }
                        if (searchproduct.getText().length() > 0) {
                            isSearch = true;
                            setMenu(result, 0);
                            // With no matches, getNextListItem works out a page length of 10 - (10
                            // - 0) = 0, shows "No more items to show" and returns without calling
                            // getMenu. The list therefore has to be hidden here.
                            if (result.length() <= 0) {

                                mProductList.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Empty text matches every product. The else branch resets the search
                            // mode and pages the full list instead of the copy held in result.
                            isSearch = false;
                            setMenu(allProducts, 0);

                            mProductList.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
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
        search.setOnClickListener(new View.OnClickListener() {
            // Toggles between the customer panel and the product search box. Closing the search
            // leaves search mode and reloads the full list, but the typed text stays in
            // searchproduct.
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
        hideShow.setOnClickListener(new View.OnClickListener() {
            // Does the same toggle as the search icon, so either icon can open or close the search
            // box. Only the order of the visibility calls differs.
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
                        slider.startAnimation(slideDown);
                        isSearchViewVisible = false;
                        isSearch = false;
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                vehicleNumber = vehicleNo.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        noteDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                OrderDescription = noteDescription.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return view;
    }

    private void getMenuSearchJson(JSONArray jsonarray) {
        // Copies the element references of the given array into a new menu_items array. A null
        // argument throws, which is caught and logged.
        try {
            menu_items = new JSONArray();
            System.out.println("ength:" + jsonarray.length());
            for (int k = 0; k < jsonarray.length(); k++) {
                menu_items.put(jsonarray.optJSONObject(k));
            }

        } catch (Exception exx) {
            exx.printStackTrace();
            System.out.println("JSON DATA EX: " + menu_items.toString());
        }
    }

    /**
     * Android recreates fragments through a public constructor with no arguments, so this one must
     * stay.
     */
    public SalesFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            txt_custAddress.setText(address);
            txt_mobile.setText(mobile);
            txt_gst.setText(gstin);
            setCustomerDetails(Home.customerDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ValidFragment")
    public class ToolbarConfigurer implements View.OnClickListener {
        private Activity activity;

        public ToolbarConfigurer(Activity activity, Toolbar toolbar, boolean isHomeAsUp) {
            this.activity = activity;
            if (isHomeAsUp) {
                toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
                toolbar.setNavigationOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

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

    public void updateCounter() {
        try {
            // The badge shows the number of cart entries. A missing CART hides it. An empty array
            // leaves the badge as it was. Before the options menu exists, cartView is null and
            // the exception is caught.
            if (!DataValidation.isNullString(sp.readString("CART"))) {
                if (new JSONArray(sp.readString("CART")).length() > 0) {
                    cartView.setVisibility(View.VISIBLE);
                    itemCart.setVisible(true);
                    counter.setText(String.valueOf(new JSONArray(sp.readString("CART")).length()));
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
            cartView = menu.findItem(R.id.cart).getActionView();
            counter = cartView.findViewById(R.id.list_count);
            itemCart = menu.findItem(R.id.cart).setVisible(false);
            updateCounter();
            cartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DataValidation.isNullString(sp.readString("CART"))) {
                        Toast.makeText(getActivity(), "Please add item in cart", Toast.LENGTH_SHORT).show();
                    } else {
                        Fragment fragment = new OrderReviewFragment();
                        // Home keeps this reference to the review fragment, so other code can
                        // reach it.
                        Home.orderReviewFragment = (OrderReviewFragment) fragment;
                        Bundle args = new Bundle();
                        args.putString("CART", "CART");
                        args.putString("IS_SHOW_DISCOUNT", "Y");
                        if (Home.flag.equalsIgnoreCase("Goods Receipt")) {
                            args.putString("CALL_METHOD", "goodsReceiptVSE");
                        } else if (Home.flag.equalsIgnoreCase("Delivery Challan")) {
                            args.putString("CALL_METHOD", "deliveryChallanVSE");
                        } else {
                            args.putString("CALL_METHOD", "createOrder");
                        }
                        fragment.setArguments(args);
                        FragmentTransaction fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            });
        } catch (Exception ef) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu item is handled here, so every selection goes to the superclass.
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    public void setCustomerData(final JSONObject jsonObject) {
        // Fills the customer autocomplete from the "data" array. Names are shown upper-cased, and
        // a selection is matched back with equalsIgnoreCase. A missing "data" array throws from
        // the first loop test. Colours missing from the data become "#000000", but ArrayAdapter
        // does not read this list.
        ArrayList<String> customerNames = new ArrayList<>();
        ArrayList<String> colorCode = new ArrayList<>();
        for (int i = 0; i < jsonObject.optJSONArray("data").length(); i++) {
            customerNames.add(jsonObject.optJSONArray("data").optJSONObject(i).optString("name").toUpperCase());
            try {
                if (DataValidation.isNullString(jsonObject.optJSONArray("data").optJSONObject(i).optString("color"))) {
                    colorCode.add("#000000");
                    System.out.println("NO COLOR" + i);
                } else {
                    colorCode.add(jsonObject.optJSONArray("data").optJSONObject(i).optString("color"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                colorCode.add("#000000");
            }
        }

        customerName.setTextColor(Color.RED);
        // With a threshold of 1, suggestions appear after one typed character. The touch listener
        // also opens the full list on any touch, and returning false lets normal touch handling
        // such as cursor placement go on.
        customerName.setThreshold(1);
        customerName.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, customerNames));
        customerName.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                customerName.showDropDown();
                customerName.requestFocus();
                return false;
            }
        });
        slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        customerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                String selection = (String) adapterView.getItemAtPosition(i);
                try {
                    // Sends the done action to the field so that the input method finishes before
                    // loading starts.
                    customerName.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    // Every entry whose name matches is handled, so two customers with the same
                    // name each send their own requests, and the last one decides bpartnerid and
                    // BPartnerId.
                    for (int m = 0; m < jsonObject.optJSONArray("data").length(); m++) {
                        if (jsonObject.optJSONArray("data").optJSONObject(m).optString("name").equalsIgnoreCase(selection)) {
                            bpartnerid = jsonObject.optJSONArray("data").optJSONObject(m).optString("bpartnerid");
                            BPartnerId = jsonObject.optJSONArray("data").optJSONObject(m).optString("bpartnerid");
                            JSONObject customer = jsonObject.optJSONArray("data").optJSONObject(m);
                            try {
                                // A newly chosen customer starts with an empty cart and an empty
                                // list, so products from the previous customer cannot stay in the
                                // order.
                                sp.removeData("CART");
                                mProductList.setAdapter(null);
                            } catch (Exception ex) {
                            }
                            if (customerName.getText().length() > 0) {
                                // Online, two requests go out: the customer's details and
                                // products, and the customer's open orders. Offline, the customer
                                // entry itself is passed to setCustomerDetails, whose offline
                                // branch reads flat keys such as address, phone, gstin and
                                // balance.
                                if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
                                    getCustomerDetail(bpartnerid);
                                    getOrderList(bpartnerid);
                                } else {
                                    setCustomerDetails(customer);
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

    public void setCategoryList(final JSONArray catg_List) {
        // Fills the category autocomplete. Picking a category while a customer is chosen narrows
        // allProducts into result by catname. isSearch is set, so allProducts keeps the full list
        // and clearing the category can restore it.
        ArrayList<String> cat_list = new ArrayList<>();
        ArrayList<String> colorCode = new ArrayList<>();
        for (int i = 0; i < catg_List.length(); i++) {
            cat_list.add(catg_List.optJSONObject(i).optString("name").toUpperCase());
            try {
                if (DataValidation.isNullString(catg_List.optJSONObject(i).optString("color"))) {
                    colorCode.add("#000000");
                    System.out.println("NO COLOR" + i);
                } else {
                    colorCode.add(catg_List.optJSONObject(i).optString("color"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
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
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                String selection = (String) adapterView.getItemAtPosition(i);
                try {
                    category_name.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    for (int m = 0; m < catg_List.length(); m++) {
                        if (catg_List.optJSONObject(m).optString("name").equalsIgnoreCase(selection)) {
                            if (customerName.getText().length() > 0) {
                                result = new JSONArray();
                                try {
                                    if (category_name.getText().length() > 0) {
                                        isSearch = true;
                                        for (int j = 0; j < allProducts.length(); j++) {
                                            // The category text is matched as a case-insensitive
                                            // substring. For example, picking "OIL" also keeps
                                            // products whose catname is "Hair Oil".
                                            if (allProducts.optJSONObject(j).optString("catname").toLowerCase().contains(category_name.getText().toString().toLowerCase())) {
                                                result.put(allProducts.optJSONObject(j));
                                            }
                                        }
                                        setMenu(result, 0);
                                        // An empty result stops in getNextListItem before getMenu
                                        // runs, so the no-data view is shown here.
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

    private void getCustomerData() {
        // Posts to getCustomer with a body that depends on the mode. Goods Receipt sends isUpdate
        // false and isCustomer "N", and every other mode sends isUpdate true. Failures building
        // the request are ignored.
        try {
            if (Home.flag.equalsIgnoreCase("Goods Receipt")) {
                webService.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomer", new JSONObject().put("isUpdate", false).put("isCustomer", "N"), true);
            } else {
                webService.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomer", new JSONObject().put("isUpdate", true), true);
            }

        } catch (Exception e) {
        }

    }

    private void getCategoryList() {
        // Requests product categories from a fixed server address rather than Constants.BASE_URL.
        // The body is an empty JSON object.
        try {
            webService.makeJsonObjectRequestGet("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/ProductCategory", new JSONObject(), true);
        } catch (Exception e) {
        }

    }

    public void getOrderList(String bpartnerid) {
        // Asks for the partner's open orders. Goods Receipt and Delivery Challan each use their
        // own endpoint, and other modes send no request. The id is added to the query string as it
        // is.
        try {

            if (Home.flag.equalsIgnoreCase("Goods Receipt")) {
                webService.makeJsonObjectRequestGet(Constants.BASE_URL + "getGoodsReceiptOrder?id=" + bpartnerid, new JSONObject(), true);
            } else if (Home.flag.equalsIgnoreCase("Delivery Challan")) {
                webService.makeJsonObjectRequestGet(Constants.BASE_URL + "getShipmentOrder?id=" + bpartnerid, new JSONObject(), true);
            }
        } catch (Exception e) {
        }
    }

    public void getOrderByProductList(String orderId) {
        // Asks for the order lines of one order by filtering on salesOrder.id. For example, an id
        // of O'1 is sent as O''1. A null id becomes the text null inside the quotes.
        try {
            // Quotes are doubled so the id cannot break out of the where-clause literal
            String safeOrderId = orderId == null ? null : orderId.replace("'", "''");
            webService.makeJsonObjectRequestGet("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/OrderLine?_where=salesOrder.id='" + safeOrderId + "'", new JSONObject(), true);
        } catch (Exception e) {
        }

    }

    public void setProductListByOrder(JSONObject productLines) {

        if (customerName.getText().length() > 0) {
            orderProducts = new JSONArray();
            try {
                if (orderList.getText().length() > 0) {
                    isOrder = false;
                    // Order lines are shown with isOrder false and isSearch false, so setMenu
                    // makes them the new allProducts. Paging and searching then work on the order's
                    // lines.
                    orderProducts = productLines.optJSONArray("data");
                    for (int i = 0; i < productLines.length(); i++) {

                    }
                    setMenu(orderProducts, 0);
                    // An order with no lines stops in getNextListItem, so the no-data view has to
                    // be shown here.
                    if (orderProducts.length() <= 0) {
                        mProductList.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                    }

                } else {
                    isOrder = false;
                    setMenu(allProducts, 0);
                    mProductList.setVisibility(View.VISIBLE);
                    no_data.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                isOrder = false;
                no_data.setVisibility(View.VISIBLE);
                mProductList.setVisibility(View.GONE);
                setMenu(allProducts, 0);
            }
        }
    }

    public void setOrderList(final JSONArray orders) {
        // Fills the order autocomplete with upper-cased document numbers. Picking one stores its
        // orderId and grossTotal in the static fields and clears the cart. It then requests the
        // order lines online, or passes the order object to setCustomerDetails offline.
        ArrayList<String> ordersList = new ArrayList<>();
        ArrayList<String> colorCode = new ArrayList<>();
        for (int i = 0; i < orders.length(); i++) {
            ordersList.add(orders.optJSONObject(i).optString("documentno").toUpperCase());
            try {
                if (DataValidation.isNullString(orders.optJSONObject(i).optString("color"))) {
                    colorCode.add("#000000");
                    System.out.println("NO COLOR" + i);
                } else {
                    colorCode.add(orders.optJSONObject(i).optString("color"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                colorCode.add("#000000");
            }
        }

        orderList.setTextColor(Color.RED);
        orderList.setThreshold(1);
        orderList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, ordersList));
        orderList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                orderList.showDropDown();
                orderList.requestFocus();
                return false;
            }
        });
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                String selection = (String) adapterView.getItemAtPosition(i);
                try {
                    orderList.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    for (int m = 0; m < orders.length(); m++) {
                        if (orders.optJSONObject(m).optString("documentno").equalsIgnoreCase(selection)) {
                            orderID = orders.optJSONObject(m).optString("orderId");
                            grossTotal = orders.optJSONObject(m).optString("grossTotal");
                            JSONObject order = orders.optJSONObject(m);
                            try {
                                sp.removeData("CART");
                                mProductList.setAdapter(null);
                            } catch (Exception ex) {
                            }
                            // Lines are only loaded while a customer is selected, because
                            // setProductListByOrder ignores responses without one.
                            if (customerName.getText().length() > 0) {
                                if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
                                    getOrderByProductList(orderID);
                                } else {
                                    setCustomerDetails(order);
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


    private void getCustomerDetail(String bpartnerid) {
        // Clearing the category fires its watcher, which reloads the current allProducts before
        // the new details arrive. The body then depends on the mode. Standard Order adds doc "s",
        // Goods Receipt sends isCustomer "N" with isPO "Y", Delivery Challan sends isCustomer "Y"
        // with isPO "N", and others send only isCustomer "Y".
        category_name.setText("");
        try {
            if (Home.flag.equalsIgnoreCase("Standard Order")) {
                webService.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomerDetails", new JSONObject().put("bpartnerid", bpartnerid).put("isInvoice", "N").put("isCustomer", "Y").put("doc", "s"), true);
            } else if (Home.flag.equalsIgnoreCase("Goods Receipt")) {
                webService.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomerDetails", new JSONObject().put("bpartnerid", bpartnerid).put("isInvoice", "N").put("isCustomer", "N").put("isPO", "Y"), true);
            } else if (Home.flag.equalsIgnoreCase("Delivery Challan")) {
                webService.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomerDetails", new JSONObject().put("bpartnerid", bpartnerid).put("isInvoice", "N").put("isCustomer", "Y").put("isPO","N"), true);
            } else {
                webService.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomerDetails", new JSONObject().put("bpartnerid", bpartnerid).put("isInvoice", "N").put("isCustomer", "Y"), true);
            }

        } catch (Exception e) {

        }

    }

    public void setCustomerDetails(JSONObject jsonObject) {
        // Fills the customer panel and loads the product list. The categories are requested first.
        // The branch depends on connectivity at this moment, not on the shape of the object.
        // Online, it expects a custDetails object and a products array. Offline, it expects flat
        // fields, and the products come from PRODUCT_INFO data[0].products in SharedPref.
        getCategoryList();
        try {
            // Reset so that a zero or negative balance leaves the outstanding amount at "0.0".
            // makeFiletxt adds this value to the receipt's grand total.
            Home.outstandingAmt = "0.0";
            jsonObjectData = jsonObject;
            Home.customerDetails = jsonObject;
            if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
                priceListVersionId = jsonObject.optJSONObject("custDetails").optString("priceListVersionId");
                txt_custAddress.setText(jsonObject.optJSONObject("custDetails").optString("address"));
                txt_mobile.setText(jsonObject.optJSONObject("custDetails").optString("phone"));
                System.out.println("Hello>>>>>" + jsonObject);
                if (!DataValidation.isNullString(jsonObject.optJSONObject("custDetails").optString("contactname"))) {
                    txt_contactname.setText(jsonObject.optJSONObject("custDetails").optString("contactname"));
                }

                // A GSTIN from the server locks the field so it cannot be edited. Without one, the
                // field is emptied and made editable so a number can be entered.
                if (!DataValidation.isNullString(jsonObject.optJSONObject("custDetails").optString("gstin"))) {
                    txt_gst.setText(jsonObject.optJSONObject("custDetails").optString("gstin"));
                    txt_gst.setFocusableInTouchMode(false);
                    txt_gst.setFocusable(false);
                    txt_gst.setClickable(false);
                    txt_gst.setEnabled(false);
                } else {
                    txt_gst.setText("");
                    txt_gst.getText().toString();
                    txt_gst.setFocusableInTouchMode(true);
                    txt_gst.setFocusable(true);
                    txt_gst.setClickable(true);
                    txt_gst.setEnabled(true);
                    txt_gst.setText(jsonObject.optJSONObject("custDetails").optString("gstin"));
                }
                Home.balanceamt = jsonObject.optJSONObject("custDetails").optDouble("balance");

                // A positive balance shows the outstanding icon with the value rounded to two
                // places, HALF_DOWN. For example, 1234.567 is shown as 1234.57. A negative balance
                // shows the balance icon with the minus sign removed, for example -250.75 as
                // 250.75. Zero hides the panel, and so does a missing balance, because NaN
                // compares false both ways.
                if (jsonObject.optJSONObject("custDetails").optDouble("balance") > 0) {
                    balance.setVisibility(View.VISIBLE);
                    balOroutstandig.setImageResource(R.drawable.outstanding);
                    balanceamt.setText(Double.toString(new BigDecimal(jsonObject.optJSONObject("custDetails").optDouble("balance")).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue()));
                    Home.outstandingAmt = jsonObject.optJSONObject("custDetails").optString("balance");
                } else if (jsonObject.optJSONObject("custDetails").optDouble("balance") < 0) {
                    balance.setVisibility(View.VISIBLE);
                    balOroutstandig.setImageResource(R.drawable.balance);
                    balanceamt.setText(Double.toString(jsonObject.optJSONObject("custDetails").optDouble("balance")).replace("-", ""));
                } else {
                    balance.setVisibility(View.GONE);
                }
                txt_gst.setText(jsonObject.optJSONObject("custDetails").optString("gstin"));
                address = jsonObject.optJSONObject("custDetails").optString("address");
                mobile = jsonObject.optJSONObject("custDetails").optString("phone");
                gstin = jsonObject.optJSONObject("custDetails").optString("gstin");
                // Leaving search mode before setMenu lets the new product array replace
                // allProducts.
                isSearch = false;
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
                    txt_gst.getText().toString();
                    txt_gst.setFocusableInTouchMode(true);
                    txt_gst.setFocusable(true);
                    txt_gst.setClickable(true);
                    txt_gst.setEnabled(true);
                    txt_gst.setText(jsonObject.optString("gstin"));
                }
                Home.balanceamt = jsonObject.optDouble("balance");

                // The offline branch shows the balance the same way, but without rounding the
                // positive value.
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
                isSearch = false;
                // Offline products are always read from the first entry of the cached PRODUCT_INFO
                // data, whatever customer is chosen.
                setMenu(new JSONObject(sp.readString("PRODUCT_INFO")).optJSONArray("data").optJSONObject(0).optJSONArray("products"), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMenu(JSONArray products, int pageVal) {
        // Every caller here passes 0, so the list restarts at its first page.
        progress.setVisibility(View.GONE);
        // While a search is active, allProducts is left untouched so it still holds the full
        // product list. Clearing the search box or the category can then restore that list with
        // setMenu(allProducts, 0).
        if (!isSearch) {
            allProducts = products;
        }
        System.out.println("P NEXT PAGE NO :" + allProducts);
        next_page = pageVal;
        // loadedProducts is emptied here so that getMenu takes the first page as the whole list
        // rather than appending it to the previous one.
        loadedProducts = new JSONArray();
        getNextListItem(next_page);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void getMenu(JSONArray page) {

        try {
            // When nothing has been accumulated yet, the incoming page array itself becomes
            // loadedProducts. Later pages are written at the next index, so the adapter list grows
            // as 10, 20, 30 and so on.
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

        // Allows the scroll listener to ask for another page now that this one is shown.
        canLoadMoreData = true;
        if (page.length() <= 0) {
            no_data.setVisibility(View.VISIBLE);
            mProductList.setVisibility(View.GONE);
        } else {
            no_data.setVisibility(View.GONE);
            mProductList.setVisibility(View.VISIBLE);
            try {
                productAdapter = new Adapter_Menu_Card1(getActivity(), loadedProducts, true, "CART");
                mProductList.setAdapter(productAdapter);
                try {
                    Rect scrollBounds = new Rect();
                    mScrollView.getHitRect(scrollBounds);
                    // Loads the next page of 10 items once the list is scrolled to its end
                    mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            if (v.getChildAt(v.getChildCount() - 1) != null) {
                                // Fires when the scroll position reaches the bottom while moving
                                // down. For example, with a content height of 2400 px and a view
                                // height of 800 px, it fires at scrollY 1600 or more. It then
                                // checks that the last adapter row is on screen before asking for
                                // the next page.
                                if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) &&
                                        scrollY > oldScrollY) {
                                    visibleItemCount = mLayoutManager.getChildCount();
                                    totalItemCount = mLayoutManager.getItemCount();
                                    firstVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                                    if (canLoadMoreData) {
                                        if ((visibleItemCount + firstVisiblesItems) >= totalItemCount) {
                                            canLoadMoreData = false;
                                            // The next request starts 10 rows further on. Because
                                            // next_page is no longer 0, getNextListItem sends that
                                            // page to getNotify, which appends it instead of
                                            // rebuilding the adapter.
                                            next_page = next_page + 10;
                                            state = mLayoutManager.onSaveInstanceState();
                                            getNextListItem(next_page);
                                            progress.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception E) {
                    E.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the adapter cannot be built, the list is reloaded from allProducts starting
                // at page 0.
                setMenu(allProducts, 0);
            }
            progress.setVisibility(View.GONE);
        }
    }

    public void getNotify(JSONArray page) {
        // Appends a later page to loadedProducts by index and gives the grown array to the
        // existing adapter. For example, with 10 rows loaded, a page of 10 is written at indexes
        // 10 to 19. If no adapter exists yet, the call fails and is only logged.
        try {
            if (loadedProducts.length() <= 0) {
                loadedProducts = page;
            } else {
                int j = loadedProducts.length();
                for (int i = 0; i <= (page.length() - 1); i++) {
                    loadedProducts.put(j, page.optJSONObject(i));
                    j++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        canLoadMoreData = true;
        try {
            productAdapter.notifyOnDataChanged(loadedProducts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progress.setVisibility(View.GONE);
    }

    private void getNextListItem(int next_page) {
        // Cuts the page of up to 10 rows that starts at next_page. With 25 items, starts 0 and 10
        // take 10 rows, and start 20 gives 10 - (30 - 25) = 5 rows. Start 30 gives -5, so the "No
        // more items" toast appears. With exactly 20 items, start 20 gives 0 and shows the same
        // toast. canLoadMoreData then stays false until setMenu runs again.
        try {
            JSONArray source;
            // The page source depends on the mode. A search pages through result, the order mode
            // pages through orderProducts, and otherwise the full allProducts is used. The flags
            // must be set before setMenu is called, or the wrong list gets sliced.
            if (isSearch) {
                source = result;
            }else if (isOrder){
                source = orderProducts;
            } else {
                source = allProducts;
            }
            System.out.println("1P NEXT PAGE NO :" + next_page);
            int finalLen = 10;
            if ((next_page + finalLen) >= source.length()) {
                finalLen = 10 - ((next_page + finalLen) - source.length());
                if (finalLen <= 0) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "No more items to show", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
            }
            int limit = next_page + finalLen;
            JSONArray page = new JSONArray();
            for (int k = next_page; k < limit; k++) {
                page.put(source.optJSONObject(k));
            }
            // Page 0 goes to getMenu, which builds a new adapter, and any later page is appended
            // through getNotify.
            if (next_page == 0) {
                getMenu(page);
            } else {
                getNotify(page);
            }
        } catch (Exception ex) {
            // A null source, such as result before any search, ends here with nothing shown.
            ex.printStackTrace();
        }
    }

    public class MyAdapter extends ArrayAdapter<String> {

        ArrayList<String> data = null;
        ArrayList<String> colorCode = null;
        int layoutResourceId;
        Context context;

        public MyAdapter(Context context, int layoutResourceId, ArrayList<String> data, ArrayList<String> colorCode) {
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
                // A colour string that Color.parseColor cannot read throws, which is caught, so
                // the row keeps its text with the default colour. The set methods put "#000000" in
                // place of missing colours.
                holder.txtTitle.setText(data.get(position));
                holder.txtTitle.setTextColor(Color.parseColor(colorCode.get(position)));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;
        }

        class WeatherHolder {
            TextView txtTitle;
        }
    }

    public void showDialog() {
        // Asks whether to print. NO (the positive button) finishes Home and starts it again. PRINT
        // fails with a toast when the device has no Bluetooth adapter. It asks to turn Bluetooth
        // on when it is off, and otherwise opens the device list. Both requests return through
        // onActivityResult.
        mService = new BluetoothService(Home.getInstance(), mHandler);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setTitle("Print");
        alertDialogBuilder.setMessage("press print button to print")
                .setCancelable(false)
                .setPositiveButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Home.getInstance().finish();
                        startActivity(new Intent(getActivity(), Home.class));
                    }
                })
                .setNegativeButton("PRINT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mBluetoothAdapter == null) {
                            Toast.makeText(getActivity(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
                            return;
                        }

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
        // show it
        alertDialog.show();
        // The dialog is built not cancelable and then made cancelable once it is shown, so the
        // back key can still dismiss it.
        alertDialog.setCancelable(true);
    }

    /**
     * Created without a Looper, so it runs on the thread that creates the fragment. On
     * STATE_CONNECTED it writes strContent as GBK bytes, so makeFiletxt must fill strContent
     * before the connection completes or nothing is printed. The other states are only logged or
     * shown as toasts.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            Toast.makeText(Home.getInstance(), "Connect successful", Toast.LENGTH_SHORT).show();
                            try {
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
                        case BluetoothService.STATE_NONE:
                        case 1:
                            Log.d("NONE", ".....");
                            break;
                    }
                    break;
                case BluetoothService.MESSAGE_CONNECTION_LOST:
                    Toast.makeText(Home.getInstance(), "Device connection was lost", Toast.LENGTH_SHORT).show();
                    break;
                case BluetoothService.MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(Home.getInstance(), "Unable to connect device", Toast.LENGTH_SHORT).show();
            }
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A device picked from the list is connected through mService after its address is
        // checked, and Home is then finished and started again. When Bluetooth has just been
        // turned on, the device list opens at once. A refusal shows a toast.
        System.out.println("req:" + requestCode + "result" + resultCode + "data" + data);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras()
                            .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the BLuetoothDevice object
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        con_dev = mBluetoothAdapter.getRemoteDevice(address);
                        mService.connect(con_dev);
                        Home.getInstance().finish();
                        startActivity(new Intent(getActivity(), Home.class));
                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so pick a device
                    Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                } else {
                    // User did not enable Bluetooth or an error occured
                    Toast.makeText(getActivity(), "Please Enable Bluetooth", Toast.LENGTH_LONG).show();
                }
        }
    }

    private static boolean isInsideDir(File baseDir, File file) {
        // Compares canonical paths, which resolve ".." and links. The base ends with a separator,
        // so a sibling such as AtsErp_Cloud2 does not pass the prefix test. For example, a name
        // containing "../" that resolves outside the folder returns false, and so does any
        // IOException.
        try {
            String base = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    // Builds the 32-column receipt text into strContent and saves it as a .txt file
    public void makeFiletxt(JSONArray jsonarr) {
        System.out.println("DATA OF PRINT : " + jsonarr);
        Utility.Create_MY_ATTACHMENT_DIR();
        // Emptied first, so that the receipt is not appended to the one printed before it.
        strContent.setLength(0);
        JSONArray jrrOrderline;
        int srno;
        try {
            new SharedPref(getActivity());
            // If USERDATA cannot be parsed, isgst stays null. Unboxing it at the first if then
            // throws, and the outer catch ends the method before anything is written to the file.
            Boolean isgst = null;
            try {
                isgst = new JSONObject(sp.readString("USERDATA")).optBoolean("isgstprint");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject json = jsonarr.optJSONObject(0);
            // Slashes in the customer name become underscores so they cannot add folders. For
            // example, "A/B Traders" with invoice INV7 gives "A_B Traders-INV7.txt".
            String fileName = json.optString("custname").replace("/", "_") + "-" + json.optString("invoiceNo") + ".txt";
            File baseDir = new File(Environment.getExternalStorageDirectory() + "/AtsErp_Cloud/");
            File dir = new File(Environment.getExternalStorageDirectory() + "/AtsErp_Cloud/" + fileName);
            FileOutputStream fos = null;
            try {
                // A path outside the base folder is refused by throwing inside this try, which
                // leaves fos null. The receipt text is still built in strContent, and only the
                // final file write fails.
                if (!isInsideDir(baseDir, dir)) {
                    throw new FileNotFoundException(dir.getPath());
                }
                fos = new FileOutputStream(dir);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            DataOutputStream dos = new DataOutputStream(fos);
            String orgName = json.optString("orgName").toUpperCase();
            // Centres the name on the 32-column line with half the spare width before it. For
            // example, "ABC STORES" has 22 spare columns, so 11 spaces go in front.
            int spareWidth = 32 - orgName.length();
            if (spareWidth > 0) {
                for (int i = 0; i < (spareWidth / 2); i++) {
                    strContent.append(" ");
                }
                strContent.append(orgName + "\n");
            } else {
                strContent.append(orgName + "\n");
            }
            // The GST layout adds the organisation's and customer's GST numbers and the food
            // number to the header.
            if (isgst) {
                strContent.append("Address: " + json.optString("orgAddress").toUpperCase() +
                        "\nGSTNo: " + json.optString("gstin").toUpperCase() +
                        "\nFood No: " + json.optString("foodno") +
                        "\nMobile: " + json.optString("mobileno") +
                        "\nSales Route: " + json.optString("salesRoute") +
                        "\n--------------------------------" +
                        "\nCustomer: " + json.optString("custname") +
                        "\nGSTNo: " + json.optString("custgstin") +
                        "\nDelivery no: " + json.optString("invoiceNo") +
                        "\nDate: " + json.optString("orderDate") +
                        "\n--------------------------------" +
                        "\nSr  Name#HSN     Rate Qty  Amt \n");
            } else {
                strContent.append("Address: " + json.optString("orgAddress").toUpperCase() +
                        "\nMobile: " + json.optString("mobileno") +
                        "\nSales Route: " + json.optString("salesRoute") +
                        "\n--------------------------------" +
                        "\nCustomer: " + json.optString("custname") +
                        "\nDelivery no: " + json.optString("invoiceNo") +
                        "\nDate: " + json.optString("orderDate") +
                        "\n--------------------------------" +
                        "\nSr  Name#HSN     Rate Qty  Amt \n");
            }

            jrrOrderline = json.optJSONArray("orderLine");
            srno = 1;
            String item_hsn = null;
            for (int i = 0; i < jrrOrderline.length(); i++) {
                System.out.println("hsncode  ===> " + jrrOrderline.optJSONObject(i).optString("hsncode"));
                boolean islongname = false;
                String name = jrrOrderline.optJSONObject(i).optString("name");
                // The name is cut to 19 characters and the HSN code to its last 4, for example
                // 04029910 to 9910. item_hsn therefore has at most 19 + 1 + 4 = 24 characters.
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
                item_hsn = name.trim() + "#" + hsncode;

                String rate = jrrOrderline.optJSONObject(i).optString("rate");
                // Values shorter than 5 characters get one leading space, so "9.5" becomes " 9.5".
                if (rate.length() < 5) {
                    rate = " " + rate;
                }
                String qty = jrrOrderline.optJSONObject(i).optString("quantity");

                String amount = jrrOrderline.optJSONObject(i).optString("amount");
                if (amount.length() < 5) {
                    amount = " " + amount;
                }
                // Serial numbers take two digits: 1 is written as "01 " and 10 as "10 ".
                if (srno <= 9) {
                    strContent.append("0" + srno + " ");
                } else {
                    strContent.append(srno + " ");
                }

                System.out.println("11strContent ========> " + strContent);
                // Short items are padded to a 13-column field: the text, one space, then 12 minus
                // its length spaces. For example, "TEA#0902" (8 characters) is followed by 1 + 4
                // spaces.
                if (item_hsn.length() < 12) {
                    strContent.append(item_hsn + " ");
                    int len = 12 - (item_hsn.length());
                    for (int j = 0; j < len; j++) {
                        strContent.append(" ");
                    }

                } else if (item_hsn.length() > 12) {
                    // Since item_hsn never exceeds 24 characters, this check always holds. The
                    // first 12 characters share a line with rate, quantity and amount. The rest
                    // goes on the next line, indented 3 spaces. islongname then keeps the normal
                    // columns from being written again.
                    if (item_hsn.length() <= 24) {
                        String firstPart = item_hsn.substring(0, Math.min(item_hsn.length(), 12));
                        String remainingstr = item_hsn.replace(firstPart, "");
                        strContent.append(firstPart);
                        // Shorter rates get more leading spaces, so the rate column lines up.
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

                        if (qty.length() >= 3) {
                            strContent.append(" " + qty);
                        } else if (qty.length() == 2) {
                            strContent.append(" " + qty);
                        } else if (qty.length() == 1) {

                            strContent.append("  " + qty);
                        } else {
                            strContent.append(" " + qty);
                        }

                        // An amount of 7 or more characters is written without padding. Otherwise
                        // the spaces before the amount are chosen by the rate's length.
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
                        islongname = true;
                        strContent.append("\n");

                        strContent.append("   ");

                        if (remainingstr.length() <= 12) {
                            strContent.append(remainingstr + " ");
                            int len = 12 - (remainingstr.length());
                            for (int j = 0; j < len; j++) {
                                strContent.append("");
                            }

                        }

                    }
                    // After a long item, this break ends the line that holds the rest of the name.
                    // For shorter items the length is 12 or more, so the padding loop does not
                    // run.
                    strContent.append("\n");
                    int len = 12 - (item_hsn.length());
                    for (int j = 0; j < len; j++) {
                        strContent.append(" ");
                    }
                } else {
                    strContent.append(item_hsn + " ");
                }
                // Short items take their columns on the same line, and a one-character quantity
                // gets a leading zero, so 5 is written as "05".
                if (!islongname) {
                    strContent.append(rate + " ");
                    if (String.valueOf(qty).length() > 1) {
                        strContent.append(qty + " ");
                    } else {
                        strContent.append("0" + qty + " ");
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
            // The bill amount is order amount minus discount minus rounding, to two places. For
            // example, 1000.00 - 50.00 - 0.40 = 949.6. A missing key gives NaN, which is then
            // printed.
            Double TotalAmt = ordamt - discamt - roundAmt;
            TotalAmt = new BigDecimal(TotalAmt).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
            String totalqty = json.optString("totalQuantity");
            strContent.append("--------------------------------\n");
            // The spaces before the bill amount are chosen by the lengths of the total-quantity
            // and order-amount strings, so the figure lines up near the right edge.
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
            // Written only for a non-zero discount, and the minus sign is removed. A missing
            // dicountAmt is NaN, which is not equal to 0, so the line is still written.
            if (discamt != 0) {
                if (String.valueOf(discamt).length() == 7) {
                    strContent.append(json.optString("dicountName") + "               " + String.valueOf(discamt).replace("-", "") + "\n");
                } else if (orderamt.length() == 6) {
                    strContent.append(json.optString("dicountName") + "                " + String.valueOf(discamt).replace("-", "") + "\n");
                } else {
                    strContent.append(json.optString("dicountName") + "               " + String.valueOf(discamt).replace("-", "") + "\n");
                }
            }
            strContent.append("--------------------------------\n");
            // Only GST receipts list the taxable value and each tax line. A missing "tax" array
            // throws, and the outer catch ends the method before the file is written.
            if (isgst) {
                strContent.append("Tax Details\n");
                strContent.append("--------------------------------\n");
                if (orderamt.length() == 7) {
                    strContent.append("Taxable value            " + orderamt + "\n");
                } else if (orderamt.length() == 8) {
                    strContent.append("Taxable value           " + orderamt + "\n");
                } else {
                    strContent.append("Taxable value             " + orderamt + "\n");
                }
                strContent.append("--------------------------------\n");
                JSONArray taxLines = json.optJSONArray("tax");
                for (int i = 0; i < taxLines.length(); i++) {
                    taxLines = json.optJSONArray("tax");
                    String taxName = taxLines.optJSONObject(i).optString("taxName");
                    System.out.println("taxName =======> " + taxName);
                    String taxAmt = taxLines.optJSONObject(i).optString("taxAmt");
                    System.out.println("taxAmt =======> " + taxAmt);
                    // A tax amount of 7 or more characters gets one fewer space after the name, so
                    // the amounts line up.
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
            // Written only for a non-zero rounding amount. Its spacing is chosen by the discount's
            // text length or the order amount's length.
            if (roundAmt != 0) {
                if (String.valueOf(discamt).length() == 7) {
                    strContent.append(json.optString("roundName") + "                 " + roundAmt + "\n");
                } else if (orderamt.length() == 6) {
                    strContent.append(json.optString("roundName") + "                  " + roundAmt + "\n");
                } else {
                    strContent.append(json.optString("roundName") + "                 " + roundAmt + "\n");
                }
            }
            String grandtotal = json.optString("grandTotal");
            if (grandtotal.length() == 7) {
                strContent.append("Grand Total              " + grandtotal + "\n");
            } else if (grandtotal.length() == 8) {
                strContent.append("Grand Total             " + grandtotal + "\n");
            } else {
                strContent.append("Grand Total               " + grandtotal + "\n");
            }

            try {
                strContent.append("--------------------------------\n");
                // Adds the grand total to the outstanding amount kept by setCustomerDetails. For
                // example, 1200.5 plus 949.60 gives 2150.1. If either value cannot be parsed, the
                // line is skipped, but the dashed line above it has already been written.
                strContent.append("Outstanding Amt         " + new BigDecimal(Double.parseDouble(Home.outstandingAmt) + Double.parseDouble(grandtotal)).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue() + "\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
            strContent.append("--------------------------------\n");
            strContent.append("Salesman           " + json.optString("salesman") + "\n");
            strContent.append("--------------------------------\n");
            try {
                // Terms are wrapped at 26 characters per line
                for (int t = 0; t < json.optJSONArray("terms").length(); t++) {

                    // For example, a 60-character term gives 60 / 26 = 2 full chunks, at 0–26
                    // (numbered) and 26–52. Then end becomes 78, so the last 8 characters go on a
                    // third line. A term of exactly 52 characters ends with an indented empty
                    // line, because substring(52, 52) is empty.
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
                        // Terms of 26 characters or fewer fit on one numbered line. A missing
                        // "terms" array throws, and the catch skips the terms but still writes the
                        // footer.
                        strContent.append((t + 1) + ". " + json.optJSONArray("terms").get(t) + "\n");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The footer ends with two blank 32-column lines.
            strContent.append("--------- Thank You ----------\n");
            strContent.append("                                \n");
            strContent.append("                                \n");

            // The file gets UTF-8 bytes, while mHandler sends the same strContent to the printer
            // as GBK bytes.
            byte[] receiptBytes = strContent.toString().getBytes("UTF-8");
            System.out.println("22strContent ========> " + receiptBytes);
            dos.write(receiptBytes);
            dos.close();
            fos.close();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
