/*
 * Bridges a WebView page to Java: methods marked @JavascriptInterface can be called from the
 * page's script with a JSON array string, which they parse into ImageData or VideoData objects.
 * The context given to the constructor is kept in a field.
 */
package com.zenrono.android.starterkit.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.commonlibrary.objects.VideoData;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface {
	 private Context context;

	    /** Instantiate the interface and set the context */
	    public WebAppInterface(Context c) {
	        context = c;
	    }

	    /** Parses the clicked image data sent from the web page */
	    @JavascriptInterface
	    public void imageClicked(String jsonArray) {
	    	try {
				JSONArray array = new JSONArray(jsonArray);
				ImageData imageData = new ImageData();
				// Only the first element is read; an empty array or a missing image or caption key
				// throws JSONException, which is printed and ends the call.
				JSONObject object = array.getJSONObject(0);
				imageData.setImage(object.getString("image"));
				imageData.setCaption(object.getString("caption"));
			} catch (JSONException e) {
				LoginLibUtils.printException(e);
			}
	    }
	    
	    @JavascriptInterface
	    public void videoGalleryClicked(String jsonArray) {
	    	
	    		try {
					JSONArray array = new JSONArray(jsonArray);
					ArrayList<VideoData> imageDatas = new ArrayList<VideoData>();
		    		for(int i = 0; i < array.length(); i++){
		    			VideoData imageData = new VideoData();
		    			JSONObject object = array.getJSONObject(i);
						// Each element needs video and caption keys, and the video value is stored
						// through setImage; a bad element stops the loop there and the error is
						// printed.
						imageData.setImage(object.getString("video"));
						imageData.setCaption(object.getString("caption"));
						imageDatas.add(imageData);
		    		}
				} catch (JSONException e) {
					LoginLibUtils.printException(e);
				}
	    }
}
