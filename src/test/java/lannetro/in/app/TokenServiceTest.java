/*
 * Creates MyFirebaseInstanceIDService and starts it once, then checks that the token it stores
 * under "fcm" in the "mypref_main" preferences equals the one FirebaseInstanceId hands out.
 */
package lannetro.in.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import lannetro.in.app.service.MyFirebaseInstanceIDService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenServiceTest {

    @Test
    public void startingTheServiceStoresTheToken() {
        // The call passes flags 0 and startId 1.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);

        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("mypref_main", Context.MODE_PRIVATE).getString("fcm", null);
        assertNotNull(stored);
        // getInstance returns one object per process, so this gives the same token the service
        // stored.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), stored);
    }
}
