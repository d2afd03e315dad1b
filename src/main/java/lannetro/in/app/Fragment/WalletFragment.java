/*
 * Shows the customer's point balance and the list of point transactions. onCreateView reads the
 * mobile number from the session and calls showWallet with page wallet. The reply's code array
 * supplies the balance shown in tvTotalPoints, and its product array supplies one WalletModel per
 * transaction for WalletAdapter. Each request gets its own ProgressDialog, and the back arrow
 * replaces the container with a new Homefragment. When the request fails, isNetworkAvailable
 * decides whether a no-connection Snackbar is shown.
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
import lannetro.in.app.adapter.WalletAdapter;
import lannetro.in.app.model.WalletModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class WalletFragment extends Fragment {

    RecyclerView rvWallet;
    TextView tvTotalPoints;
    ImageView ivBack;

    CommonData commonData;
    StringRequest stringRequest;
    WalletAdapter walletAdapter;
    /**
     * Recreated on every reply before parsing. It is attached to the RecyclerView only after the
     * whole reply has parsed without error.
     */
    ArrayList<WalletModel>walletModelArrayList;
    LinearLayout linearLayout;

    UserSessionManager userSessionManager;
    /**
     * Session value for the key mobile, sent as phone_number. Inside showWallet the parameter of
     * the same name shadows this field.
     */
    String userNumber;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        HomeActivity.backcount = 1;

        linearLayout = (LinearLayout) view.findViewById(R.id.linear_wallet);

        rvWallet = (RecyclerView) view.findViewById(R.id.rv_mywallet);
        tvTotalPoints = (TextView) view.findViewById(R.id.tv_wallet_total);
        ivBack = (ImageView) view.findViewById(R.id.iv_back_wallet);

        userSessionManager = new UserSessionManager(getActivity());
        userNumber = userSessionManager.getUserDetails().get("mobile");

        commonData = new CommonData();

          // The request starts before the back listener is wired. Volley delivers the reply on the
          // main thread, which is busy until onCreateView returns, so the callbacks always see the
          // views and listener in place.
          showWallet("wallet",userNumber);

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

        return view;
    }

    /**
     * page is sent as the "page" field. onCreateView passes "wallet".
     */
    public void showWallet(final String page, final String userNumber){

        // A local dialog per call, captured by both callbacks so each request dismisses its own
        // dialog.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading..");
        dialog.show();
        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        walletModelArrayList = new ArrayList<>();

                        try {
                            // Dismissing first closes the dialog even when the fragment has been
                            // detached and the early return skips every view update.
                            dialog.dismiss();
                            if (getActivity() == null) {
                                return;
                            }

                            JSONObject jsonObject = new JSONObject(response);

                            JSONArray customerArray = jsonObject.getJSONArray("code");

                            // The balance comes from the first code entry. An empty code array
                            // throws here and skips both the total and the list. The value is
                            // shown exactly as the server sent it, for example 120.
                            String totalBrownies = customerArray.getJSONObject(0).getString("customer_balance");
                            tvTotalPoints.setText(String.valueOf(totalBrownies));

                            // Here product holds point transactions rather than vouchers. Each
                            // entry needs all four keys read below, or the whole reply drops into
                            // the catch after the total has already been set.
                            JSONArray productArray = jsonObject.getJSONArray("product");

                            // Two entries, such as one credit and one debit, give two models in
                            // the order the server sent them. An empty array leaves only the total
                            // visible and an empty list.
                            for (int i = 0; i < productArray.length(); i++) {
                                JSONObject productObject = productArray.getJSONObject(i);

                                WalletModel walletModel = new WalletModel();
                                walletModel.setWalletDate(productObject.getString("brownie_point_date"));
                                walletModel.setWalletdescription(productObject.getString("point_description"));
                                walletModel.setWalletBrownies(productObject.getString("brownie_point_received"));
                                walletModel.setWalletStatus(productObject.getString("brownie_point_mode"));
                                walletModelArrayList.add(walletModel);
                            }
                            dialog.dismiss();

                            rvWallet.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                            walletAdapter = new WalletAdapter(getActivity(), walletModelArrayList);
                            rvWallet.setAdapter(walletAdapter);


                            walletAdapter.notifyDataSetChanged();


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
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // Only a missing or disconnected network produces a message. Other failures leave
                // the previous total and list untouched, with the error only logged.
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
                data.put("page", page);
                data.put("phone_number", userNumber);
                return data;
            }
        };

        RequestQueue requestQueue = CommonData.requestQueue(getActivity());
        // With caching off, each call fetches the live balance instead of a stored earlier reply.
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
