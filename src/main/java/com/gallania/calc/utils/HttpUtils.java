package com.gallania.calc.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Plain HTTP GET requests, run off the UI thread by their callers.
 */
public final class HttpUtils {

	private static final int TIMEOUT_MILLIS = 15000;

	private HttpUtils() {
	}

	/**
	 * The answer's lines; an IOException for a failed request or a status other than 2xx.
	 */
	public static List<String> doHttpGet(String url) throws IOException {
		return IOUtils.readLines(new StringReader(doHttpGetAsString(url)));
	}

	public static String doHttpGetAsString(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				return IOUtils.toString(in, "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
