package com.zalvidor.shentu;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Serves a folder as static files on 127.0.0.1:8090, the address assets/Config.xml names. */
public class UpdateServer {
	private final HttpServer server;
	/** The paths asked for, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public UpdateServer(final File root) throws Exception {
		// Port 8090 is fixed, so only one UpdateServer can run at a time; a second create fails to
		// bind until stop is called. Backlog 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			// The request path is resolved under root. "/" maps to root itself, which is a
			// directory, so it gets 404.
			File file = new File(root, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				// For an empty file, a length of 0 makes HttpServer switch to chunked encoding
				// with no body.
				exchange.sendResponseHeaders(200, body.length);
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			} else {
				// A length of -1 means no body follows.
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	/** How many times a path was asked for. */
	public int count(String path) {
		// Collections.frequency iterates, and a synchronizedList must be locked by hand while it
		// is iterated.
		synchronized (requests) {
			return Collections.frequency(requests, path);
		}
	}

	public void stop() {
		// A delay of 0 closes at once without waiting for open exchanges.
		server.stop(0);
	}
}
