package com.zenrono.stubs.backend;

import org.junit.rules.ExternalResource;

/**
 * Runs the backend stand-in (stubs/com/zenrono/stubs/backend) around each test, with empty data:
 *
 * <pre>
 * &#64;Rule public BackendStandInRule backend = new BackendStandInRule();
 * ... backend.server().accounts().create("a@b.example", "pw", "A", "email");
 * </pre>
 *
 * Works in Robolectric tests: the app's requests to the *.example hosts (http and https) reach it through
 * surefire's -Djdk.net.hosts.file. As a &#64;ClassRule it runs once around the whole class instead.
 */
public class BackendStandInRule extends ExternalResource {

	private BackendStandIn server;

	@Override
	protected void before() throws Throwable {
		server = BackendStandIn.start();
	}

	@Override
	protected void after() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	public BackendStandIn server() {
		return server;
	}
}
