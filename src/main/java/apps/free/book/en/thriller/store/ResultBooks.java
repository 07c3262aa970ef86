/*
 * Fetches a book list from a web-service address passed in the launching intent, shows it as a
 * thumbnail list and opens a detail screen for the tapped book. onCreate shows a progress dialog
 * and starts a background thread that parses the feed into messages. The thread then posts success
 * or failure to hInitialization, which runs on the main thread and either builds the list or shows
 * an error dialog offering the bookshelf or exit. The destroyed flag, set in onDestroy, keeps a
 * late result from touching a closed screen. A banner ad and an analytics session run while the
 * screen is visible.
 */
package apps.free.book.en.thriller.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

public class ResultBooks extends ParentActivity {

	/**
	 * Message codes sent from the loading thread to hInitialization; success means at least one
	 * book was parsed.
	 */
	protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;

	private Activity activity;

	/**
	 * Written by the loading thread before it posts its message and read afterward on the main
	 * thread; list rows map to it by position.
	 */
	private List<BookMessage> messages;

	private ListView lv;
	private ProgressDialog pd;
	/**
	 * Set in onDestroy so hInitialization ignores a result that arrives after the activity is
	 * gone, instead of dismissing dialogs or building views for it.
	 */
	private boolean destroyed = false;

	private LazyAdapter adapter;

	/**
	 * True only when external storage reports the mounted state; any other state, such as removed
	 * or read-only, gives false.
	 */
	public boolean isSdPresent() {

		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

	}

