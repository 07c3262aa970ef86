/*
 * Tests of the book details screen and its download button, including the count of free books that
 * each download spends. Each test seeds that count in the app's preferences and in the stub point
 * service. It then opens InfoScreen, either from the Featured list or directly with a BookMessage
 * extra. The checks cover the details shown, the toasts and the notification, the saved book file,
 * the local shelf of downloaded books, and how often the stub served each file.
 */
package apps.free.book.en.thriller.infoscreen;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import apps.free.book.en.thriller.AppTestCase;
import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;
import apps.free.book.en.thriller.network.BookMessage;
import apps.free.book.en.thriller.store.HomeScreen;
import apps.free.book.en.thriller.store.Store;
import apps.free.book.en.thriller.store.StoreTest;
import stubs.server.StubServer;

/** J5: book details and download, with the free-book rule. */
public class InfoScreenTest extends AppTestCase {
	private final Context app = RuntimeEnvironment.getApplication();

	/** A returning user whose free-book count (kept by the app and the point service) is n. */
	private HomeScreen launchWithFreeBooks(int n) throws Exception {
		// Setting firsttime to false makes this a returning user. The same n is registered with
		// the stub point service under this install's uuid.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("apps.free.book.en.thriller.firsttime", false)
				.putInt("apps.free.book.en.thriller.remain_free_books", n).commit();
		StubServer.points(1023).put(uuid(), n);
		return launch();
	}

	private static File bookFile(String id) {
		// Shows where a downloaded book is saved: id 3 goes to
		// vBooksFree/Thriller/MyFiles/BOOK_FILE_3.db on external storage.
		return new File(Environment.getExternalStorageDirectory(), "vBooksFree/Thriller/MyFiles/BOOK_FILE_" + id + ".db");
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void detailsShowTheBookAndDownloadSpendsOneFreeBook() throws Exception {
		Store store = StoreTest.store(launchWithFreeBooks(2));
		ListView featured = StoreTest.list(store.getLocalActivityManager().getActivity("featured"), R.id.list_featured_books);
		// the list's loader has written the cover to the cache file that InfoScreen reads
		ImageView listed = StoreTest.row(featured, 1).findViewById(R.id.lbr_image_thumbnail);
		// The test waits until the row's bitmap reaches the cover width of 24, which is the width
		// InfoScreen is later checked to show.
		waitFor(() -> ((BitmapDrawable) listed.getDrawable()).getBitmap().getWidth() == 24);
		InfoScreen info = StoreTest.tap(featured, 1);
		assertEquals("Shadows over Kestrel Bay", StoreTest.text(info, R.id.info_texttitle));
		assertEquals("Nora Quill", StoreTest.text(info, R.id.info_author));
		assertEquals("2 Comments", StoreTest.text(info, R.id.info_comments));
		assertEquals(R.drawable.rating5, shadowOf(info.findViewById(R.id.info_image_rating).getBackground()).getCreatedFromResId());
		WebView description = info.findViewById(R.id.info_textdes);
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("A quiet fishing town hides a twenty-year-old secret."));
		assertEquals(24, ((BitmapDrawable) info.findViewById(R.id.info_image).getBackground()).getBitmap().getWidth());

		info.findViewById(R.id.button_download).performClick();
		// The free book is spent at the click, before the download ends. The count goes from 2 to
		// 1, both in memory and in preferences.
		assertEquals(1, MarketingCommon.REMAIN_FREE_BOOKS);
		assertEquals(1, keptFreeBooks());
		// Notification 3 is present while the download runs and is removed once it completes.
		assertNotNull("progress notification", shadowOf(notifications()).getNotification(3));
		waitFor(() -> ShadowToast.showedToast("Download completed!"));
		assertNull(shadowOf(notifications()).getNotification(3));
		try (InputStream served = new URL("http://books.example/Files/3/book.db").openStream()) {
			// The saved file must match the served bytes exactly.
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(bookFile("3").toPath()));
		}
		// The shelf now holds just this book, with its title and its file URL.
		List<BookMessage> shelf = new BookMessage().getObject();
		assertEquals(1, shelf.size());
		assertEquals("Shadows over Kestrel Bay", shelf.get(0).getTitle());
		assertEquals("http://books.example/Files/3/book.db", shelf.get(0).getUrl());
		assertEquals(View.VISIBLE, info.findViewById(R.id.button_download_disable).getVisibility());

