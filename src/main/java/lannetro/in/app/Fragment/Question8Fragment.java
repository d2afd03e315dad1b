/*
 * Asks the last profile question and posts the typed answer with the session ids and location.
 * onCreateView reads the customer id, profile points and IMEI from the session and takes a
 * one-time location. It fills the heading with the points, and the button refuses an empty answer
 * or calls question8. A response with status 200 replaces this screen with Homefragment; other
 * statuses and parse errors leave the customer here, and a failed request shows a snackbar when
 * the device is offline.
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
import android.widget.EditText;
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

/**
 * The last profile question: one typed answer. On success the profile is complete and the
 * customer returns home.
 */
public class Question8Fragment extends Fragment {
    Button btnQusetion8;
    LinearLayout linearLayout;
    /**
     * Sent unchanged when location is off or no fix is available.
     */
    String longi = "0000000000", lati = "0000000000";
    String customerid;
    CommonData commonData;
    TextView tvProfilePoint;
    EditText etQuestion8;
    String profilepoint, imeiNumber;
    UserSessionManager userSessionManager;
    StringRequest stringRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_question8, container, false);
        // Makes HomeActivity's back key return to Homefragment from this screen.
        HomeActivity.backcount = 1;
        userSessionManager = new UserSessionManager(getActivity());
        customerid = userSessionManager.getUserDetails().get("cid");
        // The points come from the session's customer-name store under "profilecompletepoint"; a
        // missing value appears as the text "null" in the heading.
        profilepoint = userSessionManager.getCustomerName().get("profilecompletepoint");
        imeiNumber = userSessionManager.getImei().get("imei");

        commonData = new CommonData();
        // Location is read once, when the view is built.
        if (commonData.checkLocatioOn(getActivity())) {
            Location l = commonData.getLocation(getActivity());
            if (l != null) {
                lati = String.valueOf(l.getLatitude());
                longi = String.valueOf(l.getLongitude());
            }
        }

        tvProfilePoint = (TextView) rootView.findViewById(R.id.tv_proqst8);
        // For example, with 50 points stored the heading reads "Collect 50 brownies by", then a
        // line break and "answering all 8 questions".
        tvProfilePoint.setText("Collect " + profilepoint + " brownies by\nanswering all 8 questions");
        linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_question8);
        etQuestion8 = (EditText) rootView.findViewById(R.id.et_question8);
        btnQusetion8 = (Button) rootView.findViewById(R.id.btb_qst8);

        btnQusetion8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused; an answer of spaces alone passes and is sent as
                // typed.
                if (etQuestion8.getText().length() == 0) {
                    etQuestion8.setError("This field Required!");
                    etQuestion8.requestFocus();
                } else {
                    // The answer text is taken at the moment of the tap; lati and longi are
                    // whatever onCreateView set.
                    question8(customerid, etQuestion8.getText().toString(), lati, longi, imeiNumber);
                }
            }
        });

        return rootView;
    }

    /**
     * Posts the question 8 answer. Status "200" returns to Homefragment, where the bonus link is
     * then hidden; any other status only closes the dialog.
     */
    public void question8(final String customerid, final String answer, final String lati, final String longi, final String imeinumber) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading..");
        // Cancelable by default, so the back key can close the dialog while the request keeps
        // running.
        dialog.show();

        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                // The response may come after the fragment has left its activity; then only the
                // dialog is closed.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // Only "status" is read from the "code" object, so no message from the server
                    // is shown on this screen.
                    JSONObject obj = jsonObj.getJSONObject("code");
                    String status = obj.getString("status");
                    if (status.equalsIgnoreCase("200")) {
                        Fragment fragment = new Homefragment();
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, fragment);
                        fragmentTransaction.detach(fragment);
                        fragmentTransaction.attach(fragment);
                        // commitAllowingStateLoss lets the swap happen from this network callback
                        // even after the activity has saved its state.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logged before the dismiss and the attach check, so the error is recorded even
                // when the fragment is gone.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                dialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                if (!isNetworkAvailable()) {
                    final Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The same keys as question 7, with "question" "8".
                Map<String, String> params = new HashMap<String, String>();
                params.put("page", "earn_more_brownies");
                params.put("customer_id", customerid);
                params.put("answer", answer);
                params.put("question", "8");
                params.put("lat", lati);
                params.put("long", longi);
                params.put("imei", imeinumber);
                return params;
            }
        };

        RequestQueue queue = CommonData.requestQueue(getActivity());
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * True only with an active, connected network; checked after a failure to decide whether to
     * show the snackbar.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
