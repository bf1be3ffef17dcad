/*
 * Stand-in for the Facebook SDK's ShareDialog (a social service that cannot be had here). Photos
 * can be shown only when the Facebook app is installed, links always. show() opens the share
 * screen with startActivityForResult; its result, handed back through the CallbackManager, is a
 * success with the "post_id" of the data on RESULT_OK, else a cancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
	public static final String ACTION_SHARE = "com.facebook.share.SHARE";

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		if (contentType != SharePhotoContent.class) {
			return true;
		}
		try {
			FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerCallback(CallbackManager.SHARE_REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	/**
	 * The content is ignored here; the SDK's dialog shows it.
	 */
	public void show(ShareContent content) {
		activity.startActivityForResult(new Intent(ACTION_SHARE), CallbackManager.SHARE_REQUEST_CODE);
	}
}
