/*
 * Records referral extras in preferences, then runs one gate from onCreate, or from
 * onRequestPermissionsResult once storage access is granted. A device flagged by RootBeer, or with
 * an up "tun0" interface, gets a dialog that closes the app. Otherwise a connected device posts an
 * encrypted request whose decrypted reply supplies the banner and interstitial IDs, and an offline
 * device waits three seconds and opens HomeActivity with both IDs blank. isVpnActive fills the
 * shared interfaceNames list, and the callers read that list rather than its return value. Each
 * dialog button ends the activity, so a refusal or a failed fetch leaves the screen.
 */
package com.app.photo.facewarp;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.photo.facewarp.help.ApiCrypto;
import com.app.photo.facewarp.help.CipherHelper;
import com.app.photo.facewarp.help.ConnectionChecker;
import com.app.photo.facewarp.help.KeyProvider;
import com.scottyab.rootbeer.RootBeer;

import fc.info.appdata.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen that saves referral extras and asks for storage permissions on API 23+. It refuses
 * devices where rootBeer.isRooted() is true or a "tun0" interface is up. Otherwise it fetches ad IDs from
 * the server, or opens HomeActivity with empty ad IDs.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before any other method reads it; fetchAdConfig's listener and the
     * delayed runnables write the ad IDs into it.
     */
    SharedPreferences adPrefs;
    /**
     * Rebuilt before each gate decision, so the connectivity used is the state at that moment
     * rather than the value read at the top of onCreate.
     */
    ConnectionChecker checker;
    boolean connected;

    /**
     * Names of interfaces that were up; isVpnActive appends without clearing, and each gate checks
     * the list for "tun0" right after calling it.
     */
    List<String> interfaceNames = new ArrayList<>();
    /**
     * Request sets for requestStoragePermissions: both permissions when neither is held, otherwise
     * only the missing one.
     */
    String[] storagePermissions = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    String[] writePermissions = {WRITE_EXTERNAL_STORAGE};
    String[] readPermissions = {READ_EXTERNAL_STORAGE};

    /**
     * A package counts as installed when getPackageInfo succeeds; NameNotFoundException is the
     * only outcome treated as absent.
     */
    private boolean isPackageInstalled(String packagename) {

        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    // 0: both granted, 1: only write granted, 2: only read granted, 3: neither granted
    private int getPermissionState() {
        int writePermissionState = ContextCompat.checkSelfPermission(SplashActivity.this, WRITE_EXTERNAL_STORAGE);
        int readPermissionState = ContextCompat.checkSelfPermission(SplashActivity.this, READ_EXTERNAL_STORAGE);

        if (writePermissionState == PackageManager.PERMISSION_GRANTED && readPermissionState == PackageManager.PERMISSION_GRANTED)
            return 0;
        else if (writePermissionState == PackageManager.PERMISSION_GRANTED)
            return 1;
        else if (readPermissionState == PackageManager.PERMISSION_GRANTED)
            return 2;
        else
            return 3;
    }

    private void requestStoragePermissions() {

        // State 0 sends no request; all three branches use request code 1, the only code
        // onRequestPermissionsResult handles.
        if (getPermissionState() == 3)
            ActivityCompat.requestPermissions(SplashActivity.this, storagePermissions, 1);

        else if (getPermissionState() == 1)
            ActivityCompat.requestPermissions(SplashActivity.this, readPermissions, 1);

        else if (getPermissionState() == 2)
            ActivityCompat.requestPermissions(SplashActivity.this, writePermissions, 1);
    }

    /**
     * Decrypts with the key from KeyProvider; any exception is printed and null is returned, so
     * callers receive null instead of an error.
     */
    public String decrypt(String data) {
        String returnValue = null;
        try {
            KeyProvider kp = new KeyProvider(this);
            returnValue = CipherHelper.decrypt(kp.getKey(), data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Non-cancelable dialog whose single button dismisses it and finishes this activity, so the
     * user cannot stay on the splash screen after the message.
     */
    public void showAlert(Context context, String title, String message, Boolean status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton("Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds a JSON body from the Id and AppUniqueId string resources, encrypts it with ApiCrypto
     * and POSTs it to the URL decrypted from Utils.GetAdmobData(). Status true stores both IDs and
     * opens HomeActivity; Status false shows the server's Message; a parse failure or network
     * error shows a connection alert. Exceptions while building the request are only printed,
     * leaving the splash screen up with no dialog.
     */
    protected void fetchAdConfig() {
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            final String requestBody;
            String fetchConfigUrl = decrypt(Utils.GetAdmobData());
            JSONObject postData = new JSONObject();
            postData.put("Id", getResources().getString(R.string.Id));
            postData.put("AppUniqueId", getResources().getString(R.string.AppUniqueId));
            requestBody = ApiCrypto.encrypt(SplashActivity.this, postData.toString());

            StringRequest request = new StringRequest(Request.Method.POST, fetchConfigUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The reply body is itself encrypted; a reply lacking any of the four keys
                        // throws JSONException and falls to the catch below, which shows the
                        // connection alert.
                        JSONObject jsonObject = new JSONObject(ApiCrypto.decrypt(SplashActivity.this, response));
                        String full = jsonObject.getString("Interstitial");
                        String banner = jsonObject.getString("Banner");
                        Boolean status = jsonObject.getBoolean("Status");
                        String message = jsonObject.getString("Message");
                        if (status) {
                            SharedPreferences.Editor editor = adPrefs.edit();
                            editor.putString("Banner_Ad_Id", banner);
                            editor.putString("Full_Ad_Id", full);
                            // commit writes synchronously, so both IDs are stored before
                            // HomeActivity starts and reads them.
                            editor.commit();
                            Intent mainIntent = new Intent(getApplicationContext(), HomeActivity.class);
                            SplashActivity.this.startActivity(mainIntent);
                            SplashActivity.this.finish();
                        } else {
                            showAlert(SplashActivity.this, "", message, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showAlert(SplashActivity.this, "Error", "Please check your Internet connection", false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showAlert(SplashActivity.this, "Error", "Please check your Internet connection", false);
                }
            }) {
                // Volley sends these bytes as the POST body; requestBody is final so this
                // anonymous subclass can capture it, and it is encoded as UTF-8.
                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        return null;
                    }
                }
            };
            requestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lists every network interface, recording the name of each one that is up, and reports
     * whether "tun0" is among them. An exception while listing is swallowed, so the result
     * reflects only the names added before it.
     */
    @SuppressLint("LongLogTag")
    public boolean isVpnActive() {
        try {
            java.util.Enumeration<java.net.NetworkInterface> netInterfaces =
                    java.net.NetworkInterface.getNetworkInterfaces();
            for (java.net.NetworkInterface netInterface :
                    java.util.Collections.list(netInterfaces))
                if (netInterface.isUp()) {
                    interfaceNames.add(netInterface.getName());
                    if (interfaceNames.contains("tun0"))
                        continue;
                }
        } catch (Exception e) {
        }
        return interfaceNames.contains("tun0");
    }


    /**
     * Non-cancelable dialog whose button calls finishAffinity, closing this activity along with
     * the activities below it in the same task that share its affinity.
     */
    public void showUnsupportedDialog() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(SplashActivity.this);

        alertDialogBuilder.setTitle(this.getResources().getString(R.string.app_name));
        alertDialogBuilder
                .setMessage("Application Not Supported in this Device.")
                .setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finishAffinity();
                    }
                });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // This file holds both the referral values and the ad unit IDs.
        adPrefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        checker = new ConnectionChecker(getApplicationContext());
        connected = checker.isConnected();

        // Referral extras are saved only when that package is installed and the launching intent
        // carries RegisterId; every other case resets all four keys to 0 or "", so values from an
        // earlier launch do not survive. Missing DeviceId or OfferId extras default to 0.
        if (isPackageInstalled("com.dailytaskapp")) {
            Intent intent = getIntent();
            if (intent.hasExtra("RegisterId")) {
                SharedPreferences.Editor editor = adPrefs.edit();
                editor.putInt("RegisterId", intent.getIntExtra("RegisterId", 0));
                editor.putInt("DeviceId", intent.getIntExtra("DeviceId", 0));
                editor.putString("UniqueId", intent.getStringExtra("UniqueId"));
                editor.putInt("OfferId", intent.getIntExtra("OfferId", 0));
                editor.commit();
            } else {
                SharedPreferences.Editor editor = adPrefs.edit();
                editor.putInt("RegisterId", 0);
                editor.putInt("DeviceId", 0);
                editor.putString("UniqueId", "");
                editor.putInt("OfferId", 0);
                editor.commit();
            }
        } else {
            SharedPreferences.Editor editor = adPrefs.edit();
            editor.putInt("RegisterId", 0);
            editor.putInt("DeviceId", 0);
            editor.putString("UniqueId", "");
            editor.putInt("OfferId", 0);
            editor.commit();
        }


        // Rooted devices and devices with an active VPN are refused
        if (currentApiVersion >= android.os.Build.VERSION_CODES.M) {
            // With any storage permission missing, the gate does not run here and resumes in
            // onRequestPermissionsResult after the user answers the request.
            if (getPermissionState() == 0) {
                checker = new ConnectionChecker(getApplicationContext());
                connected = checker.isConnected();
                // Connected devices fetch the ad IDs from the server; offline devices go straight
                // to HomeActivity with blank IDs.
                if (connected) {
                    RootBeer rootBeer = new RootBeer(SplashActivity.this);
                    boolean rooted = rootBeer.isRooted();
                    isVpnActive();
                    if (rooted || interfaceNames.contains("tun0")) {
                        showUnsupportedDialog();
                    } else {
                        fetchAdConfig();
                    }
                } else {
                    RootBeer rootBeer = new RootBeer(SplashActivity.this);
                    boolean rooted = rootBeer.isRooted();
                    isVpnActive();
                    if (rooted || interfaceNames.contains("tun0")) {
                        showUnsupportedDialog();
                    } else {
                        // Offline path: blanks both ad IDs so HomeActivity reads empty strings
                        // rather than IDs from an earlier run, after a 3000 ms delay that keeps
                        // the splash layout visible.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences.Editor editor = adPrefs.edit();
                                editor.putString("Banner_Ad_Id", "");
                                editor.putString("Full_Ad_Id", "");
                                editor.commit();
                                Intent mainIntent = new Intent(getApplicationContext(), HomeActivity.class);
                                SplashActivity.this.startActivity(mainIntent);
                                SplashActivity.this.finish();
                            }
                        }, 3000);
                    }
                }
            } else {
                requestStoragePermissions();
            }
        } else {
            // Below API 23 storage permissions are granted at install, so the same gate runs
            // without checking them.
            checker = new ConnectionChecker(getApplicationContext());
            connected = checker.isConnected();
            if (connected) {
                RootBeer rootBeer = new RootBeer(SplashActivity.this);
                boolean rooted = rootBeer.isRooted();
                isVpnActive();
                if (rooted || interfaceNames.contains("tun0")) {
                    showUnsupportedDialog();
                } else {
                    fetchAdConfig();
                }
            } else {
                RootBeer rootBeer = new RootBeer(SplashActivity.this);
                boolean rooted = rootBeer.isRooted();
                isVpnActive();
                if (rooted || interfaceNames.contains("tun0")) {
                    showUnsupportedDialog();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences.Editor editor = adPrefs.edit();
                            editor.putString("Banner_Ad_Id", "");
                            editor.putString("Full_Ad_Id", "");
                            editor.commit();
                            Intent mainIntent = new Intent(getApplicationContext(), HomeActivity.class);
                            SplashActivity.this.startActivity(mainIntent);
                            SplashActivity.this.finish();
                        }
                    }, 3000);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // Only the first result decides; when both permissions were requested,
                // grantResults[0] is the write permission, so a granted write with a denied read
                // still proceeds to the gate.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    checker = new ConnectionChecker(getApplicationContext());
                    connected = checker.isConnected();
                    if (connected) {
                        RootBeer rootBeer = new RootBeer(SplashActivity.this);
                        boolean rooted = rootBeer.isRooted();
                        isVpnActive();
                        if (rooted || interfaceNames.contains("tun0")) {
                            showUnsupportedDialog();
                        } else {
                            fetchAdConfig();
                        }
                    } else {
                        RootBeer rootBeer = new RootBeer(SplashActivity.this);
                        boolean rooted = rootBeer.isRooted();
                        isVpnActive();
                        if (rooted || interfaceNames.contains("tun0")) {
                            showUnsupportedDialog();
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SharedPreferences.Editor editor = adPrefs.edit();
                                    editor.putString("Banner_Ad_Id", "");
                                    editor.putString("Full_Ad_Id", "");
                                    editor.commit();
                                    Intent mainIntent = new Intent(getApplicationContext(), HomeActivity.class);
                                    SplashActivity.this.startActivity(mainIntent);
                                    SplashActivity.this.finish();
                                }
                            }, 3000);
                        }
                    }

                } else {
                    // A denial, or an empty result array from an interrupted request, shows a
                    // short toast and closes the splash screen without running the gate.
                    Toast.makeText(SplashActivity.this, "Permission Denied, Please allow to proceed !", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;
        }
    }


}
