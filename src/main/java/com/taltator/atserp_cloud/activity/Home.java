/*
 * Hosts the app's main screen: one activity that swaps fragments into a single frame, runs a
 * navigation drawer, and receives every web-service response. CallWebService is built with this
 * activity as its listener, so each reply arrives in parseJsonResult. That method picks a branch
 * by request URL, then by the static flag, formFlag, orderDeliver, issales or route values, and
 * passes the JSON to whichever fragment a static field currently points at. Carts, user data and
 * cached product or offline data live in SharedPref under string keys. A screen must set its
 * static reference and the matching flag before its request returns, or the reply goes to the
 * wrong fragment or is dropped.
 */
package com.taltator.atserp_cloud.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.fragment.ChangePassword;
import com.taltator.atserp_cloud.fragment.ChangeRouteFragment;
import com.taltator.atserp_cloud.fragment.CreateGrr;
import com.taltator.atserp_cloud.fragment.CreateNewCustomer;
import com.taltator.atserp_cloud.fragment.DailySalesEdit;
import com.taltator.atserp_cloud.fragment.DailySalesFragment;
import com.taltator.atserp_cloud.fragment.DashboardFragment;
import com.taltator.atserp_cloud.fragment.DirectPaymentFragment;
import com.taltator.atserp_cloud.fragment.EditDsr;
import com.taltator.atserp_cloud.fragment.GoodsReturn;
import com.taltator.atserp_cloud.fragment.HistoryFragment;
import com.taltator.atserp_cloud.fragment.NewPaymentFragment;
import com.taltator.atserp_cloud.fragment.OrderProductsListFragment;
import com.taltator.atserp_cloud.fragment.OrderReviewFragment;
import com.taltator.atserp_cloud.fragment.OrdersListFragment;
import com.taltator.atserp_cloud.fragment.PaymentFragment;
import com.taltator.atserp_cloud.fragment.PurchaseInvoiceFragment;
import com.taltator.atserp_cloud.fragment.Reminder;
import com.taltator.atserp_cloud.fragment.ReminderList;
import com.taltator.atserp_cloud.fragment.ReportSales;
import com.taltator.atserp_cloud.fragment.SalesFragment;
import com.taltator.atserp_cloud.fragment.SalesInvoiceFragment;
import com.taltator.atserp_cloud.fragment.StockListFragment;
import com.taltator.atserp_cloud.fragment.UpdateCustomer;
import com.taltator.atserp_cloud.interfaces.IJsonParserInterface;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.CheckNetworkConnctivity;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.DataValidation;
import com.taltator.atserp_cloud.utils.Permissions;
import com.taltator.atserp_cloud.utils.SharedPref;
import com.taltator.atserp_cloud.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IJsonParserInterface makes this activity the target of the CallWebService instances
 * it creates. The many static fields below are shared state: they outlive any one Home instance.
 * Fragments and callbacks can reach them without holding a reference to the activity.
 */
