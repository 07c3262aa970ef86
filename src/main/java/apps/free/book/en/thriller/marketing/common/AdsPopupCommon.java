/*
 * Fetches promotion ads from an ad server one page at a time, keeps them in static state shared by
 * every instance, and shows them as text dialogs, image screens or Google Mobile Ads interstitials
 * on a timer. getCommon resets that state. doRequestAds then starts a chain: RequestAds parses one
 * XML page into ListAdsPopupObj, and LoadAdsMedia moves the FROM/TO window and requests the next
 * page, until a page comes back empty or fails. A local AdsPopupDB records impressions and clicks,
 * and getNextAdsPopupObj skips recorded ads, widening the query or clearing records once none are
 * left. A repeating alarm broadcast grows COUNT_SECONDS, and showing any popup resets it, so
 * interstitials appear only after SHOW_POPUP_ADS_SECONDS have passed.
 */
package apps.free.book.en.thriller.marketing.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import apps.free.book.en.thriller.commons.CommonUtils;
import apps.free.book.en.thriller.store.HomeScreen;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Instance methods use the Activity given to the constructor for dialogs, database access and
 * launching screens. Ad lists, paging position and timers live in static fields, so every instance
 * sees the same ads.
 */
public class AdsPopupCommon 
{
	public static final String CATEGORY_ID = "3";
	public static final String PLATFORM_ID = "2";
	public static final String STORE_ID = "1";
	public static final String APP_ID = "714"; // Thriller
	
	/**
	 * Set by getCommon and compared with the first two characters of each promotion text's
	 * languageCode.
	 */
	public static String LANGUAGE = "";
	public static String PACKAGE_NAME = "apps.free.book.en.thriller";
	public static String ALERT_TITLE = "Notice";
	
	/**
	 * The ad being shown or about to be shown; impression, click and image-path code all read its
	 * adsId.
	 */
	public static AdsPopupObject mAdsPopupObj = null;
	/**
	 * Replaced by getCommon with an instance bound to activityHome; the alarm receiver uses it to
	 * refresh ads.
	 */
	public static AdsPopupCommon adsPopupCommon = null;
	/**
	 * Appended from RequestAds on a background thread and read on the UI thread, hence the
	 * synchronized wrapper.
	 */
	public static List<AdsPopupObject> ListAdsPopupObj = Collections.synchronizedList(new ArrayList<AdsPopupObject>());
	/**
	 * Holds only the most recent page; whether it is empty decides if the paging chain goes on.
	 */
	public static List<AdsPopupObject> tempListAdsPopupObj = new ArrayList<AdsPopupObject>();
    public static CommonActivity activityHome;
	/**
	 * Set when the server answers "disable". While true, doRequestAds does nothing until getCommon
	 * clears it.
	 */
	public static boolean isAppDisable = false;
	public static boolean isBackFromStore = false;
	public static boolean isBackFromReadBook = false;
	/**
	 * When true, closing a text popup, or reaching an ad with an empty isMedia, tears down
	 * marketing and finishes activityHome.
	 */
	public static boolean isExitFromHomeActivity = false;
	public static HomeScreen interstitialAdActivity;	
	
	public static void initManyBook()
	{
		isBackFromStore = false;
		isBackFromReadBook = false;
		isExitFromHomeActivity = false;
	}
	
	/**
	 * The %d placeholders take FROM and TO. The standard URL filters by categoryID=3, while
	 * RequestAdsUrlAll leaves the category out.
	 */
	public static String RequestAdsUrlStandard = "http://adserver.example/adspopup.asmx/RequestAds?from=%d&to=%d&platformID=2&storeID=1&categoryID=3&idapp=" + APP_ID;
	public static String RequestAdsUrlAll      = "http://adserver.example/adspopup.asmx/RequestAds?from=%d&to=%d&platformID=2&storeID=1&idapp=" + APP_ID;
	
	/**
	 * Page size; after the first page FROM=10 and TO=20, after the second FROM=20 and TO=30.
	 */
	public static int STEP = 10;
	public static int FROM = 0;
	public static int TO   = STEP;
	public static int CUR_INDEX = 0;
	
