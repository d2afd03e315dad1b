/*
 * Collects the answer to a clothing question (gender, dress code, dress size, trousers size,
 * footwear style and footwear size) and posts it to the server, moving on to Question6Fragment
 * when the server reports status 200. onCreateView reads the customer id, point count and IMEI
 * from UserSessionManager, takes the device location when one is available, wires the gender
 * buttons, checkboxes and spinners, and installs the submit handler. Those listeners write into
 * shared fields (genderStatus, othersStatus, rbButtonValue and the spinner values), which the
 * submit handler validates and joins into one answer string for question5. Within this class,
 * isNetworkAvailable only decides whether a failed request shows a no-connection message.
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
import android.widget.CheckBox;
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

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

/**
 * Implements View.OnClickListener so that the six dress-code checkboxes share one handler,
 * onClick. After any checkbox click, that handler leaves at most one box of the clicked gender
 * ticked.
 */
public class Question5Fragment extends Fragment implements View.OnClickListener {

    TextView tvProfilePoint;
    LinearLayout linearLayout;
    Spinner spTrousers, spFootwear, spFootwaresize, spDressSize, spDressSizeFemale;
    CheckBox cbFormal, cbcasul, cbOther, cbSelwar, cbFemaleCasul, cbFemaleOther;
    Button btnQuest5, btnFemale, btnMale;
    /**
     * rbButtonValue holds the dress-code label of the last clicked checkbox. The other four hold
     * the text of each spinner's current item, including the prompt at index 0, which submit
     * compares against.
     */
    String rbButtonValue, footwearValue, footwaresizevalue, dressSizeValue, trousersValue;
    ArrayList<String> footwearArraylist, trousersArraylist, footwareSizearraylist, dressSizeArrayList;
    UserSessionManager userSessionManager;
    String customerid, profilepoint;
    StringRequest stringRequest;
    CommonData commonData;
    Dialog dl;
    LinearLayout linearmaleSize, linearFemaleSize, linearMale, linearFemale;
    /**
     * Sent as G-M or G-F in the answer. It starts at M, so a form whose gender buttons were never
     * touched is sent as male.
     */
    String genderStatus = "M";
    /**
     * Selects the submit path. 0 validates the male checkboxes and the trousers size; 2 validates
     * the female checkboxes without a trousers check. Only onClick sets 2, and both gender buttons
     * reset it to 0. After choosing female, a female box must be clicked before submit takes the
     * female path.
     */
    int othersStatus = 0;
    String imeiNumber;
    /**
     * These strings are sent unchanged when location is off or no fix is returned.
     */
    String lati = "0000000000";
    String longi = "0000000000";

    public Question5Fragment() {

        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question5, container, false);
        HomeActivity.backcount = 1;

        userSessionManager = new UserSessionManager(getActivity());

        customerid = userSessionManager.getUserDetails().get("cid");
        profilepoint = userSessionManager.getCustomerName().get("profilecompletepoint");
        imeiNumber = userSessionManager.getImei().get("imei");
        commonData = new CommonData();
        // The coordinates are replaced only when location is on and getLocation returns a non-null
        // fix. In every other case the initial lati and longi strings go with the request.
        if (commonData.checkLocatioOn(getActivity())) {
            Location location = commonData.getLocation(getActivity());
            if (location != null) {
                lati = String.valueOf(location.getLatitude());
                longi = String.valueOf(location.getLongitude());
            }

        }


        tvProfilePoint = (TextView) view.findViewById(R.id.tv_proqst5);
        // If the session has no profilecompletepoint entry, string concatenation puts the word
        // null into this text.
        tvProfilePoint.setText("Collect " + profilepoint + " brownies by\nanswering all 8 questions");

