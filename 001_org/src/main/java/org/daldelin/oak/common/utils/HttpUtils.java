/*
 * Sends a form-encoded POST request and, when asked, reads the reply body as UTF-8.
 */
package org.daldelin.oak.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * HTTP calls.
 */
public final class HttpUtils {

	private HttpUtils() {
	}

	/**
	 * Posts the fields as an HTML form (UTF-8). Returns the response body when readResponse is
	 * true, else null once the server has answered.
	 */
	public static String post(String url, String[] names, String[] values, boolean readResponse)
			throws IOException {
		// names and values are parallel arrays, so values needs at least names.length entries. For
		// names {a, b c} and values {1, x&y}, the body is a=1&b+c=x%26y.
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			if (i > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(names[i], "UTF-8")).append('=').append(URLEncoder.encode(values[i], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Reading the status code sends the request and waits for the answer, even when the
			// body is not wanted.
			connection.getResponseCode();
			if (!readResponse) {
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			// The connection is released whether the call returns or throws.
			connection.disconnect();
		}
	}
}
