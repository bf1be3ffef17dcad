/*
 * Drives FaceBookHelper against the Facebook classes under stubs, whose login and share screens
 * are started for a result and answered here by hand, and whose Graph scores live in memory.
 * Callbacks 1 to 4 are set first, and the engine lines show them: 1 on login, 2 on best score, 3
 * on score fetch, 4 on share success. A login opens a read screen for user_friends and then a
 * second screen for publish_actions.
 */
package fi.obvilio.zombiecatchers.basegameutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.widget.ShareDialog;

import fi.obvilio.zombiecatchers.ZCActivity;
import fi.obvilio.zombiecatchers.ZCLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceBookHelperTest {
	/**
	 * The text of a successful u1 login up to its callback part, which each test appends.
	 */
	private static final String LOGGED_IN_U1 = "fbLoginCallback success=true userId=u1 token=t1 error=false cancel=false";

	private ZCActivity activity;
	private FaceBookHelper facebook;

	@Before
	public void start() {
		activity = ZCLauncher.start();
		facebook = FaceBookHelper.getInstance();
		facebook.facebookSetCallbacks(1, 2, 3, 4);
	}

	/** Answers the screen the helper opened last, as its user does, and gives the intent that opened it. */
	private Intent answer(int resultCode, Intent data) {
		// Takes the next screen started for a result and consumes it, so the following call sees
		// the next screen; null means none was started.
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// The result goes through ZCActivity.onActivityResult, so it reaches the helper by the
		// same path as on a device.
		shadowOf(activity).receiveResult(screen.intent, resultCode, data);
		idle();
		return screen.intent;
	}

	private static Intent user(String userId, String token) {
		// The extras the login result carries as the user's id and token.
		return new Intent().putExtra("user_id", userId).putExtra("access_token", token);
	}

	/** Logs u1 in with user_friends, and with publish_actions when the publish screen is accepted. */
	private void logInU1(boolean acceptPublish) {
		facebook.facebookLogin();
		answer(Activity.RESULT_OK, user("u1", "t1"));
		// The second answer is for the publish screen that follows a successful read login.
		answer(acceptPublish ? Activity.RESULT_OK : Activity.RESULT_CANCELED, user("u1", "t1"));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Keeps the engine lines that start with the given name, in the order they were told; last
	 * gives null when there is none.
	 */
	private static List<String> told(String method) {
		List<String> lines = new ArrayList<String>();
		for (String line : ZCLauncher.engineLines()) {
			if (line.startsWith(method)) {
				lines.add(line);
			}
		}
		return lines;
	}

	private static String last(String method) {
		List<String> lines = told(method);
		return lines.isEmpty() ? null : lines.get(lines.size() - 1);
	}

	private static void postAs(String userId, long score) throws Exception {
		// Puts a score on the in-memory server as another user, past the helper; an expiry of
		// Long.MAX_VALUE keeps the token valid.
		GraphRequest request = new GraphRequest(new AccessToken(userId + "-token", userId,
				Collections.singleton("publish_actions"), new Date(Long.MAX_VALUE)), "me/scores", new Bundle(),
				HttpMethod.POST, new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
					}
				});
		request.setGraphObject(new JSONObject().put("score", score));
		request.executeAsync();
		idle();
	}

	@Test
	public void loginThroughTheLoginScreenReachesTheEngineAndAsksToPublish() {
		facebook.facebookLogin();
		Intent readLogin = answer(Activity.RESULT_OK, user("u1", "t1"));

		assertEquals(Arrays.asList("user_friends"), readLogin.getStringArrayListExtra("permissions"));
		assertEquals(LOGGED_IN_U1 + " callback=1", last("fbLoginCallback"));
		Intent publishLogin = answer(Activity.RESULT_OK, user("u1", "t1"));
		assertEquals(Arrays.asList("publish_actions"), publishLogin.getStringArrayListExtra("permissions"));
		assertTrue(facebook.hasUserGrantedPublishPermission());

		// With a valid token, a second login reports u1 again at once and starts no screen.
		facebook.facebookLogin();
		assertEquals(LOGGED_IN_U1 + " callback=1", last("fbLoginCallback"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void loginCancelAndErrorReachTheEngineAndARefusalStopsThePublishLogin() {
		facebook.facebookLogin();
		answer(Activity.RESULT_CANCELED, null);
		assertTrue(last("fbLoginCallback").contains("success=false userId= token= error=false cancel=true"));
		facebook.facebookLogin();
		// A result of OK that carries an error extra is reported as error=true, not as a success.
		answer(Activity.RESULT_OK, new Intent().putExtra("error", "network"));
		assertTrue(last("fbLoginCallback").contains("success=false userId= token= error=true cancel=false"));

		logInU1(false);
		assertFalse(facebook.hasUserGrantedPublishPermission());
		// the token runs out; logging in again with it must not ask to publish again
		AccessToken.setCurrentAccessToken(new AccessToken("t1", "u1", Collections.singleton("user_friends"), new Date(0)));
		facebook.facebookLogin();
		answer(Activity.RESULT_OK, user("u1", "t1"));
		assertEquals(LOGGED_IN_U1 + " callback=1", last("fbLoginCallback"));
		// Only the read screen opened; no publish screen followed it.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void logoutErasesTheCacheKeepsThePictureSizeAndTellsTheEngine() throws Exception {
		logInU1(true);
		// Fills the cache: u2's score is fetched and the picture size is set to 64, so the test
		// can show that logout keeps only preferredPictureSize in FacebookPreferences.
		postAs("u2", 300);
		facebook.requestScoresFromServer(false);
		idle();
		facebook.setPreferredProfilePictureSize(64);

		facebook.facebookLogout();

		assertEquals("fbLoginCallback success=false userId= token= error=false cancel=false callback=1",
				last("fbLoginCallback"));
		assertFalse(facebook.hasUserGrantedPublishPermission());
		assertEquals(Collections.singleton("preferredPictureSize"), activity
				.getSharedPreferences("FacebookPreferences", Context.MODE_PRIVATE).getAll().keySet());
		assertEquals(64, facebook.getPreferredProfilePictureSize());
	}

	@Test
	public void anotherAccountAfterLogoutPostsOnlyItsOwnScores() {
		logInU1(false);
		// With true, 500 reaches the server without a screen; with false and no publish permission
		// a publish screen opens, and cancelling it leaves 600 unsent.
		facebook.postScore(500, true);
		idle();
		facebook.postScore(600, false);
		answer(Activity.RESULT_CANCELED, null);
		facebook.facebookLogout();

		facebook.facebookLogin();
		answer(Activity.RESULT_OK, user("u3", "t3"));
		answer(Activity.RESULT_OK, user("u3", "t3"));
		facebook.postScore(100, false);
		idle();
		facebook.requestScoresFromServer(false);
		idle();

		// u1's 500 stays on the server after logout, u3 posts only its own 100, and the list comes
		// highest first.
		assertTrue(last("fbScoreFetchCallback").contains("scores=2 [points=500 userId=u1] [points=100 userId=u3]"));
	}

	@Test
	public void aLoginBeforeTheCallbacksReachesTheEngineWhenTheyAreSet() {
		// With all callbacks 0 the login is not reported yet; setting 11 to 14 later delivers it
		// with callback=11.
		facebook.facebookSetCallbacks(0, 0, 0, 0);
		logInU1(false);

		facebook.facebookSetCallbacks(11, 12, 13, 14);

		assertEquals(LOGGED_IN_U1 + " callback=11", last("fbLoginCallback"));
	}

	@Test
	public void postScoreSendsTheScoreThatIsFetchedBack() {
		logInU1(true);

		facebook.postScore(100, false);
		idle();
		facebook.requestScoresFromServer(false);
		idle();

		assertEquals("fbScoreFetchCallback success=true scores=1 [points=100 userId=u1] callback=3",
				last("fbScoreFetchCallback"));
	}

	@Test
	public void postScoreWithoutPublishPermissionParksItAndAsksUnlessTold() {
		logInU1(false);

		// 100 reaches the server; 200 opens the publish screen and waits on it.
		facebook.postScore(100, true);
		idle();
		facebook.postScore(200, false);
		idle();
		facebook.requestScoresFromServer(false);
		idle();
		assertTrue(last("fbScoreFetchCallback").contains("scores=1 [points=100 userId=u1]"));

		// Accepting the publish screen sends the waiting 200, which replaces u1's 100 on the
		// server.
		Intent publishLogin = answer(Activity.RESULT_OK, user("u1", "t1"));
		assertEquals(Arrays.asList("publish_actions"), publishLogin.getStringArrayListExtra("permissions"));
		facebook.requestScoresFromServer(false);
		idle();
		assertTrue(last("fbScoreFetchCallback").contains("scores=1 [points=200 userId=u1]"));
	}

	@Test
	public void fetchScoresHandsEveryEntryOnAndKeepsTheBest() throws Exception {
		logInU1(true);
		postAs("u1", 100);
		postAs("u2", 300);

		facebook.requestScoresFromServer(false);
		idle();
		facebook.requestScoresFromServer(false);
		idle();

		assertEquals("fbScoreFetchCallback success=true scores=2 [points=300 userId=u2] [points=100 userId=u1] callback=3",
				last("fbScoreFetchCallback"));
		// Two fetches with the same best score give one fbBestScoreCallback line.
		assertEquals(Arrays.asList("fbBestScoreCallback bestScore=300 callback=2"), told("fbBestScoreCallback"));
		// the user's own score is now the best to beat
		facebook.postScore(99, true);
		idle();
		facebook.requestScoresFromServer(false);
		idle();
		assertTrue(last("fbScoreFetchCallback").contains("[points=100 userId=u1]"));
	}

	@Test
	public void fetchScoresErrorGivesFailureAndNoArray() {
		// With nobody logged in there is no token, so the server answers with an error and the
		// engine gets scores=null.
		facebook.requestScoresFromServer(false);
		idle();

		assertEquals("fbScoreFetchCallback success=false scores=null callback=3", last("fbScoreFetchCallback"));
	}

	@Test
	public void shareImageShowsTheDialogAndAFinishedShareReachesTheEngine() {
		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		// Installing com.facebook.katana makes the helper see the Facebook app as present.
		shadowOf(activity.getPackageManager()).installPackage(facebookApp);

		assertTrue(facebook.fbShareImage("caption", "description", 4, 1));
		// A result with a post_id counts as a finished share and reaches the engine with callback
		// 4.
		Intent share = answer(Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));

		assertEquals(ShareDialog.ACTION_SHARE, share.getAction());
		assertEquals(Arrays.asList("fbShareSuccessCallback callback=4"), told("fbShareSuccessCallback"));
	}

	@Test
	public void shareImageWithoutTheFacebookAppShowsAToast() {
		// Without the Facebook app the helper shows a toast and opens no share screen.
		facebook.fbShareImage("caption", "description", 4, 1);
		idle();

		assertEquals("The Facebook app is not installed.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void preferredPictureSizeIsZeroUntilSet() {
		assertEquals(0, facebook.getPreferredProfilePictureSize());
		facebook.setPreferredProfilePictureSize(128);
		assertEquals(128, facebook.getPreferredProfilePictureSize());
	}
}
