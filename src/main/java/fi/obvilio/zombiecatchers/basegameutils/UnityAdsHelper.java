/*
 * Wraps the rewarded-video ad SDK as a singleton created on first use and relays its events to
 * native code. init must run before show, which checks that the rewardedVideo zone can play and
 * either starts playback or reports a failed fetch. The listener methods forward start, completion
 * and fetch results to the matching native methods, and onResume binds the SDK to the stored
 * activity again.
 */
package fi.obvilio.zombiecatchers.basegameutils;

import android.util.Log;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import fi.obvilio.zombiecatchers.ZCActivity;

import java.util.HashMap;

public class UnityAdsHelper implements IUnityAdsListener{
	
	public static  final String TAG  = "UnityAdsHelper";
	private static UnityAdsHelper  s_instance = null;
	/**
	 * Created on the first call and then kept for the life of the process.
	 */
	public static UnityAdsHelper getInstance() {

		if (s_instance == null) {
			s_instance = new UnityAdsHelper();
		}
		return s_instance;
	}
	
	private ZCActivity _activity = null;
	public void init(ZCActivity act) {
		_activity = act;
		UnityAds.init(_activity, "YOUR_UNITY_ADS_GAME_ID", _activity);
		UnityAds.setListener(_activity);
		// show does nothing until this flag is set.
		isInit = true;
	}
	
	public void onResume() {
		Log.d(TAG, "onResume");
		UnityAds.changeActivity(_activity);
		UnityAds.setListener(_activity);
	}
	
	boolean isInit = false;
	public boolean canShow() {
		// Both calls run on every check, so the zone is selected even when no ad is ready.
		boolean setzone =  UnityAds.setZone("rewardedVideo");
		Log.d(TAG, "setzone" + setzone);
		boolean canshow = UnityAds.canShow();
		Log.d(TAG, "canshow" + canshow);
		return setzone && canshow;
	}

	public void show() {
		Log.d(TAG, "show");
		if (isInit) {
            if (this.canShow()) {	
            	HashMap<String, String> options = new HashMap<String, String>();
				options.put("sid", "gamerSid");
				UnityAds.show();
            } else {
            	// When no ad can play, native code is told of a failed fetch rather than getting
            	// no answer.
            	onFetchCompletedCB(false);
            }
        }
 	}
	
	@Override
	public void onVideoStarted() {
		Log.d(TAG, "Video Started!");
		onVideoStartedCB();
	}
	
	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		if (skipped) {
			Log.d(TAG, "Video was skipped!");
		} else {
			Log.d(TAG, "Video Completed!");
		}
		// A skipped video is reported as not completed, so it earns no reward.
		onVideoCompletedCB(!skipped);
	}
	
	@Override
	public void onFetchCompleted() {
		Log.d(TAG, "onFetchCompleted!");
		onFetchCompletedCB(true);
	}
	@Override
	public void onFetchFailed() {
		Log.d(TAG, "onFetchFailed!");
		onFetchCompletedCB(false);
	}
	@Override
	public void onHide() {
		Log.d(TAG, "onHide!");
	}	
	@Override
	public void onShow() {
		Log.d(TAG, "onShow!");
	}
	/**
	 * Implemented in the game's native library; calling one before that library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public native void onVideoStartedCB();
	public native void onFetchCompletedCB(boolean completed);
	public native void onVideoCompletedCB(boolean completed);
 }
