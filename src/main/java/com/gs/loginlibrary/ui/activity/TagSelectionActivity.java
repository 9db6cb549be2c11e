/*
 * Runs the screen where a signed-in user picks at least three topic tags and can change their
 * profile picture before moving on to the post-login screen. A presenter streams tag names to a
 * listener, and the listener hands them to the tag view helper on the UI thread. That helper also
 * records which tags are selected, and the Next button reads that list. Picking a picture runs as
 * two chained activity results: the chosen image is copied into a temporary external-storage file,
 * then cropped to a square, then shown, stored and uploaded. Leaving the screen, whether through
 * Next, the presenter closing its connection or destruction, closes the presenter connection.
 */
package com.gs.loginlibrary.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gs.apputil.constants.AppConstants;
import com.gs.apputil.ui.view.GlideCircleTransform;
import com.gs.apputil.util.AnalyticsUtil;
import com.gs.apputil.util.AppUtils;
import com.gs.loginlibrary.model.sharedprefs.LoginLibSharedPrefs;
import com.gs.loginlibrary.presenter.TagSelectionPresenter;
import com.gs.loginlibrary.ui.view.TagViewUtil;
import com.gs.something.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TagSelectionActivity extends Activity {


    /**
     * Built in onCreate before setViews runs, because setTagParentView passes it to the tag view
     * helper.
     */
    private TagSelectionPresenter tagSelectionPresenter;
    private TagViewUtil tagViewUtil;
    /**
     * Guards startPostLoginActvity so the next screen is launched and this one finished only once,
     * even if Next and a closed connection both trigger it.
     */
    private boolean activityKilled = false;
    private View loadingTagsProgressBar;
    public TextView nextTxtView;
    /**
     * Only ever set to false in this class.
     */
    boolean sendOne = false;

    private Bitmap profileBitmap;
    private ImageView profilePicImgView;
    private static final int IMAGE_REQUEST_CODE = 1001;
    public static final int REQUEST_CODE_CROP_IMAGE = 3;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Shared by the pick and crop steps: the picked image is written here, the crop screen is
     * given this path, and the cropped result is decoded from it.
     */
    private File mFileTemp;


    /**
     * Receives presenter callbacks, which may arrive off the UI thread, so view work is posted
     * with runOnUiThread.
     */
    private TagSelectionPresenter.TagSelectionPresenterListener tagSelectionPresenterListener = new TagSelectionPresenter.TagSelectionPresenterListener() {
        @Override
        public void onReceiveMessage(final String[] tags) {
            final int length = tags.length;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The spinner stays up while an empty batch arrives; the tags are still passed
                    // to the helper either way.
                    if (length> 0) {
                        loadingTagsProgressBar.setVisibility(View.GONE);
                    }
                    tagViewUtil.getTextView(tags);
                }
            });
        }

        @Override
        public void onConnectionClosed() {
            // Closing the tag connection ends the screen just as Next does; the activityKilled
            // flag stops a second launch.
            startPostLoginActvity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tags_select_layout);
        AppUtils.setScales(this);
        tagSelectionPresenter = new TagSelectionPresenter(tagSelectionPresenterListener);
        mFileTemp = new File(Environment.getExternalStorageDirectory(),
                TEMP_PHOTO_FILE_NAME);
        setViews();
        LoginLibUtils.trackPageView(this, "Tag Selection Screen");

    }

    /**
     * Order matters: the tag container and its helper must exist before Next, whose click handler
     * reads the helper's selected list.
     */
    private void setViews() {
        setTagParentView();
        setTagsLoadingProgressBar();
        setNextView();
        setProfilePicImgView();
        setProfileNameView();
        setChooseExamTxtView();
    }

    private void setNextView() {
        nextTxtView = (TextView) findViewById(R.id.nextTxtView);
        // Sizes are design pixels times the screen scale factors that AppUtils.setScales set in
        // onCreate.
        int xPadding = (int) (40 * AppConstants.scaleX);
        int yPadding = (int) (26 * AppConstants.scaleY);
        nextTxtView.setPadding(xPadding, yPadding, xPadding, xPadding);
        // Text size is set in inches as scaled pixels divided by horizontal dpi; for example with
        // scaleY 1 and xdpi 320, 36/320 gives 0.1125 inch.
        float smalltextSize = 36 * AppConstants.scaleY;
        float xdpi = getResources().getDisplayMetrics().xdpi;
        float textSizeInInch = smalltextSize/xdpi;
        nextTxtView.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);
        nextTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tagListLength = tagViewUtil.tagsList.size();
                if (tagListLength < 3){
                    LoginLibUtils.showToastInCenter(TagSelectionActivity.this,"Pick atleast 3 topics!");
                } else {
                    String sendText = "";
                    // Joins the selected tags with a leading comma, for example a, b, c becomes
                    // ",a,b,c", and the substring below removes the first comma to give "a,b,c".
                    for (int i = 0; i < tagListLength; i++) {
                        sendText = sendText + "," + tagViewUtil.tagsList.get(i);
                    }
                    if (sendText != null && sendText.length() > 0) {
                        sendText = sendText.substring(1);
                    }
                    // Analytics gets the joined tag names as the label and the helper's selected
                    // count as the value.
                    AnalyticsUtil.trackEvent(TagSelectionActivity.this, "Tag Selection", "Tag Selected",
                            sendText, tagViewUtil.tagSelectedCount);
                    // The connection is closed before leaving, so the presenter's own close
                    // callback meets an already set activityKilled and does nothing more.
                    tagSelectionPresenter.closeConnection();
                    startPostLoginActvity();
                }
            }
        });
    }

    private void startPostLoginActvity() {
        if (!activityKilled) {
            activityKilled = true;
            // Sets the store group id before launching the post-login screen, then finishes this
            // activity so Back does not return to tag selection.
            LoginLibUtils.setGroupId(PostLoginActivity.STORE_GROUP_ID, this);
            Intent loginActivityIntent = new Intent(this, PostLoginActivity.class);
            loginActivityIntent.putExtra("title","Gradestack Store");
            startActivity(loginActivityIntent);
            finish();
        }
    }

    private void setTagParentView() {
        RelativeLayout tagSelectLowerBlock = (RelativeLayout) findViewById(R.id.tagSelectLowerBlock);
        int xPadding = (int) (50 * AppConstants.scaleX);
        tagSelectLowerBlock.setPadding(xPadding, xPadding, xPadding, 3 * xPadding);
        tagViewUtil = new TagViewUtil(this, tagSelectLowerBlock, tagSelectionPresenter);
    }


    private void setProfilePicImgView() {
        profilePicImgView = (ImageView) findViewById(R.id.profilePicImgView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) profilePicImgView.getLayoutParams();
        lp.width = (int) (150 * AppConstants.scaleY);
        lp.height = lp.width;
        lp.topMargin = (int) (70 * AppConstants.scaleY);
         String profilePicPath = LoginLibSharedPrefs.getProfilePicPath(this);
        LoginLibUtils.log("profilePicPath",profilePicPath+"s");
        // With no stored path, the layout's own image stays; otherwise Glide shows the dummy
        // picture while loading or on a null model and crops the result to a circle.
        if (profilePicPath != null)
        Glide.with(this).load(profilePicPath).placeholder(R.drawable.tags_profile_pic_dummy)
                .fallback(R.drawable.tags_profile_pic_dummy)
                .transform( new GlideCircleTransform(this)).into(profilePicImgView);
        profilePicImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A RuntimeException from starting the chooser, such as no app handling the
                // intent, is swallowed so the tap just does nothing.
                try {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent,
                            "Select Picture"), IMAGE_REQUEST_CODE);
                } catch (RuntimeException ex) {

                }
            }
        });
    }

    private void setProfileNameView() {
        TextView profileNameTxtView = (TextView) findViewById(R.id.profileNameTxtView);
        int topPadding = (int) (40 * AppConstants.scaleY);
        profileNameTxtView.setPadding(0, topPadding, 0, 0);
        profileNameTxtView.setText("Hi " + LoginLibSharedPrefs.getName(this) + "!");
        float smalltextSize = 52 * AppConstants.scaleY;
        float xdpi = getResources().getDisplayMetrics().xdpi;
        float textSizeInInch = smalltextSize/xdpi;
        profileNameTxtView.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);
    }

    private void setChooseExamTxtView() {
        TextView chooseExamTxtView = (TextView) findViewById(R.id.chooseExamTxtView);
        int topPadding = (int) (40 * AppConstants.scaleY);
        int bottomPadding = (int) (30 * AppConstants.scaleY);
        chooseExamTxtView.setPadding(0, topPadding, 0, bottomPadding);
        float smalltextSize = 32 * AppConstants.scaleY;
        float xdpi = getResources().getDisplayMetrics().xdpi;
        float textSizeInInch = smalltextSize/xdpi;
        chooseExamTxtView.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);
    }

    private void setTagsLoadingProgressBar() {
        loadingTagsProgressBar = findViewById(R.id.loadingTagsProgressBar);
        loadingTagsProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the temp file reference and asks the crop screen for a 1:1 crop written back to
     * that same path.
     */
    private void startCropImage() {
        mFileTemp = new File(Environment.getExternalStorageDirectory(),
                TEMP_PHOTO_FILE_NAME);
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        LoginLibUtils.log("image path",TEMP_PHOTO_FILE_NAME + "s");
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream; neither stream is closed
     * here, so the caller must close both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick or crop returns at once, before reaching the super call at
        // the end.
        if (resultCode != RESULT_OK) {
            return;
        }

        try {
            switch (requestCode) {
                // The picked image is copied into mFileTemp first so the crop screen can work on a
                // local file.
                case IMAGE_REQUEST_CODE:
                    LoginLibUtils.log("image Changed","sasa");
                    // The content URI from the picker is read through the content resolver and its
                    // bytes overwrite the temp file before cropping starts.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(
                            mFileTemp);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    startCropImage();
                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    // A crop result without an image-path extra is ignored; otherwise the bitmap
                    // is decoded from the temp file.
                    String path = data.getStringExtra("image-path");
                    if (path == null) {
                        return;
                    }
                    if (profileBitmap != null && !profileBitmap.isRecycled()) {
                        profileBitmap = null;
                    }
                    profileBitmap = BitmapFactory.decodeFile(mFileTemp.getPath());

                    // The cropped path is saved in both stores so setProfilePicImgView loads the
                    // new picture next time, then the image view is updated right away.
                    LoginTask.setUserProfilePicPath(this, path);
                    LoginLibSharedPrefs.updateProfilePicPath(this,path);
                    profilePicImgView.setImageBitmap(profileBitmap);
                    String userProfilePicPath = LoginTask.getUserProfilePicPath(this);
                    // Upload only runs when the stored path is non-empty.
                    if (userProfilePicPath.length() > 0)
                            LoginTask.uploadImageToServer(this, userProfilePicPath);


                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the tag connection when the activity goes away by any route.
        tagSelectionPresenter.closeConnection();
    }
}
