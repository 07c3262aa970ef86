/*
 * Shows one chapter at a time of a book held in a per-book SQLite file as horizontally paged HTML
 * in a WebView, with tap, swipe and menu navigation, reading settings and bookmarks. On start and
 * after each chapter or layout change, a worker thread loads the chapter from the database or
 * reuses the cached text. It splits the text into fixed-size pages by measuring characters per
 * line with a Paint, then wraps them in an HTML document whose jQuery functions slide between
 * pages. The hInitialization handler then reloads the WebView on the UI thread. The page script
 * reports the visible page through the ComWithJs bridge, and the fields currPage, currPageCount
 * and flag let onPageFinished restore a position after the page count changes. On Back the
 * position and display values go to BookMessage and MyBooks is reopened, while a Timer
 * periodically triggers the ad logic.
 */
package apps.free.book.en.thriller.mybooks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.comments.PostComments;
import apps.free.book.en.thriller.commons.CommonUtils;
import apps.free.book.en.thriller.commons.ConstStrings;
import apps.free.book.en.thriller.commons.FlurryEvent;
import apps.free.book.en.thriller.mailclient.FeedBackMail;
import apps.free.book.en.thriller.mailclient.ShareMailApp;
import apps.free.book.en.thriller.marketing.common.AdsPopupCommon;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;
import apps.free.book.en.thriller.network.BookMessage;
import apps.free.book.en.thriller.sqlite.SQLite;
import apps.free.book.en.thriller.utilities.CustomAdapter_ListBookmarks;
import apps.free.book.en.thriller.utilities.SimpleGestureFilter;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SimpleGestureListener so that the SimpleGestureFilter built in SetupWebview calls
 * back onSwipe, onSingleTap and onDoubleTap with gestures fed to it from dispatchTouchEvent.
 */
