package lannetro.in.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import lannetro.in.app.R;

/**
 * Plays one YouTube video, whose id comes in the V_ID extra, in YouTube's embed page.
 */
public class PlayVideoActivity extends AppCompatActivity {

    WebView webView;
    String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        videoId = getIntent().getStringExtra("V_ID");

        webView = (WebView) findViewById(R.id.wv_playvideo);
        // The embed player needs JavaScript, and the client keeps its links inside this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        // The embed player refuses to play when the page request names no referrer, so the app
        // names itself.
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", "https://" + getPackageName());
        webView.loadUrl("https://www.youtube.com/embed/" + videoId, headers);
    }

    @Override
    protected void onPause() {
        // pauses playback while the screen is hidden
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // stops the sound once the screen is closed
        webView.destroy();
        super.onDestroy();
    }
}