public class Home extends AppCompatActivity implements IJsonParserInterface {
     /**
      * Static so that ToolbarConfigurer and the drawer code can reach the toolbar. Each Home
      * created in onCreate overwrites it through setupToolbar, so it refers to the toolbar of the
      * most recent instance.
      */
     public static Toolbar mToolbar;
     /**
      * Text of the success toast for a createBpartner response. It is public and mutable, so a
      * caller can change the wording before sending that request.
      */
     public static String messageForCustomer = "Entry Created Successfully !!!";
     /**
      * This field and the fragment fields after it hold the fragment instance that parseJsonResult
      * calls back into for a given response. Java leaves them null until something assigns them.
      * An assignment stays in place after its screen is gone, because only sales, purchase-invoice
      * and sales-invoice references are reset in onCreate.
      */
     public static ReportSales reportSales;
     public static OrderProductsListFragment orderProductsListFragment;
     public static SalesFragment salesFragment;
     public static SalesInvoiceFragment salesInvoiceFragment;
     public static PurchaseInvoiceFragment purchaseInvoiceFragment;
     public static OrderReviewFragment orderReviewFragment;
     public static StockListFragment stockListFragment;
     public static GoodsReturn goodsReturn;
     public static DailySalesFragment dailySalesFragment;
     public static DailySalesEdit dailySalesEdit;
     public static DirectPaymentFragment directPaymentFragment;
     public static PaymentFragment paymentFragment;
     public static NewPaymentFragment newPaymentFragment;
     public static OrdersListFragment ordersListFragment;
     public static HistoryFragment historyFragment;
     public static UpdateCustomer updateCustomer;
     public static Reminder reminder;
     public static ReminderList reminderList;
     public static ChangeRouteFragment changeRouteFragment;
     public static CreateNewCustomer createNewCustomer;
     public static ChangePassword changePassword;
     /**
      * Main routing key for responses. Branches compare it with equalsIgnoreCase, so "DailySales"
      * and "dailysales" route alike. onCreate resets it to an empty string, which matches no named
      * branch.
      */
     public static String flag = "";
     /**
      * Only the processSalesInvoice branch reads this. With "Order Complete" it offers payment;
      * with any other value it shows a toast and restarts Home.
      */
     public static String orderDeliver = "";
     /**
      * Second routing key, read by the getSalesInvoiceDetails and processSalesOrder branches, and
      * by the getVSEGoodsSales branch after flag has matched nothing there. onCreate clears it
      * along with flag.
      */
     public static String formFlag = "";
     /**
      * Chooses the target for replies that only match the generic jsonrest prefix: true sends the
      * route list to changeRouteFragment, false to createNewCustomer. The drawer items set it
      * before swapping screens.
      */
     public static boolean route = false;
     public static EditDsr editDsr;
     /**
      * When true, a getStock reply feeds the open order screen through setMenu(data, 0). When
      * false, it goes to stockListFragment.
      */
     public static boolean issales = false;
     public static CreateGrr createGrr;
     /**
      * Reset to 0 in onCreate so a new Home starts with no carried-over balance. This class reads
      * it nowhere else.
      */
     public static double balanceamt = 0;
     public static String outstandingAmt = "0.0";
     /**
      * Time in milliseconds of the last back press made while the dashboard was visible. It is
      * static, so its value survives a restart of Home.
      */
     private static long time;
     /**
      * Width in milliseconds of the double-back-to-exit window that onBackPressed checks.
      */
     private static int delay = 2000;
     /**
      * Set in onCreate (twice) to the instance being created. getInstance therefore returns the
      * newest Home, and the drawer and backPopUp begin their fragment transactions on it.
      */
     public static Home instance;
     public static Home getInstance() {
          return instance;
     }
     TextView appversion;
     private DrawerLayout drawerLayout;
     private NavigationView navigationView;
     FrameLayout frame;
     public static DashboardFragment dashboardFragment;
     CallWebService service;
     public static JSONArray jsonArrayData;
     JSONArray jsn;
     public static JSONObject customerDetails;
     /**
      * Per-user store for USERDATA, CART, PURCHASE_CART, SALES_INVOICE_CART, DAILY_SALES_CART,
      * PRODUCT_INFO and the offline-data keys. It is created in onCreate, and onBackPressed may
      * create it again.
      */
     SharedPref sp;
     TextView footerTags;
     /**
      * Most recently created fragment. The drawer handlers, goToPayment and the initial dashboard
      * setup overwrite it. It is shared with the typed static fields they assign at the same time.
      */
     Fragment fragment;
     /**
      * Finds the toolbar, titles it "Dashboard" and installs it as the support action bar. When
      * the activity is recreated from saved state, the title is also set through the action bar,
      * so it stays "Dashboard" after the system restores the previous state.
      */
     private void setupToolbar(Bundle savedInstanceState) {
          mToolbar = (Toolbar) findViewById(R.id.toolbar);
          mToolbar.setTitle("Dashboard");
          setSupportActionBar(mToolbar);
          if (savedInstanceState != null) {
               assert getSupportActionBar() != null;
               getSupportActionBar().setTitle("Dashboard");
          }
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          // Order of the setup steps matters. Content is set before any findViewById. Static
          // references and flags are reset before fragments can register. The dashboard fragment
          // is committed before the drawer listener is wired, so the first screen exists when
          // navigation starts.
          super.onCreate(savedInstanceState);
          // The service gets this activity as its listener, so replies to requests it sends come
          // back to parseJsonResult on this instance.
          service=new CallWebService(this);
          instance = this;
          setContentView(R.layout.activity_home);
          // Runs before sp is assigned further down, so any SharedPref read inside
          // setNavigationHeader happens on this instance's sp field as it stands at that moment.
          setNavigationHeader();
          setupToolbar(savedInstanceState);
          // These statics survive finish() and a new start of Home. Clearing them here means a
          // restarted Home, for example after restartHome or a successful order, does not route
          // replies to fragments from the previous screen.
          salesFragment = null;
          purchaseInvoiceFragment = null;
          salesInvoiceFragment = null;
          flag = "";
          formFlag = "";
          balanceamt = 0;
          jsn = new JSONArray();
          Utility.Create_MY_ATTACHMENT_DIR();
          frame=(FrameLayout) findViewById(R.id.frame);
          try{
               // A SharedPref failure is only printed. sp then stays unassigned, and later reads
               // such as the offline check fall into their own catch blocks.
               sp = new SharedPref(Home.this);
          }catch (Exception e){e.printStackTrace();}

          // Assigns a second CallWebService and sets instance again. From here on, requests made
          // through service use this object, and its listener is still this activity.
          service=new CallWebService(this);
          instance = this;
          // Builds a VM policy with no detections or penalties and installs it. This replaces any
          // earlier VM policy, so none of its checks stay active for the rest of the process.
          StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
          StrictMode.setVmPolicy(builder.build());
          // Asks for storage permission at startup, the same call that is repeated after the
          // drawer is set up. The attachment directory created above lives in storage that depends
          // on this permission.
          Permissions.verifyStoragePermissions(this);
          try {
               // Offline data is fetched only when the device has connectivity and USERDATA holds
               // isoffline=true. If USERDATA is missing or not valid JSON, the JSONObject
               // constructor throws, the empty catch swallows it, and startup continues without
               // the fetch.
               if (CheckNetworkConnctivity.checkConnectivity(this) && new JSONObject(sp.readString("USERDATA")).optBoolean("isoffline")) getCustomerData();
          } catch (Exception e) {}

          // Shows the home/up affordance so the toolbar's navigation button is visible. The same
          // calls are repeated after the drawer toggle is created.
          if (mToolbar != null) {
               getSupportActionBar().setHomeButtonEnabled(true);
               getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          }
          // Routes the toolbar navigation button to the same back logic as the hardware key. A
          // ToolbarConfigurer or the drawer toggle later replaces this listener.
          mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    onBackPressed();
               }
          });

            try {
                // Shows the dashboard first and records it in dashboardFragment, which
                // onBackPressed uses to decide whether a back press should exit.
                // commitAllowingStateLoss lets the commit go through even if state has already
                // been saved, at the cost of that state possibly not being kept.
                fragment = new DashboardFragment();
                dashboardFragment = (DashboardFragment) fragment;
                FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                mFragmentTransaction.replace(R.id.frame, fragment, "Home");
                mFragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                // If the first transaction throws, a fresh DashboardFragment is created and
                // committed again the same way. dashboardFragment then points at the instance
                // actually placed in the frame.
                try {
                    fragment = new DashboardFragment();
                    dashboardFragment = (DashboardFragment) fragment;
                } catch (Exception ew) {
                    ew.printStackTrace();
                    fragment = new DashboardFragment();
                    dashboardFragment = (DashboardFragment) fragment;
                }

                fragment = new DashboardFragment();
                dashboardFragment = (DashboardFragment) fragment;
                FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                mFragmentTransaction.replace(R.id.frame, fragment, "Home");
                mFragmentTransaction.commitAllowingStateLoss();
            }

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
          // Constructing the toggle with the toolbar hands the toolbar's navigation button to the
          // drawer. A tap then opens or closes the drawer instead of calling onBackPressed, until
          // a ToolbarConfigurer sets its own listener. The overridden open and close callbacks
          // only call the base versions.
          ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close) {
               @Override
               public void onDrawerClosed(View drawerView){
                    super.onDrawerClosed(drawerView);
               }
               @Override
               public void onDrawerOpened(View drawerView){
                    super.onDrawerOpened(drawerView);
               }

          };
          drawerLayout.setDrawerListener(actionBarDrawerToggle);
          if (mToolbar != null) {
               getSupportActionBar().setHomeButtonEnabled(true);
               getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          }
          // syncState aligns the toolbar indicator with the drawer's current open or closed state.
          // It has to run after the toggle is attached to the DrawerLayout.
          actionBarDrawerToggle.syncState();
          Permissions.verifyStoragePermissions(this);
          try {
               // The drawer menu handler. Each item closes the drawer and, for screen items,
               // builds the target fragment first. If CART is non-empty, the swap is handed to
               // backPopUp so the user confirms losing the order. Otherwise the fragment replaces
               // the frame straight away. Every branch returns true, marking the selection as
               // handled.
               navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    FragmentTransaction mFragmentTransaction = null;
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                         // Flips the item's checked state on each tap, so tapping the same item
                         // twice leaves it unchecked.
                         if (item.isChecked()) item.setChecked(false);
                         else item.setChecked(true);
                         drawerLayout.closeDrawers();
                         switch (item.getItemId()) {

                              // Home with a non-empty cart asks for confirmation, and backPopUp
                              // then restarts Home. With an empty cart, restartHome runs first and
                              // CART is then written empty. That has no visible effect, because
                              // the check just found it empty.
                              case R.id.home:
                                   if (!DataValidation.isNullString(sp.readString("CART"))) backPopUp(false, null);
                                   else {
                                        restartHome();
                                         try {
                                              sp.writeString("CART", "");
                                         } catch (Exception e) {
                                              e.printStackTrace();
                                         }
                                   }
                                   return true;

                              case R.id.createcustomer:
                                   // route=false makes the next reply that only matches the
                                   // generic jsonrest prefix go to createNewCustomer.setRoute. The
                                   // back-arrow ToolbarConfigurer is applied only on the direct
                                   // swap; on the confirm path, backPopUp applies it itself.
                                   route=false;
                                   fragment=new CreateNewCustomer();
                                   createNewCustomer=(CreateNewCustomer) fragment;
                                     if (!DataValidation.isNullString(sp.readString("CART"))) backPopUp(true, fragment);
                                    else{ new ToolbarConfigurer(Home.this, mToolbar, true);
                                   FragmentTransaction mFragmentTransaction = getInstance().getSupportFragmentManager().beginTransaction();
                                   mFragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                   mFragmentTransaction.replace(R.id.frame, fragment, "Home");
                                   mFragmentTransaction.commitAllowingStateLoss();}
                                   return true;

                              case R.id.changeroute:
                                   // route=true makes the next reply that only matches the generic
                                   // jsonrest prefix go to changeRouteFragment.setRoutes rather
                                   // than the customer screens.
                                   route=true;
                                   fragment=new ChangeRouteFragment();
                                   changeRouteFragment=(ChangeRouteFragment) fragment;
                                   if (!DataValidation.isNullString(sp.readString("CART"))) backPopUp(true, fragment);
                                   else{ new ToolbarConfigurer(Home.this, mToolbar, true);
                                        FragmentTransaction mFragmentTransaction = getInstance().getSupportFragmentManager().beginTransaction();
                                        mFragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                        mFragmentTransaction.replace(R.id.frame, fragment, "Home");
                                        mFragmentTransaction.commitAllowingStateLoss();}
                                   return true;
                              case R.id.updatecustomer:
                                   // Keeps route false. When the generic jsonrest reply reaches
                                   // createNewCustomer (or throws there), the catch falls back to
                                   // updateCustomer.setRoute.
                                   route=false;
                                   fragment=new UpdateCustomer();
                                   updateCustomer=(UpdateCustomer) fragment;
                                   if (!DataValidation.isNullString(sp.readString("CART"))) backPopUp(true, fragment);
                                   else{ new ToolbarConfigurer(Home.this, mToolbar, true);
                                        FragmentTransaction mFragmentTransaction = getInstance().getSupportFragmentManager().beginTransaction();
                                        mFragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                        mFragmentTransaction.replace(R.id.frame, fragment, "Home");
                                        mFragmentTransaction.commitAllowingStateLoss();}
                                   return true;
                              case R.id.changepassword:
                                   // Unlike the other screen items, the direct swap here applies
                                   // no ToolbarConfigurer. The toolbar keeps whatever navigation
                                   // icon and listener it had before.
                                   route=false;
                                   fragment=new ChangePassword();
                                   changePassword=(ChangePassword) fragment;
                                   if (!DataValidation.isNullString(sp.readString("CART"))) backPopUp(true, fragment);
                                   else {
                                        FragmentTransaction mFragmentTransaction = getInstance().getSupportFragmentManager().beginTransaction();
                                        mFragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                        mFragmentTransaction.replace(R.id.frame, fragment, "Home");
                                        mFragmentTransaction.commitAllowingStateLoss();
                                   }
                                   return true;
                              case R.id.view_log_out:
                                   // Clears every stored key, including USERDATA and all carts,
                                   // before opening Login. Finishing this activity means back from
                                   // Login does not return here.
                                   sp.removeAllData();
                                   startActivity(new Intent(Home.this, Login.class));
                                   finish();
                                   return true;

                              default:
                                   return true;
                         }
                    }
               });
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
          return true;
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
          item.getItemId();

          return super.onOptionsItemSelected(item);
     }

     @Override
     public void onBackPressed() {
          try{
               if (dashboardFragment.isVisible()) {
                    if (time + delay > System.currentTimeMillis()) super.onBackPressed();
                    else Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                    time = System.currentTimeMillis();
               }  else {
                    // A visible order review pops straight back without the CART prompt, so
                    // leaving review keeps the cart for the screen below it.
                    if(orderReviewFragment.isVisible())getSupportFragmentManager().popBackStack();
                    else if (!DataValidation.isNullString(sp.readString("CART"))) backPopUp(false, null);
                    else {
                         // With nothing on the back stack, Home is finished and started again, so
                         // back from a top-level screen lands on a fresh dashboard rather than
                         // closing the app.
                         if (((getSupportFragmentManager().getBackStackEntryCount() > 0))) getSupportFragmentManager().popBackStack();
                         else {
                              finish();
                              Intent intent = new Intent(this, Home.class);
                              startActivity(intent);
                              overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                         }
                    }
               }
          }catch (Exception e){
               // Reached when something above throws, for example a null dashboardFragment or
               // orderReviewFragment. It rebuilds sp and repeats the cart and back-stack logic
               // without the visibility checks. A second failure is ignored.
               e.printStackTrace();
               try{
                    sp=new SharedPref(Home.this);
                    if (!DataValidation.isNullString(sp.readString("CART"))) backPopUp(false, null);
                    else {
                         if (((getSupportFragmentManager().getBackStackEntryCount() > 0))) getSupportFragmentManager().popBackStack();
                         else {
                              finish();
                              Intent intent = new Intent(this, Home.class);
                              startActivity(intent);
                              overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                         }
                    }
               }catch (Exception ee){
               }

          }

     }
     /**
      * Built only for its side effect. When backEnabled is true, the constructor puts the back
      * arrow on the given toolbar and makes this object the click listener, which replaces the
      * drawer toggle's handling. A click then runs the enclosing Home's onBackPressed. The
      * activity argument is stored but never read in this class.
      */
     public class ToolbarConfigurer implements View.OnClickListener {
          private Activity activity;

          public ToolbarConfigurer(Activity act, Toolbar toolbar, boolean backEnabled) {
               activity = act;
               if (backEnabled) {
                    toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
                    toolbar.setNavigationOnClickListener(this);
               }
          }

          @Override
          public void onClick(View v) {
               onBackPressed();

          }
     }



     /**
      * Finishes this instance and starts a new Home with a slide animation. The new instance's
      * onCreate resets flags and the sales references, so the restart doubles as a reset of
      * routing state.
      */
     public void restartHome() {
          finish();
          Intent intent = new Intent(Home.this, Home.class);
          startActivity(intent);
          overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
     }
     /**
      * Finishes Home and opens Login without clearing SharedPref, unlike the logout item and the
      * changePassword reply, which call removeAllData first.
      */
     public void goTOLogin() {
          finish();
          Intent intent = new Intent(Home.this, Login.class);
          startActivity(intent);
          overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
     }
     @Override
     public void parseJsonResult(JSONObject json, String Url) {
          // Customer list for the current screen. Only status "OK" is handled; any other status is
          // ignored silently. The four order kinds, Standard Order, POS Order, Delivery Challan
          // and Goods Receipt, all feed salesFragment.
          if (Url.equalsIgnoreCase(Constants.BASE_URL + "getCustomer")) {
               if(json.optString("status").equalsIgnoreCase("OK")){
                    try {
                         // The dirctPayment test stands alone, and the newDirctPayment test starts
                         // a separate if/else chain. For flag "dirctPayment", that chain is still
                         // evaluated, but none of its names match, so only directPaymentFragment
                         // receives the data.
                         if(flag.equalsIgnoreCase("dirctPayment")) {
                              directPaymentFragment.setCustomerData(json);
                         }
                         if(flag.equalsIgnoreCase("newDirctPayment")) {
                              newPaymentFragment.setCustomerData(json);
                         }
                         else if(flag.equalsIgnoreCase("Standard Order")) {
                              try {
                                   salesFragment.setCustomerData(json);
                              }catch (Exception e){}
                         }
                         else if(flag.equalsIgnoreCase("POS Order")) {
                              try {
                                   salesFragment.setCustomerData(json);
                              }catch (Exception e){}
                         }else if(flag.equalsIgnoreCase("Delivery Challan")) {
                              try {
                                   salesFragment.setCustomerData(json);
                              }catch (Exception e){}
                         }else if(flag.equalsIgnoreCase("Goods Receipt")) {
                              try {
                                   salesFragment.setCustomerData(json);
                              }catch (Exception e){}
                         }else if(flag.equalsIgnoreCase("SalesInvoicePayment")) {
                              try {
                                   salesInvoiceFragment.setCustomerData(json);
                              }catch (Exception e){}
                         }
                         else if(flag.equalsIgnoreCase("PurchasePayment")) {
                              try {
                                   purchaseInvoiceFragment.setCustomerData(json);
                              }catch (Exception e){}
                         }
                         else if(flag.equalsIgnoreCase("updateCustomer")) {
                              try {
                                   updateCustomer.setCustomerData(json);
                                   updateCustomer.callroutes();
                              }catch (Exception e){e.printStackTrace();}
                         }
                    }catch (Exception e){
                         e.printStackTrace();
                    }
               }

          } else if (Url.equalsIgnoreCase("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/ProductCategory")) {
               try{

                    if(json.optInt("status")==0) {

                         if(flag.equalsIgnoreCase("SalesInvoicePayment")) {
                              try {
                                   salesInvoiceFragment.setCategoryList(json.optJSONObject("response").optJSONArray("data"));
                              }catch (Exception e){}
                         }
                         else if(flag.equalsIgnoreCase("PurchasePayment")) {
                              try {
                                   purchaseInvoiceFragment.setCategoryList(json.optJSONObject("response").optJSONArray("data"));
                              }catch (Exception e){}
                         }else{
                              try {
                                   salesFragment.setCategoryList(json.optJSONObject("response").optJSONArray("data"));
                              }catch (Exception e){}
                         }
                    }
               }catch (Exception e){
                    e.printStackTrace();
               }
          } else if(Url.equalsIgnoreCase("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/ADUser")){
               try {
                    if (json.optJSONObject("response").optInt("status") == 0) {
                         JSONObject object = new JSONObject(sp.readString("USERDATA"));
                         object.put("routeId", json.optJSONObject("response").optJSONArray("data").optJSONObject(0).optString("gstSalesroute"));
                         sp.removeData("USERDATA");
                         sp.writeString("USERDATA", object.toString());
                         Toast.makeText(Home.this, getResources().getString(R.string.routeupdated), Toast.LENGTH_SHORT).show();
                         startActivity(new Intent(Home.this, Home.class));
                         overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                         finish();
                         service.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomer", new JSONObject().put("isUpdate", false), false);
                    }
               }catch (Exception e){e.printStackTrace();}
          }  else if (Url.contains(Constants.BASE_URL + "getDistributors")) {
               if(json.optString("status").equalsIgnoreCase("OK")){
                    if(flag.equalsIgnoreCase("DailySales")) {
                         try {
                              dailySalesFragment.setCustomerData(json);
                         }catch (Exception e){e.printStackTrace();}
                    }else if (flag.equalsIgnoreCase("DistributorSales")) {
                         try {
                              reportSales.setDistributors(json);
                         }catch (Exception e){e.printStackTrace();}
                    }else if (flag.equalsIgnoreCase("GRR List")) {
                         try {
                              dailySalesEdit.setDistributors(json);
                         }catch (Exception e){e.printStackTrace();}
                    }
               }

          }  else if (Url.contains(Constants.BASE_URL + "usersList")) {
               if(json.optString("status").equalsIgnoreCase("OK")){
                    if (flag.equalsIgnoreCase("DistributorSales")) {
                         try {
                              reportSales.setDistributors(json);
                         }catch (Exception e){e.printStackTrace();}
                    } else {
                         try {
                              goodsReturn.setDistributors(json);
                         }catch (Exception e){e.printStackTrace();}
                    }
               }

          }  else if (Url.equalsIgnoreCase(Constants.BASE_URL + "dsrSales")) {
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    reportSales.setData(json.optJSONArray("data"));
               }else {reportSales.setData(new JSONArray());Toast.makeText(Home.this,"No results",Toast.LENGTH_SHORT).show();}
          }  else if (Url.equalsIgnoreCase(Constants.BASE_URL + "stockAndSale")) {
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    reportSales.setData(json.optJSONArray("data"));
               }else {reportSales.setData(new JSONArray());Toast.makeText(Home.this,"No results",Toast.LENGTH_SHORT).show();}
          }  else if (Url.equalsIgnoreCase(Constants.BASE_URL + "sentStockList")) {
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    reportSales.setData(json.optJSONArray("data"));
               }else {reportSales.setData(new JSONArray());Toast.makeText(Home.this,"No results",Toast.LENGTH_SHORT).show();}
          } else if (Url.equalsIgnoreCase(Constants.BASE_URL + "dsrEntry")) {
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    goodsReturn.setData(json.optJSONArray("data"));
               }else {goodsReturn.setData(new JSONArray());Toast.makeText(Home.this,"No results",Toast.LENGTH_SHORT).show();}
          }  else if (Url.equalsIgnoreCase(Constants.BASE_URL + "bwproductList")) {
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    try{sp.writeString("PRODUCT_INFO", json.toString());}catch (Exception e){}

                    if(flag.equalsIgnoreCase("DailySales")) {
                         try {
                              dailySalesFragment.setCustomerDetails(json.optJSONArray("data"));
                         }catch (Exception e){}
                    }else if(flag.equalsIgnoreCase("DistributorSales")) {
                         try {
                              reportSales.setData(json.optJSONArray("data"));
                         }catch (Exception e){}
                    }
                    else if(flag.equalsIgnoreCase("Edit DSR")) {
                         try {
                              sp.writeString("SALESEDITPRODUCTS",json.optJSONArray("data").toString());
                              editDsr.showproducts(json.optJSONArray("data"));
                         }catch (Exception e){}
                    }
               }

          } else if (Url.equalsIgnoreCase(Constants.BASE_URL + "getCustomerDetails")) {
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    try{sp.writeString("PRODUCT_INFO", json.toString());}catch (Exception e){}

                    if(flag.equalsIgnoreCase("Standard Order")) {
                         try {
                              salesFragment.setCustomerDetails(json.optJSONArray("data").optJSONObject(0));
                         }catch (Exception e){}
                    }else if(flag.equalsIgnoreCase("POS Order")) {
                         try {
                              salesFragment.setCustomerDetails(json.optJSONArray("data").optJSONObject(0));
                         }catch (Exception e){}
                    }else if(flag.equalsIgnoreCase("Delivery Challan")) {
                         try {
                              salesFragment.setCustomerDetails(json.optJSONArray("data").optJSONObject(0));
                         }catch (Exception e){}
                    }else if(flag.equalsIgnoreCase("Goods Receipt")) {
                         try {
                              salesFragment.setCustomerDetails(json.optJSONArray("data").optJSONObject(0));
                         }catch (Exception e){}
                    }
                    else if(flag.equalsIgnoreCase("updateCustomer")) {
                         try {
                              updateCustomer.setCustomerDetails(json.optJSONArray("data").optJSONObject(0));
                         }catch (Exception e){}
                    }
                    else if(flag.equalsIgnoreCase("SalesInvoicePayment")) {
                         try {
                              salesInvoiceFragment.setCustomerDetails(json.optJSONArray("data").optJSONObject(0));
                         }catch (Exception e){}
                    }
                    else if(flag.equalsIgnoreCase("PurchasePayment")) {
                         try {
                              purchaseInvoiceFragment.setCustomerDetails(json.optJSONArray("data").optJSONObject(0));
                         }catch (Exception e){}
                    }else if(flag.equalsIgnoreCase("Delivery Challan List")) {
                         try {
                              sp.writeString("SALESEDITPRODUCTS",json.optJSONArray("data").optJSONObject(0).optJSONArray("products").toString());
                              orderProductsListFragment.showProductsList(json.optJSONArray("data").optJSONObject(0).optJSONArray("products"));
                         }catch (Exception e){}
                    }else if(flag.equalsIgnoreCase("Goods Receipt List")) {
                         try {
                              sp.writeString("SALESEDITPRODUCTS",json.optJSONArray("data").optJSONObject(0).optJSONArray("products").toString());
                              orderProductsListFragment.showProductsList(json.optJSONArray("data").optJSONObject(0).optJSONArray("products"));
                         }catch (Exception e){}
                    }  else if(flag.equalsIgnoreCase("Bill List")) {
                         try {
                              sp.writeString("SALESEDITPRODUCTS",json.optJSONArray("data").optJSONObject(0).optJSONArray("products").toString());
                              orderProductsListFragment.showProductsList(json.optJSONArray("data").optJSONObject(0).optJSONArray("products"));
                         }catch (Exception e){}
                    }
               }

          } else if (Url.equalsIgnoreCase(Constants.BASE_URL + "getPendingInvoices")) {
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    try {
                         if(flag.equalsIgnoreCase("dirctPayment")) {
                              directPaymentFragment.setCustomerDetails(json.optJSONArray("data"));
                         }

                         if(flag.equalsIgnoreCase("newDirctPayment")) {
                              newPaymentFragment.setCustomerDetails(json.optJSONArray("data"));
                         }

                    }catch (Exception e){e.printStackTrace();}
               }
          } else if (Url.equalsIgnoreCase(Constants.BASE_URL + "createBpartner")) {
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    try{
                         Toast.makeText(Home.this, messageForCustomer, Toast.LENGTH_SHORT).show();
                         startActivity(new Intent(Home.this, Home.class));
                         finish();
                    }catch (Exception e){e.printStackTrace();}
               }else{
                    Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
               }

          } else if (Url.equalsIgnoreCase(Constants.BASE_URL + "getStock")) {
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    try{
                         if(issales){
                              // The stock list goes to whichever order screen is open
                              try {
                                   salesFragment.setMenu(json.optJSONArray("data"),0);
                              }catch (Exception e){
                                   try {
                                        salesInvoiceFragment.setMenu(json.optJSONArray("data"),0);
                                   }catch (Exception ea){
                                        try {
                                             purchaseInvoiceFragment.setMenu(json.optJSONArray("data"),0);
                                        }catch (Exception ew){ew.printStackTrace();}

                                   }
                              }
                         }else {
                              stockListFragment.setMenu(json.optJSONArray("data"));
                         }
                    }catch (Exception e){e.printStackTrace();}
               }

          } else if (Url.equalsIgnoreCase(Constants.BASE_URL + "createOrder")) {
               final AlertDialog.Builder alert = new AlertDialog.Builder(Home.this);
               alert.setCancelable(false);
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    try{
                         if(flag.equalsIgnoreCase("SalesInvoicePayment")) {
                              salesInvoiceFragment.makeFiletxt(json.optJSONArray("data"));
                              alert.setMessage("Sales invoice completed successfully .\nDo you want to make payment ? ");
                              alert.setCancelable(false);
                              alert.setPositiveButton("Yes",
                                      new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                goToPayment(json.optJSONArray("data"),"Y");
                                                sp.writeString("SALES_INVOICE_CART", "");
                                           }
                                      }).setNegativeButton("No",
                                      new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int id) {
                                                salesInvoiceFragment.showDialog();
                                                dialog.cancel();
                                           }
                                      });
                         }else{
                              salesFragment.makeFiletxt(json.optJSONArray("data"));
                              alert.setMessage("Order posted successfully...\nDo you want to make payment ? ");
                              // This second setMessage replaces the first, so the dialog reads
                              // only "Order posted successfully..." with a single Ok button and no
                              // payment prompt.
                              alert.setMessage("Order posted successfully...");
                              alert.setCancelable(false);
                              alert.setPositiveButton("Ok",
                                      new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int id) {
                                                getSupportFragmentManager().popBackStack();
                                                sp.writeString("CART","");
                                           }
                                      });
                         }

                    }catch (Exception e){e.printStackTrace();}
               }else{
                    // Both failure branches behave the same. Pressing OK calls
                    // orderReviewFragment.setVisibility so the review screen can be used to try
                    // again.
                    if(flag.equalsIgnoreCase("SalesInvoicePayment")) {
                         alert.setMessage("Order not posted successfully...\nPlease try again ");
                         alert.setCancelable(false);
                         alert.setPositiveButton("OK",
                                 new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                           orderReviewFragment.setVisibility();
                                           dialog.cancel();
                                      }
                                 });

                    }else {
                         alert.setMessage("Order not posted successfully...\nPlease try again ");
                         alert.setCancelable(false);
                         alert.setPositiveButton("OK",
                                 new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                           orderReviewFragment.setVisibility();
                                           dialog.cancel();
                                      }
                                 });
                    }
               }
               // show runs after either outcome. If makeFiletxt threw, the dialog still appears
               // with only what was set before the exception.
               alert.show();
          }else if (Url.equalsIgnoreCase(Constants.BASE_URL + "deliveryChallanVSE")) {
               final AlertDialog.Builder alert = new AlertDialog.Builder(Home.this);
               alert.setCancelable(false);
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    if (flag.equalsIgnoreCase("Delivery Challan")) {
                         try {
                              salesFragment.makeFiletxt(json.optJSONArray("data"));
                              alert.setMessage("Order posted successfully...");
                              alert.setCancelable(false);
                              alert.setPositiveButton("Ok",
                                      new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int id) {
                                                getSupportFragmentManager().popBackStack();
                                                sp.writeString("CART", "");
                                           }
                                      });
                         } catch (Exception e) {
                              e.printStackTrace();
                         }
                    }else{
                         try {
                              orderProductsListFragment.makeFiletxt(json.optJSONArray("data"));
                              alert.setMessage("Order posted successfully...");
                              alert.setCancelable(false);
                              alert.setPositiveButton("Ok",
                                      new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int id) {
                                                getSupportFragmentManager().popBackStack();
                                                sp.writeString("CART", "");
                                           }
                                      });
                         } catch (Exception e) {
                              e.printStackTrace();
                         }
                    }
               }else{
                    alert.setMessage("Order not posted successfully...\nPlease try again ");
                    alert.setCancelable(false);
                    alert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                      if (flag.equalsIgnoreCase("Delivery Challan")) {
                                           orderReviewFragment.setVisibility();
                                      }else{
                                           orderProductsListFragment.setVisibility();
                                      }

                                      dialog.cancel();
                                 }
                            });
               }
               alert.show();
          }else if (Url.equalsIgnoreCase(Constants.BASE_URL + "goodsReceiptVSE")) {
               final AlertDialog.Builder alert = new AlertDialog.Builder(Home.this);
               alert.setCancelable(false);
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    if (flag.equalsIgnoreCase("Goods Receipt")) {
                         try {
                              salesFragment.makeFiletxt(json.optJSONArray("data"));
                              alert.setMessage("Order posted successfully...");
                              alert.setCancelable(false);
                              alert.setPositiveButton("Ok",
                                      new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int id) {
                                                getSupportFragmentManager().popBackStack();
                                                sp.writeString("CART", "");
                                           }
                                      });
                         } catch (Exception e) {
                              e.printStackTrace();
                         }
                    }else{
                         try {
                              orderProductsListFragment.makeFiletxt(json.optJSONArray("data"));
                              alert.setMessage("Order posted successfully...");
                              alert.setCancelable(false);
                              alert.setPositiveButton("Ok",
                                      new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int id) {
                                                getSupportFragmentManager().popBackStack();
                                                sp.writeString("CART", "");
                                           }
                                      });
                         } catch (Exception e) {
                              e.printStackTrace();
                         }
                    }
               }else{
                    alert.setMessage("Order not posted successfully...\nPlease try again ");
                    alert.setCancelable(false);
                    alert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                      if (flag.equalsIgnoreCase("Goods Receipt")) {
                                           orderReviewFragment.setVisibility();
                                      }else{
                                           orderProductsListFragment.setVisibility();
                                      }
                                      dialog.cancel();
                                 }
                            });
               }
               alert.show();
          }
          else if (Url.contains(Constants.BASE_URL + "bwaddstock")) {
               AlertDialog.Builder alert = new AlertDialog.Builder(Home.this);
               alert.setCancelable(false);
               try{
                    if(flag.equalsIgnoreCase("DailySales")) {
                         if(json.optString("status").equalsIgnoreCase("OK")) {
                              sp.writeString("PRODUCT_INFO", "");
                              Toast.makeText(Home.this, "Entry Created Successfully !!!", Toast.LENGTH_SHORT).show();
                              startActivity(new Intent(Home.this, Home.class));
                              finish();
                         }else{
                              alert.setMessage("Order not posted successfully...\nPlease try again ");
                              alert.setCancelable(false);
                              alert.setPositiveButton("OK",
                                      new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int which) {
                                                orderReviewFragment.setVisibility();
                                                dialog.cancel();
                                           }
                                      });
                              alert.show();
                         }

                    }else if(flag.equalsIgnoreCase("DSR List")) {
                         if(json.optString("status").equalsIgnoreCase("OK")) {
                              sp.writeString("DSR List", json.optJSONArray("data").toString());
                              dailySalesEdit.setData(json.optJSONArray("data"));
                         }
                    }else if(flag.equalsIgnoreCase("Edit DSR")) {
                         if(json.optString("status").equalsIgnoreCase("OK")) {
                              Toast.makeText(Home.this, "DSR updated successfully", Toast.LENGTH_SHORT).show();
                              startActivity(new Intent(Home.this, Home.class));
                              finish();
                         }
                    }

               }catch (Exception e){}
          }
         else if (Url.contains(Constants.BASE_URL + "reverseStock")) {
            if(json.optString("status").equalsIgnoreCase("OK")){
                 if(flag.equalsIgnoreCase("GRR List")) {
                      dailySalesEdit.setData(json.optJSONArray("data"));
                 }else{
                      Toast.makeText(Home.this, "GRR created successfully", Toast.LENGTH_SHORT).show();
                      getSupportFragmentManager().popBackStack();
                 }

            }else{
                 Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
            }

          }else if (Url.equalsIgnoreCase(Constants.BASE_URL + "processSalesInvoice")) {
               final AlertDialog.Builder alert = new AlertDialog.Builder(Home.this);
               alert.setCancelable(false);
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    try{
                         if(orderDeliver.equalsIgnoreCase("Order Complete")){
                              ordersListFragment.makeFiletxt(json.optJSONArray("data"));
                              alert.setMessage("Sales invoice completed successfully .\nDo you want to make payment ? ");
                              alert.setCancelable(false);
                              alert.setPositiveButton("Yes",
                                      new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                goToPayment(json.optJSONArray("data"), "Y");
                                                sp.writeString("SALES_INVOICE_CART", "");
                                           }
                                      }).setNegativeButton("No",
                                      new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int id) {
                                                ordersListFragment.showDialog();
                                                dialog.cancel();
                                           }
                                      });
                         }else{
                              Toast.makeText(Home.this, "Sales invoice created/updated successfully .", Toast.LENGTH_SHORT).show();
                              startActivity(new Intent(Home.this, Home.class));
                              finish();
                         }

                    }catch (Exception e){e.printStackTrace();}
               }else{
                    alert.setMessage("Sales invoice failed .\nPlease try again ");
                    alert.setCancelable(false);
                    alert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                      ordersListFragment.setVisibility();
                                      dialog.cancel();
                                 }
                            });
               }
               alert.show();
          } else if (Url.equalsIgnoreCase(Constants.BASE_URL + "createSalesInvoice")) {
               final AlertDialog.Builder alert = new AlertDialog.Builder(Home.this);
               alert.setCancelable(false);
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    try{
                         salesInvoiceFragment.makeFiletxt(json.optJSONArray("data"));
                         alert.setMessage("Sales invoice created successfully .\nDo you want to make payment ? ");
                         alert.setCancelable(false);
                         alert.setPositiveButton("Yes",
                                 new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int id) {
                                           dialog.cancel();
                                           goToPayment(json.optJSONArray("data"),"Y");
                                           sp.writeString("SALES_INVOICE_CART", "");
                                      }
                                 }).setNegativeButton("No",
                                 new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int id) {
                                           salesInvoiceFragment.showDialog();
                                           dialog.cancel();
                                      }
                                 });
                    }catch (Exception e){e.printStackTrace();}
               }else{
                    alert.setMessage("Sales invoice failed .\nPlease try again ");
                    alert.setCancelable(false);
                    alert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                      orderReviewFragment.setVisibility();
                                      dialog.cancel();
                                 }
                            });
               }
               alert.show();
          }else if (Url.equalsIgnoreCase(Constants.BASE_URL + "invoiceStatusEway")){
               final AlertDialog.Builder alert = new AlertDialog.Builder(Home.this);
               alert.setCancelable(false);
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    try{
                       Toast.makeText(Home.this, "Sales invoice created/updated successfully .", Toast.LENGTH_SHORT).show();
                       startActivity(new Intent(Home.this, Home.class));
                       getSupportFragmentManager().popBackStack();
                    }catch (Exception e){e.printStackTrace();}
               }else{
                    alert.setMessage("Sales invoice failed .\nPlease try again ");
                    alert.setCancelable(false);
                    alert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                      dialog.cancel();
                                 }
                            });
                    alert.show();
               }
          }else if (Url.equalsIgnoreCase(Constants.BASE_URL + "createPurchaseInvoice")) {
               final AlertDialog.Builder alert = new AlertDialog.Builder(Home.this);
               alert.setCancelable(false);
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    try{
                         purchaseInvoiceFragment.makeFiletxt(json.optJSONArray("data"));
                         alert.setMessage("Purchase invoice created successfully .\nDo you want to make payment ? ");
                         alert.setCancelable(false);
                         alert.setPositiveButton("Yes",
                                 new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int id) {
                                           goToPayment(json.optJSONArray("data"),"N");
                                           sp.writeString("PURCHASE_CART", "");
                                      }
                                 }).setNegativeButton("No",
                                 new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int id) {
                                           purchaseInvoiceFragment.showDialog();
                                           dialog.cancel();
                                      }
                                 });
                    }catch (Exception e){e.printStackTrace();}
               }else{
                    alert.setMessage("Purchase invoice failed.\nPlease try again ");
                    alert.setCancelable(false);
                    alert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                      orderReviewFragment.setVisibility();
                                      dialog.cancel();
                                 }
                            });
               }
               alert.show();
          }
          else if (Url.equals(Constants.BASE_URL + "makePayment")) {
               final AlertDialog.Builder alert = new AlertDialog.Builder(Home.this);
               alert.setCancelable(false);
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    try{DirectPaymentFragment.payableAmt="0.0";}catch (Exception e){}
                    if(flag.equalsIgnoreCase("dirctPayment")) {
                         SalesFragment.BPartnerId = "";
                         try {
                              directPaymentFragment.makeFiletxt(json.optJSONArray("data"));
                              alert.setMessage("Payment done successfully...\nDo you want to print receipt ? ");
                              alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int id) {
                                        directPaymentFragment.showDialog();
                                   }
                              }).setNegativeButton("No",
                                      new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                finish();
                                                startActivity(new Intent(Home.this, Home.class));
                                           }
                                      });
                         } catch (Exception e) {
                              e.printStackTrace();
                         }
                    }else if(flag.equalsIgnoreCase("newDirctPayment")) {
                         SalesFragment.BPartnerId = "";
                         try {
                              newPaymentFragment.makeFiletxt(json.optJSONArray("data"));
                              alert.setMessage("Payment done successfully...\nDo you want to print receipt ? ");
                              alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int id) {
                                        newPaymentFragment.showDialog();
                                   }
                              }).setNegativeButton("No",
                                      new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                finish();
                                                startActivity(new Intent(Home.this, Home.class));
                                           }
                                      });
                         } catch (Exception e) {
                              e.printStackTrace();
                         }
                    } else{
                         try {
                              paymentFragment.makeFiletxt(json.optJSONArray("data"));
                              alert.setMessage("Payment done successfully...\nDo you want to print receipt ? ");
                              alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int id) {
                                        paymentFragment.showDialog();
                                   }
                              }).setNegativeButton("No",
                                      new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                finish();
                                                startActivity(new Intent(Home.this, Home.class));
                                           }
                                      });
                         } catch (Exception e) {
                              e.printStackTrace();
                         }
                    }

               }
               else{
                    alert.setMessage("Payment failed.\nPlease try again ");
                    alert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                      dialog.cancel();
                                 }
                            });
               }
               alert.show();
          }
          else if (Url.equals(Constants.BASE_URL + "payment")) {
               final AlertDialog.Builder alert = new AlertDialog.Builder(Home.this);
               alert.setCancelable(false);
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    try{DirectPaymentFragment.payableAmt="0.0";}catch (Exception e){}
                    if(flag.equalsIgnoreCase("dirctPayment")) {
                         SalesFragment.BPartnerId = "";
                         try {
                              directPaymentFragment.makeFiletxt(json.optJSONArray("data"));
                              alert.setMessage("Payment done successfully...\nDo you want to print receipt ? ");
                              alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int id) {
                                        directPaymentFragment.showDialog();
                                   }
                              }).setNegativeButton("No",
                                      new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                finish();
                                                startActivity(new Intent(Home.this, Home.class));
                                           }
                                      });
                         } catch (Exception e) {
                              e.printStackTrace();
                         }
                    } else if(flag.equalsIgnoreCase("newDirctPayment")) {
                         SalesFragment.BPartnerId = "";
                         try {
                              newPaymentFragment.makeFiletxt(json.optJSONArray("data"));
                              alert.setMessage("Payment done successfully...\nDo you want to print receipt ? ");
                              alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int id) {
                                        newPaymentFragment.showDialog();
                                   }
                              }).setNegativeButton("No",
                                      new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                finish();
                                                startActivity(new Intent(Home.this, Home.class));
                                           }
                                      });
                         } catch (Exception e) {
                              e.printStackTrace();
                         }
                    }  else{
                         try {
                              paymentFragment.makeFiletxt(json.optJSONArray("data"));
                              alert.setMessage("Payment done successfully...\nDo you want to print receipt ? ");
                              alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int id) {
                                        paymentFragment.showDialog();
                                   }
                              }).setNegativeButton("No",
                                      new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                finish();
                                                startActivity(new Intent(Home.this, Home.class));
                                           }
                                      });
                         } catch (Exception e) {
                              e.printStackTrace();
                         }
                    }

               }
               else{
                    alert.setMessage("Payment failed.\nPlease try again ");
                    alert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                      dialog.cancel();
                                 }
                            });
               }
               alert.show();
          }else if(Url.equals("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/FIN_PaymentMethod")){
               if (json.optInt("status") == 0) {
                   if(flag.equalsIgnoreCase("dirctPayment")) {
                       directPaymentFragment.setPaymentLists(json.optJSONObject("response").optJSONArray("data"));
                    }else  if(flag.equalsIgnoreCase("newDirctPayment")) {
                       newPaymentFragment.setPaymentLists(json.optJSONObject("response").optJSONArray("data"));
                    }
                    else {
                       paymentFragment.setFields(json.optJSONObject("response").optJSONArray("data"));
                    }
               }
          } else if (Url.equals(Constants.BASE_URL +"getPricingDiscount")) {
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    orderReviewFragment.setDiscount(json.optJSONArray("data"));
               }
          } else if (Url.equals("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/BusinessPartnerCategory")){
               if(json.optJSONObject("response").optInt("status")==0){
                    try{
                         reminder.setBPCategory(json.optJSONObject("response").optJSONArray("data"));
                    }catch (Exception e){}
               }else {
                    Toast.makeText(Home.this, getResources().getString(R.string.errormsg), Toast.LENGTH_SHORT).show();
               }

          }  else if (Url.equals("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/Product")){
               if(json.optJSONObject("response").optInt("status")==0){
                    try{
                    reminder.setProduct(json.optJSONObject("response").optJSONArray("data"));
                    }catch (Exception e){}
               }else {
                    Toast.makeText(Home.this, getResources().getString(R.string.errormsg), Toast.LENGTH_SHORT).show();
               }

          }  else if (Url.equals(Constants.BASE_URL +"product")){
               if(json.optString("status").equalsIgnoreCase("OK")){
                    try{
                         reminder.setProduct(json.optJSONArray("data"));
                    }catch (Exception e){}
               }
          }
          else if(Url.contains("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/OrderLine?_where=salesOrder.id=")) {
               if(json.optJSONObject("response").optInt("status")==0){
                    if(flag.equalsIgnoreCase("Delivery Challan")) {
                         try {
                              salesFragment.setProductListByOrder(json.optJSONObject("response"));
                         }catch (Exception e){e.printStackTrace();}
                    }
                    else if(flag.equalsIgnoreCase("Goods Receipt")) {
                         try {
                              salesFragment.setProductListByOrder(json.optJSONObject("response"));
                         }catch (Exception e){e.printStackTrace();}
                    }
               }
          }else if (Url.equals(Constants.BASE_URL +"getOfflineData")){
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    try{
                         sp.writeString("CUSTOMER_INFO",new JSONObject().put("data",json.optJSONObject("data").optJSONArray("custDetails")).toString());
                         sp.writeString("OFFLINE_DISCOUNT_DATA",new JSONObject().put("data",json.optJSONObject("data").optJSONArray("discount")).toString());
                         sp.writeString("OFFLINE_PAYMENT_METHOD_DATA",new JSONObject().put("data",json.optJSONObject("data").optJSONArray("paymentMethods")).toString());
                    }catch (Exception e){e.printStackTrace();}
                    try {
                         getProductDetail(json.optJSONObject("data").optJSONArray("custDetails").optJSONObject(0).optString("bpartnerid"));
                    } catch (Exception e) {
                         e.printStackTrace();
                    }
               }
          }else if (Url.equals(Constants.BASE_URL + "changePassword")){
               if(json.optString("status").equalsIgnoreCase("OK")) {
                    try{
                         Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
                         sp.removeAllData();
                         startActivity(new Intent(Home.this, Login.class));
                         finish();
                    }catch (Exception e){}
               }else{
                    Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
               }
          }else if (Url.equals(Constants.BASE_URL + "customerWithProduct")){
               if(flag.equalsIgnoreCase("Reminder_Update")) {
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              Toast.makeText(Home.this, "Reminder Updated ", Toast.LENGTH_SHORT).show();
                              startActivity(new Intent(Home.this, Home.class));
                              finish();
                         }catch (Exception e){e.printStackTrace();}
                    }else{
                         Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
                    }
               }
               else if (flag.equalsIgnoreCase("Reminder_Create")) {
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              Toast.makeText(Home.this, "Reminder Created ", Toast.LENGTH_SHORT).show();
                              startActivity(new Intent(Home.this, Home.class));
                              finish();
                         }catch (Exception e){e.printStackTrace();}
                    }else{
                         Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
                    }
               }
               else if (flag.equalsIgnoreCase("Reminder_List")) {
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              reminderList.setReminderList(json.optJSONArray("data"));
                         }catch (Exception e){}
                    }else{
                         Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
                    }
               }

          }else if (Url.contains(Constants.BASE_URL + "getInvoiceData")){
               if(flag.equalsIgnoreCase("Bill List")) {
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              ordersListFragment.setData(json.optJSONArray("data"));
                         }catch (Exception e){e.printStackTrace();}
                    }else{
                         Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
                    }
               } else if(flag.equalsIgnoreCase("Sales Report")) {
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              ordersListFragment.setData(json.optJSONArray("data"));
                         }catch (Exception e){e.printStackTrace();}
                    }else{
                         Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
                    }
               } else if(flag.equalsIgnoreCase("Purchase Report")) {
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              ordersListFragment.setData(json.optJSONArray("data"));
                         }catch (Exception e){e.printStackTrace();}
                    }else{
                         Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
                    }
               }
          } else if (Url.contains(Constants.BASE_URL + "getSalesInvoiceDetails")){
               if(formFlag.equalsIgnoreCase("Sales Bill List")) {
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              ordersListFragment.setData(json.optJSONArray("data"));
                         }catch (Exception e){e.printStackTrace();}
                    }else{
                         Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
                    }
               } else if(formFlag.equalsIgnoreCase("Sales Bill Edit List")) {
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              ordersListFragment.setData(json.optJSONArray("data"));
                         }catch (Exception e){e.printStackTrace();}
                    }else{
                         Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
                    }
               }
          }else if (Url.contains(Constants.BASE_URL + "processSalesOrder?order=")){
               if(formFlag.equalsIgnoreCase("Sales Bill Edit List")) {
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              ordersListFragment.setData(json.optJSONArray("data"));
                         }catch (Exception e){e.printStackTrace();}
                    }else{
                         Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
                    }
               }
          }
          else if (Url.contains(Constants.BASE_URL + "getVSEGoodsSales")){
               if(flag.equalsIgnoreCase("Delivery Challan List")) {
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              ordersListFragment.setData(json.optJSONArray("data"));
                         }catch (Exception e){e.printStackTrace();}
                    }else{
                         Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
                    }
               } else if(flag.equalsIgnoreCase("Goods Receipt List")) {
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              ordersListFragment.setData(json.optJSONArray("data"));
                         }catch (Exception e){e.printStackTrace();}
                    }else{
                         Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
                    }
               } else if(formFlag.equalsIgnoreCase("Order List_F") || formFlag.equalsIgnoreCase("Order List_C")) {
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              ordersListFragment.setData(json.optJSONArray("data"));
                         }catch (Exception e){e.printStackTrace();}
                    }else{
                         Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
                    }
               }
               else if(formFlag.equalsIgnoreCase("Sales Order List") || formFlag.equalsIgnoreCase("Purchase Order List") ) {
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              ordersListFragment.setData(json.optJSONArray("data"));
                         }catch (Exception e){e.printStackTrace();}
                    }else{
                         Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
                    }
               }

          }else if (Url.contains(Constants.BASE_URL + "getShipmentOrder?id=")){
               if(flag.equalsIgnoreCase("Delivery Challan")) {
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              salesFragment.setOrderList(json.optJSONArray("data"));
                         }catch (Exception e){
                              e.printStackTrace();
                         }
                    }else{
                         Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
                    }
               }

          }
          else if (Url.contains(Constants.BASE_URL + "getGoodsReceiptOrder?id=")){
               if(flag.equalsIgnoreCase("Goods Receipt")) {
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              salesFragment.setOrderList(json.optJSONArray("data"));
                         }catch (Exception e){
                              e.printStackTrace();
                         }
                    }else{
                         Toast.makeText(Home.this, json.optString("Message"), Toast.LENGTH_SHORT).show();
                    }
               }
          }

          else if (Url.contains("http://203.0.113.10:8080/atserp/org.openbravo.service.json.jsonrest/")){
               try{
                    System.out.println(route);
               if(json.optInt("status")==0) {
                    if (route) {
                         changeRouteFragment.setRoutes(json.optJSONObject("response").optJSONArray("data"));
                    } else {
                         createNewCustomer.setRoute(json.optJSONObject("response").optJSONArray("data"));
                    }
               }}catch (Exception e){
                    try{
                         updateCustomer.setRoute(json.optJSONObject("response").optJSONArray("data"));
                    }catch (Exception ee){ee.printStackTrace();}

                    e.printStackTrace();}
          }
          else if (Url.contains(Constants.BASE_URL + "paymentMethodWiseAccount?paymentMethodId=")){
               if(flag.equalsIgnoreCase("dirctPayment")) {
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              directPaymentFragment.setAccountsLists(json.optJSONArray("data"));
                         }catch (Exception e){
                         }
                    }
               }else if(flag.equalsIgnoreCase("newDirctPayment")) {
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              newPaymentFragment.setAccountsLists(json.optJSONArray("data"));
                         }catch (Exception e){
                         }
                    }
               } else{
                    if(json.optString("status").equalsIgnoreCase("OK")) {
                         try{
                              paymentFragment.setAccountsLists(json.optJSONArray("data"));
                         }catch (Exception e){
                         }
                    }
               }
          }
     }

     /**
      * Finds the drawer and footer views and writes the app version from PackageManager into the
      * footer. It sets drawer item visibility from USERDATA's roleName, then adds the inflated
      * header. The version lookup and the role lookup each have their own catch, so a failure in
      * one does not skip the other. The header is added last, after the menu work.
      */
     public void setNavigationHeader() {
          navigationView = (NavigationView) findViewById(R.id.navigation_view);
          appversion=(TextView) findViewById(R.id.appversion);
          footerTags=(TextView)findViewById(R.id.footertag);
          // Inflated with a null parent, so the header's root layout_ attributes are not applied
          // until addHeaderView attaches it.
          View header = LayoutInflater.from(this).inflate(R.layout.drawer_header, null);
          String version;
          PackageManager manager = this.getPackageManager();
          try {
               version = manager.getPackageInfo(this.getPackageName(), 0).versionName;
               footerTags.setText("Powered by Example Company");
               appversion.setText("Current App version "+version);
          } catch (PackageManager.NameNotFoundException e) {
               e.printStackTrace();
          }

          Menu menu = navigationView.getMenu();
          MenuItem home = menu.findItem(R.id.home);
          MenuItem logout = menu.findItem(R.id.view_log_out);
          MenuItem changeroute=menu.findItem(R.id.changeroute);
          MenuItem createcustomer=menu.findItem(R.id.createcustomer);
          MenuItem updatecustomer=menu.findItem(R.id.updatecustomer);
          MenuItem changepassword=menu.findItem(R.id.changepassword);
          try{
               JSONObject userData = new JSONObject(sp.readString("USERDATA"));
               // Both branches set the same visibility: every item is shown except change
               // password. The role check therefore does not change the menu yet.
               if (userData.optString("roleName").equalsIgnoreCase("Admin")) {
                    home.setVisible(true);
                    changeroute.setVisible(true);
                    createcustomer.setVisible(true);
                    updatecustomer.setVisible(true);
                    logout.setVisible(true);
                    changepassword.setVisible(false);
               } else {
                    home.setVisible(true);
                    changeroute.setVisible(true);
                    createcustomer.setVisible(true);
                    updatecustomer.setVisible(true);
                    logout.setVisible(true);
                    changepassword.setVisible(false);
               }
          }catch (JSONException e){
               e.printStackTrace();
          }

          navigationView.addHeaderView(header);
     }

     /**
      * Opens the payment screen for a just-created invoice or order. The data array is passed as a
      * JSON string, with the payment label and isCustomer ("Y" for sales, "N" for purchase). The
      * fragment becomes paymentFragment, so later payment replies with other flags reach it. No
      * back-stack entry is added.
      */
     public void goToPayment(JSONArray data,String isCust) {
          fragment = new PaymentFragment();
          paymentFragment = (PaymentFragment) fragment;
          Bundle arguments = new Bundle();
          arguments.putString("data", data.toString());
          arguments.putString("payment", getResources().getString(R.string.payment));
          arguments.putString("isCustomer", isCust);
          fragment.setArguments(arguments);
          FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
          mFragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
          mFragmentTransaction.replace(R.id.frame, fragment, "paymentFragment");
          mFragmentTransaction.commitAllowingStateLoss();
     }

     /**
      * Requests a customer's details by bpartnerid. Any exception while building or sending the
      * request is swallowed, so the caller gets no sign of failure. The reply is routed by the
      * getCustomerDetails branch.
      */
     private void getProductDetail(String id) {
          try {
               service.makeJsonObjectRequestPost(Constants.BASE_URL + "getCustomerDetails", new JSONObject().put("bpartnerid", id), true);
          } catch (Exception e) {
          }
     }

     /**
      * Asks for the offline data bundle with an empty body. Its reply stores the offline caches
      * and then chains a details request for the first customer.
      */
     private void getCustomerData() {
          try {
               service.makeJsonObjectRequestPost(Constants.BASE_URL + "getOfflineData", new JSONObject(), false);
          } catch (Exception e) {
          }
     }
     @Override
     protected void onResume() {
          super.onResume();
     }
     /**
      * Confirms leaving a screen while an order is in progress. Yes empties all four cart keys.
      * Then, when callfragment is true, it shows objectfragment with the back-arrow toolbar;
      * otherwise it restarts Home. No only closes the dialog, so the carts and the current screen
      * stay as they were.
      */
     private void backPopUp(final boolean callfragment,final Fragment objectfragment) {
          AlertDialog.Builder alert = new AlertDialog.Builder(Home.this);
          alert.setCancelable(false);
          alert.setMessage("Your order contain items. Order will be cleared if you go back.\nDo you want to go back ? ");
          alert.setPositiveButton("Yes",
                  new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int id) {

                            sp.writeString("CART", "");
                            sp.writeString("PURCHASE_CART", "");
                            sp.writeString("SALES_INVOICE_CART", "");
                            sp.writeString("DAILY_SALES_CART", "");
                            if(callfragment) {
                                 new ToolbarConfigurer(Home.this, mToolbar, true);
                                 FragmentTransaction mFragmentTransaction = getInstance().getSupportFragmentManager().beginTransaction();
                                 mFragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                 mFragmentTransaction.replace(R.id.frame, objectfragment, "Home");
                                 mFragmentTransaction.commitAllowingStateLoss();
                            }else{
                                 restartHome();
                            }
                       }
                  }).setNegativeButton("No",
                  new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                       }
                  });
          alert.show();
     }

}
