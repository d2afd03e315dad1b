/*
 * Lets the customer choose a bill image and post it to the server with their session ids and
 * location. onCreateView reads the customer id, the IMEI and a one-time location, then wires the
 * buttons. The choose button passes a read-storage permission check before opening a
 * Gallery/Camera dialog. The picker's result arrives in onActivityResult and is stored, resized,
 * in the bitmap field. The upload button refuses while that field is null; otherwise uploadBill
 * sends a multipart POST whose getByteData encodes the same field when Volley builds the body, and
 * a success status or the back arrow replaces this screen with Homefragment.
 */
package lannetro.in.app.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lannetro.in.app.R;
import lannetro.in.app.activity.CommonData;
import lannetro.in.app.activity.HomeActivity;
import lannetro.in.app.activity.PermissionsActivity;
import lannetro.in.app.activity.PermissionsChecker;
import lannetro.in.app.activity.UserSessionManager;
import lannetro.in.app.activity.VolleyMultipartRequest;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

/**
 * The customer picks a photo of a bill from the gallery or the camera and uploads it. The
 * resize and PNG encoding are CollectBrowniesQuestionsFragment's.
 */
public class BilUploadFragment extends Fragment {

    ImageView ivBack, ivBill;
    Button btnChooseBill, btnUploadBill;
    LinearLayout linearLayout;
    CommonData commonData;
    UserSessionManager userSessionManager;
    /**
     * Gates the choose button on the read-storage permission before the picture dialog can open.
     */
    PermissionsChecker checker;
    /**
     * Sent unchanged when location is off or no fix is available.
     */
    String lati = "0000000000";
    String longi = "0000000000";
    /**
     * Read from the session in onCreateView and passed to uploadBill on each upload tap.
     */
    String imeiNumber, cid;
    /**
     * The permission set handed to the checker and, when it is missing, to the permission screen.
     */
    private final String[] PERMISSIONS_READ_STORAGE = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Request codes for the two picker intents; onActivityResult tells the results apart by them,
     * so the two values must differ.
     */
    private int GALLERY = 1, CAMERA = 2;
    /**
     * The chosen bill, null until one is picked.
     */
    Bitmap bitmap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bilupload, container, false);
        // Marks this as a screen one step from home, so HomeActivity's back key returns to
        // Homefragment.
        HomeActivity.backcount = 1;
        checker = new PermissionsChecker(getActivity());
        userSessionManager = new UserSessionManager(getActivity());
        // Session values are read once here, so a later change in the session is not seen until
        // the view is rebuilt.
        cid = userSessionManager.getUserDetails().get("cid");
        imeiNumber = userSessionManager.getImei().get("imei");
        commonData = new CommonData();

        // Location is read once, when the view is created.
        if (commonData.checkLocatioOn(getActivity())) {
            Location location = commonData.getLocation(getActivity());
            if (location != null) {
                lati = String.valueOf(location.getLatitude());
                longi = String.valueOf(location.getLongitude());
            }
        }

        linearLayout = (LinearLayout) view.findViewById(R.id.linear_bilupload);
        ivBack = (ImageView) view.findViewById(R.id.iv_back_bilupload);
        ivBill = (ImageView) view.findViewById(R.id.iv_bill);
        btnChooseBill = (Button) view.findViewById(R.id.btn_choosebill);
        btnUploadBill = (Button) view.findViewById(R.id.btn_uploadbill);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow replaces this screen with Homefragment, so any chosen bill is
                // dropped with the fragment.
                fragments(new Homefragment());
            }
        });

        btnChooseBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same check as the campaign questions: without read-storage permission the
                // permission screen opens and the customer taps again after granting it.
                if (checker.lacksPermissions(PERMISSIONS_READ_STORAGE)) {
                    PermissionsActivity.startActivityForResult(getActivity(), 0, PERMISSIONS_READ_STORAGE);
                } else {
                    showPictureDialog();
                }
            }
        });

        btnUploadBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refused before any request when no bill is chosen.
                if (bitmap == null) {
                    Toast.makeText(getActivity(), "Please choose a bill to upload", Toast.LENGTH_LONG).show();
                } else {
                    // The fields are sent as they stand now, so a location that becomes available
                    // after onCreateView is not used.
                    uploadBill(cid, lati, longi, imeiNumber);
                }
            }
        });

        return view;
    }

    /**
     * Shows a two-item chooser where each item starts its own intent with its own request code;
     * because the fragment starts them, the results come back to this fragment's onActivityResult.
     */
    private void showPictureDialog() {
        android.support.v7.app.AlertDialog.Builder pictureDialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
        pictureDialog.setTitle("Select Action");
        String[] pictureDialogItems = {"Gallery", "Camera"};
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped item's position in pictureDialogItems, so reordering
                        // that array swaps the two actions.
                        switch (which) {
                            case 0:
                                Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(galleryIntent, GALLERY);
                                break;
                            case 1:
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(intent, CAMERA);
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker keeps the bill chosen before.
        if (resultCode == Activity.RESULT_CANCELED || data == null) return;

        // The gallery returns a content URI, which is decoded to a full bitmap through the content
        // resolver before it is resized.
        if (requestCode == GALLERY) {
            Uri contentURI = data.getData();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                // Both branches pass the picture through the same resize with 400 before storing
                // it, so the upload always sends the resized image.
                bitmap = CollectBrowniesQuestionsFragment.getResizedBitmap(bitmap, 400);
            } catch (IOException e) {
                e.printStackTrace();
                // On a failed read the previous bitmap, or null, stays in the field and is shown
                // again below.
                Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == CAMERA) {
            // The camera returns only a thumbnail under "data".
            bitmap = (Bitmap) data.getExtras().get("data");
            bitmap = CollectBrowniesQuestionsFragment.getResizedBitmap(bitmap, 400);
        }
        // Runs for either request code; a result with any other code just shows the current bitmap
        // again.
        ivBill.setImageBitmap(bitmap);
    }

    /**
     * Posts the bill as a PNG in the file part "uploaded_file". The server's message is shown;
     * status "200" also returns to Homefragment.
     */
    public void uploadBill(final String cid, final String latitude, final String longitude, final String imeiNumber) {
        // Not cancelable, so the customer cannot tap again while the upload is in flight; both
        // listeners dismiss it before doing anything else.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading..");
        dialog.setCancelable(false);
        dialog.show();
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, commonData.SERVER_URL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        dialog.dismiss();
                        // The response may arrive after the fragment has left its activity; in
                        // that case nothing is done beyond closing the dialog.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            // The body must be an object whose "code" object holds "status" and
                            // "message"; a missing key or a non-JSON body throws JSONException,
                            // which is only printed, so the customer sees no message.
                            JSONObject jsonObject = new JSONObject(new String(response.data));
                            JSONObject data = jsonObject.getJSONObject("code");
                            String status = data.getString("status");
                            String msg = data.getString("message");
                            commonData.showMessage(getActivity(), msg);
                            // Compared as text, ignoring case; any other status leaves the
                            // customer on this screen with the bill still chosen, so they can send
                            // it again.
                            if (status.equalsIgnoreCase("200")) {
                                fragments(new Homefragment());
                            }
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
                // Other failures, such as a server error while the device is online, are only
                // logged.
                if (!isNetworkAvailable()) {
                    Snackbar snackbar = Snackbar.make(linearLayout, "No internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Form fields sent alongside the file; lat and long carry the strings read at view
                // creation, or the defaults.
                params.put("page", "bill_upload");
                params.put("customer_id", cid);
                params.put("lat", latitude);
                params.put("long", longitude);
                params.put("imei", imeiNumber);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The file name comes from the clock when the body is built; for example, a
                // reading of 12345 ms gives 12345.png.
                long imagename = System.currentTimeMillis();
                // bitmap is read here, when Volley builds the body, and not at the moment
                // uploadBill was called.
                params.put("uploaded_file", new DataPart(imagename + ".png", CollectBrowniesQuestionsFragment.getFileDataFromDrawable(bitmap)));
                return params;
            }
        };

        // Sent once, waiting until the server answers, as the campaign upload does.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Added to the shared queue from CommonData, which creates that queue once with the
        // application context.
        CommonData.requestQueue(getActivity()).add(volleyMultipartRequest);
    }

    /**
     * Fragments replacement code
     */
    private void fragments(Fragment fragment) {
        // Both callers run while the fragment is attached: the back-arrow click, and onResponse
        // after its getActivity() check.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        // The new fragment is detached and attached again within the same transaction as the
        // replace.
        fragmentTransaction.detach(fragment);
        fragmentTransaction.attach(fragment);
        // commitAllowingStateLoss lets this run from a network callback after the activity has
        // saved its state, where commit() would throw.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * True only when there is an active network that is connected; used after a failed request to
     * tell an offline device apart from other errors.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
