/*
 * Runs the app's home screen: its buttons open the library, store, info menu, last-read book and
 * promotion dialog, and onCreate also sets up ads, marketing state and a free-book gift. After
 * setup it starts a chain of background requests to a point service: V2 GetPoint first, then V1
 * GetPoint only when V2 has no record, then InsertUUID only after V1 answers. Each step runs on a
 * worker thread and reports FINISH or FAILURE to a Handler, which decides the next step on the UI
 * thread. The fields bookNo, isFirstUsingPointV1/V2 and isConvert are written by the workers and
 * read by those handlers. The back key starts an UpdatePoint request under a progress dialog, then
 * onFinish shows either the rating dialog or exit ads, and the exit-ads path can finish the
 * activity.
 */
package apps.free.book.en.thriller.store;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.commons.CommonUtils;
import apps.free.book.en.thriller.commons.ConstStrings;
import apps.free.book.en.thriller.commons.DeviceUtils;
import apps.free.book.en.thriller.commons.FlurryEvent;
import apps.free.book.en.thriller.commons.UtilsFunctions;
import apps.free.book.en.thriller.mailclient.FeedBackMail;
import apps.free.book.en.thriller.mailclient.ShareMailApp;
import apps.free.book.en.thriller.marketing.common.AdsPopupCommon;
import apps.free.book.en.thriller.marketing.common.CommonActivity;
import apps.free.book.en.thriller.marketing.common.CommonParser;
import apps.free.book.en.thriller.marketing.common.GetPointParser;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;
import apps.free.book.en.thriller.marketing.facebook.FacebookActivity;
import apps.free.book.en.thriller.marketing.twitter.TwitterActivity;
import apps.free.book.en.thriller.mybooks.MyBooks;
import apps.free.book.en.thriller.mybooks.ReadBook;
import apps.free.book.en.thriller.mybooks.ReadBookMode2;
import apps.free.book.en.thriller.network.BookMessage;
import apps.free.book.en.thriller.network.MoreApps;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Overrides tryShowPopupAdsBeforeExit, onDestroyMarketingCommon and callUpdatePointTask from
 * CommonActivity, so that class's marketing code can call back into this screen.
 */
public class HomeScreen extends CommonActivity {
	private Context context;
	private ProgressDialog pd;
	/**
	 * Message codes sent with sendEmptyMessage by the worker threads; every handler below switches
	 * on msg.what against these two values.
	 */
	public final int FINISH = 1;
	public final int FAILURE = 0;
	private AdsPopupCommon adsPopupCommon;
	/**
	 * Set by both parse methods: 0 when the service returns no record, otherwise the parser's
	 * bookNo. The most recent parse wins, so hInsertUUID sees the V1 value once the V1 step has
	 * run.
	 */
	private int bookNo = 0;
	private MarketingCommon marketingCommon;
	/**
	 * True when the matching GetPoint call returned resultCount 0, meaning the service has no
	 * record for this device's UUID.
	 */
	private boolean isFirstUsingPointV1 = false;
	private boolean isFirstUsingPointV2 = false;
	/**
	 * Copied from insertUUIDPointV2's argument before its thread starts, so hInsertUUID reads the
	 * value that belongs to that request.
	 */
	private boolean isConvert = false;
	static final String TAG = "admob";

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("AppName", ConstStrings.APP_NAME);		
		FlurryAgent.onEvent("Launch", parameters);	

		// Kept so the anonymous listeners and the AsyncTask below can reach the activity as a
		// Context.
		this.context = this;

