/*
 * Covers the My Books shelf, the whole-chapter reader ReadBookMode2 and Home's Last read button.
 * The static helpers (place, home, shelf, positions, save) are also used by ReadBookTest. place
 * puts a book on the shelf the way a download would. home launches the app and consumes the
 * first-use dialog. shelf opens the shelf from Home. positions reads each row's title and reading
 * position straight from the list adapter. Some tests clear ConstStrings statics to imitate a new
 * process, so the kept preferences are what gets read back.
 */
package apps.free.book.en.thriller.mybooks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import apps.free.book.en.thriller.AppTestCase;
import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.commons.ConstStrings;
import apps.free.book.en.thriller.network.BookMessage;
import apps.free.book.en.thriller.store.HomeScreen;
import apps.free.book.en.thriller.store.Store;
import stubs.server.StubServer;

/** J7 My Books, J9 reading the whole chapter (ReadBookMode2) and Home's Last read. */
public class MyBooksTest extends AppTestCase {
	/**
	 * Shared with ReadBookTest, which places the same book under id 3.
	 */
	static final String TITLE = "Shadows over Kestrel Bay";
	/**
	 * What Last read shows when no book is downloaded or the last read one is gone.
	 */
	private static final String NONE = "There is no book downloaded or the last read book was deleted. Go to Online Store to get your books.";

	/** Puts a store book on the shelf as the download does: book file, shelf entry, alive flag. */
	static void place(int id, String title) throws Exception {
		// Copies the stub server's book file into MyFiles as BOOK_FILE_<id>.db, adds the shelf
		// entry with the download URL, and sets the per-book alive flag, stored in a preferences
		// file named after the same key.
		File dir = new File(Environment.getExternalStorageDirectory(), "vBooksFree/Thriller/MyFiles");
		dir.mkdirs();
		try (InputStream in = new URL("http://books.example/Files/" + id + "/book.db").openStream()) {
			Files.copy(in, new File(dir, "BOOK_FILE_" + id + ".db").toPath());
		}
		BookMessage book = new BookMessage(title, "http://books.example/Thumbnails/" + id + "/cover.png", "Nora Quill", "4",
				"0", "", "" + id, "2");
		book.setUrl("http://books.example/Files/" + id + "/book.db");
		new BookMessage().addObject(book);
		RuntimeEnvironment.getApplication().getSharedPreferences("ALIVE_BOOK_ID_" + id, Context.MODE_PRIVATE).edit()
				.putBoolean("ALIVE_BOOK_ID_" + id, true).commit();
	}

	/** Launches the app and waits for the first use's free-book dialog. */
	static HomeScreen home() throws Exception {
		// A fresh instance is needed because launch and next are instance methods of AppTestCase,
		// while these helpers are static so other test classes can call them.
		HomeScreen home = new MyBooksTest().launch();
		// Waiting for the first-use dialog here keeps it from being taken as the dialog of a later
		// step.
		dialogAfter(null);
		return home;
	}

	static MyBooks shelf(HomeScreen home) throws Exception {
		home.findViewById(R.id.button_mybooks).performClick();
		return new MyBooksTest().next(home, MyBooks.class);
	}

