package com.zenrono.videoserver;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zenrono.commonlibrary.R;
import com.zenrono.commonlibrary.objects.VideoData;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
*    This is the activity for the playing Video Gallery Locally on the device.
*
* */
public class LocalVideoGalleryActivity extends Activity{

    /**
     * Zero-based index into videoDatas; the status text shows it plus one.
     */
    private int currentPlayingVideoIndex;
    private VideoView videoView;
    private View previousVideoBtn, nextVideoBtn, reloadVideoGalleryBtn, nextOuterCircle;
    private List<VideoData> videoDatas;

    private TextView statusTxt;

    private int screenHeight;
    private View loadingProgressBar;

    private String bookId, userId, projectId;
    private MediaController mc;

    //Overriding of activity methods starts here
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //requesting to hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //removing the Title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics metrics =  getResources().getDisplayMetrics();
        // Despite the name this holds the width in pixels. Divided by densityDpi below it gives
        // inches, e.g. 480 px at 320 dpi is 1.5, which is under 2.
        screenHeight = metrics.widthPixels;

        //on small screens the status bar is hidden again
        if (((float) screenHeight/(float)getResources().getDisplayMetrics().densityDpi) < 2) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The window features above have to be requested before this call.
        setContentView(R.layout.video_gallery);

        //retriving the extra data feed to this activity
        //i.e. the list of videoData
        videoDatas = (ArrayList<VideoData>) getIntent().getExtras().getSerializable("videoDatas");
        bookId = getIntent().getExtras().getString("bookId");
        userId = getIntent().getExtras().getString("userId");
        projectId = getIntent().getExtras().getString("projectId");

        // Must run after bookId, userId and projectId are read, since it builds both paths from
        // them. It rewrites each entry's image in place, so it must run only once per list.
        getVideoData();

        videoView = (VideoView)findViewById(R.id.videoView);

        statusTxt = (TextView)findViewById(R.id.statusTxt);

        loadingProgressBar = findViewById(R.id.videoViewProgressBar);
        LoginLibUtils.setProgressAnimation(loadingProgressBar);

        videoView.requestFocus();
        setButtonListeners();
        // Buttons and the circle have to be looked up before myPlay, which changes their
        // visibility.
        setCirle();

        //in case only 1 or no video is there than hide the button layout
        if(videoDatas.size() <= 1)
            findViewById(R.id.buttonLayout).setVisibility(View.GONE);

