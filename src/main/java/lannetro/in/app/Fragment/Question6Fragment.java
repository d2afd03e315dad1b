/*
 * Shows question six of an eight-question survey as four seekbars and posts the combined answer to
 * the server. onCreateView reads the customer id, profile points and stored IMEI from the session,
 * takes the device location when one is available, and wires each seekbar to record its label and
 * progress in a string field. The button handler refuses to submit until all four fields are set,
 * then joins them and passes them to question6. question6 sends a Volley POST and, on a 200
 * status, replaces the container with Question7Fragment.
 */
package lannetro.in.app.Fragment;

import android.app.Dialog;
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
import android.widget.SeekBar;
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

public class Question6Fragment extends Fragment {
    /**
     * The four sliders are looked up in onCreateView; sbOthers is bound to the view with id
     * seekbar_brands1.
     */
    SeekBar sbOnline,sbBrands,sbOthers,sbMalls;
    LinearLayout linearLayout;
    Dialog dl;
    /**
     * Coordinates sent with the answer; they keep these defaults unless location is on and a fix
     * is returned.
     */
    String longi = "0000000000", lati = "0000000000";
    /**
     * Each value field holds a label and a progress, such as online-37, and is set by its seekbar
     * listener; it is null until that slider has moved. customerid comes from the session.
     */
    String customerid,onlinevalue,mallsvalue,othersvalue,brandvalues;
    CommonData commonData;
    TextView tvProfilePoint;
    String profilepoint,imeiNumber;
    UserSessionManager userSessionManager;
    /**
     * Held in a field and replaced on each question6 call.
     */
    StringRequest stringRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_question6, container, false);
        HomeActivity.backcount = 1;
        userSessionManager = new UserSessionManager(getActivity());
        HashMap<String, String> user = userSessionManager.getUserDetails();
        customerid = user.get("cid");

        commonData = new CommonData();
        // The default coordinates are overwritten only when location is enabled and CommonData
        // returns a non-null Location.
        if (commonData.checkLocatioOn(getActivity())) {
            Location l = commonData.getLocation(getActivity());
            if (l != null) {
                lati = String.valueOf(l.getLatitude());
                longi = String.valueOf(l.getLongitude());
            }


        }
        HashMap<String, String> user1 = userSessionManager.getCustomerName();
        profilepoint = user1.get("profilecompletepoint");

        HashMap<String, String> imei = userSessionManager.getImei();
        imeiNumber = imei.get("imei");




        tvProfilePoint = (TextView) rootView.findViewById(R.id.tv_proqst6);
        // profilepoint is concatenated as it is, e.g. a stored 50 gives Collect 50 brownies by,
        // then the second line.
        tvProfilePoint.setText("Collect " + profilepoint + " brownies by\nanswering all 8 questions");
        linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_question6);
        Button btnQusetion6 = (Button) rootView.findViewById(R.id.btb_qst6);
        sbOnline= (SeekBar) rootView.findViewById(R.id.seekbar_online);
        sbBrands= (SeekBar) rootView.findViewById(R.id.seekbar_brands);
        sbOthers= (SeekBar) rootView.findViewById(R.id.seekbar_brands1);
        sbMalls= (SeekBar) rootView.findViewById(R.id.seekbar_malls);

        sbOnline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {



                int minValue=1;
                // With minValue 1 the divide and multiply keep progress unchanged, e.g. 37 stays
                // 37; a larger step would round down to a multiple of it, e.g. a step of 5 turns
                // 37 into 35.
                progress = ((progress / minValue) * minValue);
                onlinevalue ="online-"+ String.valueOf(progress);

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sbMalls.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {



                int minValue=1;
                progress = ((progress / minValue) * minValue);
                mallsvalue ="malls-"+ String.valueOf(progress);

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sbBrands.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {



                int minValue=1;
                progress = ((progress / minValue) * minValue);
                // This prefix is capitalized as Brands-, unlike the lowercase labels of the other
                // sliders, and it is sent to the server exactly as written.
                brandvalues ="Brands-"+ String.valueOf(progress);

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sbOthers.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {


                int minValue=1;
                progress = ((progress / minValue) * minValue);
                othersvalue ="other-"+ String.valueOf(progress);

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btnQusetion6.setOnClickListener(new View.OnClickListener() {
            // Checks online, malls, brands and others in that order and toasts only for the first
            // one that is unset. String.valueOf turns a null field into the text null, which is
            // what each check compares against.
            @Override
            public void onClick(View v) {

                // a value stays null until its seekbar has been moved
                if(String.valueOf(onlinevalue).equals("null")){
                    Toast.makeText(getActivity(), "Change online value!",
                            Toast.LENGTH_LONG).show();
                }else if(String.valueOf(mallsvalue).equals("null")){
                    Toast.makeText(getActivity(), "Change malls value!",
                            Toast.LENGTH_LONG).show();
                }else if(String.valueOf(brandvalues).equals("null")){
                    Toast.makeText(getActivity(), "Change brand value!",
                            Toast.LENGTH_LONG).show();
                }else if(String.valueOf(othersvalue).equals("null")){
                    Toast.makeText(getActivity(), "Change other value!",
                            Toast.LENGTH_LONG).show();
                }else {
                    // Joins the four values in a fixed order, e.g.
                    // online-37,malls-12,Brands-50,other-0, and sends them as one answer string.
                    StringBuffer responseText = new StringBuffer();
                    responseText.append(onlinevalue+","+mallsvalue+","+brandvalues+","+othersvalue);

                    question6(customerid, String.valueOf(responseText), lati, longi,imeiNumber);

                }



            }
        });

        return rootView;
    }




    /**
     * Posts one answer for question 6 and shows a progress dialog until the response or error
     * arrives. The arguments are final so the anonymous listener and getParams can read them.
     */
    public void question6(final String customerid,final String answer,final String lati,final String longi,final String imeinumber) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading..");
        dialog.show();


        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The dialog is dismissed before the activity check so it never stays open after
                // the fragment is detached; getActivity returns null then and the code below would
                // fail.
                dialog.dismiss();
                if (getActivity() == null) {
                    return;
                }

                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(response);

                    JSONObject obj = jsonObj.getJSONObject("code");
                    String status = obj.getString("status");


                    // Status is read from code.status and compared without case. Only 200 moves
                    // on; any other value just closes the dialog and leaves the user on this
                    // question.
                    if (status.equalsIgnoreCase("200")) {

                        dialog.dismiss();

                        Fragment fragment = new Question7Fragment();

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Replace puts Question7Fragment in the container. commitAllowingStateLoss
                        // lets the commit run even after the activity has saved its state, where a
                        // plain commit would throw.
                        fragmentTransaction.replace(R.id.container, fragment);
                        fragmentTransaction.detach(fragment);
                        fragmentTransaction.attach(fragment);
                        fragmentTransaction.commitAllowingStateLoss();

                    } else {
                        dialog.dismiss();

                    }





                } catch (JSONException e) {
                    // A malformed body or a missing code object is only printed; the dialog is
                    // already closed and the screen stays as it is.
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


                // Only a lost connection gets a visible message; other errors are just logged
                // above.
                if(!isNetworkAvailable()){
                    final Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }



            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams to build the form body of the POST; page and question
                // tell the server which answer this is.
                Map<String, String> params = new HashMap<String, String>();
                params.put("page", "earn_more_brownies");
                params.put("customer_id", customerid);
                params.put("answer", answer);
                params.put("question", "6");
                params.put("lat", lati);
                params.put("long", longi);
                params.put("imei",imeinumber);


                return params;
            }

        };

        RequestQueue queue = CommonData.requestQueue(getActivity());
        // Caching is off so every submit reaches the server.
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * Returns true only when there is an active network and it reports connected. getActivity must
     * be non-null here, and both callers check that first.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
