/*
 * End-to-end tests of viewing and posting comments, run through the app's own screens under
 * Robolectric against the stub server. The helpers go from Home to Store to Featured, find a
 * book's row by its title, open ViewComments and PostComments, and wait for their asynchronous
 * results. The tests check four things: a posted rating and comment come first in the list and
 * update the store row's count and rating, empty text is sent as a default, an ampersand survives
 * the round trip, and refused or unreachable posts are reported.
 */
package apps.free.book.en.thriller.comments;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import apps.free.book.en.thriller.AppTestCase;
import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.infoscreen.InfoScreen;
import apps.free.book.en.thriller.mybooks.ReadBook;
import apps.free.book.en.thriller.store.Featured;
import apps.free.book.en.thriller.store.HomeScreen;
import apps.free.book.en.thriller.store.Store;
import apps.free.book.en.thriller.store.StoreTest;
import stubs.server.StubServer;

/** J6: a book's comments, and posting a rating with a comment. */
public class CommentsTest extends AppTestCase {

	/** Home > Store > Featured, waiting for its list. */
	private Featured featured(HomeScreen home) throws Exception {
		home.findViewById(R.id.button_store).performClick();
		Store store = next(home, Store.class);
		// Store hosts Featured as a child activity, so Featured is taken from its
		// LocalActivityManager rather than started.
		Featured featured = (Featured) store.getLocalActivityManager().getActivity("featured");
		// The list and its adapter appear only after Featured's fetch finishes, so the helper
		// waits for both.
		waitFor(() -> featured.findViewById(R.id.list_featured_books) != null
				&& ((ListView) featured.findViewById(R.id.list_featured_books)).getAdapter() != null);
		return featured;
	}

	/** Position of the book's row in a store list. */
	private static int position(ListView books, String title) {
		// The loop stops one short of the adapter's count, so the last row is never compared.
		for (int i = 0; i < books.getAdapter().getCount() - 1; i++)
			if (title.equals(((TextView) row(books, i).findViewById(R.id.lbr_book_title)).getText().toString()))
				return i;
		throw new AssertionError("not listed: " + title);
	}

	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	private static int resId(View image) {
		// Ratings are shown as background drawables, so the resource each was created from
		// identifies the star image.
		return shadowOf(image.getBackground()).getCreatedFromResId();
	}

