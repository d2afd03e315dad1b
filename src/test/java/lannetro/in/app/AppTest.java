package lannetro.in.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import lannetro.in.app.activity.CommonData;
import lannetro.in.app.activity.HomeActivity;
import lannetro.in.app.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against a fresh stand-in server (stubs/server) on a free
 * loopback port, and walks it the way a person does: sign in, tap, wait for the server's reply.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String CUSTOMER = "9000000001";
    protected HttpServer server;
    /** The home screen the last sign-in opened, to pause, stop and resume it. */
    protected ActivityController<HomeActivity> homeScreen;
    private final Set<Request<?>> sent = ConcurrentHashMap.newKeySet();
    private final RequestQueue.RequestEventListener replies = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
            sent.add(request);
        } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
            sent.remove(request);
        }
    };

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("lannetro.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        CommonData.requestQueue(RuntimeEnvironment.getApplication()).addRequestEventListener(replies);
    }

    @After
    public void stopServer() {
        CommonData.requestQueue(RuntimeEnvironment.getApplication()).removeRequestEventListener(replies);
        server.stop(0);
    }

    /** From now on the server answers every request with that body. */
    protected void serverAnswers(final String body) {
        server.removeContext("/");
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** Lets the main looper run until the app has been handed the reply to every request it sent. */
    protected void awaitReplies() {
        await(() -> sent.isEmpty());
    }

    /** Presses back and carries it out at once, before a reply on its way is handed over. */
    protected static void back(HomeActivity home) {
        home.onBackPressed();
        home.getSupportFragmentManager().executePendingTransactions();
    }

    /** Taps the view and carries out the screen change at once, before a reply is handed over. */
    protected static void tapNow(HomeActivity home, int viewId) {
        home.findViewById(viewId).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
    }

    /** Lets the main looper run until the condition holds (Volley replies arrive on it). */
    protected static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in and waits until the home screen shows the customer. */
    protected HomeActivity signIn(String phone) {
        HomeActivity home = enter(phone);
        awaitText(home, R.id.tv_customername);
        return home;
    }

    /** Signs in on the launcher with the phone number and opens the home screen it starts. */
    protected HomeActivity enter(String phone) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.btn_login).performClick();
        await(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        homeScreen = Robolectric.buildActivity(HomeActivity.class, next).setup();
        return homeScreen.get();
    }

    /** Waits until the view with that id on the current screen shows some text, and returns it. */
    protected static String awaitText(final Activity activity, final int id) {
        await(() -> {
            View view = activity.findViewById(id);
            return view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0;
        });
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Fragment current(AppCompatActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the view and waits until the container holds a fragment of that class. */
    protected static <T extends Fragment> T open(AppCompatActivity activity, int viewId, final Class<T> type) {
        activity.findViewById(viewId).performClick();
        return awaitFragment(activity, type);
    }

    protected static <T extends Fragment> T awaitFragment(final AppCompatActivity activity, final Class<T> type) {
        await(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container)));
        return type.cast(current(activity));
    }

    /**
     * The row at that position of the list (scrolled to), once the list's current adapter has
     * laid it out. The screens set a new adapter on every reply, so it is returned straight
     * after the idle that found it: a tap on it then reaches the adapter now showing.
     */
    protected static View awaitRow(Activity activity, int listId, int position) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            RecyclerView list = activity.findViewById(listId);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > position) {
                list.scrollToPosition(position);
            }
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = list == null ? null : list.findViewHolderForAdapterPosition(position);
            if (row != null && row.getAdapterPosition() == position) {
                return row.itemView;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for row " + position);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the dialog shown last, once one is showing. */
    protected static String awaitDialogMessage() {
        await(() -> latestDialog() != null);
        TextView message = latestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** The newest dialog still showing, loading spinners left out. */
    protected static Dialog latestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Turns the network off: no active network, and the server gone. */
    protected void goOffline() {
        server.stop(0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Taps the picture button (storage permission granted), picks "Camera" in the app's
     * "Select Action" dialog and hands the app the camera's reply as the app receives it: the
     * result of the ACTION_IMAGE_CAPTURE intent it started, an 800x600 photo under "data".
     */
    protected static void takePhoto(Activity activity, View chooseButton) {
        chooseButton.performClick();
        await(() -> latestDialog() instanceof android.support.v7.app.AlertDialog);
        ListView items = ((android.support.v7.app.AlertDialog) latestDialog()).getListView();
        items.performItemClick(null, 1, items.getItemIdAtPosition(1)); // "Camera"
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(capture);
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.intent.getAction())) {
            fail("expected the camera, got " + capture.intent);
        }
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF607D8B);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a view showing that text is on the activity's window (a snackbar, a row, a label). */
    protected static boolean showsText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    protected static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
