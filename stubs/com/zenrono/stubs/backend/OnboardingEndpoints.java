/*
 * Part of the backend stand-in (see BackendStandIn): what the com.gs onboarding talks to besides the
 * account endpoints. The local-analytics upload (com.gs.localanalytics RestClient, POST new/track with
 * repeated "events" fields, each an event's JSON, and "userId"): the events are kept per user, the reply is
 * 1 when every event is an event (JSON with an eventName), else 0. The tag socket (SocketClientTask to
 * tags.service.example:80): each line ends, after its last literal "\r\n", with the payload; "-1" asks for
 * the first topics, any other payload is the user's comma-joined selection so far, which is kept, and the
 * topics under the newest picked one that this connection has not had yet are sent back as one
 * comma-joined line.
 */
package com.zenrono.stubs.backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OnboardingEndpoints implements BackendStandIn.Endpoints {

	public static final String TAG_HOST = "tags.service.example";
	private static final String LINE_END = "\\r\\n";
	private static final String FIRST_TOPICS = "-1";

	/** The topics offered under each topic; the first topics are those under "-1". */
	private static final Map<String, String[]> TOPICS = new LinkedHashMap<String, String[]>();
	static {
		TOPICS.put(FIRST_TOPICS, new String[] { "Banking", "SSC", "Railways", "Engineering", "Medical", "Programming" });
		TOPICS.put("Banking", new String[] { "IBPS PO", "SBI Clerk", "RBI Grade B" });
		TOPICS.put("SSC", new String[] { "SSC CGL", "SSC CHSL" });
		TOPICS.put("Railways", new String[] { "RRB NTPC", "RRB Group D" });
		TOPICS.put("Engineering", new String[] { "Physics", "Chemistry", "Mathematics" });
		TOPICS.put("Medical", new String[] { "Biology", "Chemistry" });
		TOPICS.put("Programming", new String[] { "Java", "Python" });
	}

	private final Map<String, List<JSONObject>> eventsOfUser = new LinkedHashMap<String, List<JSONObject>>();
	private final List<List<String>> selections = new ArrayList<List<String>>();

	@Override
	public void addTo(BackendStandIn server) {
		server.on("/new/track", call -> track(call));
		server.onSocket(TAG_HOST, (in, out) -> tags(in, out));
	}

	private synchronized Object track(Call call) {
		List<String> events = call.params("events");
		if (events == null || events.isEmpty()) {
			return "0";
		}
		List<JSONObject> received = new ArrayList<JSONObject>();
		for (String event : events) {
			try {
				JSONObject json = new JSONObject(event);
				if (!json.has("eventName")) {
					return "0";
				}
				received.add(json);
			} catch (JSONException e) {
				return "0";
			}
		}
		String userId = call.param("userId", "");
		if (!eventsOfUser.containsKey(userId)) {
			eventsOfUser.put(userId, new ArrayList<JSONObject>());
		}
		eventsOfUser.get(userId).addAll(received);
		return "1";
	}

	private void tags(BufferedReader in, OutputStream out) throws IOException {
		Set<String> sent = new HashSet<String>();
		Set<String> expanded = new HashSet<String>();
		List<String> selection = null;
		String line;
		while ((line = in.readLine()) != null) {
			int end = line.lastIndexOf(LINE_END);
			String payload = (end < 0 ? line : line.substring(end + LINE_END.length())).trim();
			String asked;
			if (payload.equals(FIRST_TOPICS)) {
				asked = FIRST_TOPICS;
			} else {
				List<String> picked = Arrays.asList(payload.split(","));
				synchronized (this) {
					if (selection == null) {
						selection = new ArrayList<String>();
						selections.add(selection);
					}
					selection.clear();
					selection.addAll(picked);
				}
				asked = picked.get(picked.size() - 1);
			}
			if (!expanded.add(asked) || !TOPICS.containsKey(asked)) {
				continue;
			}
			StringBuilder reply = new StringBuilder();
			for (String topic : TOPICS.get(asked)) {
				if (sent.add(topic)) {
					reply.append(reply.length() > 0 ? "," : "").append(topic);
				}
			}
			if (reply.length() > 0) {
				out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		}
	}

	/** The analytics events received for the user id, oldest first. */
	public synchronized List<JSONObject> events(String userId) {
		List<JSONObject> events = eventsOfUser.get(userId);
		return events == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(events);
	}

	/** Each tag connection's last selection, in the order the connections first sent one. */
	public synchronized List<List<String>> selections() {
		List<List<String>> copy = new ArrayList<List<String>>();
		for (List<String> selection : selections) {
			copy.add(new ArrayList<String>(selection));
		}
		return copy;
	}
}
