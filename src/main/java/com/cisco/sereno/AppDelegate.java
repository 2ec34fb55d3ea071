package com.cisco.sereno;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.cisco.sereno.RPDModel.QueryAllRpdDataRequest;
import com.cisco.sereno.RPDModel.QueryRpdDetailsRequest;
import com.cisco.sereno.RPDModel.QueryRpdInfoRequest;
import com.cisco.sereno.RPDModel.RPD;
import com.cisco.sereno.RPDModel.RPDJSONObjectRequest;
import com.cisco.sereno.Utils.JsonHandler;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/*
Used as a singleton instance that persists through the lifecycle of the app

 */
class AppDelegate {

    /**
     * Kept in memory for the session; getHeaders reads both credentials again for every request it
     * builds.
     */
    private String username;
    private String password;
    private String server;
    /**
     * Null until setRpdInventory is given a non-null list, which it sorts first.
     */
    private List<RPD> rpdInventory;
    /**
     * Set only by selectRPDWith, so it keeps the previous RPD when no MAC address matches.
     */
    private RPD selectedRPDObject;
    /**
     * Null until setupRequestQueue runs, and every request method calls add on it directly.
     */
    private RequestQueue mRequestQueue;

    /**
     * Static so logoutForSecurity can check, on a later call, whether its earlier dialog is still
     * showing.
     */
    static AlertDialog mAlertDialog;
    static AlertDialog.Builder mBuilder;

    /**
     * Callers set these before logoutForSecurity to choose the message, and that method clears
     * them.
     */
    public static boolean pwdChanged = false;
    public static boolean certChanged = false;

    /**
     * Creates the instance on the first call and returns it after that. The accessors below go
     * through it, so they read and write that one shared object.
     */
    static AppDelegate getInstance(){
        if (ourInstance == null){
            ourInstance = new AppDelegate();
        }
        return ourInstance;
    }

    public void setUsername(String input){
        AppDelegate.getInstance().username = input;
    }
    public String getUsername(){
        return AppDelegate.getInstance().username;
    }

    public void setPassword(String input){
        AppDelegate.getInstance().password = input;
    }
    public String getPassword(){
        return AppDelegate.getInstance().password;
    }

    public void setServer(String input){ AppDelegate.getInstance().server = input; }
    public String getServer(){
        return AppDelegate.getInstance().server;
    }

    public List<RPD> getRpdInventory(){

        return this.rpdInventory;
    }
    /**
     * A null list is ignored and the old inventory stays. Otherwise the given list is sorted in
     * place by RPD's natural order and kept by reference, so the caller's list is reordered too.
     */
    public void setRpdInventory(List<RPD> input){

        if(input != null) {
            Collections.sort(input);
            this.rpdInventory = input;
        }
    }

    public RPD getSelectedRPDObject(){
        return AppDelegate.getInstance().selectedRPDObject;
    }

    /**
     * Uses a 1 MB disk cache in the given directory. With a null certificate, HurlStack gets no
     * socket factory and falls back to the platform default; otherwise it uses the one built by
     * trusting.
     */
    public void setupRequestQueue(File file, Certificate ca){
        Cache cache = new DiskBasedCache(file, 1024 * 1024); // 1MB cap
        Network network = new BasicNetwork(new HurlStack(null, ca == null ? null : trusting(ca)));

        AppDelegate.getInstance().mRequestQueue = new RequestQueue(cache, network);
        AppDelegate.getInstance().mRequestQueue.start();
    }

