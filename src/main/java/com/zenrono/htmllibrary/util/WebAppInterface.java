/*
 * Receives callbacks from JavaScript running in a WebView, parses the JSON string each call
 * passes, and forwards the media objects it builds to the hosting activity. The Context given at
 * construction decides where results go: each method checks its runtime type, calls that
 * activity's handler, and does nothing for any other context. Malformed JSON or missing keys raise
 * JSONException, which is logged through LoginLibUtils.printException, and then no handler is
 * called.
 */
package com.zenrono.htmllibrary.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.commonlibrary.objects.VideoData;
import com.zenrono.htmllibrary.TestExplanationActivity;
import com.zenrono.htmllibrary.TestStarterKitActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface {

    private Context context;
    public WebAppInterface(Context context) {
        this.context = context;
    }

    /**
     * Only the first array element is read. An empty array, or one whose first element lacks image
     * or caption, throws and is logged.
     */
    @JavascriptInterface
    public void imageClicked(String string) {
        try {
            JSONArray jaSingle =new JSONArray (string);
            ImageData imageData = new ImageData();
            JSONObject singleImage = null;

            singleImage = jaSingle.getJSONObject(0);
            imageData.setImage(singleImage.getString("image"));
            imageData.setCaption(singleImage.getString("caption"));
            if(context instanceof TestStarterKitActivity)
                ((TestStarterKitActivity) context).imageInteractiveObjectClicked(imageData);
            else if(context instanceof TestExplanationActivity)
                ((TestExplanationActivity) context).imageInteractiveObjectClicked(imageData);
        } catch (JSONException e) {
           LoginLibUtils.printException(e);
        }
    }

    @JavascriptInterface
    public void videoGalleryClicked(String string){
        try {
            JSONArray ja = new JSONArray(string);
            ArrayList<VideoData> videoList = new ArrayList<VideoData>();
            for(int i=0; i < ja.length(); i++ ){
                VideoData videoData = new VideoData();
                JSONObject photos = ja.getJSONObject(i);
                videoData.setImage(photos.getString("video"));
                videoData.setCaption(photos.getString("caption"));
                // Only the presence of a complete key matters, not its value; it marks the entry
                // as not stored locally and as having a full URL.
                if(photos.has("complete")) {
                    videoData.setAvailableLocally(false);
                    videoData.setCompleteUrlAvailable(true);
                }
                videoList.add(videoData);
            }
            // Unlike imageClicked, only TestExplanationActivity receives the list, and one
            // malformed element aborts the whole gallery.
            if(context instanceof TestExplanationActivity)
                ((TestExplanationActivity) context).videoGalleryInteractiveObjectClicked(videoList);

        } catch (JSONException e) {
            LoginLibUtils.printException(e);
        }
    }

}