        linearLayout = (LinearLayout) view.findViewById(R.id.linear_quest5);
        btnQuest5 = (Button) view.findViewById(R.id.btn_qst5);
        cbFormal = (CheckBox) view.findViewById(R.id.cb_formal);
        cbFormal.setOnClickListener(this);
        cbcasul = (CheckBox) view.findViewById(R.id.cb_casul);
        cbcasul.setOnClickListener(this);
        cbOther = (CheckBox) view.findViewById(R.id.cb_man_other);
        cbOther.setOnClickListener(this);
        cbSelwar = (CheckBox) view.findViewById(R.id.cb_salwar);
        cbSelwar.setOnClickListener(this);
        cbFemaleCasul = (CheckBox) view.findViewById(R.id.cb_female_casual);
        cbFemaleCasul.setOnClickListener(this);
        cbFemaleOther = (CheckBox) view.findViewById(R.id.cb_female_other);
        cbFemaleOther.setOnClickListener(this);
        spTrousers = (Spinner) view.findViewById(R.id.sp_trousers);
        spDressSizeFemale = (Spinner) view.findViewById(R.id.sp_dresssize1);
        spDressSize = (Spinner) view.findViewById(R.id.sp_dresssize);
        spFootwear = (Spinner) view.findViewById(R.id.sp_footwear);
        spFootwaresize = (Spinner) view.findViewById(R.id.sp_footwear_size);
        btnMale = (Button) view.findViewById(R.id.btn_male);
        btnFemale = (Button) view.findViewById(R.id.btn_female);
        linearmaleSize = (LinearLayout) view.findViewById(R.id.liner_male_size);
        linearFemaleSize = (LinearLayout) view.findViewById(R.id.linear_female_size);
        linearMale = (LinearLayout) view.findViewById(R.id.linear_male);
        linearFemale = (LinearLayout) view.findViewById(R.id.linear_female);


        // Switching gender clears all six checkboxes. setChecked does not run onClick, so
        // rbButtonValue keeps its last label until a box is clicked again. Submit still refuses to
        // send until a box of the active path is ticked.
        btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cbcasul.setChecked(false);
                cbOther.setChecked(false);
                cbFormal.setChecked(false);
                cbFemaleOther.setChecked(false);
                cbSelwar.setChecked(false);
                cbFemaleCasul.setChecked(false);

