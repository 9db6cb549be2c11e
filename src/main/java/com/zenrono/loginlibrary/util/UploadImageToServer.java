/*
 * Reads the picture file wholly into memory, Base64-encodes it and posts it with its file name; a
 * JSON answer carrying profilePicPath is saved to the stored user. The static taskRunning flag is
 * set in onPreExecute and cleared in onPostExecute, both on the main thread, bracketing the whole
 * upload.
 */
package com.zenrono.loginlibrary.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the user's profile picture (Base64 in the field "image") with the session cookie. The
 * server answers with the picture's new path, which becomes the stored user's profilePicPath;
 * the picture is then marked as uploaded.
 */
public class UploadImageToServer extends AsyncTask<Void, Void, Boolean> {

	public static final String UPLOAD_PROFILE_PIC_URL = "https://service.example/mobile/user/uploadProfilePic";

	/**
	 * True while an upload runs, so screens do not start a second one.
	 */
	public static boolean taskRunning;

	private Context context;
	private String path;

	public UploadImageToServer(Context context, String path) {
		// The application context keeps the task from holding an activity while the upload runs.
		this.context = context.getApplicationContext();
		this.path = path;
	}

	@Override
	protected void onPreExecute() {
		taskRunning = true;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			File file = new File(path);
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("fileName", file.getName()));
			// NO_WRAP gives one line without breaks; the text is four thirds of the file size, so
			// 30000 bytes become 40000 characters.
			pairs.add(new BasicNameValuePair("image", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)));
			String result = new LoginLibUtils().getDataFromWeb(context, UPLOAD_PROFILE_PIC_URL, pairs, 30000L, false, 1);
			// Without an answer nothing is stored and the upload counts as failed.
			if (result == null) {
				return false;
			}
			String profilePicPath = new JSONObject(result).optString("profilePicPath", "");
			// An answer with a missing or empty path also fails, and one that is not JSON throws
			// and ends in false.
			if (profilePicPath.length() == 0) {
				return false;
			}
			// The path is stored before the uploaded flag, so the flag is set only after the path
			// has been saved.
			LoginTask.setParticularDetailOfUser("profilePicPath", profilePicPath, context);
			LoginTask.setUserProfilePicUpload(context, true);
			return true;
		} catch (IOException e) {
			LoginLibUtils.printException(e);
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Cleared whatever the result, so a failed upload can be started again.
		taskRunning = false;
	}
}
