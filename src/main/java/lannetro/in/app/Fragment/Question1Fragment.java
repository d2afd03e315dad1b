/*
 * Asks the user for a birth date through three spinners for day, month and year, checks that the
 * combination exists, and posts it as the answer to question 1 before moving on to
 * Question2Fragment. onCreateView reads the customer id, reward points and IMEI from
 * UserSessionManager, takes the device location when one is available, fills the spinners and
 * wires listeners that copy each selection into sDate, sMonth and sYear. The submit button reads
 * those three fields, so the spinner listeners must have run first. question1 then sends a form
 * POST through Volley and, on a status of 200, replaces the container with the next question.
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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import lannetro.in.app.R;
import lannetro.in.app.activity.CommonData;
import lannetro.in.app.activity.HomeActivity;
import lannetro.in.app.activity.UserSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class Question1Fragment extends Fragment {
    /**
     * Spinner data; in each list index 0 holds a prompt word ("Date", "Month", "Year") that the
     * submit check treats as no choice made.
     */
    ArrayList<String> dateArraylist;
    ArrayList<String> monthArraylist;
    ArrayList<String> yearArraylist;
    StringRequest stringRequest;
    Spinner spDate, spMonth, spYear;
    /**
     * Label of the current selection of each spinner, written by the item-selected listeners; Java
     * leaves these null until a listener has fired.
     */
    String sDate, sMonth, sYear;
    String customerid, imeiNumber;
    TextView tvProfilePoint;
    Button btnQusetion1;
    String profilepoimt;
    UserSessionManager userSessionManager;
    CommonData commonData;
    Dialog dl;
    LinearLayout linearLayout;
    /**
     * Sent as lat and long when no location could be read; onCreateView replaces them with the
     * device coordinates when it can.
     */
    String lati = "0000000000", longi = "0000000000";

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_question1, container, false);
        commonData = new CommonData();
        // The location is read only when CommonData reports location as on and returns a non-null
        // Location; otherwise lati and longi keep their defaults.
        if (commonData.checkLocatioOn(getActivity())) {
            Location location = commonData.getLocation(getActivity());
            if (location != null) {
                lati = String.valueOf(location.getLatitude());
                longi = String.valueOf(location.getLongitude());
            }
        }
        HomeActivity.backcount = 1;
        userSessionManager = new UserSessionManager(getActivity());
        // A missing session key gives null, which is then put into the request parameters.
        customerid = userSessionManager.getUserDetails().get("cid");
        profilepoimt = userSessionManager.getCustomerName().get("profilecompletepoint");
        imeiNumber = userSessionManager.getImei().get("imei");
        spDate = (Spinner) view.findViewById(R.id.sp_date);
        spMonth = (Spinner) view.findViewById(R.id.sp_month);
        spYear = (Spinner) view.findViewById(R.id.sp_year);
        tvProfilePoint = (TextView) view.findViewById(R.id.tv_proqst1);
        StringBuffer stringBuffer = new StringBuffer();
        // The point count comes straight from the session, so a null value shows as the word null
        // through string concatenation.
        stringBuffer.append("Collect " + profilepoimt + " brownies by\nanswering all 8 questions");
        tvProfilePoint.setText(String.valueOf(stringBuffer));
        linearLayout = (LinearLayout) view.findViewById(R.id.liner_question1);
        btnQusetion1 = (Button) view.findViewById(R.id.btn_question1);
        dateArraylist = new ArrayList<>();
        dateArraylist.add("Date");
        // Days 1 to 31 are offered for every month; a day the month lacks is refused only when the
        // button is pressed.
        for (int i = 1; i <= 31; i++) {
            dateArraylist.add(Integer.toString(i));
        }
        ArrayAdapter<String> adapterDays = new ArrayAdapter<String>(getActivity(), R.layout.spinner_values, dateArraylist);
        spDate.setAdapter(adapterDays);
        yearArraylist = new ArrayList<>();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        yearArraylist.add("Year");
        // Years run downward from the current year to 1910 inclusive, so the newest year sits
        // right under the prompt.
        for (int i = thisYear; i > 1909; i--) {
            yearArraylist.add(Integer.toString(i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_values, yearArraylist);
        spYear.setAdapter(adapter);
        monthArraylist = new ArrayList<>();
        monthArraylist.add("Month");
        // The order matters: the submit check turns the position of the chosen abbreviation into a
        // calendar month, so Jan must be at index 1 and Dec at index 12.
        monthArraylist.add("Jan");
        monthArraylist.add("Feb");
        monthArraylist.add("Mar");
        monthArraylist.add("Apr");
        monthArraylist.add("May");
        monthArraylist.add("Jun");
        monthArraylist.add("Jul");
        monthArraylist.add("Aug");
        monthArraylist.add("Sep");
        monthArraylist.add("Oct");
        monthArraylist.add("Nov");
        monthArraylist.add("Dec");
        ArrayAdapter<String> adapterMonths = new ArrayAdapter<String>(getActivity(), R.layout.spinner_values, monthArraylist);
        spMonth.setAdapter(adapterMonths);
        spDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the label, not the position, so the submit check compares against the
                // prompt text and parses numbers from the same string.
                sDate = spDate.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sMonth = spMonth.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sYear = spYear.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnQusetion1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run as day, month, year, then range, and only the first failing one shows
                // a toast. In the range test, indexOf("Apr") is 4, and minus 1 gives 3, which is
                // April in GregorianCalendar's zero-based months. For day 1 of that month
                // getActualMaximum returns 30, so a chosen 31 is refused.
                if (sDate.equals("Date")) {
                    Toast.makeText(getActivity(), "Choose Date", Toast.LENGTH_LONG).show();
                } else if (sMonth.equals("Month")) {
                    Toast.makeText(getActivity(), "Choose Month", Toast.LENGTH_LONG).show();
                } else if (sYear.equals("Year")) {
                    Toast.makeText(getActivity(), "Choose Year", Toast.LENGTH_LONG).show();
                } else if (Integer.parseInt(sDate) > new GregorianCalendar(Integer.parseInt(sYear),
                        monthArraylist.indexOf(sMonth) - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    // A day the month does not have, such as 31 Apr or 29 Feb of a common year.
                    Toast.makeText(getActivity(), "Choose Date", Toast.LENGTH_LONG).show();
                } else {
                    StringBuffer stringBuffer = new StringBuffer();
                    // The answer is the three spinner labels joined by slashes, for example
                    // "5/Apr/" followed by the chosen year.
                    stringBuffer.append(sDate + "/" + sMonth + "/" + sYear);
                    question1(customerid, String.valueOf(stringBuffer), lati,
                            longi, imeiNumber);
                }

            }

        });
        return view;
    }

    /**
     * Shows a progress dialog, then queues an uncached form POST to CommonData.SERVER_URL. Both
     * listeners close the dialog, and only the success listener can move the user on.
     */
    public void question1(final String customerid, final String answer, final String latitude, final String longitude, final String imei) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading..");
        dialog.show();
        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        // The reply can arrive after the fragment has left its activity; returning
                        // here keeps getActivity() from being used as null below.
                        if (getActivity() == null) {
                            return;
                        }
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("code");
                            String status = jsonObject1.getString("status");
                            // The status is compared as text, ignoring case; any other value only
                            // closes the dialog and leaves the user on this question with no
                            // message.
                            if (status.equalsIgnoreCase("200")) {
                                dialog.dismiss();
                                Question2Fragment question2Fragment = new Question2Fragment();
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.replace(R.id.container,
                                        question2Fragment);
                                fragmentTransaction.detach(question2Fragment);
                                fragmentTransaction.attach(question2Fragment);
                                // commitAllowingStateLoss lets the switch happen even after the
                                // activity has saved its state, where commit would throw an
                                // IllegalStateException; the change can then be lost if the
                                // activity is restored.
                                fragmentTransaction.commitAllowingStateLoss();
                            } else {
                                dialog.dismiss();
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks the code object or its
                            // status, ends here; the dialog is already closed.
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
                // Only a missing connection is reported to the user; server errors or timeouts
                // while online close the dialog and leave just the log line.
                if (!isNetworkAvailable()) {
                    Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this to form-encode the POST body; the values come from the
                // method's final parameters, and the question number is fixed at 1.
                Map<String, String> data = new HashMap<>();
                data.put("page", "earn_more_brownies");
                data.put("customer_id", customerid);
                data.put("answer", answer);
                data.put("question", "1");
                data.put("lat", latitude);
                data.put("long", longitude);
                data.put("imei", imei);
                return data;
            }
        };
        RequestQueue requestQueue = CommonData.requestQueue(getActivity());
        // Caching is off, so each submit reaches the server instead of being answered from a
        // stored response.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

    }

    /**
     * Returns false when there is no active network or it is not connected. It calls
     * getActivity(), so the fragment must be attached, which the error listener checks first.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null
                && networkInfo.isConnected();
    }
}