	/**
	 * Created with no looper argument, so it binds to the thread constructing the activity, the
	 * main thread, and its callbacks may touch views.
	 */
	Handler hInitialization = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) return;
			switch (msg.what) {

			case INITIALIZE_SUCCESS:
				// Even with books loaded, the list is built only when external storage is mounted;
				// otherwise the storage message is shown instead.
				if (isSdPresent()) {
					SetupListView();
				} else {
					showFailure("No space left on your device, maybe your SDCard is full or not ready.");
				}
				break;
			case INITIALIZE_FAILURE:
				showFailure("Server does not response, check your device connection please.");
				break;
			}
		}
	};

	/**
	 * Dismisses the progress dialog first, then shows a non-cancelable alert the user must answer:
	 * Bookshelf closes this screen and opens MyBooks, Exit only closes it.
	 */
	private void showFailure(String message) {
		pd.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error");
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Bookshelf",

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						ResultBooks.this.finish();
						Intent newIntent = new Intent();
						newIntent.setClass(ResultBooks.this, MyBooks.class);
						startActivity(newIntent);
					}
				})
				.setNegativeButton("Exit",

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						ResultBooks.this.finish();
					}
				});
		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Shows one tip in a dialog whose checkbox mirrors the stored tips preference; temp, one more
	 * than t, picks the next tip. Called with t of 0, Next shows the download tip with 1 (temp 2),
	 * that dialog's Next shows the reading tip with 2 (temp 3), and its Next closes the chain.
	 */
	public void ShowTips(String Message, int t) {

		final int temp = t + 1;

		LayoutInflater tipsOBook = LayoutInflater.from(this);
		final View textEntryView = tipsOBook.inflate(R.layout.tips, null);

		TextView aText = (TextView) textEntryView
				.findViewById(R.id.tips_message);

		aText.setText(Message);

		final CheckBox checkBox = (CheckBox) textEntryView
				.findViewById(R.id.tips_appearance);

		// The checkbox starts from the saved preference, which is true when nothing has been saved
		// yet.
		if (getTipsAppearance()) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}

		AlertDialog.Builder builderTips = new AlertDialog.Builder(this);

		builderTips
				.setTitle("Tips")
				.setView(textEntryView)
				.setCancelable(false)
				.setPositiveButton("Next",

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Both buttons save the checkbox state before moving on, so the choice
						// persists whether the user steps through or closes.
						if (checkBox.isChecked()) {
							setTipsAppearance(true);
						} else {
							setTipsAppearance(false);
						}
						if (temp == 1) {
							ShowTips(
									"DOWNLOAD BOOK: The books you downloaded are saved on your SD card in the vBooks directory. Before buying a book, you can get sample of that book.",
									1);
						} else if (temp == 2) {
							ShowTips(
									"READING: When you stop reading a book, we will remember which page you were reading and bring you right back to that page the next time you open the book.",
									2);
						} else {
							dialog.cancel();
						}
					}
				});
		builderTips.setNegativeButton("Close",

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (checkBox.isChecked()) {
					setTipsAppearance(true);
				} else {
					setTipsAppearance(false);
				}
				dialog.cancel();

			}
		});

		AlertDialog alertTips = builderTips.create();

		alertTips.show();
	}

	public boolean getTipsAppearance() {

		SharedPreferences mShareRefs_tips = getSharedPreferences(
				"TIPS_APPEARANCE", MODE_PRIVATE);
		boolean tipsAppearance = mShareRefs_tips.getBoolean("TIPS_APPEARANCE",
				true);

		return tipsAppearance;
	}

	public void setTipsAppearance(boolean tipsAppearance) {

		SharedPreferences mShareRefs_numberbook = getSharedPreferences(
				"TIPS_APPEARANCE", MODE_PRIVATE);
		SharedPreferences.Editor editor = mShareRefs_numberbook.edit();
		editor.putBoolean("TIPS_APPEARANCE", tipsAppearance);
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Publishes this activity as the current parent in static state shared with the marketing
		// code.
		MarketingCommon.parent = this;

	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		activity = this;

		setContentView(R.layout.result_books);

		// Must follow setContentView, since loadAd looks up the ad view by id in the inflated
		// layout.
		loadAd();

		// Starts as an empty list so the emptiness check in the thread and the catch in initData
		// always have a non-null list to work on.
		messages = new ArrayList<BookMessage>();

		// Stays up until SetupListView or showFailure dismisses it.
		pd = ProgressDialog.show(this, "", "Please wait ...", true);

		// Start data initialization thread:
		Thread dataInitializationThread = new Thread() {
			public void run() {

				initData();

				// An empty result and a failed fetch look the same here; both post
				// INITIALIZE_FAILURE.
				if (!messages.isEmpty()) {
					hInitialization.sendEmptyMessage(INITIALIZE_SUCCESS);
				} else {
					hInitialization.sendEmptyMessage(INITIALIZE_FAILURE);
				}
			}
		};
		dataInitializationThread.start();
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		// adapter and lv stay null when the list was never built, as on the failure path or when
		// closing before loading ends; the catch absorbs that case.
		try {
			adapter.imageLoader.stopThread();
			lv.setAdapter(null);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	/**
	 * Runs on the loading thread. A missing extra, a network error or a parse error all land in
	 * the catch, which leaves messages empty so the caller reports failure.
	 */
	private void initData() {
		try {
			String str = activity.getIntent().getExtras()
					.getString("WebserviceURL");
			BookParser parser = new BookParser(str);
			messages = parser.parse();
		} catch (Exception e) {
			messages.clear();
		}

	}

	/**
	 * Runs on the main thread after a successful load. Copies each book's fields into six parallel
	 * arrays in messages order, so adapter row n and messages.get(n) are the same book.
	 */
	private void SetupListView() {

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

		lv = (ListView) findViewById(R.id.list_result_books);

		adapter = new LazyAdapter(this, recordsTitle.toArray(new String[messages
				.size()]), recordsThumbnail.toArray(new String[messages.size()]),
				recordsAuthor.toArray(new String[messages.size()]),
				recordsRated.toArray(new String[messages.size()]),
				recordsPrise.toArray(new String[messages.size()]),
				recordsComments.toArray(new String[messages.size()]));

		lv.setAdapter(adapter);

		// Dismissed only after the adapter is attached, so the spinner covers the whole build.
		pd.dismiss();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// position indexes messages directly because the adapter arrays were filled in the
				// same order.
				BookMessage currBook = messages.get(position);

				Bundle bS = new Bundle();

				bS.putSerializable("CurrentBook", currBook);

				Intent i = new Intent(ResultBooks.this, InfoScreen.class);

				i.putExtras(bS);

				startActivity(i);
			}

		});

	}

	/**
	 * Back finishes the activity and still passes the key on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so the session spans the time the screen is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Shows and requests the banner unless ads were removed in shared marketing state; in that
	 * case the view is disabled and set to GONE so it takes no layout space. Each listener
	 * callback logs a matching analytics event before deferring to the base listener.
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

			// Registers the emulator as a test device, so requests made from an emulator receive
			// test ads.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR).build();

			adView.loadAd(adRequest);

		} else {
			adView.setEnabled(false);
			adView.setVisibility(View.GONE);
		}

	}
}
