/*
 * Overrides a single method of Robolectric's request shadow; every other request call keeps the
 * inherited behaviour, and the override itself hands over to it when the app targets Q or later.
 */
package com.zenrono.reader.customs;

import android.app.DownloadManager;
import android.os.Build;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * Robolectric's DownloadManager.Request shadow takes only the standard public folders from API 29
 * on, as the platform does for apps that target API 29 or later. This app targets 22 and keeps the
 * legacy external storage, where the platform makes any folder (the chapters go to
 * Android/data/<package>): this shadow does that for such an app and leaves the rest as it was.
 * Used with @Config(shadows = LegacyStorageDownloadRequest.class).
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageDownloadRequest extends ShadowDownloadManager.ShadowRequest {

	/**
	 * The real Request being shadowed; returning it keeps the builder-style chaining that callers
	 * rely on.
	 */
	@RealObject
	private DownloadManager.Request request;

	@Override
	@Implementation
	protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath)
			throws Exception {
		// The target SDK is read from the running application at call time, so a test
		// configuration that raises it gets the inherited behaviour.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
			return super.setDestinationInExternalPublicDir(dirType, subPath);
		}
		// The platform's folder: dirType below external storage (Robolectric's shadow would take an absolute
		// dirType, such as the app's "/Android/data/<package>", as the machine's own folder).
		File folder = new File(Environment.getExternalStorageDirectory(), dirType);
		// isDirectory is checked first so that an existing folder is reused; a false result from
		// mkdirs then means the folder could not be created.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IllegalStateException("Unable to create directory: " + folder.getAbsolutePath());
		}
		// Records folder plus subPath as the request's destination, which SystemDownloads later
		// reads through getDestination and writes to.
		setDestinationFromBase(folder, subPath);
		return request;
	}
}
