package lannetro.in.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import lannetro.in.app.activity.HomeActivity;
import lannetro.in.app.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): Robolectric is the host. It starts the stand-in server, opens
 * the launcher, signs in the customer given as -Dphone=… if any, and saves what the screen shows
 * to target/screens/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        String phone = System.getProperty("phone", "");
        Activity shown = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (!phone.isEmpty()) {
            HomeActivity home = enter(phone);
            // Home is in once it shows the customer, or a notice (a blocked account).
            await(() -> latestDialog() != null || ((TextView) home.findViewById(R.id.tv_customername)).length() > 0);
            shown = home;
        }
        save(shown, "start");
    }

    static void save(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        Dialog dialog = latestDialog();
        if (dialog != null) {
            // A dialog has a window of its own: drawn over the screen, centred.
            View top = dialog.getWindow().getDecorView();
            canvas.translate((view.getWidth() - top.getWidth()) / 2f, (view.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