        //in case there are no videos than finish the gallery activity
        if(videoDatas.size() < 1) {
            // Nothing to play; calling myPlay(0) on an empty list would fail on get(0).
            finish();
        }else {
            myPlay(0);
            LoginLibUtils.trackPageView(this, "Video Gallery Play");
        }
    }

    //Overriding of activity methods ends here

    /**
     * This method will update the status text of how many videos are available and progress of video
     */
    private void setStatusText() {
        // For example, index 0 of three videos shows "1/3".
        statusTxt.setText((currentPlayingVideoIndex+1) + "/" + videoDatas.size() );
    }

    /**
     * Updating the xml view to get the reference of circle and storing it in global video to set the properties
     * once the Next and Previous button is clicked
     */
    private void setCirle() {
        nextOuterCircle = findViewById(R.id.nextOuterCircle);
    }

    /**
     * This method will set listeners of all the button and its actions associated with the button
     */
    private void setButtonListeners() {
        previousVideoBtn = findViewById(R.id.previousVideoBtn);
        nextVideoBtn = findViewById(R.id.nextVideoBtn);
        reloadVideoGalleryBtn = findViewById(R.id.reloadVideoGalleryBtn);
        previousVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The circle is cleared only when the move succeeds; the next button clears it on
                // every click.
                if(checkIfVideoExists(currentPlayingVideoIndex-1)) {
                    myPlay(currentPlayingVideoIndex - 1);
                    nextOuterCircle.clearAnimation();
                } else
                    Toast.makeText(LocalVideoGalleryActivity.this, "First Video.", Toast.LENGTH_SHORT).show();
            }
        });

        nextVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                nextOuterCircle.clearAnimation();
                if(checkIfVideoExists(currentPlayingVideoIndex+1))
                    myPlay(currentPlayingVideoIndex + 1);
                else
                    Toast.makeText(LocalVideoGalleryActivity.this, "Last Video.", Toast.LENGTH_SHORT).show();
            }
        });

        // Stays hidden until the last video completes.
        reloadVideoGalleryBtn.setVisibility(View.GONE);
        reloadVideoGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                nextOuterCircle.clearAnimation();
                myPlay(0);
            }
        });

        Path path = new Path();
        path.addCircle(0.0F, 0.0F, 0.0F, Path.Direction.CW);
        float phase = 0.0F;
        PathEffect pe = new DashPathEffect(new float[]{10.0F, 5.0F, 5.0F, 5.0F}, phase);
        Canvas c = new Canvas();
        Paint paint = new Paint();
        paint.setPathEffect(pe);
        paint.setColor(-16711936);
        c.drawPath(path, paint);
    }

    /**
     * Checking if the video is available in the list that is being provided as a parameter in the methods
     * @param videoIndex index in the video list
     * @return true if the index lies inside the list
     */
    private boolean checkIfVideoExists(int videoIndex) {
        // Valid indexes run from 0 to size - 1.
        if(videoIndex >= 0 && videoIndex < videoDatas.size())
            return true;
        else
            return false;
    }

    private void getVideoData() {
        String downloadedFilePath = FileUtils.getRootPathOfChapter(this, bookId);
        downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(downloadedFilePath);

        String subFoldersPath = downloadedFilePath + "/videos/";
        String webpath = "http://content.example/user_files/"+ userId + "/"+ projectId + "/videos/";

        for(VideoData videoPopUpData : videoDatas) {
            // A complete URL is streamed as given. Otherwise the image name is looked up in the
            // chapter's videos folder and falls back to the web path.
            if(videoPopUpData.isCompleteUrlAvailable()) {
                videoPopUpData.setAvailableLocally(false);
            }
            else {
                File f = new File(subFoldersPath + videoPopUpData.getImage());
                if(f.exists()) {
                    // From here on, image holds a full path or URL, and isAvailableLocally picks
                    // setVideoPath or setVideoURI in myPlay.
                    videoPopUpData.setImage(subFoldersPath + videoPopUpData.getImage());
                    videoPopUpData.setAvailableLocally(true);
                } else {
                    videoPopUpData.setImage( webpath + videoPopUpData.getImage());
                    videoPopUpData.setAvailableLocally(false);
                }
            }
        }
    }

    /**
     * Counts retries after playback errors. It is reset only when the error handler gives up.
     */
    private int errorCount = 0;

    /**
     * This method will play the video at the given index of the list, from the local file
     * if it is available there, otherwise from the web.
     * @param - currentVideoIndex, the index of the video to play
     */
    private void myPlay(int currentVideoIndex) {
        // The blinking circle from a previous completion is hidden on every new play.
        nextOuterCircle.setVisibility(View.GONE);
        currentPlayingVideoIndex = currentVideoIndex;
        setStatusText();
        VideoDecoder.context = this;

        // On the last video the next button is hidden. Reload keeps its current state and is shown
        // when that video completes.
        if(currentPlayingVideoIndex + 1 == videoDatas.size())
            nextVideoBtn.setVisibility(View.GONE);
        else {
            nextVideoBtn.setVisibility(View.VISIBLE);
            reloadVideoGalleryBtn.setVisibility(View.GONE);
        }

        VideoData videoData = videoDatas.get(currentPlayingVideoIndex);

        try {
            // The controller is detached and recreated lazily on the first touch, so the previous
            // video's controller is not left on screen.
            videoView.setMediaController(null);
            if(mc != null) {
                mc.hide();
                mc = null;
            }
            videoView.requestFocus();

            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    // Only the first ACTION_DOWN builds the controller. Once it is attached,
                    // returning false leaves later touches to the VideoView.
                    if (arg1.getAction() == MotionEvent.ACTION_DOWN && mc == null) {
                        mc = new MediaController(LocalVideoGalleryActivity.this);
                        videoView.setMediaController(mc);
                        mc.show();
                        return true;
                    }
                    return false;
                }
            });
            // The spinner is shown until onPrepared hides it.
            videoView.setVisibility(View.GONE);
            loadingProgressBar.setVisibility(View.VISIBLE);

            if(videoData.isAvailableLocally())
                videoView.setVideoPath(videoData.getImage());
            else
                videoView.setVideoURI(Uri.parse(videoData.getImage()));
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(currentPlayingVideoIndex + 1 == videoDatas.size()) {
                        nextVideoBtn.setVisibility(View.GONE);
                        reloadVideoGalleryBtn.setVisibility(View.VISIBLE);

                    }
                    // The circle around the next button blinks after every completion, including
                    // the last video.
                    animateCircle();
                }
            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    loadingProgressBar.setVisibility(View.GONE);
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Retries while the count is 0 to 3, so four retries are made and the fifth
                    // error shows the message.
                    if(errorCount <= 3) {
                        errorCount++;
                        // Replays the same index, which registers all the listeners again.
                        myPlay(currentPlayingVideoIndex);
                    } else {
                        errorCount = 0;
                        LoginLibUtils.showToastInCenter(LocalVideoGalleryActivity.this, "Unable to load video. Please try again later.");
                    }
                    // Returning true marks the error as handled. The VideoView then shows no error
                    // dialog of its own and does not call the completion listener.
                    return true;
                }
            });

            videoView.setVisibility(View.VISIBLE);
            videoView.start();
        } catch(Exception e) {

            LoginLibUtils.printException(e);
        }
    }

    /**
     * This method will set the circle animation which will be homed around the next button
     */
    private void animateCircle() {
        Animation anim = new AlphaAnimation(1.0F, 0.0F); //fading from fully visible to invisible
        // Each fade takes 500 ms, and REVERSE fades back in, so one full blink takes 1 s.
        anim.setDuration(500); //You can manage the time of the blink with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE); //Repeat animation infinitely
        anim.setRepeatMode(Animation.REVERSE); //Reverse animation at the end so the image will fade in again
        nextOuterCircle.setVisibility(View.VISIBLE);
        // Keeps blinking until a button click clears the animation or myPlay hides the circle.
        nextOuterCircle.startAnimation(anim);
    }

    //Overriding of Activitiy Methods starts here
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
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
