/*
 * Runs a text search against the book web service and lists the matches with thumbnails; tapping
 * one opens its detail screen. Only an ACTION_SEARCH intent starts work: onCreate then shows a
 * progress dialog, and a background thread builds the request from the query, parses the reply
 * into messages and posts success or failure to hRefresh on the main thread. hRefresh builds the
 * list or shows a notice dialog, and the destroyed flag silences it after onDestroy. Back clears
 * the list state before finishing, and a banner ad and analytics session run while the screen is
 * visible.
 */
package apps.free.book.en.thriller.store;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.commons.FlurryEvent;
import apps.free.book.en.thriller.infoscreen.InfoScreen;
import apps.free.book.en.thriller.lazythumbnails.LazyAdapter;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;
import apps.free.book.en.thriller.mybooks.MyBooks;
import apps.free.book.en.thriller.mybooks.ParentActivity;
import apps.free.book.en.thriller.network.BookMessage;
import apps.free.book.en.thriller.network.BookParser;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Search extends ParentActivity {
	/**
	 * Filled by the loading thread and read on the main thread once hRefresh gets success; list
	 * rows map to it by position.
	 */
	private List<BookMessage> messages;
	private ListView lv;

	private LazyAdapter adapter;

	private ProgressDialog pd;
	private boolean destroyed = false;

	protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;

	public boolean isSdPresent() {

		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

	}

	/**
	 * Bound to the main thread at construction; drops every message once destroyed is set.
	 */
	Handler hRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) return;
			switch (msg.what) {

			case INITIALIZE_SUCCESS:
				if (isSdPresent()) {
					setupListView();
				}
				else{
					showFailure("No space left on your device, maybe your SDCard is full or not ready.");
				}
				break;
			case INITIALIZE_FAILURE:
				// Reached both when the request failed and when it returned no books, since the
				// thread treats the two alike.
				showFailure("Book not found, try again");
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MarketingCommon.parent = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		loadAd();

		Intent intent = getIntent();

		messages = new ArrayList<BookMessage>();

		// Any other launch action leaves the screen empty: no progress dialog, no thread and no
		// list.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

			// Declared final so the anonymous thread can capture it.
			final String query = intent.getStringExtra(SearchManager.QUERY);

			pd = ProgressDialog.show(this, "", "Please wait ...", true);

			// Start data refresh thread:
			Thread dataRefreshThread = new Thread() {
				public void run() {

					initData(query);

					if (!messages.isEmpty()) {
						hRefresh.sendEmptyMessage(INITIALIZE_SUCCESS);
					} else {
						hRefresh.sendEmptyMessage(INITIALIZE_FAILURE);
					}
				}
			};
			dataRefreshThread.start();
		}
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		// adapter and lv are null when no list was built or when back already cleared them; the
		// catch absorbs that case.
		try {
			adapter.imageLoader.stopThread();
			lv.setAdapter(null);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	/**
	 * Runs on the loading thread; any failure from encoding, network or parsing ends with messages
	 * empty, which the caller reports as not found.
	 */
	private void initData(String str) {

		try {
			// The service expects spaces as %20 rather than '+'
			String texttosearch = URLEncoder.encode(str, "UTF-8").replace("+",
					"%20");

			// For the query "dark night" the encoder gives "dark+night" and the replace makes it
			// "dark%20night"; a literal plus in the query is already encoded as %2B, so the
			// replace leaves it alone. The result range and category id are fixed; only the key
			// parameter follows the query.
			String webserviceURL = "http://books.example/Service.asmx/Search?from="
					+ 0
					+ "&to="
					+ 10000
					+ "&idCategory="
					+ 39
					+ "&user="
					+ "YOUR_SERVICE_USER"
					+ "&pass="
					+ "YOUR_SERVICE_PASSWORD"
					+ "&key="
					+ texttosearch;

			BookParser parser = new BookParser(webserviceURL);

			messages = parser.parse();

		} catch (Exception e) {
			messages.clear();
		}
	}

	/**
	 * Dismisses the progress dialog before showing a non-cancelable notice: Bookshelf closes the
	 * search and opens MyBooks, Close just ends the search.
	 */
	private void showFailure(String message) {
		pd.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Notice");
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Bookshelf",

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						Search.this.finish();
						Intent newIntent = new Intent();
						newIntent.setClass(Search.this, MyBooks.class);
						startActivity(newIntent);
					}
				})
				.setNegativeButton("Close",

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (pd.isShowing()) {
							pd.dismiss();
						}
						Search.this.finish();
					}
				});
		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Six parallel arrays built in messages order, so adapter row n and messages.get(n) are one
	 * book and a tap sends that record to InfoScreen.
	 */
	private void setupListView() {

		List<String> recordsTitle = new ArrayList<String>(messages.size());
		List<String> recordsThumbnail = new ArrayList<String>(messages.size());
		List<String> recordsAuthor = new ArrayList<String>(messages.size());
		List<String> recordsRated = new ArrayList<String>(messages.size());
		List<String> recordsPrise = new ArrayList<String>(messages.size());
		List<String> recordsComments = new ArrayList<String>(messages.size());

		for (BookMessage msg : messages) {
			recordsTitle.add(msg.getTitle());
			recordsThumbnail.add(msg.getThumbnail());
			recordsAuthor.add(msg.getAuthor());
			recordsRated.add(msg.getRated());
			recordsPrise.add(msg.getPrise());
			recordsComments.add(msg.getComments());
		}

		lv = (ListView) findViewById(R.id.list_search_books);

		adapter = new LazyAdapter(this, recordsTitle.toArray(new String[messages
				.size()]), recordsThumbnail.toArray(new String[messages.size()]),
				recordsAuthor.toArray(new String[messages.size()]),
				recordsRated.toArray(new String[messages.size()]),
				recordsPrise.toArray(new String[messages.size()]),
				recordsComments.toArray(new String[messages.size()]));

		lv.setAdapter(adapter);

		pd.dismiss();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				BookMessage currBook = messages.get(position);

				Bundle bS = new Bundle();

				bS.putSerializable("CurrentBook", currBook);

				Intent i = new Intent(Search.this, InfoScreen.class);

				i.putExtras(bS);

				startActivity(i);
			}

		});

	}

	/**
	 * Back drops the adapter, detaches it from the list and releases the results before finishing;
	 * lv is null-checked because the list exists only after a successful search. The key still
	 * goes on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			adapter = null;
			if (lv != null) {
				lv.setAdapter(null);
			}
			messages = null;
			finish();

		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Shows and requests the banner unless ads were removed, hiding it with GONE otherwise; each
	 * listener callback logs an analytics event, then defers to the base listener.
	 */
	@Override
	public void loadAd() {
		AdView adView = (AdView)this.findViewById(R.id.adView);

		if(!MarketingCommon.isAdsRemoved) {
		
			adView.setEnabled(true);
			adView.setVisibility(View.VISIBLE);

			adView.setAdListener(new AdListener() {

				public void onAdFailedToLoad(int errorCode) {
					// Code to be executed when an ad request fails.

					FlurryAgent.logEvent("banner_LoadFaild", FlurryEvent.defaultParams());
					super.onAdFailedToLoad(errorCode);

				}

				public void onAdLoaded() {
					// Code to be executed when an ad finishes loading.

					FlurryAgent.logEvent("banner_Loaded", FlurryEvent.defaultParams());
					super.onAdLoaded();

				}

				public void onAdOpened() {
					// Code to be executed when an ad opens an overlay that
					// covers the screen.

					FlurryAgent.logEvent("banner_Opened", FlurryEvent.defaultParams());
					super.onAdOpened();

				}

				public void onAdLeftApplication() {
					// Code to be executed when the user has left the app.

					FlurryAgent.logEvent("banner_LeftApplication", FlurryEvent.defaultParams());
					super.onAdLeftApplication();

				}

				public void onAdClosed() {
					// Code to be executed when the user is about to
					// return

					// to the app after tapping on an ad.

					FlurryAgent.logEvent("banner_Closed", FlurryEvent.defaultParams());
					super.onAdClosed();

				}
			});

			// Registers the emulator as a test device, so emulator requests receive test ads.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR).build();

			adView.loadAd(adRequest);

		} else {
			adView.setEnabled(false);
			adView.setVisibility(View.GONE);
		}
		
	}

}
