/*
 * Shows an editable tweet, prefilled with the promotion text and the store link for this package.
 * OK opens Twitter's tweet web intent with that text, then closes this screen.
 */
package apps.free.book.en.thriller.marketing.twitter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.commons.UtilsFunctions;
import apps.free.book.en.thriller.marketing.common.CommonActivity;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;

/**
 * Shares the app on Twitter through Twitter's web intent.
 */
public class TwitterActivity extends CommonActivity {

	/** set by the screens that start a tweet */
	public static boolean isTweet = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tweet);

		final EditText edtTweet = (EditText) findViewById(R.id.edtTweet);
		edtTweet.setText(MarketingCommon.PROMOTION_TEXT + " " + MarketingCommon.STORE_LINK + getPackageName());

		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// encode sends spaces as %20 rather than "+", so they stay spaces in the query
				// text.
				String url = "https://twitter.com/intent/tweet?text=" + UtilsFunctions.encode(edtTweet.getText().toString());
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				// The screen finishes right after the browser or app is started, so returning does
				// not show the dialog again.
				finish();
			}
		});
	}
}
