/*
 * Shows question seven and posts the joined answer to the server. The screen has two occasion
 * lists loaded from the server, three month pickers and a free-text field. onCreateView reads
 * session data and location in the same way as Question6Fragment, starts categoryList to fill the
 * festival and family spinners, and gives all three month spinners one shared adapter. Spinner
 * listeners copy each selected text into a field. The button handler checks the spinners and text
 * box directly, builds the answer from those fields and calls question7. A 200 status from that
 * POST replaces the container with Question8Fragment.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class Question7Fragment extends Fragment {
    /**
     * spOther is the month picker for the free-text occasion typed into etOther.
     */
    Spinner spFesival,spFamily,spFestvelmonth,spFamilymontn,spOther;
    /**
     * Selected spinner texts; the listeners write them and the button handler reads them when it
     * builds the answer.
     */
    String familyOccasion,festivalOccasion,familyMonth,festvalMonth,otherMonth;
    Button btnQusetion7;
    LinearLayout linearLayout;
    Dialog dl;
    /**
     * Coordinates sent with the answer; they keep these defaults unless location is on and a fix
     * is returned.
     */
    String longi = "0000000000", lati = "0000000000";
    String customerid;
    CommonData commonData;
    TextView tvProfilePoint;
    /**
     * montharraylist backs the three month spinners. The two occasion lists are rebuilt from each
     * categoryList response.
     */
    ArrayList<String> montharraylist,festivalModelArrayList,familymodelArraylist;
    EditText etOther;
    String profilepoint,imeiNumber;
    UserSessionManager userSessionManager;
    /**
     * Shared by categoryList and question7; each call replaces it before queueing.
     */
    StringRequest stringRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_question7, container, false);
        HomeActivity.backcount=1;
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








        tvProfilePoint = (TextView) rootView.findViewById(R.id.tv_proqst7);
        // profilepoint is concatenated as it is, e.g. a stored 50 gives Collect 50 brownies by,
        // then the second line.
        tvProfilePoint.setText("Collect " + profilepoint + " brownies by\nanswering all 8 questions");
        linearLayout = (LinearLayout) rootView.findViewById(R.id.linear_question7);

        spFesival= (Spinner) rootView.findViewById(R.id.sp_festival);
        spFamily= (Spinner) rootView.findViewById(R.id.sp_family);
        spFestvelmonth= (Spinner) rootView.findViewById(R.id.sp_monthfestvel);
        spFamilymontn= (Spinner) rootView.findViewById(R.id.sp_monthfamily);
        spOther= (Spinner) rootView.findViewById(R.id.sp_monthother);
        etOther= (EditText) rootView.findViewById(R.id.et_other);
        // The occasion lists load asynchronously, so spFesival and spFamily have no adapter until
        // the response arrives. The festival check in the button handler allows for that.
        categoryList();





        btnQusetion7 = (Button) rootView.findViewById(R.id.btb_qst7);


        montharraylist = new ArrayList<String>();
        // Index 0 is the placeholder that the button handler rejects; the twelve months follow at
        // indexes 1 to 12.
        montharraylist.add("Select Month");
        montharraylist.add("January");
        montharraylist.add("February");
        montharraylist.add("March");
        montharraylist.add("April");
        montharraylist.add("May");
        montharraylist.add("June");
        montharraylist.add("July");
        montharraylist.add("August");
        montharraylist.add("September");
        montharraylist.add("October");
        montharraylist.add("November");
        montharraylist.add("December");

        // One adapter instance serves all three month spinners; each spinner keeps its own
        // selected position.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.gender_spinner, montharraylist);
        spFestvelmonth.setAdapter(dataAdapter);
        spFamilymontn.setAdapter(dataAdapter);
        spOther.setAdapter(dataAdapter);

        // This listener and the four after it copy the chosen text into a field whenever a
        // selection is made; nothing is validated here.
        spFesival.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                festivalOccasion = spFesival.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spFamily.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                familyOccasion =  spFamily.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spFestvelmonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                festvalMonth = spFestvelmonth.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spFamilymontn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                familyMonth = spFamilymontn.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spOther.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                otherMonth = spOther.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btnQusetion7.setOnClickListener(new View.OnClickListener() {
            // Checks run in screen order and stop at the first failure: festival, its month,
            // family, its month, the text box, then the text box's month. A null festival
            // selection means the occasion list has not loaded yet and is treated like the
            // placeholder.
            @Override
            public void onClick(View v) {

                if (spFesival.getSelectedItem() == null || spFesival.getSelectedItem().toString().equals("Select Occasion")) {
                    Toast.makeText(getActivity(), "Select Festival Occasions",
                            Toast.LENGTH_LONG).show();
                } else if (spFestvelmonth.getSelectedItem().toString().equals("Select Month")) {
                    Toast.makeText(getActivity(), "Select festival month",
                            Toast.LENGTH_LONG).show();
                } else if (spFamily.getSelectedItem().toString().equals("Select Occasion")) {
                    Toast.makeText(getActivity(), "Select Family Occasion",
                            Toast.LENGTH_LONG).show();
                } else if (spFamilymontn.getSelectedItem().toString().equals("Select Month")) {
                    Toast.makeText(getActivity(), "Select family occasion month",
                            Toast.LENGTH_LONG).show();
                } else if (etOther.getText().length() == 0) {
                    // The text box gets an inline error and focus instead of a toast. Only an
                    // empty field is rejected, so text made only of spaces passes.
                    etOther.setError("This field Required!");
                    etOther.requestFocus();

                } else if (spOther.getSelectedItem().toString().equals("Select Month")) {
                    Toast.makeText(getActivity(), "Select month",
                            Toast.LENGTH_LONG).show();
                } else {
                    String other = etOther.getText().toString();

                    StringBuffer responseText = new StringBuffer();
                    // Each part is occasion-month and the parts are joined with commas. For
                    // example, festival A in March, family B in June and typed text picnic in May
                    // give A-March,B-June,picnic-May.
                    responseText.append(festivalOccasion+"-"+festvalMonth+","+familyOccasion+"-"+familyMonth+","+other+"-"+otherMonth);

                    question7(customerid, String.valueOf(responseText), lati, longi, imeiNumber);


                }


            }
        });

        return rootView;
    }

    /**
     * Requests the two occasion lists with page question7 and fills spFesival and spFamily from
     * them; no progress dialog is shown for this load.
     */
    public void categoryList() {



        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Returns early once the fragment is detached, since building the adapters
                        // needs the activity.
                        if (getActivity() == null) {
                            return;
                        }

                        // New lists are made for each response, so a repeated call does not
                        // duplicate entries.
                        festivalModelArrayList = new ArrayList<String>();
                        familymodelArraylist = new ArrayList<String>();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // code1 holds festival occasions and code2 family occasions, each an
                            // array of objects with occasion_name. If either key is missing, the
                            // JSONException skips the adapter setup and neither spinner gets a
                            // list.
                            JSONArray checkArray = obj.getJSONArray("code1");

                            festivalModelArrayList.add("Select Occasion");

                            for (int i = 0; i < checkArray.length(); i++) {
                                JSONObject getDataObj = checkArray.getJSONObject(i);
                                // Festival names are trimmed; the family names below are added as
                                // received.
                                festivalModelArrayList.add(getDataObj.getString("occasion_name").trim());

                            }


                                JSONArray checkArray1 = obj.getJSONArray("code2");

                                familymodelArraylist.add("Select Occasion");

                                for (int i = 0; i < checkArray1.length(); i++) {
                                    JSONObject getDataObj = checkArray1.getJSONObject(i);
                                    familymodelArraylist.add(getDataObj.getString("occasion_name"));

                                }

                            // Adapters are set only after both arrays parse, so the two spinners
                            // are filled together.
                            ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(), R.layout.spinner_values, festivalModelArrayList);
                            spFesival.setAdapter(adpt);
                            ArrayAdapter<String> adpt1 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_values, familymodelArraylist);
                            spFamily.setAdapter(adpt1);



                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() == null) {
                            return;
                        }

                        // A failed load shows a message only when there is no connection. The
                        // spinners then stay empty and the festival check blocks submission.
                        if (!isNetworkAvailable()) {
                            final Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.RED);
                            snackbar.show();

                        }

                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> jsonMap = new HashMap<String, String>();
                // Only the page name is sent for this load.
                jsonMap.put("page", "question7");


                return jsonMap;

            }
        };
        RequestQueue requestQueue = CommonData.requestQueue(getActivity());
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

    }

    /**
     * Posts the question 7 answer using the same submit flow as question6 in Question6Fragment; it
     * differs only in the question number sent and the fragment shown next.
     */
    public void question7(final String customerid,final String answer,final String lati,final String longi,final String imeinumber) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading..");
        dialog.show();


        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The dialog is dismissed before the activity check so it never stays open after
                // the fragment is detached; getActivity returns null then.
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

                        Fragment fragment = new Question8Fragment();

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Replace puts Question8Fragment in the container. commitAllowingStateLoss
                        // lets the commit run even after the activity has saved its state.
                        fragmentTransaction.replace(R.id.container, fragment);
                        fragmentTransaction.detach(fragment);
                        fragmentTransaction.attach(fragment);
                        fragmentTransaction.commitAllowingStateLoss();

                    } else {
                        dialog.dismiss();

                    }





                } catch (JSONException e) {
                    // A malformed body or a missing code object is only printed, and the screen
                    // stays as it is.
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
                // Volley calls getParams to build the form body; question 7 and the joined answer
                // go with the customer, location and IMEI.
                Map<String, String> params = new HashMap<String, String>();
                params.put("page", "earn_more_brownies");
                params.put("customer_id", customerid);
                params.put("answer", answer);
                params.put("question", "7");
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
     * be non-null, and both error listeners check that first.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
