package lannetro.in.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * What every screen shares: the server's address, the message dialogs and the device location.
 */
public class CommonData {

    /**
     * The one address every request posts to. The system property "lannetro.server" points it
     * elsewhere; by default it is the stand-in server (stubs/server) on this machine.
     */
    public String SERVER_URL = System.getProperty("lannetro.server", "http://localhost:8080/");

    private static RequestQueue requestQueue;

    /**
     * The app's one request queue: Volley starts its threads once, here, and every screen adds
     * its requests to it.
     */
    public static synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Shows a message from the server or an adapter in a dialog that closes with OK.
     */
    public void showMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * The blocked-account notice. Back and an outside touch do not close it; its button ends the
     * screen it was shown on.
     */
    public void showBlocked(final Activity activity, String message) {
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    public void internetMessage(Context context) {
        Toast.makeText(context, "No internet Connection", Toast.LENGTH_LONG).show();
    }

    public boolean checkLocatioOn(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The last known location of any provider, or null when there is none or the location
     * permission is not granted; callers then send their "0000000000" defaults.
     */
    public Location getLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }
}