		InfoScreen again = StoreTest.tap(featured, 1);
		// When a downloaded book is reopened, the enabled download button is hidden and the
		// disabled one is shown.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.button_download).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.button_download_disable).getVisibility());
		// Clicking the hidden button anyway only shows a notice and spends no free book.
		again.findViewById(R.id.button_download).performClick();
		StoreTest.notice("You have downloaded this book.");
		assertEquals(1, MarketingCommon.REMAIN_FREE_BOOKS);
		// The count is two: one for the download and one for the test's own read of the file
		// above. The second click fetched nothing.
		assertEquals(2, StubServer.count("/Files/3/book.db"));
	}

	@Test
	public void failedDownloadSaysSoAndWithNoFreeBookLeftTheShareDialogShows() throws Exception {
		// The user starts with one free book, which is spent on a download that fails.
		HomeScreen home = launchWithFreeBooks(1);
		// a catalogue entry whose file the server does not have, as the list hands it to InfoScreen
		BookMessage lost = new BookMessage("The Lost Manuscript", "http://books.example/Thumbnails/999/cover.png", "Nobody",
				"0", "0", "Gone.", "999", "0");
		lost.setUrl("http://books.example/Files/999/book.db");
		Intent intent = new Intent(home, InfoScreen.class).putExtra("CurrentBook", lost);
		InfoScreen info = Robolectric.buildActivity(InfoScreen.class, intent).setup().get();
		File earlier = bookFile("3");
		earlier.getParentFile().mkdirs();
		// A one-byte file for another book checks that a failure removes only the failed book's
		// file.
		Files.write(earlier.toPath(), new byte[] { 1 });
		info.findViewById(R.id.button_download).performClick();
		waitFor(() -> ShadowToast.showedToast("Download failed!"));
		assertFalse(bookFile("999").exists());
		assertTrue("a book downloaded earlier stays", earlier.exists());
		// With nothing on the shelf, getObject gives null rather than an empty list.
		assertNull(new BookMessage().getObject());
		// The free book stays spent even though the download failed.
		assertEquals(0, MarketingCommon.REMAIN_FREE_BOOKS);

		InfoScreen again = Robolectric.buildActivity(InfoScreen.class, intent).setup().get();
		again.findViewById(R.id.button_download).performClick();
		// With 0 free books left, the click shows the share dialog instead of downloading.
		AlertDialog share = StoreTest.notice("You have 0 free book. Please share this app to have more free books");
		assertEquals("Facebook", ((Button) share.findViewById(R.id.btn_dialog_facebook)).getText().toString());
		assertEquals("Twitter", ((Button) share.findViewById(R.id.btn_dialog_twitter)).getText().toString());
		share.findViewById(R.id.btn_dialog_cancel).performClick();
		assertFalse(share.isShowing());
		assertEquals(0, MarketingCommon.REMAIN_FREE_BOOKS);
		assertEquals(0, keptFreeBooks());
		// There is still one request for the file, because the second click made none.
		assertEquals(1, StubServer.count("/Files/999/book.db"));
	}

	@Test
	public void downloadWithNoLengthCompletesAndABookWithNoFileLinkFails() throws Exception {
		HomeScreen home = launchWithFreeBooks(2);
		// The stub serves this file without a declared length.
		StubServer.sendUnsized("/Files/3/book.db");
		BookMessage book = new BookMessage("Shadows over Kestrel Bay", "", "Nora Quill", "5", "0", "", "3", "2");
		book.setUrl("http://books.example/Files/3/book.db");
		Intent intent = new Intent(home, InfoScreen.class).putExtra("CurrentBook", book);
		Robolectric.buildActivity(InfoScreen.class, intent).setup().get().findViewById(R.id.button_download).performClick();
		// The test waits for either toast, so a failure also ends the wait and the next assertion
		// reports it.
		waitFor(() -> ShadowToast.showedToast("Download completed!") || ShadowToast.showedToast("Download failed!"));
		assertTrue("a file sent with no length completes", ShadowToast.showedToast("Download completed!"));
		try (InputStream served = new URL("http://books.example/Files/3/book.db").openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(bookFile("3").toPath()));
		}

		// a list entry whose Path is too short to be a link reaches InfoScreen with an empty one
		BookMessage unlinked = new BookMessage("The Lost Manuscript", "", "Nobody", "0", "0", "Gone.", "999", "0");
		unlinked.setUrl("");
		intent = new Intent(home, InfoScreen.class).putExtra("CurrentBook", unlinked);
		Robolectric.buildActivity(InfoScreen.class, intent).setup().get().findViewById(R.id.button_download).performClick();
		waitFor(() -> ShadowToast.showedToast("Download failed!"));
		// The failed download adds nothing, and the shelf still holds only the book from the first
		// half of the test.
		assertEquals(1, new BookMessage().getObject().size());
	}
}
