/*
 * Loads a book's interactive-object layout from a JSON text file under the chapter's root folder
 * and turns it into a JsonBookData with one JsonPageData per page. getBookData reads the whole
 * file into one string and walks a two-level array: pages, then object descriptors. It hands each
 * descriptor to getObject, which picks a class from the "type" string and then fills shared
 * geometry and type-specific "metaData" fields. A static counter shared by both methods gives
 * objects ids that restart at 0 on each non-empty page. Descriptors that cannot be built are
 * dropped, while file or top-level JSON failures make the whole result null.
 */
package com.zenrono.commonlibrary.utils;

import android.content.Context;

import com.zenrono.commonlibrary.objects.AddLinkInteractiveObject;
import com.zenrono.commonlibrary.objects.FlipCardInteractiveObject;
import com.zenrono.commonlibrary.objects.HTMLInteractiveObject;
import com.zenrono.commonlibrary.objects.HighlightInteractiveObject;
import com.zenrono.commonlibrary.objects.HtmlAssessmentInteractiveObject;
import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.commonlibrary.objects.ImageGalleryInteractiveObject;
import com.zenrono.commonlibrary.objects.InteractiveObject;
import com.zenrono.commonlibrary.objects.InteractiveObjectConstants.Type;
import com.zenrono.commonlibrary.objects.JumpToInteractiveObject;
import com.zenrono.commonlibrary.objects.ReferenceInteractiveObject;
import com.zenrono.commonlibrary.objects.SingleInteractiveObject;
import com.zenrono.commonlibrary.objects.VideoInteractiveObject;
import com.zenrono.commonlibrary.objects.YouTubeVideoInteractiveObject;
import com.zenrono.commonlibrary.page.data.JsonBookData;
import com.zenrono.commonlibrary.page.data.JsonPageData;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class is used without an instance, and a parse depends on the
 * process-wide counter below.
 */
public class BookJsonParser {

