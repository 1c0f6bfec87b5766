package com.teldarix.calroadreport;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One HTTP request for the older screens' data handlers, made on the calling thread: get(), or
 * post() with the added parameters form-encoded, then getResponse() for the whole body, line
 * breaks kept. Both return the body's length in characters (above 0 for any body) and a value
 * below 0 on any failure (no connection, a status other than 2xx).
 */
public class GetHttpData {
	private final String url;
	private final StringBuilder form = new StringBuilder();
	private String response = "";

	public GetHttpData(String url) {
		this.url = url;
	}

	public void addParam(String name, String value) {
		try {
			form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(name, "UTF-8"))
					.append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (Exception e) {
		}
	}

	public int get() {
		return request(null);
	}

	public int post() {
		return request(form.toString());
	}

	public String getResponse() {
		return response;
	}

	private int request(String body) {
		try {
			// A camera name goes into its URL as it is, spaces and all.
			HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() / 100 != 2) {
				connection.disconnect();
				return -2;
			}
			StringBuilder text = new StringBuilder();
			Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
			char[] buffer = new char[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				text.append(buffer, 0, n);
			}
			in.close();
			response = text.toString();
			return response.length();
		} catch (Exception e) {
			return -1;
		}
	}
}
