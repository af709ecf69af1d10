/*
 * Login screen that checks a storage permission, validates the entered credentials and posts a
 * login request, then checks the app version before opening Home. Replies arrive in
 * parseJsonResult, which tells the two requests apart by the service name passed back. A
 * successful login stores the user record and sends the version request. The version reply then
 * either opens Home or blocks the screen with an update dialog. Request code 2 ties the button's
 * permission request to onRequestPermissionsResult, which then runs the same login path.
 */
package com.taltator.atserp_cloud.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.interfaces.IJsonParserInterface;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.DataValidation;
import com.taltator.atserp_cloud.utils.SharedPref;
import com.taltator.atserp_cloud.utils.Utility;

import org.json.JSONObject;

public class Login extends AppCompatActivity implements IJsonParserInterface {

    Button login;
    CallWebService service;
    InputMethodManager imm;
    public static String flow = "";
    SharedPref sp;
    TextView user_name, password, tnc, version;
    ImageView contact, location, facility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);
        service = new CallWebService(this);
        sp = new SharedPref(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        user_name = (TextView) findViewById(R.id.email);
        imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);

        password = (TextView) findViewById(R.id.password);
        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);


        contact = (ImageView) findViewById(R.id.contacts);
        location = (ImageView) findViewById(R.id.location);
        facility = (ImageView) findViewById(R.id.facility);

        login = (Button) findViewById(R.id.btn_login);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and above only write-external-storage is checked. If it is missing,
                // all seven listed permissions are requested under code 2, and login waits for the
                // result callback instead of running now.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = ActivityCompat.checkSelfPermission(Login.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Login.this, new String[]{Manifest.permission.INTERNET,
                                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH}, 2);
                    } else if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        doLogin();
                    }
                } else {
                    doLogin();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                return;
            }
            // Only the first result is checked, and it belongs to the first permission in the
            // request, INTERNET, not to the storage permission the button tested.
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doLogin();
                }
            }
        }
    }

    public void doLogin() {
        // A blank trimmed username, or an empty password, sets an error on that field, focuses it
        // and sends nothing. The password length is checked before trimming, so a password of only
        // spaces passes this check but is stored empty.
        if (DataValidation.isNullString(user_name.getText().toString().trim())) {
            user_name.setError("Enter valid username");
            user_name.requestFocus();
        } else if (password.getText().length() <= 0) {
            password.setError("password");
            password.requestFocus();
        } else {
            try {
                // The credentials go into shared preferences under USERNAME and PASSWORD before
                // the post. The request body itself is an empty JSON object.
                sp.writeString("USERNAME", user_name.getText().toString().trim());
                sp.writeString("PASSWORD", password.getText().toString().trim());
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "applogin", new JSONObject(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void parseJsonResult(JSONObject json, String webserviceName) {
        // Replies are routed by comparing the returned name with the full applogin URL, ignoring
        // case. Any other name is treated as the version-check reply.
        if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "applogin")) {
            if (json.optString("status").equalsIgnoreCase("OK")) {
                Utility.Create_MY_ATTACHMENT_DIR();
                sp.removeData("USERDATA");
                // Only the first object of the data array is kept, as a JSON string.
                // SplashActivity later reads USERDATA to skip this screen, and the removal first
                // clears any earlier record.
                sp.writeString("USERDATA", json.optJSONArray("data").optJSONObject(0).toString());
                // The version request is sent only after a successful login, so Home is reached
                // from this screen only through the else branch below.
                getAppCurrentVersion();
                System.out.println("LogIn Check ==>>>" + json.optString("data"));
            } else {
                Toast.makeText(getApplicationContext(), "Wrong credentials", Toast.LENGTH_SHORT).show();
            }


        } else {
            // A non-OK version status does not block the user; it opens Home directly.
            if (json.optString("status").toString().equalsIgnoreCase("OK")) {

                PackageManager manager = getPackageManager();
                PackageInfo info = null;
                try {
                    info = manager.getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String version = info.versionName;
                // Versions are compared as whole strings ignoring case, so any difference, older
                // or newer, shows the update dialog instead of opening Home.
                if (version.equalsIgnoreCase(json.optJSONObject("data").optString("version"))) {
                    startActivity(new Intent(this, Home.class));
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    // Finishing removes Login from the back stack, so Back from Home does not
                    // return here.
                    finish();
                } else {
                    VersionPOPUP();
                }
            } else {
                startActivity(new Intent(this, Home.class));
                finish();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, and its one button opens the store listing without opening
     * Home.
     */
    public void VersionPOPUP() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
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


    @Override
    public void onStop() {
        super.onStop();
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Asks the server for the published version of this app by name. A failure in put is only
     * logged, and the request is sent anyway.
     */
    private void getAppCurrentVersion() {
        JSONObject params = new JSONObject();
        try {
            params.put("appname", "atserp_cloud");

        } catch (Exception e) {
            e.printStackTrace();
        }
        service.makeJsonObjectRequestPost(Constants.BASE_URL + "getAppVersion", params, false);
    }

    private void map(Double lati, Double longi) {
        try {
            if (lati > 0) {
                String uri = String.format("geo:0,0?q=%f,%f", lati, longi);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);
            } else {
                Toast.makeText(Login.this, "School location not available", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(Login.this, "School location not available", Toast.LENGTH_SHORT).show();
        }
    }

}
