/*
 * Stand-in for the Facebook SDK's GraphRequest, with an in-memory Graph server of this app in place
 * of the real one: POST me/scores keeps the token user's score, GET /<app id>/scores lists them all,
 * highest first, with only the fields asked for. The callback runs on the main looper.
 */
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	/** The server's scores of this app, by user id. */
	static final Map<String, Long> SCORES = new HashMap<String, Long>();

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private JSONObject graphObject;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public void setGraphObject(JSONObject graphObject) {
		this.graphObject = graphObject;
	}

	/**
	 * The request runs at once on the calling thread and only the callback is posted to the main
	 * looper, unlike the Facebook SDK, whose executeAsync sends the request over the network on a
	 * background thread.
	 */
	public void executeAsync() {
		final GraphResponse response = execute();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(response);
			}
		});
	}

	/**
	 * Requests are answered from the SCORES map instead of the Graph API. Only POST me/scores and
	 * GET /<app id>/scores are handled, and any other request gives an error response.
	 */
	private GraphResponse execute() {
		if (accessToken == null) {
			return error("An active access token must be used to query information about the current user.");
		}
		Context context = FacebookSdk.getApplicationContext();
		String appId = context.getString(context.getResources().getIdentifier("facebook_app_id", "string",
				context.getPackageName()));
		try {
			if (httpMethod == HttpMethod.POST && graphPath.equals("me/scores")) {
				if (graphObject == null || !graphObject.has("score")) {
					return error("(#100) score is required.");
				}
				SCORES.put(accessToken.getUserId(), graphObject.getLong("score"));
				return new GraphResponse(new JSONObject().put("success", true), null);
			}
			if (httpMethod == HttpMethod.GET && graphPath.equals("/" + appId + "/scores")) {
				List<String> fields = Arrays.asList(parameters.getString("fields", "score,user").split(","));
				List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(SCORES.entrySet());
				Collections.sort(entries, new Comparator<Map.Entry<String, Long>>() {
					@Override
					public int compare(Map.Entry<String, Long> a, Map.Entry<String, Long> b) {
						return Long.compare(b.getValue(), a.getValue());
					}
				});
				JSONArray data = new JSONArray();
				for (Map.Entry<String, Long> entry : entries) {
					JSONObject score = new JSONObject();
					if (fields.contains("score")) {
						score.put("score", entry.getValue());
					}
					if (fields.contains("user")) {
						score.put("user", new JSONObject().put("id", entry.getKey()));
					}
					data.put(score);
				}
				return new GraphResponse(new JSONObject().put("data", data), null);
			}
		} catch (JSONException e) {
			return error(e.getMessage());
		}
		return error("Unsupported " + httpMethod + " request: " + graphPath);
	}

	private static GraphResponse error(String message) {
		return new GraphResponse(null, new FacebookRequestError(message));
	}
}
