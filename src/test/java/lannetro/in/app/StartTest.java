package lannetro.in.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lannetro.in.app.activity.HomeActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void signInLandsOnHome() {
        HomeActivity home = signIn(CUSTOMER);
        assertEquals("Hi, Asha", awaitText(home, R.id.tv_customername));
        assertTrue(showsText(home, "500"));
    }
}
