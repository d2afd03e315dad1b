/*
 * Shows one campaign's details and its question list, collects the user's answers and posts them
 * with location, IMEI and an optional picture. onCreateView reads the campaign from the fragment
 * arguments, lays out the header through checkStatus and starts collectBrownies, which fills the
 * inner adapter from the server. Each row writes its answer into its own model object; the save
 * handler reads those models, checks that all are answered and builds an "id#answer," text that
 * sendAnswer uploads as a multipart request. The picked picture lives in the bitmap field, shared
 * by onActivityResult, the adapter and the upload, and imgviewStatus must be set by a picker
 * before rows will store it.
 */
package lannetro.in.app.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lannetro.in.app.R;
import lannetro.in.app.activity.CommonData;
import lannetro.in.app.activity.HomeActivity;
import lannetro.in.app.activity.PermissionsActivity;
import lannetro.in.app.activity.PermissionsChecker;
import lannetro.in.app.activity.PlayVideoActivity;
import lannetro.in.app.activity.UserSessionManager;
import lannetro.in.app.activity.VolleyMultipartRequest;
import lannetro.in.app.model.CollectBrowniesQuestionsModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class CollectBrowniesQuestionsFragment extends Fragment {

    ImageView ivBack, ivCampain;
    Button btn_clickLink;
    LinearLayout linearLayout;
    Button btnSave;
    TextView tvCompaingnPoint, tvcampainExpdate, tvCampaignTitle, tvCampaignDesc;
    RecyclerView rvQuestions;
    CollectBrowniesQuestionsAdapter collectBrowniesAdapter;
    /**
     * Rebuilt on each question response; the adapter keeps this same list object, so answers typed
     * into rows land in these models.
     */
    ArrayList<CollectBrowniesQuestionsModel> collectBrowniesModelArrayList;
    StringRequest stringRequest;
    Dialog dl;
    CommonData commonData;
    /**
     * imagStatus picks the header layout in checkStatus and decides whether tapping the image
     * plays a video; camBrowniesLink is used as a video id when imagStatus is "1" and as a URI for
     * the link button otherwise.
     */
    String campid, campBrowniesPoint, campBrowniesExpdate, camBrowniesTitle, camoBrowniesImages, camBrowniesDescription, camBrowniesLink, imagStatus;
    UserSessionManager userSessionManager;
    PermissionsChecker checker;
    LinearLayout linerApplink;
    /**
     * The save handler leaves this at 1 only when every question has an answer; being a field, it
     * keeps its value between clicks.
     */
    int checkstatus = 0;
    /**
     * Sent unchanged when location is off or no fix is returned; otherwise replaced by decimal
     * strings in onCreateView.
     */
    String lati = "0000000000";
    String longi = "0000000000";
    String imeiNumber, cid;
    private final String[] PERMISSIONS_READ_STORAGE = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Becomes 1 when a picker is opened; only then does a bind of the picture row store the bitmap
     * as that row's answer.
     */
    int imgviewStatus = 0;
    /**
     * Request codes that let onActivityResult tell a gallery result from a camera result.
     */
    private int GALLERY = 1, CAMERA = 2;
    /**
     * The picked picture after resizing; null until a pick succeeds. It is shown in the picture
     * row, written into that row's answer text and uploaded as uploaded_file.
     */
    Bitmap bitmap;
    /**
     * Reset on every save click, then set when any answered question has campaign type "3".
     */
    Boolean checkimage=false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collectbrowniesquestions, container, false);
        checker = new PermissionsChecker(getActivity());
        userSessionManager = new UserSessionManager(getActivity());
        // Customer id and IMEI come from the session and are sent with every answer submission.
        cid = userSessionManager.getUserDetails().get("cid");
        imeiNumber = userSessionManager.getImei().get("imei");
        commonData = new CommonData();

        // Location is read only when checkLocatioOn reports true, and kept only when getLocation
        // returns a non-null fix.
        boolean result = commonData.checkLocatioOn(getActivity());
        if (result) {
            Location location = commonData.getLocation(getActivity());
            if (location != null) {
                lati = String.valueOf(location.getLatitude());
                longi = String.valueOf(location.getLongitude());
            }
        }
        HomeActivity.backcount = 2;
        // Campaign data arrives only through the fragment arguments, so getArguments() must not be
        // null when this view is created.
        campid = getArguments().getString("CAMP_ID");
        campBrowniesPoint = getArguments().getString("CAMP_BROWNIES_POINT");
        campBrowniesExpdate = getArguments().getString("CAMP_BROWNIES_EXPDATE");
        camBrowniesTitle = getArguments().getString("CAMP_BROWNIES_TITLE");
        camoBrowniesImages = getArguments().getString("CAMP_BROWNIES_IMAGES");
        camBrowniesDescription = getArguments().getString("CAMP_BROWNIES_DESC");
        camBrowniesLink = getArguments().getString("CAMP_BROWNIES_Link");
        imagStatus = getArguments().getString("CAMP_BROWNIES_TYPE");
        ivBack = (ImageView) view.findViewById(R.id.iv_back_collectbrowniesquest);
        ivCampain = (ImageView) view.findViewById(R.id.campain_images);
        btn_clickLink = (Button) view.findViewById(R.id.btn_clickhere);
        linerApplink = (LinearLayout) view.findViewById(R.id.liner_applinlk);
        // checkStatus uses imagStatus and the three views assigned just above, so it has to stay
        // after them.
        checkStatus();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back swaps the container to the campaign list; the transaction is not added to
                // the back stack.
                Fragment fragment = new CollectBrowniesFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.detach(fragment);
                fragmentTransaction.attach(fragment);
                fragmentTransaction.commit();
            }
        });


        btn_clickLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If no installed app handles the URI, a toast is shown instead of the
                    // exception escaping.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(camBrowniesLink)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "No app can open this link", Toast.LENGTH_LONG).show();
                }

            }
        });
        ivCampain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only type "1" campaigns react to a tap; their link value is passed on as the
                // video id under V_ID.
                if (imagStatus.equals("1")) {
                    Intent i = new Intent(getActivity(), PlayVideoActivity.class);
                    i.putExtra("V_ID", camBrowniesLink);
                    startActivity(i);
                }
            }
        });

        btnSave = view.findViewById(R.id.btn_submit_answers);
        tvCompaingnPoint = (TextView) view.findViewById(R.id.tv_campigan_point);
        tvcampainExpdate = (TextView) view.findViewById(R.id.tv_camaign_expdate);
        tvCampaignTitle = (TextView) view.findViewById(R.id.tvcampaigntitle);
        tvCampaignDesc = (TextView) view.findViewById(R.id.tv_camaign_desc);
        tvCampaignTitle.setText(String.valueOf(camBrowniesTitle));
        tvcampainExpdate.setText("Campaign Expires on " + campBrowniesExpdate);
        tvCompaingnPoint.setText(String.valueOf(campBrowniesPoint));
        tvCampaignDesc.setText(String.valueOf(camBrowniesDescription));

        rvQuestions = view.findViewById(R.id.rv_questions);
        linearLayout = (LinearLayout) view.findViewById(R.id.linear_questions);
        // The request is asynchronous, so until its response parses collectBrowniesAdapter is null
        // and the save handler works on an empty list.
        collectBrownies(campid);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuffer responseText = new StringBuffer();
                final ArrayList<CollectBrowniesQuestionsModel> collectBrowniesQuestionsModels = collectBrowniesAdapter == null
                        ? new ArrayList<CollectBrowniesQuestionsModel>() : collectBrowniesAdapter.questionsArraylist;
                checkimage = false;
                // All three branches do the same thing: skip unanswered questions until the first
                // answered one, then walk the whole list once, append "id#answer," for each
                // answered question and drop checkstatus to 0 for any unanswered one. Answers for
                // ids 5 ("yes") and 6 ("Red") give "5#yes,6#Red," and checkstatus 1; if id 6 were
                // empty, checkstatus ends at 0.
                for (int i = 0; i < collectBrowniesQuestionsModels.size(); i++) {
                    if (collectBrowniesQuestionsModels.get(i).getCampaigntype().equals("1")) {
                        CollectBrowniesQuestionsModel models = collectBrowniesQuestionsModels.get(i);
                        if (models.getChoiceAnswer() != null) {
                            checkstatus = 1;
                            for (int j = 0; j < collectBrowniesQuestionsModels.size(); j++) {
                                CollectBrowniesQuestionsModel collectBrowniesQuestionsModel = collectBrowniesQuestionsModels.get(j);
                                if (collectBrowniesQuestionsModel.getChoiceAnswer() != null) {
                                    responseText.append(collectBrowniesQuestionsModel.getQuestId() + "#" + collectBrowniesQuestionsModels.get(j).getChoiceAnswer() + ",");
                                    checkimage = checkimage || collectBrowniesQuestionsModel.getCampaigntype().equals("3");
                                } else {
                                    checkstatus = 0;
                                }
                            }
                            // The inner loop has already covered every question, so the outer loop
                            // stops after the first answered one.
                            break;
                        } else {
                            // When no question has an answer, the outer loop ends here with
                            // checkstatus 0; with no questions at all it doesn't run and
                            // checkstatus keeps its earlier value.
                            checkstatus = 0;
                        }
                    } else if (collectBrowniesQuestionsModels.get(i).getCampaigntype().equals("2")) {
                        CollectBrowniesQuestionsModel models = collectBrowniesQuestionsModels.get(i);
                        if (models.getChoiceAnswer() != null) {
                            checkstatus = 1;
                            for (int j = 0; j < collectBrowniesQuestionsModels.size(); j++) {
                                CollectBrowniesQuestionsModel collectBrowniesQuestionsModel = collectBrowniesQuestionsModels.get(j);
                                if (collectBrowniesQuestionsModel.getChoiceAnswer() != null) {
                                    responseText.append(collectBrowniesQuestionsModel.getQuestId() + "#" + collectBrowniesQuestionsModels.get(j).getChoiceAnswer() + ",");
                                    checkimage = checkimage || collectBrowniesQuestionsModel.getCampaigntype().equals("3");
                                } else {
                                    checkstatus = 0;

                                }
                            }
                            break;
                        } else {
                            checkstatus = 0;
                        }
                    } else {
                        CollectBrowniesQuestionsModel models = collectBrowniesQuestionsModels.get(i);
                        if (models.getChoiceAnswer() != null) {
                            checkstatus = 1;
                            for (int j = 0; j < collectBrowniesQuestionsModels.size(); j++) {
                                CollectBrowniesQuestionsModel collectBrowniesQuestionsModel = collectBrowniesQuestionsModels.get(j);
                                if (collectBrowniesQuestionsModel.getChoiceAnswer() != null) {
                                    responseText.append(collectBrowniesQuestionsModel.getQuestId() + "#" + collectBrowniesQuestionsModels.get(j).getChoiceAnswer() + ",");
                                    checkimage = checkimage || collectBrowniesQuestionsModel.getCampaigntype().equals("3");
                                } else {
                                    checkstatus = 0;

                                }
                            }
                            break;
                        } else {
                            checkstatus = 0;
                        }

                    }
                }
                if (checkstatus == 1) {
                    // checkimage is true when a picture question (type "3") is answered.
                    if (checkimage){
                        final String imageandid= String.valueOf(responseText);
                        // The picture's answer ends with "-,": that piece is cut out wherever it
                        // stands, its question id goes as qid and the other answers as the
                        // answer. With only a picture question, "7#android.graphics.Bitmap@1a2b-,"
                        // gives qid "7" and the answer ",".
                        int end = imageandid.indexOf("-,");
                        // When the picture piece stands in the middle, as in
                        // "5#yes,7#android.graphics.Bitmap@1a2b-,6#Red,", end points at the "-",
                        // lastIndexOf finds the comma at index 5, start is 6, qid is "7" and the
                        // answer becomes "5#yes,,6#Red,". With the picture piece first,
                        // lastIndexOf returns -1 and start is 0.
                        int start = imageandid.lastIndexOf(",", end) + 1;
                        String imges = imageandid.substring(start, end);
                        String answer = imageandid.substring(0, start) + imageandid.substring(end + 1);
                        String qid= imges.split("#")[0];
                        sendAnswer(cid, answer,lati,longi , imeiNumber,qid);
                    }
                    else {
                        // Without a picture answer q1 is "0" and the whole text is the answer; the
                        // upload still carries uploaded_file, with no bytes while bitmap is null.
                        sendAnswer(cid, String.valueOf(responseText),lati,longi , imeiNumber,"0");
                    }
                    } else {
                    // Reached when some question is unanswered or none has been answered.
                    Toast.makeText(getActivity(), "Please check if you have answered all the questions.", Toast.LENGTH_LONG).show();
                }
            }

        });
        return view;
    }

    /**
     * For "1" the header shows the YouTube thumbnail built from the link as a video id; for "2" it
     * loads camoBrowniesImages as an image URL; for "3" and any other value the image is hidden
     * and the link button with its row is shown. The image branches show their placeholder while
     * loading and on error.
     */
    public void checkStatus() {
        if (imagStatus.equals("1")) {
            Glide.with(getActivity())
                    .load("http://img.youtube.com/vi/" + camBrowniesLink + "/0.jpg")
                    .placeholder(R.drawable.ic_noimage)
                    .error(R.drawable.ic_noimage)
                    .into(ivCampain);
            btn_clickLink.setVisibility(View.GONE);
            linerApplink.setVisibility(View.GONE);
            ivCampain.setVisibility(View.VISIBLE);
        } else if (imagStatus.equals("2")) {
            Glide.with(getActivity())
                    .load(camoBrowniesImages)
                    .placeholder(R.drawable.ic_picture)
                    .error(R.drawable.ic_picture)
                    .into(ivCampain);
            btn_clickLink.setVisibility(View.GONE);
            linerApplink.setVisibility(View.GONE);
            ivCampain.setVisibility(View.VISIBLE);
        } else if (imagStatus.equals("3")) {
            ivCampain.setVisibility(View.GONE);
            btn_clickLink.setVisibility(View.VISIBLE);
            linerApplink.setVisibility(View.VISIBLE);
        } else {
            ivCampain.setVisibility(View.GONE);
            btn_clickLink.setVisibility(View.VISIBLE);
            linerApplink.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts page=collect_brownies_question with the campaign id and expects an object whose "code"
     * array holds one object per question; each parsed response builds a new list and a new
     * adapter.
     */
    public void collectBrownies(final String campid) {
        final ProgressDialog dialog;
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading..");
        dialog.show();
        stringRequest = new StringRequest(Request.Method.POST, commonData.SERVER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                // The dialog is dismissed before the check so it never outlives the request; a
                // detached fragment has no views to fill, so it returns.
                if (getActivity() == null) {
                    return;
                }

                collectBrowniesModelArrayList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing key or wrong type in any element throws JSONException and skips
                    // the adapter setup, leaving collectBrowniesAdapter as it was (null on first
                    // load).
                    JSONArray jsonArray = jsonObject.getJSONArray("code");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CollectBrowniesQuestionsModel collectBrowniesModel = new CollectBrowniesQuestionsModel();
                        JSONObject data = jsonArray.getJSONObject(i);
                        collectBrowniesModel.setQuestId(data.getString("question_id"));
                        collectBrowniesModel.setQuestions(data.getString("campaign_question"));
                        collectBrowniesModel.setAnswers(data.getString("campaign_select"));
                        collectBrowniesModel.setCampaigntype(data.getString("campaign_type"));
                        collectBrowniesModelArrayList.add(collectBrowniesModel);
                    }
                    rvQuestions.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                    collectBrowniesAdapter = new CollectBrowniesQuestionsAdapter(getActivity(), collectBrowniesModelArrayList);
                    rvQuestions.setAdapter(collectBrowniesAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (collectBrowniesAdapter != null) {
                    collectBrowniesAdapter.notifyDataSetChanged();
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
                // The internet message appears only when there is no active connection; other
                // errors are just logged.
                if (!isNetworkAvailable()) {
                    commonData.internetMessage(getActivity());
                }
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> data = new HashMap<>();
                data.put("page", "collect_brownies_question");
                data.put("campaign_id", campid);
                return data;
            }
        };
        RequestQueue requestQueue = CommonData.requestQueue(getActivity());
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the answers as a multipart request. The response must hold a "code" object with
     * "status" and "message"; status "200", compared ignoring case, opens the success dialog and
     * any other value the wrong-answer dialog, both showing the server's message. A malformed
     * response is only printed, leaving no dialog.
     */
    public void sendAnswer(final String cid, final String answers,final String latitude,final String longitude,final String imeiNumber,final String qid) {
        final ProgressDialog dialog;
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading..");
        // Not cancellable, so the user cannot leave or resubmit while the upload runs.
        dialog.setCancelable(false);
        dialog.show();
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, commonData.SERVER_URL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        dialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            // response.data is decoded with the platform default charset, as new
                            // String(byte[]) does.
                            JSONObject jsonObject = new JSONObject(new String(response.data));
                            JSONObject data = jsonObject.getJSONObject("code");
                            String status = data.getString("status");
                            String msg = data.getString("message");

                            if (status.equalsIgnoreCase("200")) {
                                CompleteQuestion(msg);
                                dialog.dismiss();
                            } else {
                                wrongAnswer(msg);
                                dialog.dismiss();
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
                if (!isNetworkAvailable()) {
                    commonData.internetMessage(getActivity());
                }
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("page","question_answer");
                params.put("customer_id",cid);
                params.put("answer",answers);
                params.put("lat",latitude);
                params.put("long",longitude);
                params.put("imei",imeiNumber);
                // q1 carries the id of the picture question, or "0" when no picture answer was
                // sent.
                params.put("q1",qid);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The part name comes from the millisecond clock, so uploads made at different
                // milliseconds get different file names.
                long imagename = System.currentTimeMillis();
                params.put("uploaded_file", new DataPart(imagename + ".png", getFileDataFromDrawable(bitmap)));
                return params;
            }
        };

        // A zero initial timeout and a retry count below zero, so Volley does not resend the
        // multipart body after a failure.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //adding the request to volley
        CommonData.requestQueue(getActivity()).add(volleyMultipartRequest);
    }


    /**
     * PNG is lossless, so the quality value has no effect; a null bitmap yields an empty array and
     * an empty file part.
     */
    public static byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (bitmap != null)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Needs an attached fragment, since getActivity() is dereferenced; both error listeners check
     * that first. Returns false when there is no active network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The dialog can only be left through its close icon, which then replaces the container with
     * Homefragment.
     */
    public void CompleteQuestion(String msg) {
        final Dialog dlog = new Dialog(getActivity());
        dlog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlog.setContentView(R.layout.answer_submiting_dialog);
        dlog.setCanceledOnTouchOutside(false);
        dlog.setCancelable(false);
        final ImageView ivClose = (ImageView) dlog.findViewById(R.id.iv_close_answer);
        final TextView respond = (TextView) dlog.findViewById(R.id.tv_submitinganswer);
        respond.setText(String.valueOf(msg));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlog.dismiss();
                Fragment fragment = new Homefragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.detach(fragment);
                fragmentTransaction.attach(fragment);
                fragmentTransaction.commit();
            }
        });
        dlog.show();
    }

    /**
     * Same flow and view ids as CompleteQuestion but inflates wrong_answer_dialog; closing also
     * returns to Homefragment.
     */
    public void wrongAnswer(String msg) {
        final Dialog dlog = new Dialog(getActivity());
        dlog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlog.setContentView(R.layout.wrong_answer_dialog);
        dlog.setCanceledOnTouchOutside(false);
        dlog.setCancelable(false);
        final ImageView ivClose = (ImageView) dlog.findViewById(R.id.iv_close_answer);
        final TextView respond = (TextView) dlog.findViewById(R.id.tv_submitinganswer);
        respond.setText(String.valueOf(msg));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlog.dismiss();
                Fragment fragment = new Homefragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.detach(fragment);
                fragmentTransaction.attach(fragment);
                fragmentTransaction.commit();
            }
        });
        dlog.show();
    }

    /**
     * Shows each question as a spinner (type "2"), a picture picker (type "3") or a text field
     * (any other type), and writes the user's input straight into that question's model as its
     * choice answer.
     */
    public class CollectBrowniesQuestionsAdapter extends RecyclerView.Adapter<CollectBrowniesQuestionsAdapter.MyHolder> {
        Context context;
        /**
         * The same list the save handler reads, so a null choice answer here means the question is
         * unanswered.
         */
        public ArrayList<CollectBrowniesQuestionsModel> questionsArraylist;
        public String etValues;

        public CollectBrowniesQuestionsAdapter(Context context, ArrayList<CollectBrowniesQuestionsModel> questionsArraylist) {
            this.context = context;
            this.questionsArraylist = questionsArraylist;
        }

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collectbrownies_questions_row_item, parent, false);
            return new MyHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull final MyHolder holder, final int position) {
            // A recycled row still has the watcher of the question it showed before.
            holder.etAnswers.removeTextChangedListener(holder.textWatcher);
            holder.tvQuestions.setText(questionsArraylist.get(position).getQuestions());
            String answers = questionsArraylist.get(position).getAnswers();
            // Choices come from the comma-separated answers text with the prompt added and the
            // order reversed: "A,B,C" becomes [Choose answer, C, B, A], so the prompt sits at
            // index 0.
            if (questionsArraylist.get(position).getCampaigntype().equals("2")) {
                holder.spAnswers.setVisibility(View.VISIBLE);
                List<String> myList = new ArrayList<String>(Arrays.asList(answers.split(",")));
                myList.add("Choose answer");
                Collections.reverse(myList);
                ArrayAdapter<String> adpt1 = new ArrayAdapter<String>(context,
                        R.layout.spinner_values, myList);
                holder.spAnswers.setAdapter(adpt1);
                // A rebind shows the stored choice again, or the prompt when there is none.
                holder.spAnswers.setSelection(Math.max(0, myList.indexOf(questionsArraylist.get(position).getChoiceAnswer())));
            } else if (questionsArraylist.get(position).getCampaigntype().equals("3")) {
                holder.ivDisplayImage.setVisibility(View.VISIBLE);
                holder.btn_chooseimg.setVisibility(View.VISIBLE);
                holder.linearLayout.setVisibility(View.VISIBLE);
                // Compared through its string form; only the value 1 matches.
                if (String.valueOf(imgviewStatus).equals("1")) {
                    holder.ivDisplayImage.setImageBitmap(bitmap);
                    final CollectBrowniesQuestionsModel model = questionsArraylist.get(position);
                    // The stored answer is the bitmap's text form plus "-"; the save handler
                    // finds that "-" to cut this piece out and recover the question id. Only rows
                    // bound after imgviewStatus became 1 get an answer here.
                    model.setChoiceAnswer(bitmap+"-");
                }

            } else {
                holder.etAnswers.setVisibility(View.VISIBLE);
                // The field shows the stored answer, so a rebind keeps what was typed.
                holder.etAnswers.setText(questionsArraylist.get(position).getChoiceAnswer());

            }
            // Both listeners are attached for every row type, and they capture the position this
            // bind was made for.
            holder.spAnswers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int positions, long id) {
                    // Picking the prompt stores null, so a spinner left on "Choose answer" counts
                    // as unanswered in the save check.
                    if (holder.spAnswers.getSelectedItem().toString().equals("Choose answer")) {
                        questionsArraylist.get(position).setChoiceAnswer(null);
                    } else {
                        CollectBrowniesQuestionsModel model = questionsArraylist.get(position);
                        model.setChoiceAnswer(String.valueOf(holder.spAnswers.getSelectedItem()));
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Added after setText above so restoring the stored text does not fire it; kept in the
            // holder so the next bind can remove it.
            holder.etAnswers.addTextChangedListener(holder.textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // A cleared field stores null rather than "", so the save check treats it as
                    // unanswered.
                    if (charSequence.length() == 0) {
                        questionsArraylist.get(position).setChoiceAnswer(null);
                        etValues=String.valueOf(charSequence);
                    } else {
                        CollectBrowniesQuestionsModel models = questionsArraylist.get(position);
                        models.setChoiceAnswer(String.valueOf(charSequence));
                        etValues=String.valueOf(charSequence);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // The picture button goes through the storage permission check before any picker
            // opens.
            holder.btn_chooseimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImagePopup();
                }
            });
        }

        @Override
        public int getItemCount() {
            return questionsArraylist.size();
        }


        /**
         * Holds the views of one row; textWatcher is whichever watcher is currently attached to
         * etAnswers.
         */
        public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView tvQuestions;
            public EditText etAnswers;
            Spinner spAnswers;
            ImageView ivDisplayImage;
            Button btn_chooseimg;
            LinearLayout linearLayout;
            TextWatcher textWatcher;

            public MyHolder(View itemView) {
                super(itemView);
                tvQuestions = (TextView) itemView.findViewById(R.id.tv_cb_questions);
                etAnswers = (EditText) itemView.findViewById(R.id.et_cb_answers);
                spAnswers = (Spinner) itemView.findViewById(R.id.sp_cb_ans);
                ivDisplayImage = (ImageView) itemView.findViewById(R.id.iv_cb_displayimg);
                btn_chooseimg = (Button) itemView.findViewById(R.id.btn_cb_chooseimg);
                linearLayout = (LinearLayout) itemView.findViewById(R.id.lr_container);
                tvQuestions.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {

            }
        }
    }
    /**
     * When read storage permission is missing, only PermissionsActivity is started; the picker is
     * not opened in this call.
     */
    public void showImagePopup() {
        if (checker.lacksPermissions(PERMISSIONS_READ_STORAGE)){
            startPermissionsActivity(PERMISSIONS_READ_STORAGE);
        }else {
            showPictureDialog();
        }

    }
    private void showPictureDialog() {
        android.support.v7.app.AlertDialog.Builder pictureDialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
        pictureDialog.setTitle("Select Action");
        String[] pictureDialogItems = {"Gallery", "Camera"};
        // The order of pictureDialogItems matches the switch: index 0 opens the gallery, 1 the
        // camera.
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                choosePhotoFromGallary();
                                break;
                            case 1:
                                takePhotoFromCamera();
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    public void choosePhotoFromGallary() {
        // Set before any result arrives; it stays 1 even if the pick is later cancelled.
        imgviewStatus = 1;
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {
        imgviewStatus = 1;
        // No output URI is given, so the camera returns its picture as a small bitmap in the
        // result extras.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns before bitmap or the rows change.
        if (resultCode == Activity.RESULT_CANCELED) return;

        if (requestCode == GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                    // Scaled so its longer side is 400 pixels, which keeps the upload and the text
                    // form of the answer small.
                    bitmap = getResizedBitmap(bitmap, 400);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
                }
            }

        } else if (requestCode == CAMERA) {
            // The camera picture is read from the "data" extra of the result.
            bitmap = (Bitmap) data.getExtras().get("data");
            bitmap = getResizedBitmap(bitmap, 400);
        }

        // Setting the adapter again rebinds every row, so the picture row stores the new bitmap as
        // its answer; the adapter is non-null here because the pick button exists only in its
        // rows.
        rvQuestions.setAdapter(collectBrowniesAdapter);
        collectBrowniesAdapter.notifyDataSetChanged();

    }

    private void startPermissionsActivity(String[] permission) {
        PermissionsActivity.startActivityForResult(getActivity(), 0, permission);
    }

    /**
     * Scales so the longer side equals maxSize and keeps the aspect ratio: 1200x800 has ratio 1.5
     * and becomes 400x266, while 600x900 becomes 266x400.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        // A ratio of exactly 1 takes the else branch, so 500x500 becomes 400x400; smaller pictures
        // are scaled up, so 200x100 becomes 400x200.
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
}
