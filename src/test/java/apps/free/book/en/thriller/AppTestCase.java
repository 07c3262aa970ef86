package apps.free.book.en.thriller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import apps.free.book.en.thriller.commons.ConstStrings;
import apps.free.book.en.thriller.commons.DeviceUtils;
import apps.free.book.en.thriller.firstscreen.FirstScreen;
import apps.free.book.en.thriller.marketing.common.AdsPopupCommon;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;
import apps.free.book.en.thriller.store.HomeScreen;
import stubs.Start;
import stubs.server.StubServer;

/** Plays the device for the app under Robolectric: fresh stub services, SD card, process-wide state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Static fields outlive a test in the same JVM, so each test starts them at their new-process
	 * values.
	 */
	@Before
	public void freshDevice() {
		Start.device();
		StubServer.reset();
		// a new process starts with these
		ConstStrings.LAST_READ_BOOK_ID = null;
		ConstStrings.MODE2_LAST_READ_BOOK_ID = null;
		ConstStrings.READING_MODE = 0;
		MarketingCommon.isAppOnForeGround = true;
		MarketingCommon.isAdsRemoved = false;
		MarketingCommon.parent = null;
		// The popup countdown starts full again.
		AdsPopupCommon.COUNT_SECONDS = AdsPopupCommon.SHOW_POPUP_ADS_SECONDS;
		AdsPopupCommon.COUNT_SECONDS_INACTIVE_MODE = 0;
	}

	/** Lets the app's threads and AsyncTasks end and hand over here, so that none of their work lands in the next test. */
	@After
	public void settle() {
		// Up to 15000 ms: no AsyncTask active, no unnamed "Thread-N" thread doing work, and the
		// main looper idle. WAITING threads are left out so a loader parked on its queue does not
		// hold this up.
		Start.idleUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
				&& Thread.getAllStackTraces().keySet().stream()
						.noneMatch(t -> t.getName().matches("Thread-\\d+") && t.getState() != Thread.State.WAITING)
				&& shadowOf(Looper.getMainLooper()).isIdle(), 15000);
	}

	/** Launches the app from FirstScreen and returns the HomeScreen the splash hands over to. */
	protected HomeScreen launch() throws Exception {
		Activity splash = Robolectric.buildActivity(FirstScreen.class).setup().get();
		return (HomeScreen) Start.next(splash);
	}

	/** Starts the activity that the given one asked for and checks its class. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		Activity next = Start.next(from);
		assertTrue("started " + next.getClass().getName(), expected.isInstance(next));
		return (T) next;
	}

	protected Intent nextIntent(Activity from) {
		// Peek first, so waiting does not consume the intent that getNextStartedActivity then
		// returns.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	protected static void waitFor(BooleanSupplier condition) {
		// idleUntil gives false when the 15000 ms pass without the condition holding.
		assertTrue("timed out", Start.idleUntil(condition, 15000));
	}

	/** Waits for a new alert dialog (one not already showing) and returns it. */
	protected static AlertDialog dialogAfter(AlertDialog previous) {
		// Compared by identity: a dialog already showing does not count; pass null to take the
		// first one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(AlertDialog dialog) {
		assertNotNull(dialog);
		// valueOf turns the CharSequence, or a null message, into a String.
		return String.valueOf(shadowOf(dialog).getMessage());
	}


	/** The free-book count the app keeps in its preferences (-1 when none). */
	protected static int keptFreeBooks() {
		// -1 tells "never written" apart from a kept count of 0.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getInt("apps.free.book.en.thriller.remain_free_books", -1);
	}

	/** This install's id, as the app sends it to the point service. */
	protected static String uuid() {
		return new DeviceUtils(RuntimeEnvironment.getApplication()).getUUID();
	}
}
