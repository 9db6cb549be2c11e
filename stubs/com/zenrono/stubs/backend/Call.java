/*
 * Part of the backend stand-in (see BackendStandIn): one request as an endpoint handler sees it, the
 * parameters of its query and url-encoded form body, its cookies and session user, and the status and
 * cookies of its reply.
 */
package com.zenrono.stubs.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Call {

	/** The session cookie the stand-in sets at log-in and reads back. */
	public static final String SESSION_COOKIE = "JSESSIONID";

	private final HttpExchange exchange;
	private final BackendStandIn server;
	private final String route;
	private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
	private final byte[] body;
	private int status = 200;

	Call(HttpExchange exchange, BackendStandIn server, String route) throws IOException {
		this.exchange = exchange;
		this.server = server;
		this.route = route;
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		body = bytes.toByteArray();
		addParams(exchange.getRequestURI().getRawQuery());
		String type = header("Content-Type");
		if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			addParams(new String(body, "UTF-8"));
		}
	}

	private void addParams(String encoded) throws UnsupportedEncodingException {
		if (encoded == null || encoded.length() == 0) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int index = pair.indexOf('=');
			String name = URLDecoder.decode(index < 0 ? pair : pair.substring(0, index), "UTF-8");
			String value = index < 0 ? "" : URLDecoder.decode(pair.substring(index + 1), "UTF-8");
			List<String> values = params.get(name);
			if (values == null) {
				values = new ArrayList<String>();
				params.put(name, values);
			}
			values.add(value);
		}
	}

	public BackendStandIn server() {
		return server;
	}

	public String method() {
		return exchange.getRequestMethod();
	}

	/** The host the app named, without the port. */
	public String host() {
		String host = header("Host");
		return host == null ? "" : host.replaceFirst(":\\d+$", "");
	}

	public String path() {
		return exchange.getRequestURI().getRawPath();
	}

	/** The decoded path segments after the matched route: "/a/b" called as "/a/b/x//y" gives [x, "", y]. */
	public List<String> args() throws UnsupportedEncodingException {
		String rest = path().substring(route.length());
		if (rest.startsWith("/")) {
			rest = rest.substring(1);
		}
		if (rest.length() == 0) {
			return Collections.emptyList();
		}
		List<String> args = new ArrayList<String>();
		for (String segment : rest.split("/", -1)) {
			args.add(URLDecoder.decode(segment, "UTF-8"));
		}
		return args;
	}

	/** The first value of a query or form parameter, or null. */
	public String param(String name) {
		List<String> values = params.get(name);
		return values == null ? null : values.get(0);
	}

	public String param(String name, String fallback) {
		String value = param(name);
		return value == null ? fallback : value;
	}

	/** Every value of a parameter sent more than once; empty when absent. */
	public List<String> params(String name) {
		List<String> values = params.get(name);
		return values == null ? Collections.<String>emptyList() : values;
	}

	public Map<String, List<String>> allParams() {
		return params;
	}

	public byte[] body() {
		return body;
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/** A cookie the app sent, or null. */
	public String cookie(String name) {
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String pair : header.split(";")) {
					int index = pair.indexOf('=');
					if (index > 0 && pair.substring(0, index).trim().equals(name)) {
						return pair.substring(index + 1).trim();
					}
				}
			}
		}
		return null;
	}

	/** The account of the session cookie, or null when the app sent none or an unknown one. */
	public Account user() {
		return server.accounts().ofSession(cookie(SESSION_COOKIE));
	}

	/** Opens a session for the account and sends its cookie. */
	public void startSession(Account account) {
		setCookie(SESSION_COOKIE, server.accounts().newSession(account));
	}

	public void setCookie(String name, String value) {
		exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
	}

	public void status(int status) {
		this.status = status;
	}

	int status() {
		return status;
	}

	String contentType(Object body) {
		if (body instanceof JSONObject || body instanceof JSONArray) {
			return "application/json; charset=UTF-8";
		}
		return body instanceof byte[] ? "application/octet-stream" : "text/plain; charset=UTF-8";
	}
}
