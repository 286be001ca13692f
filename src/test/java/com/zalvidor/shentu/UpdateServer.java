package com.zalvidor.shentu;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Serves a folder as static files on 127.0.0.1:8090, the address assets/Config.xml names. */
public class UpdateServer {
	private final HttpServer server;

	public UpdateServer(final File root) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
