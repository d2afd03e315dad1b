/*
 * Shows question four of a profile questionnaire as a list of interests and posts the chosen ones
 * to the server. onCreateView reads the customer id, point value and IMEI from the session, takes
 * the current location when location is on, builds ten options and binds them to a RecyclerView.
 * The submit button joins the selected names with commas and passes them to question4, which sends
 * a POST through the shared Volley queue. A "200" status in the response's code object replaces
 * the container with Question5Fragment, and a failed request shows a snackbar only when no network
 * is connected.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lannetro.in.app.R;
import lannetro.in.app.activity.CommonData;
import lannetro.in.app.activity.HomeActivity;
import lannetro.in.app.activity.UserSessionManager;
import lannetro.in.app.adapter.InterestAdapter;
import lannetro.in.app.model.InterstModel;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class Question4Fragment extends Fragment{
    TextView tvProfilePoint;
    String customerid, profilepoint, imeiNumber;
    UserSessionManager userSessionManager;
    StringRequest stringRequest;
    CommonData commonData;
    RecyclerView rvIntersts;
    InterestAdapter interestAdapter;
    ArrayList<InterstModel> interstModelArrayList;
    /**
     * Set by the click handler to 1 once a selected option is found and to 0 for each unselected
     * option met before that; a request is sent only when it is 1.
     */
    int checkstatus = 0;
    /**
     * These defaults are sent unchanged when location is off or getLocation returns null.
     */
    String lati = "0000000000", longi = "0000000000";
    LinearLayout linearLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question4, container, false);
        HomeActivity.backcount =1;
        userSessionManager = new UserSessionManager(getActivity());
        customerid = userSessionManager.getUserDetails().get("cid");
        profilepoint = userSessionManager.getCustomerName().get("profilecompletepoint");
        imeiNumber  = userSessionManager.getImei().get("imei");

        commonData = new CommonData();
        // Location is read only when the check passes, so lati and longi keep their defaults
        // otherwise.
        if(commonData.checkLocatioOn(getActivity()))
        {
            Location mLocation = commonData.getLocation(getActivity());
            if (mLocation != null) {
                lati = String.valueOf(mLocation.getLatitude());
                longi = String.valueOf(mLocation.getLongitude());
            }
        }
        tvProfilePoint = (TextView)view.findViewById(R.id.tv_proqst4);
        // String concatenation prints "null" here if the session has no profilecompletepoint
        // entry.
        tvProfilePoint.setText("Collect "+ profilepoint +" brownies by\nanswering all 8 questions");
        rvIntersts = (RecyclerView)view.findViewById(R.id.rv_intrests);
        linearLayout = (LinearLayout)view.findViewById(R.id.linear_question4);

        interstModelArrayList = new ArrayList<>();
        // Only the first option starts selected, so submitting without touching the list sends
        // "Watching Movies,".
        InterstModel interstModel = new InterstModel("Watching Movies", true);
        interstModelArrayList.add(interstModel);

        InterstModel interstModel1 = new InterstModel("Eating Out", false);
        interstModelArrayList.add(interstModel1);

        InterstModel interstModel2 = new InterstModel("Sports", false);
        interstModelArrayList.add(interstModel2);

        InterstModel interstModel3 = new InterstModel("Holiday with Family and Friends", false);
        interstModelArrayList.add(interstModel3);

        InterstModel interstModel4 = new InterstModel("Celebrate Festivals with Family and Friends", false);
        interstModelArrayList.add(interstModel4);

        InterstModel interstModel5 = new InterstModel("Spend Time on Facebook", false);
        interstModelArrayList.add(interstModel5);

        InterstModel interstModel6 = new InterstModel("Spend Time on Instagram", false);
        interstModelArrayList.add(interstModel6);

        InterstModel interstModel7 = new InterstModel("Chatting on Whatsapp", false);
        interstModelArrayList.add(interstModel7);

        InterstModel interstModel8 = new InterstModel("Music", false);
        interstModelArrayList.add(interstModel8);

        InterstModel interstModel9 = new InterstModel("Politics", false);
        interstModelArrayList.add(interstModel9);

        // A vertical, non-reversed list, one row per interest in the order added above.
        rvIntersts.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        interestAdapter = new InterestAdapter(getActivity(), interstModelArrayList);
        rvIntersts.setAdapter(interestAdapter);

        Button btnQusetion4 = (Button)view.findViewById(R.id.btb_qst4);
        btnQusetion4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuffer stringBuffer = new StringBuffer();
                // Selections are read from the adapter's static list, so the checked state the
                // adapter keeps is what gets submitted.
                ArrayList<InterstModel> interstmodelList = InterestAdapter.interstModelArrayList;
                // For options 0 unselected, 1 and 3 selected: i=0 sets checkstatus to 0, i=1 sets
                // it to 1, the inner loop appends "Eating Out," then "Holiday with Family and
                // Friends,", and the break ends the outer loop; the trailing comma is kept in the
                // answer.
                for (int i = 0; i < interstmodelList.size();i++){
                    InterstModel interstModel = interstmodelList.get(i);
                    if(interstModel.isSelected())
                    {
                        checkstatus = 1;
                        for(int j = 0; j < interstmodelList.size();j++){
                            InterstModel interstModel1 = interstmodelList.get(j);
                            if(interstModel1.isSelected())
                            {
                                stringBuffer.append(interstModel1.getName()+",");
                            }
                        }
                        break;
                    }
                    else
                    {
                        checkstatus = 0;
                    }
                }
                // With nothing selected, only the toast shows and no request is made.
                if(checkstatus == 1)
                {
                    question4(customerid, String.valueOf(stringBuffer), lati, longi, imeiNumber);
                }
                else
                {
                    Toast.makeText(getActivity(), "Please select atleast one option", Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }
    /**
     * Shows a progress dialog, then queues a form-encoded POST whose listeners both dismiss the
     * dialog before doing anything else.
     */
    public void question4(final String customerid, final String answer, final String latitude, final String longitude, final String imeiNumber) {
        final ProgressDialog loading = new ProgressDialog(getActivity());
        loading.setMessage("Loading..");
        loading.show();
        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                // The fragment may have been detached while the request was pending; returning
                // here keeps the transaction below from calling methods on a null activity.
                if (getActivity() == null) {
                    return;
                }

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // Expects a body like {"code":{"status":"200"}}; a missing key or non-JSON
                    // body throws JSONException, which is only printed, leaving the user on this
                    // question with no message.
                    JSONObject jsonObject_code = jsonObject.getJSONObject("code");
                    String status = jsonObject_code.getString("status");
                    if (status.equalsIgnoreCase("200")) {
                                loading.dismiss();
                                Fragment newfragment = new Question5Fragment();
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                // The new fragment replaces whatever is in R.id.container;
                                // commitAllowingStateLoss lets the commit go through even after
                                // the activity has saved its state, at the cost of that change
                                // possibly being lost on restore.
                                ft.replace(R.id.container, newfragment);
                                ft.detach(newfragment);
                                ft.attach(newfragment);
                                ft.commitAllowingStateLoss();
                    } else {
                        loading.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                loading.dismiss();
                if (getActivity() == null) {
                    return;
                }
                // Only a missing connection gives feedback; server errors or timeouts while
                // connected are logged and otherwise silent.
                if (!isNetworkAvailable()) {
                    Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as form fields; question is fixed to "4" and answer is the
                // comma-joined string built in the click handler.
                Map<String, String> params = new HashMap<>();
                params.put("page", "earn_more_brownies");
                params.put("customer_id", customerid);
                params.put("answer", answer);
                params.put("question", "4");
                params.put("lat", latitude);
                params.put("long", longitude);
                params.put("imei", imeiNumber);
                return params;
            }
        };
        RequestQueue requestQueue = CommonData.requestQueue(getActivity());
        // Turns off Volley's response cache so each submit reaches the server.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }
    /**
     * Returns false when there is no active network or it is not connected; it calls getActivity,
     * so it is only reached after the null check in the error listener.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