    /**
     * A socket factory that trusts the given certificate alone.
     */
    private static SSLSocketFactory trusting(Certificate ca) {
        // Loads an empty in-memory key store, adds the one certificate under a fixed alias, and
        // derives trust managers with the default algorithm. It then starts a TLS context with no
        // key managers; any setup error is rethrown unchecked as IllegalStateException.
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public RequestQueue getRequestQueue(){
        return AppDelegate.getInstance().mRequestQueue;
    }

    private static AppDelegate ourInstance;

    private AppDelegate() {
    }

    /**
     * The MAC address comparison ignores case and the first match wins. A null inventory or no
     * match leaves the selection as it was.
     */
    public void selectRPDWith(String macAddress){

        if(rpdInventory != null) {
            for (int i = 0; i < rpdInventory.size(); i++) {
                RPD rpd = rpdInventory.get(i);
                if(rpd.getMacAddress().equalsIgnoreCase(macAddress)){
                    AppDelegate.getInstance().selectedRPDObject = rpd;
                    break;
                }
            }
        }
    }

    /**
     * Builds a new map on each call. The credential is username:password in base64 without line
     * breaks; for example, user a and password b give Basic YTpi. A null field turns into the text
     * null.
     */
    public Map<String, String> getHeaders(){

        String username = AppDelegate.getInstance().getUsername();
        String password = AppDelegate.getInstance().getPassword();

        Map<String, String> headers = new HashMap<>();

        String headerString = username+":"+password;
        String base64Header = "Basic "+ Base64.encodeToString(headerString.getBytes(), Base64.NO_WRAP);
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", base64Header);
        return headers;
    }

    /**
     * Add and update send the RPD object itself, turned into JSON, as the request body.
     */
    public void addRpdInventory(RPD rpd,
                                final Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        //RESTful API call "POST"
        String specURL = "add-rpd-inventory";
        retrieveRESTAPI(specURL, rpd, listener, errorListener);
    }

    public void updateRpdInventory(RPD rpd,
                                   final Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        //RESTful API call "POST"
        String specURL = "update-rpd-inventory";
        retrieveRESTAPI(specURL, rpd, listener, errorListener);
    }

    /**
     * This endpoint takes no parameters, so a bare Object goes to JsonHandler as the body.
     */
    public void queryRpdInventory(final Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        //RESTful API call "POST"
        String specURL = "query-rpd-inventory";
        Object myRequest = new Object();
        retrieveRESTAPI(specURL, myRequest, listener, errorListener);
    }

    public void queryAllRpdData(QueryAllRpdDataRequest data,
                                final Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        //RESTful API call "POST"
        String specURL = "query-all-rpd-data";
        retrieveRESTAPI(specURL, data, listener, errorListener);
    }

    public void queryRpdDetails(QueryRpdDetailsRequest data,
                                final Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        //RESTful API call "POST"
        String specURL = "query-rpd-details";
        retrieveRESTAPI(specURL, data, listener, errorListener);
    }

    /**
     * Unlike the other POST calls, this one goes to the inventory-manager device path rather than
     * the RPD topology path.
     */
    public void queryRpdDeviceInfo(QueryRpdInfoRequest data,
                                   final Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        //RESTful API call "POST"
        String specURL = "query-device-list";
        String baseUrl = "/inventory-manager/inventory/v1/device/";
        retrieveRESTAPIWithBaseUrl(baseUrl, specURL, data, listener, errorListener);
    }

    /**
     * Fetches /config/config.js from the server as a plain string with GET. Unlike the POST calls,
     * it adds no Basic-auth or JSON headers.
     */
    public void queryEnvInfo(String data,
                             final Response.Listener<String> listener, Response.ErrorListener errorListener){
        //RESTful API call "GET"
        String baseURL = "https://" + AppDelegate.getInstance().getServer();
        String specURL = "/config/config.js";
        // Request a string response from the provided URL.
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, baseURL+specURL, listener, errorListener);
        // Add the request to the RequestQueue.
        AppDelegate.getInstance().mRequestQueue.add(jsObjRequest);
    }

    // specURL is appended to the default RPD topology base path
    private <T> void retrieveRESTAPI(String specURL, T data, final Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        String base_path = "/rpd-service-manager/rpdorch/v1/rpd-topology/";
        retrieveRESTAPIWithBaseUrl(base_path, specURL, data, listener, errorListener);
    }

    /**
     * The path after the host is base path plus endpoint; for query-rpd-inventory that is
     * /rpd-service-manager/rpdorch/v1/rpd-topology/query-rpd-inventory. Headers are read from the
     * current credentials at this moment. Volley delivers the reply or the error to the given
     * listeners.
     */
    private <T> void retrieveRESTAPIWithBaseUrl(String base_path, String specURL, T data,
                                   final Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        //RESTful API call "POST"
        String baseURL = "https://" + AppDelegate.getInstance().getServer();
        JSONObject inpJSONObject = JsonHandler.convertObjectToJSONObject(data);
        //POST inpJSONObject as Params field
        RPDJSONObjectRequest jsObjRequest = new RPDJSONObjectRequest(Request.Method.POST, baseURL+base_path+specURL,
                inpJSONObject, listener, errorListener, getHeaders());

        // Add the request to the RequestQueue.
        AppDelegate.getInstance().mRequestQueue.add(jsObjRequest);
    }

    /**
     * Returns early while a dialog is showing, so repeated calls show a single dialog. That call
     * clears the flags its caller set, so they don't name the reason of a later dialog.
     */
    public static void logoutForSecurity(final Context context){

        if (mAlertDialog != null && mAlertDialog.isShowing()){
            AppDelegate.pwdChanged = false;
            AppDelegate.certChanged = false;
            return;
        }

        String msg = "";
        // Only one reason is reported, and password wins. Only the reported flag is cleared here.
        if (AppDelegate.pwdChanged) {
            msg += "Password changed. ";
            AppDelegate.pwdChanged = false;
        } else if (AppDelegate.certChanged) {
            msg += "Certificate changed. ";
            AppDelegate.certChanged = false;
        }
        // When neither flag is set, the message is only the re-login prompt.
        msg += "Please re-login.";

        // The builder and the shown dialog go into statics, so the isShowing check at the top sees
        // this dialog on the next call.
        mBuilder = new AlertDialog.Builder(context)
                .setTitle("Notification")
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Starts LoginActivity with the finish extra and the clear-top flag, which
                        // removes activities above an existing login screen. The new-task flag
                        // lets the start work from a context that is not an activity. The negative
                        // button only dismisses the dialog.
                        if (dialog instanceof AlertDialog){
                            AlertDialog dlg = (AlertDialog) dialog;
                            Intent login_intent = new Intent(dlg.getContext(), LoginActivity.class);
                            login_intent.putExtra("finish", true);
                            login_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                            context.startActivity(login_intent);
                        }
                    }})
                .setNegativeButton(android.R.string.no, null);
        mAlertDialog = mBuilder.show();
    }
}
