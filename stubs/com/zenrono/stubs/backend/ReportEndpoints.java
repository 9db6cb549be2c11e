/*
 * Part of the backend stand-in (see BackendStandIn): the reports users send about a question, flash
 * card, discussion or starter-kit question (ReportTask, mobile/user/reportContent). Each report is kept
 * with its type, the reporting user and every field the app sent; the reply is "1".
 */
package com.zenrono.stubs.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportEndpoints implements BackendStandIn.Endpoints {

	private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();

	@Override
	public void addTo(BackendStandIn server) {
		server.on("/mobile/user/reportContent", call -> report(call));
	}

	private synchronized Object report(Call call) {
		String type = call.param("reportType", "");
		if (type.length() == 0) {
			call.status(400);
			return "reportType missing";
		}
		Map<String, String> report = new LinkedHashMap<String, String>();
		for (Map.Entry<String, List<String>> param : call.allParams().entrySet()) {
			report.put(param.getKey(), param.getValue().get(0));
		}
		reports.add(report);
		return "1";
	}

	/** The reports received so far, oldest first. */
	public synchronized List<Map<String, String>> reports() {
		return new ArrayList<Map<String, String>>(reports);
	}
}
