/*
 * Builds a URL-encoded form from a map, sends it in one blocking POST and reads the whole reply
 * into a String. Timeouts, a status check and the stream closes are handled in one method. The
 * connection is always disconnected before returning or throwing.
 */
package com.cyrarex.kakalib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

/**
 * Synchronous POST for the small text files the library reads from its server. Call it off the UI
 * thread.
 */
public class HttpPostUtils {

	private static final int TIMEOUT = 10000;

	/**
	 * POSTs params (may be null) as a UTF-8 form with the given headers (may be null) and returns the
	 * answer's body as UTF-8 text. An answer of status 300 or more throws HttpResponseException.
	 */
	public static String getUrlContent(String url, Map<String, String> params, Map<String, String> headers)
			throws HttpResponseException, ClientProtocolException, IOException {
		// Keys and values are each URL-encoded in map iteration order, e.g. {a="1 2", b="x"} may
		// give "a=1+2&b=x".
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// The '&' goes only between pairs, so there is none at the start or end.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 10 s each for connecting and for every read; when either runs out, an IOException
			// reaches the caller.
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Set before the caller's headers, so a caller header of the same name replaces it.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			// The body is written even when empty, so a null params map sends an empty POST.
			OutputStream out = conn.getOutputStream();
			try {
				out.write(form.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// The request is completed and the status read here; any 3xx, 4xx or 5xx status that
			// reaches this line ends in the exception below.
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpResponseException(code, conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// Reads until read returns -1 at end of stream.
				for (int n; (n = in.read(buf)) > 0; ) {
					body.write(buf, 0, n);
				}
				// The body is decoded only once all of it is read, so a multi-byte UTF-8 character
				// split across two 4096-byte buffers still decodes correctly.
				return body.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			// Runs on every path, including the HttpResponseException thrown above.
			conn.disconnect();
		}
	}
}
