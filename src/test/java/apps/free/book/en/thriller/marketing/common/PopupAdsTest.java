/*
 * Exercises the popup-ad flow under Robolectric against a stub server that counts ad page
 * requests, impressions and clicks, and checks what AdsPopupDB remembers. Most tests call
 * launchWithAds, which waits until Home's start has fetched the category pages and the media ad's
 * image, then press back with exit to bring up the exit ad. The ad appears either as the image
 * activity or, without its image, as a text dialog. Several tests read or set AdsPopupCommon's
 * static fields (current ad, ad lists, seconds counters) directly. Those fields must be in the
 * wanted state before the action that consults them, such as the exit or the return from reading.
 */
package apps.free.book.en.thriller.marketing.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import apps.free.book.en.thriller.AppTestCase;
import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.mybooks.MyBooks;
import apps.free.book.en.thriller.mybooks.ReadBook;
import apps.free.book.en.thriller.network.BookMessage;
import apps.free.book.en.thriller.store.HomeScreen;
import stubs.Start;
import stubs.server.StubServer;

/** J12: popup ads fetched at Home's start, shown on Home's exit and back from reading, counted and remembered. */
public class PopupAdsTest extends AppTestCase {
	/**
	 * The first two placeholders are the page start and end, and the third is a category prefix
	 * ending in "&" or the empty string for the all-category list; requests(10, "categoryID=3&")
	 * counts "RequestAds?from=10&to=20&platformID=2&storeID=1&categoryID=3&idapp=714".
	 */
	private static final String PAGE = "RequestAds?from=%d&to=%d&platformID=2&storeID=1&%sidapp=714";
	/**
	 * Where ad 1's picture lands once downloaded; launchWithAds waits for it, and deleting it
	 * makes the same ad show as a text dialog instead.
	 */
	private final File image = new File(Environment.getExternalStorageDirectory(), "vBooksFree/Thriller/AdsPopup/1/ad.png");

	/**
	 * commit() writes synchronously, so the flag is in place before any test launches Home.
	 */
	@Before
	public void rated() {
		// no rating dialog on the way out
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("apps.free.book.en.thriller.rating", true).commit();
	}

	/**
	 * The end is always from + 10, so callers only choose the start and the category prefix.
	 */
	private static int requests(int from, String category) {
		return StubServer.count(String.format(PAGE, from, from + 10, category));
	}

	/** Home's start: first page of category 3 (ads 1, 2), the media ad's image, then the empty second page. */
	private HomeScreen launchWithAds() throws Exception {
		// The count is taken before launch so the wait below looks for exactly one new page-10
		// request; this lets a test call the helper twice when the first launch has already made
		// one.
		int pages = requests(10, "categoryID=3&");
		HomeScreen home = launch();
		// Ad 1 must be the current ad before returning, otherwise the exit could find no ad yet
		// and Home would just finish.
		waitFor(() -> requests(10, "categoryID=3&") == pages + 1 && image.exists() && AdsPopupCommon.mAdsPopupObj.adsId.equals("1"));
		return home;
	}

