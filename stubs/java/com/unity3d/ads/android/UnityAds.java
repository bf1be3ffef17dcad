/*
 * Stand-in for Unity Ads 1.x's UnityAds (an ad service that cannot be had here). init starts a
 * fetch that completes a moment later on the main looper; show plays one video of the selected
 * zone to the current listener, without skipping, once an ad is ready.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
	private static final long FETCH_MILLIS = 1000;

	private static Activity activity;
	private static IUnityAdsListener listener;
	private static String zone;
	private static boolean fetched;
	private static boolean playing;

	public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
		UnityAds.activity = activity;
		UnityAds.listener = listener;
		zone = null;
		fetched = false;
		playing = false;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				fetched = true;
				UnityAds.listener.onFetchCompleted();
			}
		}, FETCH_MILLIS);
	}

	public static void setListener(IUnityAdsListener listener) {
		UnityAds.listener = listener;
	}

	public static void changeActivity(Activity activity) {
		UnityAds.activity = activity;
	}

	public static boolean setZone(String zoneId) {
		if (zoneId == null || zoneId.isEmpty()) {
			return false;
		}
		zone = zoneId;
		return true;
	}

	public static boolean canShow() {
		return fetched && !playing && activity != null;
	}

	public static boolean show() {
		if (!canShow()) {
			return false;
		}
		// Every callback runs at once inside show here; the real service calls them as the video
		// plays.
		playing = true;
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted(zone, false);
		playing = false;
		listener.onHide();
		return true;
	}
}
