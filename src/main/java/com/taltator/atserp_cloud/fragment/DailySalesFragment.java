/*
 * Shows a daily sales screen: the user picks a customer from an autocomplete list, browses that
 * customer's products ten at a time, filters them by name or price, and opens an order review for
 * the cart kept in SharedPref under DAILY_SALES_CART. onCreateView wires the views, then loads the
 * customer list from the getDistributors endpoint when online, or from cached CUSTOMER_INFO when
 * the stored user is marked offline. Picking a customer sets the static Warehouseid, clears the
 * cart and posts a bwproductList request. setCustomerDetails, called from onResume, reads
 * PRODUCT_INFO from SharedPref and passes it to setMenu. setMenu resets paging, getNextListItem
 * cuts a slice of up to ten items from the full or filtered list, and getMenu or getNotify append
 * that slice to shownProducts, which backs the adapter.
 */
package com.taltator.atserp_cloud.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.adapter.Adapter_Menu_Card1;
import com.taltator.atserp_cloud.adapter.Adapter_OrderItems_Card;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.CheckNetworkConnctivity;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.DataValidation;
import com.taltator.atserp_cloud.utils.SharedPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailySalesFragment extends Fragment {

    View view;
    SharedPref sp;
    ProgressBar progress;
    NestedScrollView mScrollView;

   /**
    * Static fields are shared by every instance of the class; optJsonArray is replaced with an
    * empty array each time onCreateView runs.
    */
   public static JSONArray menu_items,optJsonArray;
    RecyclerView productList;
    Adapter_OrderItems_Card adapter;
    Adapter_Menu_Card1 productAdapter;
    /**
     * allProducts is the full list that paging and search start from; shownProducts is the growing
     * list the adapter displays, holding every page loaded so far.
     */
    JSONArray allProducts, shownProducts;

    /**
     * Holds the id field of the selected customer entry and is passed to getCustomerDetail; being
     * static, it outlives any single fragment instance.
     */
    public static String Warehouseid = "";
    /**
     * Filled by the scroll listener from the layout manager to decide whether the last loaded row
     * is on screen.
     */
    int visibleItemCount;
    /**
     * True while the product search box replaces the customer box; toggled only by the search
     * icon.
     */
    boolean isSearchViewVisible;
    int totalItemCount = 1;
    int firstVisiblesItems = 0;
    Parcelable state;

    private CustomGridLayoutManager productLayoutManager;
    int finalI = 0;
    InputMethodManager imm;
    TextView no_data;

    JSONObject jsonObjectData;

    CallWebService service;
    AutoCompleteTextView actv;
    /**
     * Products matching the current search text; while isSearch is true, getNextListItem pages
     * through this array instead of allProducts.
     */
    JSONArray result;
    EditText searchproduct;
    /**
     * When true, setMenu leaves allProducts alone, so the full list survives a search.
     */
    boolean isSearch = false;
    ImageView search;

    LinearLayout userLayout;


    String priceListVersionId= null;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the view field is replaced, with a fresh inflation of sales_fragment; the new view
        // gets no parent here, and none of the other view fields are looked up again.
        view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sales_fragment, null);
        setHasOptionsMenu(true);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Must be set for the system to call onCreateOptionsMenu, where the cart badge is built.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dailysales, container, false);
        setHasOptionsMenu(true);
        Home.mToolbar.setTitle(getResources().getString(R.string.dsr));
        jsonObjectData = new JSONObject();
        sp = new SharedPref(getActivity());
        optJsonArray = new JSONArray();
        allProducts = new JSONArray();
        mScrollView =(NestedScrollView) view.findViewById(R.id.scrollbar);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        service = new CallWebService(getActivity());
        search = (ImageView) view.findViewById(R.id.search);
        no_data = (TextView) view.findViewById(R.id.no_data);
        actv = (AutoCompleteTextView) view.findViewById(R.id.cust_name);
        imm.hideSoftInputFromWindow(actv.getWindowToken(), 0);

        productList = (RecyclerView) view.findViewById(R.id.product_list);
        productList.setHasFixedSize(true);
        productLayoutManager = new CustomGridLayoutManager(getActivity());
        productList.setLayoutManager(productLayoutManager);

        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);

        // Home.flag and Home.issales are static state on the host activity, set each time this
        // view is built.
        Home.flag = "DailySales";
        // Online, the customer list is requested from the server. Offline, it is built from cached
        // CUSTOMER_INFO only when the stored USERDATA has isoffline true; otherwise a toast is
        // shown. A USERDATA value that is not valid JSON is caught and printed, and the
        // autocomplete stays empty.
        if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
            getCustomerData();
        } else {
            try {
                if (new JSONObject(SharedPref.readString("USERDATA"))
                        .optBoolean("isoffline")) {
                    setCustomerData(new JSONObject(
                            SharedPref.readString("CUSTOMER_INFO")));
                } else {
                    Toast.makeText(getActivity(),
                            "Please check your internet connection",
                            Toast.LENGTH_SHORT).show();
                }

                } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Home.issales = true;

        actv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (actv.getText().toString().length() == 0) {
                        System.out.println("lll");
                        productList.setAdapter(null);
                        SharedPref.removeData("DAILY_SALES_CART");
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

        // Closing the search sets isSearch to false before calling setMenu, so allProducts is
        // shown again from its first page. searchproduct is looked up after this listener is set,
        // but it is used only when the icon is clicked.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                if (isSearchViewVisible) {
                    searchproduct.setHint("search");
                    searchproduct.setVisibility(View.GONE);
                    actv.setVisibility(View.VISIBLE);
                    search.setImageResource(R.drawable.searchnew);
                    isSearchViewVisible = false;
                    isSearch = false;
                    setMenu(allProducts, 0);
                } else {
                    actv.setVisibility(View.GONE);
                    search.setImageResource(R.drawable.close);
                    searchproduct.setVisibility(View.VISIBLE);
                    isSearchViewVisible = true;
                }
                }catch (Exception e){

                }
            }
        });

        searchproduct = (EditText) view.findViewById(R.id.searchproduct);
        try {
            searchproduct.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    result = new JSONArray();
                    try {
                        for (int i = 0; i < allProducts.length(); i++) {
                            if (allProducts.optJSONObject(i).optString("productname")
                                    .toLowerCase()
                                    .contains(searchproduct.getText().toString().toLowerCase())
                                    || allProducts.optJSONObject(i).optString("productprice")
                                    .toLowerCase()
                                    .contains(searchproduct.getText().toString().toLowerCase())) {
                                result.put(allProducts.optJSONObject(i));
                            }
                        }

                        // isSearch is set before setMenu, so setMenu does not overwrite
                        // allProducts with the filtered list. An empty result needs the explicit
                        // no_data switch: getNextListItem only toasts for an empty source and
                        // never reaches getMenu.
                        if (searchproduct.getText().length() > 0) {
                            isSearch = true;
                            setMenu(result, 0);
                            if (result.length() <= 0) {
                                productList.setVisibility(View.GONE);
                                no_data.setVisibility(View.VISIBLE);
                            }
                        } else {
                            isSearch = false;
                            setMenu(allProducts, 0);
                            productList.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        no_data.setVisibility(View.VISIBLE);
                        productList.setVisibility(View.GONE);
                        isSearch = false;
                        setMenu(allProducts,0);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs each time the fragment comes back to the front, so when online, returning from
            // the order review reloads products from PRODUCT_INFO and restarts the list at its
            // first page.
            setCustomerDetails(Home.jsonArrayData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the cart badge with the number of entries in the DAILY_SALES_CART array. A missing
     * value hides the badge, while a stored but empty array changes nothing. Before
     * onCreateOptionsMenu has run, menu_list is null, and the resulting exception is caught and
     * printed.
     */
    public void updateCounter() {
        try {

            if (!DataValidation.isNullString(SharedPref.readString("DAILY_SALES_CART"))) {
                if (new JSONArray(SharedPref.readString("DAILY_SALES_CART")).length() > 0) {
                    menu_list.setVisibility(View.VISIBLE);
                    itemCart.setVisible(true);
                    counter.setText(String.valueOf(new JSONArray(SharedPref.readString("DAILY_SALES_CART")).length()));
                    counter.setVisibility(View.VISIBLE);
                }
            } else {
                menu_list.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View menu_list;
    private MenuItem itemCart;
    private TextView counter;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        try {
            menu_list = menu.findItem(R.id.cart).getActionView();
            counter = (TextView) menu_list.findViewById(R.id.list_count);
            // The cart item starts hidden; updateCounter shows it only when the stored cart has
            // entries.
            itemCart = menu.findItem(R.id.cart).setVisible(false);
            updateCounter();
            // Opens the order review and passes the SharedPref key of the cart rather than its
            // contents, plus fixed values for discount display and the method to call. The
            // transaction replaces the content frame, goes on the back stack, and commits even
            // after state has been saved.
            menu_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (DataValidation.isNullString(SharedPref.readString("DAILY_SALES_CART"))) {
                        Toast.makeText(getActivity(), "Please add item in cart", Toast.LENGTH_SHORT).show();
                    } else {
                        Fragment fragment = new OrderReviewFragment();
                        // The new fragment is also stored in the static Home.orderReviewFragment.
                        Home.orderReviewFragment = (OrderReviewFragment) fragment;
                        Bundle args = new Bundle();
                        args.putString("CART", "DAILY_SALES_CART");
                        args.putString("IS_SHOW_DISCOUNT","N");
                        args.putString("CALL_METHOD","bwaddstock");
                        fragment.setArguments(args);
                        FragmentTransaction fragmentTransaction = Home.getInstance().getSupportFragmentManager().
                                beginTransaction();
                        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        fragmentTransaction.replace(R.id.frame, fragment, "Home").addToBackStack("Home");
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }





    /**
     * Fills the autocomplete from the data array of jsonObject, showing each name in upper case. A
     * selection is matched back by name ignoring case, so the upper-case labels still find their
     * entry. If two entries share a name, both matches send a request and the last one decides
     * Warehouseid.
     */
    public void setCustomerData(final JSONObject jsonObject) {

        List<String> customerNames = new ArrayList<String>();
        List<String> colorCode = new ArrayList<String>();
        for (int i = 0; i < jsonObject.optJSONArray(
                "data").length(); i++) {
            customerNames.add(jsonObject.optJSONArray(
                    "data").optJSONObject(i)
                    .optString("name").toUpperCase());

            try {
                if (DataValidation.isNullString(
                        jsonObject.optJSONArray("data").optJSONObject(i)
                                .optString("color"))) {

                    colorCode.add("#000000");
                    System.out.println("NO COLOR" + i);
                } else {
                    colorCode.add(jsonObject.optJSONArray("data").optJSONObject(i)
                            .optString("color"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                colorCode.add("#000000");
            }
        }

        actv.setTextColor(Color.RED);
        // Threshold 1 opens suggestions after one typed character; the touch listener below also
        // opens the full list on any touch.
        actv.setThreshold(1);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, customerNames);

        actv.setAdapter(adapter);

        actv.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {

                actv.showDropDown();
                actv.requestFocus();
                // Returning false leaves the touch unconsumed, so normal handling such as cursor
                // placement still happens.
                return false;
            }
        });

        // With exactly one customer, that customer is selected automatically and its products are
        // requested without a tap; the text set here keeps its original case.
        if (customerNames.size() == 1) {
            actv.setText(jsonObject.optJSONArray("data").optJSONObject(0).optString("name"));
            Warehouseid = jsonObject.optJSONArray("data").optJSONObject(0).optString("id");
            if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
                getCustomerDetail(Warehouseid);
            } else {
                Toast.makeText(getActivity(), "Please check your network connection", Toast.LENGTH_SHORT).show();
            }
        }
        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long rowId) {

                String selection = (String) parent.getItemAtPosition(position);

                try {
                    // Triggers the done editor action, which for a TextView hides the soft
                    // keyboard.
                    actv.onEditorAction(EditorInfo.IME_ACTION_DONE);

                    for (int m = 0; m < jsonObject.optJSONArray("data").length(); m++) {
                        if (jsonObject.optJSONArray("data").optJSONObject(m).optString("name").equalsIgnoreCase(
                                selection)) {
                            Warehouseid = jsonObject.optJSONArray("data").optJSONObject(m).optString("id");


                            try {
                                // Switching customer empties the cart before the new product list
                                // is requested.
                                SharedPref.removeData("DAILY_SALES_CART");
                            } catch (Exception e) {
                            }

                            if (actv.getText().length() > 0) {
                                if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
                                    getCustomerDetail(Warehouseid);
                                } else {
                                    Toast.makeText(getActivity(), "Please check your network connection", Toast.LENGTH_SHORT).show();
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
     * Requests the customer list with GET. Any exception thrown while building or sending the
     * request is swallowed without a message.
     */
    private void getCustomerData() {

        try {
            service.makeJsonObjectRequestGet(
                    Constants.BASE_URL + "getDistributors?dsr=Y",
                    new JSONObject(), true);
        } catch (Exception e) {
        }
    }

    /**
     * Posts the selected id as bpartnerId, together with salePriceListId read from the cached
     * USERDATA. If USERDATA cannot be parsed, the exception is swallowed and no request is made.
     */
    private void getCustomerDetail(String warehouseid) {

        try {
            service.makeJsonObjectRequestPost(
                    Constants.BASE_URL + "bwproductList",
                    new JSONObject().put("bpartnerId", warehouseid)
                            .put("salePriceListId", new JSONObject(SharedPref.readString("USERDATA")).
                                    optString("salePriceListId")),
                    true);
        } catch (Exception e) {
        }
    }

    /**
     * Acts only when online: it stores jsonArray into Home.jsonArrayData, then loads the products
     * from cached PRODUCT_INFO rather than from jsonArray. If isSearch is still true, setMenu
     * keeps allProducts and pages through the old search result.
     */
    public void setCustomerDetails(JSONArray jsonArray) {
        try {


            if (CheckNetworkConnctivity.checkConnectivity(getActivity())) {
                Home.jsonArrayData = jsonArray;
                    System.out.println("lon " + Home.jsonArrayData.length());
                    setMenu(new JSONObject(SharedPref.readString("PRODUCT_INFO")).optJSONArray("data"),0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the given list as the full list, but binds the adapter to the current page buffer
     * shownProducts rather than to that list.
     */
    public void setMenu1(final  JSONArray allProducts) {

        this.allProducts = allProducts;
        productAdapter = new Adapter_Menu_Card1(getActivity(), shownProducts, true,"DAILY_SALES_CART");
        productList.setAdapter(productAdapter);
    }


    /**
     * LinearLayoutManager whose vertical scrolling can be switched off; canScrollVertically needs
     * both the flag and the base class to allow it. Its child count and first visible position
     * drive the load-more check in getMenu.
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

    /**
     * Index in the paged source where the next slice starts; setMenu sets it and the scroll
     * listener advances it by 10.
     */
    int next_page = 0;
    /**
     * Stops the same page from being requested twice while a load is running; the scroll listener
     * clears it, and getMenu or getNotify set it back.
     */
    boolean canLoadMoreData = true;


    /**
     * While searching, allProducts is left untouched, so it keeps the full product list that the
     * filter and "close search" fall back to. The page restarts at pageVal, and shownProducts is
     * cleared so the next getMenu replaces the shown rows rather than appending.
     */
    public void setMenu(JSONArray products, int pageVal) {


        if (!isSearch){
            allProducts = products;
        }
        System.out.println("P NEXT PAGE NO :" +allProducts.length());
        next_page = pageVal;
        shownProducts = new JSONArray();
        getNextListItem(next_page);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void getMenu(final JSONArray page) {
        try {
            // When shownProducts is empty it takes the page array itself rather than a copy. Later
            // pages are then appended into that same array, starting at index j.
            if (shownProducts.length() <= 0) {
                shownProducts = page;
            } else {
                int j = shownProducts.length();
                for (int i = 0; i < page.length(); i++) {
                    shownProducts.put(j, page.optJSONObject(i));
                    j++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        canLoadMoreData = true;
        if (page.length() <= 0) {
            no_data.setVisibility(View.VISIBLE);
            productList.setVisibility(View.GONE);
        } else {
            no_data.setVisibility(View.GONE);
            productList.setVisibility(View.VISIBLE);

        try {
            // A new adapter is built over shownProducts only for the first page; later pages reuse
            // it through getNotify.
            productAdapter = new Adapter_Menu_Card1(getActivity(), shownProducts, true,"DAILY_SALES_CART");
            productList.setAdapter(productAdapter);
            progress.setVisibility(View.GONE);

            try {
                Rect scrollBounds = new Rect();
                mScrollView.getHitRect(scrollBounds);
                // Because the list sits inside a NestedScrollView, the end is found from the outer
                // scroll: scrollY must reach the last child's height minus the view's height while
                // scrolling down. For example, 3000 px of content in a 1200 px view triggers at
                // scrollY 1800 or more. Each first-page load replaces the previous listener.
                mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        if (v.getChildAt(v.getChildCount() - 1) != null) {
                            if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) &&
                                    scrollY > oldScrollY) {
                                //code to fetch more data for endless scrolling
                                visibleItemCount = productLayoutManager.getChildCount();
                                totalItemCount = productLayoutManager.getItemCount();
                                firstVisiblesItems = productLayoutManager.findFirstVisibleItemPosition();

                                if (canLoadMoreData) {
                                    // The layout manager must also report the last item on screen;
                                    // for example, 4 visible rows from position 16 with 20 items
                                    // gives 20 >= 20.
                                    if ((visibleItemCount + firstVisiblesItems) >= totalItemCount) {
                                        canLoadMoreData = false; //  to stop multiple page loads
                                        // next_page moves before the load, even for a load past
                                        // the end. In that case no page is appended, so
                                        // canLoadMoreData stays false until setMenu starts over.
                                        next_page = (next_page + 10);
                                        state = productLayoutManager.onSaveInstanceState();
                                        getNextListItem(next_page);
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
            // Any failure while building the adapter falls back to reloading the first page of
            // allProducts.
            e.printStackTrace();
            setMenu(allProducts,0);
        }

        }
    }

    /**
     * Appends a later page to shownProducts the same way getMenu does, then gives the grown list
     * to the existing adapter instead of building a new one. If no adapter exists yet, the
     * exception is caught and printed.
     */
    public void getNotify(final JSONArray page) {
        try {
            if (shownProducts.length() <= 0) {
                shownProducts = page;
            } else {
                int j = shownProducts.length();
                for (int i = 0; i < page.length(); i++) {
                    shownProducts.put(j, page.optJSONObject(i));
                    j++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        canLoadMoreData = true;
        try {
            productAdapter.notifyOnDataChanged(shownProducts);
            progress.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts the slice from next_page up to next_page plus limit, reading result while searching and
     * allProducts otherwise. limit is 10, cut short at the end: with 25 items and next_page 20,
     * limit becomes 10-(30-25)=5, copying items 20 to 24. With next_page 30 it becomes -5 and only
     * a toast is shown. An empty source at page 0 gives limit 0, so nothing is drawn.
     */
    private void getNextListItem(int next_page) {
        try {
            int final_length = 0;
            JSONArray page = new JSONArray();
            JSONArray source = isSearch ?result:allProducts;
            System.out.println("1P NEXT PAGE NO :"+next_page);
            int limit = 10;
            if ((next_page+limit) >= source.length()){
                limit =limit-(next_page+limit-source.length());
            }

            if (limit <=0){
                Toast.makeText(getActivity(), "No more items to show", Toast.LENGTH_LONG).show();
            }else {
                if (source.length() <= (next_page + 10)) {
                    final_length = source.length();
                } else {
                    final_length = (next_page + limit);
                }
                for (int i = next_page; i < final_length; i++) {
                    page.put(source.optJSONObject(i));
                }
                // Page 0 goes to getMenu, which builds a fresh adapter; later offsets go to
                // getNotify, which appends to it.
                if (next_page == 0) {
                    getMenu(page);
                } else {
                    getNotify(page);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
