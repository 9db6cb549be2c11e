/*
 * Part of the backend stand-in (see BackendStandIn): the listener on port 80. The app speaks HTTP
 * there, and on one raw socket (SocketClientTask to tags.service.example:80) a line protocol whose lines
 * begin "GET / HTTP/1.1 \r\n Host: <host> \r\n" with the backslashes written out. A connection whose first
 * line is of that kind goes to the SocketHandler registered for its host; every other connection is
 * passed through, byte for byte, to the HTTP server.
 */
package com.zenrono.stubs.backend;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PlainPort {

	private static final Pattern LINE_PROTOCOL = Pattern.compile("^\\S+ \\S+ HTTP/1\\.1 \\\\r\\\\n Host: (\\S+) ");

	private final ServerSocket serverSocket;
	private final InetSocketAddress httpAddress;
	private final Map<String, BackendStandIn.SocketHandler> socketHandlers;
	private final ExecutorService executor;
	private final Set<Socket> open = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());

	PlainPort(ServerSocket serverSocket, InetSocketAddress httpAddress,
			Map<String, BackendStandIn.SocketHandler> socketHandlers, ExecutorService executor) {
		this.serverSocket = serverSocket;
		this.httpAddress = httpAddress;
		this.socketHandlers = socketHandlers;
		this.executor = executor;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				acceptAll();
			}
		});
	}

	/** Stops listening and ends the connections still open. */
	void close() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		for (Socket socket : open) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void acceptAll() {
		while (!serverSocket.isClosed()) {
			final Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				return;
			}
			executor.execute(new Runnable() {
				@Override
				public void run() {
					serve(socket);
				}
			});
		}
	}

	private void serve(Socket socket) {
		open.add(socket);
		try {
			InputStream in = socket.getInputStream();
			byte[] firstLine = readLine(in);
			Matcher matcher = LINE_PROTOCOL.matcher(new String(firstLine, StandardCharsets.UTF_8));
			BackendStandIn.SocketHandler handler = matcher.find() ? socketHandlers.get(matcher.group(1)) : null;
			InputStream whole = new SequenceInputStream(new ByteArrayInputStream(firstLine), in);
			if (handler != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(whole, StandardCharsets.UTF_8));
				handler.handle(reader, socket.getOutputStream());
			} else if (firstLine.length > 0) {
				passToHttp(whole, socket);
			}
		} catch (Exception e) {
			if (!socket.isClosed()) {
				e.printStackTrace();
			}
		} finally {
			open.remove(socket);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Copies the app's bytes to the HTTP server and its answers back, until the server closes. */
	private void passToHttp(final InputStream in, Socket socket) throws IOException {
		final Socket http = new Socket(httpAddress.getAddress(), httpAddress.getPort());
		try {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						copy(in, http.getOutputStream());
					} catch (IOException e) {
					} finally {
						try {
							http.shutdownOutput();
						} catch (IOException e) {
						}
					}
				}
			});
			copy(http.getInputStream(), socket.getOutputStream());
		} finally {
			http.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
			out.flush();
		}
	}

	/** The bytes up to and with the first '\n' (at most 8 KB), or all there was before the end. */
	private static byte[] readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while (line.size() < 8192 && (b = in.read()) != -1) {
			line.write(b);
			if (b == '\n') {
				break;
			}
		}
		return line.toByteArray();
	}
}