                genderStatus = "M";
                // Both size spinners write dressSizeValue, so the value is reloaded here from the
                // spinner of the gender just chosen.
                dressSizeValue = String.valueOf(spDressSize.getSelectedItem());
                linearFemaleSize.setVisibility(View.GONE);
                linearMale.setVisibility(View.VISIBLE);
                linearmaleSize.setVisibility(View.VISIBLE);
                linearFemale.setVisibility(View.GONE);
                btnMale.setBackgroundColor(getResources().getColor(R.color.yellow));
                btnFemale.setBackgroundColor(getResources().getColor(R.color.white));
                othersStatus = 0;


            }
        });

        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                othersStatus = 0;
                cbcasul.setChecked(false);
                cbOther.setChecked(false);
                cbFormal.setChecked(false);
                cbFemaleOther.setChecked(false);
                cbSelwar.setChecked(false);
                cbFemaleCasul.setChecked(false);

                genderStatus = "F";
                dressSizeValue = String.valueOf(spDressSizeFemale.getSelectedItem());
                linearFemale.setVisibility(View.VISIBLE);
                linearFemaleSize.setVisibility(View.VISIBLE);
                linearMale.setVisibility(View.GONE);
                btnFemale.setBackgroundColor(getResources().getColor(R.color.yellow));
                btnMale.setBackgroundColor(getResources().getColor(R.color.white));
                linearmaleSize.setVisibility(View.GONE);

            }
        });

        // Index 0 of each list is a prompt. Submit rejects a value equal to that prompt text, so
        // these strings and the strings in the submit checks must stay identical.
        dressSizeArrayList = new ArrayList<String>();
        dressSizeArrayList.add("Select Dress Size");
        dressSizeArrayList.add("S");
        dressSizeArrayList.add("M");
        dressSizeArrayList.add("L");
        dressSizeArrayList.add("XL");


        // One adapter backs both dress-size spinners, so the male and female spinners offer the
        // same five entries.
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(getActivity(), R.layout.gender_spinner, dressSizeArrayList);

        spDressSize.setAdapter(dataAdapter2);
        spDressSizeFemale.setAdapter(dataAdapter2);


        footwearArraylist = new ArrayList<String>();
        footwearArraylist.add("Select answer");
        footwearArraylist.add("Formal");
        footwearArraylist.add("Casual");
        footwearArraylist.add("Flipflops");
        footwearArraylist.add("Sports wear");
        footwearArraylist.add("Floaters");
        footwearArraylist.add("Sports wear");
        footwearArraylist.add("Anything Trendy");


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.gender_spinner, footwearArraylist);

        spFootwear.setAdapter(dataAdapter);


        trousersArraylist = new ArrayList<String>();
        trousersArraylist.add("Select Trousers Size");
        trousersArraylist.add("20");
        trousersArraylist.add("22");
        trousersArraylist.add("24");
        trousersArraylist.add("28");
        trousersArraylist.add("30");
        trousersArraylist.add("32");
        trousersArraylist.add("34");
        trousersArraylist.add("36");
        trousersArraylist.add("38");
        trousersArraylist.add("40");


        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(getActivity(), R.layout.gender_spinner, trousersArraylist);

        spTrousers.setAdapter(dataAdapter1);


        footwareSizearraylist = new ArrayList<String>();
        footwareSizearraylist.add("Footwear size(UK std)");
        footwareSizearraylist.add("2");
        footwareSizearraylist.add("3");
        footwareSizearraylist.add("4");
        footwareSizearraylist.add("5");
        footwareSizearraylist.add("6");
        footwareSizearraylist.add("7");
        footwareSizearraylist.add("8");
        footwareSizearraylist.add("9");
        footwareSizearraylist.add("10");
        footwareSizearraylist.add("11");
        footwareSizearraylist.add("12");


        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(getActivity(), R.layout.gender_spinner, footwareSizearraylist);

        spFootwaresize.setAdapter(dataAdapter3);


        // A Spinner reports its initial selection once it is laid out. Each of these value fields
        // therefore first holds the prompt of its list, and submit then treats it as unanswered.
        spFootwear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                footwearValue = spFootwear.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spFootwaresize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                footwaresizevalue = spFootwaresize.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spDressSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                dressSizeValue = spDressSize.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // This spinner shares dressSizeValue with spDressSize; choosing a gender takes the value
        // of that gender's spinner, so the other gender's size is never sent.
        spDressSizeFemale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                dressSizeValue = spDressSizeFemale.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spTrousers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                trousersValue = spTrousers.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        btnQuest5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in a fixed order and stop at the first unanswered field. For
                // example, a male form with dress size M but trousers still on the prompt shows
                // only "Choose Trousers Size", even if footwear is also unanswered.
                if (othersStatus == 0) {
                    if (cbFormal.isChecked() || cbcasul.isChecked() || cbOther.isChecked()) {


                        if (dressSizeValue.equals("Select Dress Size")) {
                            Toast.makeText(getActivity(), "Choose Dress Size", Toast.LENGTH_LONG).show();
                        } else if (trousersValue.equals("Select Trousers Size")) {
                            Toast.makeText(getActivity(), "Choose Trousers Size", Toast.LENGTH_LONG).show();
                        } else if (footwearValue.equals("Select answer")) {
                            Toast.makeText(getActivity(), "Choose Footwear", Toast.LENGTH_LONG).show();
                        } else if (footwaresizevalue.equals("Footwear size(UK std)")) {
                            Toast.makeText(getActivity(), "Choose Footware Size", Toast.LENGTH_LONG).show();
                        } else {
                            StringBuffer stringBuffer = new StringBuffer();
                            // With male, Formal, Casual footwear, footwear size 8, dress size M
                            // and trousers 32, this yields
                            // G-M,Code-Formal,FValue-Casual,FSize-8,Dsize-M,TSize-32.
                            stringBuffer.append("G-" + genderStatus + ",Code-" + rbButtonValue + ",FValue-" + footwearValue + ",FSize-" + footwaresizevalue + ",Dsize-" + dressSizeValue + ",TSize-" + trousersValue);
                            question5(customerid, String.valueOf(stringBuffer), lati, longi, imeiNumber);

                        }
                    } else {
                        Toast.makeText(getActivity(), "Choose dress code", Toast.LENGTH_LONG).show();
                    }
                } else if (othersStatus == 2) {
                    if (cbSelwar.isChecked() || cbFemaleCasul.isChecked() || cbFemaleOther.isChecked()) {


                        if (dressSizeValue.equals("Select Dress Size")) {
                            Toast.makeText(getActivity(), "Choose Dress Size", Toast.LENGTH_LONG).show();
                        } else if (footwearValue.equals("Select answer")) {
                            Toast.makeText(getActivity(), "Choose Footwear", Toast.LENGTH_LONG).show();
                        } else if (footwaresizevalue.equals("Footwear size(UK std)")) {
                            Toast.makeText(getActivity(), "Choose Footware Size", Toast.LENGTH_LONG).show();
                        } else {
                            // This local hides the field of the same name. The female answer
                            // therefore always ends in TSize-null, whatever the trousers spinner
                            // shows.
                            String trousersValue = "null";
                            StringBuffer stringBuffer = new StringBuffer();
                            stringBuffer.append("G-" + genderStatus + ",Code-" + rbButtonValue + ",FValue-" + footwearValue + ",FSize-" + footwaresizevalue + ",Dsize-" + dressSizeValue + ",TSize-" + trousersValue);
                            question5(customerid, String.valueOf(stringBuffer), lati, longi, imeiNumber);

                        }
                    } else {
                        Toast.makeText(getActivity(), "Choose dress code", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        return view;

    }

    @Override
    public void onClick(View view) {

        // Each case unticks the other two boxes of the same gender, records the label and sets
        // othersStatus to that gender's path. Clicking a box that is already ticked unticks it but
        // still sets the label, and submit then asks for a dress code. Both casual boxes record
        // Casual, so only the G- part tells them apart.
        switch (view.getId()) {
            case R.id.cb_formal:
                cbcasul.setChecked(false);
                cbOther.setChecked(false);
                rbButtonValue = "Formal";
                othersStatus = 0;
                break;

            case R.id.cb_salwar:
                cbFemaleCasul.setChecked(false);
                cbFemaleOther.setChecked(false);
                rbButtonValue = "Salwar";
                othersStatus = 2;
                break;


            case R.id.cb_female_casual:
                cbSelwar.setChecked(false);
                cbFemaleOther.setChecked(false);
                rbButtonValue = "Casual";
                othersStatus = 2;
                break;


            case R.id.cb_female_other:
                rbButtonValue = "Anything Comfortable";
                cbSelwar.setChecked(false);
                cbFemaleCasul.setChecked(false);
                othersStatus = 2;
                break;


            case R.id.cb_casul:
                cbFormal.setChecked(false);
                cbOther.setChecked(false);
                rbButtonValue = "Casual";
                othersStatus = 0;
                break;


            case R.id.cb_man_other:
                rbButtonValue = "Other";
                cbFormal.setChecked(false);
                cbcasul.setChecked(false);
                othersStatus = 0;
                break;

        }
    }

    /**
     * Posts the answer for question 5 as form parameters to commonData.SERVER_URL, with a progress
     * dialog shown until a response or error arrives.
     */
    public void question5(final String customerid, final String answer, final String latitude, final String longitude, final String imeiNumber) {

        // This local hides the dl field; both callbacks dismiss this dialog. It is shown before
        // the request is queued and stays up until a response or error arrives.
        final ProgressDialog dl = new ProgressDialog(getActivity());

        dl.setMessage("Loading..");
        dl.show();

        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dl.dismiss();
                // The dialog is dismissed before this check. If the fragment was detached while
                // the request ran, getActivity is null and the response is dropped before any
                // fragment transaction.
                if (getActivity() == null) {
                    return;
                }
                String result;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The body is expected to look like {"code":{"status":"200"}}. A missing key
                    // or a non-JSON body throws JSONException, which is only printed, and the user
                    // stays on this question with the dialog already closed.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("code");
                    result = jsonObject1.getString("status");
                    // Any other status only closes the dialog and shows no message, so the form
                    // stays filled and can be submitted again.
                    if (result.equalsIgnoreCase("200")) {
                        dl.dismiss();
                        Fragment question6Fragment = new Question6Fragment();
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, question6Fragment);
                        // The detach and attach run in the same transaction as the replace. It is
                        // committed even when the activity state was saved meanwhile.
                        fragmentTransaction.detach(question6Fragment);
                        fragmentTransaction.attach(question6Fragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        dl.dismiss();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                dl.dismiss();
                if (getActivity() == null) {
                    return;
                }
                // The user sees a message only when no network is active. Other failures, such as
                // timeouts or server errors while connected, are logged and otherwise silent.
                if (!isNetworkAvailable()) {
                    final Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }


            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // page and question are fixed for this screen, and answer carries the string built
                // in the submit handler. customer_id and imei come from the session and may be
                // null if it lacks those entries.
                Map<String, String> params = new HashMap<String, String>();
                params.put("page", "earn_more_brownies");
                params.put("customer_id", customerid);
                params.put("answer", answer);
                params.put("question", "5");
                params.put("lat", latitude);
                params.put("long", longitude);
                params.put("imei", imeiNumber);

                return params;
            }

        };
        // Adding request to request queue
        RequestQueue requestQueue = CommonData.requestQueue(getActivity());
        // Caching is turned off, and the request is then added to the queue returned by
        // CommonData.requestQueue for this activity.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);


    }


    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false. getActivity must be non-null here, which onErrorResponse checks before
     * calling.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
