/*
 * Shows the details of one book passed in the launching intent and lets the user download it while
 * free-book credits remain. onCreate copies the BookMessage extra into fields, then the Insert
 * methods fill the title, author, rating, description and thumbnail views from those fields. The
 * download button spends one credit in MarketingCommon and starts a DownloadFile task; with no
 * credits left it offers sharing instead. PaserXML and GetValueApterParser can refill the same
 * fields from an XML feed once SetUrl and SetId are set. A banner ad and a Flurry session run
 * alongside.
 */
package apps.free.book.en.thriller.infoscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.comments.ViewComments;
import apps.free.book.en.thriller.commons.ConstStrings;
import apps.free.book.en.thriller.commons.FlurryEvent;
import apps.free.book.en.thriller.lazythumbnails.ImageLoader;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;
import apps.free.book.en.thriller.marketing.facebook.FacebookActivity;
import apps.free.book.en.thriller.marketing.twitter.TwitterActivity;
import apps.free.book.en.thriller.mybooks.ParentActivity;
import apps.free.book.en.thriller.network.BookMessage;
import apps.free.book.en.thriller.network.DownloadFile;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class InfoScreen extends ParentActivity{

	private Activity activity;
	
	private BookMessage currBook;
	public String id;
	
	/**
	 * author through comments hold what the Insert methods display; onCreate fills them from the
	 * intent, and GetValueApterParser can overwrite them.
	 */
	private String author;
	
	private String title;
	
	private String thumbnail;
	
	private String description;

	private String ratedLevel;
	
	private String comments;
	
	private ImageView imgView;
	
	private ImageLoader imageLoader;
	/**
	 * This builder is reused for the already-downloaded notice on every click.
	 */
	private AlertDialog.Builder builder;
	
	/**
	 * Feed address read by PaserXML; it stays null unless SetUrl received a well-formed URL.
	 */
	public URL url;
	
	
	
	Button btnDownload;
	ImageView imgDownload;
	
	protected DownloadFile myDownloadFile;
	boolean check = false;
	
	private BookInfo myBookInfo;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MarketingCommon.parent = this;
	}
	
	/**
	 * Shown when no free-book credits remain. The Facebook and Twitter buttons each log a
	 * ShareClick event with the app name, close the dialog and open the matching sharing screen;
	 * Cancel only closes it. The message text is fixed and does not read the credit count.
	 */
	private void showShareSocialNetworkDialog() {
		
		LayoutInflater li = getLayoutInflater();
		View view = li.inflate(R.layout.share_apps, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(MarketingCommon.ALERT_TITLE);
		String msg = "You have 0 free book. Please share this app to have more free books";
		builder.setMessage(msg);
		
		builder.setView(view);
		
		Button btnFacebook = (Button) view.findViewById(R.id.btn_dialog_facebook);
		Button btnTwitter = (Button) view.findViewById(R.id.btn_dialog_twitter);
		Button btnCancel = (Button) view.findViewById(R.id.btn_dialog_cancel);
		final AlertDialog dialog = builder.create();
		btnFacebook.setOnClickListener(new View.OnClickListener() {							
			@Override
			public void onClick(View v) {
				Log.d("flurry","ShareClick");
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName",ConstStrings.APP_NAME);
				FlurryAgent.onEvent("ShareClick", parameters);
				dialog.dismiss();
				Intent intent = new Intent(InfoScreen.this, FacebookActivity.class);
				startActivity(intent);
			}
		});
		btnTwitter.setOnClickListener(new View.OnClickListener() {							
			@Override
			public void onClick(View v) {
				Log.d("flurry","ShareClick");
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName",ConstStrings.APP_NAME);
				FlurryAgent.onEvent("ShareClick", parameters);
				dialog.dismiss();
				Intent intentTW= new Intent(InfoScreen.this,TwitterActivity.class);
				// Set before startActivity so the flag is already in place when TwitterActivity
				// starts.
				TwitterActivity.isTweet = true;
				startActivity(intentTW);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {							
			@Override
			public void onClick(View v) {											
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.infobookscreen);
		loadAd();

		imgView = (ImageView) findViewById(R.id.info_image);

		imageLoader = new ImageLoader(getApplicationContext());
		// asssign activity
		activity = this;
		// parse the book message which was selected by User
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry a serializable BookMessage under "CurrentBook"; with no
		// extras or no such entry, the getters below throw a NullPointerException.
		currBook = (BookMessage) extras.getSerializable("CurrentBook");
		builder = new AlertDialog.Builder(this);
		id = currBook.getId();// get ID for parser
		author = currBook.getAuthor();// get Author for display
		title = currBook.getTitle();// get Title
		thumbnail = currBook.getThumbnail();// get thumbnail
		description = currBook.getDescription();// description
		ratedLevel = currBook.getRated();
		comments = currBook.getComments();

		btnDownload = (Button) findViewById(R.id.button_download);
		imgDownload = (ImageView) findViewById(R.id.button_download_disable);

		// The enabled button and the greyed-out image are shown alternately; the button appears
		// only while the book's download flag is false.
		if (!getBookDownloadStatus()) {
			btnDownload.setVisibility(ImageView.VISIBLE);
			imgDownload.setVisibility(ImageView.INVISIBLE);
		} else {
			btnDownload.setVisibility(ImageView.INVISIBLE);
			imgDownload.setVisibility(ImageView.VISIBLE);
		}

		btnDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The status is read again on each click, so a flag written after onCreate is
				// honoured.
				boolean isDownloaded = getBookDownloadStatus();
				if (!isDownloaded) {

					if (isSdPresent()) {
						// With credits at or below zero, the share dialog opens and nothing is
						// downloaded. Any exception thrown while spending a credit or starting the
						// task is caught and dropped without a message.
						try {
							//check number of free books
							if (MarketingCommon.REMAIN_FREE_BOOKS <= 0) {
								showShareSocialNetworkDialog();
							}
							else {
								
								// The credit is spent and saved before the task starts, and the
								// button is hidden so it cannot be tapped again on this screen.
								// Example: 3 credits become 2, are saved, and then
								// DownloadFile.execute runs.
								MarketingCommon.REMAIN_FREE_BOOKS--;
								MarketingCommon.saveRemainFreeBooks();
								
								HashMap<String, String> parameters = new HashMap<String, String>();
								parameters.put("AppName",ConstStrings.APP_NAME);
								FlurryAgent.onEvent("DownloadBook", parameters);
								btnDownload.setVisibility(ImageView.INVISIBLE);
								imgDownload.setVisibility(ImageView.VISIBLE);
								
								myDownloadFile = new DownloadFile(activity,
										currBook);
								myDownloadFile.execute("");
							}
						} catch (Exception e) {
						}
					} else {
						showFailure("No space left on your device, maybe your SDCard is full or not ready.");
					}
				} else {
					// Already downloaded: a notice that cannot be cancelled and closes only
					// through its Close button.
					builder.setMessage("You have downloaded this book.")
							.setTitle("Information")
							.setIcon(R.drawable.indicator_input_error)
							.setCancelable(false)
							.setNegativeButton("Close",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				}
			}
		});

		{
			// These read the fields set above, so they must run after them.
			InsertTitle();// insert Title to TextView
			InsertAuthor();// insert Author to TextView

			InsertRate();// insert rating to Imageview

			InsertDescription();// insert description to WebView
			InsertThumbnail();// Insert thumbnail to Imageview
		}

		// Tapping this layout opens ViewComments with this book's id.
		final RelativeLayout viewcomment = (RelativeLayout) findViewById(R.id.info_underlayout);
		viewcomment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent nextscreen = new Intent(InfoScreen.this,
						ViewComments.class);
				nextscreen.putExtra("PARAMIDBOOK", id);
				startActivity(nextscreen);
			}
		});
	}
	
	private void showFailure(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error");
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setMessage(message).setCancelable(false)
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * True only when the external storage state equals MEDIA_MOUNTED; free space is not checked.
	 */
	public boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Reads a preferences file and a key for each book, both named "ALIVE_BOOK_ID_" plus the book
	 * id; a missing key means false. Example: id "42" uses file and key "ALIVE_BOOK_ID_42".
	 */
	public boolean getBookDownloadStatus() {
		SharedPreferences pref = getSharedPreferences("ALIVE_BOOK_ID_" + currBook.getId(), MODE_PRIVATE);
		return pref.getBoolean("ALIVE_BOOK_ID_" + currBook.getId(), false);
	}

	/**
	 * Picks the rating image from ratedLevel and shows the comment count. ratedLevel must parse as
	 * a decimal int, or parseInt throws NumberFormatException. Example: "3" shows rating3 and "12
	 * Comments" when comments is "12"; "0" or "7" shows rating0 and replaces the text with "No
	 * Rating".
	 */
	public void InsertRate() {
		ImageView rating = (ImageView) findViewById(R.id.info_image_rating);
		TextView textRate = (TextView) findViewById(R.id.info_comments);
		int rate = Integer.parseInt(ratedLevel);
		textRate.setText(comments + " Comments");
		switch (rate) {

		case 1:

			rating.setBackgroundResource(R.drawable.rating1);
			break;
		case 2:

			rating.setBackgroundResource(R.drawable.rating2);
			break;
		case 3:

			rating.setBackgroundResource(R.drawable.rating3);
			break;
		case 4:

			rating.setBackgroundResource(R.drawable.rating4);
			break;
		case 5:

			rating.setBackgroundResource(R.drawable.rating5);
			break;
		default:
			rating.setBackgroundResource(R.drawable.rating0);
			textRate.setText("No Rating");
			break;
		}

	}

	/**
	 * Cuts s to its first maxchar characters and appends "..." when it is longer; a string of
	 * equal or shorter length comes back unchanged. Example: maxchar 5 turns "Thriller" into
	 * "Thril...".
	 */
	public String processStringleng(int maxchar, String s) {
		String temps = s;

		if (temps.length() > maxchar) {
			temps = String.copyValueOf(s.toCharArray(), 0, maxchar);
			temps = temps + "...";
		}

		return temps;
	}

	/**
	 * Wraps description, treated as HTML, in a justified body with a wider left margin and loads
	 * it with no base URL; the transparent background lets the layout behind show through.
	 */
	public void InsertDescription() {
		WebView textDes = (WebView) findViewById(R.id.info_textdes);
		String datas = "<html><body style='text-align:justify;"
				+ "margin:3px 3px 3px 9px;" + "pading:0px; line-height:1.5em;'>"
				+ description + "</body></html>";
		textDes.setBackgroundColor(Color.TRANSPARENT);
		textDes.loadDataWithBaseURL(null, datas, "text/html", "UTF-8",
				null);
	}

	/**
	 * Builds a percent-encoded image URL and sets the loaded bitmap as the view background. The
	 * part after the last '/' is URL-encoded with '+' turned into %20, and spaces before it become
	 * %20. Example: "/a b/c d.jpg" becomes "/a%20b/" plus "c%20d.jpg". With no '/', lastIndexOf
	 * gives -1, so the whole string is encoded as the file name.
	 */
	public void InsertThumbnail() {

		// Load image, decode it to Bitmap and display it as the ImageView background
		String subStr = thumbnail.substring(thumbnail.lastIndexOf("/") + 1,
				thumbnail.length());
		String newStr = thumbnail.substring(0, thumbnail.lastIndexOf("/") + 1)
				.replaceAll(" ", "%20");
		try {
			newStr += URLEncoder.encode(subStr, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e1) {
			// If UTF-8 encoding is unavailable, the raw thumbnail string is used as it is.
			newStr = thumbnail;
		}
		BitmapDrawable TileMe = new BitmapDrawable(imageLoader.getBitmap(newStr));
		if (TileMe != null) {
			imgView.setBackgroundDrawable(TileMe);
		}
	}

	public void InsertTitle() {
		TextView texttitle = (TextView) findViewById(R.id.info_texttitle);
		texttitle.setText(title);
	}

	public void InsertAuthor() {
		TextView textauthor = (TextView) findViewById(R.id.info_author);
		textauthor.setText(author);
	}

	/**
	 * Opens url, parses it with a ParserXMLInfo filtered on id, and stores the result in
	 * myBookInfo. SetUrl and SetId must come first. Any failure, including a null url, is printed
	 * and swallowed and leaves myBookInfo as it was; the stream is closed in finally either way.
	 */
	public void PaserXML() {
		InputStream myInputStream = null;
		try {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			ParserXMLInfo myXMLHandler = new ParserXMLInfo(id);
			myInputStream = url.openStream();// open link
			InputStreamReader myInputStreamReader = new InputStreamReader(
					myInputStream, "UTF-8");
			InputSource myInputSource = new InputSource(myInputStreamReader);
			myInputSource.setEncoding("UTF-8");
			sp.parse(myInputSource, myXMLHandler);

			myBookInfo = myXMLHandler.GetBookInfo();
			Log.v("Messages", "Comehere");

		} catch (Exception e) {

			System.out.println("XML Pasing Excpetion = " + e);
		} finally {
			try {
				if (myInputStream != null)
					myInputStream.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Copies the parsed values into the display fields. It needs a successful PaserXML first,
	 * because myBookInfo is null until then, and the Insert methods must run again for the views
	 * to change.
	 */
	public void GetValueApterParser() {
		title = myBookInfo.gettitle();
		author = myBookInfo.getauthor();
		thumbnail = myBookInfo.getthumbnail();
		ratedLevel = myBookInfo.getrate();
		description = myBookInfo.getdescription();
	}

	/**
	 * A malformed address is ignored and leaves url at its previous value.
	 */
	public void SetUrl(String _url) {
		try {
			url = new URL(_url);

		} catch (MalformedURLException e) {

		}

	}

	public void SetId(String _id) {
		id = _id;
	}
	
	/**
	 * Back closes this screen and still passes the key on to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The Flurry session runs from onStart to onStop, covering each period the screen is visible.
	 */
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
	 * When ads are not removed, this shows the banner, logs each of its five lifecycle callbacks
	 * to Flurry, and requests an ad with the emulator registered as a test device. Otherwise the
	 * banner is disabled and set to GONE so it takes no layout space.
	 */
	@Override
	public void loadAd() {
		//ad ads
		AdView adView = (AdView)this.findViewById(R.id.adView);
		if (!MarketingCommon.isAdsRemoved) {
			adView.setEnabled(true);
			adView.setVisibility(View.VISIBLE);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					FlurryAgent.logEvent("banner_Loaded",FlurryEvent.defaultParams());
					super.onAdLoaded();
				}

				@Override
				public void onAdClosed() {
					FlurryAgent.logEvent("banner_Closed",FlurryEvent.defaultParams());
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {	
					FlurryAgent.logEvent("banner_LoadFaild",FlurryEvent.defaultParams());
					super.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onAdLeftApplication() {
					FlurryAgent.logEvent("banner_LeftApplication",FlurryEvent.defaultParams());
					super.onAdLeftApplication();
				}

				@Override
				public void onAdOpened() {
					FlurryAgent.logEvent("banner_Opened",FlurryEvent.defaultParams());
					super.onAdOpened();
				}
			});

			// test mode
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR).build();
			adView.loadAd(adRequest);

		}else {
			adView.setEnabled(false);
			adView.setVisibility(View.GONE);
		}
	}	
	
}
