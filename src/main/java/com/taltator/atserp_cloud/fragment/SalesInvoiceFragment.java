/*
 * Runs the sales invoice screen: the user picks a customer, browses that customer's products and
 * builds a cart kept in SharedPref under SALES_INVOICE_CART. Customers, categories and customer
 * details are requested through CallWebService, or read from stored JSON when offline, and the
 * public set* methods turn that JSON into dropdowns, customer fields and a product list. setMenu,
 * getNextListItem, getMenu and getNotify page products ten at a time. They share allProducts (the
 * full list), result (the current filter), isSearch (which of the two is paged), loadedProducts
 * and next_page. The cart icon opens OrderReviewFragment. makeFiletxt writes a 32-column receipt
 * into strContent and a text file, and mHandler sends strContent to a Bluetooth printer once
 * showDialog and onActivityResult have connected a device.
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
 * Several fields are public static, so other classes can read them without an instance, and their
 * values outlive any one fragment instance.
 */
public class SalesInvoiceFragment extends Fragment {

    View view;

    JSONObject jsonObjectData;

    SharedPref sp;

    private View cartView;

    /**
     * Filled only by getMenuSearchJson, which replaces it with a fresh array that holds the same
     * product objects.
     */
    public static JSONArray menu_items;

    TextView txt_custAddress, txt_mobile, txt_gst, no_data, txt_contactname, balanceamt;

    /**
     * Written by the scroll listener in getMenu from mLayoutManager, then compared to decide
     * whether the end of the loaded list has been reached.
     */
    int totalItemCount = 1;

    int firstVisiblesItems = 0;

    /**
     * Public static array, reset to an empty JSONArray each time onCreateView runs.
     */
    public static JSONArray optJsonArray;

    private TextView counter;

    String gstin;

    InputMethodManager imm;

    String mobile;
    public static JSONObject tempJson = null;

    public static OrderItemList dialogorder;

    String address;

    LinearLayout slider,balance,vehicleLayout,orderListLayout,userLayout;

    int visibleItemCount;

    Animation slideLeft, slideDown;

    Adapter_OrderItems_Card adapter;

    AutoCompleteTextView category_name,orderList;

    RecyclerView mProductList;

    private CustomGridLayoutManager mLayoutManager;

    Adapter_Menu_Card1 productAdapter, adapter2;

    /**
     * Index in the paged source of the first product of the page being loaded: 0, 10, 20 and so
     * on.
     */
    int next_page = 0;

    /**
     * Cleared by the scroll listener when it asks for the next page, and set again by getMenu or
     * getNotify once a page has been applied. This stops repeated scroll events from requesting
     * the same page twice.
     */
    boolean canLoadMoreData = true;

    /**
     * loadedProducts holds the pages shown so far. allProducts holds the unfiltered product list
     * of the current customer.
     */
    JSONArray loadedProducts, allProducts;

    int finalI = 0;

    /**
     * When true, getNextListItem pages through result instead of allProducts, and setMenu leaves
     * allProducts untouched.
     */
    boolean isSearch = false;

    ProgressBar progress;

    /**
     * Taken from custDetails in the online branch of setCustomerDetails.
     */
    String priceListVersionId = null;

    /**
     * Filter output rebuilt by the product search and category listeners. It is read by
     * getNextListItem while isSearch is true.
     */
    JSONArray result;

    NestedScrollView mScrollView;

    /**
     * Layout manager state captured just before the next page is requested.
     */
    Parcelable state;

    EditText searchProduct,noteDescription,vehicleNo;

    ImageView search,balOroutstandig,hideShow;

    /**
     * Request code for the device picker, routed back through onActivityResult.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;

    /**
     * Request code for the system Bluetooth-enable prompt.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Created in showDialog with mHandler as its callback. Being static, it stays reachable after
     * the fragment is replaced.
     */
    public static BluetoothService mService = null;

    /**
     * Business partner id of the selected customer, sent to getCustomerDetail.
     */
    String bpartnerid;

    BluetoothDevice con_dev = null;

    /**
     * Receipt text. makeFiletxt builds it and mHandler sends it to the printer, so makeFiletxt
     * must run before a connection completes for anything to print.
     */
    StringBuilder strContent = new StringBuilder();

    private BluetoothAdapter mBluetoothAdapter = null;

    CallWebService webService;

    AlertDialog alertDialog;

    /**
     * Tracks which header mode is showing: the customer name field, or the product search box.
     * Both the search and hideShow buttons flip it.
     */
    boolean isSearchViewVisible = false;

    AutoCompleteTextView customerName;

