/*
 * Keeps the signed-in customer as strings in a private SharedPreferences file. createLoginSession
 * writes all seven keys in one edit; isLoggedIn tests only for the customer id key; the three
 * getters return maps keyed by the constants below, with null for any key never written.
 */
package lannetro.in.app.activity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The signed-in customer, kept in SharedPreferences. LoginActivity stores it; every screen reads
 * it through the three maps below.
 */
public class UserSessionManager {
    /**
     * These strings are the stored names; renaming one makes existing sessions read null for that
     * field.
     */
    private static final String PREF_NAME = "user_session";
    private static final String KEY_CID = "cid";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_REFERALCODE = "referalcode";
    private static final String KEY_REFERRATE = "referrate";
    private static final String KEY_REFERRALRATE = "referralrate";
    private static final String KEY_PROFILECOMPLETEPOINT = "profilecompletepoint";
    private static final String KEY_IMEI = "imei";

    SharedPreferences pref;

    public UserSessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String cid, String mobile, String referalcode, String referrate,
                                   String referralrate, String profilecompletepoint, String imei) {
        // One commit writes all seven keys together and synchronously, before the caller starts
        // the next screen.
        pref.edit()
                .putString(KEY_CID, cid)
                .putString(KEY_MOBILE, mobile)
                .putString(KEY_REFERALCODE, referalcode)
                .putString(KEY_REFERRATE, referrate)
                .putString(KEY_REFERRALRATE, referralrate)
                .putString(KEY_PROFILECOMPLETEPOINT, profilecompletepoint)
                .putString(KEY_IMEI, imei)
                .commit();
    }

    public boolean isLoggedIn() {
        // putString with a null value removes the key, so a session stored with a null id reads as
        // signed out.
        return pref.contains(KEY_CID);
    }

    public HashMap<String, String> getUserDetails() {
        return read(KEY_CID, KEY_MOBILE);
    }

    /**
     * Returns the referral code, both rates and the profile point, keyed by their constants.
     */
    public HashMap<String, String> getCustomerName() {
        return read(KEY_REFERALCODE, KEY_REFERRATE, KEY_REFERRALRATE, KEY_PROFILECOMPLETEPOINT);
    }

    public HashMap<String, String> getImei() {
        return read(KEY_IMEI);
    }

    /**
     * Every requested key appears in the map; before any sign-in read(KEY_IMEI) gives {"imei":
     * null}.
     */
    private HashMap<String, String> read(String... keys) {
        HashMap<String, String> values = new HashMap<>();
        for (String key : keys) {
            values.put(key, pref.getString(key, null));
        }
        return values;
    }
}
