/*
 * Robolectric tests for pressing back on Home. launchAndPressBack first seeds the use count and
 * the rated flag in the default shared preferences. It launches Home with the exit-ads host down
 * and waits for the device to be registered on point service 1023. It then resets the points to 0,
 * presses back, and checks that exactly one UpdatePoint sent 5. The tests check the way out:
 * finishing without a rating dialog, or the rating dialog with its positive and negative buttons.
 */
package apps.free.book.en.thriller.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import apps.free.book.en.thriller.AppTestCase;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;
import stubs.server.StubServer;

/** J13: back on Home updates the points, then asks for a rating every 3rd use or goes the exit-ads way, and finishes. */
public class ExitTest extends AppTestCase {
	/**
	 * Package name, used as the prefix of the preference keys and in the expected store link.
	 */
	private static final String P = "apps.free.book.en.thriller";

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private AlertDialog waiting;

	/** Launches after `uses` earlier uses, waits for the first-use gift, presses back; returns Home. */
	private HomeScreen launchAndPressBack(int uses, boolean rated) throws Exception {
		// commit writes synchronously, so the values are in place before Home reads them at
		// launch.
		prefs().edit().putInt(P + ".useappcount", uses).putBoolean(P + ".rating", rated).commit();
		StubServer.setDown("adserver.example", true); // exit ads: nothing to show
		HomeScreen home = launch();
		dialogAfter(null);
		waitFor(() -> StubServer.points(1023).containsKey(uuid()));
		// Resetting the points to 0 makes the later wait for 5 prove that the back press posted
		// the books. Otherwise it could be seeing the value left from registration.
		StubServer.points(1023).put(uuid(), 0);
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Kept as the reference dialog: if it is still the latest later on, no rating dialog was
		// shown.
		waiting = ShadowAlertDialog.getLatestAlertDialog(); // "Please wait ..."
		waitFor(() -> StubServer.points(1023).get(uuid()) == 5);
		assertEquals(1, StubServer.count("/V2/PointService.asmx/UpdatePoint?idService=1023&uuid=" + uuid() + "&point1=5"));
		return home;
	}

	/**
	 * To pass, the app must finish and no dialog may follow the wait dialog. No activity may
	 * start, and the free books must stay at the gift of 5.
	 */
	private void assertLeftWithoutRating(HomeScreen home) {
		waitFor(home::isFinishing);
		assertEquals(waiting, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(5, MarketingCommon.REMAIN_FREE_BOOKS);
	}

	@Test
	public void backUpdatesThePointsAndLeavesThroughTheExitAds() throws Exception {
		assertLeftWithoutRating(launchAndPressBack(0, false)); // 1st use
	}

	@Test
	public void ratedUsersAreNotAskedAgain() throws Exception {
		assertLeftWithoutRating(launchAndPressBack(1, true)); // 2nd use
	}

	@Test
	public void ratingOkGivesThreeBooksOpensTheStoreAndFinishes() throws Exception {
		// With one earlier use (the 2nd use) and no rating yet, the rating dialog follows the wait
		// dialog. With 0 earlier uses, or for a rated user, it does not.
		HomeScreen home = launchAndPressBack(1, false); // 2nd use
		AlertDialog rating = dialogAfter(waiting);
		assertEquals("If you like this app, rate us!", message(rating));
		rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent store = nextIntent(home);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + P, store.getDataString());
		// OK adds 3 books to the gift, 5 + 3 = 8, both in memory and in the kept count. It also
		// opens the store page and sets the rated flag.
		assertEquals(8, MarketingCommon.REMAIN_FREE_BOOKS);
		assertEquals(8, keptFreeBooks());
		assertTrue(prefs().getBoolean(P + ".rating", false));
		assertTrue(home.isFinishing());
	}

	@Test
	public void ratingLaterJustFinishes() throws Exception {
		// Four earlier uses (the 5th use) also bring the dialog. Its negative button finishes
		// without starting anything, keeps 5 books and leaves the rated flag unset.
		HomeScreen home = launchAndPressBack(4, false); // 5th use
		AlertDialog rating = dialogAfter(waiting);
		rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(home::isFinishing);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(5, keptFreeBooks());
		assertFalse(prefs().getBoolean(P + ".rating", true));
	}
}
