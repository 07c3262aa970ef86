/*
 * Shows the facebooklike layout, points its Like view at the shared app id and a fixed target
 * link, and loads the like button.
 */
package apps.free.book.en.thriller.marketing.facebook;

import android.os.Bundle;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.marketing.common.CommonActivity;

public class FacebookLike extends CommonActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebooklike);
		
		Like view = (Like) findViewById(R.id.webview);
		view.setApplicationKey(FacebookActivity.KODEFUNFBAPP_ID)
			.setUriToLike("http://www.like-target.example/")
			.load();
	}
}
