/*
 * Starts the game: loads the native game library, then on create goes full-screen, shows a splash
 * that fades out after a delay, and sets up Facebook and Unity Ads when their SDKContant flags are
 * on. Resume and activity results go to the same helper singletons under the same flags. Each
 * Unity Ads listener event is passed straight to UnityAdsHelper. The native side calls the public
 * methods, and the two native callbacks return async results to it.
 */
package fi.obvilio.zombiecatchers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Toast;

import com.unity3d.ads.android.IUnityAdsListener;

import fi.obvilio.zombiecatchers.basegameutils.FaceBookHelper;
import fi.obvilio.zombiecatchers.basegameutils.SDKContant;
import fi.obvilio.zombiecatchers.basegameutils.UnityAdsHelper;

/**
 * The launcher activity: loads the engine, shows the splash and sets up the SDKs that SDKContant
 * turns on. The engine calls the rest through JNI.
 */
public class ZCActivity extends Activity implements IUnityAdsListener {

	static {
		// Runs once when the class loads, before any instance exists, so the native methods can
		// bind; on Android the name game maps to libgame.so.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setImmersiveMode(getWindow());

		final ZCSplashDialog splash = new ZCSplashDialog(this, R.layout.splash, R.id.splash_image);
		splash.show();
		// The splash stays 2000 ms and then fades over 750 ms, so it is gone about 2.75 s after
		// onCreate.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				splash.fadeOut(750, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						splash.discard();
					}
				});
			}
		}, 2000);

		// Each SDK is set up only under its own flag, and onResume and onActivityResult test the
		// same flags, so they never call a helper that was skipped here.
		if (SDKContant.USEING_FACEBOOK)
			FaceBookHelper.getInstance().initFacebook(this);
		if (SDKContant.USEING_UNITYADS)
			UnityAdsHelper.getInstance().init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (SDKContant.USEING_UNITYADS)
			UnityAdsHelper.getInstance().onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (SDKContant.USEING_FACEBOOK)
			FaceBookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onHide() {
		// These listener methods forward without checking USEING_UNITYADS.
		UnityAdsHelper.getInstance().onHide();
	}

	@Override
	public void onShow() {
		UnityAdsHelper.getInstance().onShow();
	}

	@Override
	public void onVideoStarted() {
		UnityAdsHelper.getInstance().onVideoStarted();
	}

	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		UnityAdsHelper.getInstance().onVideoCompleted(rewardItemKey, skipped);
	}

	@Override
	public void onFetchCompleted() {
		UnityAdsHelper.getInstance().onFetchCompleted();
	}

	@Override
	public void onFetchFailed() {
		UnityAdsHelper.getInstance().onFetchFailed();
	}

	public static void setImmersiveMode(Window window) {
		// Below KitKat (API 19) the window is left as it is, since IMMERSIVE_STICKY exists only
		// from that level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	public String GetLocalizedString(String key) {
		// The key is looked up as a string resource name; getIdentifier gives 0 for an unknown
		// name, and getString(0) then throws Resources.NotFoundException.
		return getString(getResources().getIdentifier(key, "string", getPackageName()));
	}

	public void showToast(String text, int duration) {
		Toast.makeText(this, text, duration).show();
	}

	public native void preloadDictionaryCallback(boolean success, String data, long callback);

	public native void loadSnapshotCallback(boolean success, byte[] data, long callback);
}
