package jp.valdelix.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * The ad movie screen: plays the "movie_url" of the "videoQuery" extra (the query of a
 * valdelix://ext-app/movie link) in a VideoView with play controls, at once when "autoPlay" is set. When the movie
 * ends or the back key is pressed the screen ends, giving the request code back to the caller's
 * onActivityResult.
 */
public class ExpandableActivity extends Activity {
    public VideoView videoView;
    public int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to 0 when the caller gives no code; it is handed back unchanged on close.
        requestCode = intent.getIntExtra("requestCode", 0);
        videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        String query = intent.getStringExtra("videoQuery");
        String movieUrl = query == null ? null : Uri.parse("movie://?" + query).getQueryParameter("movie_url");
        // Set before the movie is loaded, so even a very short movie ends the screen.
        videoView.setOnCompletionListener(player -> close());
        // With no movie URL the screen stays empty until the back key is pressed.
        if (movieUrl != null) {
            videoView.setVideoURI(Uri.parse(movieUrl));
            if (intent.getBooleanExtra("autoPlay", false)) {
                videoView.start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        Intent data = new Intent();
        data.putExtra("requestCode", requestCode);
        data.putExtra("sdktype", getIntent().getStringExtra("sdktype"));
        // RESULT_OK both when the movie ends and on the back key.
        setResult(RESULT_OK, data);
        finish();
    }
}
