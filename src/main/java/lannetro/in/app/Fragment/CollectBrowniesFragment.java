/*
 * Fetches the customer's campaigns from the server each time the view is created and shows them as
 * a vertical list. onCreateView reads the customer id from the session and calls collectBrownies.
 * That method's POST response is parsed into a fresh list of CollectBrowniesModel objects, which
 * is handed to a new CollectBrowniesAdapter. The back arrow replaces the screen with Homefragment,
 * and a failed request shows a snackbar when the device is offline.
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
import lannetro.in.app.adapter.CollectBrowniesAdapter;
import lannetro.in.app.model.CollectBrowniesModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

/**
 * Lists the campaigns the customer can take part in. A row opens the campaign's questions
 * through CollectBrowniesAdapter.
 */
public class CollectBrowniesFragment extends Fragment {

    RecyclerView rvCollectBrownies;
    ImageView ivBack;
    LinearLayout linearLayout;
    CommonData commonData;
    StringRequest stringRequest;
    CollectBrowniesAdapter collectBrowniesAdapter;
    /**
     * Rebuilt on each response, so a repeated call replaces the list instead of adding to it.
     */
    ArrayList<CollectBrowniesModel> collectBrowniesModelArrayList;
    UserSessionManager userSessionManager;
    String customerId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_collectbrownies, container, false);
        // Makes HomeActivity's back key go to Homefragment; HomeActivity uses the value 2 to come
        // back to this list from a question screen.
        HomeActivity.backcount = 1;

        linearLayout = (LinearLayout) view.findViewById(R.id.linear_collectbrownies_list);
        rvCollectBrownies = (RecyclerView) view.findViewById(R.id.rv_collectbrownies);
        ivBack = (ImageView) view.findViewById(R.id.iv_back_collectbrownies);

        userSessionManager = new UserSessionManager(getActivity());
        // Read once here and passed to collectBrownies as the request's customer_id.
        customerId = userSessionManager.getUserDetails().get("cid");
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
                // Uses plain commit(), unlike the fragments helpers that allow state loss; this
                // runs from a click while the activity is in front.
                fragmentTransaction.commit();
            }
        });

        // The request starts on every view creation, so coming back to this screen always reloads
        // the list.
        collectBrownies(customerId);

        return view;
    }

    /**
     * Posts page "collect_brownies" and builds one model per element of "code".
     */
    public void collectBrownies(final String customerId) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading..");
        // Left cancelable, so the back key can close the dialog while the request keeps running.
        dialog.show();
        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        // A fresh list for each response; an empty "code" array yields an adapter
                        // with no rows.
                        collectBrowniesModelArrayList = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("code");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Every key read below must be present; one missing key throws,
                                // which ends the loop before the adapter is set, so no rows are
                                // shown at all.
                                JSONObject data = jsonArray.getJSONObject(i);
                                CollectBrowniesModel collectBrowniesModel = new CollectBrowniesModel();
                                collectBrowniesModel.setCollectBrowniesId(data.getString("campaign_id"));
                                collectBrowniesModel.setCollectBrowniesImage(data.getString("campaign_image"));
                                collectBrowniesModel.setCollectBrowniesTitel(data.getString("campaign_title"));
                                collectBrowniesModel.setCollectBrowinescambainCode(data.getString("campaign_code"));
                                collectBrowniesModel.setCollectBrowniesPoints(data.getString("campaign_points"));
                                // campaign_type picks the row icon and the question screen's layout.
                                collectBrowniesModel.setCollectBrowniesStatus(data.getString("campaign_type"));
                                collectBrowniesModel.setCollectBrowniesCampaignExpdate(data.getString("campaign_expiry_date"));
                                // "1" = not yet taken part in.
                                collectBrowniesModel.setQuestionCompletion(data.getString("question_completion"));
                                collectBrowniesModel.setCollectBrowniesDescription(data.getString("campaign_description"));
                                collectBrowniesModel.setCollectBrowniesCampainLink(data.getString("campaign_link"));
                                collectBrowniesModelArrayList.add(collectBrowniesModel);
                            }
                            // The layout manager and the adapter are replaced on each response, so
                            // old rows never mix with new ones.
                            rvCollectBrownies.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                            // The adapter casts its context to HomeActivity to open the questions.
                            collectBrowniesAdapter = new CollectBrowniesAdapter(getActivity(), collectBrowniesModelArrayList);
                            rvCollectBrownies.setAdapter(collectBrowniesAdapter);
                            collectBrowniesAdapter.notifyDataSetChanged();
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
                // The snackbar on linearLayout appears only when the device is offline; other
                // errors leave the list empty with only a log line.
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
                // Only the page name and the customer id are posted; this request carries no
                // location or IMEI.
                data.put("page", "collect_brownies");
                data.put("customer_id", customerId);
                return data;
            }
        };
        RequestQueue requestQueue = CommonData.requestQueue(getActivity());
        // Caching is off, so each visit shows which campaigns are still open.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * True only with an active, connected network; checked after a failure to decide whether to
     * show the snackbar.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
