/*
 * Shows one splash image in a full-screen translucent dialog, fading it in when the dialog is
 * created and fading it out when the caller asks. The caller passes a layout and the id of an
 * ImageView inside it. fadeOut reports its end through a listener so the caller can then close the
 * dialog with discard, and ChangeView swaps in the prompt drawable.
 */
package fi.obvilio.zombiecatchers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class ZCSplashDialog extends Dialog {
	private static final String TAG = "SplashDialog";
	private Context context = null;
	private ImageView image = null;
	private int layoutID, splashID;
	
	public ZCSplashDialog(Context context, int layoutID, int splashID) {
		// The theme gives a full-screen window with no title and a see-through background, so only
		// the image is drawn over the activity.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.context = context;
		this.layoutID = layoutID;
		this.splashID = splashID;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// splashID is the ImageView inside the layout.
		setContentView(layoutID);
		// image stays null until onCreate runs, so fadeOut and ChangeView must only be called once
		// the dialog is shown.
		image = findViewById(splashID);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		//Fade in now, fade out at calling activity
		AlphaAnimation myFadeInAnimation = new AlphaAnimation(0.0f,1.0f);
		myFadeInAnimation.setInterpolator(new AccelerateInterpolator());
		myFadeInAnimation.setStartOffset(0);
		myFadeInAnimation.setDuration(750);
		image.startAnimation(myFadeInAnimation);
		// Back cannot dismiss the splash; only discard, which cancels it from code, closes it.
		setCancelable(false);
		
		ZCActivity.setImmersiveMode(getWindow());
	}
	
	//fadeout animation for dialog image
	public void fadeOut(int fadeOutDelay, Animation.AnimationListener listner)
	{
		AlphaAnimation myFadeOutAnimation = new AlphaAnimation(1.0f,0.0f);
		myFadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		myFadeOutAnimation.setStartOffset(0);
		myFadeOutAnimation.setDuration(fadeOutDelay);
		// fadeOutDelay is the fade length in milliseconds; the listener is told when the image
		// reaches full transparency.
		myFadeOutAnimation.setAnimationListener(listner);
		image.startAnimation(myFadeOutAnimation);
	}
	
	public void discard()
	{
		context = null;
		cancel();
	}
	
	public void ChangeView()
	{
		image.setImageResource(R.drawable.prompt);
	}
}