	/**
	 * Request stage: 0 uses the standard URL, 1 the all-categories URL after switchUrl, and 2 a
	 * reload through getCommon(2). getNextAdsPopupObj steps through these stages when no unseen ad
	 * remains.
	 */
	public static int getAllAds = 0;
	
	/**
	 * Empty until getCommon or switchUrl picks a template, so one of them must run before
	 * doRequestAds.
	 */
	public static String RequestAdsUrl = "";

	public static String InsertImpressionUrl = "http://adserver.example/adspopup.asmx/InsertImpression?idapp=" + APP_ID + "&idads=";
	public static String UpdateClickUrl      = "http://adserver.example/adspopup.asmx/UpdateClick?idapp=" + APP_ID + "&idads=";
	
	/**
	 * Once LoadAdsMedia starts a download this stays true, so later pages download nothing more.
	 * Only getCommon clears it; switchUrl does not.
	 */
	public static boolean isFirstDownloadImage = false;

	public static final long SHOW_POPUP_ADS_SECONDS = 300;
	/**
	 * Starts equal to SHOW_POPUP_ADS_SECONDS, so one alarm tick (305 > 300) already lets
	 * tryShowInterstitialAd fire.
	 */
	public static long COUNT_SECONDS = SHOW_POPUP_ADS_SECONDS;
	
	/**
	 * Seconds spent in the background; any tick that finds the app in the foreground resets it.
	 */
	public static long COUNT_SECONDS_INACTIVE_MODE = 0;
	
	public static AlarmManager alarmManagerShowPopupAds;
	public static PendingIntent pendingIntentShowPopupAds;
	public static BroadcastReceiver broadcastReceiverShowPopupAds;
	/**
	 * Each alarm tick adds REPEAT_COUNT_MILLIS/1000 = 5 seconds to the counters.
	 */
	public static final long REPEAT_COUNT_MILLIS = 5000;

	public static final long POPUPADS_READBOOK_DELAY_TIME  = 420000; // 7 minutes
	public static final long POPUPADS_READBOOK_PERIOD_TIME = 420000; // 7 minutes

    private static InterstitialAd interstitialAd;
	
	String TAG = "popupads";
	
