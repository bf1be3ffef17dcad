/*
 * Connects the game's native code to Facebook login, score posting, score fetching and photo
 * sharing, and also reads Google Play Games snapshots and keeps named strings in
 * SharedPreferences. One shared instance holds the activity, the SDK objects and the long handles
 * that native code supplies through facebookSetCallbacks. initFacebook must run first, because it
 * stores the activity and creates the callback manager, share dialog, token tracker and Games
 * client that the other methods use. onActivityResult must pass dialog results into that manager,
 * or the login and share callbacks never fire. Results go back through the four native methods,
 * and the per-account score caches are wiped whenever the token is dropped or replaced.
 */
package fi.obvilio.zombiecatchers.basegameutils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;

import fi.obvilio.zombiecatchers.R;
import fi.obvilio.zombiecatchers.ZCActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookHelper
{
	ZCActivity zcActivity;
	public static final String TAG = "FaceBook";
	
	private boolean	mDebugLogEnabled = false;
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static FaceBookHelper s_instance = null;
	
	private static String FB_PREFERENCES = "FacebookPreferences";
	/**
	 * Preference key for the highest score seen in any fetched leaderboard entry, stored as a
	 * long.
	 */
	private static String FB_LEADERBOARD_BEST = "qqbrbaql";	
	/**
	 * Preference key for the answer to the publish-permission request: absent means never asked,
	 * true means granted, false means the user backed out of the request.
	 */
	private static String FB_LEADERBOARD_GRANTED_PERMISSION = "qqujuxpa";
	private static String FB_PERMISSION_PUBLISH = "publish_actions";
	private static String FB_PERMISSION_USER_FRIENDS = "user_friends";
	/**
	 * Stored as an int and read back with 0 when it was never set.
	 */
	private static String FB_PREFERRED_PICTURE_SIZE = "preferredPictureSize";
	
	
	
	CallbackManager 	mCallbackManager;
	AccessTokenTracker 	mAccesstokenTracker;
	ShareDialog 		mShareDialog;
	GoogleApiClient 	mGoogleApiClient;
	
	/**
	 * Opaque handles that are handed back unchanged to the native methods; mFbLoginCallback stays
	 * 0 until facebookSetCallbacks runs, and the token tracker checks for that.
	 */
	long				mFbLoginCallback;
	long				mBestScoreCallback;
	long				mScoreFetchCallback;
	long				mFBShareSuccessCallback;

	/**
	 * The local user's score as the server last reported or accepted it. postScore drops any lower
	 * score; it returns to 0 on logout or token change.
	 */
	private long		mBestUserScore;
	
	private ArrayList<FacebookScoreData> mFbScores = new ArrayList<FacebookScoreData>();
	
	/**
	 * Set when the tracker sees a login before any login handle exists, so facebookSetCallbacks
	 * can report it later.
	 */
	private boolean		mFBLoginCallbackPending = false;

    /**
     * Score held while a publish-permission login is in progress; 0 means nothing is held, so a
     * held score of 0 is never sent.
     */
    private long		mPeningScoreToSend = 0;

	
	/**
	 * Lazily creates the shared instance; initFacebook must still be called on it before use.
	 */
	public static FaceBookHelper getInstance() 
	{
		if(s_instance == null) 
		{
			s_instance = new FaceBookHelper();
		}

		return s_instance;
	}
	
	/***************************       FACEBOOK LOGIN / LOGOUT        *********************************************************************************************************************************************/
    public class FacebookScoreData 
    {
		/**
		 * One leaderboard entry for native code; requestScoresFromServer always fills imageURL
		 * with an empty string.
		 */
		public long 	points;
		public String 	userId;
		public String 	imageURL;
		
		public FacebookScoreData(long p, String uid, String url)
		{
			points = p;
			userId = uid;
			imageURL = url;
		}
	}
	
	
	/**
	 * Login outcome for fbLoginCallback: error is set only for SDK errors and cancel only for a
	 * user cancel, and every failure or logout carries an empty id and token.
	 */
	public class FBUserData
	{
		public String	userId 	= "";
		public String	token 	= "";
		public boolean	error	= false;
		public boolean	cancel 	= false;
		
		FBUserData(String uid, String token, boolean error, boolean cancel)
		{	
			this.userId = uid;
			this.token = token;
			this.error = error;
			this.cancel = cancel;
		}
	}
	
	// native callbacks into the game
	public native void fbLoginCallback(boolean success, FBUserData userData, long callback);
	/**
	 * Implemented natively; each receives the handle stored by facebookSetCallbacks.
	 */
	public native void fbBestScoreCallback(long bestScore, long callback);
	public native void fbScoreFetchCallback(boolean success, FacebookScoreData[] scores, long callback);	
	public native void fbShareSuccessCallback(long callback);	
	
    /**
     * Order matters: the activity is stored before isAutoLoginEnabled reads its preferences, and
     * the callback manager is created before the share dialog and login manager register on it.
     */
    public void initFacebook(final ZCActivity activity)
    {
        zcActivity = activity;
        FacebookSdk.sdkInitialize(zcActivity.getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        
        // The Games client connects here only when the stored auto-login flag is true; it defaults
        // to true, so a first run connects.
        mGoogleApiClient = new GoogleApiClient.Builder(zcActivity).addApi(Games.API).build();
        if(isAutoLoginEnabled())
        	mGoogleApiClient.connect();
        
        
        // Share results come back through the same callback manager as login results, so both
        // depend on onActivityResult forwarding.
        mShareDialog = new ShareDialog(zcActivity);
        mShareDialog.registerCallback(
                mCallbackManager, 
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                    	if(mDebugLogEnabled)
                    		Log.d(TAG, "facebook share successful");
                    	
            			// Only a successful share reaches native code; a cancel or an error is
            			// just logged.
            			fbShareSuccessCallback(mFBShareSuccessCallback);
                    }

                    @Override
                    public void onCancel() {
                    	if(mDebugLogEnabled)
                        	Log.d(TAG, "facebook share cancelled");
                    }

                    @Override
                    public void onError(FacebookException error) {
                    	if(mDebugLogEnabled)
                        	Log.d(TAG, "facebook share error: " + error.toString());
                    }
        });
        
        // The tracker sees token changes from any source, including logOut and token refresh,
        // separately from the LoginManager callback below.
        mAccesstokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) 
            {
            	// logged out
                if (oldAccessToken != null && currentAccessToken == null) 
                {
                	// if we are logged out, we need to reset the cached information
                	eraseCacheAndResetSettings();
                	if(mDebugLogEnabled)
                		Log.d(TAG, "Facebook - access token null - logged out!");
                	// A logout is reported as failure with both error and cancel false, which lets
                	// native code tell it apart from a cancelled or failed login.
                	fbLoginCallback(false,  new FBUserData("", "", false, false),mFbLoginCallback);
                } 
                else 
                {
                	// A new token string for an existing session, for example after switching
                	// accounts, wipes the cached permission answer and scores before the login is
                	// reported.
                	if (oldAccessToken != null && currentAccessToken != null && !oldAccessToken.getToken().equals(currentAccessToken.getToken())) 
                	{
                		// the token changed, so the cached information has to be reset
                		eraseCacheAndResetSettings();
                	}                	                
                	
                	if(mDebugLogEnabled)
	                	Log.d(TAG, "Facebook - access token not null - logged in!");
	                // if the login callback isn't assigned yet, remember to call it
	                // as soon as the callbacks are set
	                if(mFbLoginCallback != 0)
	                	fbLoginCallback(true, new FBUserData(currentAccessToken.getUserId(), currentAccessToken.getToken(), false, false), mFbLoginCallback);
	                else
	                {
	                	mFBLoginCallbackPending = true;
	                }
                }
            }
        };

        // Handles the results of both the read-permission login and the follow-up
        // publish-permission login, because both run through LoginManager.
        LoginManager.getInstance().registerCallback(
        		mCallbackManager,
			new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) 
				{
					if(mDebugLogEnabled)
						Log.d(TAG, "Facebook - login successful");

					// Read before the permission check; this token's id and token go into the
					// success report sent at the end of this method.
					AccessToken t = AccessToken.getCurrentAccessToken();
					
					// if we haven't been granted the permission to publish we need to check if it has been 
					// denied before now. If it has been denied, then we just don't continue
					if(!hasPermission(FB_PERMISSION_PUBLISH))
					{
						SharedPreferences settings = getFacebookPreferences();

						// A publish request is made only when the user was never asked or granted
						// it earlier; a stored false stops the app from asking after each login.
						if(!settings.contains(FB_LEADERBOARD_GRANTED_PERMISSION) || settings.getBoolean(FB_LEADERBOARD_GRANTED_PERMISSION, false))
						{
							Collection<String> publishPermissions = Arrays.asList("publish_actions");
							// Starts a second login round whose success comes back into this same
							// onSuccess; once publish rights are present, that round sends any
							// held score.
							LoginManager.getInstance().logInWithPublishPermissions(zcActivity, publishPermissions);
						}
					}
					else
					{
						// Records the grant and sends the score that postScore held, clearing it
						// so it is sent only once.
						setUserHasGrantedPublishPermission(true);
			            if(mPeningScoreToSend > 0)
			            {
			                requestSendScoreToServer(mPeningScoreToSend);
			                mPeningScoreToSend = 0;            	
			            }
					}
					
					// Sent even while a publish request is still pending, so one sign-in can give
					// native code several success reports, from the tracker and from each login
					// round.
					fbLoginCallback(true, new FBUserData(t.getUserId(), t.getToken(), false, false),mFbLoginCallback);
				}

				@Override
				public void onCancel() 
				{
					if(mDebugLogEnabled)
						Log.d(TAG, "Facebook - login cancelled");
					
					// login cancelled but if we have not been granted publish permissions, we should update
					// the stored flag.
					
			    	AccessToken t = AccessToken.getCurrentAccessToken();
			    	if(t != null)
			    	{
				    	Set<String> permissions = t.getPermissions();
				    	
				    	// A cancel with read rights but no publish rights means the publish
				    	// request was declined, so false is stored and the check in onSuccess will
				    	// not ask again.
				    	if(permissions.contains(FB_PERMISSION_USER_FRIENDS) && !permissions.contains(FB_PERMISSION_PUBLISH))
				    	{
							setUserHasGrantedPublishPermission(false);
				    	}
			    	}
					// Marked as cancel, not error, so native code can tell a user cancel from a
					// failure.
					fbLoginCallback(false,  new FBUserData("", "", false, true),mFbLoginCallback);
				}


				@Override
				public void onError(FacebookException exception) 
				{
					if(mDebugLogEnabled)
						Log.d(TAG, "Facebook - login error: " + exception.getMessage());
					
					// The stack trace is joined into one string, one frame per line, for the debug
					// log.
					StackTraceElement[] stacktrace = exception.getStackTrace();
					String str = "";
					for(int i = 0; i < stacktrace.length; i++)
						str += stacktrace[i] + "\n";
					
					if(mDebugLogEnabled)
						Log.d(TAG, "Facebook - login error: " + str);
					
					// The error flag lets native code treat SDK failures differently from a
					// cancel.
					fbLoginCallback(false, new FBUserData("", "", true, false), mFbLoginCallback);
				}
			});
    }

    /**
     * All Facebook settings live in one private preferences file tied to the application context.
     */
    private SharedPreferences getFacebookPreferences()
    {
    	return zcActivity.getApplicationContext().getSharedPreferences(FB_PREFERENCES, Context.MODE_PRIVATE);
    }
    
    /**
     * Returns false when there is no token or it has expired, so callers need no separate login
     * check.
     */
    private boolean hasPermission(String permission)
    {
            boolean retVal = false;
            if(!isLoggedIn()) return retVal;

        	AccessToken t = AccessToken.getCurrentAccessToken();

        	Set<String> permissions = t.getPermissions();
        	if(permissions.contains(permission))
        		retVal = true;

            return retVal;
    }
    
    /**
     * An expired token counts as logged out, so facebookLogin starts a new login in that case.
     */
    public boolean isLoggedIn()
    {
    	AccessToken t = AccessToken.getCurrentAccessToken();
    	if(t == null || t.isExpired() )
    		return false;
    	
    	return true;
    }    
    /**
     * apply writes in the background; the value is visible to later reads in this process right
     * away.
     */
    private void setUserHasGrantedPublishPermission(boolean granted)
    {
        SharedPreferences settings = getFacebookPreferences();
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(FB_LEADERBOARD_GRANTED_PERMISSION, granted);
        editor.apply();    
    }
    
    /**
     * Returns false when the user was never asked, because the key is then absent.
     */
    public boolean hasUserGrantedPublishPermission()
    {
        SharedPreferences settings = getFacebookPreferences();
        return settings.getBoolean(FB_LEADERBOARD_GRANTED_PERMISSION, false);
    }
	
    
	/**
	 * Called on logout and on token change so that the stored permission answer and best score, and
	 * the best and parked scores in memory, of one account never carry over to another. The
	 * preferred picture size is kept.
	 */
	void eraseCacheAndResetSettings()
    {
		SharedPreferences settings = getFacebookPreferences();
    	SharedPreferences.Editor editor = settings.edit();
    	editor.remove(FB_LEADERBOARD_GRANTED_PERMISSION);
    	editor.remove(FB_LEADERBOARD_BEST);
    	editor.apply();
    	mBestUserScore = 0;
    	mPeningScoreToSend = 0;
    }

    /**
     * Only stored; nothing shown here reads it apart from getPreferredProfilePictureSize.
     */
    public void setPreferredProfilePictureSize(int pictureSize)
    {
    	if(mDebugLogEnabled)
    		Log.d(TAG, "facebook setPreferredProfilePictureSize with size " + pictureSize);
        SharedPreferences settings = getFacebookPreferences();
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(FB_PREFERRED_PICTURE_SIZE, pictureSize);
        editor.apply();
    }

    /**
     * Returns 0 when no size has been saved.
     */
    public int getPreferredProfilePictureSize()
    {
    	if(mDebugLogEnabled)
    		Log.d(TAG, "facebook getPreferredProfilePictureSize");
        SharedPreferences settings = getFacebookPreferences();
        return settings.getInt(FB_PREFERRED_PICTURE_SIZE, 0);
    }

    /**
     * Passing true for ignoreNoPublishPermission sends at once and never starts a permission
     * login.
     */
    public void postScore(final long points, boolean ignoreNoPublishPermission)
    {
    	if(!isLoggedIn()) 
    		return;
    	
		if(mDebugLogEnabled)
			Log.d(TAG, "facebook postScore with score " + points);

		// do not send a score that is less than the user's best
		if(points < mBestUserScore)
		{
			if(mDebugLogEnabled)
				Log.d(TAG, "post FB score: user score not improved");
			return;
		}
		// When publish rights are missing and the flag is false, the score is parked and a publish
		// login is started; the login success handler sends it and resets it to zero. When the
		// flag is true, the request is sent even without publish rights.
		if(!hasPermission(FB_PERMISSION_PUBLISH) && !ignoreNoPublishPermission)
        {
            // keep the score and send it once publish permissions are granted
            mPeningScoreToSend = points;

			Collection<String> publishPermissions = Arrays.asList("publish_actions");
			LoginManager.getInstance().logInWithPublishPermissions(zcActivity, publishPermissions);
        }
        else
        {         	
        	requestSendScoreToServer(points);
        }
    }

    /**
     * Posts the score as the JSON body to me/scores with the current token. The parameters Bundle
     * is empty because the score travels only in the graph object.
     */
    private void requestSendScoreToServer(final long score)
    {
	    if(mDebugLogEnabled)
	    	Log.d(TAG, "facebook requestSendScoreToServer: " + score);
	    JSONObject graphObj = new JSONObject();
	    try {
	    	graphObj.put("score", score);
	    } catch (JSONException e1) {
	    	Log.w(TAG, "Error posting score to Facebook");;
	    }

	    if(mDebugLogEnabled)
	    	Log.d(TAG, "facebook sending this JSON " + graphObj.toString());
	
	    Bundle parameters = new Bundle();
	
	    GraphRequest request = new GraphRequest(
	            AccessToken.getCurrentAccessToken(),
	            "me/scores",
	            parameters,
	            HttpMethod.POST,
	            new GraphRequest.Callback() {
	                @Override
	                public void onCompleted(GraphResponse response) {
	
	                    if(response.getError() != null)
	                    {
	                    	if(mDebugLogEnabled)
	                    	{
	                    		Log.d(TAG, "facebook - unable to post own score");
		                        Log.d(TAG, "error message: " + response.toString());
	                    	}
	                    }
	                    else
	                    {
	                    	if(mDebugLogEnabled)
	                    	{
	                    		Log.d(TAG, "facebook requestSendScoreToServer - callback received - setting score " + score);
		                    	Log.d(TAG, "facebook requestSendScoreToServer - response: " + response.toString());
	                    	}
	                        // The cache rises only after the server accepts the score, so a failed
	                        // post does not block a later retry of the same score.
	                        mBestUserScore = score;
	                    }
	                }
	            }
	    );
	
	    request.setGraphObject(graphObj);
	
	    // Returns at once; the callback runs when the response arrives.
	    request.executeAsync();
    }
    
    /**
     * Only ever raises the stored value. Example: with 5000 stored, 4800 changes nothing, and 6000
     * is stored and reported through fbBestScoreCallback.
     */
    private void setBestRecordedScore(long score)
    {
    	if(mDebugLogEnabled)
    		Log.d(TAG, "facebook setBestRecordedScore " + score);
        SharedPreferences settings = getFacebookPreferences();
        long bestScore = 0;    	
        if(settings.contains(FB_LEADERBOARD_BEST))   
        	bestScore = settings.getLong(FB_LEADERBOARD_BEST, 0);
        
        if(score > bestScore)
        {
	        SharedPreferences.Editor editor = settings.edit();
	
	        editor.putLong(FB_LEADERBOARD_BEST, score);
	        editor.apply();
	        
	        fbBestScoreCallback(score, mBestScoreCallback);
    	}

    }
    
    /**
     * Returns 0 when no score has been stored.
     */
    private long getBestRecordedScore()
    {
    	if(mDebugLogEnabled)
    		Log.d(TAG, "facebook getBestRecordedScore");
        SharedPreferences settings = getFacebookPreferences();
        return settings.getLong(FB_LEADERBOARD_BEST, 0);
    }    
    
    /**
     * Must be called from the activity's own onActivityResult, or login and share dialogs never
     * deliver their results.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        mCallbackManager.onActivityResult(requestCode, responseCode, intent);
    }
    
    /**
     * When not logged in, the outcome comes later through the LoginManager callback and the token
     * tracker; when already logged in, success is reported at once with the current token.
     */
    void facebookLogin()
    {
    	if(mDebugLogEnabled)
    		Log.d(TAG, "Facebook trying to log IN");
    	if(!isLoggedIn()) 
    	{
    		// Asks only for friends access at first; publish rights are requested later by the
    		// login success handler or by postScore.
    		LoginManager.getInstance().logInWithReadPermissions(zcActivity, Arrays.asList(FB_PERMISSION_USER_FRIENDS));
    	}
    	else
    	{
    		if(mDebugLogEnabled)
    			Log.d(TAG, "Facebook trying to log in - already logged in.");
    		AccessToken t = AccessToken.getCurrentAccessToken();
    		if(mDebugLogEnabled)
    			Log.d(TAG, "userId: " + t.getUserId());
        	fbLoginCallback(true, new FBUserData(t.getUserId(), t.getToken(), false, false), mFbLoginCallback);
    	}
    }
    
    /**
     * After logOut the tracker sees the token go from set to null, so it clears the cache and
     * reports the logout.
     */
    void facebookLogout()
    {
    	if(mDebugLogEnabled)
    		Log.d(TAG, "Facebook trying to log OUT");
    	if(isLoggedIn())
    	{
    		LoginManager.getInstance().logOut();
    	}
    	else if(mDebugLogEnabled)
    		Log.d(TAG, "Facebook already logged out");
    }
    
    /**
     * Stores all four handles at once; any later native report uses these values.
     */
    void facebookSetCallbacks(long loginCallback, long bestScoreCallback, long scoreFetchCallback, long shareSuccessCallback)
    {
    	if(mDebugLogEnabled)
    		Log.d(TAG, "Facebook set login callback : " + loginCallback + " best score callback: " + bestScoreCallback + " score fetch callback:" + scoreFetchCallback + " share success callback:" + shareSuccessCallback);
    	mFbLoginCallback = loginCallback;
    	mBestScoreCallback = bestScoreCallback;
    	mScoreFetchCallback = scoreFetchCallback;
    	mFBShareSuccessCallback = shareSuccessCallback;
    	
    	// deliver a login that happened before the callbacks were set
    	if(mFBLoginCallbackPending)
    	{
    		// Delivers the login the tracker held back earlier and clears the flag so it is
    		// delivered only once.
    		AccessToken t = AccessToken.getCurrentAccessToken();
    		fbLoginCallback(true, new FBUserData(t.getUserId(), t.getToken(), false, false), mFbLoginCallback);
    		mFBLoginCallbackPending = false;
    	}
    }
    
    /**
     * Fetches the app's score list, rebuilds mFbScores, updates both best-score caches, and
     * reports the list through fbScoreFetchCallback; an error response reports failure with a null
     * array.
     */
    void requestScoresFromServer(final boolean requestImages)
    {
    	if(mDebugLogEnabled)
    		Log.d(TAG, "facebook requestScoresFromServer");
    		
    	Bundle parameters = new Bundle();
    	// The user field is asked for too, since each entry's user id is read below.
    	parameters.putString("fields", "score,user");
    	
    	// Captured once so that each entry's user id is compared against the account that made the
    	// request.
    	final AccessToken token =  AccessToken.getCurrentAccessToken();
    	
    	GraphRequest request = new GraphRequest(
    	    token,
    	    "/" + zcActivity.getString(R.string.facebook_app_id) + "/scores",
    	    parameters,
    	    HttpMethod.GET,
    	    new GraphRequest.Callback() {
    	        public void onCompleted(GraphResponse response) {
    	            if(response.getError() != null)
    	            {
    	            	if(mDebugLogEnabled)
                        	Log.d(TAG, "facebook unable to get scores: " + response.getError().getErrorMessage());                    	
                    	fbScoreFetchCallback(false, null, mScoreFetchCallback);
                    	return;
    	            }

    	            // get items from the graphobject. This is what we're interested in
    	            JSONObject graphObj = response.getJSONObject();

    	            if(mDebugLogEnabled)
                        Log.d(TAG, "json: " + graphObj.toString());

    	            JSONArray arr = graphObj.optJSONArray("data");   
                    
    	            if(mDebugLogEnabled)
                    	Log.d(TAG,"facebook request scores - array size: " + arr.length());

    	            if(mFbScores == null)
    	            	mFbScores = new ArrayList<FacebookScoreData>();

                    // The list is reused across fetches and cleared so that each report holds only
                    // this response.
                    mFbScores.clear();
                    
                    // Read once before the loop. Example: with 100 stored and entries 150 then
                    // 200, both beat 100, so the stored value becomes 150 and then 200 and native
                    // code is told twice; with entries 200 then 150, the second call finds 200
                    // stored and does nothing.
                    long bestRecordedScore = getBestRecordedScore();
                    for(int i = 0; i < arr.length(); i++)
                    {
                    	JSONObject o = arr.optJSONObject(i);
                    	long score = o.optLong("score");    
                    	JSONObject users = o.optJSONObject("user");                       	
                    	String userId = users.optString("id");
                    	
                    	FacebookScoreData fbData = new FacebookScoreData(score, userId, "");
                    	
        	            if(mDebugLogEnabled)
	                    	Log.d(TAG,"facebook score entry " + i + ": " + fbData.userId + ", points: " + score);
                    	
                    	mFbScores.add(fbData);
                    	
                    	// The server's entry for the signed-in user replaces the in-memory best,
                    	// even when it is lower than the current value.
                    	if(userId.equals(token.getUserId()))
                    	{
                    		// local user best
                    		if(mDebugLogEnabled)
                    			Log.d(TAG, "facebook setting best user score: " + score);
                    		mBestUserScore = score;
                    	}
                    	
                    	if(score > bestRecordedScore)                   		
                    	{
                    		// global best record score
                    		setBestRecordedScore(score);
                    	}                    	
                    }          
                    
                    if(requestImages)
                    	requestImageChecks();
                    
                    // Native code gets a new array, so later fetches that clear the list do not
                    // change it.
                    fbScoreFetchCallback(true,  mFbScores.toArray(new FacebookScoreData[mFbScores.size()]), mScoreFetchCallback);
                    
    	        }
    	    }
    	);    	    	
    	request.executeAsync();
    }
    
    private void requestImageChecks()
    {
    	// profile pictures are not looked up
    }
	
    /**
     * Shares a fixed store link, with the given picture URL as its image, through the same dialog;
     * when the dialog cannot show link content, nothing happens.
     */
    private void fbShareUrl(String picUrl)
    {
		if (ShareDialog.canShow(ShareLinkContent.class)) 
		{
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
			 	.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.jianyou.zombiecatchers.googleplay"))
			 	.setImageUrl(Uri.parse(picUrl))
			 	.build();

			mShareDialog.show(linkContent);
		}
    }
    
    /**
     * Rows are share categories chosen by fbShareImage's id; columns are tiers, with 6, 5, 4, 2, 2
     * and 1 images per row.
     */
    private Vector<Integer>[] _shareImage = new Vector[6]; // level/sales/captures/zlevel/zclass/festival
    
    /**
     * Fills the image table that fbShareImage indexes into; the instance is still unusable until
     * initFacebook runs.
     */
    public FaceBookHelper()
    {	
    	_shareImage[0] = new Vector<Integer>(Arrays.asList(R.drawable.share_level_10,R.drawable.share_level_20,R.drawable.share_level_30,R.drawable.share_level_40,R.drawable.share_level_50,R.drawable.share_level_60));// level
    	_shareImage[1] = new Vector<Integer>(Arrays.asList(R.drawable.share_sales_500,R.drawable.share_sales_1000,R.drawable.share_sales_2500,R.drawable.share_sales_5000,R.drawable.share_sales_10000)); // sales
    	_shareImage[2] = new Vector<Integer>(Arrays.asList(R.drawable.share_zcount_50,R.drawable.share_zcount_200,R.drawable.share_zcount_500,R.drawable.share_zcount_1000)); // captures
    	_shareImage[3] = new Vector<Integer>(Arrays.asList(R.drawable.share_zlevel_5,R.drawable.share_zlevel_10)); // zlevel
    	_shareImage[4] = new Vector<Integer>(Arrays.asList(R.drawable.share_zclass_3,R.drawable.share_zclass_4));	  // zclass
    	_shareImage[5] = new Vector<Integer>(Arrays.asList(R.drawable.share_festival)); // festival
    }
    
    /**
     * id picks the row and pic the column; for example id 1 and pic 2 give share_sales_2500, and
     * indices outside the table throw from the array or the Vector. It returns true in both
     * branches.
     */
    public boolean fbShareImage(String caption, String descirption, int id, int pic)
    {                      	                        	           	
    	if (ShareDialog.canShow(SharePhotoContent.class)) 
    	{            	
			// The drawable is decoded into a Bitmap so the dialog can attach it as a photo.
			Bitmap icon = BitmapFactory.decodeResource(this.zcActivity.getResources(),
                    _shareImage[id].get(pic));
			
			SharePhoto photo = new SharePhoto.Builder()
				.setBitmap(icon)			
				.build();
			SharePhotoContent content = new SharePhotoContent.Builder()	
				.addPhoto(photo)
				.build();
			
			// Show the dialog
			mShareDialog.show(content);
        } 
    	else 
    	{
    		// When the share dialog cannot show photo content, the user gets a localized toast
    		// instead, posted to the UI thread.
    		final String errorStr = this.zcActivity.GetLocalizedString("TEXT_FACEBOOK_NOT_INSTANTE");
    		
    		this.zcActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					FaceBookHelper.this.zcActivity.showToast(errorStr, 2);
				}    			
    		});
        }
    	
		return true;
    }

    private void deleteSnapshot(String fileName, boolean resolveMostRecent, long callback)
    {
    	ResultCallback<Snapshots.DeleteSnapshotResult> deleteSnapshotCallback =
                new ResultCallback<Snapshots.DeleteSnapshotResult>() {
                    @Override
                    public void onResult(Snapshots.DeleteSnapshotResult result) {
                    	int statusCode = result.getStatus().getStatusCode();
                    	if(mDebugLogEnabled)
                        	Log.d(TAG, "writeSnapshot result: " + statusCode);
                    }
                };

    	
        ResultCallback<Snapshots.OpenSnapshotResult> openSnapshotCallback =
                new ResultCallback<Snapshots.OpenSnapshotResult>() {
                    @Override
                    public void onResult(Snapshots.OpenSnapshotResult result) 
                    {
                    	if(result.getStatus().isSuccess())
                    	{
                    		Snapshot snapshot = result.getSnapshot();
                    	}
                    	else if(result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
                    	{
                    	}                   	
                    }
                };

    }

    /**
     * Each name is used both as the preferences file and as the key inside it. A missing key or an
     * empty stored string reports failure with an empty string.
     */
    void preloadDictionary(String name, long callback)    {
		if (mDebugLogEnabled)
			Log.d(TAG, "preloadDictionary - trying to load dictionary with name " + name + " and callback " + callback);
		SharedPreferences settings = zcActivity.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (settings.contains(name)) {
			Log.d(TAG, "preloadDictionary - preferences contains " + name);
			String data = settings.getString(name, "");
			if (!data.isEmpty()) {
				zcActivity.preloadDictionaryCallback(true, data, callback);
				return;
			}
		} else
			Log.d(TAG, "preloadDictionary - preferences doesn't contain " + name);


		zcActivity.preloadDictionaryCallback(false, "", callback);
	}

	/**
	 * Clears the whole preferences file for the name, but only when that key exists in it.
	 */
	void deleteDictionary(String name)    {
		if (mDebugLogEnabled)
			Log.d(TAG, "deleteDictionary - trying to delete dictionary with name " + name);
		SharedPreferences settings = zcActivity.getSharedPreferences(name, Context.MODE_PRIVATE);

		if (settings.contains(name)) {
			if(mDebugLogEnabled)
				Log.d(TAG, "deleting the dictionary entry with name " + name);

			SharedPreferences.Editor editor = settings.edit();
			editor.clear();
			editor.apply();
		}
	}

	/**
	 * Overwrites any earlier value; preloadDictionary reads it back with the same name.
	 */
	void saveDictionary(String name, String data)    {
		if (mDebugLogEnabled)
			Log.d(TAG, "Java saveDictionary");
		SharedPreferences settings = zcActivity.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(name, data);
		editor.apply();
	}

    /**
     * Opens the named snapshot and creates it when it is missing. Successful reads and failures
     * are reported through loadSnapshotCallback with the given handle; a conflict produces no
     * report.
     */
    void loadSnapshot(boolean showIfNone, String snapshotName, boolean resolveMostRecent, long callback)
    {
        ResultCallback<Snapshots.OpenSnapshotResult> openSnapshotCallback =
                new ResultCallback<Snapshots.OpenSnapshotResult>() {
                    @Override
                    public void onResult(Snapshots.OpenSnapshotResult result) {
                    	final int statusCode = result.getStatus().getStatusCode();
                    	if(mDebugLogEnabled)
                        	Log.d(TAG, "OpenSnapshotResult: " + statusCode);

                        // Starts as an empty array, so failure reports always pass a non-null byte
                        // array.
                        byte[] data = new byte[0];

                    	if(statusCode == GamesStatusCodes.STATUS_OK)
                    	{
                    		boolean result_success = false;
                    		Snapshot s = result.getSnapshot();
                            try 
                            {
								// On an IOException, result_success stays false and the report
								// carries the empty array.
								data = s.getSnapshotContents().readFully();
								result_success = true;
							} catch (IOException e) 
							{
								Log.e(TAG, "Error while reading Snapshot.", e);
							}
                            
                            zcActivity.loadSnapshotCallback(result_success, data, callback);
                            return;
                    	}
                    	else if(statusCode == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
                    	{	
                            // no callback for this status
                            return;
                    	}
                    	else
                    	{
                            zcActivity.loadSnapshotCallback(false, data, callback);
                            return;
                    	}
                    }
                };

        ResultCallback<Snapshots.LoadSnapshotsResult> loadsSnapshotCallback = new ResultCallback<Snapshots.LoadSnapshotsResult>() {
            @Override
            public void onResult(Snapshots.LoadSnapshotsResult snapResults) {

            }
        };    
        
        // Most-recent resolution lets the API settle conflicts by itself; manual resolution can
        // return the conflict status, which gets no report above.
        Games.Snapshots.open(mGoogleApiClient, snapshotName, true, resolveMostRecent ? Snapshots.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED : Snapshots.RESOLUTION_POLICY_MANUAL).setResultCallback(openSnapshotCallback);
    }

    private void saveSnapshot(String snapshotName, String snapshotDescription, long playedTimeMillis, long progressValue, byte[] coverImage, boolean resolveMostRecent, long callback)
    {
        ResultCallback<Snapshots.CommitSnapshotResult> commitSnapshotCallback =
                new ResultCallback<Snapshots.CommitSnapshotResult>() {
                    @Override
                    public void onResult(Snapshots.CommitSnapshotResult result) {
                    	int statusCode = result.getStatus().getStatusCode();
                    	if(mDebugLogEnabled)
                        	Log.d(TAG, "writeSnapshot result: " + statusCode);
                    	
                    }
                };

    	
        ResultCallback<Snapshots.OpenSnapshotResult> openSnapshotCallback =
                new ResultCallback<Snapshots.OpenSnapshotResult>() {
                    @Override
                    public void onResult(Snapshots.OpenSnapshotResult result) 
                    {

                    }
                };    

    }

	@TargetApi(Build.VERSION_CODES.M)
	private void showPermissionDialog()
    {

    }

    
	/**
	 * Reads the auto-login flag from its own preferences file and defaults to true when the flag
	 * is absent.
	 */
	public boolean isAutoLoginEnabled()
	{
		SharedPreferences settings = zcActivity.getSharedPreferences("gpgs", Context.MODE_PRIVATE);
		return settings.getBoolean("AutoLogin", true);
	}

}
