/*
 * Stand-in for the licence server (registration.example, an outside service not rebuilt here): a
 * small HTTP server on 127.0.0.1 that answers every request with "0", "not registered". It never
 * confirms a licence. The code keeps its URL; a test or run points the JVM's http.proxyHost and
 * http.proxyPort at this server.
 */
package com.gallania.calc.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenceServer implements HttpHandler {

	private final HttpServer server;
	/** The addresses asked, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	/** Listens on 127.0.0.1 at the given port (0: any free port). */
	public LicenceServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestURI().toString());
		byte[] answer = "0\n".getBytes("UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	/** For a run: serves until stopped, on the port given (default 8089). */
	public static void main(String[] args) throws IOException {
		LicenceServer server = new LicenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("licence stand-in on 127.0.0.1:" + server.getPort()
				+ " (run with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort() + ")");
	}
}
