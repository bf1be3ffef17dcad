/*
 * Stand-in for Unity Ads 1.x's IUnityAdsListener (an ad service that cannot be had here).
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
	void onHide();

	void onShow();

	void onVideoStarted();

	void onVideoCompleted(String rewardItemKey, boolean skipped);

	void onFetchCompleted();

	void onFetchFailed();
}
