/*
 * One blocking form-POST helper over HttpURLConnection; the tests use it against the web app and a
 * local server.
 */
package com.pellavio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtil {

	// POSTs the map as a UTF-8 form and returns the reply body; an HTTP error status throws.
	public static String RequestForm(String url, Map<String, String> form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet()) {
			if (body.length() > 0) body.append('&');
			// Keys and values are percent-encoded one by one, so a value such as a+b=c&d stays one
			// field; pairs go in the map's own iteration order.
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		int status = conn.getResponseCode();
		// Checked before getInputStream so the message starts with the status, e.g. HTTP 500,
		// which WebControllerTest matches.
		if (status >= 400) throw new IOException("HTTP " + status + " from " + url);
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