	private Activity activity;
	public AdsPopupCommon(Activity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Resets paging, lists, the current ad, the disable flag and the URL, and stores status as the
	 * request stage. It reads activityHome, so that field must be set first.
	 */
	public void getCommon(int status)
	{
		isAppDisable = false;
        adsPopupCommon = new AdsPopupCommon(activityHome);
		ALERT_TITLE = "Notice";
		PACKAGE_NAME = activityHome.getApplicationContext().getPackageName();
		LANGUAGE = Locale.getDefault().getLanguage();
		Log.d(TAG, "language: " + LANGUAGE);
		FROM = 0;
		TO   = STEP;
		CUR_INDEX = 0;
		mAdsPopupObj = new AdsPopupObject();
		ListAdsPopupObj = Collections.synchronizedList(new ArrayList<AdsPopupObject>());
		tempListAdsPopupObj = new ArrayList<AdsPopupObject>();
		getAllAds = status;
		RequestAdsUrl = RequestAdsUrlStandard;
		isFirstDownloadImage = false;
	}
	
	/**
	 * Same reset as getCommon but at stage 1 with the all-categories URL; LANGUAGE, isAppDisable
	 * and isFirstDownloadImage are kept.
	 */
	public void switchUrl()
	{
		FROM = 0;
		TO   = STEP;
		CUR_INDEX = 0;
		mAdsPopupObj = new AdsPopupObject();
		ListAdsPopupObj = Collections.synchronizedList(new ArrayList<AdsPopupObject>());
		tempListAdsPopupObj = new ArrayList<AdsPopupObject>();
		getAllAds = 1;
		RequestAdsUrl = RequestAdsUrlAll;
	}
	
	/**
	 * Requests a single page; later pages are requested by LoadAdsMedia.onPostExecute.
	 */
	public void doRequestAds()
	{
		if (!isAppDisable)
			new RequestAds().execute("");
	}
	
	public void doInsertImpression()
	{
		new InsertImpression().execute("");
	}
	
	public void doUpdateClick()
	{
		new UpdateClick().execute("");
	}
	
	public void doLoadAdsMedia()
	{
		new LoadAdsMedia().execute("");
	}
	
	private class RequestAds extends AsyncTask<String, String, String> 
	{ 
		@Override
		protected String doInBackground(String... params) 
		{
			// When offline nothing is fetched, the page list stays empty and onPostExecute ends
			// the chain.
			boolean online = new CommonUtils(activity).isOnline();
			tempListAdsPopupObj = new ArrayList<AdsPopupObject>(); // a failed page ends the paging
			InputStream inputStream = null;
			try
			{
				if (online)
				{
					String requestAdsUrl = String.format(RequestAdsUrl, FROM, TO);
					Log.d(TAG, "Url: " + requestAdsUrl); 
					// getUrl gives null for a malformed URL; openStream then throws a
					// NullPointerException, which the catch below absorbs.
					URL url = getUrl(requestAdsUrl);
					inputStream = url.openStream();
					Reader reader = new InputStreamReader(inputStream,"UTF-8");
	    			InputSource is = new InputSource(reader);
	    			is.setEncoding("UTF-8");

		    		SAXParserFactory spf = SAXParserFactory.newInstance();  
		    		SAXParser sp = spf.newSAXParser();  
		    		AdsPopupRequestParser parser = new AdsPopupRequestParser();
		    		sp.parse(is, parser); 
		    		
		    		// The flag is decided again for each page, and the page's ads are still
		    		// appended below.
		    		if (parser.message.equalsIgnoreCase("disable")){
		    			isAppDisable = true;
		    		}
		    		else {
		    			isAppDisable = false;
		    		}
		    		Log.d("popupads", "isAppDisable=" + isAppDisable);
		    
		    		tempListAdsPopupObj = parser.ListAdsPopupObj;

		    		// Pages accumulate, so the list grows by up to STEP ads per round.
		    		ListAdsPopupObj.addAll(tempListAdsPopupObj);
		    		Log.d(TAG, "Request Ads: " + parser.ListAdsPopupObj.size() + "/" + ListAdsPopupObj.size());
				}	    			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (Exception ex) {
				}
			}
			 
			return null; 
		} 

		protected void onPostExecute(String result)
		{
			// A non-empty page continues the chain. The current ad is reset to the entry at
			// CUR_INDEX, which is the first ad while paging runs from zero.
			if(tempListAdsPopupObj.size() > 0)
			{
				doLoadAdsMedia();
				mAdsPopupObj = ListAdsPopupObj.get(CUR_INDEX);
			}
		} 
	}
	
	/**
	 * Starts at most one image download between getCommon resets, then moves the window forward.
	 */
	private class LoadAdsMedia extends AsyncTask<String, String, String> 
	{ 
		@Override
		protected String doInBackground(String... params) 
		{
			if (!isFirstDownloadImage)
			{
				for (int i = 0; i < tempListAdsPopupObj.size(); i++)
				{
					AdsPopupObject obj = tempListAdsPopupObj.get(i);
					// Matches "True" with case here, while showPopupAds ignores case.
					if ("True".equals(obj.isMedia))
					{
						if (!isAdsExistOnDB(obj.adsId))
						{
							isFirstDownloadImage = true;
							new AdsPopupDownloadImage(obj.mediaURL, obj.adsId).execute("");
							break;
						}
					}				
				}
			}
			
			return null; 
		}
		
		protected void onPostExecute(String result)
		{
			if(tempListAdsPopupObj.size() > 0)
			{
				// Moves the window, so 0–10 becomes 10–20, then requests again. If the page just
				// parsed set isAppDisable, doRequestAds skips the request and the chain stops.
				FROM += STEP;
				TO += STEP;
				doRequestAds();
			}
		}
	}
	
	/**
	 * Reports that the current ad was shown. Only the exact reply in message stores the ad
	 * locally, and from then on isAdsExistOnDB treats it as seen.
	 */
	private class InsertImpression extends AsyncTask<String, String, String> 
	{ 
		String message = "Insert successful!";
		boolean beDone = false;
		@Override
		protected String doInBackground(String... params) 
		{
			InputStream inputStream = null;
			try
			{
					// There is no online check here; a network error lands in the catch and leaves
					// beDone false, so nothing is stored.
					String url = InsertImpressionUrl + mAdsPopupObj.adsId;
					Log.d(TAG, "Url: " + url); 
					URL u = getUrl(url);
					inputStream = u.openStream();
					Reader reader = new InputStreamReader(inputStream,"UTF-8");
	    			InputSource is = new InputSource(reader);
	    			is.setEncoding("UTF-8");

		    		SAXParserFactory spf = SAXParserFactory.newInstance();  
		    		SAXParser sp = spf.newSAXParser();  
		    		AdsPopupCommonParser parser = new AdsPopupCommonParser();
		    		sp.parse(is, parser);
		    		
		    		if (message.equals(parser.message))
		    			beDone = true;
		    		else
		    			beDone = false;
		    		
		    		Log.d(TAG, "Insert Impression: " + parser.message);
			}
			catch (Exception e)
			{
				beDone = false;
				e.printStackTrace();
			}
			finally
			{
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (Exception ex) {
				}
			}
			 
			return null; 
		}
		
		protected void onPostExecute(String result)
		{
			if (beDone)
			{
				// Insert Ads
				AdsPopupDB mDB = new AdsPopupDB(activity);
				{
					mDB.open();
					// Stores the ad with the current system time.
					mDB.insertAds(mAdsPopupObj.adsId, mAdsPopupObj.adsName, CommonUtils.getSysDateTime());
					mDB.close();
				}
			}
		}
	}
	
	/**
	 * Same request and reply check as InsertImpression, but on success it marks the ad as clicked
	 * in the local table.
	 */
	private class UpdateClick extends AsyncTask<String, String, String> 
	{ 
		String message = "Insert successful!";
		boolean beDone = false;
		@Override
		protected String doInBackground(String... params) 
		{
			InputStream inputStream = null;
			try
			{
					String url = UpdateClickUrl + mAdsPopupObj.adsId;
					Log.d(TAG, "Url: " + url); 
					URL u = getUrl(url);
					inputStream = u.openStream();
					Reader reader = new InputStreamReader(inputStream,"UTF-8");
	    			InputSource is = new InputSource(reader);
	    			is.setEncoding("UTF-8");

		    		SAXParserFactory spf = SAXParserFactory.newInstance();  
		    		SAXParser sp = spf.newSAXParser();  
		    		AdsPopupCommonParser parser = new AdsPopupCommonParser();
		    		sp.parse(is, parser);
		    		
		    		if (message.equals(parser.message))
		    			beDone = true;
		    		else
		    			beDone = false;
		    		
		    		Log.d(TAG, "Update Click: " + parser.message);
			}
			catch (Exception e)
			{
				beDone = false;
				e.printStackTrace();
			}
			finally
			{
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (Exception ex) {
				}
			}
			 
			return null; 
		}
		
		protected void onPostExecute(String result)
		{
			if (beDone)
			{
				// Update Ads
				AdsPopupDB mDB = new AdsPopupDB(activity);
				{
					mDB.open();
					mDB.updateAdsClicked(mAdsPopupObj.adsId);
					mDB.close();
				}
			}
		}
	}
	
	private boolean isImageExist()
	{		
		// For adsId 42 and a mediaURL ending in "/banner.png", this checks "<external
		// storage>/vBooksFree/Thriller/AdsPopup/42/banner.png". Media URLs of ten characters or
		// fewer fall back to a fixed file name.
		String directoryPath = Environment.getExternalStorageDirectory().toString() + "/vBooksFree/Thriller" + "/AdsPopup/" + mAdsPopupObj.adsId;
		String fileName = "abcxyz123.png";
		if (mAdsPopupObj.mediaURL.length() > 10)
			fileName = mAdsPopupObj.mediaURL.substring(mAdsPopupObj.mediaURL.lastIndexOf("/") + 1);
		File f = new File(directoryPath + "/" + fileName);
		
		if (f.exists()) {
			Log.d(TAG, "Exist: " + directoryPath + "/" + fileName);
			return true;
		}
		else {		
			Log.d(TAG, "Not Exist: " + directoryPath + "/" + fileName);
			return false;
		}		
	}
	
	/**
	 * With isMedia "True" in any case and the image on disk, the image screen opens. "True"
	 * without the file, or "False", gives the text dialog. An empty value shows nothing and only
	 * handles exit, and any other value does nothing.
	 */
	public void showPopupAds()
	{
		if("True".equalsIgnoreCase(mAdsPopupObj.isMedia)) {
			if (isImageExist()) {
				showPopupAdsImage();
			}
			else {
				showPopupAdsText();
			}
		}
		else {
			if("False".equalsIgnoreCase(mAdsPopupObj.isMedia)) {
				showPopupAdsText();
			} else if("".equalsIgnoreCase(mAdsPopupObj.isMedia)) {
				if (isExitFromHomeActivity) {
					Log.d("popupads", "onDestroy()/finish()");
                    MarketingCommon.onDestroy();
                    activityHome.finish();
                }
			}
		}
	}
	
	public void showPopupAdsText()
	{
		// Resetting restarts the interval that tryShowInterstitialAd waits for; the next unseen
		// image is fetched while this ad is showing.
		COUNT_SECONDS = 0;
		tryDownloadNextImage();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(mAdsPopupObj.adsName);
		// Prefer the promotion text matching the device language
		String msg = mAdsPopupObj.listAdsPopupPromotionTextObject.get(0).text;
		for (int i = 0; i < mAdsPopupObj.listAdsPopupPromotionTextObject.size(); i++)
		{
			// LANGUAGE "fr" matches languageCode "fr-FR". Codes shorter than two characters are
			// skipped, and with no match the first text stays.
			if (mAdsPopupObj.listAdsPopupPromotionTextObject.get(i).languageCode.length() >= 2 &&
					LANGUAGE.equalsIgnoreCase(mAdsPopupObj.listAdsPopupPromotionTextObject.get(i).languageCode.substring(0, 2)))
			{
				msg = mAdsPopupObj.listAdsPopupPromotionTextObject.get(i).text;
				break;
			}
		}
		Log.d(TAG, LANGUAGE + ":" + msg);
		
		builder.setMessage(msg);
		// Not cancelable, so the back key cannot dismiss it and the user must press a button.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int which) 
			{
					try
					{
						// The click is reported before the link opens. If no app can open adsURL,
						// the exception is caught and the exit check below still runs.
						doUpdateClick();
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mAdsPopupObj.adsURL)));							
					}
					catch (ActivityNotFoundException anfe)
					{
						anfe.printStackTrace();
					}
						