public class ReadBook extends ParentActivity implements
		SimpleGestureFilter.SimpleGestureListener {

	/**
	 * Full display size in pixels, read once in onCreate. It sizes the viewport and page divs,
	 * sets the scroll step (one DEVICE_WIDTH per page), defines the tap zones and bounds the line
	 * measurement in CalculateText. These are static, so they are shared by every instance.
	 */
	private static int DEVICE_WIDTH;
	private static int DEVICE_HEIGHT;

	/**
	 * Height in pixels of the bottom band left for the banner. onCreate picks it by width bracket;
	 * setDivStyle subtracts it from the viewport height, and dispatchTouchEvent sends touches
	 * inside it past the gesture detector.
	 */
	private static int HEIGHT_FOR_ADMOB = 60;

	/**
	 * Created anew on every SetupWebview call, so it is null until the first successful load
	 * reaches the UI thread.
	 */
	private SimpleGestureFilter detector;

	private WebView myWebView;

	/**
	 * Each load path shows this dialog before starting its worker thread; it is dismissed in
	 * onPageFinished or in the catch of initData and refreshData_changeChapter.
	 */
	private ProgressDialog pd;
	/**
	 * Values of msg.what that worker threads send to hInitialization after building
	 * contentChapter.
	 */
	protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;
	/**
	 * Last top-level dialog built in onOptionsItemSelected; the Cancel buttons of its sub-dialogs
	 * call alert.show() to return to that list.
	 */
	private AlertDialog alert;
	private AdsPopupCommon adsPopupCommon;
	private Context context;
	private Activity activity;

	private SQLite dbConnection;
	/**
	 * Value of the "ID" column for the chapter on screen. listId holds every ID as a string in
	 * query order, and chapter stepping finds the neighbour by looking up
	 * Integer.toString(idChapter) in that array.
	 */
	private int idChapter = 1;
	private String[] listId;
	private String idBook;
	private String titleChapter;
	/**
	 * Page count of the current pagination, reset and recounted by CalculateText as a side effect.
	 * It is written into the hidden id_hidden label, which becomes the script's totalPage, and it
	 * bounds the seek bars and last-page checks.
	 */
	private int pageCount = 1;
	/**
	 * 1-based target page chosen in a seek bar dialog; progress 0 maps to page 1.
	 */
	private int gotoPage = 1;
	/**
	 * Together with currPageCount, a position recorded as "page currPage of currPageCount pages".
	 * Callers record it before a rebuild so that onPageFinished can scale it onto the new
	 * pageCount.
	 */
	private int currPage = 1;
	private int currPageCount;
	/**
	 * Tells onPageFinished where to land after a load. 0 scales currPage onto the new page count,
	 * 1 jumps to the last page (entering the previous chapter backwards), and 2 leaves the view at
	 * page 1.
	 */
	private int flag = 0;
	private String DIRECTION;
	/**
	 * Opening tag of one page div, built in onCreate and emitted once per page by CalculateText.
	 * For a 480x800 screen it is height 735px and width 460px. The width DEVICE_WIDTH-20 plus a
	 * 10px margin on each side makes every page exactly DEVICE_WIDTH wide, matching the scroll
	 * step of the slide functions.
	 */
	private String content_div_style;

	// HtmlFormatter
	private String FONT_WEIGHT = "normal";
	/**
	 * The typography values are written into the viewport CSS by setDivStyle and also choose the
	 * Paint typeface and size in CalculateText. Changing font family, weight, size or spacing
	 * therefore re-paginates the chapter, and the settings dialogs trigger that.
	 */
	private String FONT_FAMILY = "default";
	/**
	 * Used twice: as CSS line-height in em, and as the multiplier on FONT_SIZE when CalculateText
	 * works out how many lines fit on a page.
	 */
	private double LINE_SPACING = 1.5;
	private String TEXT_ALIGNMENT = "justify";
	/**
	 * This default is replaced by the width bracket in onCreate and then by a non-zero "FontSize"
	 * extra in initData.
	 */
	private int FONT_SIZE = 16;
	/**
	 * The day/night cycle in onOptionsItemSelected and the regex in refreshData_changeDayNight
	 * only know three pairs: this sepia pair, white on black, and black on white.
	 */
	private String BACKGROUND_COLOR = "#f4eddb";
	private String COLOR = "#404040";
	/**
	 * Slide animation duration in milliseconds, kept as a string and pasted into every animate
	 * call of the page script. refreshData_changeSpeed can only rewrite the eleven values from 101
	 * to 2001 that the speed dialog offers.
	 */
	private String SPEED = "201";
	/**
	 * Pixels taken from DEVICE_HEIGHT before CalculateText divides by the line height, set per
	 * width bracket in onCreate.
	 */
	private int DISTANCE = 0;
	/**
	 * Goes through three forms: raw chapter content from the database, then the concatenated page
	 * divs, then the full HTML document handed to the WebView. An empty string is the failure
	 * signal the worker threads test before messaging hInitialization.
	 */
	private String contentChapter;
	/**
	 * Chapter text after line-break normalisation. It is kept so that font, weight and spacing
	 * changes can re-paginate without reopening the database.
	 */
	private String chapterText;
	/**
	 * The temp fields stage a choice while a settings dialog is open; the Save handler copies it
	 * into the real field, so Cancel leaves the setting as it was.
	 */
	private String tempFontFamily;
	private int tempFontSize;
	private String tempFontWeight;
	private double tempLineSpacing;
	private String tempTextAlignment;
	/**
	 * Runs the periodic ad check scheduled in setTimerShowPopupAds. It is cancelled on Back, on
	 * the Exit button of showFailure and in onDestroy.
	 */
	private Timer timer = new Timer();

	/**
	 * Non-cancelable error dialog used when building a chapter fails. Its single button leaves the
	 * reader for MyBooks with the same timer and flag cleanup as the Back path, but does not
	 * record the reading position.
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
								newIntent.setClass(ReadBook.this,
										MyBooks.class);
								startActivity(newIntent);
								timer.cancel();
								// Static flag set on both ways out of the reader, just before
								// finish().
								AdsPopupCommon.isBackFromReadBook = true;
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns the opening of two nested divs, and the caller must close both after the pages. The
	 * outer slider_content is the visible viewport, DEVICE_WIDTH by DEVICE_HEIGHT minus
	 * heightForAdmob, with overflow hidden and the typography CSS; e.g. 480x800 with 85 gives
	 * 480x715. The inner slider is 72000px wide so the floated page divs line up in one row, which
	 * holds 72000 / DEVICE_WIDTH pages, 150 at 480px.
	 */
	private String setDivStyle(int heightForAdmob) {
		return "<div id='slider_content' style='width: " + DEVICE_WIDTH
				+ "px; height: " + (DEVICE_HEIGHT - heightForAdmob)
				+ "px; overflow: hidden;text-align:" + TEXT_ALIGNMENT
				+ ";font-weight:" + FONT_WEIGHT + ";font-family:"
				+ FONT_FAMILY + ";font-size:" + FONT_SIZE
				+ ";line-height:" + LINE_SPACING
				+ "em;'>"
				+ "<div id='slider' style='height: "
				+ (DEVICE_HEIGHT - heightForAdmob)
				+ "px; width: 72000px;'>";
	}

	/**
	 * Created as a field during activity construction on the UI thread, so messages from the
	 * worker threads are handled where the WebView and dialogs may be touched. SUCCESS loads the
	 * freshly built contentChapter; FAILURE shows the error dialog.
	 */
	Handler hInitialization = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case INITIALIZE_SUCCESS:
				SetupWebview();
				break;
			case INITIALIZE_FAILURE:
				showFailure();
				break;
			}
		}
	};

	/**
	 * One bridge instance is reused across every reload. Its current_page is the only record of
	 * which page the script is showing, and Java reads it before every slide, jump and save.
	 */
	private ComWithJs comWithJs = new ComWithJs();
	private WebSettings webSettings;
	private String titleBook;

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity as the static parent for MarketingCommon each time it comes to
		// the foreground.
		MarketingCommon.parent = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;

		adsPopupCommon = new AdsPopupCommon(
                this);
		// Starts the ad timer right away; its first tick comes seven minutes later.
		setTimerShowPopupAds();

		// --------------------------------------------------------
		// get size of device
		final DisplayMetrics dm = new DisplayMetrics();
		// The layout values below all derive from the full display size in pixels, so they must be
		// set before the worker thread paginates.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		DEVICE_WIDTH = dm.widthPixels;
		DEVICE_HEIGHT = dm.heightPixels;

		// Width brackets pick a starting font size and banner band. For example, width 480 falls
		// in "< 490", giving font 24 and a band of 85px. Widths of 810 and above fall back to 16
		// and 60.
		if (DEVICE_WIDTH < 250) {
			FONT_SIZE = 14;
			HEIGHT_FOR_ADMOB = 60;
		} else if (DEVICE_WIDTH < 330) {
			FONT_SIZE = 18;
			HEIGHT_FOR_ADMOB = 60;
		} else if (DEVICE_WIDTH < 490) {
			FONT_SIZE = 24;
			HEIGHT_FOR_ADMOB = 85;
		} else if (DEVICE_WIDTH < 610) {
			FONT_SIZE = 24;
			HEIGHT_FOR_ADMOB = 85;
		} else if (DEVICE_WIDTH < 810) {
			FONT_SIZE = 28;
			HEIGHT_FOR_ADMOB = 95;
		} else {
			FONT_SIZE = 16;
			HEIGHT_FOR_ADMOB = 60;
		}

		// Same brackets for the height reserve used in pagination; width 480 gives 220px.
		if (DEVICE_WIDTH < 250) {
			DISTANCE = 80;
		} else if (DEVICE_WIDTH < 330) {
			DISTANCE = 100;
		} else if (DEVICE_WIDTH < 490) {
			DISTANCE = 220;
		} else if (DEVICE_WIDTH < 610) {
			DISTANCE = 200;
		} else if (DEVICE_WIDTH < 810) {
			DISTANCE = 200;
		} else {
			DISTANCE = 75;
		}

		// --------------------------------------------------------
		content_div_style = "<div style='height: "
				+ (DEVICE_HEIGHT - 65) + "px; width: "
				+ (DEVICE_WIDTH - 20) + "px; float: left;margin:10px'>";

		// The layout must be set before loadAd, which looks up the adView inside it.
		setContentView(R.layout.read_book);
		
		loadAd();

		// ----get title of book-------------------
		titleBook = activity.getIntent().getExtras().getString("BookTitle");

		// Reading the database and paginating run off the UI thread behind a progress dialog.
		// DEVICE_* and content_div_style are already set at this point, and initData depends on
		// them.
		pd = ProgressDialog.show(this, "", "Please wait ...", true);
		new Thread() {
			public void run() {
				initData();
				// An empty contentChapter after initData means its catch ran, so the error dialog
				// is shown instead of the WebView.
				if (contentChapter != "") {
					hInitialization.sendEmptyMessage(INITIALIZE_SUCCESS);
				} else
					hInitialization.sendEmptyMessage(INITIALIZE_FAILURE);
			}
		}.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		boolean retour;
		// Touches in the bottom HEIGHT_FOR_ADMOB pixels go to the banner without gesture
		// detection. On an 800px screen with an 85px band, raw Y of 715 or more bypasses the
		// detector.
		if (me.getRawY() >= DEVICE_HEIGHT - HEIGHT_FOR_ADMOB) {
			retour = super.dispatchTouchEvent(me);
		} else {
			// Other touches reach the detector first and then normal dispatch. The WebView's own
			// listener consumes them afterwards, so paging comes only from these gesture
			// callbacks.
			this.detector.onTouchEvent(me);
			retour = super.dispatchTouchEvent(me);
		}
		return retour;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Pairs the bridge's current page with the current page count so the recorded
				// position can be scaled if a later pagination yields a different count.
				currPage = comWithJs.getCurrentPage();
				currPageCount = pageCount;
				// Hands chapter, page, page count, font size, speed and both colours to
				// BookMessage; initData reads the same kinds of values from its intent extras.
				new BookMessage().editObjectToPosition(idBook, idChapter,
						currPage, currPageCount, FONT_SIZE, SPEED, COLOR,
						BACKGROUND_COLOR);
				// Sets the last read book ID both in the static ConstStrings field and through
				// BookMessage.
				ConstStrings.LAST_READ_BOOK_ID = idBook;
				new BookMessage().saveLastReadBookID(idBook);
				timer.cancel();
				AdsPopupCommon.isBackFromReadBook = true;
				finish();
				// MyBooks is started after finish() with a zoom transition. If anything in this
				// block throws, the exception is dropped and the activity stays open.
				Intent newActivity = new Intent(this, MyBooks.class);
				startActivity(newActivity);
				overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit); 
			} catch (Exception e) {
			}
		}
		// Every key, including Back, still goes on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSwipe(int direction) {
		switch (direction) {

		// left: move forward, right: move back
		case SimpleGestureFilter.SWIPE_LEFT:
			DIRECTION = "right";
			// A left swipe moves forward: on or past the last page it switches to the next
			// chapter, otherwise it slides one page right.
			if (comWithJs.getCurrentPage() >= pageCount) {
				try {
					// Next chapter is the entry after the current ID in listId. With {"3","5","9"}
					// and chapter 5 it becomes 9. From chapter 9 index 3 throws, and the return
					// makes the swipe a no-op. An ID missing from listId gives indexOf -1, so
					// listId[0] is chosen.
					idChapter = Integer.parseInt(listId[Arrays.asList(listId)
							.indexOf(Integer.toString(idChapter)) + 1]);
				} catch (ArrayIndexOutOfBoundsException e) {
					return;
				}
				// Flag 2 makes onPageFinished do nothing, so the new chapter opens at page 1.
				flag = 2;
				pd = ProgressDialog.show(this, "", "Please wait ...", true);

				// The worker rebuilds contentChapter from the database and reports through
				// hInitialization, which reloads the WebView on the UI thread.
				Thread dataRefreshThread_changeChapter = new Thread() {
					public void run() {
						refreshData_changeChapter();
						if (contentChapter != "") {
							hInitialization.sendEmptyMessage(INITIALIZE_SUCCESS);
						} else
							hInitialization.sendEmptyMessage(INITIALIZE_FAILURE);
					}
				};	dataRefreshThread_changeChapter.start();
			} else {
				// Records the page shown before the slide. The script then advances its own
				// counter, capped at totalPage, and reports it back through the bridge.
				currPage = comWithJs.getCurrentPage();
				myWebView.loadUrl("javascript:slide_right()");
			}
			break;
		case SimpleGestureFilter.SWIPE_RIGHT:
			DIRECTION = "left";
			// Page 0 is treated like page 1, so a right swipe from the start of a chapter goes to
			// the previous one.
			if (comWithJs.getCurrentPage() == 0
					|| comWithJs.getCurrentPage() == 1) {
				// An index above 0 means a previous chapter exists. Flag 1 makes onPageFinished
				// jump to that chapter's last page so reading continues backwards.
				if (Arrays.asList(listId).indexOf(Integer.toString(idChapter)) > 0) {
					flag = 1;
					idChapter = Integer.parseInt(listId[Arrays.asList(listId)
							.indexOf(Integer.toString(idChapter)) - 1]);

					pd = ProgressDialog.show(this, "", "Please wait ...", true);

					Thread dataRefreshThread_changeChapter = new Thread() {
						public void run() {
							refreshData_changeChapter();
							if (contentChapter != "") {
								hInitialization
										.sendEmptyMessage(INITIALIZE_SUCCESS);
							} else
								hInitialization
										.sendEmptyMessage(INITIALIZE_FAILURE);
						}
					};	dataRefreshThread_changeChapter.start();
				} else {
					// On the first page of the first chapter this still calls slide_left. The
					// script keeps its counter at 1 and the scroll cannot go below 0.
					currPage = comWithJs.getCurrentPage();
					myWebView.loadUrl("javascript:slide_left()");
				}
			} else {
				currPage = comWithJs.getCurrentPage();
				myWebView.loadUrl("javascript:slide_left()");
			}
			break;
		}
	}

	private void SlideLeft() {
		// Invokes the page script's function of the same name through a javascript: URL, the same
		// call onSwipe and onSingleTap make directly.
		myWebView.loadUrl("javascript:slide_left()");
	}

	private void SlideRight() {
		myWebView.loadUrl("javascript:slide_right()");
	}

	@Override
	public void onDoubleTap() {
		// Double tap opens the position dialog: a seek bar over the chapter's pages, a
		// page/percentage label and a Go button that jumps in the WebView.
		LayoutInflater factory = LayoutInflater.from(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View gotoView = factory.inflate(R.layout.goto_more, null);
		final SeekBar seekBar = (SeekBar) gotoView
				.findViewById(R.id.goto_seekbar);
		// Progress runs from 0 to pageCount-1 and maps to pages progress+1, so a 12-page chapter
		// gives a bar of 0..11.
		seekBar.setMax(pageCount - 1);

		final TextView gotoPageNumber = (TextView) gotoView
				.findViewById(R.id.goto_page_number);
		final TextView gotoChapterName = (TextView) gotoView
				.findViewById(R.id.goto_chapter_name);
		gotoPage = comWithJs.getCurrentPage();
		seekBar.setProgress(gotoPage - 1);
		// The percentage uses integer division before the double conversion. Page 3 of 7 gives
		// 300/7 = 42, shown as "42.0 %".
		double d = (comWithJs.getCurrentPage() * 100) / pageCount;
		gotoPageNumber.setText(String.valueOf(comWithJs.getCurrentPage())
				+ " of " + pageCount + " pages ( " + Double.toString(d)
				+ " % )");
		gotoChapterName.setText(titleChapter);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Same integer arithmetic as the opening label. Progress 4 of 7 pages shows page 5
				// and 500/7 = 71, i.e. "71.0 %".
				double d = ((progress + 1) * 100) / pageCount;
				gotoPageNumber.setText(String.valueOf(progress + 1) + " of "
						+ pageCount + " pages ( " + Double.toString(d) + " % )");
				gotoPage = progress + 1;
			}
		});

		builder.setTitle("Current position")
				.setCancelable(false)
				.setView(gotoView)
				.setPositiveButton("Go",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								currPage = gotoPage;
								// goto_page scrolls by a relative distance, so the offset is the
								// page difference times the page width. From page 2 to page 5 at
								// width 480 it is (5-2)*480 = 1440. Going backwards gives a
								// negative distance.
								myWebView.loadUrl("javascript:goto_page("
										+ gotoPage + ","
										+ (gotoPage - comWithJs.getCurrentPage())
										* DEVICE_WIDTH + ")");
							}
						})
				.setNegativeButton("Exit",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog subAlert = builder.create();
		subAlert.show();
	}

	@Override
	public void onSingleTap() {
		// The screen is split into thirds by raw X. At width 480, X up to 160 goes back, X from
		// 320 goes forward, and the middle opens the options menu.
		if (detector.getCurMotionEvent().getRawX() <= DEVICE_WIDTH / 3) {
			if (comWithJs.getCurrentPage() == 0
					|| comWithJs.getCurrentPage() == 1) {
				// Same previous-chapter rule as a right swipe in onSwipe: flag 1 lands on the last
				// page of the chapter before.
				if (Arrays.asList(listId).indexOf(Integer.toString(idChapter)) > 0) {
					flag = 1;
					idChapter = Integer.parseInt(listId[Arrays.asList(listId)
							.indexOf(Integer.toString(idChapter)) - 1]);
					pd = ProgressDialog.show(this, "", "Please wait ...", true);

					Thread dataRefreshThread_changeChapter = new Thread() {
						public void run() {

							refreshData_changeChapter();
							if (contentChapter != "") {
								hInitialization
										.sendEmptyMessage(INITIALIZE_SUCCESS);

							} else
								hInitialization
										.sendEmptyMessage(INITIALIZE_FAILURE);
						}
					};	dataRefreshThread_changeChapter.start();
				} else {
					currPage = comWithJs.getCurrentPage();
					myWebView.loadUrl("javascript:slide_left()");
				}
			} else {
				currPage = comWithJs.getCurrentPage();
				myWebView.loadUrl("javascript:slide_left()");
			}
		} else if (detector.getCurMotionEvent().getRawX() >= DEVICE_WIDTH * 2 / 3) {
			if (comWithJs.getCurrentPage() >= pageCount) {
				try {
					idChapter = Integer.parseInt(listId[Arrays.asList(listId)
							.indexOf(Integer.toString(idChapter)) + 1]);
				} catch (ArrayIndexOutOfBoundsException e) {
					return;
				}
				flag = 2;
				pd = ProgressDialog.show(this, "", "Please wait ...", true);
				Thread dataRefreshThread_changeChapter = new Thread() {
					public void run() {
						refreshData_changeChapter();
						if (contentChapter != "") {
							hInitialization.sendEmptyMessage(INITIALIZE_SUCCESS);
						} else
							hInitialization.sendEmptyMessage(INITIALIZE_FAILURE);
					}
				};	dataRefreshThread_changeChapter.start();
			} else {
				currPage = comWithJs.getCurrentPage();
				myWebView.loadUrl("javascript:slide_right()");
			}
		} else {
			// A tap in the middle third opens the same options menu handled in
			// onOptionsItemSelected.
			openOptionsMenu();
		}

	}

	/**
	 * Runs on the worker thread from onCreate. It reads the extras, opens the book's database and
	 * loads the chapter list and one chapter. It then normalises and paginates the text and builds
	 * the complete HTML document into contentChapter. Any exception leaves contentChapter empty,
	 * which the caller turns into the error dialog.
	 */
	private void initData() {
		try {
			// get current page
			Bundle bd = activity.getIntent().getExtras();
			// Missing keys read as 0 or null. A zero font size and null colours or speed keep the
			// defaults set earlier, so only values that were actually passed override them.
			idBook = bd.getString("BookId");
			currPage = bd.getInt("CurrentPage");
			if (bd.getInt("FontSize") != 0) {
				FONT_SIZE = bd.getInt("FontSize");
			}
			if (bd.getString("Color") != null) {
				COLOR = bd.getString("Color");
			}
			if (bd.getString("BackgroundColor") != null) {
				BACKGROUND_COLOR = bd.getString("BackgroundColor");
			}
			if (bd.getString("Speed") != null) {
				SPEED = bd.getString("Speed");
			}
			// Page 0 becomes 1, keeping the position 1-based for the scaling in onPageFinished.
			if (currPage == 0) {
				currPage = 1;
			}
			idChapter = bd.getInt("ChapterId");

			// One database file per book, named from its ID; book 42 opens "BOOK_FILE_42.db".
			String dbName = "BOOK_FILE_" + idBook + ".db";
			dbConnection = new SQLite(context, dbName);

			dbConnection.open();
			// listId is the chapter order used for next and previous navigation; later chapter
			// loads do not re-read it.
			listId = dbConnection.getAllRecordOfField(false, "Data", "ID", null);
			// A ChapterId of -1 selects the first ID the table returns.
			if (idChapter == -1)
				idChapter = Integer.parseInt(dbConnection.getAllRecordOfField(
						false, "Data", "ID", null)[0]);
			// Content and title are fetched with an ID filter and element [0]. If no row matches,
			// the index throws and the catch reports failure.
			contentChapter = dbConnection.getAllRecordOfField(false, "Data",
					"Content", "ID=\"" + idChapter + "\"")[0];
			titleChapter = dbConnection.getAllRecordOfField(false, "Data",
					"Title", "ID=\"" + idChapter + "\"")[0];
			// Titles longer than 32 characters are cut to 32 plus " ..." for the dialogs that show
			// them.
			if (titleChapter.length() > 32) {
				titleChapter = titleChapter.substring(0, 32) + " ...";
			}
			// Every run of CRLF, LFCR, CR or LF, and every run of two or more <br/>, collapses
			// into a single <br/>. "a\r\n\r\nb<br/><br/>c" becomes "a<br/>b<br/>c". CalculateText
			// ends lines at these tags.
			chapterText = contentChapter.replaceAll("((\\r\\n)+|(\\n\\r)+|\\r+|\\n+|<br/>(<br/>)+)", "<br/>");
			// Besides returning the page divs, CalculateText sets pageCount, which the document
			// below and onPageFinished use.
			contentChapter = CalculateText(chapterText);
			// When no page count was passed, using the new pageCount makes the ratio in
			// onPageFinished 1, so currPage is kept as given.
			currPageCount = bd.getInt("CurrentPageCount");

			if (currPageCount == 0) {
				currPageCount = pageCount;
			}

			// Viewport and slider opening for the current typography; the two "</div>" after the
			// pages close it.
			String temp_div_style = this.setDivStyle(HEIGHT_FOR_ADMOB);
			// The document loads jQuery from the app assets as $j. On ready it reports page 1 to
			// the "accessor" bridge and reads totalPage from the hidden id_hidden label.
			// slide_right and slide_left animate slider_content's scrollLeft by DEVICE_WIDTH over
			// SPEED ms and move currPage within 1..totalPage, reporting it each time. goto_page
			// scrolls by the given relative distance and sets currPage to the given index. The
			// footer labels are hidden and the footer has zero height.
			contentChapter = "<html><head>"
					+ "<script type='text/javascript' src='file:///android_asset/jquery-142.js'>"
					+ "</script>"
					+ "</head>"
					+ "<body style='margin:0px;background-color:"
					+ BACKGROUND_COLOR
					+ ";color:"
					+ COLOR
					+ ";'>"
					+ "<script type=\"text/javascript\">"
					+ " var $j = jQuery.noConflict();"
					+ " var down_x = null;"
					+ " var up_x = null;"
					+ " var totalPage;"
					+ " var currPage=1;"
					+ " $j().ready(function() {"
					+ "accessor.setCurrentPage(currPage);"
					+ "totalPage = document.getElementById('id_hidden').innerHTML;"
					+ "document.getElementById('page_number').innerHTML = totalPage + ' pages';"
					+ " $j(\"#slider > div\").mousedown(function(e) {"
					+ "e.preventDefault();"
					+ "down_x = e.pageX;"
					+ "});"
					+ "$j(\"#slider > div\").mouseup(function(e) {"
					+ "up_x = e.pageX;"
					+ "do_work();"
					+ "});"
					+ "$j(\"#slider > div\").bind('touchstart', function(e) {"
					+ "down_x = e.originalEvent.touches[0].pageX;"
					+ "});"
					+ "$j(\"#slider > div\").bind('touchmove', function(e) {"
					+ "e.preventDefault();"
					+ "up_x = e.originalEvent.touches[0].pageX;"
					+ "});"
					+ "$j(\"#slider > div\").bind('touchend', function(e) {"
					+ "do_work();" + "});"
					+ "});"
					+ "function do_work() {"
					+ "if ((down_x - up_x) > 50) {slide_right();}"
					+ "if ((up_x - down_x) > 50) {slide_left();}"
					+ "}"
					+ "function show_footer(total_page){"
					+ "totalPage=total_page;}"
					+ "function slide_right() {"
					+ "$j(\"#slider_content\").animate({ scrollLeft: '+="
					+ DEVICE_WIDTH
					+ "' },"
					+ SPEED
					+ ");"
					+ "if (currPage < totalPage) {"
					+ "document.getElementById('page_number').innerHTML = ++currPage + ' of ' + totalPage + ' pages';"
					+ "accessor.setCurrentPage(currPage);" + "}"
					+ "}"
					+ "function slide_left() {"
					+ "$j(\"#slider_content\").animate({ scrollLeft: '-="
					+ DEVICE_WIDTH
					+ "' },"
					+ SPEED
					+ ");"
					+ "if (currPage > 1) {"
					+ "document.getElementById('page_number').innerHTML = --currPage + ' of ' + totalPage + ' pages';"
					+ "accessor.setCurrentPage(currPage);" + "}"
					+ "}"
					+ "function goto_page(page_index, distance) {"
					+ "$j('#slider_content').animate({ scrollLeft: '+=' + distance },"
					+ SPEED
					+ ");"
					+ "document.getElementById('page_number').innerHTML = page_index + ' of ' + totalPage + ' pages';"
					+ "currPage = page_index;"
					+ "accessor.setCurrentPage(currPage);"
					+ "}"
					+ "</script>"
					+ temp_div_style
					+ contentChapter
					+ "</div>"
					+ "</div>"
					+ "<div id='footer' style='text-align: center; background-color: Transparent; height:0px; width: "
					+ (DEVICE_WIDTH - 20)
					+ "px;font-size:10px; font-weight:bold;margin:10px'>"
					+ "<label id='page_number' style='display:none;'></label>"
					+ "<label id='id_hidden' style='display:none;'>" + pageCount
					+ "</label>" + "</div>" + "</body>" + "<html>";
		} catch (Exception e) {
			// Failure leaves contentChapter empty and closes the progress dialog from here. The
			// worker then sends INITIALIZE_FAILURE.
			contentChapter = "";
			if (pd.isShowing())
				pd.dismiss();
			return;
		} finally {
			// The connection is closed on both outcomes; refreshData_changeChapter and the
			// contents menu reopen the same object.
			dbConnection.close();
		}
	}

	/**
	 * Alignment does not affect CalculateText, so the existing document is edited in place instead
	 * of re-paginated. The pattern matches the space-free "text-align:" that setDivStyle writes,
	 * while the footer's "text-align: center" has a space and is left alone.
	 */
	private void refreshData_changeAlignment() {
		contentChapter = contentChapter.replaceAll(
				"(text-align:justify|text-align:right|text-align:left)",
				"text-align:" + TEXT_ALIGNMENT);
	}

	/**
	 * Rewrites only the body style pair, which is written without spaces as
	 * "background-color:X;color:Y;". The footer's "background-color: Transparent;" has a space and
	 * no colour, so it is not matched. A pair outside the three listed stays unchanged.
	 */
	private void refreshData_changeDayNight() {
		contentChapter = contentChapter
				.replaceAll(
						"(background-color:white;color:black;|background-color:black;color:white;|background-color:#f4eddb;color:#404040;)",
						"background-color:" + BACKGROUND_COLOR + ";color:"
								+ COLOR + ";");
	}

	/**
	 * Each animate call in the script ends in "},<ms>);". Swapping that number changes the speed
	 * of slide_right, slide_left and goto_page without rebuilding or re-paginating.
	 */
	private void refreshData_changeSpeed() {

		contentChapter = contentChapter
				.replaceAll(
						"\\},(101|201|401|601|801|1001|1201|1401|1601|1801|2001)\\);",
						"}," + SPEED + ");");

	}

	/**
	 * Font size changes characters per line and lines per page, so the cached chapterText is
	 * paginated again and the whole document rebuilt, identical in form to the one in initData.
	 */
	private void refreshData_changeFontsize() {
		contentChapter = CalculateText(chapterText);
		String temp_div_style = this.setDivStyle(HEIGHT_FOR_ADMOB);
		contentChapter = "<html><head>"
				+ "<script type='text/javascript' src='file:///android_asset/jquery-142.js'>"
				+ "</script>"
				+ "</head>"
				+ "<body style='margin:0px;background-color:"
				+ BACKGROUND_COLOR
				+ ";color:"
				+ COLOR
				+ ";'>"
				+ "<script type=\"text/javascript\">"
				+ " var $j = jQuery.noConflict();"
				+ " var down_x = null;"
				+ " var up_x = null;"
				+ " var totalPage;"
				+ " var currPage=1;"
				+ " $j().ready(function() {"
				+ "accessor.setCurrentPage(currPage);"
				+ "totalPage = document.getElementById('id_hidden').innerHTML;"
				+ "document.getElementById('page_number').innerHTML = totalPage + ' pages';"
				+ " $j(\"#slider > div\").mousedown(function(e) {"
				+ "e.preventDefault();"
				+ "down_x = e.pageX;"
				+ "});"
				+ "$j(\"#slider > div\").mouseup(function(e) {"
				+ "up_x = e.pageX;"
				+ "do_work();"
				+ "});"
				+ "$j(\"#slider > div\").bind('touchstart', function(e) {"
				+ "down_x = e.originalEvent.touches[0].pageX;"
				+ "});"
				+ "$j(\"#slider > div\").bind('touchmove', function(e) {"
				+ "e.preventDefault();"
				+ "up_x = e.originalEvent.touches[0].pageX;"
				+ "});"
				+ "$j(\"#slider > div\").bind('touchend', function(e) {"
				+ "do_work();" + "});"
				+ "});"
				+ "function do_work() {"
				+ "if ((down_x - up_x) > 50) {slide_right();}"
				+ "if ((up_x - down_x) > 50) {slide_left();}"
				+ "}"
				+ "function show_footer(total_page){"
				+ "totalPage=total_page;}"
				+ "function slide_right() {"
				+ "$j(\"#slider_content\").animate({ scrollLeft: '+="
				+ DEVICE_WIDTH
				+ "' },"
				+ SPEED
				+ ");"
				+ "if (currPage < totalPage) {"
				+ "document.getElementById('page_number').innerHTML = ++currPage + ' of ' + totalPage + ' pages';"
				+ "accessor.setCurrentPage(currPage);" + "}"
				+ "}"
				+ "function slide_left() {"
				+ "$j(\"#slider_content\").animate({ scrollLeft: '-="
				+ DEVICE_WIDTH
				+ "' },"
				+ SPEED
				+ ");"
				+ "if (currPage > 1) {"
				+ "document.getElementById('page_number').innerHTML = --currPage + ' of ' + totalPage + ' pages';"
				+ "accessor.setCurrentPage(currPage);" + "}"
				+ "}"
				+ "function goto_page(page_index, distance) {"
				+ "$j('#slider_content').animate({ scrollLeft: '+=' + distance },"
				+ SPEED
				+ ");"
				+ "document.getElementById('page_number').innerHTML = page_index + ' of ' + totalPage + ' pages';"
				+ "currPage = page_index;"
				+ "accessor.setCurrentPage(currPage);"
				+ "}"
				+ "</script>"
				+ temp_div_style
				+ contentChapter
				+ "</div>"
				+ "</div>"
				+ "<div id='footer' style='text-align: center; background-color: Transparent; height:0px; width: "
				+ (DEVICE_WIDTH - 20)
				+ "px;font-size:10px; font-weight:bold;margin:10px'>"
				+ "<label id='page_number' style='display:none;'></label>"
				+ "<label id='id_hidden' style='display:none;'>" + pageCount
				+ "</label>" + "</div>" + "</body>" + "<html>";
	}

	/**
	 * Shared by the font family and font weight dialogs. Both change the Paint typeface and thus
	 * the line length, so the chapter is re-paginated from chapterText.
	 */
	private void refreshData_changeFont() {
		contentChapter = CalculateText(chapterText);
		String temp_div_style = this.setDivStyle(HEIGHT_FOR_ADMOB);
		contentChapter = "<html><head>"
				+ "<script type='text/javascript' src='file:///android_asset/jquery-142.js'>"
				+ "</script>"
				+ "</head>"
				+ "<body style='margin:0px;background-color:"
				+ BACKGROUND_COLOR
				+ ";color:"
				+ COLOR
				+ ";'>"
				+ "<script type=\"text/javascript\">"
				+ " var $j = jQuery.noConflict();"
				+ " var down_x = null;"
				+ " var up_x = null;"
				+ " var totalPage;"
				+ " var currPage=1;"
				+ " $j().ready(function() {"
				+ "accessor.setCurrentPage(currPage);"
				+ "totalPage = document.getElementById('id_hidden').innerHTML;"
				+ "document.getElementById('page_number').innerHTML = totalPage + ' pages';"
				+ " $j(\"#slider > div\").mousedown(function(e) {"
				+ "e.preventDefault();"
				+ "down_x = e.pageX;"
				+ "});"
				+ "$j(\"#slider > div\").mouseup(function(e) {"
				+ "up_x = e.pageX;"
				+ "do_work();"
				+ "});"
				+ "$j(\"#slider > div\").bind('touchstart', function(e) {"
				+ "down_x = e.originalEvent.touches[0].pageX;"
				+ "});"
				+ "$j(\"#slider > div\").bind('touchmove', function(e) {"
				+ "e.preventDefault();"
				+ "up_x = e.originalEvent.touches[0].pageX;"
				+ "});"
				+ "$j(\"#slider > div\").bind('touchend', function(e) {"
				+ "do_work();" + "});"
				+ "});"
				+ "function do_work() {"
				+ "if ((down_x - up_x) > 50) {slide_right();}"
				+ "if ((up_x - down_x) > 50) {slide_left();}"
				+ "}"
				+ "function show_footer(total_page){"
				+ "totalPage=total_page;}"
				+ "function slide_right() {"
				+ "$j(\"#slider_content\").animate({ scrollLeft: '+="
				+ DEVICE_WIDTH
				+ "' },"
				+ SPEED
				+ ");"
				+ "if (currPage < totalPage) {"
				+ "document.getElementById('page_number').innerHTML = ++currPage + ' of ' + totalPage + ' pages';"
				+ "accessor.setCurrentPage(currPage);" + "}"
				+ "}"
				+ "function slide_left() {"
				+ "$j(\"#slider_content\").animate({ scrollLeft: '-="
				+ DEVICE_WIDTH
				+ "' },"
				+ SPEED
				+ ");"
				+ "if (currPage > 1) {"
				+ "document.getElementById('page_number').innerHTML = --currPage + ' of ' + totalPage + ' pages';"
				+ "accessor.setCurrentPage(currPage);" + "}"
				+ "}"
				+ "function goto_page(page_index, distance) {"
				+ "$j('#slider_content').animate({ scrollLeft: '+=' + distance },"
				+ SPEED
				+ ");"
				+ "document.getElementById('page_number').innerHTML = page_index + ' of ' + totalPage + ' pages';"
				+ "currPage = page_index;"
				+ "accessor.setCurrentPage(currPage);"
				+ "}"
				+ "</script>"
				+ temp_div_style
				+ contentChapter
				+ "</div>"
				+ "</div>"
				+ "<div id='footer' style='text-align: center; background-color: Transparent; height:0px; width: "
				+ (DEVICE_WIDTH - 20)
				+ "px;font-size:10px; font-weight:bold;margin:10px'>"
				+ "<label id='page_number' style='display:none;'></label>"
				+ "<label id='id_hidden' style='display:none;'>" + pageCount
				+ "</label>" + "</div>" + "</body>" + "<html>";
	}

	/**
	 * Line spacing changes how many lines fit per page in CalculateText, so it needs a full
	 * re-pagination, not a regex edit.
	 */
	private void refreshData_changeLinespacing() {
		contentChapter = CalculateText(chapterText);
		String temp_div_style = this.setDivStyle(HEIGHT_FOR_ADMOB);

		contentChapter = "<html><head>"
				+ "<script type='text/javascript' src='file:///android_asset/jquery-142.js'>"
				+ "</script>"
				+ "</head>"
				+ "<body style='margin:0px;background-color:"
				+ BACKGROUND_COLOR
				+ ";color:"
				+ COLOR
				+ ";'>"
				+ "<script type=\"text/javascript\">"
				+ " var $j = jQuery.noConflict();"
				+ " var down_x = null;"
				+ " var up_x = null;"
				+ " var totalPage;"
				+ " var currPage=1;"
				+ " $j().ready(function() {"
				+ "accessor.setCurrentPage(currPage);"
				+ "totalPage = document.getElementById('id_hidden').innerHTML;"
				+ "document.getElementById('page_number').innerHTML = totalPage + ' pages';"
				+ " $j(\"#slider > div\").mousedown(function(e) {"
				+ "e.preventDefault();"
				+ "down_x = e.pageX;"
				+ "});"
				+ "$j(\"#slider > div\").mouseup(function(e) {"
				+ "up_x = e.pageX;"
				+ "do_work();"
				+ "});"
				+ "$j(\"#slider > div\").bind('touchstart', function(e) {"
				+ "down_x = e.originalEvent.touches[0].pageX;"
				+ "});"
				+ "$j(\"#slider > div\").bind('touchmove', function(e) {"
				+ "e.preventDefault();"
				+ "up_x = e.originalEvent.touches[0].pageX;"
				+ "});"
				+ "$j(\"#slider > div\").bind('touchend', function(e) {"
				+ "do_work();" + "});"
				+ "});"
				+ "function do_work() {"
				+ "if ((down_x - up_x) > 50) {slide_right();}"
				+ "if ((up_x - down_x) > 50) {slide_left();}"
				+ "}"
				+ "function show_footer(total_page){"
				+ "totalPage=total_page;}"
				+ "function slide_right() {"
				+ "$j(\"#slider_content\").animate({ scrollLeft: '+="
				+ DEVICE_WIDTH
				+ "' },"
				+ SPEED
				+ ");"
				+ "if (currPage < totalPage) {"
				+ "document.getElementById('page_number').innerHTML = ++currPage + ' of ' + totalPage + ' pages';"
				+ "accessor.setCurrentPage(currPage);" + "}"
				+ "}"
				+ "function slide_left() {"
				+ "$j(\"#slider_content\").animate({ scrollLeft: '-="
				+ DEVICE_WIDTH
				+ "' },"
				+ SPEED
				+ ");"
				+ "if (currPage > 1) {"
				+ "document.getElementById('page_number').innerHTML = --currPage + ' of ' + totalPage + ' pages';"
				+ "accessor.setCurrentPage(currPage);" + "}"
				+ "}"
				+ "function goto_page(page_index, distance) {"
				+ "$j('#slider_content').animate({ scrollLeft: '+=' + distance },"
				+ SPEED
				+ ");"
				+ "document.getElementById('page_number').innerHTML = page_index + ' of ' + totalPage + ' pages';"
				+ "currPage = page_index;"
				+ "accessor.setCurrentPage(currPage);"
				+ "}"
				+ "</script>"
				+ temp_div_style
				+ contentChapter
				+ "</div>"
				+ "</div>"
				+ "<div id='footer' style='text-align: center; background-color: Transparent; height:0px; width: "
				+ (DEVICE_WIDTH - 20)
				+ "px;font-size:10px; font-weight:bold;margin:10px'>"
				+ "<label id='page_number' style='display:none;'></label>"
				+ "<label id='id_hidden' style='display:none;'>" + pageCount
				+ "</label>" + "</div>" + "</body>" + "<html>";

	}

	/**
	 * Loads the chapter now in idChapter through the dbConnection created by initData and runs the
	 * same normalise, paginate and wrap steps. listId is not reloaded here, so chapter order stays
	 * as read at start.
	 */
	private void refreshData_changeChapter() {
		try {
			dbConnection.open();
			contentChapter = dbConnection.getAllRecordOfField(false, "Data",
					"Content", "ID=\"" + idChapter + "\"")[0];
			titleChapter = dbConnection.getAllRecordOfField(false, "Data",
					"Title", "ID=\"" + idChapter + "\"")[0];
			if (titleChapter.length() > 32) {
				titleChapter = titleChapter.substring(0, 32) + " ...";
			}
			chapterText = contentChapter.replaceAll("((\\r\\n)+|(\\n\\r)+|\\r+|\\n+|<br/>(<br/>)+)", "<br/>");
			contentChapter = CalculateText(chapterText);

			String temp_div_style = this.setDivStyle(HEIGHT_FOR_ADMOB);
			contentChapter = "<html><head>"
					+ "<script type='text/javascript' src='file:///android_asset/jquery-142.js'>"
					+ "</script>"
					+ "</head>"
					+ "<body style='margin:0px;background-color:"
					+ BACKGROUND_COLOR
					+ ";color:"
					+ COLOR
					+ ";'>"
					+ "<script type=\"text/javascript\">"
					+ " var $j = jQuery.noConflict();"
					+ " var down_x = null;"
					+ " var up_x = null;"
					+ " var totalPage;"
					+ " var currPage=1;"
					+ " $j().ready(function() {"
					+ "accessor.setCurrentPage(currPage);"
					+ "totalPage = document.getElementById('id_hidden').innerHTML;"
					+ "document.getElementById('page_number').innerHTML = totalPage + ' pages';"
					+ " $j(\"#slider > div\").mousedown(function(e) {"
					+ "e.preventDefault();"
					+ "down_x = e.pageX;"
					+ "});"
					+ "$j(\"#slider > div\").mouseup(function(e) {"
					+ "up_x = e.pageX;"
					+ "do_work();"
					+ "});"
					+ "$j(\"#slider > div\").bind('touchstart', function(e) {"
					+ "down_x = e.originalEvent.touches[0].pageX;"
					+ "});"
					+ "$j(\"#slider > div\").bind('touchmove', function(e) {"
					+ "e.preventDefault();"
					+ "up_x = e.originalEvent.touches[0].pageX;"
					+ "});"
					+ "$j(\"#slider > div\").bind('touchend', function(e) {"
					+ "do_work();" + "});"
					+ "});"
					+ "function do_work() {"
					+ "if ((down_x - up_x) > 50) {slide_right();}"
					+ "if ((up_x - down_x) > 50) {slide_left();}"
					+ "}"
					+ "function show_footer(total_page){"
					+ "totalPage=total_page;}"
					+ "function slide_right() {"
					+ "$j(\"#slider_content\").animate({ scrollLeft: '+="
					+ DEVICE_WIDTH
					+ "' },"
					+ SPEED
					+ ");"
					+ "if (currPage < totalPage) {"
					+ "document.getElementById('page_number').innerHTML = ++currPage + ' of ' + totalPage + ' pages';"
					+ "accessor.setCurrentPage(currPage);" + "}"
					+ "}"
					+ "function slide_left() {"
					+ "$j(\"#slider_content\").animate({ scrollLeft: '-="
					+ DEVICE_WIDTH
					+ "' },"
					+ SPEED
					+ ");"
					+ "if (currPage > 1) {"
					+ "document.getElementById('page_number').innerHTML = --currPage + ' of ' + totalPage + ' pages';"
					+ "accessor.setCurrentPage(currPage);" + "}"
					+ "}"
					+ "function goto_page(page_index, distance) {"
					+ "$j('#slider_content').animate({ scrollLeft: '+=' + distance },"
					+ SPEED
					+ ");"
					+ "document.getElementById('page_number').innerHTML = page_index + ' of ' + totalPage + ' pages';"
					+ "currPage = page_index;"
					+ "accessor.setCurrentPage(currPage);"
					+ "}"
					+ "</script>"
					+ temp_div_style
					+ contentChapter
					+ "</div>"
					+ "</div>"
					+ "<div id='footer' style='text-align: center; background-color: Transparent; height:0px; width: "
					+ (DEVICE_WIDTH - 20)
					+ "px;font-size:10px; font-weight:bold;margin:10px'>"
					+ "<label id='page_number' style='display:none;'></label>"
					+ "<label id='id_hidden' style='display:none;'>"
					+ pageCount
					+ "</label>" + "</div>" + "</body>" + "<html>";
		} catch (Exception e) {
			// Same failure signalling as initData: empty contentChapter and a dismissed progress
			// dialog.
			contentChapter = "";
			if (pd.isShowing())
				pd.dismiss();
			return;
		} finally {
			dbConnection.close();
		}

	}

	/**
	 * Runs on the UI thread for every successful build and loads contentChapter into the WebView.
	 * It installs the bridge and a fresh gesture detector, and positions the page once loading
	 * finishes.
	 */
	private void SetupWebview() {
		myWebView = (WebView) findViewById(R.id.webView);
		// Returning true consumes every touch before the WebView handles it, so it neither scrolls
		// nor selects. Paging comes only from the activity-level detector and the javascript:
		// calls.
		myWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		webSettings = myWebView.getSettings();
		// The page script needs JavaScript, and the bridge name "accessor" must match the name the
		// script calls.
		webSettings.setJavaScriptEnabled(true);
		myWebView.setPadding(0, 0, 0, 0);
		myWebView.setInitialScale(100);
		myWebView.addJavascriptInterface(comWithJs, "accessor");
		myWebView.loadDataWithBaseURL(null, contentChapter, "text/html",
				"UTF-8", null);
		// The detector is rebuilt with each load; dispatchTouchEvent uses whichever instance was
		// made last.
		detector = new SimpleGestureFilter(this, this);

		myWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(myWebView, url);
				// Flag 1 lands on the last page. A freshly loaded page sits at scroll 0, so the
				// distance is (pageCount-1) pages; 12 pages at width 480 gives goto_page(12,
				// 5280).
				if (flag == 1) {
					myWebView.loadUrl("javascript:goto_page(" + pageCount
							+ "," + (pageCount - 1) * DEVICE_WIDTH + ")");
				} else if (flag == 0) {
					// Flag 0 scales the recorded position onto the new page count. Page 5 of 20,
					// re-paginated to 30 pages, gives 30*5/20 = 7. A result of 0, e.g. page 1 of
					// 40 scaled onto 30, is raised to page 1.
					int index = pageCount * currPage / currPageCount;
					if (index == 0)
						index = 1;
					myWebView.loadUrl("javascript:goto_page(" + index + ","
							+ (index - 1) * DEVICE_WIDTH + ")");
				}
				// The progress dialog is closed once the position request has been sent. Flag 2
				// reaches this line without moving, so it stays on page 1.
				pd.dismiss();
				
				boolean isAdsRemoved = MarketingCommon.isAdsRemoved;
			}
		});
		
		// The options menu opens after every successful load, including chapter changes and
		// settings saves.
		this.openOptionsMenu();
	}

	/**
	 * Splits the text into page divs using estimates instead of real layout. The Paint is set to
	 * the current typeface and size, and the lines per page come from the screen height. The
	 * characters per line come from measuring a fixed English sample at the page width. Lines are
	 * cut at <br/> or back to the last space. pageCount is recounted as a side effect.
	 */
	private String CalculateText(String text) {
		String result = "";
		// Reset here because the loop increments pageCount for each page built; callers read it
		// after this method returns.
		pageCount = 0;

		Paint myPaint = new Paint();
		// "bold" and "bolder" map to a bold typeface, any other weight to normal. A family other
		// than "default", "serif" or "sans-serif" uses MONOSPACE.
		if (FONT_FAMILY == "default") {
			if (FONT_WEIGHT == "bold" || FONT_WEIGHT == "bolder") {
				myPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
						Typeface.BOLD));
			} else {
				myPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
						Typeface.NORMAL));
			}
		} else if (FONT_FAMILY == "serif") {
			if (FONT_WEIGHT == "bold" || FONT_WEIGHT == "bolder") {
				myPaint.setTypeface(Typeface.create(Typeface.SERIF,
						Typeface.BOLD));
			} else {
				myPaint.setTypeface(Typeface.create(Typeface.SERIF,
						Typeface.NORMAL));
			}
		} else if (FONT_FAMILY == "sans-serif") {
			if (FONT_WEIGHT == "bold" || FONT_WEIGHT == "bolder") {
				myPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,
						Typeface.BOLD));
			} else {
				myPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,
						Typeface.NORMAL));
			}
		} else {
			if (FONT_WEIGHT == "bold" || FONT_WEIGHT == "bolder") {
				myPaint.setTypeface(Typeface.create(Typeface.MONOSPACE,
						Typeface.BOLD));
			} else {
				myPaint.setTypeface(Typeface.create(Typeface.MONOSPACE,
						Typeface.NORMAL));
			}
		}

		// The Paint size uses the same number as the CSS font-size, so measurement and rendering
		// use the same value.
		myPaint.setTextSize(FONT_SIZE);
		int current = 0;
		// Lines per page are truncated to an int. At height 800, DISTANCE 220, font 24 and spacing
		// 1.5 this is 580 / 36 = 16.1, so 16 lines.
		int count = (int) ((DEVICE_HEIGHT - DISTANCE) / (FONT_SIZE * LINE_SPACING));
		int start = 0;
		// sample text used to estimate how many characters fit on one line
		String sampleText = "Ensuring the, availability of business-critical applications and, data is a requirement for successful enterprises. Any strategy to address, these requirements must. include the right solutions. to maximize application and, data availability and to provide, protection against events.";
		// breakText counts how many of the first 100 sample characters fit in DEVICE_WIDTH-20
		// pixels, and one is subtracted. If 45 fit, each line is planned as 44 characters, so the
		// estimate never exceeds 99.
		int charInLine = myPaint.breakText(sampleText, 0, 100, true,
				DEVICE_WIDTH - 20, null) - 1;
		// end is the exclusive end index of the candidate line that starts at start.
		int end = charInLine;
		
		try {
			do {
				String page = "";
				String line = "";
				// Fills one page line by line; the loop ends early when the tail of the text is
				// reached.
				for (int i = 0; i < count; i++) {
					// Once the candidate end reaches the text length, the rest becomes the last
					// line. Adding 100 to end lifts it to at least text.length()+100, which ends
					// the outer loop after this page.
					if (end >= text.length()) {
						line = text.substring(start, text.length());
						page += line;
						end += 100;
						break;
					}
					
					line = text.substring(start, end);
					
					// A line containing <br/> ends right after its first one. With start 0 and
					// "<br/>" at index 10, end becomes 15 and the tag stays on this line.
					if(line.indexOf("<br/>") != -1){
						end = start + line.indexOf("<br/>") + ("<br/>").length();
						line = text.substring(start, end);
					}else if (line.charAt(line.length() - 1) != ' ' && text.charAt(end) != ' ' && line.lastIndexOf(" ") > 0) {

						// When the cut falls inside a word, the line is shortened to the last
						// space, which then starts the next line. If the candidate "the quick bro"
						// is followed by "wn", end moves back to just after "quick". A line with
						// no space past index 0 is cut mid-word at the estimate.
						end = start + line.lastIndexOf(" ");
						line = text.substring(start, end);
					}
					// The next line starts where this one ended, and its candidate end is one
					// estimate further.
					current = end;
					start = current;
					end = current + charInLine;
					page += line;
				}

				// Each page becomes one fixed-size floated div, so the pages follow one another
				// horizontally inside the slider.
				result += content_div_style + page + "</div>";
				pageCount++;
			} while (end < text.length() + 100); // until the page that took the tail (end += 100)
		} catch (Exception e) {
			// Any exception, such as a negative index when not even one character fits a line,
			// returns an empty result. The callers treat that as failure.
			result = "";
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu mMenu) {
		// The menu entries come from the setting_menu resource; onOptionsItemSelected switches on
		// their IDs.
		this.getMenuInflater().inflate(R.menu.setting_menu, mMenu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// One builder serves the top-level dialog of each case; sub-dialogs build their own.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (item.getItemId()) {
		// --------------------------------------------------------
		// Select Font and layout
		// --------------------------------------------------------
		case R.id.button_setting:
			// Records the position before any setting can change the pagination, so flag 0 in
			// onPageFinished can scale it afterwards.
			currPage = comWithJs.getCurrentPage();
			currPageCount = pageCount;
			final CharSequence[] items = { "Font Family", "Font Size",
					"Font Weight", "Line Spacing", "Text Alignment" };

			builder.setTitle("Font and layout settings");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int which) {

					AlertDialog.Builder subBuilder = new AlertDialog.Builder(
							ReadBook.this);
					switch (which) {
					// FontFamily
					case 0:
						final CharSequence[] subItems0 = { "Default", "Serif",
								"Sans-serif", "Monospace" };
						// The dialog preselects the current family; any value not in the list
						// preselects "Default".
						tempFontFamily = FONT_FAMILY;
						int index;
						if (FONT_FAMILY == "default")
							index = 0;
						else if (FONT_FAMILY == "serif")
							index = 1;
						else if (FONT_FAMILY == "sans-serif")
							index = 2;
						else if (FONT_FAMILY == "monospace")
							index = 3;
						else
							index = 0;
						subBuilder
								.setTitle("Choose a Font Family")
								.setCancelable(false)
								.setSingleChoiceItems(
										subItems0,
										index,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													tempFontFamily = "default";
													break;
												case 1:
													tempFontFamily = "serif";
													break;
												case 2:
													tempFontFamily = "sans-serif";
													break;
												case 3:
													tempFontFamily = "monospace";
													break;
												}
											}
										})
								.setPositiveButton("Save",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Save commits the staged family, records the
												// position and rebuilds on a worker thread;
												// hInitialization then reloads the WebView.
												FONT_FAMILY = tempFontFamily;
												flag = 0;
												currPage = comWithJs
														.getCurrentPage();
												currPageCount = pageCount;
												pd = ProgressDialog.show(
														ReadBook.this, "",
														"Please wait ...", true);

												Thread dataRefreshThread_changeFont = new Thread() {
													public void run() {
														refreshData_changeFont();
														if (contentChapter != "") {
															hInitialization
																	.sendEmptyMessage(INITIALIZE_SUCCESS);
														} else
															hInitialization
																	.sendEmptyMessage(INITIALIZE_FAILURE);
													}
												};dataRefreshThread_changeFont.start();

											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												// Cancel drops the staged value and reopens the
												// top-level settings list through the alert field.
												alert.show();
											}
										});
						subBuilder.create().show();
						break;
					// FontSize
					case 1:
						tempFontSize = FONT_SIZE;
						LayoutInflater factory = LayoutInflater.from(ReadBook.this);
						final View fontSize_v = factory.inflate(
								R.layout.fontsize_setting, null);
						final SeekBar seekBar = (SeekBar) fontSize_v
								.findViewById(R.id.seekbar);
						// The seek bar is offset by 10, so progress 0 means size 10. Font 24
						// starts the bar at 14, and the label and staged size are always
						// progress+10.
						seekBar.setProgress(FONT_SIZE - 10);
						final TextView seekBarValue = (TextView) fontSize_v
								.findViewById(R.id.seekbarvalue);
						seekBarValue.setText(String.valueOf(FONT_SIZE));
						seekBar
								.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

									public void onStopTrackingTouch(
											SeekBar seekBar) {
									}

									public void onStartTrackingTouch(
											SeekBar seekBar) {
									}

									public void onProgressChanged(
											SeekBar seekBar, int progress,
											boolean fromUser) {
										seekBarValue.setText(String
												.valueOf(progress + 10));
										tempFontSize = progress + 10;
									}
								});
						subBuilder
								.setTitle("Choose a Font Size")
								.setCancelable(false)
								.setView(fontSize_v)
								.setPositiveButton("Save",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// The new size applies only from here. The
												// re-pagination uses it both for the CSS and for the
												// Paint measurement.
												FONT_SIZE = tempFontSize;
												flag = 0;
												currPage = comWithJs
														.getCurrentPage();
												currPageCount = pageCount;
												pd = ProgressDialog.show(
														ReadBook.this, "",
														"Please wait ...", true);

												Thread dataRefreshThread_changeFontsize = new Thread() {
													public void run() {
														refreshData_changeFontsize();
														if (contentChapter != "") {
															hInitialization
																	.sendEmptyMessage(INITIALIZE_SUCCESS);
														} else
															hInitialization
																	.sendEmptyMessage(INITIALIZE_FAILURE);
													}
												};	dataRefreshThread_changeFontsize.start();

											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												alert.show();
											}
										});
						subBuilder.create().show();
						break;
					// FontWeight
					case 2:
						tempFontWeight = FONT_WEIGHT;
						final CharSequence[] subItems2 = { "Normal", "Bold" };
						// Preselects "Normal" unless the weight is exactly "bold".
						int i_default = 0;
						if (FONT_WEIGHT == "normal")
							i_default = 0;
						else if (FONT_WEIGHT == "bold")
							i_default = 1;
						subBuilder
								.setTitle("Choose a Font Weight")
								.setCancelable(false)
								.setSingleChoiceItems(
										subItems2,
										i_default,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													tempFontWeight = "normal";
													break;
												case 1:
													tempFontWeight = "bold";
													break;
												default:
													tempFontWeight = "normal";
													break;
												}
											}
										})
								.setPositiveButton(
										"Save",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Weight changes the measured line length for bold
												// text, so it goes through the same full rebuild as
												// a family change.
												FONT_WEIGHT = tempFontWeight;
												flag = 0;
												currPage = comWithJs
														.getCurrentPage();
												currPageCount = pageCount;
												pd = ProgressDialog.show(
														ReadBook.this, "",
														"Please wait ...", true);

												Thread dataRefreshThread_changeFont = new Thread() {
													public void run() {
														refreshData_changeFont();
														if (contentChapter != "") {
															hInitialization
																	.sendEmptyMessage(INITIALIZE_SUCCESS);
														} else
															hInitialization
																	.sendEmptyMessage(INITIALIZE_FAILURE);
													}
												};	dataRefreshThread_changeFont.start();

											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												alert.show();
											}
										});
						subBuilder.create().show();
						break;
					// LineSpacing
					case 3:

						// The preselected item is derived from the spacing as
						// (int)(LINE_SPACING*10 - 10), so 1.5 selects index 5 and 2.0 selects
						// index 10.
						tempLineSpacing = LINE_SPACING;
						final CharSequence[] subItems3 = { "1.0", "1.1", "1.2",
								"1.3", "1.4", "1.5", "1.6", "1.7", "1.8",
								"1.9", "2.0" };
						subBuilder
								.setTitle("Choose a Line Spacing")
								.setCancelable(false)
								.setSingleChoiceItems(
										subItems3,
										(int) (LINE_SPACING * 10.0 - 10),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													tempLineSpacing = 1;
													break;
												case 1:
													tempLineSpacing = 1.1;
													break;
												case 2:
													tempLineSpacing = 1.2;
													break;
												case 3:
													tempLineSpacing = 1.3;
													break;
												case 4:
													tempLineSpacing = 1.4;
													break;
												case 5:
													tempLineSpacing = 1.5;
													break;
												case 6:
													tempLineSpacing = 1.6;
													break;
												case 7:
													tempLineSpacing = 1.7;
													break;
												case 8:
													tempLineSpacing = 1.8;
													break;
												case 9:
													tempLineSpacing = 1.9;
													break;
												case 10:
													tempLineSpacing = 2.0;
													break;
												default:
													tempLineSpacing = 1.5;
													break;
												}
											}
										})
								.setPositiveButton("Save",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Committed spacing feeds both the CSS line-height
												// and the lines-per-page count of the rebuild.
												LINE_SPACING = tempLineSpacing;

												flag = 0;
												currPage = comWithJs
														.getCurrentPage();
												currPageCount = pageCount;
												pd = ProgressDialog.show(
														ReadBook.this, "",
														"Please wait ...", true);

												Thread dataRefreshThread_changeLinespacing = new Thread() {
													public void run() {
														refreshData_changeLinespacing();
														if (contentChapter != "") {
															hInitialization
																	.sendEmptyMessage(INITIALIZE_SUCCESS);
														} else
															hInitialization
																	.sendEmptyMessage(INITIALIZE_FAILURE);
													}
												};	dataRefreshThread_changeLinespacing.start();

											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												alert.show();
											}
										});
						subBuilder.create().show();
						break;
					// TextAlignment
					default:
						// "Default" stands for justify. The staged value maps the three items to
						// "justify", "left" and "right", the only values the alignment regex can
						// replace.
						tempTextAlignment = TEXT_ALIGNMENT;
						final CharSequence[] subItems4 = { "Default", "Left",
								"Right" };
						int alignmentIndex = 0;
						if (TEXT_ALIGNMENT == "justify")
							alignmentIndex = 0;
						else if (TEXT_ALIGNMENT == "left")
							alignmentIndex = 1;
						else if (TEXT_ALIGNMENT == "right")
							alignmentIndex = 2;

						subBuilder
								.setTitle("Choose a Text Alignment")
								.setCancelable(false)
								.setSingleChoiceItems(
										subItems4,
										alignmentIndex,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													tempTextAlignment = "justify";
													break;
												case 1:
													tempTextAlignment = "left";
													break;
												default:
													tempTextAlignment = "right";
													break;
												}
											}
										})
								.setPositiveButton("Save",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												TEXT_ALIGNMENT = tempTextAlignment;
												flag = 0;
												currPage = comWithJs
														.getCurrentPage();
												currPageCount = pageCount;
												pd = ProgressDialog.show(
														ReadBook.this, "",
														"Please wait ...", true);

												// Alignment uses the cheap in-place regex edit
												// instead of re-paginating.
												Thread dataRefreshThread_changeAlignment = new Thread() {
													public void run() {
														refreshData_changeAlignment();
														if (contentChapter != "") {
															hInitialization
																	.sendEmptyMessage(INITIALIZE_SUCCESS);
														} else
															hInitialization
																	.sendEmptyMessage(INITIALIZE_FAILURE);
													}
												};	dataRefreshThread_changeAlignment.start();

											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												alert.show();
											}
										});
						subBuilder.create().show();
						break;
					}

				}
			});

			alert = builder.create();
			alert.show();
			break;
		// --------------------------------------------------------
		// Browse contents
		// --------------------------------------------------------
		case R.id.button_content:
			try {
				// Lists every chapter title in query order. The outer finally closes the
				// connection as soon as the dialog is shown.
				dbConnection.open();
				final CharSequence[] listChapter = dbConnection
						.getAllRecordOfField(false, "Data", "Title", null);

				builder.setTitle("Table of Contents");
				builder
						.setItems(listChapter,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// By the time the user picks an item the outer finally has
										// closed the connection, so it is reopened here. The IDs
										// come from the same query without a filter, so position
										// which matches the title list.
										dbConnection.open();
										idChapter = Integer.parseInt(dbConnection
												.getAllRecordOfField(false, "Data",
														"ID", null)[which]);
										dbConnection.close();

										// A chapter picked from the contents opens at its first
										// page.
										flag = 2;
										pd = ProgressDialog.show(ReadBook.this, "",
												"Please wait ...", true);

										Thread dataRefreshThread_changeChapter = new Thread() {
											public void run() {
												refreshData_changeChapter();
												if (contentChapter != "") {
													hInitialization
															.sendEmptyMessage(INITIALIZE_SUCCESS);
												} else
													hInitialization
															.sendEmptyMessage(INITIALIZE_FAILURE);
											}
										};											
										dataRefreshThread_changeChapter.start();
									}
								});

				alert = builder.create();
				alert.show();

			} catch (Exception e) {
				showFailure();
			} finally {
				dbConnection.close();

			}
			break;
		// --------------------------------------------------------
		// Skip pages
		// --------------------------------------------------------
		case R.id.button_goto:
			// Same position dialog as onDoubleTap, without the percentage, with the same
			// relative-distance jump on OK.
			LayoutInflater factory = LayoutInflater.from(ReadBook.this);
			View gotoView = factory.inflate(R.layout.goto_more, null);
			final SeekBar seekBar = (SeekBar) gotoView
					.findViewById(R.id.goto_seekbar);
			seekBar.setMax(pageCount - 1);
			final TextView gotoPageNumber = (TextView) gotoView
					.findViewById(R.id.goto_page_number);
			final TextView gotoChapterName = (TextView) gotoView
					.findViewById(R.id.goto_chapter_name);

			gotoPage = comWithJs.getCurrentPage();
			seekBar.setProgress(gotoPage - 1);
			gotoPageNumber.setText(String
					.valueOf(comWithJs.getCurrentPage())
					+ " of " + pageCount + " pages");
			gotoChapterName.setText(titleChapter);

			seekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							gotoPageNumber
									.setText(String.valueOf(progress + 1)
											+ " of " + pageCount + " pages");
							gotoPage = progress + 1;
						}
					});

			builder.setTitle("Go To").setCancelable(false).setView(gotoView)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									currPage = gotoPage;
									myWebView.loadUrl("javascript:goto_page("
											+ gotoPage
											+ ","
											+ (gotoPage - comWithJs
													.getCurrentPage())
											* DEVICE_WIDTH + ")");
								}
							})
					.setNegativeButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			builder.create().show();
			break;
		// --------------------------------------------------------
		// make Bookmark
		// --------------------------------------------------------
		case R.id.button_bookmark:
			// Four bookmark actions, each with its own sub-dialog built from subBuilder.
			final CharSequence bookmark[] = { "Bookmark this page", "Browse Bookmark List", "Delete Bookmarks",
					"Edit a Bookmark" };
			builder.setTitle("Bookmarks");
			builder.setItems(bookmark, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AlertDialog.Builder subBuilder = new AlertDialog.Builder(
							ReadBook.this);
					final LayoutInflater factory = LayoutInflater.from(ReadBook.this);
					switch (which) {
					case 0:
						final View textEntryView = factory.inflate(
								R.layout.create_bookmark, null);
						final EditText editText = (EditText) textEntryView
								.findViewById(R.id.titlename_edit);
						editText.setHint("Add a title");
						subBuilder
								.setTitle("Bookmark this page")
								.setCancelable(false)
								.setView(textEntryView)
								.setPositiveButton("Save",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// The creation date is formatted with the device's
												// date format for display in the bookmark list.
												Date date = new Date();
												DateFormat dateFormat = android.text.format.DateFormat
														.getDateFormat(getApplicationContext());
												String str;
												// An empty title becomes a position label, e.g.
												// "Position: page 4/17".
												if (editText.getText()
														.toString().equals(""))
													str = "Position: page "
															+ comWithJs
																	.getCurrentPage()
															+ "/" + pageCount;
												else
													str = editText.getText()
															.toString();
												// The bookmark keeps chapter, page and total pages
												// so the position can later be scaled to a different
												// pagination.
												BookmarkObj bmo = new BookmarkObj(
														str, idChapter,
														titleChapter,
														dateFormat.format(date),
														pageCount,
														comWithJs
																.getCurrentPage(),
														idBook);
												new BookmarkObj(idBook)
														.addObject(bmo);
												Toast toast = Toast
														.makeText(
																ReadBook.this,
																"Bookmark added",
																2000);
												toast.setGravity(
														Gravity.CENTER_HORIZONTAL
																| Gravity.BOTTOM,
														0, 30);
												toast.show();

											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												alert.show();
											}
										});
						AlertDialog bmBox = subBuilder.create();
						bmBox.show();
						break;
					case 1:
						final View listBookmarkView = factory.inflate(
								R.layout.list_bookmark, null);

						// A null or empty list shows an information dialog instead of the list.
						final List<BookmarkObj> messages = new BookmarkObj(idBook)
								.getObject();
						if (messages == null || messages.size() == 0) {
							subBuilder
									.setTitle("Information")
									.setMessage("There is no bookmark for this book")
									.setCancelable(false)
									.setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
													alert.show();
												}
											});
							AlertDialog noBm = subBuilder.create();
							noBm.show();
						} else {
							List<String> title = new ArrayList<String>(
									messages.size());
							// This local list shadows the titleChapter field inside this branch.
							List<String> titleChapter = new ArrayList<String>(
									messages.size());
							List<String> createAt = new ArrayList<String>(
									messages.size());

							for (BookmarkObj msg : messages) {
								title.add(msg.getTitle());
								titleChapter.add(msg.getTitleChapter());
								createAt.add(msg.getCreateAt());
							}

							ListView lv = (ListView) listBookmarkView
									.findViewById(R.id.list_my_bookmarks);
							CustomAdapter_ListBookmarks customAdapter = new CustomAdapter_ListBookmarks(
									ReadBook.this, (title.toArray(new String[messages
											.size()])), (createAt
											.toArray(new String[messages.size()])),
									(titleChapter.toArray(new String[messages.size()])));
							lv.setAdapter(customAdapter);

							subBuilder.setTitle("List of Bookmarks").setView(
									listBookmarkView);
							final AlertDialog subAlert2 = subBuilder.create();
							subAlert2.show();
							lv
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										public void onItemClick(
												AdapterView<?> adapter,
												View view, int position, long id) {
											int chapterID = messages.get(
													position).getIdChapter();
											int totalPage = messages.get(
													position).getTotalPage();
											int currentPage = messages.get(
													position).getCurrentPage();

											// In the same chapter the bookmark's page is scaled to
											// the current pagination and reached by a relative
											// scroll. Saved at page 6 of 20 and now at 30 pages,
											// it goes to 30*6/20 = 9.
											if (idChapter == chapterID) {

												gotoPage = pageCount
														* currentPage
														/ totalPage;
												currPage = gotoPage;
												myWebView
														.loadUrl("javascript:goto_page("
																+ gotoPage
																+ ","
																+ (gotoPage - comWithJs
																		.getCurrentPage())
																* DEVICE_WIDTH
																+ ")");
											} else {

												// In another chapter the bookmark's page and count
												// become the recorded position with flag 0, so
												// onPageFinished scales them after the chapter is
												// rebuilt.
												idChapter = chapterID;
												flag = 0;
												currPage = currentPage;
												currPageCount = totalPage;
												pd = ProgressDialog.show(
														ReadBook.this, "",
														"Please wait ...", true);

												Thread dataRefreshThread_changeChapter = new Thread() {
													public void run() {
														refreshData_changeChapter();
														if (contentChapter != "") {
															hInitialization
																	.sendEmptyMessage(INITIALIZE_SUCCESS);
														} else
															hInitialization
																	.sendEmptyMessage(INITIALIZE_FAILURE);
													}
												};	dataRefreshThread_changeChapter.start();
											}
											// The list closes after either kind of jump.
											subAlert2.dismiss();
										}
									});
						}
						break;
					case 2:
						List<BookmarkObj> messages2 = new BookmarkObj(idBook)
								.getObject();
						if (messages2 == null || messages2.size() == 0) {
							subBuilder
									.setTitle("Information")
									.setMessage("There is no bookmark for this book")
									.setCancelable(false)
									.setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
													alert.show();
												}
											});
							AlertDialog noBm = subBuilder.create();
							noBm.show();
						} else {
							List<String> title = new ArrayList<String>(
									messages2.size());

							for (BookmarkObj msg : messages2) {
								title.add(msg.getTitle());
							}
							// Holds the titles of the checked bookmarks; deletion is then done by
							// title.
							final List<String> arrayDelete = new ArrayList<String>(
									messages2.size());
							final CharSequence[] listBmMarks = title
									.toArray(new CharSequence[title.size()]);
							subBuilder
									.setTitle("Select Bookmarks to delete")
									.setCancelable(false)
									.setMultiChoiceItems(listBmMarks, null,
											new DialogInterface.OnMultiChoiceClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton,
														boolean isChecked) {
													// Checking adds the title and unchecking removes it
													// if present, so the list mirrors the final checked
													// state.
													if (isChecked) {
														arrayDelete
																.add(listBmMarks[whichButton]
																		.toString());
													} else if (arrayDelete
															.contains(listBmMarks[whichButton]
																	.toString())) {
														arrayDelete
																.remove(listBmMarks[whichButton]
																		.toString());
													}
												}
											})
									.setPositiveButton("Delete",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													new BookmarkObj(idBook)
															.deleteObjectsByTitle(arrayDelete);
													Toast toast = Toast
															.makeText(
																	ReadBook.this,
																	"Bookmark(s) deleted",
																	2000);
													toast.setGravity(
															Gravity.CENTER_HORIZONTAL
																	| Gravity.BOTTOM,
															0, 30);
													toast.show();
												}
											})
									.setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
													alert.show();
												}
											});
							AlertDialog bm = subBuilder.create();
							bm.show();
						}
						break;
					case 3:
						List<BookmarkObj> messages3 = new BookmarkObj(idBook).getObject();
						if (messages3 == null || messages3.size() == 0) {
							subBuilder
									.setTitle("Information")
									.setMessage("There is no bookmark for this book.")
									.setCancelable(false)
									.setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
													alert.show();
												}
											});
							AlertDialog edit = subBuilder.create();
							edit.show();
						} else {
							List<String> title = new ArrayList<String>(
									messages3.size());

							for (BookmarkObj msg : messages3) {
								title.add(msg.getTitle());
							}
							final CharSequence[] listBmMarks = title
									.toArray(new CharSequence[title.size()]);
							subBuilder
									.setTitle("Edit Bookmark")
									.setCancelable(false)
									.setSingleChoiceItems(
											listBmMarks,
											-1,
											new DialogInterface.OnClickListener() {
												// Picking an item closes the list and opens an edit
												// dialog pre-filled with that title. The old title
												// identifies the bookmark to change.
												public void onClick(DialogInterface dialog, int item) {
													dialog.cancel();
													final View textEntryView = factory.inflate(R.layout.create_bookmark, null);
													final EditText editText = (EditText) textEntryView.findViewById(R.id.titlename_edit);
													final String oldName = listBmMarks[item].toString();
													editText.setText(listBmMarks[item]);
													final AlertDialog.Builder subBuilder = new AlertDialog.Builder(ReadBook.this);
													subBuilder
													.setTitle("Edit Bookmark")
													.setCancelable(false)
													.setView(textEntryView)
													.setPositiveButton(
															"Save",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {	
																	String str;
																	// The fallback title uses the recorded currPage and
																	// currPageCount fields, not the page the bridge
																	// reports at this moment.
																	if (editText.getText().toString().equals(""))
																		str = "Position: page "+currPage+"/"+currPageCount;
																	else
																		str = editText.getText().toString();
																	new BookmarkObj(idBook).editObject(oldName, str);
																	Toast toast = Toast.makeText(ReadBook.this, "Bookmark edited", 2000);
																		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 30);
																		toast.show();
																	
																	dialog.cancel();
																}
															})
													.setNegativeButton(
															"Cancel",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	dialog.cancel();
																	alert.show();
																}
															});
													AlertDialog subAlert = subBuilder.create();
													subAlert.show();
												}
											})
									.setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
													alert.show();
												}
											});
							AlertDialog bm = subBuilder.create();
							bm.show();
						}
						
						break;
					}
				}
			});

			alert = builder.create();
			alert.show();
			break;
		// --------------------------------------------------------
		// change day night mode
		// --------------------------------------------------------
		case R.id.button_daynight:
			// Cycles sepia to white, white to black and black back to sepia. A background outside
			// these three stays as it is, but the document is still rebuilt.
			if (BACKGROUND_COLOR.equals("#f4eddb")) {
				BACKGROUND_COLOR = "white";
				COLOR = "black";
			} else if (BACKGROUND_COLOR.equals("white")) {
				BACKGROUND_COLOR = "black";
				COLOR = "white";
			} else if (BACKGROUND_COLOR.equals("black")) {
				BACKGROUND_COLOR = "#f4eddb";
				COLOR = "#404040";
			}
			// The colours are changed in the existing document by regex; the reload resets the
			// view to page 1, and flag 0 brings back the recorded page.
			flag = 0;
			currPage = comWithJs.getCurrentPage();
			currPageCount = pageCount;
			pd = ProgressDialog.show(this, "", "Please wait ...", true);

			new Thread() {
				public void run() {
					refreshData_changeDayNight();
					if (contentChapter != "") {
						hInitialization.sendEmptyMessage(INITIALIZE_SUCCESS);
					} else
						hInitialization.sendEmptyMessage(INITIALIZE_FAILURE);
				}
			}.start();
			break;
		// --------------------------------------------------------
		// Page Turn Speed
		// --------------------------------------------------------
		case R.id.menu_setting_turn_speed:

			final CharSequence[] subItems = { "0.1 second", "0.2 second",
					"0.4 second", "0.6 second", "0.8 second", "1.0 second",
					"1.2 second", "1.4 second", "1.6 second", "1.8 second",
					"2.0 second" };
			// Preselects the item for the current SPEED; a value not in the list preselects the
			// first item.
			int iIndex = 0;
			if (SPEED.equals("101")) {
				iIndex = 0;
			} else if (SPEED.equals("201")) {
				iIndex = 1;
			} else if (SPEED.equals("401")) {
				iIndex = 2;
			} else if (SPEED.equals("601")) {
				iIndex = 3;
			} else if (SPEED.equals("801")) {
				iIndex = 4;
			} else if (SPEED.equals("1001")) {
				iIndex = 5;
			} else if (SPEED.equals("1201")) {
				iIndex = 6;
			} else if (SPEED.equals("1401")) {
				iIndex = 7;
			} else if (SPEED.equals("1601")) {
				iIndex = 8;
			} else if (SPEED.equals("1801")) {
				iIndex = 9;
			} else if (SPEED.equals("2001")) {
				iIndex = 10;
			}
			AlertDialog.Builder subBuilder = new AlertDialog.Builder(this);
			subBuilder
					.setTitle("Page Turn Speed")
					.setCancelable(false)
					.setSingleChoiceItems(subItems, iIndex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// SPEED is assigned on each pick, not on Save. Item n above 0
									// maps to n*200+1 ms, and item 0 to 101.
									switch (which) {
									case 0:
										SPEED = "101";
										break;
									case 1:
										SPEED = "201";
										break;
									case 2:
										SPEED = "401";
										break;
									case 3:
										SPEED = "601";
										break;
									case 4:
										SPEED = "801";
										break;
									case 5:
										SPEED = "1001";
										break;
									case 6:
										SPEED = "1201";
										break;
									case 7:
										SPEED = "1401";
										break;
									case 8:
										SPEED = "1601";
										break;
									case 9:
										SPEED = "1801";
										break;
									case 10:
										SPEED = "2001";
										break;
									default:
										SPEED = "201";
										break;
									}
								}
							})
					.setPositiveButton("Save",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Save rewrites the durations inside the existing document and
									// reloads it, returning to the recorded page through flag 0.
									flag = 0;
									currPage = comWithJs.getCurrentPage();
									currPageCount = pageCount;
									pd = ProgressDialog.show(ReadBook.this, "",
											"Please wait ...", true);

									Thread dataRefreshThread_changeSpeed = new Thread() {
										public void run() {
											refreshData_changeSpeed();
											if (contentChapter != "") {
												hInitialization
														.sendEmptyMessage(INITIALIZE_SUCCESS);
											} else
												hInitialization
														.sendEmptyMessage(INITIALIZE_FAILURE);
										}
									};	dataRefreshThread_changeSpeed.start();

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			subBuilder.create().show();
			break;
		case R.id.menu_setting_feedback:
			// Feedback and sharing are handed to the mail helper classes with this activity as
			// their context.
			FeedBackMail mFeedBackMail = new FeedBackMail(this);
			mFeedBackMail.feedbackfunction();
			break;
		case R.id.menu_setting_share:
			ShareMailApp mShareMailApp = new ShareMailApp(this);
			mShareMailApp.sharemailfunction();
			break;
		case R.id.menu_setting_postcoment:

			// The comments screen receives the book ID and title as extras.
			Bundle bs = new Bundle();
			bs.putSerializable("BOOKID", idBook);
			bs.putSerializable("BookTitle", titleBook);
			Intent gopostcomment = new Intent(this,PostComments.class);
			gopostcomment.putExtras(bs);
			startActivity(gopostcomment);

			break;
		}
		// Always returns false, whichever item was handled.
		return false;
	}

	public String GetIDPhone() {
		// Returns the device ID reported by TelephonyManager.
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String uid = mTelephonyMgr.getDeviceId();
		return uid;
	}

	/**
	 * Created on the UI thread, so the timer's background ticks turn into ad calls on the main
	 * thread. Message 1 is the only one handled: it tries the popup path unless isAppDisable is
	 * set, and otherwise goes straight to the interstitial attempt.
	 */
	Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				if (!AdsPopupCommon.isAppDisable) {

					tryShowPopupAds();
				} else {
					AdsPopupCommon.tryShowInterstitialAd();
				}
			}
		}
	};

	private void setTimerShowPopupAds() {

		// Fixed-rate schedule of 420000 ms, i.e. every seven minutes, with the first tick after
		// the same delay. The task only posts message 1 to timerHandler.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				timerHandler.sendEmptyMessage(1);
			}
		}, 420000L,
				420000L);
	}

	/**
	 * Acts only when online and once AdsPopupCommon.COUNT_SECONDS exceeds 300. If isAdsExistOnDB
	 * is false it calls showPopupAds directly. Otherwise it advances with getNextAdsPopupObj,
	 * checks again, and calls showPopupAds or showInterstitialAd depending on that second result.
	 */
	private void tryShowPopupAds() {

		if (new CommonUtils(this).isOnline()) {

			if (AdsPopupCommon.COUNT_SECONDS > 300L) {

				boolean isAdsExistOnDB = adsPopupCommon
						.isAdsExistOnDB();

				if (!isAdsExistOnDB) {

					adsPopupCommon.showPopupAds();
				} else {
					adsPopupCommon.getNextAdsPopupObj();

					isAdsExistOnDB = adsPopupCommon
							.isAdsExistOnDB();
					if (!isAdsExistOnDB) {

						adsPopupCommon.showPopupAds();
					} else {

						AdsPopupCommon.showInterstitialAd();
					}
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Opens the FlurryAgent analytics session when the activity becomes visible; onStop closes
		// it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling again after an earlier cancel on Back or Exit has no further effect, and it
		// stops ticks once the activity is gone.
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public void loadAd() {
		AdView adView = (AdView) findViewById(R.id.adView);

		if (!MarketingCommon.isAdsRemoved) {

			adView.setEnabled(true);

			adView.setVisibility(View.VISIBLE);

			adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					
					FlurryAgent.logEvent("banner_Loaded",FlurryEvent.defaultParams());
					// Code to be executed when an ad finishes loading.
					super.onAdLoaded();
				}

				@Override
				public void onAdClosed() {
					
					FlurryAgent.logEvent("banner_Closed",FlurryEvent.defaultParams());
					// Code to be executed when the user is about to return
					// to the app after tapping on an ad.
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					
					FlurryAgent.logEvent("banner_LoadFaild",FlurryEvent.defaultParams());
					// Code to be executed when an ad request fails.
					super.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onAdLeftApplication() {
					// Code to be executed when the user has left the app.
					
					FlurryAgent.logEvent("banner_LeftApplication",FlurryEvent.defaultParams());
					super.onAdLeftApplication();
				}

				@Override
				public void onAdOpened() {
					
					FlurryAgent.logEvent("banner_Opened",FlurryEvent.defaultParams());
					// Code to be executed when an ad opens an overlay that
					// covers the screen.
					super.onAdOpened();
				}

			});

			// The request marks the emulator as a test device.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(
					com.google.ads.AdRequest.TEST_EMULATOR).build();

			adView.loadAd(adRequest);
		} else {

			adView.setEnabled(false);

			adView.setVisibility(View.GONE);
		}

	}

	// Bridge exposed to the page's JavaScript as "accessor"
	private class ComWithJs {
		/**
		 * Starts at 1, is set by the page script through setCurrentPage, and is read by Java for
		 * every slide decision, jump distance, bookmark and saved position.
		 */
		private int current_page = 1;
		/**
		 * The jumping, goto page and distance values are stored and returned only through the
		 * accessors below.
		 */
		private String isJumping;
		private int goto_page;
		private int distance;

		/**
		 * The script calls this on document ready with 1, after every slide that changes the page,
		 * and at the end of goto_page.
		 */
		public void setCurrentPage(int value) {
			current_page = value;
		}

		public int getCurrentPage() {
			return current_page;
		}

		public void setJumping(String value) {
			isJumping = value;
		}

		public String getJumping() {
			return isJumping;
		}

		public void setGotoPage(int value) {
			goto_page = value;
		}

		public int getGotoPage() {
			return goto_page;
		}

		public void setDistance(int value) {
			distance = value;
		}

		public int getDistance() {
			return distance;
		}

	}
}
