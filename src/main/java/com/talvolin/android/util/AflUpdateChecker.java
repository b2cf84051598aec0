package com.talvolin.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.talvolin.android.io.IOUtils;
import com.talvolin.android.rest.RestException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update service whether the installed version of the app may still be used.
 */
public class AflUpdateChecker {

	/**
	 * Address of the update service. A setting: runs and tests point it at their own server.
	 */
	public static String serviceUrl = "http://updates.example/check";

	private final Context context;
	private final String appId;
	private final String appKey;
	private final String bundle;

	public AflUpdateChecker(Context context, String appId, String appKey, String bundle) {
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
		this.bundle = bundle;
	}

	/**
	 * Sends the app id, key, bundle and installed version, and reads the answer's state, message
	 * and action. An HTTP failure is a RestException, an answer that is no status a JSONException.
	 */
	public AflUpdateStatus check() throws PackageManager.NameNotFoundException, RestException, JSONException {
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		String url = Uri.parse(serviceUrl).buildUpon()
				.appendQueryParameter("app_id", appId)
				.appendQueryParameter("app_key", appKey)
				.appendQueryParameter("bundle", bundle)
				.appendQueryParameter("version_code", String.valueOf(info.versionCode))
				.appendQueryParameter("version_name", info.versionName)
				.build().toString();

		JSONObject json = new JSONObject(get(url));
		AflUpdateStatus.State state;
		try {
			state = AflUpdateStatus.State.valueOf(json.getString("state"));
		} catch (IllegalArgumentException e) {
			throw new JSONException("Unknown state " + json.getString("state"));
		}
		return new AflUpdateStatus(state, json.optString("message", ""), json.optString("action", ""));
	}

	private static String get(String url) throws RestException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new RestException("Update check answered HTTP " + status);
			}
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			IOUtils.copyLarge(input, output);
			input.close();
			return output.toString("UTF-8");
		} catch (IOException e) {
			throw new RestException("Update check failed", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
