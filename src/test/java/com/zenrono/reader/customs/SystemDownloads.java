/*
 * Tests call completeAll repeatedly, polling it until it reports the count they expect. Requests
 * that are already successful or failed are skipped, so each call fetches only the requests still
 * pending. The broadcast id is the id under which the shadow holds the request.
 */
package com.zenrono.reader.customs;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays Android's download service for tests, where DownloadManager is Robolectric's shadow, which
 * only queues requests: fetches each queued request's URL (the backend stand-in, through the hosts
 * file), writes the file at the request's destination, marks it done or failed, and sends
 * DownloadManager.ACTION_DOWNLOAD_COMPLETE as the system does.
 */
public final class SystemDownloads {

	/**
	 * Only static helpers; no instances.
	 */
	private SystemDownloads() {
	}

	/** Completes every queued request; returns how many were fetched successfully. */
	public static int completeAll(Context context) throws IOException {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = Shadows.shadowOf(downloadManager);
		int done = 0;
		int seen = 0;
		// Ids are tried upward from 0, and missing ids are skipped without being counted; the scan
		// stops once every queued request has been seen, or at id 1000, which bounds the loop if
		// the ids run past it.
		for (long id = 0; seen < shadow.getRequestCount() && id < 1000; id++) {
			DownloadManager.Request request = shadow.getRequest(id);
			if (request == null) {
				continue;
			}
			seen++;
			ShadowDownloadManager.ShadowRequest shadowRequest = Shadows.shadowOf(request);
			// A finished request keeps its status, so a later call neither fetches nor broadcasts
			// it again; a poll that waits for a return of 1 fetches the chapter once, and any
			// later call returns 0.
			if (shadowRequest.getStatus() == DownloadManager.STATUS_SUCCESSFUL
					|| shadowRequest.getStatus() == DownloadManager.STATUS_FAILED) {
				continue;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(shadowRequest.getUri().toString()).openConnection();
			int code = connection.getResponseCode();
			// Only 200 counts as success; any other code marks the request failed and writes no
			// file.
			if (code == 200) {
				byte[] body = read(connection.getInputStream());
				File destination = new File(shadowRequest.getDestination().getPath());
				// Creates the destination's parent folders in case the request's destination was
				// set without creating them.
				destination.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(destination);
				out.write(body);
				out.close();
				// Total size and bytes so far are both set to the body length, so a query sees the
				// download as complete.
				shadowRequest.setTotalSize(body.length);
				shadowRequest.setBytesSoFar(body.length);
				shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
				done++;
			} else {
				shadowRequest.setStatus(DownloadManager.STATUS_FAILED);
			}
			connection.disconnect();
			// The broadcast is sent for failures as well as successes, so the app's receiver sees
			// every request that finished.
			context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, id));
		}
		return done;
	}

	/**
	 * Reads the whole stream into memory in 8 KiB chunks and then closes it; the caller closes
	 * only the connection.
	 */
	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		in.close();
		return bytes.toByteArray();
	}
}
