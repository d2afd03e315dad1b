/*
 * Asks for a food preference through three check boxes that act as one choice, posts the chosen
 * value as the answer to question 3, and on a status of 200 replaces the container with
 * Question4Fragment. The fragment itself is the click listener for the boxes: each click stores
 * that box's answer text in rbButtonValue and unticks the other two. The submit button needs at
 * least one ticked box before question3 sends the Volley form POST. The session values and the
 * location loaded in onCreateView supply the other posted fields.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class Question3Fragment extends Fragment implements View.OnClickListener {
    StringRequest stringRequest;
    TextView tvProfilePoint;
    String profilepoint;
    String customerid, imeiNumber;
    UserSessionManager userSessionManager;
    CommonData commonData;
    CheckBox cbveg, cbNonveg, cbWeek;
    Button btnQusetion3;
    /**
     * Answer text of the last clicked box. Because each click clears the other two boxes, once the
     * boxes have been used any ticked box is the last one clicked, so this value matches it.
     */
    String rbButtonValue = "Vegetarian";
    LinearLayout linearLayout;
    /**
     * Posted as lat and long unless onCreateView obtains a non-null Location.
     */
    String lati = "0000000000", longi = "0000000000";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question3, container, false);
        HomeActivity.backcount = 1;
        btnQusetion3 = (Button) view.findViewById(R.id.btb_qst3);
        userSessionManager = new UserSessionManager(getActivity());
        // A missing session key posts null.
        customerid = userSessionManager.getUserDetails().get("cid");
        profilepoint = userSessionManager.getCustomerName().get("profilecompletepoint");
        imeiNumber = userSessionManager.getImei().get("imei");
        commonData = new CommonData();
        // Location is read only when CommonData reports it as on and returns a Location.
        if (commonData.checkLocatioOn(getActivity())) {
            Location location = commonData.getLocation(getActivity());
            if (location != null) {
                lati = String.valueOf(location.getLatitude());
                longi = String.valueOf(location.getLongitude());
            }
        }
        tvProfilePoint = (TextView) view.findViewById(R.id.tv_proqst3);
        StringBuffer stringBuffer = new StringBuffer();
        // A null point count from the session shows as the word null here.
        stringBuffer.append("Collect " + profilepoint + " brownies by\nanswering all 8 questions");
        tvProfilePoint.setText(String.valueOf(stringBuffer));
        linearLayout = (LinearLayout) view.findViewById(R.id.linear_question3);
        cbveg = (CheckBox) view.findViewById(R.id.cb_veg);
        // The fragment's own onClick handles all three boxes; the submit button gets a separate
        // anonymous listener, so it never reaches that switch.
        cbveg.setOnClickListener(this);
        cbNonveg = (CheckBox) view.findViewById(R.id.cb_nonveg);
        cbNonveg.setOnClickListener(this);
        cbWeek = (CheckBox) view.findViewById(R.id.cb_weeks);
        cbWeek.setOnClickListener(this);
        btnQusetion3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unticking the only ticked box leaves rbButtonValue set but no box ticked; that
                // case is caught here with a toast instead of being sent.
                if (cbveg.isChecked() || cbNonveg.isChecked() || cbWeek.isChecked()) {
                    question3(customerid, rbButtonValue, lati,
                            longi, imeiNumber);
                } else {
                    Toast.makeText(getActivity(), "Choose any item", Toast.LENGTH_LONG).show();
                }
            }

        });
        return view;
    }

    /**
     * Shows a progress dialog and queues an uncached form POST to CommonData.SERVER_URL; both
     * listeners close the dialog, and only a status of 200 leads on to question 4.
     */
    public void question3(final String customerid, final String answer, final String latitude, final String longitude, final String imei) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading..");
        dialog.show();
        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        // The reply may arrive after the fragment has left its activity; returning
                        // avoids using a null getActivity() below.
                        if (getActivity() == null) {
                            return;
                        }
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("code");
                            String status = jsonObject1.getString("status");
                            // Compared as text, ignoring case; any other status only closes the
                            // dialog and the user stays on this question.
                            if (status.equalsIgnoreCase("200")) {
                                dialog.dismiss();
                                Question4Fragment question4Fragment = new Question4Fragment();
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.replace(R.id.container,
                                        question4Fragment);
                                fragmentTransaction.detach(question4Fragment);
                                fragmentTransaction.attach(question4Fragment);
                                // Lets the switch go through even after the activity saved its
                                // state, where commit would throw; the change can then be lost on
                                // restore.
                                fragmentTransaction.commitAllowingStateLoss();
                            } else {
                                dialog.dismiss();
                            }
                        } catch (JSONException e) {
                            // Invalid JSON or a missing code or status key lands here with the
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
                // Only the no-network case is shown to the user; other errors are just logged.
                if (!isNetworkAvailable()) {
                    Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this to build the form body; the question field is fixed at "3" and
                // the answer is the stored box value.
                Map<String, String> data = new HashMap<>();
                data.put("page", "earn_more_brownies");
                data.put("customer_id", customerid);
                data.put("answer", answer);
                data.put("question", "3");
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
     * False when there is no active network or it is not connected; it needs an attached activity,
     * which the error listener checks first.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null
                && networkInfo.isConnected();
    }

    // The check boxes act as a single choice: picking one clears the others.
    @Override
    public void onClick(View v) {
        // A CheckBox flips its own state before onClick runs, so clicking a ticked box unticks it
        // while still setting its value. The setChecked calls on the other boxes do not fire this
        // click listener again.
        switch (v.getId()) {
            case R.id.cb_veg:
                rbButtonValue = "Vegetarian";
                cbNonveg.setChecked(false);
                cbWeek.setChecked(false);
                break;
            case R.id.cb_nonveg:
                rbButtonValue = "Non Vegetarian";
                cbveg.setChecked(false);
                cbWeek.setChecked(false);

                break;
            case R.id.cb_weeks:
                // This option sends three day names as one comma-separated string.
                rbButtonValue = "Tuesday,Thursday,Saturday";
                cbNonveg.setChecked(false);
                cbveg.setChecked(false);
                break;

        }
    }
}
