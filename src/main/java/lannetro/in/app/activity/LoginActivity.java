/*
 * Signs a customer in by phone number and hands over to HomeActivity. onCreate checks
 * UserSessionManager first and forwards at once when a customer id is stored; otherwise it builds
 * the form. A tap checks the number and the connection before login posts it through the shared
 * Volley queue from CommonData. A status of 200 writes the reply's customer fields and the
 * device's ANDROID_ID to the session before HomeActivity starts, so later screens can read them;
 * any other status shows the server's message and leaves this screen open.
 */
package lannetro.in.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import lannetro.in.app.R;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

/**
 * Launcher. Signs the customer in by phone number, stores the session and opens HomeActivity.
 * A customer already stored goes straight to HomeActivity.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Set in onCreate only after the signed-in check, so on the forwarding path they stay null and
     * nothing else here runs.
     */
    EditText etPhone;
    Button btnLogin;
    LinearLayout linearLayout;
    CommonData commonData;
    UserSessionManager userSessionManager;
    StringRequest stringRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before setContentView because the check needs no layout; a stored customer never
        // inflates the form.
        userSessionManager = new UserSessionManager(this);
        // Signed in already: no login screen.
        if (userSessionManager.isLoggedIn()) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            // Finishing takes the login screen off the back stack, so Back from HomeActivity does
            // not return here.
            finish();
            // Without this return the form would be inflated and wired on an activity that is
            // already finishing.
            return;
        }
        setContentView(R.layout.activity_login);
        commonData = new CommonData();
        linearLayout = (LinearLayout) findViewById(R.id.linear_login);
        etPhone = (EditText) findViewById(R.id.et_phone);
        btnLogin = (Button) findViewById(R.id.btn_login);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty number is refused before any request.
                if (etPhone.getText().toString().trim().length() == 0) {
                    etPhone.setError("Enter your mobile number");
                    etPhone.requestFocus();
                } else if (isNetworkAvailable()) {
                    login(etPhone.getText().toString().trim());
                } else {
                    Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            }
        });
    }

    /**
     * Posts page "login" with the phone number. Status "200" stores the session and opens
     * HomeActivity; any other status shows the server's message.
     */
    public void login(final String phone) {
        // Both listeners dismiss this dialog, so a success, a refusal and a network error all
        // close it.
        final ProgressDialog dialog = new ProgressDialog(LoginActivity.this);
        dialog.setMessage("Loading..");
        dialog.show();
        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply must hold an array "code" whose first object carries
                            // status and the customer fields, e.g.
                            // {"code":[{"status":"200","customer_id":...}]}. A missing key throws
                            // JSONException, and the catch below only logs it, so the user stays
                            // on the form.
                            JSONObject customerObject = jsonObject.getJSONArray("code").getJSONObject(0);
                            String status = customerObject.getString("status");
                            // The status is compared as text, so a reply carrying "200" opens the
                            // session and anything else shows "message".
                            if (status.equalsIgnoreCase("200")) {
                                // ANDROID_ID can be null (e.g. on emulators); the session never
                                // stores null.
                                String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                if (deviceId == null) {
                                    deviceId = "0000000000";
                                }
                                // Arguments go in the order createLoginSession expects:
                                // referral_code, refer_rate, referral_rate and
                                // profile_complete_point land under their matching session keys as
                                // the strings received.
                                userSessionManager.createLoginSession(customerObject.getString("customer_id"), phone,
                                        customerObject.getString("referral_code"), customerObject.getString("refer_rate"),
                                        customerObject.getString("referral_rate"), customerObject.getString("profile_complete_point"),
                                        deviceId);
                                // The session is committed before this start, so HomeActivity
                                // finds the customer already stored.
                                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                finish();
                            } else {
                                commonData.showMessage(LoginActivity.this, customerObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                dialog.dismiss();
                // With a connection still up, a server or timeout error only closes the dialog and
                // shows nothing.
                if (!isNetworkAvailable()) {
                    Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> data = new HashMap<>();
                // "page" selects the server action; the same URL serves other pages with other
                // field sets.
                data.put("page", "login");
                data.put("phone_number", phone);
                return data;
            }
        };
        RequestQueue requestQueue = CommonData.requestQueue(LoginActivity.this);
        // Keeps Volley from storing this reply or answering a later tap from its cache.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * False when there is no active network at all (null) as well as when the active one is not
     * connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
