/*
 * Checks the Facebook share started from Home's info dialog and the Like page screen, using the
 * Facebook SDK's Session state to tell whether sign-in was asked. Both share tests pick item 3 of
 * the info dialog. The tests then either advance the main looper past the share's two-second delay
 * or destroy the activity before that delay runs out.
 */
package apps.free.book.en.thriller.marketing.facebook;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.facebook.Session;
import com.facebook.SessionState;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import apps.free.book.en.thriller.AppTestCase;
import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;
import apps.free.book.en.thriller.store.HomeScreen;

/** J15: Facebook share and the Like page, with the sign-in stand-in (no signed-in user, sign-in refused). */
public class FacebookTest extends AppTestCase {

	@Test
	public void shareFacebookIsRefusedSignInAndGivesNoBook() throws Exception {
		HomeScreen home = launch();
		// The dialog Home shows at launch is the baseline, so the next dialogAfter returns the
		// info dialog and not this one.
		AlertDialog before = dialogAfter(null);
		home.findViewById(R.id.button_info).performClick();
		shadowOf(dialogAfter(before)).clickOnItem(3);
		FacebookActivity facebook = next(home, FacebookActivity.class);
		Session session = Session.getActiveSession();
		assertFalse(session.isOpened()); // no signed-in user
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the share starts after 2 s
		waitFor(() -> true);
		assertEquals(SessionState.CLOSED_LOGIN_FAILED, session.getState()); // sign-in asked and refused
		assertNotSame(session, Session.getActiveSession()); // renewed
		assertFalse(Session.getActiveSession().isOpened());
		// The free-book count stays at 5: a share without a signed-in user gives nothing.
		assertEquals(5, MarketingCommon.REMAIN_FREE_BOOKS);
		assertFalse(ShadowToast.showedToast("!We present you 1 books"));
		// The share screen stays open after the refused sign-in.
		assertFalse(facebook.isFinishing());
	}

	@Test
	public void likePageLoadsForTheAppAndTargetAndRefusesSignIn() throws Exception {
		// setup() takes the activity through create, start and resume, so the Like page has been
		// loaded.
		FacebookLike likeScreen = Robolectric.buildActivity(FacebookLike.class).setup().get();
		Like like = (Like) likeScreen.findViewById(R.id.webview);
		// The expected plugin URL carries the app id and the URL-encoded target page.
		String page = "http://www.facebook.com/plugins/like.php?api_key=" + FacebookActivity.KODEFUNFBAPP_ID
				+ "&extended_social_context=false&font=arial&layout=button_count&locale=en_US&node_type=link&sdk=joey"
				+ "&send=false&show_faces=false&width=450&href=http%3A%2F%2Fwww.like-target.example%2F";
		assertEquals(page, shadowOf(like).getLastLoadedUrl());
		long now = SystemClock.uptimeMillis();
		like.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)); // the user taps Like
		like.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		// The tap loads no other page, and no access token is kept, so the refused sign-in left no
		// session behind.
		assertEquals(page, shadowOf(like).getLastLoadedUrl());
		assertNull(PreferenceManager.getDefaultSharedPreferences(likeScreen).getString("access_token", null));
	}

	@Test
	public void leavingBeforeTheShareStartsAsksNoSignIn() throws Exception {
		HomeScreen home = launch();
		AlertDialog before = dialogAfter(null);
		home.findViewById(R.id.button_info).performClick();
		shadowOf(dialogAfter(before)).clickOnItem(3);
		// Building the activity from Home's intent, instead of taking it with next(), gives a
		// controller that can drive its lifecycle.
		ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class, nextIntent(home)).setup();
		Session session = Session.getActiveSession();
		facebook.pause().stop().destroy(); // back within the 2 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The session never moved past CREATED, so no sign-in was requested.
		assertEquals(SessionState.CREATED, session.getState());
	}
}
