/*
 * Receives Firebase token refresh callbacks and saves the new registration token on the device. On
 * each refresh it opens the private "mypref_main" preferences, reads the current token, logs that
 * a refresh happened without printing the token, and writes the token under the key "fcm". No
 * network call is made here.
 */
package lannetro.in.app.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";

    String mypref_main = "mypref_main";
    SharedPreferences sharedpreferences_mainpage;
    String FCM = "fcm";

    @Override
    public void onTokenRefresh() {
        // This has to be assigned before the helper below runs, because the helper reads the
        // field; calling the helper first would throw NullPointerException.
        sharedpreferences_mainpage = getSharedPreferences(mypref_main, Context.MODE_PRIVATE);

        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        //Noting the refresh on logcat, without the token itself

        Log.d(TAG, "Refreshed token received");
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the token locally rather than sending it anywhere; a null token is written as-is.
     */
    private void sendRegistrationToServer(String token) {
        SharedPreferences.Editor editor = sharedpreferences_mainpage.edit();
        editor.putString(FCM, token);
        // commit writes synchronously and returns whether the write succeeded; that result is
        // ignored here.
        editor.commit();

    }
}
