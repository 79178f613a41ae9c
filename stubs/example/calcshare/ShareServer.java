/*
 * Stand-in for the share server at https://calc-share.example (an outside service, not rebuilt
 * here): a small HTTP server on 127.0.0.1, started by the tests and runs that share or download a
 * screen configuration.
 * - GET /createUploadUrl answers the upload address on this server;
 * - POST /upload takes the multipart form, keeps its fields and its file, and answers "ok" and the
 *   number of the upload;
 * - GET /configurations/N answers the "configurations" field of upload N (from 1) as JSON.
 * start() also points the code's https://calc-share.example/ URLs at this server: a JVM URL
 * handler for https sends that host to the address in the system property calcshare.address (set
 * by start()) over plain http; every other https URL keeps the JDK's own handler.
 */
package example.calcshare;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ShareServer {

	public static final String SHARE_HOST = "calc-share.example";
	public static final String ADDRESS_PROPERTY = "calcshare.address";
	private static final String HANDLER_PROPERTY = "calcshare.handler";

	/** One multipart upload as received. */
	public static class Upload {
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public String fileName;
		public byte[] file;
	}

	public final List<Upload> uploads = new ArrayList<Upload>();
	private HttpServer server;

	public static ShareServer start() throws IOException {
		ShareServer share = new ShareServer();
		share.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		share.server.createContext("/", share::handle);
		share.server.start();
		routeShareHostHere();
		System.setProperty(ADDRESS_PROPERTY, "127.0.0.1:" + share.server.getAddress().getPort());
		return share;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String address = "http://127.0.0.1:" + server.getAddress().getPort();
		if (path.equals("/createUploadUrl")) {
			answer(exchange, 200, address + "/upload\n");
		} else if (path.equals("/upload") && "POST".equals(exchange.getRequestMethod())) {
			Upload upload = parse(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes());
			synchronized (uploads) {
				uploads.add(upload);
				answer(exchange, 200, "ok\n" + uploads.size() + "\n");
			}
		} else if (path.startsWith("/configurations/")) {
			int n = Integer.parseInt(path.substring("/configurations/".length()));
			synchronized (uploads) {
				if (n < 1 || n > uploads.size()) {
					answer(exchange, 404, "no such configuration\n");
				} else {
					exchange.getResponseHeaders().set("Content-Type", "application/json");
					answer(exchange, 200, uploads.get(n - 1).fields.get("configurations"));
				}
			}
		} else {
			answer(exchange, 404, "not found\n");
		}
	}

	private static Upload parse(String contentType, byte[] body) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		Upload upload = new Upload();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headersEnd);
			// the part ends with the line break before the next boundary
			byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=\"")) {
				upload.fileName = quoted(headers, "filename=\"");
				upload.file = content;
			} else {
				upload.fields.put(quoted(headers, "; name=\""), new String(content, StandardCharsets.UTF_8));
			}
		}
		return upload;
	}

	private static String quoted(String text, String start) {
		int from = text.indexOf(start) + start.length();
		return text.substring(from, text.indexOf('"', from));
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Installs the https handler once per JVM (a JVM takes one URL handler factory). */
	private static synchronized void routeShareHostHere() throws IOException {
		if (System.getProperty(HANDLER_PROPERTY) != null) {
			return;
		}
		// a URL made before the factory keeps the JDK's https handler; URLs made against it share it
		final URL jdkHttps = new URL("https://" + SHARE_HOST + "/");
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				String address = System.getProperty(ADDRESS_PROPERTY);
				if (address != null && SHARE_HOST.equals(url.getHost())) {
					return new URL("http://" + address + url.getFile()).openConnection();
				}
				return new URL(jdkHttps, url.toExternalForm()).openConnection();
			}
		});
		System.setProperty(HANDLER_PROPERTY, "installed");
	}
}