	/** Back key on Home: UpdatePoint, then (rated) the exit ads. */
	private static void exit(HomeScreen home) {
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * With clicked false this checks that a row exists, which happens once the ad was shown; with
	 * true it checks the clicked flag. A fresh open and close each call lets it be polled inside
	 * waitFor.
	 */
	private static boolean shown(String adsId, boolean clicked) {
		AdsPopupDB db = new AdsPopupDB(RuntimeEnvironment.getApplication());
		db.open();
		boolean is = clicked ? db.isAdsClicked(adsId) : db.isExist(adsId);
		db.close();
		return is;
	}

	private static AlertDialog adDialog(String adsId) {
		// Waiting for exactly one impression before taking the latest dialog ensures the dialog
		// returned is this ad's and that it was reported only once.
		waitFor(() -> StubServer.impressions(adsId) == 1);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void assertOpened(android.app.Activity from, String url) {
		Intent view = nextIntent(from);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
	}

	@Test
	public void homeStartLoadsTheAdsAndTheExitShowsTheMediaAdAsImage() throws Exception {
		HomeScreen home = launchWithAds();
		// Page 0 was asked for once; launchWithAds itself only waited for page 10.
		assertEquals(1, requests(0, "categoryID=3&"));
		exit(home);
		AdsPopupImageActivity popup = next(home, AdsPopupImageActivity.class);
		waitFor(() -> StubServer.impressions("1") == 1 && shown("1", false));
		popup.findViewById(R.id.promotion_image).performClick();
		waitFor(() -> StubServer.clicks("1") == 1 && shown("1", true));
		assertOpened(popup, "https://store.example/apps/mystery-week");
		// Clicking the ad ends both the popup and Home, since the exit ad is the last step of
		// leaving.
		assertTrue(popup.isFinishing() && home.isFinishing());
		// Only page 0 and the empty page 10 were requested, so no from=20 request followed.
		assertEquals("paging stops at the empty page", 2, StubServer.count("RequestAds"));
	}

	@Test
	public void mediaAdWithoutItsImageShowsAsTextWhoseCancelComesAfterThreeSeconds() throws Exception {
		HomeScreen home = launchWithAds();
		// Without the image file the media ad falls back to the text dialog.
		assertTrue(image.delete());
		exit(home);
		AlertDialog dialog = adDialog("1");
		assertEquals("Mystery Week: new thrillers every day.", message(dialog));
		View cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.GONE, cancel.getVisibility());
		// The cancel button stays gone until three seconds of main-looper time have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		// Cancel still records the ad as shown, but counts no click and opens no link.
		waitFor(() -> shown("1", false));
		assertEquals(0, StubServer.clicks("1"));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * The French locale selects the ad text in the device language, as the second dialog's message
	 * shows.
	 */
	@Test
	@Config(qualifiers = "fr")
	public void nextExitTakesTheNextUnshownAdInTheDeviceLanguage() throws Exception {
		HomeScreen home = launchWithAds();
		exit(home);
		// Closing the image popup marks ad 1 as shown, so the second launch's exit moves on to ad
		// 2.
		next(home, AdsPopupImageActivity.class).findViewById(R.id.btn_close).performClick();
		waitFor(() -> shown("1", false));
		assertTrue(home.isFinishing());

		home = launchWithAds();
		exit(home);
		AlertDialog dialog = adDialog("2");
		assertEquals("Crime Classics", String.valueOf(shadowOf(dialog).getTitle()));
		assertEquals("Lisez les classiques du crime gratuitement !", message(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> StubServer.clicks("2") == 1 && shown("2", true));
		assertOpened(home, "https://store.example/apps/crime-classics");
		assertTrue(home.isFinishing());
		// Ad 1 was not shown a second time.
		assertEquals(1, StubServer.impressions("1"));
	}

	/** A book on the shelf, as a download leaves it: the book file and the shelf entry. */
	private static void bookOnShelf() throws Exception {
		// Mirrors a finished download: the book file copied from the stub server into MyFiles and
		// an entry added to the shelf list.
		File dir = new File(Environment.getExternalStorageDirectory(), "vBooksFree/Thriller/MyFiles");
		dir.mkdirs();
		try (InputStream in = new URL("http://books.example/Files/1/book.db").openStream()) {
			Files.copy(in, new File(dir, "BOOK_FILE_1.db").toPath());
		}
		new BookMessage().addObject(new BookMessage("The Silent Harbour", "http://books.example/Thumbnails/1/cover.png",
				"Ellen Marsh", "0", "0", "", "1", "0"));
	}

	/** Opens the shelf's book, reads, and comes back with the back key: the shelf it returns to. */
	private MyBooks readAndReturn(MyBooks shelf) throws Exception {
		// The shelf activity is replaced on each round trip, so callers must keep the returned
		// MyBooks.
		shadowOf((ListView) shelf.findViewById(R.id.list_my_books)).performItemClick(0);
		ReadBook reader = next(shelf, ReadBook.class);
		waitFor(() -> shadowOf((WebView) reader.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return next(reader, MyBooks.class);
	}

	/** The show-popup-ads alarm, fired until more than 300 seconds were counted. */
	private static void countSeconds() {
		// Each broadcast adds to COUNT_SECONDS; the assertion after the loop makes the test fail
		// here if 61 firings no longer pass 300.
		for (int i = 0; i < 61; i++)
			AdsPopupCommon.broadcastReceiverShowPopupAds.onReceive(RuntimeEnvironment.getApplication(),
					new Intent("apps.free.book.en.thriller.show_popup_ads_intent"));
		assertTrue(AdsPopupCommon.COUNT_SECONDS > 300);
	}

	@Test
	public void whenAllAdsWereShownTheShelfCyclesThroughAllCategoriesReloadAndForgetting() throws Exception {
		bookOnShelf();
		// Ads 1 and 2 are already recorded as shown, ad 2 also as clicked, so category 3 has no
		// unshown ad at launch.
		AdsPopupDB db = new AdsPopupDB(RuntimeEnvironment.getApplication());
		db.open();
		db.insertAds("1", "Mystery Week", "2026-01-01 10:00:00");
		db.insertAds("2", "Crime Classics", "2026-01-01 10:05:00");
		db.updateAdsClicked("2");
		db.close();
		HomeScreen home = launch();
		waitFor(() -> requests(10, "categoryID=3&") == 1);
		// The counter must exceed 300 before the returns from reading below; it is raised again
		// once ad 3 has been shown.
		countSeconds();
		home.findViewById(R.id.button_mybooks).performClick();
		MyBooks shelf = next(home, MyBooks.class);

		// all of category 3 shown: the all-category list (ads 1, 2, 3)
		shelf = readAndReturn(shelf);
		// The first return finds category 3 exhausted and loads the all-category list (empty
		// prefix), which holds ads 1, 2 and 3.
		waitFor(() -> requests(10, "") == 1 && AdsPopupCommon.ListAdsPopupObj.size() == 3);
		shelf = readAndReturn(shelf);
		// The second return shows the one ad not yet recorded, ad 3.
		assertEquals("Puzzle Box", String.valueOf(shadowOf(adDialog("3")).getTitle()));

		// all of them shown: reload category 3
		countSeconds();
		shelf = readAndReturn(shelf);
		// Every ad now shown, the third return fetches category 3's pages 0 and 10 a second time,
		// and paging stops before from=20.
		waitFor(() -> requests(0, "categoryID=3&") == 2 && requests(10, "categoryID=3&") == 2);
		assertEquals(0, StubServer.count("RequestAds?from=20"));

		// shown again: forget the ads not clicked, keep the clicked one as not clicked, start over with ad 1
		shelf = readAndReturn(shelf);
		// After the reload, ad 1 is shown again: unclicked rows (ad 3) are forgotten while ad 2's
		// row stays with its click cleared, and ad 2 is never shown.
		waitFor(() -> StubServer.impressions("1") == 1);
		assertTrue(shown("2", false));
		assertFalse(shown("2", true));
		assertFalse(shown("3", false));
		assertEquals(1, StubServer.impressions("3"));
		assertEquals(0, StubServer.impressions("2"));
	}

	@Test
	public void offlineNoPopupShowsAndHomeStillFinishes() throws Exception {
		// With the ad server down the requests are still made but fail.
		StubServer.setDown("adserver.example", true);
		HomeScreen home = launch();
		waitFor(() -> StubServer.count("RequestAds") >= 1);
		exit(home);
		waitFor(home::isFinishing);
		// Requests made so far; the offline launch below must add none.
		int requests = StubServer.count("RequestAds");

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network the second launch makes no ad request, starts no activity and
		// reports no impression.
		shadowOf(cm).setActiveNetworkInfo(null);
		home = launch();
		exit(home);
		waitFor(home::isFinishing);
		assertEquals(requests, StubServer.count("RequestAds"));
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(0, StubServer.count("InsertImpression"));
	}

	@Test
	public void aLinkNoAppCanOpenStillClosesTheAdAndHome() throws Exception {
		HomeScreen home = launchWithAds();
		assertTrue(image.delete());
		exit(home);
		AlertDialog dialog = adDialog("1");
		// Robolectric then throws ActivityNotFoundException from startActivity when no activity
		// resolves the view intent; the click must still be counted and Home must still finish.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app takes the ad's link
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> home.isFinishing() && StubServer.clicks("1") == 1);
	}

	@Test
	public void aPageFailingAfterAdsEndsThePaging() throws Exception {
		launchWithAds();
		waitFor(() -> AdsPopupCommon.tempListAdsPopupObj.isEmpty()); // the empty page 10 read
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle(); // and handed over
		// an hour in the background: the ads are fetched again; the next page fails
		MarketingCommon.isAppOnForeGround = false;
		AdsPopupCommon.COUNT_SECONDS_INACTIVE_MODE = 3600;
		AdsPopupCommon.broadcastReceiverShowPopupAds.onReceive(RuntimeEnvironment.getApplication(), new Intent());
		// Polls for up to 750 × 20 ms = 15 s for page 0's two ads without idling the main looper,
		// so page 10 has not yet been requested.
		for (int i = 0; i < 750 && AdsPopupCommon.tempListAdsPopupObj.size() < 2; i++)
			Thread.sleep(20); // page 0 read; the main looper has not run on yet
		// Taking the server down here makes the page-10 request of the refetch fail.
		StubServer.setDown("adserver.example", true);
		waitFor(() -> requests(10, "categoryID=3&") > 1);
		// Start.idleUntil returns false when the condition stays false for 2000 ms, so this
		// asserts no from=20 request follows the failure.
		assertFalse("paging goes on", Start.idleUntil(() -> StubServer.count("from=20") > 0, 2000));
	}

	@Test
	public void withEveryRequestFailingTheThirdRoundHasNoAdToStartFrom() throws Exception {
		StubServer.setDown("adserver.example", true);
		launch();
		// Each call to getNextAdsPopupObj moves one step through the fallbacks named below; with
		// every request failing, none yields an ad.
		AdsPopupCommon ads = AdsPopupCommon.adsPopupCommon;
		ads.getNextAdsPopupObj(); // all categories
		ads.getNextAdsPopupObj(); // reload
		ads.getNextAdsPopupObj(); // forget and start over
		assertEquals("", AdsPopupCommon.mAdsPopupObj.adsId);
	}

	@Test
	public void anInterstitialNotLoadedIsLoadedAgainAfterFiveSeconds() throws Exception {
		// A use count of 1 makes this launch count as the second use, the one that tries the
		// interstitial.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("apps.free.book.en.thriller.useappcount", 1).commit();
		launch(); // second use: Home tries the interstitial, which has no fill
		// interstitialAd is private and static, so it is read by reflection; a different object
		// after five seconds of looper time shows a new load was started.
		Field ad = AdsPopupCommon.class.getDeclaredField("interstitialAd");
		ad.setAccessible(true);
		Object loading = ad.get(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotSame(loading, ad.get(null));
	}
}
