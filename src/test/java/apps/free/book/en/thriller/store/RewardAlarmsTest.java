/*
 * Robolectric tests of the repeating alarms that Home schedules. fire finds the app's scheduled
 * alarm by the action of its pending intent and fires it as the device would. The tests compare
 * that with a plain broadcast of the same action, which the app must ignore. They also fire ticks
 * while Home is paused.
 */
package apps.free.book.en.thriller.store;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import apps.free.book.en.thriller.AppTestCase;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;
import stubs.server.StubServer;

/** J14: the alarms Home sets up: +1 free book per 10 minutes in the foreground, periodic point update. */
public class RewardAlarmsTest extends AppTestCase {
	private static final String P = "apps.free.book.en.thriller";
	/**
	 * Toast expected when a tick gives a book.
	 */
	private static final String TOAST = "Congratulation! You have got 1 books for 10 using minutes";

	private ShadowAlarmManager alarms(HomeScreen home) {
		return shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
	}

	/** Fires the app's own alarm for the action, as the device does when it is due; returns its interval. */
	private long fire(HomeScreen home, String action) {
		// Scans the scheduled alarms for the one whose saved intent has the action. If none
		// matches, it throws, so a missing alarm fails the test.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(home).getScheduledAlarms())
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				alarms(home).fireAlarm(alarm);
				waitFor(() -> true);
				return alarm.getIntervalMs();
			}
		throw new AssertionError("no alarm " + action);
	}

	@Test
	public void tenMinutesInTheForegroundGiveOneBookButNotTheFirstTickOrForeignIntents() throws Exception {
		HomeScreen home = launch();
		dialogAfter(null); // the first-use gift of 5
		// 600000 ms is 10 minutes. The first tick after start gives nothing, and the direct
		// broadcast with the same action gives nothing either. Only the next fired alarm gives the
		// 6th book and the toast.
		assertEquals(600000L, fire(home, P + ".ten_minute_intent")); // first tick after start: nothing
		assertEquals(5, MarketingCommon.REMAIN_FREE_BOOKS);
		home.sendBroadcast(new Intent(P + ".ten_minute_intent")); // not the app's alarm
		waitFor(() -> true);
		assertEquals(5, MarketingCommon.REMAIN_FREE_BOOKS);
		assertFalse(ShadowToast.showedToast(TOAST));
		fire(home, P + ".ten_minute_intent");
		assertEquals(6, MarketingCommon.REMAIN_FREE_BOOKS);
		assertEquals(6, keptFreeBooks());
		assertEquals(TOAST, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noBookWhileTheAppIsInTheBackground() throws Exception {
		HomeScreen home = launch();
		dialogAfter(null);
		fire(home, P + ".ten_minute_intent");
		// While Home is paused a tick gives nothing, so the count stays at 5. After resume the
		// next tick gives the book, so 5 becomes 6.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home); // the user leaves the app
		fire(home, P + ".ten_minute_intent");
		assertEquals(5, MarketingCommon.REMAIN_FREE_BOOKS);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
		fire(home, P + ".ten_minute_intent");
		assertEquals(6, MarketingCommon.REMAIN_FREE_BOOKS);
	}

	@Test
	public void updatePointAlarmSendsTheCurrentFreeBooks() throws Exception {
		HomeScreen home = launch();
		dialogAfter(null);
		String uuid = uuid();
		String update = "/V2/PointService.asmx/UpdatePoint?idService=1023&uuid=" + uuid + "&point1=5";
		home.sendBroadcast(new Intent(P + ".update_point")); // not the app's alarm
		// The alarm repeats every 60000 ms, one minute. The broadcast sent before it must post
		// nothing, so exactly one UpdatePoint reaches the stub, carrying the current 5 books.
		assertEquals(60000L, fire(home, P + ".update_point"));
		waitFor(() -> StubServer.count(update) > 0);
		assertEquals(1, StubServer.count("UpdatePoint"));
		assertEquals(Integer.valueOf(5), StubServer.points(1023).get(uuid));
	}
}
