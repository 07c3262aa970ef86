/*
 * Shows one chapter of a downloaded book as styled HTML in a WebView. The text comes from a
 * per-book SQLite file whose Data table has ID, Title and Content. onCreate reads the book,
 * chapter, settings and saved position from the intent extras, then initData loads the chapter and
 * showChapter builds the page. The navigation buttons and the table of contents go through
 * changeChapter, and the setting dialogs go through refreshSettings. The scroll position is kept
 * as millionths of the content height, so it survives font and layout changes. Back stores the
 * position and the settings through BookMessage and returns to MyBooks.
 */
package apps.free.book.en.thriller.mybooks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.comments.PostComments;
import apps.free.book.en.thriller.commons.ConstStrings;
import apps.free.book.en.thriller.mailclient.FeedBackMail;
import apps.free.book.en.thriller.mailclient.ShareMailApp;
import apps.free.book.en.thriller.marketing.common.AdsPopupCommon;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;
import apps.free.book.en.thriller.network.BookMessage;
import apps.free.book.en.thriller.sqlite.SQLite;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;

/**
 * Reading mode 2: the whole chapter in a WebView, scrolled.
 */
public class ReadBookMode2 extends ParentActivity {

	private WebView myWebView;
	private TextView txtChapterName;

	private SQLite dbConnection;
	private String idBook;
	private String titleBook;
	private int idChapter;
	private String titleChapter;
	private String contentChapter;
	/**
	 * Chapter IDs as text, in the order the database returns them; previous and next move by index
	 * in this array.
	 */
	private String[] listId;

	// Settings kept in BookMessage's mode 2 fields
	private int DAY_NIGHT = 0;
	private String FONT_FAMILY = "default";
	private int FONT_SIZE = 18;
	private String FONT_WEIGHT = "normal";
	private String LINE_SPACING = "1.6";
	private String TEXT_ALIGNMENT = "left";
	/**
	 * Scroll offset in millionths of the page height: 0 is the top and 500000 is halfway.
	 */
	private int currentPosition = 0;

	/**
	 * Each temp field holds a dialog's choice until Save copies it into the setting, so Cancel
	 * leaves the setting unchanged.
	 */
	private String tempFontFamily;
	private int tempFontSize;
	private String tempFontWeight;
	private String tempLineSpacing;
	private String tempTextAlignment;
	/**
	 * The list dialog shown last (contents or settings); Cancel in a setting dialog shows it
	 * again.
	 */
	private AlertDialog alert;

	/**
	 * The dialog cannot be dismissed; its only button returns to MyBooks and ends this screen.
	 */
	private void showFailure() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error");
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setMessage("Error while openning file.")
				.setCancelable(false)
				.setNegativeButton("Exit",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								Intent newIntent = new Intent();
								newIntent.setClass(ReadBookMode2.this,
										MyBooks.class);
								startActivity(newIntent);
								AdsPopupCommon.isBackFromReadBook = true;
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the marketing parent each time it comes to the front.
		MarketingCommon.parent = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reading_by_webview);

		loadAd();

		Bundle bd = getIntent().getExtras();
		idBook = bd.getString("BookId");
		titleBook = bd.getString("BookTitle");
		// -1 means no chapter was given; initData then opens the first one.
		idChapter = bd.getInt("ChapterId", -1);
		DAY_NIGHT = bd.getInt("DayNight");
		if (bd.getString("FontFamily") != null)
			FONT_FAMILY = bd.getString("FontFamily");
		// getInt returns 0 when FontSize is absent, so 0 keeps the default size of 18.
		if (bd.getInt("FontSize") != 0)
			FONT_SIZE = bd.getInt("FontSize");
		if (bd.getString("FontWeight") != null)
			FONT_WEIGHT = bd.getString("FontWeight");
		if (bd.getString("LineSpacing") != null)
			LINE_SPACING = bd.getString("LineSpacing");
		if (bd.getString("TextAlignment") != null)
			TEXT_ALIGNMENT = bd.getString("TextAlignment");
		// An absent position reads as 0, which is the top of the chapter.
		currentPosition = bd.getInt("CurrentPosition");

