package apps.free.book.en.thriller.marketing.facebook;

import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {

	private boolean	click	= false;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean handled;
		// about:blank returns false so the WebView loads it itself, and any other URL is loaded
		// explicitly.
		if (url.equals("about:blank")) {
			handled = false;
		} else {
			view.loadUrl(url);
			handled = true;
		}
		return handled;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (click) {
			// Reset before injecting, so each arming produces exactly one click.
			click = false;
			String code = "javascript:var evt = document.createEvent('MouseEvents'); evt.initMouseEvent('click');"
					+ "document.getElementsByTagName(document.getElementsByTagName('A').length > 0 ? 'A' : 'I').item(0).dispatchEvent(evt);";
			view.loadUrl(code);
		}
	}

	public void setClickAfterLoad(boolean click) {
		this.click = click;
	}
}
