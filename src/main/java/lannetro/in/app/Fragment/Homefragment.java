/*
 * Drives the home screen of a customer rewards app. On view creation it reads the stored mobile
 * number and customer id from the session and sends two POST requests to the shared server URL:
 * one for home-page data and one for how far the profile questionnaire has got. Volley delivers
 * both responses asynchronously. They fill in the greeting, balance and expiry text, the profile
 * picture, a horizontal list of at most five vouchers, a scrolling news ticker, and whether the
 * bonus-profile link is shown. Each tile checks connectivity and then swaps another fragment into
 * the activity's container. onResume shows a progress dialog and re-requests the home data, and
 * the home response or error dismisses that dialog.
 */
package lannetro.in.app.Fragment;

import android.app.Dialog;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lannetro.in.app.R;
import lannetro.in.app.activity.CommonData;
import lannetro.in.app.activity.HomeActivity;
import lannetro.in.app.activity.UserSessionManager;
import lannetro.in.app.adapter.RedeemAdapter;
import lannetro.in.app.model.FlashnewsModel;
import lannetro.in.app.model.VoucherModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class Homefragment extends Fragment {


    /**
     * Shared by all three request methods. Each method overwrites it before queueing, so it only
     * refers to the most recently built request, while every queued request still runs.
     */
    StringRequest stringRequest;
    TextView tvScrollingmsg;
    RedeemAdapter redeemAdapter;
    RecyclerView rvVouchers;
    ImageView ivActiveOffer, ivBillupload, ivRefFriend, ivCustomerProfile;
    /**
     * Header text views filled by the home response. completeprofile is also the link whose
     * visibility is set by the questionnaire responses.
     */
    TextView cusName, cusLastlgn, cusTodayDate, cusBalanceBrownies, cusMoreBrownies, cusBrowniesExperidate, completeprofile;
    Button btnViewMore;
    Dialog dl;
    Fragment fragment;
    CommonData commonData;
    /**
     * mobilenumber and custometid come from the session in onCreateView and are sent as request
     * parameters. imgUrl and profilepoint are set from the home response.
     */
    String mobilenumber, custometid, imgUrl, profilepoint;
    ProgressDialog progressDialog;
    UserSessionManager userSessionManager;
    /**
     * linearLayout is the anchor view for every "No internet Connection" snackbar.
     */
    LinearLayout linearBalanceBrownies, linearCollectBrownies,linearLayout;
    FragmentTransaction fragmentTransaction;
    /**
     * Number of vouchers to show from the latest home response, capped at 5.
     */
    int arraylistSize = 0;
    /**
     * Both lists are replaced with new instances at the start of every home response, so reloads
     * never accumulate old items.
     */
    ArrayList<VoucherModel> voucherModelArrayList;
    ArrayList<FlashnewsModel> flashArrayList;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to the container; the fragment framework attaches the
        // returned view.
        final View view = inflater.inflate(R.layout.fragment_home, container, false);
        progressDialog = new ProgressDialog(getActivity());
        // Reset to 0 while the home screen is shown. Every navigation handler below sets it to 1
        // before swapping fragments.
        HomeActivity.backcount=0;
        linearLayout= (LinearLayout) view.findViewById(R.id.linear_layout_homefragment);
        linearBalanceBrownies = (LinearLayout) view.findViewById(R.id.linear_balancebrownies);
        linearCollectBrownies = (LinearLayout) view.findViewById(R.id.linear_collectbrownies);
        tvScrollingmsg = (TextView) view.findViewById(R.id.tv_scrollingmsg);
        completeprofile = (TextView) view.findViewById(R.id.tv_completeprofile);
        ivCustomerProfile = (ImageView) view.findViewById(R.id.iv_customerprofile);
        ivActiveOffer = (ImageView) view.findViewById(R.id.iv_activeoffer);
        ivBillupload = (ImageView) view.findViewById(R.id.iv_bilupload);
        ivRefFriend = (ImageView) view.findViewById(R.id.iv_reffriend);
        commonData = new CommonData();
        userSessionManager = new UserSessionManager(getActivity());
        // The session map is read with the keys "mobile" and "cid". These values are the only user
        // identifiers this fragment sends.
        HashMap<String, String> user = userSessionManager.getUserDetails();
        mobilenumber = user.get("mobile");
        custometid = user.get("cid");
        // Only queues the request. Volley delivers the response later on the main thread, after
        // this method has returned, so the views looked up further down are bound by the time the
        // listener uses them.
        getHomepagedetails("home", mobilenumber);
        // Asks for the last answered question, only so the bonus-profile link can be shown or
        // hidden.
        CheckVisibility(custometid);
        cusName = (TextView) view.findViewById(R.id.tv_customername);
        cusLastlgn = (TextView) view.findViewById(R.id.tv_lastlogin);
        cusBalanceBrownies = (TextView) view.findViewById(R.id.tv_balancebrownies);
        cusMoreBrownies = (TextView) view.findViewById(R.id.tvmorebrownies);
        cusTodayDate = (TextView) view.findViewById(R.id.tv_todaydate);
        cusBrowniesExperidate = (TextView) view.findViewById(R.id.tv_brownies_experidate);
        rvVouchers = (RecyclerView) view.findViewById(R.id.rv_vouchers);
        btnViewMore = (Button) view.findViewById(R.id.btn_viewmore);

        // The bonus link does not navigate directly. When online, checkQuestions asks the server
        // which question comes next and opens that question's fragment.
        completeprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    checkQuestions(custometid);
                } else {
                    Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            }
        });
        // "View more" and the active-offer tile both open VoucherFragment, with the same
        // connectivity check.
        btnViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.backcount=1;
                if (isNetworkAvailable()){
                    fragment=new VoucherFragment();
                    fragments(fragment);
                }else {
                    Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            }
        });
        ivActiveOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.backcount=1;
                if (isNetworkAvailable()){
                    fragment=new VoucherFragment();
                    fragments(fragment);
                }else {
                    Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            }
        });

        // The balance panel opens WalletFragment. The collect panel below opens
        // CollectBrowniesFragment.
        linearBalanceBrownies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.backcount=1;
                if (isNetworkAvailable()){
                    fragment=new WalletFragment();
                    fragments(fragment);
                }
                else {
                    Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            }
        });
        linearCollectBrownies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.backcount=1;
                if (isNetworkAvailable()){
                    fragment=new CollectBrowniesFragment();
                    fragments(fragment);
                }else {
                    Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }

            }
        });
        // The bill-upload tile opens BilUploadFragment when online.
        ivBillupload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.backcount=1;
                if (isNetworkAvailable()){
                    fragment=new BilUploadFragment();
                    fragments(fragment);
                }else {
                    Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            }
        });
        // The refer-a-friend tile opens ReferFriendsFragment when online.
        ivRefFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.backcount=1;
                if (isNetworkAvailable()){
                    fragment=new ReferFriendsFragment();
                    fragments(fragment);
                }else {
                    Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            }
        });

        return view;
    }

    /**
     * Posts page and phone_number as form fields. The response is a JSON object whose "code" array
     * holds the customer fields in element 0, plus "product" and "flash_news" arrays.
     */
    public void getHomepagedetails(final String page, final String mobileno) {
        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        voucherModelArrayList = new ArrayList<>();
                        flashArrayList = new ArrayList<>();
                        // Dismisses the dialog that onResume showed. The error listener dismisses
                        // it too, so the dialog never stays up after a reply or failure.
                        progressDialog.dismiss();
                        Log.e("hii", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray customerArray = jsonObject.getJSONArray("code");
                            JSONObject customerObject = customerArray.getJSONObject(0);
                            String status=customerObject.getString("status");
                            // A status of "401" shows the blocked-account dialog and skips
                            // everything else. In that case no text, vouchers or ticker are
                            // updated.
                            if (status.equals("401")){
                                commonData.showBlocked(getActivity(),"Sorry your account has been blocked. Please email us at info@shop.example for further clarifications!");
                            }else
                            {
                                String name = customerObject.getString("customer_name");
                                String cusLastLogin = customerObject.getString("customer_last_login");
                                String balanceBrownies = customerObject.getString("customer_balance");
                                String moreBrownies = customerObject.getString("customer_service_count");
                                String todaydate = customerObject.getString("today");
                                String experidate = customerObject.getString("browsing_expiry");
                                profilepoint = customerObject.getString("customer_profile_point");
                                // For example, a profile point value of "50" gives "Click here to
                                // Collect 50 Bonus Brownies".
                                String title = "Click here to Collect " + profilepoint + " Bonus Brownies";
                                completeprofile.setText(title);
                                cusName.setText("Hi, " + name);
                                cusLastlgn.setText("Last Login :" + cusLastLogin);
                                cusBalanceBrownies.setText(String.valueOf(balanceBrownies));
                                cusTodayDate.setText("as on " + todaydate);
                                cusMoreBrownies.setText(String.valueOf(moreBrownies));
                                cusBrowniesExperidate.setText("Balance Brownies expiring on  " + experidate);

                                // The check compares against the text "null", which is what
                                // getString returns for a JSON null. A missing picture therefore
                                // leaves the layout's default image in place.
                                if (!String.valueOf(customerObject.getString("customer_profile_pic")).equals("null")) {
                                    imgUrl = "http://" + customerObject.getString("customer_profile_pic");
                                    // Glide.with needs a live activity. If the fragment was
                                    // detached before the response arrived, the image load is
                                    // skipped.
                                    if (getActivity() != null) {
                                        Glide.with(getActivity())
                                                .load(imgUrl)
                                                .placeholder(R.drawable.ic_userprofile)
                                                .error(R.drawable.ic_userprofile)
                                                .into(ivCustomerProfile);
                                    }
                                }

                                JSONArray productArray = jsonObject.getJSONArray("product");
                                // Limits the home list to the first five products. For example, 8
                                // products give 5, 3 give 3, and 0 give an empty adapter.
                                if (productArray.length() > 5) {
                                    arraylistSize = 5;
                                } else {
                                    arraylistSize = productArray.length();
                                }
                                for (int i = 0; i < arraylistSize; i++) {
                                    JSONObject productObject = productArray.getJSONObject(i);
                                    VoucherModel voucherModel = new VoucherModel();
                                    voucherModel.setVoucherid(productObject.getString("voucher_id"));
                                    voucherModel.setVoucherName(productObject.getString("voucher_title"));
                                    voucherModel.setVoucherPoints(productObject.getString("voucher_points_reqd"));
                                    voucherModel.setVoucherImage(productObject.getString("voucher_image"));
                                    voucherModel.setVoucherexperidate(productObject.getString("voucher_offer_validity"));
                                    // Html.fromHtml turns the HTML details into plain text for the
                                    // card.
                                    String plainText = Html.fromHtml(productObject.getString("voucher_details")).toString();
                                    voucherModel.setVoucherDatails(plainText);
                                    voucherModel.setVoucherRedeemexpdate(productObject.getString("redeem_expiry_date"));
                                    voucherModel.setVoucherOfferReference(productObject.getString("voucher_pin_code"));
                                    voucherModel.setVoucherStock(productObject.getString("voucher_number"));
                                    voucherModel.setVoucherUsed(productObject.getString("voucher_quantity_balance"));
                                    voucherModel.setVoucherSeriousNumber(productObject.getString("serial_number"));
                                    voucherModel.setVoucherStatus(productObject.getString("used"));
                                    // Every voucher carries the same customer balance, read from
                                    // the customer object rather than from the product.
                                    voucherModel.setCustomerBalance(customerObject.getString("customer_balance"));
                                    voucherModel.setVoucherMessage1(productObject.getString("message1"));
                                    voucherModel.setVoucherMessage2(productObject.getString("message2"));
                                    voucherModel.setVoucherMessage3(productObject.getString("message3"));
                                    voucherModelArrayList.add(voucherModel);
                                }
                                // A new layout manager and adapter are set on each response, so
                                // the list shows only the latest data.
                                rvVouchers.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                                redeemAdapter = new RedeemAdapter(getActivity(), voucherModelArrayList);
                                rvVouchers.setAdapter(redeemAdapter);

                                // Unlike products, every flash-news item is kept, with no cap.
                                JSONArray scrollingContentArray = jsonObject.getJSONArray("flash_news");
                                for (int j = 0; j < scrollingContentArray.length(); j++) {
                                    JSONObject scrollingObject = scrollingContentArray.getJSONObject(j);
                                    FlashnewsModel flashnewsModel = new FlashnewsModel();
                                    flashnewsModel.setFlashnewsDescription(scrollingObject.getString("flash_news_description"));
                                    flashArrayList.add(flashnewsModel);
                                }
                                getNews(flashArrayList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> data = new HashMap<>();
                data.put("page", page);
                data.put("phone_number", mobileno);
                return data;
            }
        };
        RequestQueue requestQueue = CommonData.requestQueue(getActivity());
        // Volley is told not to cache the response, so each call fetches fresh data.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Sets the scrolling ticker text: the description of every item, in the list's order, with a
     * gap between items. With an empty list the text is a single space.
     */
    public void getNews(ArrayList<FlashnewsModel> flashArrayList) {
        String data = " ";
        for (int i = 0; i < flashArrayList.size(); i++) {
            data = data + "     " + String.valueOf(flashArrayList.get(i).getFlashnewsDescription());
            // Trimming after each append removes the leading space. For ["A","B"], the text
            // becomes " " + "     A", trimmed to "A", then "A     B". Trailing spaces of the last
            // description are also trimmed.
            data = data.trim();
        }
        if (getActivity() != null) {
            // The ticker animation restarts on every call, so each reload scrolls the new text
            // from the start.
            tvScrollingmsg.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.translate));
            tvScrollingmsg.setText(String.valueOf(data));
        }
    }

    /**
     * Fragments replacement code
     */
    private void fragments(Fragment fragment) {
        // Called only from click handlers while the fragment is resumed, so a plain commit is
        // used. No back-stack entry is added for the swap.
        fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.detach(fragment);
        fragmentTransaction.attach(fragment);
        fragmentTransaction.commit();
    }

    /**
     * Posts page "know_last_ques" with customer_id. Here "code" is a single object, not an array
     * as in the home response.
     */
    public void checkQuestions(final String customerid) {
        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment is detached. Without this guard,
                        // getActivity().getSupportFragmentManager() would throw.
                        if (getActivity() == null) {
                            return;
                        }


                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject object = jsonObject.getJSONObject("code");
                            String lastQuestion = object.getString("last_question");
                            // A last_question of "n" from "0" to "7" opens Question(n+1)Fragment.
                            // For example, "3" opens Question4Fragment.
                            if (lastQuestion.equalsIgnoreCase("0")) {
                                Fragment fragment = new Question1Fragment();
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.container, fragment);
                                fragmentTransaction.detach(fragment);
                                fragmentTransaction.attach(fragment);
                                // Runs from an async callback, possibly after the activity has
                                // saved its state, when commit() would throw
                                // IllegalStateException.
                                fragmentTransaction.commitAllowingStateLoss();
                            } else if (lastQuestion.equalsIgnoreCase("1")) {
                                Fragment fragment = new Question2Fragment();
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.container, fragment);
                                fragmentTransaction.detach(fragment);
                                fragmentTransaction.attach(fragment);
                                fragmentTransaction.commitAllowingStateLoss();
                            } else if (lastQuestion.equalsIgnoreCase("2")) {
                                Fragment fragment = new Question3Fragment();
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.container, fragment);
                                fragmentTransaction.detach(fragment);
                                fragmentTransaction.attach(fragment);
                                fragmentTransaction.commitAllowingStateLoss();
                            } else if (lastQuestion.equalsIgnoreCase("3")) {
                                Fragment fragment = new Question4Fragment();
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.container, fragment);
                                fragmentTransaction.detach(fragment);
                                fragmentTransaction.attach(fragment);
                                fragmentTransaction.commitAllowingStateLoss();
                            } else if (lastQuestion.equalsIgnoreCase("4")) {
                                Fragment fragment = new Question5Fragment();
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.container, fragment);
                                fragmentTransaction.detach(fragment);
                                fragmentTransaction.attach(fragment);
                                fragmentTransaction.commitAllowingStateLoss();
                            } else if (lastQuestion.equalsIgnoreCase("5")) {
                                Fragment fragment = new Question6Fragment();
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.container, fragment);
                                fragmentTransaction.detach(fragment);
                                fragmentTransaction.attach(fragment);
                                fragmentTransaction.commitAllowingStateLoss();
                            } else if (lastQuestion.equalsIgnoreCase("6")) {
                                Fragment fragment = new Question7Fragment();
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.container, fragment);
                                fragmentTransaction.detach(fragment);
                                fragmentTransaction.attach(fragment);
                                fragmentTransaction.commitAllowingStateLoss();
                            } else if (lastQuestion.equalsIgnoreCase("7")) {
                                Fragment fragment = new Question8Fragment();
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.container, fragment);
                                fragmentTransaction.detach(fragment);
                                fragmentTransaction.attach(fragment);
                                fragmentTransaction.commitAllowingStateLoss();
                            } else {
                                // Any other value, such as "8", opens nothing and only makes the
                                // link visible.
                                completeprofile.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detached-fragment guard as the success path. isNetworkAvailable and the
                // snackbar below both need a live activity.
                if (getActivity() == null) {
                    return;
                }
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                // The snackbar appears only when the device is offline. Server or timeout errors
                // are only logged.
                if (!isNetworkAvailable()) {
                    Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> data = new HashMap<>();
                data.put("page", "know_last_ques");
                data.put("customer_id", customerid);
                return data;
            }
        };
        RequestQueue requestQueue = CommonData.requestQueue(getActivity());
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Sends the same request as checkQuestions but never navigates: "8" hides the bonus link, and
     * any other value shows it.
     */
    public void CheckVisibility(final String customerid) {
        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject object = jsonObject.getJSONObject("code");
                            String lastQuestion = object.getString("last_question");
                            // A JSON error leaves the link with whatever visibility the layout or
                            // a previous response set.
                            if (lastQuestion.equalsIgnoreCase("8")) {
                                completeprofile.setVisibility(View.GONE);
                            } else {
                                completeprofile.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures here are logged only; the link keeps its current visibility.
                VolleyLog.d(TAG, "Error: " + error.getMessage());

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> data = new HashMap<>();
                data.put("page", "know_last_ques");
                data.put("customer_id", customerid);
                return data;
            }
        };
        RequestQueue requestQueue = CommonData.requestQueue(getActivity());
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }


    /**
     * Requires an attached activity. A network counts as available only if an active network
     * exists and reports itself connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * On first display this runs right after onCreateView, so home data is requested twice. Each
     * response rebuilds the lists, so the one that arrives last decides what is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isNetworkAvailable()) {
            progressDialog.setMessage("Loading..");
            progressDialog.show();
            getHomepagedetails("home", mobilenumber);
        } else {
            // When offline, no request is sent and the progress dialog is not shown; CommonData
            // shows its own message instead.
            commonData.internetMessage(getActivity());
        }
    }
}
