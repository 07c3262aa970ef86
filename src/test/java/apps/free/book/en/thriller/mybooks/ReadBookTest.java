/*
 * Drives the page-by-page reader ReadBook under Robolectric, standing in for the book page's
 * JavaScript. loaded waits for each new page load and reads the page count from the hidden
 * element. It sets the current page through the accessor interface and then runs the reader's
 * onPageFinished. script then applies the last javascript: URL the reader sent (slide right, slide
 * left or goto_page) to current and total, so taps, swipes and menus can be checked by page
 * number. Calls must keep their order: open before any gesture, and loaded after every action that
 * makes the reader send a new chapter.
 */
package apps.free.book.en.thriller.mybooks;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import apps.free.book.en.thriller.AppTestCase;
import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.network.BookMessage;
import stubs.Start;

/** J8: reading page by page. Landscape with real text measuring, so a chapter takes several pages. */
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadBookTest extends AppTestCase {
	private ReadBook reader;
	private WebView view;
	/**
	 * The last load seen; loaded compares by identity to notice the next one.
	 */
	private ShadowWebView.LoadDataWithBaseURL data;
	/** The page script's state: its currPage and totalPage. */
	private int current, total;
	/**
	 * X positions of taps on the left and right side of the landscape screen.
	 */
	private static final float LEFT = 50, RIGHT = 420;

	private MyBooks shelf() throws Exception {
		MyBooksTest.place(3, MyBooksTest.TITLE);
		return MyBooksTest.shelf(MyBooksTest.home());
	}

	/** Changes the placed book's file, as another book's file may be. */
	private static void book(String sql) {
		// The book file that MyBooksTest.place copied; the SQL runs on its Data table before the
		// book is opened.
		File file = new File(Environment.getExternalStorageDirectory(), "vBooksFree/Thriller/MyFiles/BOOK_FILE_3.db");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(sql);
		db.close();
	}

	/** The chapter's text as the pages show it, without the page boxes. */
	private String text() {
		// Removes the per-page div wrappers so a sentence split over two pages can be matched as
		// one string.
		return data.data.replaceAll("<div style='height: \\d+px; width: \\d+px; float: left;margin:10px'>|</div>", "");
	}

	private void open(MyBooks shelf) throws Exception {
		shadowOf((ListView) shelf.findViewById(R.id.list_my_books)).performItemClick(0);
		reader = next(shelf, ReadBook.class);
		view = reader.findViewById(R.id.webView);
		// Cleared so loaded accepts the reader's first load.
		data = null;
		loaded();
	}

	/** The page the reader sent finishes loading: its ready handler runs, then the reader's onPageFinished. */
	private void loaded() {
		// Compared by reference, so a reload with identical HTML still counts as new.
		waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != data);
		data = shadowOf(view).getLastLoadDataWithBaseURL();
		// The page count is read from the hidden element; a page without it fails the assertion.
		Matcher m = Pattern.compile("id='id_hidden' style='display:none;'>(\\d+)<").matcher(data.data);
		assertTrue(m.find());
		total = Integer.parseInt(m.group(1));
		// Each load starts on page 1 until a goto_page call from onPageFinished says otherwise.
		setCurrent(1);
		String before = shadowOf(view).getLastLoadedUrl();
		shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
		// A new script URL after onPageFinished, for example a goto_page to the last page when
		// coming back a chapter, is run right away.
		if (shadowOf(view).getLastLoadedUrl() != before)
			script();
	}

	/** Runs the script call the reader sent last, as the page's JavaScript would. */
	private void script() {
		String url = shadowOf(view).getLastLoadedUrl();
		Matcher go = Pattern.compile("javascript:goto_page\\((\\d+),").matcher(url);
		// As the page script does, slides stop at the first and last page, so current stays
		// between 1 and total.
		if (url.equals("javascript:slide_right()") && current < total)
			setCurrent(current + 1);
		else if (url.equals("javascript:slide_left()") && current > 1)
			setCurrent(current - 1);
		else if (go.lookingAt())
			setCurrent(Integer.parseInt(go.group(1)));
	}

	/**
	 * Reports the page to the reader through its accessor interface, as the page's script would;
	 * reflection is needed because the interface class is not visible here.
	 */
	private void setCurrent(int page) {
		current = page;
		try {
			Object accessor = shadowOf(view).getJavascriptInterface("accessor");
			Method set = accessor.getClass().getMethod("setCurrentPage", int.class);
			set.setAccessible(true);
			set.invoke(accessor, page);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void touch(int action, long down, long at, float x) {
		reader.dispatchTouchEvent(MotionEvent.obtain(down, down + at, action, x, 100, 0));
	}

	/** A tap (and a swipe below) on the reader; the page then runs the script call the reader sent. */
	private void tap(float x) {
		// A 50 ms press, then 400 ms of looper time so the reader's delayed handling runs before
		// the script call is read.
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, 0, x);
		touch(MotionEvent.ACTION_UP, t, 50, x);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		script();
	}

	private void swipe(float from, float to) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, 0, from);
		// Two moves over 30 ms make the gesture a swipe rather than a tap.
		touch(MotionEvent.ACTION_MOVE, t, 10, (from + to) / 2);
		touch(MotionEvent.ACTION_MOVE, t, 20, to);
		touch(MotionEvent.ACTION_UP, t, 30, to);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		script();
	}

	private AlertDialog menu(int id) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(reader).clickMenuItem(id);
		return dialogAfter(before);
	}

	private MyBooks back() throws Exception {
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return next(reader, MyBooks.class);
	}

	/** Waits a little and checks that the reader started no other chapter (no load, no wait or error dialog). */
	private void noNewChapter() {
		// The condition never holds, so this only idles for 300 ms.
		Start.idleUntil(() -> false, 300);
		assertSame(data, shadowOf(view).getLastLoadDataWithBaseURL());
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(latest == null || !latest.isShowing());
	}

	@Test
	public void movesByPageAndChapterAndTheShelfShowsThePlace() throws Exception {
		open(shelf());
		assertTrue(data.data.contains(">Detective Rose Hale came"));
		assertEquals(1, current);
		assertTrue("pages " + total, total > 1);
		Matcher script = Pattern.compile("src='file:///android_asset/([^']+)'").matcher(data.data);
		assertTrue(script.find()); // the page's script opens from the app's assets and is jQuery
		assertTrue(new String(reader.getAssets().open(script.group(1)).readAllBytes()).contains("noConflict"));
		// Taps through each remaining page, checking current after every step.
		for (int page = 2; page <= total; page++) {
			tap(RIGHT);
			assertEquals(page, current);
		}
		tap(RIGHT); // on the last page: the next chapter
		loaded();
		assertTrue(data.data.contains(">The mill had burned"));
		assertEquals(1, current);
		// A right swipe on the first page goes to the previous chapter, which opens on its last
		// page.
		swipe(100, 400); // back on the first page: the previous chapter's last page
		loaded();
		assertTrue(data.data.contains(">Detective Rose Hale came"));
		assertEquals(total, current);

		tap(LEFT);
		assertEquals(total - 1, current);
		swipe(400, 100);
		assertEquals(total, current);
		AlertDialog go = menu(R.id.button_goto);
		((SeekBar) go.findViewById(R.id.goto_seekbar)).setProgress(0);
		MyBooksTest.save(go);
		script();
		assertEquals(1, current);
		swipe(400, 100);
		// The earlier swipe moved to page 2, so progress 1 is that page.
		go = menu(R.id.button_goto); // opens on the page shown, and OK without moving stays there
		assertEquals(1, ((SeekBar) go.findViewById(R.id.goto_seekbar)).getProgress());
		MyBooksTest.save(go);
		script();
		assertEquals(2, current);

		shadowOf(menu(R.id.button_content)).clickOnItem(2);
		loaded();
		assertTrue(data.data.contains(">The key opened the lighthouse"));
		back();
		// The stored position is chapter 3, page 1 of the chapter's page count.
		BookMessage book = new BookMessage().getObjectById("3"); // the shelf shows "Chapter 3 (Page: 1/total)"
		assertEquals("3 1/" + total, book.getIdChapter() + " " + book.getCurrPage() + "/" + book.getCurrPageCount());
		assertEquals("3", new BookMessage().getLastReadBookID());
	}

	@Test
	@Config(qualifiers = "w400dp-h300dp-land")
	public void aChapterShowsItsWholeTextAcrossItsPages() throws Exception {
		open(shelf()); // "Arrival": its last page is full with less than one line of text left
		String pages = text();
		assertTrue(pages, pages.contains("Detective Rose Hale came to Kestrel Bay on the last bus."
				+ " The town was small and the people were quiet. Nobody wanted to talk about the fire."));
	}

	@Test
	public void firstAndLastChapterBoundsStayInTheBook() throws Exception {
		open(shelf());
		tap(LEFT);
		swipe(100, 400);
		noNewChapter();
		assertEquals(1, current);

		shadowOf(menu(R.id.button_content)).clickOnItem(2);
		loaded();
		// At most five forward swipes, so a stuck reader fails the assertion below instead of
		// looping.
		for (int i = 0; i < 5 && current < total; i++) {
			swipe(400, 100);
		}
		assertEquals(total, current);
		tap(RIGHT);
		swipe(400, 100);
		noNewChapter();
	}

	@Test
	public void chaptersNumberedOtherwiseAndALongLinkStillRead() throws Exception {
		MyBooks shelf = shelf();
		String link = " See http://kestrelbay.example/" + "letters/".repeat(15) + "end for all.";
		// Multiplies every chapter id by ten so ids are not consecutive, and appends a long
		// unbroken link to each chapter's text.
		book("UPDATE Data SET ID = ID * 10, Content = Content || '" + link + "'");
		open(shelf);
		tap(LEFT); // the first chapter's first page: no chapter before
		swipe(100, 400);
		noNewChapter();
		assertTrue(text(), text().contains(link));

		shadowOf(menu(R.id.button_content)).clickOnItem(2);
		loaded();
		// On the first page a left tap goes back to the chapter before, even with ids not one
		// apart.
		tap(LEFT); // the previous chapter's last page
		loaded();
		assertTrue(data.data.contains(">The mill had burned"));
		assertEquals(total, current);
	}

	/** Picks an entry of the Bookmarks menu and returns the dialog it opens. */
	private AlertDialog bookmarks(int which) {
		AlertDialog menu = menu(R.id.button_bookmark);
		shadowOf(menu).clickOnItem(which);
		return dialogAfter(menu);
	}

	@Test
	public void bookmarksAreAddedListedJumpedToEditedAndDeleted() throws Exception {
		// On a book with no bookmark file yet, deleting and editing report false.
		BookmarkObj file = new BookmarkObj("3");
		assertFalse(file.deleteObjectsByTitle(List.of("None yet")));
		assertFalse(file.editObject("None yet", "Still none"));
		open(shelf());
		tap(RIGHT);
		MyBooksTest.save(bookmarks(0));
		assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
		shadowOf(menu(R.id.button_content)).clickOnItem(2);
		loaded();

		ListView list = (ListView) bookmarks(1).findViewById(R.id.list_my_bookmarks);
		View row = list.getAdapter().getView(0, null, list);
		// A new bookmark is titled by its page and the chapter's page count, with the chapter name
		// beside it.
		assertEquals("Position: page 2/" + total, ((TextView) row.findViewById(R.id.bookmark_title)).getText().toString());
		assertEquals("Arrival", ((TextView) row.findViewById(R.id.bookmark_titleChapter)).getText().toString());
		shadowOf(list).performItemClick(0);
		loaded();
		assertTrue(data.data.contains(">Detective Rose Hale came"));
		assertEquals(2, current);

		AlertDialog choose = bookmarks(3);
		shadowOf(choose).clickOnItem(0);
		AlertDialog edit = dialogAfter(choose);
		EditText name = (EditText) edit.findViewById(R.id.titlename_edit);
		assertEquals("Position: page 2/" + total, name.getText().toString());
		name.setText("The fire");
		MyBooksTest.save(edit);
		assertEquals("Bookmark edited", ShadowToast.getTextOfLatestToast());
		assertEquals("The fire", new BookmarkObj("3").getObject().get(0).getTitle());

		// Deleting the full list empties the file; the list is then saved back for the menu's
		// delete below.
		List<BookmarkObj> kept = file.getObject();
		assertTrue(file.deleteObject(kept));
		assertEquals(0, file.getObject().size());
		file.saveObject(kept);

		AlertDialog delete = bookmarks(2);
		shadowOf(delete).clickOnItem(0);
		MyBooksTest.save(delete);
		assertEquals("Bookmark(s) deleted", ShadowToast.getTextOfLatestToast());
		assertEquals("There is no bookmark for this book", message(bookmarks(1)));
	}

	@Test
	public void dayNightSpeedAndFontSizeAreAppliedAndKept() throws Exception {
		MyBooks shelf = shelf();
		// Puts "In 2015 " at the start of chapter 1's text, which must still show unchanged after
		// the reload.
		book("UPDATE Data SET Content = 'In 2015 ' || Content WHERE ID = 1");
		open(shelf);
		int pages = total;
		shadowOf(reader).clickMenuItem(R.id.button_daynight);
		loaded();
		assertTrue(data.data.contains("<body style='margin:0px;background-color:white;color:black;'>"));

		AlertDialog speed = menu(R.id.menu_setting_turn_speed);
		shadowOf(speed).clickOnItem(5);
		MyBooksTest.save(speed);
		loaded();
		// The chosen speed shows in the page's scroll animation call, along with a 470 step.
		assertTrue(data.data.contains("scrollLeft: '+=470' },1001);"));
		assertTrue(data.data.contains(">In 2015 Detective"));

		AlertDialog settings = menu(R.id.button_setting);
		shadowOf(settings).clickOnItem(1);
		AlertDialog size = dialogAfter(settings);
		((SeekBar) size.findViewById(R.id.seekbar)).setProgress(0);
		MyBooksTest.save(size);
		loaded();
		assertTrue(data.data.contains("font-size:10;"));
		// A smaller font fits the chapter into fewer pages.
		assertTrue(pages + " -> " + total, total < pages);

		// Reopening the book from the shelf keeps the day colours, the speed and the font size.
		open(back());
		assertTrue(data.data.contains("<body style='margin:0px;background-color:white;color:black;'>"));
		assertTrue(data.data.contains("},1001);"));
		assertTrue(data.data.contains("font-size:10;"));
	}
}
