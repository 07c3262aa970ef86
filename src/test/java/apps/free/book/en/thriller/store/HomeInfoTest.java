/*
 * Robolectric test of Home's info menu and promotion button. pick opens the menu and picks an item
 * by index, and mail unwraps the send intent from the chooser that Home starts. The single test
 * walks the items in turn: 0 shows the book count, 1 shares by mail, 2 mails feedback, 3 opens the
 * Facebook screen, 5 More Apps and 4 the Twitter screen. Last it checks the promotion dialog.
 */
package apps.free.book.en.thriller.store;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import apps.free.book.en.thriller.AppTestCase;
import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.marketing.facebook.FacebookActivity;
import apps.free.book.en.thriller.marketing.twitter.TwitterActivity;
import apps.free.book.en.thriller.network.MoreApps;

/** J10: Home's info menu and promotion button. */
public class HomeInfoTest extends AppTestCase {
	/**
	 * Store link that both the share text and the prefilled tweet must contain.
	 */
	private static final String LINK = "http://play.google.com/store/apps/details?id=apps.free.book.en.thriller";

	/** Opens Home's info menu and picks an item. */
	private static AlertDialog pick(HomeScreen home, int which) {
		// The latest dialog is recorded before the click, so dialogAfter returns the menu this
		// click opens and not an earlier dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		home.findViewById(R.id.button_info).performClick();
		AlertDialog menu = dialogAfter(before);
		shadowOf(menu).clickOnItem(which);
		return menu;
	}

	/**
	 * Picks a mail item and checks that Home starts an ACTION_CHOOSER whose EXTRA_INTENT is an
	 * ACTION_SEND. Returns that inner intent.
	 */
	private Intent mail(HomeScreen home, int which) {
		pick(home, which);
		Intent chooser = nextIntent(home);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void infoMenuShowsBooksSendsMailsAndStartsTheSharingScreens() throws Exception {
		HomeScreen home = launch();
		dialogAfter(null); // the first-use gift of 5
		AlertDialog menu = pick(home, 0);
		// The count dialog comes after the menu, so the menu is its reference. The 5 is the
		// first-use gift.
		assertEquals("Now you have 5 books", message(dialogAfter(menu)));

		Intent share = mail(home, 1);
		assertEquals("Free thriller books for your Android phone", share.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.startsWith("I am reading free thriller books with Thriller Books. Get it too:") && text.contains(LINK));

		Intent feedback = mail(home, 2);
		assertArrayEquals(new String[] { "feedback@books.example" }, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("[Google Play][Thriller Books] - Feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hello, here is my feedback about Thriller Books:", feedback.getStringExtra(Intent.EXTRA_TEXT));

		pick(home, 3);
		next(home, FacebookActivity.class);
		pick(home, 5);
		next(home, MoreApps.class);
		// isTweet is static and survives earlier tests, so it is reset first. Reading true
		// afterwards shows that the Twitter screen set it.
		TwitterActivity.isTweet = false;
		pick(home, 4);
		TwitterActivity tweet = next(home, TwitterActivity.class);
		assertTrue(TwitterActivity.isTweet);
		String prefilled = ((EditText) tweet.findViewById(R.id.edtTweet)).getText().toString();
		assertEquals("An awesome app! A lot of interesting books. Recommendation for U. " + LINK, prefilled);
		// OK must open a web intent whose text query parameter equals the prefilled tweet, and
		// must finish the screen.
		tweet.findViewById(R.id.btnOk).performClick();
		Intent web = nextIntent(tweet);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString(), web.getDataString().startsWith("https://twitter.com/intent/tweet?"));
		assertEquals(prefilled, web.getData().getQueryParameter("text"));
		assertTrue(tweet.isFinishing());

		// The reference dialog, so that the promotion dialog is told apart from the ones before
		// it.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((Button) home.findViewById(R.id.btn_promotion)).performClick();
		String promo = message(dialogAfter(before));
		assertTrue(promo, promo.startsWith("To unlock books, you can:") && promo.contains("at least 10 minutes each day"));
	}
}
