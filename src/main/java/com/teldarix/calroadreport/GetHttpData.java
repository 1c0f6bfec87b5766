package com.teldarix.calroadreport;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import app.net.HttpClient;

/**
 * One HTTP request for the older screens' data handlers, made on the calling thread through the
 * app's HttpClient: get(), or post() with the added parameters form-encoded, then getResponse() for
 * the whole body, line breaks kept. Both return the body's length in characters (above 0 for any
 * body) and a value below 0 on any failure (no connection, a status other than 200).
 */
public class GetHttpData {
	// A camera name goes into its URL as it is, spaces and all.
	private final String url;
	private final HttpClient client = new HttpClient();
	private String response = "";

	public GetHttpData(String url) {
		this.url = url.replace(" ", "%20");
	}

	public void addParam(String name, String value) {
		client.addFormParam(name, value);
	}

	public int get() {
		try {
			return read(client.openStream(url));
		} catch (Exception e) {
			return -1;
		}
	}

	public int post() {
		try {
			return read(client.postStream(url));
		} catch (Exception e) {
			return -1;
		}
	}

	public String getResponse() {
		return response;
	}

	private int read(InputStream stream) throws Exception {
		StringBuilder text = new StringBuilder();
		Reader in = new InputStreamReader(stream, "UTF-8");
		char[] buffer = new char[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			text.append(buffer, 0, n);
		}
		in.close();
		response = text.toString();
		return response.length();
	}
}
