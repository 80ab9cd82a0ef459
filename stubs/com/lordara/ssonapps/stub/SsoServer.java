package com.lordara.ssonapps.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the sign-on server (a sign-in service, not rebuilt): a JDK HttpServer on 127.0.0.1
 * at the port the caller sets (0: a free one). A path ending in /applist answers the SSO apps' packages, one a line;
 * every other path answers "true". Each request's path and query is put in requests.
 */
public class SsoServer {

	public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
	private final HttpServer server;

	public SsoServer(int port, String... apps) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			requests.add(uri.getPath() + "?" + uri.getRawQuery());
			byte[] body = (uri.getPath().endsWith("/applist") ? String.join("\n", apps) : "true").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
