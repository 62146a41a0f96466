package com.pelnoria.union.android.mock;

import android.os.Bundle;
import android.util.Log;

import com.pelnoria.union.android.util.Md5Code;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking HTTP and helpers of the mock channel; TongSDK calls them on its own threads.
 */
public class TongUtil {

	/**
	 * Sends params as a form POST body, or for any other method as a GET query, and returns the
	 * body of the answer. An answer that is not 2xx throws (FileNotFoundException for a 404).
	 *
	 * @param userAgent sent as the User-Agent header when not empty
	 */
	public static String openUrl(String url, String method, Bundle params, String userAgent) throws IOException {
		StringBuilder form = new StringBuilder();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
		}
		boolean post = "POST".equalsIgnoreCase(method);
		HttpURLConnection connection = (HttpURLConnection) new URL(post || form.length() == 0 ? url
				: url + (url.contains("?") ? "&" : "?") + form).openConnection();
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		if (userAgent != null && !userAgent.isEmpty()) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		try {
			if (post) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream output = connection.getOutputStream();
				output.write(form.toString().getBytes("UTF-8"));
				output.close();
			}
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = input.read(buffer)) != -1; ) {
				body.write(buffer, 0, read);
			}
			input.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	public static String md5(String text) {
		return Md5Code.GetMD5Code(text);
	}

	public static JSONObject parseJson(String json) throws JSONException {
		return new JSONObject(json);
	}

	public static void logd(String tag, String msg) {
		Log.d(tag, msg);
	}
}
