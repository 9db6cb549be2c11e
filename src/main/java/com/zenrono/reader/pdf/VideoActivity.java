/*
 * Plays a video named in the launching intent's extras. A "videoPath" extra is played in place
 * with media controls. Otherwise the "videoURL" extra is appended to a web address and handed to
 * an external viewer, after which this activity finishes. With no intent or no extras it only
 * shows a toast and stays open on the layout. onPause and onResume keep the shared
 * CommonUtils.applicationRunningFlag false while this screen is in the background.
 */
package com.zenrono.reader.pdf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.gs.something.R;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;

public class VideoActivity extends Activity {

    private VideoView videoView;
    private String path = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video);

        final Intent intent = getIntent();
        if (intent != null) {

            final Bundle bundle = intent.getExtras();
            if (bundle != null) {

                videoView = (VideoView) findViewById(R.id.videoView);
                path = bundle.getString("videoPath");
                if (path != null) {

                    videoView.setVideoPath(path);
                    MediaController mediaController = new MediaController(this);
                    videoView.setMediaController(mediaController);
                    videoView.requestFocus();
                    videoView.start();
                    LoginLibUtils.trackPageView(this, "Video Play");

                } else {

                    Intent i1 = new Intent(Intent.ACTION_VIEW);
                    path = bundle.getString("videoURL");
                    // The extra is used as an identifier after a fixed prefix, not as a full
                    // address; a null extra puts the text "null" at the end.
                    String url = "http://www.youtube.com/embed/" + path;
                    i1.setData(Uri.parse(url));
                    startActivity(i1);

                    Intent i2 = new Intent(Intent.ACTION_VIEW);
                    url = "vnd.youtube:" + path;
                    i2.setData(Uri.parse(url));
                    // finish runs right after the viewer is started, so this activity leaves the
                    // back stack once the link opens.
                    finish();

                }
            } else {
                Toast.makeText(this, "No video to play", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(this, "No video to play", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onPause() {
        if (videoView != null) {

            // A finishing activity stops playback and releases the player, while one merely going
            // to the background pauses so playback can resume where it stopped.
            if (this.isFinishing()) {
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        }
        CommonUtils.applicationRunningFlag = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.applicationRunningFlag = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
