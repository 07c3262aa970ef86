/*
 * A WebView that shows the Facebook like-button plugin page for a single target URI. Callers set
 * the app id and URI, then call load, which restores a saved access token and expiry from default
 * shared preferences before loading the plugin URL. Touches reach the page only while the session
 * is valid. Otherwise a touch starts a forced dialog login, which saves the new token and reloads
 * the plugin with the client set to click the button once the page finishes. The initializing flag
 * blocks further touches while that login is in progress.
 */
package apps.free.book.en.thriller.marketing.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.net.URLEncoder;

public class Like extends WebView {

	private Facebook				facebook			= null;
	private String					uri					= "";
	/**
	 * True while a login dialog is in progress; touches are dropped until a dialog callback or a
	 * window focus change clears it.
	 */
	private boolean					initializing		= false;
	/**
	 * The same client instance is armed in onComplete, so the reload that follows gets the
	 * automatic click.
	 */
	private WebViewClient			client				= new WebViewClient();
	private Activity				activity			= null;

	public Like(Context context) {
		// The WebView itself gets the application context, while initialize keeps the original
		// context as the activity.
		super(context.getApplicationContext());
		initialize(context);
	}

	public Like(Context context, AttributeSet attributeSet) {
		super(context.getApplicationContext(), attributeSet);
		initialize(context);
	}

	public Like(Context context, AttributeSet attributeSet, int defStyle) {
		super(context.getApplicationContext(), attributeSet, defStyle);
		initialize(context);
	}

	public Like setApplicationKey(String key) {
		facebook = new Facebook(key);
		return this;
	}

	public Like setUriToLike(String uri) {
		this.uri = uri;
		return this;
	}

	public void load() {
		// Does nothing until setApplicationKey and a non-empty setUriToLike have both been called.
		if (facebook != null && uri.length() > 0) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
			String access_token = preferences.getString("access_token", null);
			long expires = preferences.getLong("access_expires", 0);
			if (access_token != null) {
				facebook.setAccessToken(access_token);
			}
			// An expiry of zero is the default when nothing was stored, so it is not applied.
			if (expires != 0) {
				facebook.setAccessExpires(expires);
			}
			loadForLikeUrl();
		}
	}

	/**
	 * Requires an Activity context because preferences and the login dialog need it; any other
	 * context, including null, throws.
	 */
	private void initialize(Context context) throws IllegalArgumentException {
		if (context != null && context instanceof Activity) {
			activity = (Activity) context;
			setBackgroundColor(Color.TRANSPARENT);
			getSettings().setJavaScriptEnabled(true);
			setFocusable(true);
			setFocusableInTouchMode(false);
			setWebViewClient(client);
		} else {
			throw new IllegalArgumentException("You must use Activity as FacebookLike context");
		}
	}

	private void loadForLikeUrl() {
		// The target URI is URL-encoded into href, and the app id is passed as api_key.
		String url = "http://www.facebook.com/plugins/like.php?api_key=" + facebook.getAppId()
				+ "&extended_social_context=false&font=arial&layout=button_count&locale=en_US&node_type=link&sdk=joey&send=false&show_faces=false&width=450&href="
				+ URLEncoder.encode(uri);
		Log.d("url",url);
		loadUrl(url);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// A focus change, such as the login dialog closing, releases the touch lock.
		initializing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// While a login is running, result stays false and the event is consumed without effect.
		if (!initializing) {
			if (!facebook.isSessionValid()) {
				initializing = true;
				// Forces the dialog login with an empty permission list, and each callback clears
				// the lock.
				facebook.authorize(activity, new String[0], Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
					@Override
					public void onFacebookError(FacebookError e) {
						initializing = false;
					}

					@Override
					public void onError(DialogError e) {
						initializing = false;
					}

					@Override
					public void onCancel() {
						initializing = false;
					}

					@Override
					public void onComplete(Bundle values) {
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
						editor.putString("access_token", facebook.getAccessToken());
						editor.putLong("access_expires", facebook.getAccessExpires());
						editor.commit();
						// Arms the client so the reloaded plugin page receives one synthetic
						// click, completing the like that the touch started.
						client.setClickAfterLoad(true);
						loadForLikeUrl();
						initializing = false;
					}
				});
			} else {
				result = super.onTouchEvent(event);
			}
		}
		return result;
	}
}
