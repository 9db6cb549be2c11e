/*
 * Stand-in for the app's backend servers (every *.example host the code names; no real server can be had).
 * A plain Java HTTP server (com.sun.net.httpserver) on port 80, and an HTTPS server on port 443 whose
 * certificate (made at start by StandInTls) names every host of the hosts file, both on the loopback address
 * that the JVM's -Djdk.net.hosts.file gives those hosts (target/hosts, made by .ci/aapt from stubs/hosts with
 * a loopback address of its own for each checkout, so that runs in two checkouts do not wait on each other;
 * passed by surefire). Requests are
 * routed by path alone, whatever the host, to the endpoint classes below; their data lives in memory and
 * starts empty at each start().
 *
 * Adding an area's endpoints:
 *   1. Write a class in this package implementing BackendStandIn.Endpoints, e.g.
 *        public class DiscussEndpoints implements BackendStandIn.Endpoints {
 *            private final Map<String, List<JSONObject>> questionsOfGroup = ...;   // its own state
 *            public void addTo(BackendStandIn server) {
 *                server.on("/mobile/questions/postQuestion", call -> { ...; return json; });
 *            }
 *        }
 *      A handler gets a Call (parameters of the query and form body, cookies, the logged-in Account,
 *      path segments after the route) and returns the body: a String, JSONObject, JSONArray or byte[];
 *      null answers 404. A route matches its path and every path below it ("/a/b" matches "/a/b/x/y",
 *      with call.args() = [x, y]); the longest route wins.
 *   2. Register it with one line in endpoints() below.
 * Accounts and sessions are shared: server.accounts(); another area's state: server.area(Type.class).
 * A raw line protocol on port 80 (the tag socket of SocketClientTask): server.onSocket(host, handler).
 *
 * Starting it: BackendStandIn server = BackendStandIn.start(); ... server.stop(); in tests the JUnit rule
 * com.zenrono.stubs.backend.BackendStandInRule does both. Only one server runs on an address at a time: start()
 * waits for the lock file (java.io.tmpdir/backend-stand-in-<address>.lock) that another JVM's server holds.
 */