	/** The shelf's rows as "title: position". */
	static List<String> positions(MyBooks shelf) {
		ListView list = (ListView) shelf.findViewById(R.id.list_my_books);
		List<String> rows = new ArrayList<>();
		// A shelf with no adapter yields an empty list, which is how an empty shelf is asserted.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.my_book_title)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.my_book_position)).getText());
		}
		return rows;
	}

	static void save(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work posted by the button run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog click(Activity activity, int button) {
		// The dialog shown before the click is the baseline, so dialogAfter returns only a dialog
		// opened by this click.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(button).performClick();
		return dialogAfter(before);
	}

	private static void tapBook(MyBooks shelf) {
		shadowOf((ListView) shelf.findViewById(R.id.list_my_books)).performItemClick(0);
	}

	private static String html(Activity reader) {
		return shadowOf((WebView) reader.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
	}

	private static void back(Activity reader) {
		// Goes through dispatchKeyEvent, so the back key reaches the reader as a real key press
		// would.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void shelfListsDeletesChoosesTheKeptModeAndGoesToTheStore() throws Exception {
		place(3, TITLE);
		place(5, "Glass Witness");
		HomeScreen home = home();
		MyBooks shelf = shelf(home);
		assertEquals(List.of(TITLE + ": Never read", "Glass Witness: Never read"), positions(shelf));

		AlertDialog edit = click(shelf, R.id.mybooks_screen_title_edit_button);
		// Item 1 is the second book, so only the first stays on the shelf.
		shadowOf(edit).clickOnItem(1);
		save(edit);
		assertEquals("Book(s) deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(TITLE + ": Never read"), positions(shelf));
		// The default is true, so this passes only if deletion wrote false to the alive flag.
		assertFalse(shelf.getSharedPreferences("ALIVE_BOOK_ID_5", Context.MODE_PRIVATE).getBoolean("ALIVE_BOOK_ID_5", true));

		// Reading mode 1 is the whole-chapter mode: with it kept, tapping a book opens
		// ReadBookMode2 below.
		shadowOf(click(shelf, R.id.mybooks_screen_title_config_button)).clickOnItem(1);
		assertEquals(1, ConstStrings.READING_MODE);
		shelf.findViewById(R.id.mybooks_screen_title_goto_store_button).performClick();
		next(shelf, Store.class);
		assertTrue(shelf.isFinishing());

		ConstStrings.READING_MODE = 0; // a new process: the shelf reads the kept mode
		shelf = shelf(home);
		tapBook(shelf);
		next(shelf, ReadBookMode2.class);
	}

	@Test
	public void aCoverWithASpaceInItsNameIsAskedForByThatName() throws Exception {
		// The cover URL has a space in its file name.
		new BookMessage().addObject(new BookMessage(TITLE, "http://books.example/Thumbnails/3/night cover.png", "Nora Quill", "4", "0", "", "3", "2"));
		assertEquals(List.of(TITLE + ": Never read"), positions(shelf(home())));
		assertTrue(StubServer.count("/Thumbnails/3/night") > 0);
		// Every request for this cover path matches the full spelled name, so no request used
		// another form of it.
		assertEquals(StubServer.count("/Thumbnails/3/night"), StubServer.count("books.example /Thumbnails/3/night cover.png"));
	}

	@Test
	public void offlineTheShelfCannotOpenABook() throws Exception {
		place(3, TITLE);
		MyBooks shelf = shelf(home());
		// No active network: tapping a book only brings up the connection message.
		shadowOf((ConnectivityManager) shelf.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tapBook(shelf);
		assertEquals("Cannot connect to the internet, check your device connection please.", message(dialogAfter(before)));
		assertNull(shadowOf(shelf).getNextStartedActivity());
	}

	@Test
	public void lastReadOpensTheLastReadBookUntilItIsDeleted() throws Exception {
		HomeScreen home = home();
		assertEquals(NONE, message(click(home, R.id.button_last_read)));

		place(3, TITLE);
		MyBooks shelf = shelf(home);
		tapBook(shelf);
		ReadBook reader = next(shelf, ReadBook.class);
		WebView page = reader.findViewById(R.id.webView);
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		// Item 1 of the contents dialog is chapter 2, whose text starts "The mill had burned".
		shadowOf(reader).clickMenuItem(R.id.button_content);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> html(reader).contains(">The mill had burned"));
		back(reader);
		shelf = next(reader, MyBooks.class);
		// The shelf row shows the kept chapter and page of the last read.
		assertEquals(List.of(TITLE + ": Chapter 2 (Page: 1/1)"), positions(shelf));

		ConstStrings.LAST_READ_BOOK_ID = null; // a new process: Home reads the kept id
		home.findViewById(R.id.button_last_read).performClick();
		ReadBook again = next(home, ReadBook.class);
		waitFor(() -> shadowOf((WebView) again.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
		assertTrue(html(again).contains(">The mill had burned"));
		ConstStrings.READING_MODE = 1; // never read chapter by chapter: the page-by-page book is not offered
		assertEquals(NONE, message(click(home, R.id.button_last_read)));
		ConstStrings.READING_MODE = 0;

		AlertDialog edit = click(shelf, R.id.mybooks_screen_title_edit_button);
		// Item 0 is the only book; once it is deleted Last read has nothing to open.
		shadowOf(edit).clickOnItem(0);
		save(edit);
		assertEquals(List.of(), positions(shelf));
		assertEquals(NONE, message(click(home, R.id.button_last_read)));
	}

	@Test
	public void wholeChapterReaderMovesChangesSettingsAndKeepsThePlace() throws Exception {
		place(3, TITLE);
		HomeScreen home = home();
		MyBooks shelf = shelf(home);
		// Switches to reading mode 1 before tapping, so the book opens in ReadBookMode2.
		shadowOf(click(shelf, R.id.mybooks_screen_title_config_button)).clickOnItem(1);
		tapBook(shelf);
		ReadBookMode2 reader = next(shelf, ReadBookMode2.class);
		TextView chapter = reader.findViewById(R.id.text_chapter_name);
		assertEquals("Arrival", chapter.getText().toString());
		// The default style: light background, dark text, 18px font.
		assertTrue(html(reader).contains("background-color:#f4eddb;color:#404040;text-align:left;font-weight:normal;"
				+ "font-family:default;font-size:18px;line-height:1.6em;'>Detective Rose Hale came"));
		WebView page = reader.findViewById(R.id.webView);
		// Runs the reader's onPageFinished, since Robolectric's WebView does not fire it on load.
		shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");

		// The book has three chapters (Arrival, The Old Mill, The Lighthouse); moving past either
		// end only shows a toast and keeps the chapter.
		reader.findViewById(R.id.btn_previous_chapter).performClick();
		assertEquals("This is the first chapter.", ShadowToast.getTextOfLatestToast());
		reader.findViewById(R.id.btn_next_chapter).performClick();
		reader.findViewById(R.id.btn_next_chapter).performClick();
		assertEquals("The Lighthouse", chapter.getText().toString());
		assertTrue(html(reader).contains(">The key opened the lighthouse"));
		reader.findViewById(R.id.btn_next_chapter).performClick();
		assertEquals("This is the last chapter.", ShadowToast.getTextOfLatestToast());
		reader.findViewById(R.id.btn_previous_chapter).performClick();
		assertEquals("The Old Mill", chapter.getText().toString());

		shadowOf(reader).clickMenuItem(R.id.menu_mode2_button_content);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Arrival", chapter.getText().toString());
		// Day/night is toggled before the font-size change, so the asserted style has both the
		// dark colours and the new size.
		shadowOf(reader).clickMenuItem(R.id.menu_mode2_button_daynight);
		shadowOf(reader).clickMenuItem(R.id.menu_mode2_button_setting);
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(settings).clickOnItem(1);
		AlertDialog size = dialogAfter(settings);
		((SeekBar) size.findViewById(R.id.seekbar)).setProgress(14);
		save(size);
		// With the night colours and seekbar progress 14 the page style reads font-size 24px.
		String styled = "background-color:black;color:white;text-align:left;font-weight:normal;font-family:default;font-size:24px;";
		assertTrue(html(reader).contains(styled));

		back(reader);
		// In this mode the shelf shows the chapter name rather than a chapter and page.
		assertEquals(List.of(TITLE + ": Arrival"), positions(next(reader, MyBooks.class)));
		ConstStrings.MODE2_LAST_READ_BOOK_ID = null; // a new process: Home reads the kept id
		home.findViewById(R.id.button_last_read).performClick();
		ReadBookMode2 again = next(home, ReadBookMode2.class);
		assertEquals("Arrival", ((TextView) again.findViewById(R.id.text_chapter_name)).getText().toString());
		// Reopened from Last read, the book keeps both its chapter and its style.
		assertTrue(html(again).contains(styled));
	}

	@Test
	public void deletingWhenTheShelfListIsGoneLeavesAnEmptyShelf() throws Exception {
		place(3, TITLE);
		MyBooks shelf = shelf(home());
		// the kept list goes (the SD card's folder was cleared) while the shelf shows the book
		assertTrue(new File(Environment.getExternalStorageDirectory(), "vBooksFree/Thriller/MyObjects/BOOK_INFO_SAVED.INFO").delete());
		AlertDialog edit = click(shelf, R.id.mybooks_screen_title_edit_button);
		shadowOf(edit).clickOnItem(0);
		save(edit);
		assertEquals(List.of(), positions(shelf));
	}
}