	/**
	 * Holds the next id to hand out. getObject reads and increments it, and getBookData resets it
	 * after each non-empty page, so a page with three good objects gets ids 0, 1 and 2.
	 */
	private static int interactiveObjectId=0;
	/**
	 * Returns the book with pages in file order, empty pages included. Returns null on an
	 * unreadable file or on malformed page-level JSON. An unknown object type only skips that
	 * object.
	 */
	public static JsonBookData getBookData(String bookId, Context context) {
		JsonBookData bookJsonData=null;
		 
		// Resolve the unzipped root path of the chapter
		String downloadedFilePath = FileUtils.getRootPathOfChapter(context,
				bookId);
		// The JSON path is built from the result of this second step, not from the first helper's
		// path.
		downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(downloadedFilePath);
		// Add the path of Json path
		String jsonPath = downloadedFilePath + "/json/JsonFile2.txt";
		try {
			// Created before reading, so a top-level empty array still yields an empty book rather
			// than null.
			bookJsonData = new JsonBookData();
	    	BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(jsonPath))));
			StringBuffer sb = new StringBuffer("");
			String line;
			while ((line = in.readLine()) != null) {
				// readLine strips line terminators. Valid JSON only uses them as whitespace
				// between tokens, so the joined string parses to the same structure.
				sb.append(line);
			}
			in.close();
			String result = sb.toString(); 

			// reading json data from json string
			JSONArray jsonObjectArray = new JSONArray(result);

			// An array with no pages skips the loop and leaves the book's own list untouched.
			if (jsonObjectArray.length() > 0) {
				// Appends to the list the book already holds; setBookData below stores that same
				// list back.
				List<JsonPageData> pageData = bookJsonData.getBookData();
				for (int i = 0; i< jsonObjectArray.length(); i++) {
					// Each top-level element must itself be an array. Anything else throws
					// JSONException and the whole book becomes null.
					JSONArray opageArray = jsonObjectArray.getJSONArray(i);
					JsonPageData bookObject= new JsonPageData();
					List<InteractiveObject> interactiveObjectList = bookObject.getInteractiveObjects();
					if (opageArray.length() > 0) {
						for (int j = 0; j < opageArray.length(); j++) {
							JSONObject interactiveobj= opageArray.getJSONObject(j);
							// A descriptor without "type" throws here and aborts the whole parse.
							// Errors inside getObject only drop that one object.
							String type= interactiveobj.getString("type");
							InteractiveObject  interactiveObject = getObject(type,interactiveobj);
							// Null means the type was unrecognised or one of its fields could not
							// be read.
							if(interactiveObject != null){
							interactiveObjectList.add(interactiveObject);
							}
						}
						bookObject.setInteractiveObjects(interactiveObjectList);
						// Reset after the page so the next page numbers its objects from 0 again.
						interactiveObjectId=0;
					}
					// Added even when the page array is empty, so list index matches the page's
					// position in the file.
					pageData.add(bookObject);
				}
			    bookJsonData.setBookData(pageData);
				}
		}
		catch (JSONException e) {
			LoginLibUtils.printException(e);
			bookJsonData = null;
		} catch (FileNotFoundException e) {
			LoginLibUtils.printException(e);
			bookJsonData = null;
		} catch (IOException e) {
			LoginLibUtils.printException(e);
			bookJsonData = null;
		}
		return bookJsonData;
	}

	/**
	 * Builds one object in two steps: choose a class from the case-insensitive type name, then
	 * copy fields. Returns null for an unrecognised name, or when any required key is missing or
	 * has an unusable value.
	 */
	private static InteractiveObject getObject(String type,JSONObject data) {
		// This initial instance is replaced in every matching branch; an unmatched name returns
		// before it is used.
		InteractiveObject interactiveObject = new VideoInteractiveObject();
		if(type.equalsIgnoreCase("Reference")){
			interactiveObject = new ReferenceInteractiveObject();
		}else if(type.equalsIgnoreCase("video")){
			interactiveObject = new VideoInteractiveObject();
		}else if(type.equalsIgnoreCase("htmliframe")){
			interactiveObject = new HTMLInteractiveObject();
		}else if(type.equalsIgnoreCase("AddLink")){
			interactiveObject = new AddLinkInteractiveObject();
		}else if(type.equalsIgnoreCase("FlipCard")){
			interactiveObject = new FlipCardInteractiveObject();
		}else if(type.equalsIgnoreCase("Single")){
			interactiveObject =new SingleInteractiveObject();
		}else if(type.equalsIgnoreCase("YVideo")){
			interactiveObject =new YouTubeVideoInteractiveObject();
		}else if(type.equalsIgnoreCase("ImageGallery")){
			interactiveObject = new ImageGalleryInteractiveObject();
		}else if(type.equalsIgnoreCase("htmlAssessment")){
			interactiveObject = new HtmlAssessmentInteractiveObject();
		}else if(type.equalsIgnoreCase("jump")){
			interactiveObject = new JumpToInteractiveObject();
		}else if(type.equalsIgnoreCase("highlight")){
			interactiveObject = new HighlightInteractiveObject();
		}else {
			return null;
		}
		
		// Every recognised type needs x, y, w, h, page_id, is_asset and metaData. Any one missing
		// ends in the catch below.
		try {
			// The id is assigned before any field is read, so an object that fails later still
			// uses up a number and the next object gets the following id.
			interactiveObject.setInteractiveObjectId(interactiveObjectId);
			interactiveObjectId++;
			// Coordinates and size are read as doubles and narrowed to float.
			interactiveObject.setxPosition((float)data.getDouble("x"));
			interactiveObject.setyPosition((float)data.getDouble("y"));
			interactiveObject.setWidth((float)data.getDouble("w"));
			interactiveObject.setHeight((float)data.getDouble("h"));
			interactiveObject.setPageId(data.getInt("page_id"));
			// Only the string value "1" marks an asset; "0", "true" or any other text gives false.
			if(data.getString("is_asset").equals("1")){
				interactiveObject.setAsset(true);
			}else{
				interactiveObject.setAsset(false);
			}
			JSONObject metaObject = data.getJSONObject("metaData");
			// Branches on the created object's getType() and casts to the class chosen for that
			// type name above.
			if(interactiveObject.getType() == Type.HTML){
				HTMLInteractiveObject htmlInteractiveObject = (HTMLInteractiveObject) interactiveObject;
				// The stored link is URL-decoded through getLink.
				htmlInteractiveObject.setLink(getLink(metaObject.getString("link")));
				htmlInteractiveObject.setBgColor(metaObject.getString("bgColor") != null ? metaObject.getString("bgColor") : "red");
				// "hide" in any letter case turns the icon off. Otherwise iconImg is used if
				// present, else a fixed default name for this kind of object.
				if(metaObject.getString("iconShowFlag").equalsIgnoreCase("hide")){
					htmlInteractiveObject.setIconShowFlag(false);
				}else{
					htmlInteractiveObject.setIconShowFlag(true);
					if(metaObject.has("iconImg")){
						// Drops the last dot and everything after it, then turns hyphens into
						// underscores. For example, "play-btn.v2.png" becomes "play-btn.v2" and
						// then "play_btn.v2".
						htmlInteractiveObject.setIconImg(metaObject.getString("iconImg").replaceAll("\\.[^.]*$", "").replaceAll("-", "_"));
					}else{
						htmlInteractiveObject.setIconImg("htmliframe_center_icon");
					}
				}
				// posData is required here; a missing key drops the whole object.
				htmlInteractiveObject.setPosData(metaObject.getString("posData"));
				htmlInteractiveObject.setBgColor(metaObject.getString("bgColor"));
				return htmlInteractiveObject;
			}else if(interactiveObject.getType() == Type.Video){
				VideoInteractiveObject videoInteractiveObject = (VideoInteractiveObject) interactiveObject;
				// Title, description, pos, bgColor, video, iconShowFlag and iconMaxWidth are all
				// required for this branch.
				videoInteractiveObject.setVideoTitle(metaObject.getString("videoTitle"));
				videoInteractiveObject.setVideoDesc(metaObject.getString("videoDesc"));
				videoInteractiveObject.setPos(metaObject.getString("pos"));
				videoInteractiveObject.setBgColor(metaObject.getString("bgColor") != null ? metaObject.getString("bgColor") : "red");
				videoInteractiveObject.setVideo(metaObject.getString("video"));
				if(metaObject.getString("iconShowFlag").equalsIgnoreCase("hide")){
					videoInteractiveObject.setIconShowFlag(false);
				}else{
					videoInteractiveObject.setIconShowFlag(true);
					if(metaObject.has("iconImg")){
						videoInteractiveObject.setIconImg(metaObject.getString("iconImg").replaceAll("\\.[^.]*$", "").replaceAll("-", "_"));
					}else{
						videoInteractiveObject.setIconImg("video_center_icon");
					}
				}
				// Read as a double and narrowed to float; a missing value drops the video object.
				videoInteractiveObject.setIconMaxWidth((float)metaObject.getDouble("iconMaxWidth"));
				return videoInteractiveObject;
			}else if(interactiveObject.getType() == Type.Reference){
				ReferenceInteractiveObject referenceInteractiveObject = (ReferenceInteractiveObject) interactiveObject;
				// htmlData is stored as given, with no decoding.
				referenceInteractiveObject.setHtmlData(metaObject.getString("htmlData"));
				if(metaObject.getString("iconShowFlag").equalsIgnoreCase("hide")){
					referenceInteractiveObject.setIconShowFlag(false);
				}else{
					referenceInteractiveObject.setIconShowFlag(true);
				if(metaObject.has("iconImg")){
					referenceInteractiveObject.setIconImg(metaObject.getString("iconImg").replaceAll("\\.[^.]*$", "").replaceAll("-", "_"));
				}else{
					referenceInteractiveObject.setIconImg("reference_center_icon");
				}
				}
				referenceInteractiveObject.setPos(metaObject.getString("pos"));
				referenceInteractiveObject.setBgColor(metaObject.getString("bgColor") != null ? metaObject.getString("bgColor") : "red");
				return referenceInteractiveObject;
			}else if(interactiveObject.getType() == Type.AddLink){
				AddLinkInteractiveObject addLinkInteractiveObject = (AddLinkInteractiveObject) interactiveObject;
				// Decoded like the HTML branch's link.
				addLinkInteractiveObject.setLink(getLink(metaObject.getString("link")));
				if(metaObject.getString("iconShowFlag").equalsIgnoreCase("hide")){
					addLinkInteractiveObject.setIconShowFlag(false);
				}else{
					addLinkInteractiveObject.setIconShowFlag(true);
				if(metaObject.has("iconImg")){
					addLinkInteractiveObject.setIconImg(metaObject.getString("iconImg").replaceAll("\\.[^.]*$", "").replaceAll("-", "_"));
				}else{
					addLinkInteractiveObject.setIconImg("link_center_icon");
				}
				}
				addLinkInteractiveObject.setPos(metaObject.getString("pos"));
				addLinkInteractiveObject.setBgColor(metaObject.getString("bgColor") != null ? metaObject.getString("bgColor") : "red");
				return addLinkInteractiveObject;
			}else if(interactiveObject.getType() == Type.FlipCard){
				FlipCardInteractiveObject flipCardInteractiveObject = (FlipCardInteractiveObject) interactiveObject;
				// Question and answer text are both required and stored as given.
				flipCardInteractiveObject.setQues(metaObject.getString("ques"));
				flipCardInteractiveObject.setAns(metaObject.getString("ans"));
				if(metaObject.getString("iconShowFlag").equalsIgnoreCase("hide")){
					flipCardInteractiveObject.setIconShowFlag(false);
				}else{
					flipCardInteractiveObject.setIconShowFlag(true);
				if(metaObject.has("iconImg")){
					flipCardInteractiveObject.setIconImg(metaObject.getString("iconImg").replaceAll("\\.[^.]*$", "").replaceAll("-", "_"));
				}else{
					flipCardInteractiveObject.setIconImg("flipcard_center_icon");
				}
				}
				flipCardInteractiveObject.setPos(metaObject.getString("pos"));
				flipCardInteractiveObject.setBgColor(metaObject.getString("bgColor") != null ? metaObject.getString("bgColor") : "red");
				return flipCardInteractiveObject;
			}else if(interactiveObject.getType() == Type.YVideo){
				YouTubeVideoInteractiveObject youtubeVideointeractiveObject = (YouTubeVideoInteractiveObject) interactiveObject;
				youtubeVideointeractiveObject.setVideoTitle(metaObject.getString("videoTitle"));
				youtubeVideointeractiveObject.setVideoDesc(metaObject.getString("videoDesc"));
				youtubeVideointeractiveObject.setPos(metaObject.getString("pos"));
				youtubeVideointeractiveObject.setBgColor(metaObject.getString("bgColor") != null ? metaObject.getString("bgColor") : "red");
				// videoId goes through getLink, so a percent-encoded value is stored decoded.
				youtubeVideointeractiveObject.setYouTubeUrl(getLink(metaObject.getString("videoId")));
				if(metaObject.getString("iconShowFlag").equalsIgnoreCase("hide")){
					youtubeVideointeractiveObject.setIconShowFlag(false);
				}else{
					youtubeVideointeractiveObject.setIconShowFlag(true);
				 if(metaObject.has("iconImg")){
					youtubeVideointeractiveObject.setIconImg(metaObject.getString("iconImg").replaceAll("\\.[^.]*$", "").replaceAll("-", "_"));
				 }else {
					 youtubeVideointeractiveObject.setIconImg("yvideo_center_icon");
				 }
				}
				return youtubeVideointeractiveObject;
			}else if(interactiveObject.getType() == Type.Single){
				SingleInteractiveObject singleObject = (SingleInteractiveObject) interactiveObject;
				// caption, pos, bgColor and image are all required for this branch.
				singleObject.setCaption(metaObject.getString("caption"));
				singleObject.setPos(metaObject.getString("pos"));
				singleObject.setBgColor(metaObject.getString("bgColor") != null ? metaObject.getString("bgColor") : "red");
				singleObject.setImage(metaObject.getString("image"));
				if(metaObject.getString("iconShowFlag").equalsIgnoreCase("hide")){
					singleObject.setIconShowFlag(false);
				}else{
					singleObject.setIconShowFlag(true);
				 if(metaObject.has("iconImg")){
					 singleObject.setIconImg(metaObject.getString("iconImg").replaceAll("\\.[^.]*$", "").replaceAll("-", "_"));
				 }else{
					 singleObject.setIconImg("image_center_icon");
				 }
				}
				return singleObject;
			}else if(interactiveObject.getType() == Type.ImageGallery){
				ImageGalleryInteractiveObject imageGalleryInteractiveObject = (ImageGalleryInteractiveObject) interactiveObject;
				imageGalleryInteractiveObject.setCaption(metaObject.getString("caption"));
				imageGalleryInteractiveObject.setPos(metaObject.getString("pos"));
				imageGalleryInteractiveObject.setBgColor(metaObject.getString("bgColor") != null ? metaObject.getString("bgColor") : "red");
				// Each gallery entry needs both caption and image. One bad entry throws and drops
				// the whole gallery object.
				JSONArray imageDataArray = metaObject.getJSONArray("imageData");
				ArrayList<ImageData> imageDataObject = new ArrayList<ImageData>();
				for(int index=0 ; index <imageDataArray.length(); index++){
					JSONObject obj = imageDataArray.getJSONObject(index);
					ImageData data1 = new ImageData();
					data1.setCaption(obj.getString("caption"));
					data1.setImage(obj.getString("image"));
					imageDataObject.add(data1);
				}
				imageGalleryInteractiveObject.setImageDatas(imageDataObject);
				// Read from its own key rather than from the number of entries parsed above.
				imageGalleryInteractiveObject.setImageCount(metaObject.getInt("imgCount"));
				if(metaObject.getString("iconShowFlag").equalsIgnoreCase("hide")){
					imageGalleryInteractiveObject.setIconShowFlag(false);
				}else{
					imageGalleryInteractiveObject.setIconShowFlag(true);
				if(metaObject.has("iconImg")){
					imageGalleryInteractiveObject.setIconImg(metaObject.getString("iconImg").replaceAll("\\.[^.]*$", "").replaceAll("-", "_"));
				}else{
					imageGalleryInteractiveObject.setIconImg("imagegallery_center_icon");
				}
				}
				return imageGalleryInteractiveObject;
			}else if(interactiveObject.getType() == Type.HTMLAssessment){
				HtmlAssessmentInteractiveObject htmlassessmentInteractiveObject = (HtmlAssessmentInteractiveObject) interactiveObject;
				htmlassessmentInteractiveObject.setCaption(metaObject.getString("caption"));
				htmlassessmentInteractiveObject.setDescription(metaObject.getString("description"));
				htmlassessmentInteractiveObject.setBgColor(metaObject.getString("bgColor") != null ? metaObject.getString("bgColor") : "red");
				// assetId must be readable as an int, and htmlFileName and posData must be
				// present.
				htmlassessmentInteractiveObject.setAssetId(metaObject.getInt("assetId"));
				htmlassessmentInteractiveObject.setHtmlFileName(metaObject.getString("htmlFileName"));
				htmlassessmentInteractiveObject.setPosData(metaObject.getString("posData"));
				if(metaObject.getString("iconShowFlag").equalsIgnoreCase("hide")){
					htmlassessmentInteractiveObject.setIconShowFlag(false);
				}else{
					htmlassessmentInteractiveObject.setIconShowFlag(true);
				 if(metaObject.has("iconImg")){
					 htmlassessmentInteractiveObject.setIconImg(metaObject.getString("iconImg").replaceAll("\\.[^.]*$", "").replaceAll("-", "_"));
				 }else{
					 htmlassessmentInteractiveObject.setIconImg("assessment_center_icon");
				 }
				}
				return htmlassessmentInteractiveObject;
			}else if(interactiveObject.getType() == Type.JUMP){
				JumpToInteractiveObject jumptointeractiveObject = (JumpToInteractiveObject) interactiveObject;
				// The target page number must be readable as an int.
				jumptointeractiveObject.setPageNum(metaObject.getInt("pageNum"));
				jumptointeractiveObject.setPos(metaObject.getString("pos"));
				jumptointeractiveObject.setBgColor(metaObject.getString("bgColor") != null ? metaObject.getString("bgColor") : "red");
				if(metaObject.getString("iconShowFlag").equalsIgnoreCase("hide")){
					jumptointeractiveObject.setIconShowFlag(false);
				}else{
					jumptointeractiveObject.setIconShowFlag(true);
				if(metaObject.has("iconImg")){
					jumptointeractiveObject.setIconImg(metaObject.getString("iconImg").replaceAll("\\.[^.]*$", "").replaceAll("-", "_"));
				}else{
					jumptointeractiveObject.setIconImg("jump_center_icon");
				}
				}
				return jumptointeractiveObject;
			}else if(interactiveObject.getType() == Type.Highlight){
				HighlightInteractiveObject highlightInteractiveObject = (HighlightInteractiveObject) interactiveObject;
				highlightInteractiveObject.setMetaX((float)metaObject.getDouble("x"));
				highlightInteractiveObject.setMetaY((float)metaObject.getDouble("y"));
				highlightInteractiveObject.setMetaWidth((float)metaObject.getDouble("width"));
				highlightInteractiveObject.setMetaHeight((float)metaObject.getDouble("height"));
				return highlightInteractiveObject;
			}else{
				return null;
			}	
		} catch (Exception e) {
			LoginLibUtils.printException(e);
			LoginLibUtils.printException(e);
		}
		return null;
	}
	
	/**
	 * The one-argument URLDecoder.decode uses the platform default charset and turns "+" and "%20"
	 * into spaces, so "a%2Fb+c" becomes "a/b c". A malformed escape throws
	 * IllegalArgumentException, which getObject's catch turns into a dropped object.
	 */
	private static String getLink(String data){
		return URLDecoder.decode(data);
	}
	
}