package com.zenrono.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendStandIn {

	/** One area's endpoints; it keeps its own state in its fields. */
	public interface Endpoints {
		void addTo(BackendStandIn server);
	}

	/** Answers one request: returns the body (String, org.json value or byte[]); null answers 404. */
	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	/**
	 * Holds one raw (non-HTTP) connection on port 80 whose lines begin "GET / HTTP/1.1 \\r\\n Host: <host> \\r\\n"
	 * with the backslashes written out (SocketClientTask); in gives its lines, the first one too.
	 */
	public interface SocketHandler {
		void handle(java.io.BufferedReader in, OutputStream out) throws IOException;
	}

	/** The endpoint classes, one line each, made anew at every start. */
	private static Endpoints[] endpoints() {
		return new Endpoints[] {
				new AccountEndpoints(),
				store(),
				new ReportEndpoints(),
				new DiscussEndpoints(),
				new StarterKitEndpoints(),
				new CourseEndpoints(),
				new PushEndpoints(),
				new ReaderEndpoints(),
				new PaymentEndpoints(),
				new OnboardingEndpoints(),
		};
	}

	/** StoreEndpoints answers its paths through handle(path, params, user name). */
	private static Endpoints store() {
		return new Endpoints() {
			@Override
			public void addTo(BackendStandIn server) {
				final StoreEndpoints store;
				try {
					store = new StoreEndpoints(new File("stubs/store/catalog.json"));
				} catch (Exception e) {
					throw new IllegalStateException("Cannot read stubs/store/catalog.json", e);
				}
				Handler handler = call -> {
					Map<String, String> params = new HashMap<String, String>();
					for (Map.Entry<String, List<String>> param : call.allParams().entrySet()) {
						params.put(param.getKey(), param.getValue().get(0));
					}
					Account user = call.user();
					return store.handle(call.path(), params, user == null ? null : user.userName);
				};
				for (String path : new String[] { "/mobile/home/library", "/mobile/store/getUserRecommendedCourses",
						"/mobile/search", "/mobile/store/getUserFirstCategoryShow", "/mobile/store/getStoreHierarchy",
						"/mobile/user/getDetailsOfGroups", "/mobile/user/subscribe", "/mobile/user/unsubscribe" }) {
					server.on(path, handler);
				}
			}
		};
	}

	public static final int HTTP_PORT = 80;
	public static final int HTTPS_PORT = 443;

	private static BackendStandIn running;

	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private final Map<String, SocketHandler> socketHandlers = new ConcurrentHashMap<String, SocketHandler>();
	private final Map<Class<?>, Endpoints> areas = new ConcurrentHashMap<Class<?>, Endpoints>();
	private final Accounts accounts = new Accounts();
	private final List<String> requestLog = new ArrayList<String>();
	private HttpServer httpServer;
	private HttpsServer httpsServer;
	private PlainPort plainPort;
	private ExecutorService executor;
	private RandomAccessFile lockFile;
	private FileLock lock;

	private BackendStandIn() {
	}

	/** Starts the stand-in with empty data; waits while another JVM on this machine runs one. */
	public static synchronized BackendStandIn start() throws IOException {
		if (running != null) {
			throw new IllegalStateException("The backend stand-in is already running");
		}
		BackendStandIn server = new BackendStandIn();
		for (Endpoints area : endpoints()) {
			server.areas.put(area.getClass(), area);
			area.addTo(server);
		}
		server.listen();
		running = server;
		return server;
	}

	/** The running stand-in, or null. */
	public static synchronized BackendStandIn get() {
		return running;
	}

	public synchronized void stop() {
		if (plainPort != null) {
			plainPort.close();
			plainPort = null;
		}
		if (httpServer != null) {
			httpServer.stop(0);
			if (httpsServer != null) {
				httpsServer.stop(0);
			}
			executor.shutdownNow();
			httpServer = null;
		}
		try {
			if (lock != null) {
				lock.release();
				lockFile.close();
			}
		} catch (IOException e) {
		}
		lock = null;
		synchronized (BackendStandIn.class) {
			if (running == this) {
				running = null;
			}
		}
	}

	/** Gives the raw line connections that name this host to the handler. */
	public void onSocket(String host, SocketHandler handler) {
		socketHandlers.put(host, handler);
	}

	/** Routes path, and every path below it, to the handler. */
	public void on(String path, Handler handler) {
		if (routes.put(path, handler) != null) {
			throw new IllegalStateException("Two endpoints for " + path);
		}
	}

	public Accounts accounts() {
		return accounts;
	}

	/** Another area's endpoints object, to read or change its state. */
	public <T extends Endpoints> T area(Class<T> type) {
		return type.cast(areas.get(type));
	}

	/** "METHOD host path" of every request so far, oldest first. */
	public List<String> requests() {
		synchronized (requestLog) {
			return new ArrayList<String>(requestLog);
		}
	}

	private void listen() throws IOException {
		InetAddress loopback = address();
		File lockPath = new File(System.getProperty("java.io.tmpdir"), "backend-stand-in-" + loopback.getHostAddress() + ".lock");
		lockFile = new RandomAccessFile(lockPath, "rw");
		lock = lockFile.getChannel().tryLock();
		if (lock == null) {
			System.out.println("[backend stand-in] waiting for the stand-in of another run on this machine");
			long deadline = System.currentTimeMillis() + 10 * 60 * 1000L;
			while ((lock = lockFile.getChannel().tryLock()) == null) {
				if (System.currentTimeMillis() > deadline) {
					lockFile.close();
					throw new IOException("Another run kept the backend stand-in's lock " + lockPath + " for 10 minutes");
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					lockFile.close();
					throw new IOException("Interrupted while waiting for " + lockPath);
				}
			}
		}
		try {
			executor = Executors.newCachedThreadPool();
			httpServer = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
			httpsServer = bind(HttpsServer.create(), new InetSocketAddress(loopback, HTTPS_PORT));
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(StandInTls.serverContext()));
			HttpHandler dispatcher = new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					dispatch(exchange);
				}
			};
			for (HttpServer server : new HttpServer[] { httpServer, httpsServer }) {
				server.createContext("/", dispatcher);
				server.setExecutor(executor);
				server.start();
			}
			ServerSocket plain = new ServerSocket();
			plain.setReuseAddress(true);
			plainPort = new PlainPort(bind(plain, new InetSocketAddress(loopback, HTTP_PORT)),
					httpServer.getAddress(), socketHandlers, executor);
		} catch (IOException e) {
			stop();
			throw e;
		} catch (RuntimeException e) {
			stop();
			throw e;
		}
	}

	/** The address that the hosts file gives the app's hosts (its first line's); 127.0.0.1 without one. */
	private static InetAddress address() throws IOException {
		File hosts = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
		if (hosts.isFile()) {
			for (String line : new String(java.nio.file.Files.readAllBytes(hosts.toPath()), "UTF-8").split("\n")) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length > 1 && !fields[0].startsWith("#")) {
					return InetAddress.getByName(fields[0]);
				}
			}
		}
		return InetAddress.getByName("127.0.0.1");
	}

	private static <S extends HttpServer> S bind(final S server, final InetSocketAddress address) throws IOException {
		return bind(server, new Binder() {
			@Override
			public void bind() throws IOException {
				server.bind(address, 50);
			}
		});
	}

	private static ServerSocket bind(final ServerSocket server, final InetSocketAddress address) throws IOException {
		return bind(server, new Binder() {
			@Override
			public void bind() throws IOException {
				server.bind(address, 50);
			}
		});
	}

	private interface Binder {
		void bind() throws IOException;
	}

	/** Binds, retrying for a while when a server outside the lock still holds the port. */
	private static <S> S bind(S server, Binder binder) throws IOException {
		for (int attempt = 0;; attempt++) {
			try {
				binder.bind();
				return server;
			} catch (BindException e) {
				if (attempt == 60) {
					throw e;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		}
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String host = exchange.getRequestHeaders().getFirst("Host");
		synchronized (requestLog) {
			requestLog.add(exchange.getRequestMethod() + " " + host + " " + path);
		}
		String route = path;
		Handler handler = routes.get(route);
		while (handler == null && route.lastIndexOf('/') > 0) {
			route = route.substring(0, route.lastIndexOf('/'));
			handler = routes.get(route);
		}
		Call call = new Call(exchange, this, handler == null ? path : route);
		Object body;
		try {
			body = handler == null ? null : handler.handle(call);
		} catch (Exception e) {
			e.printStackTrace();
			call.status(500);
			body = "stand-in error: " + e;
		}
		if (body == null) {
			System.out.println("[backend stand-in] nothing at " + exchange.getRequestMethod() + " " + host + path);
			call.status(404);
			body = "no stand-in endpoint for " + path;
		}
		byte[] bytes = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", call.contentType(body));
		exchange.sendResponseHeaders(call.status(), bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
