/*
 * Robolectric tests of the store screen, plus helpers that are public for use elsewhere. store
 * taps Home's Store button. tab switches the tab host and waits for the tab activity's list to get
 * an adapter. row and titles read rows that the adapter builds, tap opens a book's InfoScreen, and
 * notice waits for an alert. The tests cover: the featured, top rated and recents tabs with covers
 * and Load more paging; the footer row; the authors tab; search and its not-found notice; and the
 * notices for a down server and missing storage.
 */
package apps.free.book.en.thriller.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import apps.free.book.en.thriller.AppTestCase;
import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.infoscreen.InfoScreen;
import stubs.Start;
import stubs.server.StubServer;

/** J2 to J4: the store's tabs with paging, the authors tab and search. */
public class StoreTest extends AppTestCase {

	/** Home's Store button, as the user taps it. */
	public static Store store(HomeScreen home) throws Exception {
		// Start.next returns the activity that the tap started, cast to Store.
		home.findViewById(R.id.button_store).performClick();
		return (Store) Start.next(home);
	}

	/** The list of the activity once its data has loaded (a tab's content or a screen of its own). */
	public static ListView list(Activity a, int listId) {
		ListView lv = a.findViewById(listId);
		// Until the adapter is set the list has nothing to read, so callers get the list only
		// after it appears.
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	/** Taps the store's tab button and returns the tab's activity with its loaded list. */
	static ListView tab(Store store, int buttonId, int listId) {
		store.findViewById(buttonId).performClick();
		// Right after the click, the tab's activity may not hold the list yet, so the view lookup
		// is waited for before the adapter is.
		waitFor(() -> store.getLocalActivityManager().getCurrentActivity().findViewById(listId) != null);
		return list(store.getLocalActivityManager().getCurrentActivity(), listId);
	}

	/** The row the list shows at the position. */
	public static View row(ListView lv, int position) {
		// Builds a fresh row with no recycled view, so a row can be read without layout or
		// scrolling.
		return lv.getAdapter().getView(position, null, lv);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Book titles the list shows (the Load more footer left out). */
	static List<String> titles(ListView lv) {
		List<String> titles = new ArrayList<String>();
		// The adapter counts the footer, but it is not a book, so it is left out. With four books
		// and one footer, this reads positions 0 to 3.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++)
			titles.add(text(row(lv, i), R.id.lbr_book_title));
		return titles;
	}

	/** Taps the list's row and returns the InfoScreen it opens. */
	public static InfoScreen tap(ListView lv, int position) throws Exception {
		// Passes the position as the row id too. Start.next then returns the InfoScreen started
		// from the list's own activity.
		lv.performItemClick(row(lv, position), position, position);
		return (InfoScreen) Start.next((Activity) lv.getContext());
	}

	/** Waits for the alert dialog saying the text. */
	public static AlertDialog notice(String text) {
		// String.valueOf turns a null message into text instead of throwing. The dialog must also
		// still be showing, so a dismissed earlier notice with the same text does not match.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(text)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void tabsListTheFirstTenBooksOfTheirOrderAndATapOpensTheBook() throws Exception {
		Store store = store(launch());
		ListView featured = list(store.getLocalActivityManager().getActivity("featured"), R.id.list_featured_books);
		assertEquals(List.of("Midnight Courier", "Shadows over Kestrel Bay", "The Vanishing Clerk", "Red Signal"), titles(featured));
		// The featured tab asks once for books 1 to 10 of category 39.
		assertEquals(1, StubServer.count("/GetFeatured?idCategory=39&user=API_USER&pass=API_PASSWORD&from=1&to=10"));
		View row = row(featured, 1);
		assertEquals("Nora Quill", text(row, R.id.lbr_book_author));
		assertEquals("2 Comments", text(row, R.id.lbr_book_comments));
		// The rating background of row 1 must be created from the rating5 drawable.
		assertEquals(R.drawable.rating5, shadowOf(row.findViewById(R.id.lbr_book_rated).getBackground()).getCreatedFromResId());
		ImageView cover = row.findViewById(R.id.lbr_image_thumbnail);
		// Waits until the loaded cover is 24 wide. The cover must then have been fetched exactly
		// once.
		waitFor(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 24);
		assertEquals(1, StubServer.count("books.example /Thumbnails/3/cover.png"));

		InfoScreen info = tap(featured, 1);
		assertEquals("Shadows over Kestrel Bay", text(info, R.id.info_texttitle));

		ListView top = tab(store, R.id.button_topRated, R.id.list_toprated_books);
		assertEquals(1, store.getTabHost().getCurrentTab());
		assertEquals(List.of("Glass Witness", "Shadows over Kestrel Bay", "The Silent Harbour", "The Lantern Code", "Dead Reckoning",
				"The Ninth Alibi", "Midnight Courier", "Night Train to Varna", "The Vanishing Clerk", "Cold Ledger"), titles(top));
		ListView recents = tab(store, R.id.button_recents, R.id.list_recents_books);
		assertEquals(List.of("Final Verdict", "Red Signal", "The Vanishing Clerk", "Shadows over Kestrel Bay", "Dead Reckoning",
				"Glass Witness", "The Lantern Code", "Midnight Courier", "The Silent Harbour", "Cold Ledger"), titles(recents));
		// Going back to featured must give the very same ListView object, with the tab host back
		// at index 0.
		assertSame(featured, tab(store, R.id.button_featured, R.id.list_featured_books));
		assertEquals(0, store.getTabHost().getCurrentTab());
	}

	@Test
	public void aCoverWithASpaceInItsNameIsAskedForByThatName() throws Exception {
		// The stubbed featured reply holds one book whose thumbnail file name contains a space.
		StubServer.reply("/Service.asmx/GetFeatured", "<Result><Books><SBook Id=\"3\"><Title>Shadows over Kestrel Bay</Title>"
				+ "<Thumbnail>http://books.example/Thumbnails/3/night cover.png</Thumbnail><Path>http://books.example/Files/3/book.db</Path>"
				+ "<Author>Nora Quill</Author><Description>A quiet town.</Description><RatedLevel>5</RatedLevel><RatedCount>2</RatedCount>"
				+ "<BasePrise>0</BasePrise></SBook></Books></Result>");
		ListView featured = list(store(launch()).getLocalActivityManager().getActivity("featured"), R.id.list_featured_books);
		row(featured, 0);
		waitFor(() -> StubServer.count("/Thumbnails/3/night") > 0);
		int listed = StubServer.count("/Thumbnails/3/night");
		tap(featured, 0); // the book's details ask for the cover too
		assertTrue(StubServer.count("/Thumbnails/3/night") > listed);
		// Every cover request, from the list and from the details screen, must have used the full
		// name with its space.
		assertEquals(StubServer.count("/Thumbnails/3/night"), StubServer.count("books.example /Thumbnails/3/night cover.png"));
	}

	@Test
	public void loadMoreAppendsTheNextBooksAndTheirTapsOpenThem() throws Exception {
		Store store = store(launch());
		ListView top = tab(store, R.id.button_topRated, R.id.list_toprated_books);
		top.findViewById(R.id.footer_button_loadMore).performClick();
		// The first 10 titles plus 2 from the next page make 12, and the request asks for books 11
		// to 20.
		waitFor(() -> titles(top).size() == 12);
		assertEquals(1, StubServer.count("/GetTopRated?idCategory=39&user=YOUR_USER&pass=YOUR_PASSWORD&from=11&to=20"));
		assertEquals(List.of("Red Signal", "Final Verdict"), titles(top).subList(10, 12));
		assertEquals("Final Verdict", text(tap(top, 11), R.id.info_texttitle));
	}

	@Test
	public void aTapOnTheLoadMoreRowBesideItsButtonOpensNoBook() throws Exception {
		Store store = store(launch());
		for (int[] ids : new int[][] { { R.id.button_topRated, R.id.list_toprated_books }, { R.id.button_recents, R.id.list_recents_books },
				{ R.id.button_featured, R.id.list_featured_books } }) {
			ListView lv = tab(store, ids[0], ids[1]);
			// The footer comes right after the books, so its position equals the number of titles.
			int footer = titles(lv).size();
			// As the list itself would, the tap is sent only when the adapter reports the footer
			// row enabled. Either way, no activity may start.
			if (lv.getAdapter().isEnabled(footer)) // as the list does with a tap on a row
				lv.performItemClick(row(lv, footer), footer, footer);
			assertNull(shadowOf((Activity) lv.getContext()).getNextStartedActivity());
		}
	}

	@Test
	public void unreachableServerAndMissingSdCardShowTheirErrors() throws Exception {
		HomeScreen home = launch();
		// The server is down before the store opens, so its first load fails. It comes back before
		// the recents tap, so that only the storage state fails there.
		StubServer.setDown("books.example", true);
		Store store = store(home);
		notice("Server does not response, check your device connection please.");
		StubServer.setDown("books.example", false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		store.findViewById(R.id.button_recents).performClick();
		notice("No space left on your device, maybe your SDCard is full or not ready.");
		// The recents request must still have been sent, once.
		assertEquals(1, StubServer.count("/GetTopReleased?"));
	}

	@Test
	public void authorsTabListsAuthorsWithPublishedBooksAndATapListsTheirBooks() throws Exception {
		Store store = store(launch());
		ListView authors = tab(store, R.id.button_author, R.id.list_author_books);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < authors.getAdapter().getCount(); i++)
			shown.add(text(row(authors, i), R.id.author_name) + ": " + text(row(authors, i), R.id.book_number));
		// Iris Vale has only an unpublished book
		assertEquals(List.of("Ellen Marsh: 3 book(s)", "Nora Quill: 3 book(s)", "Samuel Drake: 3 book(s)", "Victor Kane: 3 book(s)"), shown);
		// Row 1 is Nora Quill. The tap opens ResultBooks, which asks for her books with the space
		// in her name sent as a plus.
		authors.performItemClick(row(authors, 1), 1, 1);
		ResultBooks result = next((Activity) authors.getContext(), ResultBooks.class);
		ListView books = list(result, R.id.list_result_books);
		assertEquals(List.of("Shadows over Kestrel Bay", "The Vanishing Clerk", "Dead Reckoning"), titles(books));
		assertEquals(1, StubServer.count("/GetListOfBooksByAuthor?from=0&to=10000&idCategory=39&user=YOUR_USER&pass=YOUR_PASSWORD&author=Nora+Quill"));
		assertEquals("The Vanishing Clerk", text(tap(books, 1), R.id.info_texttitle));
	}

	@Test
	public void searchShowsTheMatchingBooksOrTheNotFoundNotice() throws Exception {
		Store store = store(launch());
		store.findViewById(R.id.store_screen_title_search_button).performClick();
		// The Search activity is built as the device would build it after the search box. The
		// query "night" matches two titles.
		ListView found = list(search(store, "night"), R.id.list_search_books);
		assertEquals(List.of("Midnight Courier", "Night Train to Varna"), titles(found));
		assertEquals("Night Train to Varna", text(tap(found, 1), R.id.info_texttitle));
		search(store, "zebra");
		notice("Book not found, try again");
	}

	@Test
	public void aSearchEndingAfterItsScreenIsGoneShowsNothing() throws Exception {
		Store store = store(launch());
		// The screen is stopped and destroyed right after start, while its search request is still
		// pending.
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(store, Search.class).putExtra(SearchManager.QUERY, "zebra");
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(Search.class, intent).create().start().stop().destroy(); // taken down while it searches
		waitFor(() -> StubServer.count("/Search?") == 1);
		// Waits up to 3000 for a second new dialog and goes on without one. Only the one dialog
		// counted as its Please wait may have been shown.
		Start.idleUntil(() -> ShadowDialog.getShownDialogs().size() > shown + 1, 3000);
		assertEquals("dialogs after its Please wait", shown + 1, ShadowDialog.getShownDialogs().size());
	}

	/** What the device sends after the search box: ACTION_SEARCH with the query to the searchable activity. */
	private Search search(Store store, String query) {
		// setup takes the activity through create, start, post-create, resume and visible before
		// it is returned.
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(store, Search.class).putExtra(SearchManager.QUERY, query);
		return Robolectric.buildActivity(Search.class, intent).setup().get();
	}
}
