/*
 * Shows one voucher from values passed in the starting intent and lets the signed-in customer
 * redeem it with a single POST to the server. onCreate reads the customer id and IMEI from
 * UserSessionManager and the location from CommonData, fills the views, and wires the redeem
 * button. The button checks connectivity, then calls redeemNow, which queues the request. A
 * response with status "200" goes to redeemdialogbox, which shows the returned code and shop name.
 * Closing that dialog also closes the screen.
 */
package lannetro.in.app.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import lannetro.in.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherdetailsActivity extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Filled only from intent extras in onCreate. A missing extra leaves the field null, and
     * String.valueOf then shows the text "null" in the view.
     */
    String voucherId, voucherName, voucherRefid, voucherExpdate, voucherDetails, voucherPoint, voucherImage,voucherRedeemExpdate;
    Button btnRedeem;
    TextView tvVoucherName, tvVoucherDetails, tvVoucherPoints, tvVoucherExpDate,tvVoucherId;

    ImageView ivVoucherImage;
    String customerId;
    StringRequest stringRequest;
    LinearLayout linearLayout;
     UserSessionManager userSessionManager;
    CommonData commonData;
    Context context = this;
    /**
     * These initial values are what the redeem request sends as lat and long when getLocation
     * returns null.
     */
    String lati = "0000000000", longi = "0000000000";
    String imeiNumber;
    TextView tvOfferValidity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucherdetails);

        commonData = new CommonData();
        userSessionManager = new UserSessionManager(getApplicationContext());
        HashMap<String, String> userdata = userSessionManager.getUserDetails();
        // The customer id is read once here and reused for every redeem tap, so a session change
        // while this screen is open is not picked up.
        customerId = userdata.get("cid");

        linearLayout = (LinearLayout) findViewById(R.id.linear_voucherdetails);
        HashMap<String, String> imeiuserdata = userSessionManager.getImei();
        imeiNumber = imeiuserdata.get("imei");
        // Only a non-null location replaces lati and longi; both come from the same Location
        // object, so they always change together.
        Location location = commonData.getLocation(VoucherdetailsActivity.this);
        if (location != null) {
            lati = String.valueOf(location.getLatitude());
            longi = String.valueOf(location.getLongitude());
        }

        // The keys must match those used by the screen that starts this activity; a mismatch gives
        // null rather than an error.
        voucherId = getIntent().getStringExtra("VoucherId");
        voucherName = getIntent().getStringExtra("Vouchername");
        voucherRefid = getIntent().getStringExtra("VoucherOfferRef");
        voucherExpdate = getIntent().getStringExtra("VoucherExpirydate");
        voucherDetails = getIntent().getStringExtra("Voucherdatails");
        voucherPoint = getIntent().getStringExtra("VoucherPoints");
        voucherImage =getIntent().getStringExtra("VoucherImage");
        voucherRedeemExpdate = getIntent().getStringExtra("RedeemExpDate");


        toolbar = (Toolbar) findViewById(R.id.tb_voucherdetails);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        btnRedeem = (Button) findViewById(R.id.btn_redeem);

        tvVoucherName = (TextView) findViewById(R.id.tv_vou_title);
        tvVoucherDetails = (TextView) findViewById(R.id.tv_vou_details);
        tvVoucherPoints = (TextView) findViewById(R.id.tv_vou_points);
        tvVoucherExpDate = (TextView) findViewById(R.id.tv_vou_expirydate);
        ivVoucherImage = (ImageView) findViewById(R.id.iv_vou_image);
        tvVoucherId = (TextView) findViewById(R.id.tv_vou_voucherid);
        tvOfferValidity = (TextView)findViewById(R.id.tv_vou_offervalidity);
        tvVoucherName.setText(String.valueOf(voucherName));
        tvVoucherDetails.setText(String.valueOf(voucherDetails));
        tvVoucherPoints.setText(String.valueOf(voucherPoint));
        // Labels and sources cross over: "Voucher Expiry" shows the RedeemExpDate extra, while
        // "Offer Validity" shows VoucherExpirydate. VoucherExpirydate is also the date later
        // passed to redeemNow and shown in the success dialog.
        tvVoucherExpDate.setText("Voucher Expiry : "+voucherRedeemExpdate);
        tvOfferValidity.setText("Offer Validity : "+voucherExpdate);
        tvVoucherId.setText("Offer Ref :"+voucherRefid);

        // While the image loads, and if it fails, ic_demoimg is shown instead of an empty view.
        Glide.with(getApplicationContext()).load(voucherImage).placeholder(R.drawable.ic_demoimg).error(R.drawable.ic_demoimg).into(ivVoucherImage);

        btnRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connected network, nothing is sent and only a snackbar anchored to
                // linearLayout appears, so repeated taps offline cost nothing.
                if(isNetworkAvailable()) {
                    String page = "reg_offer";

                    // "reg_offer" is the page value the server receives. voucherExpdate is passed
                    // in only so the success dialog can show it; getParams does not send it.
                    redeemNow(page, customerId, voucherId, voucherPoint, voucherExpdate, lati, longi, imeiNumber);
                }else {
                    Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            }
        });
    }

    // Redeem Page
    public void redeemNow(final String page, final String cid, final String vid, final String voucherPoint, final String voucherExpDate, final String latitude, final String longitude, final String imeiNumber) {

        // The dialog is dismissed on every path that reaches a listener: success, non-200 status,
        // JSON failure (dismissed at the top of onResponse) and network error.
        final ProgressDialog dialog = new ProgressDialog(VoucherdetailsActivity.this);
        dialog.setMessage("Loading..");
        dialog.show();
        // Volley sends the map from getParams as form fields in the POST body to the single
        // CommonData.SERVER_URL endpoint.
        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("hiiiiii", String.valueOf(response));
                dialog.dismiss();
                // A screen closed meanwhile shows no dialog.
                if (isFinishing()) {
                    return;
                }
                try {
                    // Expected shape: an object whose "code" array holds, first, an object with
                    // status, code and shop_name. Any missing key throws JSONException, which is
                    // only printed, so the user sees no message in that case.
                    JSONObject main_object = new JSONObject(response);
                    JSONArray jsonArray = main_object.getJSONArray("code");
                    JSONObject data = jsonArray.getJSONObject(0);
                    String status = data.getString("status");
                    String code = data.getString("code");
                    String shopName= data.getString("shop_name");

                    // The status is compared as the string "200", so a numeric 200 in the JSON
                    // still matches, because getString converts it to text.
                    if (status.equals("200")) {
                        dialog.dismiss();
                        redeemdialogbox(code,shopName,voucherExpDate);

                    } else {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "No data Found!", Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "try again", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Seven fields are sent. Latitude and longitude are the strings captured when the
                // button was tapped.
                Map<String, String> data = new HashMap<>();
                data.put("page", page);
                data.put("customer_id", cid);
                data.put("voucher_id", vid);
                data.put("voucher_points", voucherPoint);
                data.put("lat", latitude);
                data.put("long", longitude);
                data.put("imei", imeiNumber);
                return data;
            }
        };
        RequestQueue requestQueue = CommonData.requestQueue(getApplicationContext());
        // Turning off caching makes each redeem tap reach the server instead of reusing an earlier
        // response.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }
    /**
     * Shows the redemption result in a dialog the user cannot cancel. The close icon is the only
     * way out; it dismisses the dialog and finishes the activity, returning to the previous
     * screen.
     */
    public void redeemdialogbox(String code, String shopName, final String voucherexpdates){

        final Dialog dlog = new Dialog(VoucherdetailsActivity.this);
        dlog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlog.setContentView(R.layout.redeem_dialogbox);
        dlog.setCanceledOnTouchOutside(false);
        // With both outside touch and the back key disabled, the close icon's handler is the only
        // way out.
        dlog.setCancelable(false);
        ImageView ivclose= (ImageView)dlog.findViewById(R.id.iv_close);
        TextView tvuniqueOfferCode = (TextView)dlog.findViewById(R.id.tv_uniqueoff_code);
        TextView tvShopName =(TextView)dlog.findViewById(R.id.tv_shoname);
        TextView tvExpDate =(TextView)dlog.findViewById(R.id.tv_dialog_expdate);
        tvuniqueOfferCode.setText(String.valueOf(code));
        tvShopName.setText(String.valueOf(shopName));
        tvExpDate.setText("Please redeem on before "+voucherexpdates);
        ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlog.dismiss();
                finish();
            }
        });
        dlog.show();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    //checks if the Internet connection is available or not.
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
