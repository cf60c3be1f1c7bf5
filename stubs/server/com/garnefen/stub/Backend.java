package com.garnefen.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Stand-in for the app's backend (README, "Stand-ins"): a small HTTP server on a loopback address
 * (the system property stub.ip; the run's hosts file points the code's *.example hosts at it).
 */
public class Backend {
	private final HttpServer server;

	private Backend(HttpServer server) {
		this.server = server;
	}

	public static Backend start() throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), Integer.getInteger("stub.port", 80)), 0);
		server.start();
		return new Backend(server);
	}

	public void stop() {
		server.stop(0);
	}
}