    private MenuItem itemCart;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-inflates sales_fragment into the view field on a configuration change and asks again
        // for an options menu. The widget fields bound in onCreateView are not re-bound here.
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.sales_fragment, null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs. That method creates cartView, counter and itemCart,
        // which updateCounter depends on.
        setHasOptionsMenu(true);
    }

    /**
     * Builds the screen in this order: inflate and bind the widgets, reset the product arrays,
     * load customers, then attach the text, click and filter listeners. The arrays are reset first
     * so the filters see an empty list until a customer's products arrive through
     * setCustomerDetails.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.sales_fragment, container, false);

        // Home.mToolbar is a static toolbar on the hosting activity class. The title changes as
        // soon as the view is created.
        Home.mToolbar.setTitle(getResources().getString(R.string.salse_invoice));

        // Fresh containers for each view creation, so a returning fragment does not page through
        // the previous customer's products.
        jsonObjectData = new JSONObject();

        sp = new SharedPref(getActivity());

        optJsonArray = new JSONArray();

        allProducts = new JSONArray();

        mScrollView = (NestedScrollView) view.findViewById(R.id.scrollbar);

        userLayout = (LinearLayout) view.findViewById(R.id.userLayout);

        progress = (ProgressBar) view.findViewById(R.id.progress);

        slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slideLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        txt_custAddress = (TextView) view.findViewById(R.id.cust_address);
        // Each input gets a hideSoftInputFromWindow call with its window token, so the keyboard
        // stays closed while the form is set up.
        imm.hideSoftInputFromWindow(txt_custAddress.getWindowToken(), 0);

        txt_mobile = (TextView) view.findViewById(R.id.mobile);
        imm.hideSoftInputFromWindow(txt_mobile.getWindowToken(), 0);

        txt_gst = (TextView) view.findViewById(R.id.gst);
        imm.hideSoftInputFromWindow(txt_gst.getWindowToken(), 0);

        no_data = (TextView) view.findViewById(R.id.no_data);

        txt_contactname = (TextView) view.findViewById(R.id.contactname);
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
        // The list size does not depend on adapter contents, so RecyclerView can skip re-measuring
        // itself when items change.
        mProductList.setHasFixedSize(true);
        // A LinearLayoutManager subclass whose vertical scrolling can be switched off. The scroll
        // listener in getMenu reads its child and item counts for paging.
        mLayoutManager = new CustomGridLayoutManager(getActivity());
        mProductList.setLayoutManager(mLayoutManager);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Static markers on Home identifying this flow as a sales invoice. orderDeliver is cleared
        // so no earlier delivery value is carried in.
        Home.flag="SalesInvoicePayment";
        Home.orderDeliver="";

        orderListLayout.setVisibility(View.VISIBLE);

        // Online, the customer list is requested from the server. Offline, customers come from the
        // stored CUSTOMER_INFO JSON, but only if the stored USERDATA has isoffline set to true. A
        // missing or malformed stored string throws JSONException, which is caught and only
        // printed.
        if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
            getCustomerData();
        }else {
            try {
                JSONObject userData = new JSONObject(sp.readString("USERDATA"));
                if (userData.optBoolean("isoffline")){
                    JSONObject jsonObject = new JSONObject(sp.readString("CUSTOMER_INFO"));
                    setCustomerData(jsonObject);
                }else{
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Static flag on Home set while this screen is built.
        Home.issales = true;

        // Only the fully-empty state acts. Deleting part of a name leaves the current customer's
        // details and products in place.
        customerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Emptying the customer name resets everything tied to the customer: product
                    // list, GST, address, mobile and balance. It also removes the stored
                    // SALES_INVOICE_CART entry before refreshing the cart badge.
                    if (customerName.getText().toString().length() == 0) {
                        System.out.println("lll");
                        mProductList.setAdapter(null);
                        txt_gst.setText("");
                        txt_custAddress.setText("");
                        txt_mobile.setText("");
                        balance.setVisibility(View.GONE);
                        sp.removeData("SALES_INVOICE_CART");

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

        // Clearing the category text drops any filter and pages the full allProducts list again
        // from offset 0.
        category_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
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

        searchProduct = (EditText) view.findViewById(R.id.searchproduct);

        try {
            searchProduct.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                // Rebuilds result on every keystroke with a case-insensitive substring match on
                // productname or productprice. For example, "25" matches a product priced "125.00"
                // as well as any name containing "25".
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    result = new JSONArray();
                    try {
                        for (int j = 0; j < allProducts.length(); j++) {
                            if (allProducts.optJSONObject(j).optString("productname").toLowerCase().contains(searchProduct.getText().toString().toLowerCase()) || allProducts.optJSONObject(j).optString("productprice").toLowerCase().contains(searchProduct.getText().toString().toLowerCase())) {
                                result.put(allProducts.optJSONObject(j));
                            }
                        }
                        // result is still built when the box is empty, because every string
                        // contains "", but that case pages allProducts and ignores result.
                        if (searchProduct.getText().length() > 0) {
                            isSearch = true;
                            // isSearch must be true before setMenu, so that allProducts keeps the
                            // full list and getNextListItem pages result.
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
                        no_data.setVisibility(View.VISIBLE);
                        mProductList.setVisibility(View.GONE);

                        isSearch = false;
                        setMenu(allProducts, 0);
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // Toggles between the two header modes. Closing search shows the customer name and slider
        // again and resets paging to the unfiltered list. Opening it hides both and shows the
        // search box, without changing the list until text is typed.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    if (isSearchViewVisible) {
                        searchProduct.setHint("search");
                        searchProduct.setVisibility(View.GONE);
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
                        searchProduct.setVisibility(View.VISIBLE);
                        isSearchViewVisible = true;
                    }
                } catch (Exception ex) {
                }

            }
        });

        // Same toggle as the search button, driven by the same isSearchViewVisible flag, so either
        // button undoes the other.
        hideShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (isSearchViewVisible) {
                        searchProduct.setHint("search");
                        searchProduct.setVisibility(View.GONE);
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
                        searchProduct.setVisibility(View.VISIBLE);
                        hideShow.setImageResource(R.drawable.down_arow);
                        isSearchViewVisible = true;
                    }
                } catch (Exception ex) {
                }
            }
        });

        // Each keystroke copies the vehicle number into a static field on SalesFragment, so the
        // value is available outside this fragment.
        vehicleNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                SalesFragment.vehicleNumber = vehicleNo.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Copies the note text into SalesFragment.OrderDescription on every change, the same way
        // the vehicle number is shared.
        noteDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                SalesFragment.OrderDescription = noteDescription.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;

    }

    /**
     * Copies each element of products into a new menu_items array. A null products array throws
     * inside the try, and the catch prints whatever menu_items holds at that point.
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

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Restores the last customer fields, then re-runs setCustomerDetails with the shared
            // Home.customerDetails. This also re-requests categories and reloads the product list
            // from offset 0.
            txt_custAddress.setText(address);
            txt_mobile.setText(mobile);
            txt_gst.setText(gstin);

            // If Home.customerDetails is still null, setCustomerDetails requests categories,
            // resets Home.outstandingAmt and then throws inside its own try. Nothing else on
            // screen changes.
            setCustomerDetails(Home.customerDetails);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The badge shows the number of elements in the stored SALES_INVOICE_CART array; for example,
     * a stored array of three items shows 3. If the stored string is present but the array is
     * empty, neither branch changes the badge or the icon.
     */
    public void updateCounter() {
        try {
            if (!DataValidation.isNullString(sp.readString("SALES_INVOICE_CART"))) {
                if (new JSONArray(sp.readString("SALES_INVOICE_CART")).length() > 0) {
                    // cartView, itemCart and counter exist only after onCreateOptionsMenu. An
                    // earlier call ends in the catch block.
                    cartView.setVisibility(View.VISIBLE);
                    itemCart.setVisible(true);
                    counter.setText(String.valueOf(new JSONArray(sp.readString("SALES_INVOICE_CART")).length()));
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
        // The cart item starts hidden and only becomes visible through updateCounter. Any failure
        // while wiring the menu, such as a missing cart view, is silently ignored.
        inflater.inflate(R.menu.menu_main, menu);
        try {

            cartView = menu.findItem(R.id.cart).getActionView();
            counter = (TextView) cartView.findViewById(R.id.list_count);

            itemCart = menu.findItem(R.id.cart).setVisible(false);
            updateCounter();

            cartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An absent cart string only shows a toast. Otherwise OrderReviewFragment
                    // receives the cart key, IS_SHOW_DISCOUNT set to "N", and a CALL_METHOD chosen
                    // from Home.formFlag.
                    if (DataValidation.isNullString(sp.readString("SALES_INVOICE_CART"))) {
                        Toast.makeText(getActivity(), "Please add item in cart", Toast.LENGTH_SHORT).show();
                    } else {
                        Fragment fragment = new OrderReviewFragment();
                        Home.orderReviewFragment = (OrderReviewFragment) fragment;
                        Bundle args = new Bundle();
                        args.putString("CART", "SALES_INVOICE_CART");
                        args.putString("IS_SHOW_DISCOUNT", "N");
                        // The formFlag value "Sales Bill Edit", compared ignoring case, selects
                        // createOrder. Any other value selects createSalesInvoice.
                        if (Home.formFlag.equalsIgnoreCase("Sales Bill Edit")) {
                            args.putString("CALL_METHOD", "createOrder");
                        }else {
                            args.putString("CALL_METHOD", "createSalesInvoice");
                        }
                        fragment.setArguments(args);
                        FragmentTransaction fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right);
                        fragmentTransaction.replace(R.id.frame, fragment, "Home")
                                .addToBackStack("Home");
                        // commitAllowingStateLoss lets the replacement go through even after the
                        // activity has saved its state. The price is that the transaction may be
                        // lost if the activity is later restored.
                        fragmentTransaction.commitAllowingStateLoss();

                    }
                }
            });

        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is read but not used. Every menu selection falls through to the default
        // Fragment handling.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    //set Customer data in name drop down
    public void setCustomerData(final JSONObject jsonObject) {

        ArrayList<String> customerNames = new ArrayList<String>();
        final ArrayList<String> colorCode = new ArrayList<String>();

        // The "data" array is read outside any try. A response without it throws
        // NullPointerException out of this method.
        for (int i = 0; i < jsonObject.optJSONArray("data").length(); i++) {

            // Names are upper-cased for the dropdown. That is why the click handler compares
            // against the JSON names with equalsIgnoreCase.
            customerNames.add((jsonObject.optJSONArray("data").optJSONObject(i).optString("name")
                    .toUpperCase()));

            try {
                if (DataValidation.isNullString(jsonObject.optJSONArray("data").optJSONObject(i)
                        .optString("color"))) {
                    colorCode.add("#000000");
                    System.out.println("NO COLOR" + i);
                } else {
                    colorCode.add(jsonObject.optJSONArray("data").optJSONObject(i)
                            .optString("color"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                colorCode.add("#000000");
            }
        }

        customerName.setTextColor(Color.RED);
        // A threshold of 1 opens suggestions after the first typed character. The touch listener
        // also opens the full list on any touch and returns false, so normal focus and cursor
        // handling still runs.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Every list entry whose name matches the selection is processed. With duplicate
                // names, each match clears the cart and starts its own detail request, and
                // bpartnerid ends up holding the last match's id.
                String selection = (String) parent.getItemAtPosition(position);

                try {
                    JSONObject customer = new JSONObject();

                    // Runs the Done editor action on the field, which closes the soft keyboard
                    // before the details load.
                    customerName.onEditorAction(EditorInfo.IME_ACTION_DONE);

                    for (int m = 0; m < jsonObject.optJSONArray("data").length(); m++) {

                        if ((jsonObject.optJSONArray("data").optJSONObject(m).optString("name")).equalsIgnoreCase(selection)) {
                            bpartnerid = jsonObject.optJSONArray("data").optJSONObject(m).optString("bpartnerid");
                            SalesFragment.BPartnerId = jsonObject.optJSONArray("data").optJSONObject(m).optString("bpartnerid");
                            customer = jsonObject.optJSONArray("data").optJSONObject(m);
                            try {
                                // Choosing a customer empties the stored cart, so no items carry
                                // over from the previous customer.
                                sp.removeData("SALES_INVOICE_CART");
                            } catch (Exception ex) {
                            }
                            if (customerName.getText().length() > 0) {

                                // Online, the full details are fetched by bpartnerid. Offline, the
                                // list entry itself is passed on, which is why the offline branch
                                // of setCustomerDetails reads flat keys such as address, phone,
                                // gstin and balance.
                                if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
                                    getCustomerDetail(bpartnerid);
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

    //get customer list
    private void getCustomerData() {
        try {
            webService.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomer", new JSONObject().put("isUpdate", true), true);
        } catch (Exception e) {

        }
    }

    //get category list
    private void getCategoryList() {
        // GET request for product categories. setCategoryList takes the resulting category array;
        // this method only sends the request.
        try {
            webService.makeJsonObjectRequestGet("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/ProductCategory" ,new JSONObject(), true);
        } catch (Exception e) {

        }
    }

    // Get customer details on onItemClickListener
    private void getCustomerDetail(String bpartnerid) {
        try {

            webService.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomerDetails", new JSONObject().put("bpartnerid", bpartnerid).put("isInvoice","Y").put("isCustomer","Y"), true);
        } catch (Exception e) {

        }

    }

    //Set customer details and its product on responce
    public void setCustomerDetails(final JSONObject jsonObject) {
        getCategoryList();
        System.out.println("Data :" + jsonObject);
        try {
            // Reset before parsing. Only a positive balance sets it again, and makeFiletxt later
            // adds it to the grand total.
            Home.outstandingAmt = "0.0";
            jsonObjectData = jsonObject;
            // Stored statically so onResume can rebuild the screen from the same object.
            Home.customerDetails=jsonObject;

            if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {

                priceListVersionId = jsonObject.optJSONObject("custDetails").optString("priceListVersionId");

                txt_custAddress.setText(jsonObject.optJSONObject("custDetails").optString("address"));
                txt_mobile.setText(jsonObject.optJSONObject("custDetails").optString("phone"));
                // A customer with a GSTIN gets a read-only GST field. A customer without one gets
                // an editable field cleared to the optString value, which is "" for a missing key.
                if (!DataValidation.isNullString(jsonObject.optJSONObject("custDetails")
                        .optString("contactname"))) {
                    txt_contactname.setText(jsonObject.optJSONObject("custDetails")
                            .optString("contactname"));
                }
                if (!DataValidation.isNullString(jsonObject.optJSONObject("custDetails")
                        .optString("gstin"))) {
                    txt_gst.setText(jsonObject.optJSONObject("custDetails")
                            .optString("gstin"));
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
                    txt_gst.setText(jsonObject.optJSONObject("custDetails")
                            .optString("gstin"));
                }
                // optDouble gives NaN when balance is missing. NaN is neither above nor below
                // zero, so the balance row is hidden in that case.
                Home.balanceamt = jsonObject.optJSONObject("custDetails").optDouble("balance");

                if (jsonObject.optJSONObject("custDetails").optDouble("balance")>0){
                    balance.setVisibility(View.VISIBLE);
                    balOroutstandig.setImageResource(R.drawable.outstanding);
                    // Rounds to two places with HALF_DOWN. For example, 10.125 is exact as a
                    // double and becomes 10.12, shown as "10.12".
                    BigDecimal roundAmt = new BigDecimal(jsonObject.optJSONObject("custDetails").optDouble("balance")).setScale(2, BigDecimal.ROUND_HALF_DOWN);
                    balanceamt.setText(Double.toString(roundAmt.doubleValue()));
                    // Stored as the raw, unrounded server string. This is the outstanding amount
                    // that makeFiletxt adds to the receipt total.
                    Home.outstandingAmt = jsonObject.optJSONObject("custDetails").optString("balance");
                }else if (jsonObject.optJSONObject("custDetails").optDouble("balance")<0){
                    balance.setVisibility(View.VISIBLE);
                    balOroutstandig.setImageResource(R.drawable.balance);
                    String balAmt = Double.toString(jsonObject.optJSONObject("custDetails").optDouble("balance"));
                    // A credit balance is shown with the balance icon and its minus sign stripped,
                    // unrounded; -250.5 shows as "250.5". Home.outstandingAmt stays "0.0" in this
                    // case.
                    balanceamt.setText(balAmt.replace("-",""));
                }else {
                    balance.setVisibility(View.GONE);
                }
                txt_gst.setText(jsonObject.optJSONObject("custDetails").optString("gstin"));

                // Kept in fields so onResume can put the same text back before reloading.
                address = jsonObject.optJSONObject("custDetails").optString("address");
                mobile = jsonObject.optJSONObject("custDetails").optString("phone");
                gstin = jsonObject.optJSONObject("custDetails").optString("gstin");
                // setMenu replaces allProducts only while isSearch is false. If a search or
                // category filter is active, the new products are not stored as the full list.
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
                Home.balanceamt = jsonObject.optDouble("balance");
                if (jsonObject.optDouble("balance")>0){
                    balance.setVisibility(View.VISIBLE);
                    balOroutstandig.setImageResource(R.drawable.outstanding);
                    balanceamt.setText(Double.toString(jsonObject.optDouble("balance")));
                    Home.outstandingAmt= jsonObject.optString("balance");
                }else if (jsonObject.optDouble("balance")<0){
                    balance.setVisibility(View.VISIBLE);
                    balOroutstandig.setImageResource(R.drawable.balance);
                    String balAmt = Double.toString(jsonObject.optDouble("balance"));
                    balanceamt.setText(balAmt.replace("-",""));
                }else {
                    balance.setVisibility(View.GONE);
                }
                txt_gst.setText(jsonObject.optString("gstin"));

                address = jsonObject.optString("address");
                mobile = jsonObject.optString("phone");
                gstin = jsonObject.optString("gstin");
                // Offline products come from the first element of the data array in PRODUCT_INFO.
                // A missing or malformed entry throws and is caught below, leaving the customer
                // fields filled but the list unchanged.
                JSONObject productInfo = new JSONObject(sp.readString("PRODUCT_INFO"));

                setMenu(productInfo.optJSONArray("data").optJSONObject(0).optJSONArray("products"), 0);

            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //set Category list an drop down
    public void setCategoryList(final JSONArray catg_List) {
        System.out.println("Category List =>>" + catg_List);

        ArrayList<String> cat_list = new ArrayList<String>();
        final ArrayList<String> colorCode = new ArrayList<String>();

        for (int i = 0; i < catg_List.length(); i++) {
            cat_list.add((catg_List.optJSONObject(i).optString("name")
                    .toUpperCase()));

            try {
                if (DataValidation.isNullString(catg_List.optJSONObject(i)
                        .optString("color"))) {
                    colorCode.add("#000000");
                    System.out.println("NO COLOR" + i);
                } else {
                    colorCode.add(catg_List.optJSONObject(i)
                            .optString("color"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                colorCode.add("#000000");
            }

        }

        category_name.setTextColor(Color.GREEN);
        category_name.setThreshold(1);

        category_name.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, cat_list));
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // The selection is the upper-cased name. It is matched back to catg_List ignoring
                // case and then used as a lowercase substring of each product's catname; selecting
                // "DAIRY" matches a catname of "Dairy Products".
                String selection = (String) parent.getItemAtPosition(position);

                try {
                    category_name.onEditorAction(EditorInfo.IME_ACTION_DONE);

                    for (int m = 0; m < catg_List.length(); m++) {

                        // Picking a category removes the stored SALES_INVOICE_CART entry. It filters
                        // products by a case-insensitive substring match on catname, but only once a
                        // customer name has been entered.
                        if ((catg_List.optJSONObject(m).optString("name")).equalsIgnoreCase(selection)) {

                            try {
                                sp.removeData("SALES_INVOICE_CART");
                            } catch (Exception ex) {
                            }
                            if (customerName.getText().length() > 0) {
                                result = new JSONArray();
                                try {
                                    // After a dropdown pick the text is normally non-empty, so the
                                    // else branch only runs if the field was emptied in between.
                                    if (category_name.getText().length() > 0) {
                                        isSearch = true;
                                        for (int j = 0; j < allProducts.length(); j++) {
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

    //get product list dat on responce and set on view
    public void setMenu(JSONArray products, int pageVal) {
        // The spinner is hidden as soon as a new list is applied.
        progress.setVisibility(View.GONE);
        // allProducts keeps the full product list while a search is active. That is why clearing
        // the search box or category can restore every product with setMenu(allProducts, 0).
        if (!isSearch)
            allProducts = products;
        System.out.println("P NEXT PAGE NO :" + allProducts.length());
        // Setting next_page and emptying loadedProducts must happen before getNextListItem.
        // getMenu only replaces the accumulated list when loadedProducts is empty, so page 0 has
        // to start from an empty array.
        next_page = pageVal;
        loadedProducts = new JSONArray();

        getNextListItem(next_page);

    }

    @SuppressLint("ClickableViewAccessibility")
    public void getMenu(JSONArray page) {
        try {
            // When nothing has been accumulated, the first page array itself becomes
            // loadedProducts. Later pages are then appended into that same array object.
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

        // Set back to true even for an empty page, so a later setMenu can page again.
        canLoadMoreData = true;
        // Visibility depends only on this page's size. An empty first page hides the list and
        // shows no_data.
        if (page.length() <= 0) {
            no_data.setVisibility(View.VISIBLE);
            mProductList.setVisibility(View.GONE);
        } else {
            no_data.setVisibility(View.GONE);
            mProductList.setVisibility(View.VISIBLE);
        try {
            // The adapter receives the growing loadedProducts array and the SALES_INVOICE_CART
            // key. getNotify later pushes new pages into this same adapter instance.
            productAdapter = new Adapter_Menu_Card1(getActivity(), loadedProducts, false, "SALES_INVOICE_CART");
            mProductList.setAdapter(productAdapter);
            try {
                Rect scrollBounds = new Rect();
                mScrollView.getHitRect(scrollBounds);
                mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        if (v.getChildAt(v.getChildCount() - 1) != null) {
                            // Fires only when scrolling downward and the bottom of the last child
                            // is in view. With a 3000 px child in a 1200 px scroll view, that
                            // means scrollY of 1800 or more.
                            if (scrollY >= v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight() && scrollY > oldScrollY) {


                                visibleItemCount = mLayoutManager.getChildCount();
                                totalItemCount = mLayoutManager.getItemCount();
                                firstVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                                if (canLoadMoreData) {
                                    // A second check against the RecyclerView: the last visible
                                    // position must reach the item count. For example, 4 visible
                                    // items starting at position 6 of 10 gives 4 + 6 >= 10.
                                    if (visibleItemCount + firstVisiblesItems >= totalItemCount) {
                                        canLoadMoreData = false;
                                        // Advances by the page size of 10 used in getNextListItem.
                                        // When no items are left, getNextListItem returns early
                                        // without restoring canLoadMoreData, so scrolling stops
                                        // requesting pages until getMenu runs again.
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


            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            setMenu(allProducts, 0);
        }
        progress.setVisibility(View.GONE);
        }

    }


    // Get data for Scroll Lazy loading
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

        canLoadMoreData = true;

        try {
            productAdapter.notifyOnDataChanged(loadedProducts);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        progress.setVisibility(View.GONE);
    }

    // Call on Scroll Lazy Loading
    private void getNextListItem(int next_page) {
        try {
            // While isSearch is true, paging walks the filtered result instead of the full
            // allProducts. Both scroll paging and the first page depend on this flag being set
            // before setMenu is called.
            JSONArray source = isSearch ? result : allProducts;
            final JSONArray page;

            System.out.println("1P NEXT PAGE NO :" + next_page);

            int finalLen = 10;

            // When the slice would run past the end, finalLen shrinks by the overshoot. With
            // exactly 20 items and offset 10 the overshoot is 0, so a full page of 10 is still
            // loaded.
            if (next_page + finalLen >= source.length()) {
                finalLen = finalLen - ((next_page + finalLen) - source.length());
                // An empty source list also ends here on page 0: 0 + 10 >= 0 gives finalLen 0. So
                // a search with no hits shows "No more items to show", and getMenu swaps in the
                // no_data view for the earlier list.
                if (finalLen <= 0) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "No more items to show", Toast.LENGTH_LONG).show();
                    if (next_page == 0) getMenu(new JSONArray());
                    return;
                }
            }

            int limit = next_page + finalLen;
            page = new JSONArray();
            for (int k = next_page; k < limit; k++) {
                page.put(source.optJSONObject(k));
            }
            // Offset 0 rebuilds the list through getMenu. Any other offset appends through
            // getNotify.
            if (next_page == 0) {
                getMenu(page);
            } else
                getNotify(page);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * ArrayAdapter that colours each row's title from the colour string at the same position. The
     * row layout must contain R.id.title, and the context must be an Activity because its inflater
     * is taken from there.
     */
    public class MyAdapter extends ArrayAdapter<String> {
        int layoutResourceId;
        Context context;
        ArrayList<String> data = null;
        ArrayList<String> colorCode = null;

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
            // The holder is cached in the row's tag, so recycled rows skip findViewById.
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
                holder.txtTitle.setText(data.get(position));
                // Color.parseColor throws on an unparsable string, and a colour list shorter than
                // the data throws IndexOutOfBoundsException. Both are caught after the text is
                // already set, so the row keeps its earlier colour.
                holder.txtTitle.setTextColor(Color.parseColor(colorCode.get(position)));


            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return row;
        }

        class WeatherHolder {
            TextView txtTitle;

        }
    }


    /**
     * Creates a new BluetoothService bound to mHandler each time, then asks whether to print. The
     * positive button, labelled NO, finishes Home and starts it again. The negative button,
     * labelled PRINT, begins the Bluetooth flow.
     */
    public void showDialog() {
        mService = new BluetoothService(Home.getInstance(), mHandler);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Print");
        alertDialogBuilder.setMessage("press print button to print").setCancelable(false)
                .setPositiveButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        Home.getInstance().finish();
                        startActivity(new Intent(getActivity(), Home.class));

                    }
                }).setNegativeButton("PRINT",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        // Three outcomes: no adapter on the device gives a toast; Bluetooth turned
                        // off asks the system to enable it (REQUEST_ENABLE_BT); Bluetooth on opens
                        // the device picker (REQUEST_CONNECT_DEVICE).
                        if (mBluetoothAdapter == null) {
                            Toast.makeText(getActivity(), "Bluetooth is not available",
                                    Toast.LENGTH_LONG).show();
                        } else if (!mBluetoothAdapter.isEnabled()) {
                            Intent enableIntent = new Intent(
                                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                        } else {
                            Intent serverIntent = new Intent(getActivity(),
                                    DeviceListActivity.class);
                            startActivityForResult(serverIntent,
                                    REQUEST_CONNECT_DEVICE);
                        }
                    }
                });

        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
        // Called after show, this overrides the earlier setCancelable(false), so back or an
        // outside tap can close the dialog.
        alertDialog.setCancelable(true);
    }

    // Handles printer connection state messages from BluetoothService
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {

                        case BluetoothService.STATE_CONNECTING:
                            Log.d("connecting", ".....");
                            break;
                        case BluetoothService.STATE_CONNECTED:

                            // If makeFiletxt has not run since the last clear, strContent is empty
                            // and an empty byte array is written.
                            Toast.makeText(Home.getInstance(), "Connected successfully", Toast.LENGTH_SHORT).show();
                            try {
                                // Once the service reports STATE_CONNECTED, the receipt text built
                                // by makeFiletxt is sent to the printer as GBK-encoded bytes.
                                mService.write(strContent.toString().getBytes("GBK"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case BluetoothService.STATE_NONE:
                        case 1:
                            Log.d("NONE", ".....");
                            break;
                    }
                    break;
                case BluetoothService.MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(Home.getInstance(), "Unable to connect to device", Toast.LENGTH_SHORT).show();

                    break;
                case BluetoothService.MESSAGE_CONNECTION_LOST:
                    Toast.makeText(Home.getInstance(), "Device connection was lost", Toast.LENGTH_SHORT).show();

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
                    // This local address is the chosen device's Bluetooth address. It hides the
                    // customer address field inside this block.
                    String address = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // checkBluetoothAddress rejects anything that is not an upper-case
                    // colon-separated MAC address, and nothing happens in that case.
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        con_dev = mBluetoothAdapter.getRemoteDevice(address);
                        mService.connect(con_dev);
                        Home.getInstance().finish();
                        startActivity(new Intent(getActivity(), Home.class));

                    }
                }
                break;

            case REQUEST_ENABLE_BT:
                // Once Bluetooth is enabled, the flow goes straight on to the device picker. A
                // refusal only shows a toast.
                if (resultCode == Activity.RESULT_OK) {

                    Intent serverIntent = new Intent(getActivity(),
                            DeviceListActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                } else {
                    Toast.makeText(getActivity(), "Please Enable Bluetooth", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Formats the first element of jsonarr as a 32-column receipt. It holds a header, item lines,
     * totals, optional tax details, outstanding amount, salesman and wrapped terms. The text is
     * written as UTF-8 to a file named after the customer and invoice number, and left in
     * strContent for the printer.
     */
    public void makeFiletxt(JSONArray jsonarr) {
        System.out.println("DATA OF PRINT : " + jsonarr);
        Utility.Create_MY_ATTACHMENT_DIR();
        // Cleared first, so the printer never receives the previous receipt appended to this one.
        strContent.setLength(0);
        JSONObject json = null;

        try {

        SharedPref sharedPref=new SharedPref(getActivity());
        // isgstprint in the stored USERDATA decides whether the GST numbers, food number and the
        // tax section appear.
        Boolean isgst=new JSONObject(sharedPref.readString("USERDATA")).optBoolean("isgstprint");

        json = jsonarr.optJSONObject(0);

            // Slashes in the customer name become underscores so the name does not add a folder
            // level; "A/B Traders" with invoice "INV12" gives "A_B Traders-INV12.txt".
            String fileName = json.optString("custname").replace("/", "_") + "-"
                    + json.optString("invoiceNo") + ".txt";

            File dir = new File(Environment.getExternalStorageDirectory()
                    + "/AtsErp_Cloud/"
                    + fileName);

            // If the file cannot be opened, the catch at the end runs before any text is added,
            // leaving strContent empty.
            FileOutputStream fos = new FileOutputStream(
                    dir);
            DataOutputStream dos = new DataOutputStream(
                    fos);

            String orgName = json.optString("orgName").toUpperCase();
            // Centres the organisation name in 32 columns. "ABC DAIRY" has 9 characters, leaving
            // 23 spare, so 23 / 2 = 11 spaces go in front. Names of 32 or more characters are not
            // padded.
            int spareWidth = 32 - orgName.length();

            if (spareWidth > 0) {

                for (int i = 0; i < (spareWidth / 2); i++) {
                    strContent.append(" ");
                }
                strContent.append(orgName + "\n");

            } else {
                strContent.append(orgName + "\n");
            }


                    if(isgst) {
                        strContent.append("Address: " + json.optString("orgAddress").toUpperCase() + "\n"
                                + "GSTNo: " + json.optString("gstin").toUpperCase() + "\n"
                                + "Food No: " + json.optString("foodno") + "\n"
                                + "Mobile: " + json.optString("mobileno") + "\n"
                                + "Sales Route: " + json.optString("salesRoute") + "\n"
                                + "--------------------------------" + "\n"
                                + "Customer: " + json.optString("custname") + "\n"
                                + "GSTNo: " + json.optString("custgstin") + "\n"
                                + "Delivery no: " + json.optString("invoiceNo") + "\n"
                                + "Date: " + json.optString("orderDate") + "\n"
                                + "--------------------------------" + "\n"
                                + "Sr  Name#HSN     Rate Qty  Amt " + "\n");
                    }else {
                        strContent.append("Address: " + json.optString("orgAddress").toUpperCase() + "\n"
                                + "Mobile: " + json.optString("mobileno") + "\n"
                                + "Sales Route: " + json.optString("salesRoute") + "\n"
                                + "--------------------------------" + "\n"
                                + "Customer: " + json.optString("custname") + "\n"
                                + "Delivery no: " + json.optString("invoiceNo") + "\n"
                                + "Date: " + json.optString("orderDate") + "\n"
                                + "--------------------------------" + "\n"
                                + "Sr  Name#HSN     Rate Qty  Amt " + "\n");
                    }

            // A missing orderLine array throws NullPointerException here. Only the header stays in
            // strContent, and the file write below is skipped.
            JSONArray jrrOrderline = json.optJSONArray("orderLine");

            boolean islongname = false;
            int srno = 1;
            for (int i = 0; i < jrrOrderline.length(); i++) {
                System.out.println("hsncode  ===> " + jrrOrderline.optJSONObject(i).optString("hsncode") + "");
                islongname = false;

                // The name is cut to 19 characters and the HSN code to its last 4 digits;
                // "04012000" becomes "2000". So item_hsn is at most 24 characters, and the inner
                // length check below always holds when its branch runs.
                String name = jrrOrderline.optJSONObject(i).optString("name");
                if (name.length() > 19) {
                    name = name.substring(0, 19);
                }
                String hsncode = jrrOrderline.optJSONObject(i).optString("hsncode");
                if (hsncode.length() > 4) {
                    hsncode = hsncode.substring(hsncode.length() - 4);
                } else {
                    hsncode = jrrOrderline.optJSONObject(i).optString("hsncode");
                }

                String item_hsn = name.trim() + "#" + hsncode + "";


                String rate = jrrOrderline.optJSONObject(i).optString("rate");


                // Rates and amounts shorter than five characters get one leading space; "12.5"
                // becomes " 12.5".
                if (rate.length() < 5) {
                    rate = " " + rate;
                }

                String qty = jrrOrderline.optJSONObject(i).optString("quantity");

                String amount = jrrOrderline.optJSONObject(i).optString("amount");
                if (amount.length() < 5) {
                    amount = " " + amount ;
                }

                // Serial numbers use two digits with a trailing space: 1 becomes "01 " and 12
                // becomes "12 ".
                if (srno<=9){
                    strContent.append("0"+srno+" ");
                }else {
                    strContent.append(srno + " ");
                }
                System.out.println("11strContent ========> " + strContent);

                // Short items are padded to 12 columns plus one space. "Milk#2000" has 9
                // characters, so it takes 9 + 1 + 3 = 13 columns before the rate.
                if (item_hsn.length() < 12) {
                    strContent.append(item_hsn + " ");
                    int len = 12 - item_hsn.length();
                    for (int j = 0; j < len; j++) {
                        strContent.append(" ");
                    }
                } else if (item_hsn.length() > 12) {
                    if (item_hsn.length() <= 24) {
                        // Long items print their first 12 characters, then rate, quantity and
                        // amount, then a new line holding the rest indented by 3 spaces. "Paneer
                        // Fresh#0406" splits into "Paneer Fresh" and "#0406".
                        String firstPart = item_hsn.substring(0, Math.min(item_hsn.length(), 12));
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

                        if (qty.length() >= 3) {
                            strContent.append(" " + qty);
                        } else if (qty.length() == 2) {
                            strContent.append(" " + qty);
                        } else if (qty.length() == 1) {
                            strContent.append("  " + qty);
                        } else {
                            strContent.append(" " + qty);
                        }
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
                        // Marks that the numbers were already written on the first line, so the
                        // shared block below must not write them again.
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
                } else {
                    strContent.append(item_hsn + " ");
                }

                // Single-character quantities get a leading zero; "5" becomes "05 ".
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
            // Bill amount = orderAmt - dicountAmt - roundAmt, rounded HALF_DOWN to 2 places; 1000
            // - 50 - 0.4 gives 949.6. A missing value gives NaN, and new BigDecimal(NaN) throws,
            // which ends the receipt and skips the file write.
            Double TotalAmt = (ordamt - discamt - roundAmt);
            BigDecimal bd = new BigDecimal(TotalAmt);
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_DOWN);
            TotalAmt = bd.doubleValue();
            String totalqty = json.optString("totalQuantity");

            strContent.append("--------------------------------" + "\n");

            // The spaces before the amount are chosen from the character lengths of totalQuantity
            // and orderAmt, to line up with the 32-column layout.
            if (totalqty.length() == 4) {

                if (orderamt.length() == 7) {
                    strContent.append("Bill Amt              " + TotalAmt + "\n");
                } else if (orderamt.length() == 8) {
                    strContent.append("Bill Amt             " + TotalAmt+ "\n");
                } else {
                    strContent.append("Bill Amt              " + TotalAmt+ "\n");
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

            if (isgst) {
                // The discount line appears only for a non-zero discount, with its minus sign
                // removed.
                if (discamt != 0) {

                    if (String.valueOf(discamt).length() == 7) {
                        strContent.append(json.optString("dicountName") + "               " + String.valueOf(discamt).replace("-", "") + "\n");
                    } else if (orderamt.length() == 6) {
                        strContent.append(json.optString("dicountName") + "                " + String.valueOf(discamt).replace("-", "") + "\n");
                    } else {
                        strContent.append(json.optString("dicountName") + "               " + String.valueOf(discamt).replace("-", "") + "\n");
                    }
                }
                strContent.append("--------------------------------" + "\n");
                strContent.append("Tax Details" + "\n");
                strContent.append("--------------------------------" + "\n");

                // Taxable value prints the raw orderAmt string, not the rounded bill amount.
                if (orderamt.length() == 7) {
                    strContent.append("Taxable value            " + orderamt + "\n");
                } else if (orderamt.length() == 8) {
                    strContent.append("Taxable value           " + orderamt + "\n");
                } else {
                    strContent.append("Taxable value             " + orderamt + "\n");
                }

                strContent.append("--------------------------------" + "\n");

                // Each tax entry becomes one line with its name and amount. A missing tax array
                // throws here and ends the receipt.
                JSONArray taxLines = json.optJSONArray("tax");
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
                strContent.append("--------------------------------" + "\n");
            }

            // The rounding line appears only when roundAmt is non-zero.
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
                strContent.append("Grand Total             " + grandtotal+ "\n");
            } else {
                strContent.append("Grand Total               " + grandtotal + "\n");
            }

            try {  //  adds outstanding amount
                strContent.append("--------------------------------" + "\n");
                // Adds the customer's positive outstanding balance to grandTotal; "500.0" and
                // "949.60" print 1449.6. A non-numeric value is caught here, leaving only the
                // separator line, and the receipt continues.
                strContent.append("Outstanding Amt         " + new BigDecimal(Double.parseDouble(Home.outstandingAmt)+Double.parseDouble(grandtotal)).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue() + "\n");
            }catch (Exception e){
                e.printStackTrace();
            }

            strContent.append("--------------------------------" + "\n");
            strContent.append("Salesman           " + json.optString("salesman") + "\n");
            strContent.append("--------------------------------" + "\n");
            try {
                // Terms longer than 26 characters are cut into 26-character lines. A 60-character
                // term gives lines from 0–26, 26–52 and 52–60. The first line is numbered and the
                // rest are indented by 3 spaces.
                for (int i = 0; i < json.optJSONArray("terms").length(); i++) {
                    if (json.optJSONArray("terms").get(i).toString().length() > 26) {
                        int start = 0, end = 26;
                        for (int j = 0; j < json.optJSONArray("terms").get(i).toString().length() / 26; j++) {
                            if (j == 0) {
                                strContent.append( (i+1) + ". " + json.optJSONArray("terms").get(i).toString().substring(start, end) + "\n");
                            } else {
                                strContent.append("   " + json.optJSONArray("terms").get(i).toString().substring(start, end) + "\n");
                            }
                            start = end;
                            end = end + 26;
                        }
                        // After the full chunks, end has moved past the text, so the remainder is
                        // printed. A term of exactly 52 characters therefore gets a final line
                        // with only the indent.
                        if (json.optJSONArray("terms").get(i).toString().length() < end) {
                            end = json.optJSONArray("terms").get(i).toString().length();
                            strContent.append("   " + json.optJSONArray("terms").get(i).toString().substring(start, end) + "\n");
                        }
                    } else {
                        strContent.append((i+1) + ". " + json.optJSONArray("terms").get(i) + "\n");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            strContent.append("--------- Thank You ----------" + "\n                                \n                                \n");

            // The file gets UTF-8 bytes, while mHandler encodes the same text as GBK for the
            // printer.
            byte[] receiptBytes = strContent.toString().getBytes("UTF-8");
            System.out.println("22strContent ========> " + receiptBytes);


            dos.write(receiptBytes);


            dos.close();
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Puts a back arrow on a toolbar when isActionBar is true. A click pops the fragment back
     * stack of the activity hosting this fragment.
     */
    public class ToolbarConfigurer implements View.OnClickListener {

        private Activity activity;

        public ToolbarConfigurer(Activity activity, Toolbar toolbar,
                                 boolean isActionBar) {

            this.activity = activity;

            if (isActionBar) {
                toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
                toolbar.setNavigationOnClickListener(this);
            }
        }

        public void onClick(View v) {
            getActivity().getSupportFragmentManager().popBackStack();

        }
    }

    /**
     * LinearLayoutManager whose vertical scrolling can be turned off. With
     * setScrollEnabled(false), canScrollVertically reports false and the RecyclerView stops
     * scrolling vertically on its own.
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
            // Scrolling needs both the flag and the base manager to allow it. The flag starts as
            // true.
            return isScrollEnabled && super.canScrollVertically();
        }
    }
}
