/*
 * Loads the voucher catalogue for the signed-in customer from the server and shows it as a
 * vertical list. onCreateView reads the mobile number from the session, creates the shared
 * ProgressDialog and calls getHomepagedetails with page home. onResume shows that dialog and sends
 * the same request again, so the list is fetched each time the screen comes back. Each reply is
 * parsed into VoucherModel objects that feed a new VoucherAdapter. Failures only show a Snackbar,
 * and only when isNetworkAvailable reports no connection.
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
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import lannetro.in.app.activity.UserSessionManager;
import lannetro.in.app.adapter.VoucherAdapter;
import lannetro.in.app.model.VoucherModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class VoucherFragment extends Fragment {

    RecyclerView rvViewVouchers;
    VoucherAdapter voucherAdapter;
    /**
     * Rebuilt from scratch on every successful reply and handed to a new adapter, so stale entries
     * never mix with fresh ones.
     */
    ArrayList<VoucherModel> voucherModelArrayList;
    ImageView ivBack;

    CommonData commonData;
    /**
     * Created in onCreateView, shown in onResume and dismissed by either callback of
     * getHomepagedetails. Because onCreateView runs before onResume, the dialog exists before show
     * is called.
     */
    ProgressDialog dialog;
    StringRequest stringRequest;
    LinearLayout linearLayout;

    /**
     * Read from the session key mobile and sent as phone_number. A missing key leaves null here.
     */
    String mobilenumber;

    UserSessionManager userSessionManager;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_viewmore, container, false);

        commonData = new CommonData();
        dialog = new ProgressDialog(getActivity());

        //get mobile number from session
        userSessionManager = new UserSessionManager(getActivity());
        mobilenumber = userSessionManager.getUserDetails().get("mobile");


        // Anchor view for the no-connection Snackbar raised by the error listener.
        linearLayout = (LinearLayout) view.findViewById(R.id.liner_voucher);
        rvViewVouchers = (RecyclerView) view.findViewById(R.id.rv_viewvouchers);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);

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

        getHomepagedetails("home",mobilenumber);



        return view;
    }

    /**
     * Posts a form request to CommonData.SERVER_URL with page and phone_number, then fills
     * rvViewVouchers from the reply. The reply must hold a code array whose first object carries
     * customer_balance, and a product array of vouchers. getString throws on any missing key,
     * which sends the whole reply into the JSONException catch and leaves the list on screen as it
     * was.
     */
    public void getHomepagedetails(final String page, final String mobileno){

        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        // The fragment may have been detached while the request was in flight.
                        // Returning here keeps the code below from using a null activity and views
                        // that are no longer shown.
                        if (getActivity() == null) {
                            return;
                        }

                        voucherModelArrayList = new ArrayList<>();
                        Log.e("hii", response);

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // Only the first entry of code is read. An empty code array throws
                            // here, so no vouchers are shown even when product has entries.
                            JSONObject customerObject = jsonObject.getJSONArray("code").getJSONObject(0);


                            JSONArray productArray = jsonObject.getJSONArray("product");

                            // Each product element becomes one model. An empty product array
                            // yields an empty list and an empty RecyclerView rather than an error.
                            for (int i = 0; i < productArray.length(); i++) {
                                VoucherModel voucherModel = new VoucherModel();
                                JSONObject productObject = productArray.getJSONObject(i);


                                voucherModel.setVoucherid(productObject.getString("voucher_id"));
                                voucherModel.setVoucherName(productObject.getString("voucher_title"));
                                voucherModel.setVoucherPoints(productObject.getString("voucher_points_reqd"));
                                voucherModel.setVoucherImage(productObject.getString("voucher_image"));
                                voucherModel.setVoucherSeriousNumber(productObject.getString("serial_number"));
                                voucherModel.setVoucherexperidate(productObject.getString("voucher_offer_validity"));
                                voucherModel.setVoucherRedeemexpdate(productObject.getString("redeem_expiry_date"));
                                // details arrive as HTML; store them as plain text
                                String desc = productObject.getString("voucher_details");
                                // For example, details of <b>Free</b> coffee become the plain text
                                // Free coffee, because toString drops the formatting spans.
                                Spanned htmltext = Html.fromHtml(desc);
                                String text = htmltext.toString();
                                voucherModel.setVoucherDatails(text);
                                voucherModel.setVoucherOfferReference(productObject.getString("voucher_pin_code"));
                                voucherModel.setVoucherStatus(productObject.getString("used"));

                                // The same customer_balance from the first code entry is copied
                                // into every voucher, so with three products all three models
                                // carry that one balance.
                                voucherModel.setCustomerBalance(customerObject.getString("customer_balance"));
                                voucherModel.setVoucherStock(productObject.getString("voucher_number"));
                                voucherModel.setVoucherUsed(productObject.getString("voucher_quantity_balance"));

                                voucherModel.setVoucherMessage1(productObject.getString("message1"));
                                voucherModel.setVoucherMessage2(productObject.getString("message2"));
                                voucherModel.setVoucherMessage3(productObject.getString("message3"));


                                voucherModelArrayList.add(voucherModel);

                            }

                            // A new layout manager and adapter are attached on each reply instead
                            // of the old adapter being updated in place.
                            rvViewVouchers.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                            voucherAdapter = new VoucherAdapter(getActivity(), voucherModelArrayList);
                            rvViewVouchers.setAdapter(voucherAdapter);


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
                // Errors that occur while a connection is available, such as server failures or
                // timeouts, are only logged and show nothing to the user.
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
                // Volley sends these pairs as the form-encoded POST body. Both calls in this class
                // pass home as page.
                Map<String, String> data = new HashMap<String, String>();
                data.put("page", page);
                data.put("phone_number", mobileno);
                return data;
            }


        };

        RequestQueue requestQueue = CommonData.requestQueue(getActivity());
        // With caching off, Volley neither stores this reply nor answers the request from its
        // response cache, so each call reaches the server and returns current balances and stock.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is shown here rather than in onCreateView, so the first request runs without
        // a visible dialog until onResume shows it. The first reply to arrive dismisses it.
        dialog.setMessage("Loading..");
        dialog.show();
        getHomepagedetails("home", mobilenumber);
    }

    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline. A network that exists but is not connected also counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
