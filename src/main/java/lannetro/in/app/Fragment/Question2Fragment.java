/*
 * Posts the user's marital status as the answer to question 2 and, when the server replies with
 * status 200, replaces the container with Question3Fragment. Two toggle buttons write "Single" or
 * "married" into maritalStatus and restyle themselves so that only the chosen one is green, and
 * the submit button sends whatever maritalStatus holds at that moment. onCreateView loads the
 * customer id, reward points and IMEI from UserSessionManager, plus the location when available.
 * question2 builds the Volley request, and its listeners handle moving on, closing the dialog and
 * the offline notice.
 */
package lannetro.in.app.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import lannetro.in.app.activity.CommonData;
import lannetro.in.app.activity.HomeActivity;
import lannetro.in.app.activity.UserSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class Question2Fragment extends Fragment {
    StringRequest stringRequest;
    TextView tvProfilePoint;
    Button btnSingle, btnMarried;
    String profilepoint;
    /**
     * Starts as "Single", so pressing submit without touching either button posts Single; the two
     * possible values differ in case and are sent exactly as written.
     */
    String maritalStatus = "Single";
    String customerid, imeiNumber;
    UserSessionManager userSessionManager;
    CommonData commonData;
    LinearLayout linearLayout;
    /**
     * Posted as lat and long unless onCreateView reads a non-null Location.
     */
    String lati = "0000000000", longi = "0000000000";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question2, container, false);
        HomeActivity.backcount = 1;
        userSessionManager = new UserSessionManager(getActivity());
        // A missing session key leaves null in the posted fields.
        customerid = userSessionManager.getUserDetails().get("cid");
        profilepoint = userSessionManager.getCustomerName().get("profilecompletepoint");
        imeiNumber = userSessionManager.getImei().get("imei");
        commonData = new CommonData();
        // Location is taken only when CommonData reports it as on and actually returns a Location.
        if (commonData.checkLocatioOn(getActivity())) {
            Location location = commonData.getLocation(getActivity());
            if (location != null) {
                lati = String.valueOf(location.getLatitude());
                longi = String.valueOf(location.getLongitude());
            }
        }
        tvProfilePoint = (TextView) view.findViewById(R.id.tv_proqst2);
        StringBuffer stringBuffer = new StringBuffer();
        // A null point count from the session appears as the word null in this text.
        stringBuffer.append("Collect " + profilepoint + " brownies by\nanswering all 8 questions");
        tvProfilePoint.setText(String.valueOf(stringBuffer));
        linearLayout = (LinearLayout) view.findViewById(R.id.liner_question2);
        final Button btnQusetion2 = (Button) view.findViewById(R.id.btb_qst2);
        btnSingle = (Button) view.findViewById(R.id.btn_single);
        btnMarried = (Button) view.findViewById(R.id.btn_married);

        // No validation runs before sending, because maritalStatus always holds one of the two
        // answers.
        btnQusetion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                question2(customerid, maritalStatus, lati,
                        longi, imeiNumber);
            }

        });
        btnSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen button turns green with white text and the other white with
                // gray-black text, so what is shown always matches maritalStatus.
                maritalStatus = "Single";
                btnSingle.setBackgroundDrawable(getResources().getDrawable(R.drawable.qstn_btngreen_background));
                btnSingle.setTextColor(getResources().getColor(R.color.white));
                btnMarried.setBackgroundDrawable(getResources().getDrawable(R.drawable.qstnbtnwhite_background));
                btnMarried.setTextColor(getResources().getColor(R.color.grayblack));
            }

        });
        btnMarried.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maritalStatus = "married";
                btnMarried.setBackgroundDrawable(getResources().getDrawable(R.drawable.qstn_btngreen_background));
                btnMarried.setTextColor(getResources().getColor(R.color.white));
                btnSingle.setBackgroundDrawable(getResources().getDrawable(R.drawable.qstnbtnwhite_background));
                btnSingle.setTextColor(getResources().getColor(R.color.grayblack));
            }

        });

        return view;
    }

    /**
     * Shows a progress dialog and queues an uncached form POST to CommonData.SERVER_URL; both
     * listeners close the dialog, and only a status of 200 leads on to question 3.
     */
    public void question2(final String customerid, final String answer, final String latitude, final String longitude, final String imei) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading..");
        dialog.show();
        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        // The reply may come after the fragment was detached; stopping here keeps
                        // getActivity() from being used as null.
                        if (getActivity() == null) {
                            return;
                        }
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("code");
                            String status = jsonObject1.getString("status");
                            // Compared as text, ignoring case; any other status only closes the
                            // dialog, so the user stays here without a message.
                            if (status.equalsIgnoreCase("200")) {
                                dialog.dismiss();
                                Question3Fragment question3Fragment = new Question3Fragment();
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.replace(R.id.container,
                                        question3Fragment);
                                fragmentTransaction.detach(question3Fragment);
                                fragmentTransaction.attach(question3Fragment);
                                // Allows the switch after the activity has saved its state, where
                                // commit would throw; the change can then be lost if the activity
                                // is restored.
                                fragmentTransaction.commitAllowingStateLoss();
                            } else {
                                dialog.dismiss();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing code or status key ends here, with the
                            // dialog already closed.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                dialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                // The Snackbar appears only when the device has no connected network; other
                // failures pass silently apart from the log line.
                if (!isNetworkAvailable()) {
                    Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Called by Volley to form-encode the POST body; the question field is fixed at
                // "2" and the answer is the marital status passed in.
                Map<String, String> data = new HashMap<>();
                data.put("page", "earn_more_brownies");
                data.put("customer_id", customerid);
                data.put("answer", answer);
                data.put("question", "2");
                data.put("lat", latitude);
                data.put("long", longitude);
                data.put("imei", imei);
                return data;
            }
        };
        RequestQueue requestQueue = CommonData.requestQueue(getActivity());
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

    }

    /**
     * False when getActiveNetworkInfo returns null or a network that is not yet connected; it
     * needs an attached activity to reach the system service.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null
                && networkInfo.isConnected();
    }
}