		txtChapterName = (TextView) findViewById(R.id.text_chapter_name);
		myWebView = (WebView) findViewById(R.id.webView);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This runs after layout because the content height is 0 before it. Example:
				// position 250000 with a height of 2000 px scrolls to 500. The long cast keeps the
				// product from overflowing an int.
				int height = (int) (view.getContentHeight() * view.getScale());
				view.scrollTo(0, (int) ((long) currentPosition * height / 1000000));
			}
		});

		Button btnPrevious = (Button) findViewById(R.id.btn_previous_chapter);
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// indexOf compares text, so the id is turned back into a string. An id that is not
				// found gives -1, which Previous reports as the first chapter.
				int index = Arrays.asList(listId).indexOf(Integer.toString(idChapter));
				if (index <= 0) {
					Toast.makeText(ReadBookMode2.this, "This is the first chapter.", Toast.LENGTH_SHORT).show();
					return;
				}
				changeChapter(Integer.parseInt(listId[index - 1]));
			}
		});
		Button btnNext = (Button) findViewById(R.id.btn_next_chapter);
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An id that is not found gives -1 here as well, so Next opens listId[0].
				int index = Arrays.asList(listId).indexOf(Integer.toString(idChapter));
				if (index >= listId.length - 1) {
					Toast.makeText(ReadBookMode2.this, "This is the last chapter.", Toast.LENGTH_SHORT).show();
					return;
				}
				changeChapter(Integer.parseInt(listId[index + 1]));
			}
		});

		// Each book has its own database file, named from its id.
		dbConnection = new SQLite(this, "BOOK_FILE_" + idBook + ".db");
		if (initData())
			showChapter();
		else
			showFailure();
	}

	/**
	 * Opens the database, reads the chapter list, title and content, and closes the database again
	 * in finally on both paths. Any exception, such as a missing file, an empty table, no row with
	 * this id or a bad number, makes it return false.
	 */
	private boolean initData() {
		try {
			dbConnection.open();
			listId = dbConnection.getAllRecordOfField(false, "Data", "ID", null);
			// With the default -1, the first listed chapter is chosen.
			if (idChapter == -1)
				idChapter = Integer.parseInt(listId[0]);
			// [0] takes the first matching row; an empty result throws and is reported as a
			// failure.
			contentChapter = dbConnection.getAllRecordOfField(false, "Data",
					"Content", "ID=\"" + idChapter + "\"")[0];
			titleChapter = dbConnection.getAllRecordOfField(false, "Data",
					"Title", "ID=\"" + idChapter + "\"")[0];
			// Collapses every run of line breaks or repeated <br/> tags into one <br/>, for
			// example "a\r\n\r\nb" becomes "a<br/>b".
			contentChapter = contentChapter.replaceAll("((\\r\\n)+|(\\n\\r)+|\\r+|\\n+|<br/>(<br/>)+)", "<br/>");
			return true;
		} catch (Exception e) {
			Log.e("ReadBookMode2", "Error while openning file: " + e);
			return false;
		} finally {
			dbConnection.close();
		}
	}

	/**
	 * A new chapter starts at the top. On failure the old id is restored, so navigation still
	 * works from the chapter on screen.
	 */
	private void changeChapter(int newIdChapter) {
		int oldIdChapter = idChapter;
		idChapter = newIdChapter;
		currentPosition = 0;
		if (initData()) {
			showChapter();
		} else {
			idChapter = oldIdChapter;
			showFailure();
		}
	}

	private void showChapter() {
		// 0 gives light colours; any other value gives the dark page.
		String backgroundColor = DAY_NIGHT == 0 ? "#f4eddb" : "black";
		String color = DAY_NIGHT == 0 ? "#404040" : "white";
		// All settings go into the body's inline style. For example, size 18 with spacing "1.6"
		// gives font-size:18px;line-height:1.6em.
		String html = "<html><head></head>"
				+ "<body style='margin:10px;background-color:" + backgroundColor
				+ ";color:" + color + ";text-align:" + TEXT_ALIGNMENT
				+ ";font-weight:" + FONT_WEIGHT + ";font-family:" + FONT_FAMILY
				+ ";font-size:" + FONT_SIZE + "px;line-height:" + LINE_SPACING
				+ "em;'>" + contentChapter + "</body></html>";
		txtChapterName.setText(titleChapter);
		myWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	/** Scroll position in millionths of the content height. */
	private int getCurrentPosition() {
		// Uses the same height formula as the restore in onPageFinished, so saving and restoring
		// land on the same place. Example: scrollY 500 with a height of 2000 gives 250000.
		int height = (int) (myWebView.getContentHeight() * myWebView.getScale());
		// Before layout the height is 0; keeping the last value also avoids dividing by zero.
		if (height <= 0)
			return currentPosition;
		return (int) ((long) myWebView.getScrollY() * 1000000 / height);
	}

	/** Keeps the reading position while the page is rebuilt with new settings. */
	private void refreshSettings() {
		// The position is read before the page is rebuilt, because the new page starts at the top
		// until onPageFinished scrolls it.
		currentPosition = getCurrentPosition();
		showChapter();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Saves the position and all mode 2 settings for this chapter, then goes to
				// MyBooks. Errors are only logged.
				currentPosition = getCurrentPosition();
				new BookMessage().editMode2ObjectToPosition(idBook, idChapter,
						titleChapter, DAY_NIGHT, FONT_FAMILY, FONT_SIZE,
						FONT_WEIGHT, LINE_SPACING, TEXT_ALIGNMENT,
						currentPosition);
				// The static id serves the running process, and saveMode2LastReadBookID stores it
				// as well.
				ConstStrings.MODE2_LAST_READ_BOOK_ID = idBook;
				new BookMessage().saveMode2LastReadBookID(idBook);
				AdsPopupCommon.isBackFromReadBook = true;
				finish();
				Intent newActivity = new Intent(this, MyBooks.class);
				startActivity(newActivity);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			} catch (Exception e) {
				Log.e("ReadBookMode2", "Error while saving position: " + e);
			}
		}
		// super is called for every key, including Back.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu mMenu) {
		this.getMenuInflater().inflate(R.menu.setting_menu_mode2, mMenu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (item.getItemId()) {
		case R.id.menu_mode2_button_content:
			try {
				dbConnection.open();
				// The titles are read fresh. Tapping item which opens listId[which], so the Title
				// and ID queries are expected to return rows in the same order.
				final CharSequence[] listChapter = dbConnection
						.getAllRecordOfField(false, "Data", "Title", null);
				builder.setTitle("Table of Contents");
				builder.setItems(listChapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								changeChapter(Integer.parseInt(listId[which]));
							}
						});
				alert = builder.create();
				alert.show();
			} catch (Exception e) {
				// A database error here shows the same exit dialog.
				showFailure();
			} finally {
				dbConnection.close();
			}
			break;
		case R.id.menu_mode2_button_daynight:
			// Switches between 0 and 1, and refreshSettings keeps the reading place.
			DAY_NIGHT = DAY_NIGHT == 0 ? 1 : 0;
			refreshSettings();
			break;
		case R.id.menu_mode2_button_setting:
			final CharSequence[] items = { "Font Family", "Font Size",
					"Font Weight", "Line Spacing", "Text Alignment" };
			builder.setTitle("Font and layout settings");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The index of the chosen row picks the dialog in showSettingDialog.
					showSettingDialog(which);
				}
			});
			alert = builder.create();
			alert.show();
			break;
		case R.id.menu_mode2_setting_feedback:
			FeedBackMail mFeedBackMail = new FeedBackMail(this);
			mFeedBackMail.feedbackfunction();
			break;
		case R.id.menu_mode2_setting_share:
			ShareMailApp mShareMailApp = new ShareMailApp(this);
			mShareMailApp.sharemailfunction();
			break;
		case R.id.menu_mode2_setting_postcoment:
			Bundle bs = new Bundle();
			bs.putSerializable("BOOKID", idBook);
			bs.putSerializable("BookTitle", titleBook);
			Intent gopostcomment = new Intent(this, PostComments.class);
			gopostcomment.putExtras(bs);
			startActivity(gopostcomment);
			break;
		}
		// Returns false for every item, after the chosen action has run.
		return false;
	}

	/**
	 * which 0 to 3 opens the family, size, weight or spacing dialog, and any other value opens the
	 * alignment dialog. The dialog cannot be dismissed without a button: Save applies the choice
	 * and Cancel shows the settings list again.
	 */
	private void showSettingDialog(final int which) {
		AlertDialog.Builder subBuilder = new AlertDialog.Builder(this);
		switch (which) {
		// FontFamily
		case 0:
			final String[] families = { "default", "serif", "sans-serif", "monospace" };
			tempFontFamily = FONT_FAMILY;
			subBuilder.setTitle("Choose a Font Family")
					.setSingleChoiceItems(
							new CharSequence[] { "Default", "Serif", "Sans-serif", "Monospace" },
							Math.max(0, Arrays.asList(families).indexOf(FONT_FAMILY)),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									tempFontFamily = families[item];
								}
							});
			break;
		// FontSize
		case 1:
			tempFontSize = FONT_SIZE;
			View fontSize_v = LayoutInflater.from(this).inflate(R.layout.fontsize_setting, null);
			SeekBar seekBar = (SeekBar) fontSize_v.findViewById(R.id.seekbar);
			// The bar is offset by 10: progress 8 means a size of 18.
			seekBar.setProgress(FONT_SIZE - 10);
			final TextView seekBarValue = (TextView) fontSize_v.findViewById(R.id.seekbarvalue);
			seekBarValue.setText(String.valueOf(FONT_SIZE));
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					seekBarValue.setText(String.valueOf(progress + 10));
					// Only the temp value changes while sliding; the page changes on Save.
					tempFontSize = progress + 10;
				}
			});
			subBuilder.setTitle("Choose a Font Size").setView(fontSize_v);
			break;
		// FontWeight
		case 2:
			final String[] weights = { "normal", "bold" };
			tempFontWeight = FONT_WEIGHT;
			subBuilder.setTitle("Choose a Font Weight")
					.setSingleChoiceItems(new CharSequence[] { "Normal", "Bold" },
							Math.max(0, Arrays.asList(weights).indexOf(FONT_WEIGHT)),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									tempFontWeight = weights[item];
								}
							});
			break;
		// LineSpacing
		case 3:
			final String[] spacings = { "1.0", "1.1", "1.2", "1.3", "1.4",
					"1.5", "1.6", "1.7", "1.8", "1.9", "2.0" };
			tempLineSpacing = LINE_SPACING;
			subBuilder.setTitle("Choose a Line Spacing")
					.setSingleChoiceItems(spacings,
							Arrays.asList(spacings).indexOf(LINE_SPACING),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									tempLineSpacing = spacings[item];
								}
							});
			break;
		// TextAlignment
		default:
			// The row labelled "Default" maps to CSS justify.
			final String[] alignments = { "justify", "left", "right" };
			tempTextAlignment = TEXT_ALIGNMENT;
			subBuilder.setTitle("Choose a Text Alignment")
					.setSingleChoiceItems(new CharSequence[] { "Default", "Left", "Right" },
							Math.max(0, Arrays.asList(alignments).indexOf(TEXT_ALIGNMENT)),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									tempTextAlignment = alignments[item];
								}
							});
			break;
		}
		subBuilder.setCancelable(false)
				.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The same which that built the dialog picks the field to set.
						switch (which) {
						case 0:
							FONT_FAMILY = tempFontFamily;
							break;
						case 1:
							FONT_SIZE = tempFontSize;
							break;
						case 2:
							FONT_WEIGHT = tempFontWeight;
							break;
						case 3:
							LINE_SPACING = tempLineSpacing;
							break;
						default:
							TEXT_ALIGNMENT = tempTextAlignment;
							break;
						}
						refreshSettings();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Reopens the list dialog that led here.
						alert.show();
					}
				});
		subBuilder.create().show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session starts and ends with the screen's start and stop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void loadAd() {
		AdView adView = (AdView) findViewById(R.id.adView);
		// Unless ads were removed, the banner is shown and an ad is requested; otherwise it is
		// hidden with GONE, which frees its space.
		if (!MarketingCommon.isAdsRemoved) {
			adView.setEnabled(true);
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setEnabled(false);
			adView.setVisibility(View.GONE);
		}
	}
}