					if (isExitFromHomeActivity) {
						Log.d("popupads", "onDestroy()/finish()");
                        MarketingCommon.onDestroy();
                        activityHome.finish();
                    }
				}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
		        public void onClick(DialogInterface dialog, int id) 
		        {
		        	dialog.cancel();
		        	
		        	if (isExitFromHomeActivity) {
		        		Log.d("popupads", "onDestroy()/finish()");
                        MarketingCommon.onDestroy();
                        activityHome.finish();
                    }
		        }
		    });
		
		AlertDialog dialog = builder.create();
		dialog.show();
		
		// Reported after the dialog shows; on success the ad is recorded and will be skipped
		// later.
		doInsertImpression();
		
        final Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        final Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnNegative.setVisibility(View.GONE);
        
        // Show the Cancel button only after 3 seconds
        new CountDownTimer(3000, 1000) 
		{
			public void onTick(long millisUntilFinished)
			{
			}
	         
			public void onFinish()
			{
				btnNegative.setVisibility(View.VISIBLE);
			}
		}.start();
	}
	
	public void showPopupAdsImage()
	{
		COUNT_SECONDS = 0;
		tryDownloadNextImage();
		Intent i = new Intent(activity, AdsPopupImageActivity.class);
		activity.startActivity(i);
	}
	
	/**
	 * Opens and closes the database on each call, checking the current ad's adsId.
	 */
	public boolean isAdsExistOnDB()
	{
		AdsPopupDB mDB = new AdsPopupDB(activity);
		{
			mDB.open();
			boolean is = mDB.isExist(mAdsPopupObj.adsId);
			mDB.close();
			
			return is;
		}
	}
	public boolean isAdsClicked()
	{
		AdsPopupDB mDB = new AdsPopupDB(activity);
		{
			mDB.open();
			boolean is = mDB.isAdsClicked(mAdsPopupObj.adsId);
			mDB.close();
			
			return is;
		}
	}
	/**
	 * Moves CUR_INDEX to the first later ad with no local record. If there is none, it reloads at
	 * a wider stage, or at the last stage clears the records and starts over.
	 */
	public void getNextAdsPopupObj()
	{
		int hold = CUR_INDEX;
		for (int i = CUR_INDEX+1; i < ListAdsPopupObj.size(); i++)
		{
			// Reassigned on every scanned entry, so a full miss leaves the last entry here until
			// the branch below replaces it.
			mAdsPopupObj = ListAdsPopupObj.get(i);
			if (!isAdsExistOnDB())
			{
				CUR_INDEX = i;
				break;
			}
		}
		
		// No unseen ad was found. With CUR_INDEX 2, five ads, and ads 3 and 4 already recorded,
		// CUR_INDEX stays 2.
		if (CUR_INDEX == hold)
		{
			// Stage 0 retries from the first page with every category.
			if (getAllAds == 0)
			{
				switchUrl();
				doRequestAds();
			}
			else if (getAllAds == 1)
			{
				// Reload Ads
				getCommon(2);
				doRequestAds();
			}
			else
			{
				// Forget ads that were not clicked
				AdsPopupDB mDB = new AdsPopupDB(activityHome);
				{
					mDB.open();
					// Runs the two table updates in this order before restarting; ads no longer in
					// the table count as unseen again.
					mDB.deleteAdsNotClicked();
					mDB.convertToAdsNotClicked();
					mDB.close();
				}
				
				// Start again from the first ad
				CUR_INDEX = 0;
				if (ListAdsPopupObj.size() > 0)
					mAdsPopupObj = ListAdsPopupObj.get(0);
			}
		}
	}
	/**
	 * Moves only on a hit, with no reload or reset, so if nothing unseen remains the current ad
	 * stays selected.
	 */
	public void getNextAdsPopupObjBeforeExit()
	{
		for (int i = CUR_INDEX+1; i < ListAdsPopupObj.size(); i++)
		{
			AdsPopupObject obj = ListAdsPopupObj.get(i);
			if (!isAdsExistOnDB(obj.adsId))
			{
				mAdsPopupObj = obj;
				CUR_INDEX = i;
				break;
			}
		}
	}
	
	public boolean isAdsExistOnDB(String adsId)
	{
		AdsPopupDB mDB = new AdsPopupDB(activity);
		{
			mDB.open();
			boolean is = mDB.isExist(adsId);
			mDB.close();
			
			return is;
		}
	}
	/**
	 * Prefetches the image of the first later media ad with no local record; unlike LoadAdsMedia
	 * it ignores isFirstDownloadImage.
	 */
	public void tryDownloadNextImage()
	{
		for (int i = CUR_INDEX+1; i < ListAdsPopupObj.size(); i++)
		{
			AdsPopupObject obj = ListAdsPopupObj.get(i);
			if ("True".equals(obj.isMedia))
			{
				if (!isAdsExistOnDB(obj.adsId))
				{
					new AdsPopupDownloadImage(obj.mediaURL, obj.adsId).execute("");
					break;
				}
			}
		}
	}
	// Returns null for a malformed URL
	private URL getUrl(String inUrl)
	{
		URL temp = null; 
		try
		{
			temp = new URL(inUrl);
		}
		catch (MalformedURLException e)
		{
		}
		return temp;
	}
	// Counts elapsed seconds for showing popup ads
	public static void setupShowPopupAds() 
	{
		// Runs on each alarm broadcast, every five seconds after the first one.
		broadcastReceiverShowPopupAds = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				COUNT_SECONDS = COUNT_SECONDS + (REPEAT_COUNT_MILLIS/1000);
				// Capped at one hour of counted time.
				if (COUNT_SECONDS > 3600)
					COUNT_SECONDS = 3600;
				
				if (MarketingCommon.isAppOnForeGround) {
					COUNT_SECONDS_INACTIVE_MODE = 0;
				}
				else {
					// The check below needs more than 3600, so it takes 721 background ticks,
					// about 3605 seconds, to trigger a reload.
					COUNT_SECONDS_INACTIVE_MODE = COUNT_SECONDS_INACTIVE_MODE + (REPEAT_COUNT_MILLIS/1000);
					
					if (COUNT_SECONDS_INACTIVE_MODE > 3600) { // In background for more than 1 hour => getCommon() => RequestAds()
						COUNT_SECONDS_INACTIVE_MODE = 0;
						// Uses the static instance, so getCommon must have run at least once
						// before the first tick.
						adsPopupCommon.getCommon(0);
						adsPopupCommon.doRequestAds();
					}
				}
			}
		};
		/* Register the receiver */
        activityHome.registerReceiver(broadcastReceiverShowPopupAds, new IntentFilter(PACKAGE_NAME + ".show_popup_ads_intent"));
        
        /* Define an intent to broadcast */
        pendingIntentShowPopupAds = PendingIntent.getBroadcast(activityHome, 0, new Intent(PACKAGE_NAME + ".show_popup_ads_intent"), 0);
        // The broadcast action is PACKAGE_NAME plus a fixed suffix, matching the filter registered
        // above. The first tick comes 10 seconds after setup, then one every REPEAT_COUNT_MILLIS,
        // and RTC_WAKEUP wakes the device for each tick.
        alarmManagerShowPopupAds = (AlarmManager)activityHome.getSystemService(Context.ALARM_SERVICE);
        alarmManagerShowPopupAds.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000, REPEAT_COUNT_MILLIS, pendingIntentShowPopupAds);
	}
	
	/**
	 * Pairs with one setupShowPopupAds call, since it cancels and unregisters the objects that
	 * call created before clearing the fields.
	 */
	public static void onDestroyShowPopupAds() 
	{
		alarmManagerShowPopupAds.cancel(pendingIntentShowPopupAds);
        activityHome.unregisterReceiver(broadcastReceiverShowPopupAds);
        pendingIntentShowPopupAds = null;
        alarmManagerShowPopupAds = null;
        broadcastReceiverShowPopupAds = null;
	}
    /**
     * Builds a new interstitial for interstitialAdActivity on each call, which must already be
     * set; the request treats the emulator as a test device.
     */
    public static void loadInterstitialAd()
    {
    	interstitialAd = new InterstitialAd(interstitialAdActivity);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adRequest = new AdRequest.Builder()
    	    .addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR)
    	    .build();
		interstitialAd.loadAd(adRequest);
    }
    
    /**
     * A loaded ad is shown, and a fresh one is loaded three seconds later for next time. Otherwise
     * it loads and calls itself again after five seconds, repeating until an ad is loaded.
     */
    public static void showInterstitialAd() 
    {
    	if (isInterstitialAdReady())
    	{
    		interstitialAd.show();
    		new CountDownTimer(3000, 1000) 
			{
				public void onTick(long millisUntilFinished)
				{
				}
		         
				public void onFinish()
				{
					Runnable r = 
						new Runnable() {
					 		@Override 
					    	public void run()
					 		{
								loadInterstitialAd();
							}
			    		};
					r.run();
				}
			}.start();
    	}
    	else
    	{
    		loadInterstitialAd();
    		new CountDownTimer(5000, 1000) 
			{
				public void onTick(long millisUntilFinished)
				{
				}
		         
				public void onFinish()
				{
					Runnable r = 
						new Runnable() {
					 		@Override 
					    	public void run()
					 		{
								showInterstitialAd();
							}
			    		};
					r.run();
				}
			}.start();
    	}
    }
    
    /**
     * interstitialAd starts null, so loadInterstitialAd must have run first.
     */
    public static boolean isInterstitialAdReady() 
    {
    	return interstitialAd.isLoaded();
    }	
	
	/**
	 * With five-second ticks after a reset, the 61st tick (305 > 300) is the first that allows a
	 * show.
	 */
	public static void tryShowInterstitialAd()
	{
		Log.d("popupads", "COUNT_SECONDS=" + AdsPopupCommon.COUNT_SECONDS);
		if (COUNT_SECONDS > SHOW_POPUP_ADS_SECONDS)
		{
			COUNT_SECONDS = 0;
			showInterstitialAd();
		}					
	}
}
