/*
 * Keeps the app's marketing state in static fields and stores it in the default shared
 * preferences, with every key prefixed by PACKAGE_NAME. That state covers first and second run
 * flags, a launch count, rating status and a balance of free books. getCommon runs at startup to
 * load that state, and instance methods show dialogs through the wrapped activity. The static
 * methods rely on activityHome being set, because they use it for preferences, for receiver
 * registration and for the alarm service. Three setup methods each register a receiver and build a
 * broadcast PendingIntent that carries a per-process random token. Two of them also schedule a
 * repeating alarm, and onDestroy tears all three down.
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
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import apps.free.book.en.thriller.commons.ConstStrings;
import apps.free.book.en.thriller.mybooks.ParentActivity;

import com.flurry.android.FlurryAgent;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class MarketingCommon {
	private Activity activity;
	public static final String STORE_LINK = "http://play.google.com/store/apps/details?id=";
	public static final String PROMOTION_TEXT = "An awesome app! A lot of interesting books. Recommendation for U.";
	/**
	 * 600 * 1000 = 600000 ms, which is ten minutes; this is the repeat interval of the reading
	 * alarm. The field is not final, so it is read whenever setupReading10Minutes schedules.
	 */
	public static long TEN_MINUTE_MILLIS = 600*1000L;
	public static final String ID_SERVICE_POINT1 = "67";
	public static final String ID_SERVICE_POINT2 = "1023";
	/**
	 * Book counts used in dialog text or added to REMAIN_FREE_BOOKS: RATING_FREE_BOOKS when the
	 * rating dialog's OK is pressed, and AT_LEAST_10_MINUTE_FREE_BOOKS on each rewarded reading
	 * alarm.
	 */
	public static final int FIRST_USE_FREE_BOOKS = 5;
	public static final int CLICK_BANNER_FREE_BOOKS = 1;
	public static final int AT_LEAST_10_MINUTE_FREE_BOOKS = 1;
	public static final int RATING_FREE_BOOKS = 3;
	public static final int SHARE_SOCIAL_NETWORK_FREE_BOOKS = 1;
	public static final int CLICK_BANNER_REMOVE_ADS_MINUTES = 2;
	public static String PACKAGE_NAME = "apps.free.book.en.thriller";
	public static String ALERT_TITLE = "Notice";
	public static boolean isFirstTime = false;
	public static boolean isSecondTime = false;
	public static boolean isRated = false;
	public static boolean isAdsRemoved = false;
	/**
	 * getCommon sets this to true; the first reading alarm that finds the screen on and the app in
	 * front clears it instead of paying a reward.
	 */
	public static boolean isStartApp = false;
	public static boolean isAppOnForeGround = true;
	/**
	 * In-memory balance of books. saveRemainFreeBooks must be called after each change, or the
	 * change is lost once getCommon reloads the stored value on a later run.
	 */
	public static int REMAIN_FREE_BOOKS = 0;
	public static int useAppCount = 0;
	/**
	 * Context for static preference writes, receiver registration, system services and callbacks
	 * from dialogs and receivers; it must be non-null before any of those run.
	 */
	public static CommonActivity activityHome;
	/**
	 * May be null; the remove-ads receiver checks it before reloading an ad.
	 */
	public static ParentActivity parent;
	public static final String[] GOAL_MAIL_FEEDBACK = new String[] { "feedback@books.example"};
	public static String DOWNLOAD_APP_LINK = "";
	public static AlarmManager alarmManager10Minutes;
	public static AlarmManager alarmManagerRemoveAds;
	public static AlarmManager alarmManagerUpdatePoint;
	public static PendingIntent pendingIntent10Minutes;
	public static PendingIntent pendingIntentRemoveAds;
	public static PendingIntent pendingIntentUpdatePoint;
	public static BroadcastReceiver broadcastReceiver10Minutes;
	public static BroadcastReceiver broadcastReceiverRemoveAds;
	public static BroadcastReceiver broadcastReceiverUpdatePoint;
	/**
	 * 60 * 1000 = 60000 ms, so the update-point alarm repeats once a minute.
	 */
	public static long UPDATE_POINT_MINUTE_MILLIS = 60*1000L;
	private static final String ALARM_TOKEN_EXTRA = "alarm_token";
	private static String alarmToken;

	public MarketingCommon(Activity activity){
		this.activity = activity;
	}

	/**
	 * Created lazily from 16 random bytes (128 bits) read as a positive BigInteger and printed in
	 * hex, so leading zero digits are dropped. It is synchronized so that concurrent first calls
	 * cannot create two different tokens. The value lasts for the process.
	 */
	private static synchronized String getAlarmToken(){
		if(alarmToken == null){
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			alarmToken = new BigInteger(1, bytes).toString(16);
		}
		return alarmToken;
	}

	private static Intent createAlarmIntent(String action){
		Intent intent = new Intent(action);
		intent.putExtra(ALARM_TOKEN_EXTRA, getAlarmToken());
		return intent;
	}

	/**
	 * Returns false for a null intent, a missing extra or a different token. Calling equals on the
	 * token side keeps a null extra from throwing.
	 */
	private static boolean isOwnAlarm(Intent intent){
		return intent != null && getAlarmToken().equals(intent.getStringExtra(ALARM_TOKEN_EXTRA));
	}
	
	/**
	 * Must run before the other members that build keys or actions, because it sets PACKAGE_NAME.
	 * saveUseAppCount goes through activityHome, so activityHome must be assigned first.
	 */
	public void getCommon(){	
		isStartApp = true;
		ALERT_TITLE = "Notice";
		PACKAGE_NAME = activity.getApplicationContext().getPackageName();
		// get download link
		DOWNLOAD_APP_LINK = "<a href= \"http://play.google.com/store/apps/details?id="+PACKAGE_NAME+"\">http://play.google.com/store/apps/details?id="+PACKAGE_NAME+"</a>";
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		isFirstTime = sp.getBoolean(PACKAGE_NAME+".firsttime", true);
		isRated = sp.getBoolean(PACKAGE_NAME+".rating", false);
		useAppCount = sp.getInt(PACKAGE_NAME+".useappcount", 0);
		// The count rises on every call, for example from 3 stored to 4 saved.
		useAppCount ++;
		saveUseAppCount();
		// The first-time key defaults to true and is written false here, so only the very first
		// run takes this branch. That run resets the balance to 0 and leaves isSecondTime false.
		if(isFirstTime)
		{
			REMAIN_FREE_BOOKS = 0;
			Editor edit = sp.edit();
			edit.putBoolean(PACKAGE_NAME+".firsttime", false);
			edit.commit();
			isSecondTime = false;
		}
		else
		{
			REMAIN_FREE_BOOKS = sp.getInt(PACKAGE_NAME+".remain_free_books", 0);
			// The second-time key also defaults to true and is written false the first time it is
			// read. isSecondTime is therefore true only on the second call ever, and false from
			// the third call on.
			isSecondTime = sp.getBoolean(PACKAGE_NAME+".secondtime", true);
			if(isSecondTime)
			{
				Editor edit = sp.edit();
				edit.putBoolean(PACKAGE_NAME+".secondtime", false);
				edit.commit();
			}
		}
	}
	
	/**
	 * Static, so it reaches preferences through activityHome rather than an activity field; commit
	 * writes synchronously.
	 */
	public static void saveRemainFreeBooks(){
		Log.d("remain_free_books",REMAIN_FREE_BOOKS+"");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activityHome);
		Editor edit = sp.edit();
		edit.putInt(PACKAGE_NAME+".remain_free_books", REMAIN_FREE_BOOKS);
		edit.commit();
	}
	
	public void saveUseAppCount(){
		Log.d("useappcount",useAppCount+"");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activityHome);
		Editor edit = sp.edit();
		edit.putInt(PACKAGE_NAME+".useappcount", useAppCount);
		edit.commit();
	}
	
	/**
	 * Writes the preference first, then mirrors the value into the static flag.
	 */
	public void saveRating(boolean isRatedApp){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		Editor edit = sp.edit();
		edit.putBoolean(PACKAGE_NAME+".rating", isRatedApp);
		edit.commit();
		isRated = isRatedApp;
	}
	
	public void showFirstUseAppDialog(boolean isFirstUse){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ALERT_TITLE);
		String msg = "";
		// On first use the message quotes the fixed constant; otherwise it quotes the current
		// balance.
		if(isFirstUse)
		{
			msg = "Thank you for choosing us. We present you "+FIRST_USE_FREE_BOOKS+" free books. You can unlock any book that you like";
		}
		else
		{
			msg = "Thank you for choosing us. Now you have "+REMAIN_FREE_BOOKS+" free books. You can unlock any book that you like";
		}
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void showRatingDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ALERT_TITLE);
		String msg = "If you like this app, rate us!";
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Log.d("flurry", "PopRatingOK");
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("AppName", ConstStrings.APP_NAME);
				FlurryAgent.onEvent("PopRatingOK", articleParams);
				// Tries the market: scheme first and falls back to the web store page when no app
				// handles it.
				try
				{
		        	activity.startActivity(new Intent (Intent.ACTION_VIEW , Uri.parse("market://details?id="+PACKAGE_NAME)));
		        } 
		        catch (ActivityNotFoundException anfe) 
		        {
		        	activity.startActivity(new Intent (Intent.ACTION_VIEW , Uri.parse("http://play.google.com/store/apps/details?id="+PACKAGE_NAME)));
		        }
				// Credits the rating reward, for example a balance of 2 becomes 5. It then
				// persists the balance, marks the app rated and asks activityHome to end the
				// marketing flow.
				REMAIN_FREE_BOOKS += RATING_FREE_BOOKS;
				saveRemainFreeBooks();
				saveRating(true);
				MarketingCommon.activityHome.onDestroyMarketingCommon();
			}
		});
		builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Stores false, so the app stays unrated and the dialog can be offered again by
				// whatever checks isRated.
				saveRating(false);
				dialog.cancel();
				MarketingCommon.activityHome.onDestroyMarketingCommon();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void showSuggest10MinuteDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ALERT_TITLE);
		String msg = "Use this app at least 10 minutes each day, so you will get "+AT_LEAST_10_MINUTE_FREE_BOOKS+" free books for each 10'";
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Choosing No goes straight on to the pre-exit popup ad.
				dialog.cancel();
				MarketingCommon.activityHome.tryShowPopupAdsBeforeExit();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void showYourBooksDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ALERT_TITLE);
		String msg = "Now you have "+REMAIN_FREE_BOOKS+" books";
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void showPromotionDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ALERT_TITLE);
		String msg = "To unlock books, you can:";
		// Each item starts on a new line with a bullet and a tab.
		msg += "\r\n•\tShare this app to unlock books. You can get "+SHARE_SOCIAL_NETWORK_FREE_BOOKS+" books for each sharing";
		msg += "\r\n•\tUse this app at least 10 minutes each day. You will unlock "+AT_LEAST_10_MINUTE_FREE_BOOKS+" books. The more you use this app, the more books you can unlock";
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Registers the receiver before scheduling so that no tick is missed. The first alarm fires 10
	 * s after setup and later ones every TEN_MINUTE_MILLIS; RTC_WAKEUP wakes the device. If the
	 * start is at time t and the screen is on at t+10s, that tick only clears isStartApp, and the
	 * first reward comes at t+10s+10min.
	 */
	public static void setupReading10Minutes(){
		broadcastReceiver10Minutes = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		            if (!isOwnAlarm(intent))
		            {
		                return;
		            }
		            PowerManager pm = (PowerManager) MarketingCommon.activityHome.getSystemService(Context.POWER_SERVICE);
		            // With the screen off, the tick does nothing, so isStartApp stays set until a
		            // tick arrives with the screen on and the app in front.
		            if (!pm.isScreenOn())
		            {
		                Log.d("status","ACTION_SCREEN_OFF");
		            }
		            else 
	                {
	                	Log.d("status","ACTION_SCREEN_ON");
	                	if(isAppOnForeGround)
	                	{
	                		// the first alarm after start gives no reward
		                	if(isStartApp){
		                		Log.d("status","isStartApp = true");
		                		isStartApp = false;
		                	}
		                	else{
		                		REMAIN_FREE_BOOKS += AT_LEAST_10_MINUTE_FREE_BOOKS;
		                		saveRemainFreeBooks();
		                		Toast.makeText(context, "Congratulation! You have got "+AT_LEAST_10_MINUTE_FREE_BOOKS+" books for 10 using minutes",
		    							  Toast.LENGTH_LONG).show();
		                		Log.d("status","OK! 10 minutes, "+REMAIN_FREE_BOOKS+" books");
		                	}
	                	}
	                } 
		    }
		};
		
		activityHome.registerReceiver(broadcastReceiver10Minutes, new IntentFilter(PACKAGE_NAME+".ten_minute_intent"));
		     
		// All three PendingIntents use request code 0, but their actions differ, so each stays
		// distinct. FLAG_UPDATE_CURRENT replaces the extras of a matching one, so it carries this
		// process's token.
		pendingIntent10Minutes = PendingIntent.getBroadcast( activityHome, 0, createAlarmIntent(PACKAGE_NAME+".ten_minute_intent"), PendingIntent.FLAG_UPDATE_CURRENT );
		     
		alarmManager10Minutes = (AlarmManager)(activityHome.getSystemService( Context.ALARM_SERVICE ));
		     
		alarmManager10Minutes.setRepeating( AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + 10 * 1000L, TEN_MINUTE_MILLIS, pendingIntent10Minutes);
	}
	
	/**
	 * Valid only after setupReading10Minutes; otherwise these fields are null. The alarm is
	 * cancelled before the receiver is unregistered.
	 */
	public static void onDestroyReading10Minutes(){
		alarmManager10Minutes.cancel(pendingIntent10Minutes);
		activityHome.unregisterReceiver(broadcastReceiver10Minutes);
		pendingIntent10Minutes = null;
		alarmManager10Minutes = null;
		broadcastReceiver10Minutes = null;
	}
	
	/**
	 * Prepares the receiver, PendingIntent and AlarmManager but sets no alarm. The receiver only
	 * runs when something schedules pendingIntentRemoveAds.
	 */
	public static void setupRemoveAds(){
		broadcastReceiverRemoveAds = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	if(!isOwnAlarm(intent)){
		    		return;
		    	}
		    	// Turns ads back on and, when a parent screen exists, loads an ad into it.
		    	if(isAdsRemoved){
		    		isAdsRemoved = false;
		    	}
		    	if(parent != null){
		    		parent.loadAd();
		    	}
		    }
		};
		
		activityHome.registerReceiver(broadcastReceiverRemoveAds, new IntentFilter(PACKAGE_NAME+".remove_ads_intent"));
		     
		pendingIntentRemoveAds = PendingIntent.getBroadcast( activityHome, 0, createAlarmIntent(PACKAGE_NAME+".remove_ads_intent"), PendingIntent.FLAG_UPDATE_CURRENT );
		     
		alarmManagerRemoveAds = (AlarmManager)(activityHome.getSystemService( Context.ALARM_SERVICE ));
	}
	
	public static void onDestroyRemoveAds(){
		alarmManagerRemoveAds.cancel(pendingIntentRemoveAds);
		activityHome.unregisterReceiver(broadcastReceiverRemoveAds);
		pendingIntentRemoveAds = null;
		alarmManagerRemoveAds = null;
		broadcastReceiverRemoveAds = null;
	}
	
	/**
	 * The first tick comes 15 s after setup, then one every UPDATE_POINT_MINUTE_MILLIS; each valid
	 * tick asks activityHome to run its update-point task.
	 */
	public static void setupUpdatePoint(){
		broadcastReceiverUpdatePoint = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	if(!isOwnAlarm(intent)){
		    		return;
		    	}
		    	MarketingCommon.activityHome.callUpdatePointTask();
		    }
		};
		
		activityHome.registerReceiver(broadcastReceiverUpdatePoint, new IntentFilter(PACKAGE_NAME+".update_point"));
		     
		pendingIntentUpdatePoint = PendingIntent.getBroadcast( activityHome, 0, createAlarmIntent(PACKAGE_NAME+".update_point"), PendingIntent.FLAG_UPDATE_CURRENT );
		     
		alarmManagerUpdatePoint = (AlarmManager)(activityHome.getSystemService( Context.ALARM_SERVICE ));
		     
		alarmManagerUpdatePoint.setRepeating( AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + 15 * 1000L, UPDATE_POINT_MINUTE_MILLIS, pendingIntentUpdatePoint);
	}
	
	/**
	 * Valid only after setupUpdatePoint; the fields are nulled so a later setup starts fresh.
	 */
	public static void onDestroyUpdatePoint(){
		alarmManagerUpdatePoint.cancel(pendingIntentUpdatePoint);
		activityHome.unregisterReceiver(broadcastReceiverUpdatePoint);
		pendingIntentUpdatePoint = null;
		alarmManagerUpdatePoint = null;
		broadcastReceiverUpdatePoint = null;
	}
	
	/**
	 * Closes popup ads first, then the three alarm groups. Each teardown expects its setup to have
	 * run, so all three setups must precede this call.
	 */
	public static void onDestroy(){
		AdsPopupCommon.onDestroyShowPopupAds();
		onDestroyReading10Minutes();
		onDestroyRemoveAds();
		onDestroyUpdatePoint();
	}

}
