package com.zenrono.videoserver;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenrono.loginlibrary.common.LoginLibUtils;

/*
*    This is the Activity of the Local Video Plugin.
* It starts a local server for the given video file and plays the file
* through that server.
*
* */
public class LocalVideoActivity extends Activity {

    VideoView videoView;
    private MyServer mServer;

    //Overriding of activity methods starts here
	/**
     * Called when activity is created. Initialize all global values UI and
     * local server
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        // Orientation and window flags are set before any content is added; the no-title feature
        // in particular has to be requested before setContentView or the framework throws.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoView = new VideoView(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(lp);
        setContentView(videoView);

        Bundle localVideoBundle = getIntent().getExtras();
        // The launching intent has to carry the local file path under the "path" extra.
        String path = localVideoBundle.getString("path");
        myPlay(path);
        LoginLibUtils.trackPageView(this, "Video Play");
    }

    /**
     * This method will start the server and will feed the local video file path to the local host server
     * And then start the media player of The Android.
     * @param - path, the local path of the file to play local mp4 file
     */
    private void myPlay(String path) {
        VideoDecoder.context = this;
        try
        {
            mServer = new MyServer();
        }
        catch(Exception e)
        {
            LoginLibUtils.printException(e);
        }
        try{
            // The server is started before its URL is handed to the VideoView, so the player's
            // first request reaches a running server.
            mServer.start();
            String url = mServer.getURL(path);
            MediaController mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);
            videoView.requestFocus();
            videoView.setVideoPath(url);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Playback has ended, so the server is no longer needed; onDestroy stops it as
                    // well.
                    mServer.stop();
                }
            });
            videoView.start();
        }catch(Exception e){
            LoginLibUtils.printException(e);
        }
    }
    @Override
    protected void onPause() 
    {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // Stops the local server so it does not keep running after the activity is gone.
        mServer.stop();
        super.onDestroy();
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
