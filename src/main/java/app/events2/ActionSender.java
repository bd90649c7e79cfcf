package app.events2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Static HTTP helpers (Hue bridge, discovery, URL download actions). Each returns the response
 * body; a failed request (no connection, error status) returns exactly "error", which the Hue
 * loaders test for.
 */
public final class ActionSender {

	private static final String ERROR = "error";

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	private ActionSender() {
	}

	/** PUT with a JSON body, e.g. a Hue /lights/{id}/state change. */
	public static String send(String url, String json) {
		return request(url, "PUT", json, null);
	}

	public static String sendJson(String url, String json) {
		return send(url, json);
	}

	/** POST with a JSON body, e.g. asking a Hue bridge for a user name. */
	public static String post(String url, String json) {
		return request(url, "POST", json, null);
	}

	public static String get(String url) {
		return request(url, "GET", "", null);
	}

	public static String fetchContent(String url) {
		return get(url);
	}

	public static String downloadContent(String url) {
		return get(url);
	}

	/**
	 * A request with the given method (blank means GET), an optional JSON body (blank means none)
	 * and optional extra headers (may be null).
	 */
	public static String request(String url, String method, String body, Map<String, String> headers) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			con.setRequestMethod(method == null || method.isBlank() ? "GET" : method);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					con.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (body != null && !body.isEmpty()) {
				con.setDoOutput(true);
				if (con.getRequestProperty("Content-Type") == null) {
					con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				}
				try (OutputStream out = con.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			try (InputStream in = con.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException | RuntimeException e) {
			return ERROR;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	public static String sendRequest(String url, String method, String body, Map<String, String> headers) {
		return request(url, method, body, headers);
	}
}
