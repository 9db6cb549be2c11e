/*
 * Plays the server side of the tag socket. The task's reading loop runs on a plain thread, and the
 * test accepts its connection, writes two lines and closes. It then checks that the loop ended and
 * what the listener heard, in order.
 */
package com.gs.loginlibrary.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tag socket's reading loop, with the test as the server at the tag host's address. */
@RunWith(RobolectricTestRunner.class)
public class SocketClientTaskTest {

	@Test
	public void theServerClosingTheSocketEndsTheTaskAndTellsTheListener() throws Exception {
		// Synchronized because the listener is called from the reader thread while the test thread
		// reads the list.
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		final SocketClientTask task = new SocketClientTask(new SocketClientTask.SocketClientTaskListener() {
			public void onConnectionCreated() {
				heard.add("created");
			}

			public void onMessageReceived(String response) {
				heard.add(response);
			}

			public void onConnectionClosed() {
				heard.add("closed");
			}
		});
		// Port 0 takes any free port; the server is bound to the task's own destination address.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(task.dstAddress));
		task.dstPort = server.getLocalPort();
		Thread reader = new Thread(new Runnable() {
			public void run() {
				// doInBackground is called directly, with no AsyncTask executor, so the test can
				// join the thread.
				task.doInBackground();
			}
		});
		reader.start();
		Socket client = server.accept();
		OutputStream out = client.getOutputStream();
		out.write("SSC,Medical\n-1\n".getBytes(StandardCharsets.UTF_8));
		out.flush();
		// Closing gives the task end of stream, which must end its loop.
		client.close();
		server.close();
		// Waits at most 10 seconds, so a loop that never ends fails the test rather than hanging
		// it.
		reader.join(10000);
		assertFalse("the task still reads a closed socket", reader.isAlive());
		assertEquals("[created, SSC,Medical, closed]", heard.toString());
	}
}
