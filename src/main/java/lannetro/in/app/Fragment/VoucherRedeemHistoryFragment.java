/*
 * Fetches the customer's redeemed-voucher history and lists it in a vertical RecyclerView.
 * onCreateView reads the customer id from the session key cid, wires the back arrow to replace the
 * container with a new Homefragment and calls showHistory once; there is no onResume refresh.
 * showHistory owns its own ProgressDialog, posts page voucher_history with customer_id, and turns
 * each element of the reply's code array into a RadeemsHistoryModel for RadeemHistoryAdapter. When
 * the request fails, a Snackbar appears only if isNetworkAvailable reports no connection.
 */
package lannetro.in.app.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import lannetro.in.app.adapter.RadeemHistoryAdapter;
import lannetro.in.app.model.RadeemsHistoryModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherRedeemHistoryFragment extends Fragment {

    RecyclerView rvHistory;
    ImageView ivBack;
    StringRequest stringRequest;
    CommonData commonData;
    LinearLayout linearLayout;

    TextView tvEmpty;

    String customerId;
    UserSessionManager userSessionManager;

    RadeemHistoryAdapter radeemHistoryAdapter;
    /**
     * Replaced with a fresh list at the start of every reply. A failed parse therefore leaves the
     * previously attached adapter and its old list on screen.
     */
    ArrayList<RadeemsHistoryModel>radeemsHistoryModelArrayList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_myredeems, container, false);
        HomeActivity.backcount = 1;

        linearLayout = (LinearLayout) view.findViewById(R.id.liner_history);
        rvHistory = (RecyclerView) view.findViewById(R.id.rv_myredeems);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvEmpty = (TextView) view.findViewById(R.id.emptyview);

        userSessionManager = new UserSessionManager(getActivity());
        HashMap<String, String>userDetails = userSessionManager.getUserDetails();

        // Session value for cid, which showHistory sends as customer_id.
        customerId = userDetails.get("cid");
        commonData = new CommonData();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new Homefragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.detach(fragment);
                fragmentTransaction.attach(fragment);
                fragmentTransaction.commit();

            }
        });

        showHistory(customerId);



        return view;
    }

    /**
     * Creates a new ProgressDialog on each call and keeps it in a local, so both callbacks dismiss
     * the dialog that belongs to their own request rather than one shared with other requests.
     */
    public void showHistory(final String cusid){

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading..");
        dialog.show();
        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        radeemsHistoryModelArrayList = new ArrayList<>();

                        try {
                            // Dismissing before the null-activity check makes the dialog close
                            // even when the fragment is gone and the rest of the handler is
                            // skipped.
                            dialog.dismiss();
                            if (getActivity() == null) {
                                return;
                            }

                            JSONObject jsonObject = new JSONObject(response);

                            // In this reply the code array is the history itself, not a customer
                            // record. Each element needs all six keys read below, or getString
                            // throws and the whole reply is discarded.
                            JSONArray historyArray = jsonObject.getJSONArray("code");

                            // With four history entries, for example, the loop builds four models
                            // in the order the server sent them. An empty array gives an empty
                            // list and an empty RecyclerView.
                            for (int i = 0; i < historyArray.length(); i++) {
                                JSONObject historyObject = historyArray.getJSONObject(i);

                                RadeemsHistoryModel radeemsHistoryModel = new RadeemsHistoryModel();
                                radeemsHistoryModel.setHisVoucherId(historyObject.getString("voucher_redeem_id"));
                                radeemsHistoryModel.setHisVoucherBrandName(historyObject.getString("voucher_title"));
                                radeemsHistoryModel.setHisVoucherRedeemdOndate(historyObject.getString("voucher_redeem_date"));
                                radeemsHistoryModel.setHisVoucherExpdate(historyObject.getString("redeem_expiry_date"));
                                radeemsHistoryModel.setHisvoucherCode(historyObject.getString("voucher_unique_code"));
                                // voucher_details is stored exactly as received, without the
                                // HTML-to-text conversion that the voucher list applies.
                                radeemsHistoryModel.setHisDescription(historyObject.getString("voucher_details"));

                                radeemsHistoryModelArrayList.add(radeemsHistoryModel);
                            }

                            dialog.dismiss();

                            // A new layout manager and adapter replace any previous ones each time
                            // a reply parses.
                            rvHistory.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                            radeemHistoryAdapter = new RadeemHistoryAdapter(getActivity(), radeemsHistoryModelArrayList);
                            rvHistory.setAdapter(radeemHistoryAdapter);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                VolleyLog.d(VolleyLog.TAG, "Error: " + error.getMessage());
                // Only the offline case is reported to the user. Server errors and timeouts that
                // occur while a connection is available are just logged through VolleyLog.
                if (!isNetworkAvailable()) {
                    Snackbar snackbar = Snackbar
                            .make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);

                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> data = new HashMap<String, String>();
                // The page value is fixed here, whereas the other screens take it from the caller.
                data.put("page", "voucher_history");
                data.put("customer_id", cusid);
                return data;
            }
        };


        RequestQueue requestQueue = CommonData.requestQueue(getActivity());
        // With caching off, every call reaches the server, so a voucher redeemed moments ago
        // appears in the history on the next load.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false both when there is no default network and when the network exists but is
        // not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
