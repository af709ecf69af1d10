/*
 * Splash screen that decides where the app starts. Without stored USERDATA it opens Login after a
 * one-second delay. With a stored user it checks the app version when online, continues when the
 * record allows offline use, and otherwise shows a connection dialog that closes the screen.
 * Version replies come back through parseJsonResult, which either continues to next or shows the
 * update dialog. next also forwards a message_id extra from the launching intent to Home.
 */
package com.taltator.atserp_cloud.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.interfaces.IJsonParserInterface;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.CheckNetworkConnctivity;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.DataValidation;
import com.taltator.atserp_cloud.utils.SharedPref;

import org.json.JSONObject;

public class SplashActivity extends Activity implements IJsonParserInterface {
    /**
     * Delay in milliseconds before next switches screens.
     */
    private static int SPLASH_TIME_OUT = 1000;
    CallWebService service;
    SharedPref sp;
    ImageView splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        sp = new SharedPref(SplashActivity.this);
        service = new CallWebService(this);
        splash = (ImageView) findViewById(R.id.splash);
        try {
            // USERDATA is the record Login stores after a successful login; if it is present, the
            // login screen is skipped.
            if (!DataValidation.isNullString(sp.readString("USERDATA"))) {
                if (CheckNetworkConnctivity.checkConnectivity(SplashActivity.this)) {
                    getAppCurrentVersion();
                } else if (new JSONObject(sp.readString("USERDATA")).optBoolean("isoffline")) {
                    next();
                } else {
                    checkNetwork();
                }
            } else {
                next();
            }
        } catch (Exception e) {
            next();
            e.printStackTrace();
        }
    }


    private void next() {

        // The navigation runs after SPLASH_TIME_OUT, and finish runs after whichever branch
        // executed, so the splash never stays on the back stack.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (DataValidation.isNullString(sp.readString("USERDATA"))) {
                        startActivity(new Intent(SplashActivity.this, Login.class));
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    } else {
                        try {
                            Intent intent = new Intent(SplashActivity.this, Home.class);
                            try {
                                // A non-empty message_id is passed to Home as ID together with
                                // IS_PUSH set to Y. Errors while reading the extras are ignored,
                                // and Home opens without them.
                                if (getIntent().getExtras() != null && !DataValidation.isNullString(getIntent().getExtras().getString("message_id"))) {
                                    intent.putExtra("IS_PUSH", "Y").putExtra("ID", getIntent().getExtras().getString("message_id"));
                                }
                            } catch (Exception e) {
                            }
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // If reading preferences fails, Home is opened rather than Login.
                    e.printStackTrace();
                    startActivity(new Intent(SplashActivity.this, Home.class));
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                }
                finish();
            }
        }, SPLASH_TIME_OUT);
    }


    private void getAppCurrentVersion() {
        JSONObject params = new JSONObject();
        try {
            params.put("appname", "atserp_cloud");

        } catch (Exception e) {
            e.printStackTrace();
        }
        service.makeJsonObjectRequestPost(Constants.BASE_URL + "getAppVersion", params, false);
    }

    @Override
    public void parseJsonResult(JSONObject json, String webserviceName) {
        // Only the version request is sent from this screen, so the service name is not checked. A
        // non-OK status continues to next instead of blocking.
        if (json.optString("status").toString().equalsIgnoreCase("OK")) {

            PackageManager manager = getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String version = info.versionName;
            // Any string difference, ignoring case, shows the update dialog. next is then never
            // called, and the user stays on the splash screen.
            if (version.equalsIgnoreCase(json.optJSONObject("data").optString("version"))) {
                next();
            } else {
                VersionPOPUP();
            }
        } else {
            next();
        }
    }

    /**
     * The dialog cannot be cancelled, and its single button opens the store listing; it does not
     * call next.
     */
    public void VersionPOPUP() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(SplashActivity.this);
        myAlertDialog.setMessage("New version available please update your app");

        myAlertDialog.setPositiveButton("Update",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent launchPlaystoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.taltator.atserp_cloud&hl=en"));
                        startActivity(launchPlaystoreIntent);

                    }
                });
        AlertDialog alert11 = myAlertDialog.create();
        alert11.getWindow().getAttributes().windowAnimations = R.style.Fade;
        alert11.setCancelable(false);
        alert11.show();

    }

    /**
     * Shown when offline with a stored user who lacks the isoffline flag. Back cannot dismiss it,
     * and OK finishes the activity without opening any other screen.
     */
    public void checkNetwork() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(SplashActivity.this);
        myAlertDialog.setMessage("Please check your internet connection");

        myAlertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });
        AlertDialog alert11 = myAlertDialog.create();
        alert11.getWindow().getAttributes().windowAnimations = R.style.Fade;
        alert11.setCancelable(false);
        alert11.show();

    }
}