	/** The comment rows ViewComments shows, after its fetch. */
	private static ListView comments(ViewComments view) {
		ListView lv = (ListView) view.findViewById(R.id.viewcoment_listview);
		// ViewComments sets the adapter only when its worker thread reports success.
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	private static PostComments postComments(String idBook) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PostComments.class);
		i.putExtra("BOOKID", idBook);
		i.putExtra("BookTitle", "Some title");
		return Robolectric.buildActivity(PostComments.class, i).setup().get();
	}

	private static String post(PostComments post) {
		// Toasts are cleared first, so a toast from an earlier post is not mistaken for this
		// post's result.
		ShadowToast.reset();
		post.findViewById(R.id.postcoment_buttonpost).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void postedRatingAndCommentShowFirstInTheBooksCommentsAndInTheStoreLists() throws Exception {
		HomeScreen home = launch();
		dialogAfter(null);
		String title = "Shadows over Kestrel Bay";
		Featured featured = featured(home);
		ListView books = (ListView) featured.findViewById(R.id.list_featured_books);
		int position = position(books, title);
		View row = row(books, position);
		// Before posting, the row shows the stub server's two seeded comments and a rating image
		// of 5.
		assertEquals("2 Comments", ((TextView) row.findViewById(R.id.lbr_book_comments)).getText().toString());
		assertEquals(R.drawable.rating5, resId(row.findViewById(R.id.lbr_book_rated)));
		books.performItemClick(row, position, 0);
		InfoScreen info = next(featured, InfoScreen.class);
		info.findViewById(R.id.info_underlayout).performClick();
		ListView seed = comments(next(info, ViewComments.class));
		assertEquals(2, seed.getAdapter().getCount());

		// download the book, open it in the reader and pick "Post comment" from its menu
		info.findViewById(R.id.button_download).performClick();
		// The book's file is downloaded before ReadBook is opened on it.
		waitFor(() -> info.getBookDownloadStatus());
		Intent open = new Intent(home, ReadBook.class);
		open.putExtra("BookId", "3");
		open.putExtra("BookTitle", title);
		open.putExtra("ChapterId", -1);
		ReadBook reader = Robolectric.buildActivity(ReadBook.class, open).setup().get();
		WebView page = (WebView) reader.findViewById(R.id.webView);
		// The menu is used only after the WebView has been given its page.
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		shadowOf(reader).clickMenuItem(R.id.menu_setting_postcoment);
		PostComments post = next(reader, PostComments.class);
		((RatingBar) post.findViewById(R.id.postcoment_ratingbar)).setRating(1);
		EditText text = (EditText) post.findViewById(R.id.postcoment_edittext);
		text.setText("Twist seen a mile off.");
		assertEquals("Comment added", post(post));
		// A successful post clears the text box. A refused post keeps it, as the last test shows.
		assertEquals("", text.getText().toString());

		info.findViewById(R.id.info_underlayout).performClick();
		ListView after = comments(next(info, ViewComments.class));
		assertEquals(3, after.getAdapter().getCount());
		View first = row(after, 0);
		assertEquals("Twist seen a mile off.", ((TextView) first.findViewById(R.id.viewcomment_content)).getText().toString());
		// The new comment is listed first, with rating 1 and today's date as yyyy-MM-dd, the form
		// LocalDate.toString gives.
		assertEquals(R.drawable.rating1, resId(first.findViewById(R.id.viewcomment_rating)));
		assertEquals(LocalDate.now().toString(), ((TextView) first.findViewById(R.id.viewcoment_date)).getText().toString());

		// the store lists follow: 3 comments, rated round((5 + 4 + 1) / 3) = 3
		books = (ListView) featured(home).findViewById(R.id.list_featured_books);
		View now = row(books, position(books, title));
		assertEquals("3 Comments", ((TextView) now.findViewById(R.id.lbr_book_comments)).getText().toString());
		assertEquals(R.drawable.rating3, resId(now.findViewById(R.id.lbr_book_rated)));
	}

	@Test
	public void emptyTextIsPostedAsNoCommentWithTheDefaultRating() throws Exception {
		PostComments post = postComments("5");
		assertEquals("Comment added", post(post));
		// Nothing was typed and the rating was left alone, so the stub records Rate=5 and the text
		// No comment, with its space form-encoded as '+'.
		assertEquals(1, StubServer.count("InsertComment idBook=5&Rate=5&Content=No+comment&"));
	}

	@Test
	public void aCommentWithAnAmpersandShowsWhole() throws Exception {
		PostComments post = postComments("5");
		((EditText) post.findViewById(R.id.postcoment_edittext)).setText("Fish & chips by the pier");
		assertEquals("Comment added", post(post));
		// The comment is read back through a fresh ViewComments, so the text has to survive both
		// the posted form and the XML reply.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewComments.class).putExtra("PARAMIDBOOK", "5");
		ListView lv = comments(Robolectric.buildActivity(ViewComments.class, i).setup().get());
		assertEquals("Fish & chips by the pier", ((TextView) row(lv, 0).findViewById(R.id.viewcomment_content)).getText().toString());
	}

	@Test
	public void refusedOrUnreachablePostShowsAnError() throws Exception {
		PostComments refused = postComments("99");
		((EditText) refused.findViewById(R.id.postcoment_edittext)).setText("Hello");
		assertEquals("Some errors occurred", post(refused));
		// The stub refuses book 99, and after the failure the typed text is still in the box.
		assertEquals("Hello", ((EditText) refused.findViewById(R.id.postcoment_edittext)).getText().toString());

		// With the host down, posting shows the error toast, and ViewComments shows its failure
		// alert.
		StubServer.setDown("manybook.example", true);
		assertEquals("Some errors occurred", post(postComments("3")));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewComments.class).putExtra("PARAMIDBOOK", "3");
		Robolectric.buildActivity(ViewComments.class, i).setup();
		StoreTest.notice("Server does not response");
	}
}