		Button btnGridMyBooks = (Button) findViewById(R.id.button_mybooks);
		btnGridMyBooks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent newIntent = new Intent();
				newIntent.setClass(HomeScreen.this, MyBooks.class);
				startActivity(newIntent);
			}
		});

		Button btnGridStore = (Button) findViewById(R.id.button_store);
		btnGridStore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent newIntent = new Intent();
				newIntent.setClass(HomeScreen.this, Store.class);
				startActivity(newIntent);
			}
		});

		Button btnGridInfo = (Button) findViewById(R.id.button_info);
		btnGridInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreen.this);
				// The position of each label must match the case numbers in the switch below,
				// because "which" is the index of the tapped item.
				final CharSequence[] items = {"Show your free books", "Share", "Feedback", "Share Facebook", "Share Twitter", "More Apps"};
				builder.setTitle("Information");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreen.this);
						switch (which) {
						case 0:
							marketingCommon.showYourBooksDialog();
						    break;
						case 1:
							// share mail
							ShareMailApp smail = new ShareMailApp(context);
							smail.sharemailfunction();
							break;
						case 2:
							// feedback mail
							FeedBackMail fmail = new FeedBackMail(context);
							fmail.feedbackfunction();
							break;
						case 3:
							//share facebook
							Log.d("flurry", "ShareClick");
							HashMap<String, String> parameters = new HashMap<String, String>();
							parameters.put("AppName", ConstStrings.APP_NAME);		
							FlurryAgent.onEvent("ShareClick", parameters);					
							Intent intent = new Intent(HomeScreen.this, FacebookActivity.class);
							startActivity(intent);
							break;
						case 4:
							//share twitter
							Log.d("flurry", "ShareClick");
							HashMap<String, String> paras = new HashMap<String, String>();
							paras.put("AppName", ConstStrings.APP_NAME);		
							FlurryAgent.onEvent("ShareClick", paras);							
							Intent intentTW = new Intent(HomeScreen.this, TwitterActivity.class);
							TwitterActivity.isTweet = true;
							startActivity(intentTW);
							break;
						case 5:
							Intent newIntent = new Intent();
							newIntent.setClass(HomeScreen.this, MoreApps.class);
							startActivity(newIntent);

							break;
						default:
							break;
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		Button btnGridLastRead = (Button) findViewById(R.id.button_last_read);
		btnGridLastRead.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Mode 0 opens ReadBook with that book's saved layout, mode 1 opens ReadBookMode2
				// with its own settings, and any other value does nothing.
				if (ConstStrings.READING_MODE == 0) {
					// The cached static id is looked up from storage only when it is null. If the
					// lookup also gives null, the message is shown and the next check skips
					// launching a reader.
					if (ConstStrings.LAST_READ_BOOK_ID == null) {
						ConstStrings.LAST_READ_BOOK_ID = new BookMessage().getLastReadBookID();
						if (ConstStrings.LAST_READ_BOOK_ID == null) {
							showInformation("There is no book downloaded or the last read book was deleted. Go to Online Store to get your books.");
						}
					}
					// Every reading setting travels in the Bundle, so the reader opens at the
					// stored chapter and page with the stored font, colours and speed.
					if (ConstStrings.LAST_READ_BOOK_ID != null) {
						BookMessage lastReadBook = new BookMessage().getObjectById(ConstStrings.LAST_READ_BOOK_ID);
						String bookId = lastReadBook.getId();
						String isLock = lastReadBook.getIsLock();
						Bundle bd = new Bundle();
						bd.putString("BookId", bookId);
						bd.putInt("FontSize", lastReadBook.getFontSize());
						bd.putString("Speed", lastReadBook.getSpeed());
						bd.putString("Color", lastReadBook.getColor());
						bd.putString("BackgroundColor", lastReadBook.getBackgroundColor());
						bd.putInt("CurrentPage", lastReadBook.getCurrPage());
						bd.putInt("CurrentPageCount", lastReadBook.getCurrPageCount());
						bd.putInt("ChapterId", lastReadBook.getIdChapter());
						bd.putString("BookPrise", lastReadBook.getPrise());
						bd.putString("IsLock", isLock);
						Intent i = new Intent(HomeScreen.this, ReadBook.class);
						i.putExtras(bd);
						startActivity(i);
					}
				} else if (ConstStrings.READING_MODE == 1) {
					if (ConstStrings.MODE2_LAST_READ_BOOK_ID == null) {
						ConstStrings.MODE2_LAST_READ_BOOK_ID = new BookMessage().getMode2LastReadBookID();
						if (ConstStrings.MODE2_LAST_READ_BOOK_ID == null) {
							showInformation("There is no book downloaded or the last read book was deleted. Go to Online Store to get your books.");
						}
					}
					// Same pattern as mode 0, but it uses the separate mode-2 last-read id and
					// mode-2 settings, so each mode remembers its own last book.
					if (ConstStrings.MODE2_LAST_READ_BOOK_ID != null) {
						BookMessage book = new BookMessage().getObjectById(ConstStrings.MODE2_LAST_READ_BOOK_ID);
						Bundle bd = new Bundle();
						bd.putString("BookId", book.getId());
						bd.putString("BookTitle", book.getTitle());
						bd.putInt("ChapterId", book.getMode2IdChapter());
						bd.putInt("DayNight", book.getMode2DayNight());
						bd.putString("FontFamily", book.getMode2FontFamily());
						bd.putInt("FontSize", book.getMode2FontSize());
						bd.putString("FontWeight", book.getMode2FontWeight());
						bd.putString("LineSpacing", book.getMode2LineSpacing());
						bd.putString("TextAlignment", book.getMode2TextAlignment());
						bd.putInt("CurrentPosition", book.getMode2CurrentPositionPerMillion());
						Intent intent = new Intent(HomeScreen.this, ReadBookMode2.class);
						intent.putExtras(bd);
						startActivity(intent);
					}
				}
			}
		});
		
		final Button btnPromotion = (Button) findViewById(R.id.btn_promotion);
		btnPromotion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("flurry", "PromoteClick");
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", ConstStrings.APP_NAME);		
				FlurryAgent.onEvent("PromoteClick", parameters);
				marketingCommon.showPromotionDialog();
			}
		});

		/* popupads */
		AdsPopupCommon.activityHome = this;
		AdsPopupCommon.initManyBook();
		adsPopupCommon = new AdsPopupCommon(this);
		adsPopupCommon.getCommon(0);
		adsPopupCommon.doRequestAds();
		AdsPopupCommon.setupShowPopupAds();

		AdsPopupCommon.interstitialAdActivity = this;
		AdsPopupCommon.loadInterstitialAd();
	 	/* promotion, updatePoint */
	 	MarketingCommon.activityHome = this;
	 	marketingCommon = new MarketingCommon(this);
	 	marketingCommon.getCommon();
		MarketingCommon.setupReading10Minutes();
		MarketingCommon.setupRemoveAds();
		MarketingCommon.setupUpdatePoint();
		
		// Starts the V2 -> V1 -> InsertUUID chain. The handlers run later on the UI thread, after
		// onCreate has returned.
		showGetPointV2();

		// The interstitial is shown from the second recorded use onward. A count of 0 or 1 skips
		// it.
		if(MarketingCommon.useAppCount>=2){
			AdsPopupCommon.showInterstitialAd();
		}
		
		if(MarketingCommon.REMAIN_FREE_BOOKS == 0){// gift 1 to 3 books when none are left
	 		// nextInt(3) yields 0 to 2, so the gift is 1 to 3. For example, a draw of 1 gives 2
	 		// books, the balance goes from 0 to 2, and it is saved before the toast announces it.
	 		int giftBooks = new Random().nextInt(3) + 1;
	 		MarketingCommon.REMAIN_FREE_BOOKS += giftBooks;
	 		MarketingCommon.saveRemainFreeBooks();
	 		Toast.makeText(this, "Lucky! We present you "+giftBooks+" books", Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * set the apperance of the tip dialog
	 * 
	 * @param b whether the tips are shown
	 */
	public void setTipsAppearance(boolean b) {
		// The preferences file and the key inside it share the name TIPS_APPEARANCE.
		SharedPreferences mShareRefs_numberbook = getSharedPreferences("TIPS_APPEARANCE", MODE_PRIVATE);
		SharedPreferences.Editor editor = mShareRefs_numberbook.edit();
		editor.putBoolean("TIPS_APPEARANCE", b);
		editor.commit();
	}
	
	
	/**
	 * get the appearance of the tip
	 * @return whether the tips are shown, true by default
	 */
	public boolean getTipsAppearance() {
		boolean b = true;
		SharedPreferences mShareRefs_numberbook = getSharedPreferences("TIPS_APPEARANCE", MODE_PRIVATE);
		// A missing key reads as true, so tips count as enabled until the user clears the box.
		b = mShareRefs_numberbook.getBoolean("TIPS_APPEARANCE", true);
		return b;
	}
	
	/**
	 * Show the tips
	 * @param message the tip text
	 * @param index the position of this tip in the sequence
	 */
	public void ShowTips(String message, final int index){
		// The next tip is chosen from index + 1. Starting at 0 gives temp 1, so Next shows the
		// download tip with index 1. That gives temp 2, so Next shows the reading tip with index
		// 2. That gives temp 3, so Next closes the dialog.
		final int temp = index + 1;
		LayoutInflater factory = LayoutInflater.from(this);
		final View tipsView = factory.inflate(R.layout.tips, null);
		TextView textView = (TextView) tipsView.findViewById(R.id.tips_message);
		textView.setText(message);
		final CheckBox checkBox = (CheckBox) tipsView.findViewById(R.id.tips_appearance);		
		// The box starts from the stored preference, and both buttons write its state back before
		// moving on, so unticking it on any tip is saved.
		if(getTipsAppearance() == true){
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the dialog closes only through Next or Close, and both of those save
		// the checkbox.
		builder.setTitle("Tips").setView(tipsView).setCancelable(false)
		.setPositiveButton("Next", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(checkBox.isChecked()){
					setTipsAppearance(true);
				} else {
					setTipsAppearance(false);
				}
				
				if(temp==1){
					ShowTips("DOWNLOAD BOOK: The books you downloaded are saved on your SD card in the vBooksFree directory. Before reading a book, you have to download that book.", 1);
				} else if(temp==2){
					ShowTips("READING: When you stop reading a book, we will remember which page you were reading and bring you right back to that page the next time you open the book.", 2);
				} else{
					dialog.cancel();
				}
			}
		})
		.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(checkBox.isChecked()){
					setTipsAppearance(true);
				} else {
					setTipsAppearance(false);
				}
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shows a non-cancelable error-style dialog whose only button, Exit, just dismisses it.
	 */
	private void showInformation(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Information");
		builder.setIcon(R.drawable.indicator_input_error);
		builder.setMessage(message).setCancelable(false).setNegativeButton(
		"Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	/* point */
	public URL getUrl(String surl) {
		// Returns null when the string is not a valid URL, after printing the stack trace.
		URL temp = null;
	    try {
	    	temp = new URL(surl);
	     } 
	     catch (MalformedURLException e) {
	    	 e.printStackTrace();
	    }
	     return temp;
	}
	
	public void showGetPointV1() {
		// Network I/O runs off the UI thread, and the result is posted to hGetBookPointV1. Only
		// IOException sends FAILURE. MalformedURLException is caught first, and it, parser errors
		// and SAX errors all fall through to FINISH with the flags unchanged.
		Thread PaserThread = new Thread() {
			public void run() {
				try {
					String mUrl = "http://point.service.example/Services.asmx/GetPoint?";
					mUrl += "idService="+"67";			
					mUrl += "&uuid="+new DeviceUtils(HomeScreen.this).getUUID();
					Log.d("url", mUrl);
					parseGetPointV1(mUrl);
					
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					hGetBookPointV1.sendEmptyMessage(FAILURE);
					// The early return keeps FINISH from being sent after FAILURE.
					return;
				}
				hGetBookPointV1.sendEmptyMessage(FINISH);
				try {
					this.finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		PaserThread.start();
	}
	 
	/**
	 * Created during activity construction with the no-argument Handler constructor, so it is
	 * bound to the main looper and its dialogs run on the UI thread.
	 */
	Handler hGetBookPointV1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH:
				// The flag set by parseGetPointV1 picks the branch. With no V1 record the device
				// is inserted with isConvert false and starts with 5 free books. With a V1 record
				// it is inserted with isConvert true, so hInsertUUID later copies the V1 bookNo
				// into the balance.
				if (isFirstUsingPointV1) {// never point1
					Log.d("url", "call: insertUUIDPointV2(false) // never point1 and never point2");
					insertUUIDPointV2(false);
					MarketingCommon.REMAIN_FREE_BOOKS = 5;
					MarketingCommon.saveRemainFreeBooks();
					marketingCommon.showFirstUseAppDialog(true);
				} else {// using point1
					Log.d("url", "call: insertUUIDPointV2(true) // using point1 and never point2");
					insertUUIDPointV2(true);
				}
				break;
			case FAILURE:
				Log.d("network", "Internet connection failed!");
			}
		}

	};

	/**
	 * Opens the URL, reads it as UTF-8 and SAX-parses it with GetPointParser. The stream is closed
	 * in finally even when parsing throws. Any exception propagates to the calling worker thread,
	 * which picks the handler message.
	 */
	public void parseGetPointV1(String url) throws IOException, ParserConfigurationException, SAXException {
		InputStream inputStream = getUrl(url).openStream();
		Reader reader = new InputStreamReader(inputStream, "UTF-8");		
		InputSource inputSource = new InputSource(reader);
		inputSource.setEncoding("UTF-8"); 
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser saxParser = spf.newSAXParser();
		GetPointParser myXMLHandler = new GetPointParser();
		try {
			saxParser.parse(inputSource, myXMLHandler);
		} finally {
			inputStream.close();
		}
		if(myXMLHandler.resultCount==0 ){// no record for this device yet
			isFirstUsingPointV1 = true;
			bookNo = 0;
		} else {
			isFirstUsingPointV1 = false;
			bookNo = myXMLHandler.bookNo;
		}
		Log.d("isFirstUsingPoint1", String.valueOf(isFirstUsingPointV1));
	}
	
	/**
	 * First step of the startup chain. Its handler decides whether the V1 lookup is needed.
	 */
	public void showGetPointV2() {
		Thread PaserThread = new Thread() {
			public void run() {
				try {
					String mUrl = "http://point.service.example/V2/PointService.asmx/GetPoint?";
					mUrl += "idService="+"1023";			
					mUrl += "&uuid="+new DeviceUtils(HomeScreen.this).getUUID();
					Log.d("url", mUrl);
					parseGetPointV2(mUrl);
					
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					hGetBook.sendEmptyMessage(FAILURE);
					return;
				}
				hGetBook.sendEmptyMessage(FINISH);
				try {
					this.finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		PaserThread.start();
	}
	 
	Handler hGetBook = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH:
				// A missing V2 record leads to the V1 lookup. Otherwise, and only when
				// MarketingCommon.isFirstTime is set, the V2 bookNo becomes the free-book balance.
				// For example, if V2 returns bookNo 7, the balance becomes 7 and is saved.
				if (isFirstUsingPointV2) {// never point2, check point1
					Log.d("url", "call: showGetPointV1() // check point1");
					showGetPointV1();
				} else {
					Log.d("url", "// using point2");
					if(MarketingCommon.isFirstTime){
						MarketingCommon.REMAIN_FREE_BOOKS = bookNo;
						MarketingCommon.saveRemainFreeBooks();
						Log.d("url", "call: showFirstUseAppDialog(false)");
						marketingCommon.showFirstUseAppDialog(false);
					}
				}
				break;
			case FAILURE:
				Log.d("network", "Internet connection failed!");
			}
		}

	};

	/**
	 * Matches parseGetPointV1 but sets the V2 flag. Both methods write the shared bookNo, so the
	 * value a handler reads comes from whichever parse ran last.
	 */
	public void parseGetPointV2(String url) throws IOException, ParserConfigurationException, SAXException {
		InputStream inputStream = getUrl(url).openStream();
		Reader reader = new InputStreamReader(inputStream, "UTF-8");		
		InputSource inputSource = new InputSource(reader);
		inputSource.setEncoding("UTF-8"); 
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser saxParser = spf.newSAXParser();
		GetPointParser myXMLHandler = new GetPointParser();
		try {
			saxParser.parse(inputSource, myXMLHandler);
		} finally {
			inputStream.close();
		}
		if(myXMLHandler.resultCount==0 ){// no record for this device yet
			isFirstUsingPointV2 = true;
			bookNo = 0;
		} else {
			isFirstUsingPointV2 = false;
			bookNo = myXMLHandler.bookNo;
		}
		Log.d("isFirstUsingPoint2", String.valueOf(isFirstUsingPointV2));
	}

	/**
	 * The parameter shadows the field, hence this.isConvert. It is stored before the thread starts
	 * so hInsertUUID can read it on the UI thread.
	 */
	public void insertUUIDPointV2(boolean isConvert) {
		this.isConvert = isConvert;
		Thread PaserThread = new Thread()
		{
			public void run() {
				try 
				{
					String mUrl = "http://point.service.example/V2/PointService.asmx/InsertUUID?";
					// The device name goes through CommonUtils.encode before it is put in the
					// query, while the UUID is appended as returned.
					mUrl +="Name="+ CommonUtils.encode(new DeviceUtils(HomeScreen.this).getDeviceName());
					mUrl +="&uuid="+new DeviceUtils(HomeScreen.this).getUUID();
					mUrl +="&idService="+"1023";
					Log.d("url", mUrl);

					URL url = getUrl(mUrl);

					InputStream inputStream = url.openStream();
					Reader reader = new InputStreamReader(inputStream, "UTF-8");		
					InputSource inputSource = new InputSource(reader);
					inputSource.setEncoding("UTF-8"); 
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser saxParser = spf.newSAXParser();
					CommonParser myXMLHandler = new CommonParser();
					// Whether FINISH or FAILURE is posted depends only on whether an IOException
					// occurs. Parse and SAX errors are printed and still lead to FINISH.
					try {
						saxParser.parse(inputSource, myXMLHandler);
					} finally {
						inputStream.close();
					}
		        } 
		        catch (MalformedURLException e) {
	        		e.printStackTrace();
	        	} catch (ParserConfigurationException e) {
	        		e.printStackTrace();
	        	} catch (SAXException e) {
	        		e.printStackTrace();
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        		hInsertUUID.sendEmptyMessage(FAILURE);
	        		return;
	        	}
		        hInsertUUID.sendEmptyMessage(FINISH);
				try {
					this.finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
		}};
		PaserThread.start();
	}
	 
	Handler hInsertUUID = new Handler() {		 
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
			 case FINISH:
				 // With isConvert true, bookNo (set by the earlier V1 parse) becomes the saved
				 // free-book balance. For a false insert, hGetBookPointV1 has already set the
				 // balance to 5.
				 if (isConvert) {
				 	Log.d("url", "call: showFirstUseAppDialog(false) // isConvert = true");
				 	MarketingCommon.REMAIN_FREE_BOOKS = bookNo;
				 	MarketingCommon.saveRemainFreeBooks();
					marketingCommon.showFirstUseAppDialog(false);
				 }
		 		break;
			 case FAILURE:
				 Log.d("network", "Internet connection failed!");
			 }
	     }
	 };
	 
	/**
	 * Back-key path. The progress dialog is shown on the UI thread before the worker starts, and
	 * hFinish dismisses it whatever the outcome.
	 */
	public void showUpdateBookXML() {
		String waitMessage = "Please wait ...";
		pd = ProgressDialog.show(this, "", waitMessage, true);
		Thread PaserThread = new Thread() 
		{
			public void run() {
				try 
				{
					String mUrl = "http://point.service.example/V2/PointService.asmx/UpdatePoint?";
					mUrl += "idService="+"1023";			
					mUrl += "&uuid="+new DeviceUtils(HomeScreen.this).getUUID();
					// Sends the current local free-book balance as point1, so the service gets the
					// count from this moment.
					mUrl += "&point1="+MarketingCommon.REMAIN_FREE_BOOKS;
					Log.d("url", mUrl);

					URL url = getUrl(mUrl);

					InputStream inputStream = url.openStream();
					Reader reader = new InputStreamReader(inputStream, "UTF-8");		
					InputSource inputSource = new InputSource(reader);
					inputSource.setEncoding("UTF-8"); 
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser saxParser = spf.newSAXParser();
					CommonParser myXMLHandler = new CommonParser();
					try {
						saxParser.parse(inputSource, myXMLHandler);
					} finally {
						inputStream.close();
					}
		        } 
		        catch (MalformedURLException e) {
	        		e.printStackTrace();
	        	} catch (ParserConfigurationException e) {
	        		e.printStackTrace();
	        	} catch (SAXException e) {
	        		e.printStackTrace();
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        		hFinish.sendEmptyMessage(FAILURE);
	        		return;
	        	}
		        hFinish.sendEmptyMessage(FINISH);
				try {
					this.finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
		}};
		PaserThread.start();
	}
	  
	Handler hFinish = new Handler() {		 
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
			 case FINISH:
				 // The dialog is checked before dismissing because it may already be gone. Both
				 // outcomes call onFinish, so exiting still goes ahead when the request fails.
				 if (pd != null && pd.isShowing())
        	 	 {
        	 		 pd.dismiss();
        	 	 }
				 onFinish();
		 		break;
			 case FAILURE:
				 if (pd != null && pd.isShowing())
        	 	 {
        	 		 pd.dismiss();
        	 	 }
				 onFinish();
				 Log.d("network", "Internet connection failed!");
			 }
	     }
	 };
	
	/**
	 * Shows the rating dialog or the exit ads after the points were updated.
	 */
	public void onFinish(){
		// Shows the rating dialog only when the user has not rated and useAppCount % 3 == 2, that
		// is on counts 2, 5, 8 and so on. A count of 4 gives 1 and goes to the exit-ads path. The
		// rating branch does not finish the activity here.
		if (!MarketingCommon.isRated && MarketingCommon.useAppCount%3 == 2) {
			Log.d("flurry", "PopRating");
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("AppName", ConstStrings.APP_NAME);		
			FlurryAgent.onEvent("PopRating", paras);
			marketingCommon.showRatingDialog();
		} else {
			tryShowPopupAdsBeforeExit();
		}
	}
	
	@Override
	public void tryShowPopupAdsBeforeExit() {
		/* popup ads - start */
		AdsPopupCommon.isExitFromHomeActivity = true;
		// Offline, or online with a stored ad still present after moving to the next one, the
		// ready interstitial is tried and the activity finishes. Online with no stored ad, the
		// popup is shown and this method does not finish.
		if (new CommonUtils(this).isOnline()){//if online
			if(!adsPopupCommon.isAdsExistOnDB()){
				adsPopupCommon.showPopupAds();
			} else{
				adsPopupCommon.getNextAdsPopupObjBeforeExit();
				if (!adsPopupCommon.isAdsExistOnDB()) {
					adsPopupCommon.showPopupAds();
				} else {
					if (AdsPopupCommon.isInterstitialAdReady()) {
						AdsPopupCommon.tryShowInterstitialAd(); 
					}
					Log.d("popupads", "onDestroy()/finish()");
					onDestroyMarketingCommon();//finish()
				}
			}
		} else {
			if (AdsPopupCommon.isInterstitialAdReady()) {
				AdsPopupCommon.tryShowInterstitialAd(); 
			}
			Log.d("popupads", "onDestroy()/finish()");
			onDestroyMarketingCommon();//finish()
		}
	}

	@Override
	public void onDestroyMarketingCommon() {
		// Static marketing state is torn down before finish().
		MarketingCommon.onDestroy();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the update-and-exit sequence. super.onKeyDown is not called, and false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showUpdateBookXML();
		}
		return false;
	}
	
	protected void onStart(){
		super.onStart();
		// The session opened here is closed in onStop, so each start and stop pair forms one
		// analytics session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	protected void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	protected void onResume()
	{
		super.onResume();
		// Clears the static parent reference each time this screen comes back to the front.
		MarketingCommon.parent=null;
		Log.d("popupads", "isBackFromStore="+AdsPopupCommon.isBackFromStore);
		if (AdsPopupCommon.isBackFromStore) {
			AdsPopupCommon.isBackFromStore = false;
			// After returning from the store, the interstitial is shown only when COUNT_SECONDS is
			// over 300. A value of 301 shows it and 300 does not, and the flag is reset either
			// way.
			if (AdsPopupCommon.COUNT_SECONDS > 300) {
				Log.d("interstitial", "loadAd");
				AdsPopupCommon.showInterstitialAd(); 
			}
		}else{
			AdsPopupCommon.isBackFromStore = false;
		}
	}

	@Override
	public void callUpdatePointTask() {
		// Runs the same UpdatePoint request as showUpdateBookXML, but with no progress dialog, no
		// handler and no exit afterwards.
		new updatePointRegularly().execute();
	}
	
    public class updatePointRegularly extends AsyncTask<String, String, String>{    
        @Override
        protected String doInBackground(String... params) {
        	// Skips the request when offline. Any exception, network or parse, is printed and
        	// dropped, and the task always returns null.
        	if ((new UtilsFunctions(context)).isOnline()) {
	    		try {
	    			String mUrl = "http://point.service.example/V2/PointService.asmx/UpdatePoint?";
					mUrl += "idService="+"1023";			
					mUrl += "&uuid="+new DeviceUtils(HomeScreen.this).getUUID();
					mUrl += "&point1="+MarketingCommon.REMAIN_FREE_BOOKS;
					Log.d("url", mUrl);

					URL url = getUrl(mUrl);

					InputStream inputStream = url.openStream();
					Reader reader = new InputStreamReader(inputStream, "UTF-8");		
					InputSource inputSource = new InputSource(reader);
					inputSource.setEncoding("UTF-8"); 
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser saxParser = spf.newSAXParser();
					CommonParser myXMLHandler = new CommonParser();
					try {
						saxParser.parse(inputSource, myXMLHandler);
					} finally {
						inputStream.close();
					}
	        	} catch(Exception e) {
	        		e.printStackTrace();
		        }
        	}
        	return null;
        }
    }
    
   	/**
   	 * Loads a banner unless ads are removed, in which case the view is disabled and set to GONE so
   	 * it takes no layout space.
   	 */
   	public void loadAd() {
   		AdView adView = (AdView) this.findViewById(R.id.adView);
   		if (!MarketingCommon.isAdsRemoved) {
   			adView.setEnabled(true);
   	   		adView.setVisibility(View.VISIBLE);
   	   		// Each callback logs a Flurry event with the default parameters, then calls the
   	   		// superclass method.
   	   		adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					FlurryAgent.logEvent("banner_Loaded", FlurryEvent.defaultParams());
					super.onAdLoaded();
				}

				@Override
				public void onAdClosed() {
					FlurryAgent.logEvent("banner_Closed", FlurryEvent.defaultParams());
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					FlurryAgent.logEvent("banner_LoadFaild", FlurryEvent.defaultParams());
					super.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onAdLeftApplication() {
					FlurryAgent.logEvent("banner_LeftApplication", FlurryEvent.defaultParams());
					super.onAdLeftApplication();
				}

				@Override
				public void onAdOpened() {
					FlurryAgent.logEvent("banner_Opened", FlurryEvent.defaultParams());
					super.onAdOpened();
				}
   	   			
   	   		});
   	   		// The request marks the emulator as a test device.
   	   		AdRequest adRequest = new AdRequest.Builder()
			  .addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR)
		      .build();
   	   	    adView.loadAd(adRequest);
   		} else {
   			adView.setEnabled(false);
   	   		adView.setVisibility(View.GONE);
   		}
   	}
}
