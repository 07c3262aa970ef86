/*
 * Robolectric tests for the More Apps screen, which Home's info menu opens, run against the stub
 * server. openMoreApps drives Home's info button and menu. Each test then checks what the screen
 * does with the more-apps reply. A good reply gives a filled list with a store link per row. A
 * down service, or an answer that is not the list, gives the connection notice. A held reply
 * arriving after the screen is gone must cause no crash and no notice.
 */
package apps.free.book.en.thriller.network;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import apps.free.book.en.thriller.AppTestCase;
import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.store.HomeScreen;
import stubs.Start;
import stubs.server.StubServer;

/** J11: More Apps lists the maker's apps from the more-apps service; a tap opens the app's store link. */
public class MoreAppsTest extends AppTestCase {

	/**
	 * Launches Home and takes its first dialog as the reference point. It then opens the info menu
	 * and picks the sixth item (index 5), and returns the MoreApps activity that Home starts.
	 * Passing the previous dialog to dialogAfter makes it return the menu and not that earlier
	 * dialog.
	 */
	private MoreApps openMoreApps() throws Exception {
		HomeScreen home = launch();
		AlertDialog before = dialogAfter(null);
		home.findViewById(R.id.button_info).performClick();
		shadowOf(dialogAfter(before)).clickOnItem(5);
		return next(home, MoreApps.class);
	}

	@Test
	public void listsTheAppsWithThumbnailsAndATapOpensTheStoreLink() throws Exception {
		MoreApps moreApps = openMoreApps();
		ListView list = (ListView) moreApps.findViewById(R.id.listApps);
		// Waits until the list has an adapter before reading rows. The stub's list has three apps,
		// and row 1 is the second of them.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Detective Stories", ((TextView) row.findViewById(R.id.moreapp_adapter_appname)).getText().toString());
		assertEquals("Famous detectives in one app....", ((TextView) row.findViewById(R.id.moreapp_adapter_desc)).getText().toString());
		// Waits for the second app's thumbnail request to reach the stub before the row is tapped.
		waitFor(() -> StubServer.count("ads.example /Media/app2.png") > 0);
		// Tapping row 1 must start a VIEW intent with that app's store link.
		list.performItemClick(row, 1, 0);
		Intent store = nextIntent(moreApps);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://store.example/apps/detective-stories", store.getDataString());
	}

	@Test
	public void unreachableServiceSaysSo() throws Exception {
		// With the more-apps host down, the screen must show the connection notice and leave the
		// list without an adapter.
		StubServer.setDown("ads.example", true);
		MoreApps moreApps = openMoreApps();
		String error = "Cannot connect to the internet, check your device connection please.";
		waitFor(() -> error.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		assertEquals(null, ((ListView) moreApps.findViewById(R.id.listApps)).getAdapter());
	}

	@Test
	public void aReplyThatIsNotTheListSaysSo() throws Exception {
		// The stub answers the apps request with an HTML page, and the screen must show the same
		// notice as for a failed connection.
		StubServer.reply("/WebServices/adSystem.asmx/GetAllApps", "<html><body>Service Unavailable");
		openMoreApps();
		String error = "Cannot connect to the internet, check your device connection please.";
		waitFor(() -> error.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
	}

	@Test
	public void backBeforeTheListComesDropsTheLateReply() throws Exception {
		// A crash on another thread would not fail the test by itself. The default handler
		// therefore records it in this one-slot array, and the finally block puts the previous
		// handler back.
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			HomeScreen home = launch();
			AlertDialog before = dialogAfter(null);
			// the list comes slowly and the user goes back first; then the same with the service down
			for (boolean down : new boolean[] { false, true }) {
				StubServer.setDown("ads.example", down);
				// The latch holds the apps reply in the stub until countDown, which runs only
				// after the screen is destroyed.
				CountDownLatch slow = new CountDownLatch(1);
				StubServer.hold("/WebServices/adSystem.asmx/GetAllApps", slow);
				home.findViewById(R.id.button_info).performClick();
				// Each round moves the reference dialog forward, so the second round finds its own
				// new menu and not the first round's.
				before = dialogAfter(before);
				shadowOf(before).clickOnItem(5);
				// The screen is built from Home's intent through a controller. This lets the test
				// press back, then pause, stop and destroy it before the reply is let through.
				ActivityController<MoreApps> screen = Robolectric.buildActivity(MoreApps.class, nextIntent(home)).create().start().resume();
				screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				screen.pause().stop().destroy();
				slow.countDown();
				// Waits up to 2000 for a recorded crash and goes on when none comes. The late
				// reply must neither crash nor raise the connection notice.
				Start.idleUntil(() -> crash[0] != null, 2000);
				assertNull(crash[0]);
				assertNotEquals("Cannot connect to the internet, check your device connection please.",
						message(ShadowAlertDialog.getLatestAlertDialog()));
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
	}
}
