/*
 * Collects the server, username, password and a gateway certificate choice, stores them in the
 * AppDelegate singleton and builds its request queue. It then sends two requests. The env-info
 * query's text yields the server version, and its outcome never blocks login. The inventory query
 * checks the credentials: a successful answer is saved in AppDelegate and opens MainActivity with
 * the server as an extra. Refusals and transport errors are shown as toasts.
 */
package com.cisco.sereno;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cisco.sereno.RPDModel.QueryRpdInventoryResponse;
import com.cisco.sereno.RPDModel.Status;
import com.cisco.sereno.Utils.JsonHandler;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

/**
 * The app's start: the server, the credentials and the gateway certificate to trust. The
 * credentials are checked with a first inventory query before the main screen opens.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * The version the server's config.js names, shown by AboutActivity.
     */
    static String serverVersion = "";

    private EditText mServerEditText;
    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private Spinner mCertSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("Login");
        // No session runs on the login screen, so no inactivity timeout either.
        BaseAppCompatActivity.timeoutHandler.removeCallbacks(BaseAppCompatActivity.timeoutCallback);

        mServerEditText = (EditText) findViewById(R.id.serverEditText);
        mUsernameEditText = (EditText) findViewById(R.id.usernameEditText);
        mPasswordEditText = (EditText) findViewById(R.id.passwordEditText);
        mCertSpinner = (Spinner) findViewById(R.id.certSpinner);
        // Positions follow CertEnum's declaration order, so a position is an ordinal.
        mCertSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, CertEnum.values()));

        // A session that ended keeps the server and username; the password must be typed again.
        if (getIntent().getBooleanExtra("finish", false)) {
            AppDelegate appDelegate = AppDelegate.getInstance();
            appDelegate.setPassword(null);
            mServerEditText.setText(appDelegate.getServer());
            mUsernameEditText.setText(appDelegate.getUsername());
        }
    }

    public void login(View v) {
        boolean missing = false;
        // All three fields are checked before returning, so each empty one is marked at once;
        // whitespace alone counts as empty.
        for (EditText field : new EditText[]{mServerEditText, mUsernameEditText, mPasswordEditText}) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError("This field is required!");
                missing = true;
            }
        }
        if (missing) {
            return;
        }

        AppDelegate appDelegate = AppDelegate.getInstance();
        // Server and username are trimmed, but the password is stored as typed, so its spaces are
        // kept.
        appDelegate.setServer(mServerEditText.getText().toString().trim());
        appDelegate.setUsername(mUsernameEditText.getText().toString().trim());
        appDelegate.setPassword(mPasswordEditText.getText().toString());
        try {
            // The spinner position indexes CertEnum.values() directly, which works because the
            // adapter was built from the same array. The queue has to exist before the two queries
            // below, since they go through it.
            appDelegate.setupRequestQueue(getCacheDir(), gatewayCertificate(CertEnum.values()[mCertSpinner.getSelectedItemPosition()]));
        } catch (CertificateException e) {
            // A bundled certificate that cannot be parsed stops the login here, before any request
            // is sent.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            return;
        }

        // The env query runs alongside the inventory query; its failure is only logged.
        appDelegate.queryEnvInfo("", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Takes the first "version" value from the raw text with a regex, so the body need
                // not be JSON. Example: a body containing "version" : "3.2.1" sets serverVersion
                // to 3.2.1; with no match the previous value stays.
                Matcher matcher = Pattern.compile("\"version\"\\s*:\\s*\"([^\"]*)\"").matcher(response);
                if (matcher.find()) {
                    serverVersion = matcher.group(1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("LoginActivity", "No server version: " + error);
            }
        });
        appDelegate.queryRpdInventory(loginResponseHandler, loginErrorHandler);
    }

    /**
     * The bundled certificate of the chosen gateway; none for VALID_CA, which the platform's own
     * CAs vouch for.
     */
    private Certificate gatewayCertificate(CertEnum cert) throws CertificateException {
        if (cert == CertEnum.VALID_CA) {
            return null;
        }
        // Any choice other than VALID_CA and Kong loads the tyk resource.
        int raw = cert == CertEnum.Kong ? R.raw.kong : R.raw.tyk;
        // A malformed resource throws CertificateException, which login turns into a toast.
        return CertificateFactory.getInstance("X.509").generateCertificate(getResources().openRawResource(raw));
    }

    private Response.Listener<JSONObject> loginResponseHandler = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            QueryRpdInventoryResponse queryResponse = JsonHandler.convertJSONObjectToObject(QueryRpdInventoryResponse.class, response);
            // Only a SUCCESS status logs in; this first inventory is stored so MainActivity starts
            // with it.
            if (Status.SUCCESS.equals(queryResponse.getStatus())) {
                AppDelegate.getInstance().setRpdInventory(queryResponse.getRpdInventory());
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("server", AppDelegate.getInstance().getServer());
                startActivity(intent);
            } else {
                // "Login failed!" is shown when the answer has no error object or no message.
                String errorMsg = queryResponse.getError() == null ? null : queryResponse.getError().getErrorMessage();
                Toast.makeText(getApplicationContext(), errorMsg == null ? "Login failed!" : errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    };

    private Response.ErrorListener loginErrorHandler = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            String msg;
            // Here an auth failure is matched by type and only reported, since no session has
            // started yet.
            if (error instanceof AuthFailureError) {
                msg = "Wrong username or password!";
            } else if (error instanceof NoConnectionError && error.getCause() instanceof SSLHandshakeException) {
                msg = "The server's certificate is not trusted!";
            } else {
                msg = "Failed to get response from server: " + error;
            }
            Log.w("LoginActivity", msg);
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    };
}
