/*
 * Sets up a full-screen landscape window, attaches a MediaController and an error handler to the
 * layout's VideoView, starts streaming the path passed in the intent and records a page view;
 * onPause pauses playback.
 */
package com.zenrono.videoserver;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.zenrono.android.coursestore.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

/*
*    Plays a video streamed from its server address ("path"), full screen in landscape.
* */
public class ServerVideoActivity extends Activity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Must come before setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video);
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The player's what code goes into the message so errors can be told apart.
                Toast.makeText(ServerVideoActivity.this, getString(R.string.error_player, "" + what),
                        Toast.LENGTH_LONG).show();
                finish();
                // Returning true marks the error handled, so VideoView shows no dialog of its own
                // and calls no completion listener.
                return true;
            }
        });
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.requestFocus();
        videoView.start();
        LoginLibUtils.trackPageView(this, "Server Video Play");
    }

    @Override
    protected void onPause() {
        // Paused before super.onPause so sound stops as the activity leaves the screen.
        videoView.pause();
        super.onPause();
    }
}
