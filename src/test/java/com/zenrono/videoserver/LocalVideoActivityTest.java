package com.zenrono.videoserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoActivityTest {

	/**
	 * A chapter video is played through the loopback server, which answers a byte range with 206
	 * and the rest of the file. The licence check stays as it is: with no licence in the manifest
	 * it may refuse a request (500), and the player asks again. Any other file of the app is not
	 * served.
	 */
	@Test
	public void aLocalVideoIsServedOnLoopbackByByteRange() throws Exception {
		File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chapter/videos/intro.mp4");
		video.getParentFile().mkdirs();
		// Byte i holds i mod 256, so a body read from the wrong offset differs from the expected
		// slice unless the shift is a multiple of 256.
		byte[] content = new byte[1000];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) i;
		}
		FileOutputStream out = new FileOutputStream(video);
		out.write(content);
		out.close();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalVideoActivity.class)
				.putExtra("path", video.getPath());
		ActivityController<LocalVideoActivity> controller = Robolectric.buildActivity(LocalVideoActivity.class, intent)
				.setup();
		LocalVideoActivity activity = controller.get();
		// Setup registers the activity as VideoDecoder.context.
		assertSame(activity, VideoDecoder.context);
		String url = shadowOf((VideoView) activity.videoView).getVideoPath();
		assertTrue(url, url.startsWith("http://127.0.0.1:"));

		HttpURLConnection connection = null;
		int status = 500;
		// Retries while the server answers 500, for up to 30 requests. Each try opens a new
		// connection because an HttpURLConnection sends only one request.
		for (int attempt = 0; attempt < 30 && status == 500; attempt++) {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestProperty("Range", "bytes=600-");
			status = connection.getResponseCode();
		}
		assertEquals(206, status);
		// The open range 600- on 1000 bytes covers bytes 600 through 999, which is 400 bytes.
		assertEquals("bytes 600-999/1000", connection.getHeaderField("Content-Range"));
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		assertArrayEquals(Arrays.copyOfRange(content, 600, 1000), body.toByteArray());

		File other = new File(video.getParentFile(), "other.mp4");
		out = new FileOutputStream(other);
		out.write(content);
		out.close();
		// Resolves the other file's absolute path against the video URL, which keeps the host and
		// port but replaces the path.
		connection = (HttpURLConnection) new URL(new URL(url), other.toURI().getRawPath()).openConnection();
		assertEquals(404, connection.getResponseCode());
		controller.destroy();
	}
}
