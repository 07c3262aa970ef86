/*
 * Shows the user's saved books in a list and lets them delete books by title, choose one of two
 * reading modes, and open a book in the reader for the current mode. setupListView reloads the
 * saved BookMessage list on every rebuild. The mode held in ConstStrings.READING_MODE decides both
 * each row's progress text and which reader activity, with which extras, a tap launches. The mode
 * is read from preferences in onCreate and written back when the user changes it. Banner ads load
 * with the screen, and after a return from a reader a timer triggers a popup or interstitial ad
 * two seconds later on the main thread.
 */
package apps.free.book.en.thriller.mybooks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.commons.CommonUtils;
import apps.free.book.en.thriller.commons.ConstStrings;
import apps.free.book.en.thriller.commons.FlurryEvent;
import apps.free.book.en.thriller.commons.UtilsFunctions;
import apps.free.book.en.thriller.marketing.common.AdsPopupCommon;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;
import apps.free.book.en.thriller.network.BookMessage;
import apps.free.book.en.thriller.store.Store;
import apps.free.book.en.thriller.utilities.CustomAdapter_MyBooks;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyBooks extends ParentActivity
{
	private ListView lv;

	private CustomAdapter_MyBooks adapter;

	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static ParentActivity mParentActivity;

	private Context context;

	/**
	 * The books from the last setupListView; a row position in the list view and in the adapter
	 * indexes into this list.
	 */
	private List<BookMessage> messages;

	/**
	 * One Timer per instance; onStop cancels it, which drops any popup still pending.
	 */
	private Timer timer = new Timer();

	private AdsPopupCommon adsPopupCommon;

	/**
	 * Created with the activity on the main thread, so a message sent from the timer thread is
	 * handled here on the UI thread; code 1 is the only one acted on.
	 */
	Handler timerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// When isAppDisable is set, only an interstitial is tried instead of the popup
				// path.
				if(!AdsPopupCommon.isAppDisable)
					tryShowPopupAds();
				else
					AdsPopupCommon.tryShowInterstitialAd();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Points the shared marketing code at whichever screen is currently in front.
		MarketingCommon.parent = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		mParentActivity = this;
		setContentView(R.layout.my_books);
		// loadAd has to run after setContentView because it looks up the ad view in this layout.
		loadAd();

		// This has to be set before setupListView, which builds the row text from the mode.
		ConstStrings.READING_MODE = getReadingMode();
		
		Button btnTitleHome = (Button) findViewById(R.id.mybooks_screen_title_home_button);
		btnTitleHome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		Button btnTitleStore = (Button) findViewById(R.id.mybooks_screen_title_goto_store_button);
		btnTitleStore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Finishing first means leaving the store does not lead back to this list.
				finish();
				Intent newIntent = new Intent();
				newIntent.setClass(MyBooks.this, Store.class);
				startActivity(newIntent);
			}
		});
		
		Button btnConfig = (Button) findViewById(R.id.mybooks_screen_title_config_button);
		btnConfig.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The pre-checked item is the current mode, so it must be 0 or 1 to match an
				// entry; picking either mode saves it to preferences, updates the global, and
				// rebuilds the rows so that the text and the click behaviour match the new mode.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyBooks.this);

				// set title
				alertDialogBuilder.setTitle("Choose reading mode");

				// set dialog message
				alertDialogBuilder
					.setCancelable(true)
					.setSingleChoiceItems(new String[]{"Read page by page", "Read whole chapter"}, ConstStrings.READING_MODE, new DialogInterface.OnClickListener()
					{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								if(which == 0){
									saveReadingMode(0);
									ConstStrings.READING_MODE = 0;
									dialog.cancel();
									setupListView();
								}else if(which == 1){
									saveReadingMode(1);
									ConstStrings.READING_MODE = 1;
									dialog.cancel();
									setupListView();
									}
							}
					});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}
		});
		
		Button btnTitleEdit = (Button) findViewById(R.id.mybooks_screen_title_edit_button);
		btnTitleEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(MyBooks.this);

				// When nothing is loaded, only an information dialog appears and nothing can be
				// deleted.
				if (messages == null || messages.isEmpty())
				{
					builder.setTitle("Information")
						.setMessage("There is no book to delete.")
						.setCancelable(false)
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
						{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.cancel();
								}
						});

					AlertDialog subAlert = builder.create();
					subAlert.show();
					return;
				}

				// Holds the titles of checked rows: checking a row adds its title and unchecking
				// one removes one copy, so books that share a title also share entries here.
				final List<String> selectedBooks; //List of selected books to delete
				selectedBooks = new ArrayList<String>(messages.size());

				List<String> titles = new ArrayList<String>(messages.size());

				for (BookMessage msg : messages)
				{
					titles.add(msg.getTitle());
				}

				final CharSequence[] items = titles.toArray(new CharSequence[titles.size()]);

				// A null initial-check array starts every row unchecked, matching the empty
				// selectedBooks.
				builder.setTitle("Select Books to delete")
					.setCancelable(false) 
					.setMultiChoiceItems(	items,
						null,
						new DialogInterface.OnMultiChoiceClickListener()
						{
								@Override
								public void onClick(DialogInterface dialog,
													int whichButton,
													boolean isChecked)
								{
									if (isChecked)
									{
										selectedBooks.add(items[whichButton].toString());
									}
									else if (selectedBooks.contains(items[whichButton].toString()))
									{
										selectedBooks.remove(items[whichButton].toString());
									}
								}
						})
					.setPositiveButton("Delete", new DialogInterface.OnClickListener()
					{
							public void onClick(DialogInterface dialog, int id)
							{
								// Deletes by title, so every saved book with a selected title
								// goes; the list is then rebuilt from storage.
								new BookMessage().deleteObjectsByTitle(context,selectedBooks);
								Toast toast = Toast.makeText(MyBooks.this,"Book(s) deleted",2000);
								toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 30);
								toast.show();
								setupListView();
							}
					}) 
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
					});
				AlertDialog subAlert = builder.create();
				subAlert.show();
			}
		});
		
		setupListView();

		adsPopupCommon = new AdsPopupCommon(this);
		Log.d("popupads", "isBackFromReadBook : " + AdsPopupCommon.isBackFromReadBook);
		if(AdsPopupCommon.isBackFromReadBook){
			// Resetting the flag before scheduling keeps later recreations of this screen from
			// showing the popup again.
			AdsPopupCommon.isBackFromReadBook = false; // Need to be set false after return back from reading book
			setTimerShowPopupAds();
		}
		
	}

	/**
	 * The TimerTask runs on the Timer's own background thread, so it only posts message 1 to
	 * timerHandler after 2000 ms, and the ad code then runs on the UI thread.
	 */
	private void setTimerShowPopupAds(){
		/**
		 * Show popup ads 2 seconds after user is back from reading book
		 */

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timerHandler.sendEmptyMessage(1);
			}
		}, 2000);
	}

	/**
	 * For example, COUNT_SECONDS of 301 passes and 300 does not. If the current popup is already
	 * in the database, the next one is tried; if that one is there too, an interstitial is shown
	 * instead.
	 */
	private void tryShowPopupAds(){
		// Only when online and more than 300 seconds have been counted
		if (new CommonUtils(this).isOnline() && AdsPopupCommon.COUNT_SECONDS > 300) {
			if(!adsPopupCommon.isAdsExistOnDB()){
				adsPopupCommon.showPopupAds();
			}else{
				// Move on to the next ads
				adsPopupCommon.getNextAdsPopupObj();

				if (!adsPopupCommon.isAdsExistOnDB()) {
					adsPopupCommon.showPopupAds();
				} else {
					// Show interstitial ads
					AdsPopupCommon.showInterstitialAd();
				}
			}
		}
	}

	/**
	 * Drops the old book list and detaches the adapter, then setupListView reloads everything from
	 * storage.
	 */
	@Override
	public void refreshListView()
	{
		super.refreshListView();
		if (messages != null && messages.size() > 0)
		{
			messages.clear();
			adapter = null;
			lv.setAdapter(adapter);
		}
		setupListView();
	}
	
	private int getReadingMode()
	{
		// getPreferences keys the file to this activity; mode 0, page by page, is the default when
		// nothing has been saved.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		return prefs.getInt("vBookReadingMode", 0);
	}

	private void saveReadingMode(int readingMode)
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("vBookReadingMode", readingMode);
		// commit writes synchronously, so the mode is stored before the list is rebuilt.
		edit.commit();
	}

	@Override
	public void onDestroy()
	{
		try
		{
			// The catch covers the case where lv was never assigned.
			lv.setAdapter(null);
		}
		catch (Exception e1)
		{
		}
		super.onDestroy();
	}

	private void setupListView()
	{
		try
		{
			// Any exception in this method is swallowed, which leaves the screen as it was.
			messages = (new BookMessage()).getObject();

			// Missing or empty data shows the no-book placeholder and clears the list.
			if (messages == null || messages.isEmpty())
			{
				findViewById(R.id.no_book).setVisibility(View.VISIBLE);
				lv.setAdapter(null);
				return;
			}
			findViewById(R.id.no_book).setVisibility(View.GONE);
			// Parallel lists: index i of each one holds data from messages.get(i), and the adapter
			// depends on that alignment.
			List<String> titles = new ArrayList<String>(messages.size());
			List<String> ids = new ArrayList<String>(messages.size());
			List<String> authors = new ArrayList<String>(messages.size());
			List<String> rateds = new ArrayList<String>(messages.size());
			List<String> prises = new ArrayList<String>(messages.size());
			List<String> thumbnails = new ArrayList<String>(messages.size());
			List<String> positions = new ArrayList<String>(messages.size());
			List<String> isLocks = new ArrayList<String>(messages.size());

			for (BookMessage msg : messages)
			{
				titles.add(msg.getTitle());
				ids.add(msg.getId());
				authors.add(msg.getAuthor());
				rateds.add(msg.getRated());
				prises.add(msg.getPrise());
				thumbnails.add(msg.getThumbnail());
				
				// Mode 0 example: chapter 3, page 5 of 20 gives "Chapter 3 (Page: 5/20)"; a null
				// current chapter means the book was never opened.
				if(ConstStrings.READING_MODE == 0){
					if(msg.getCurrentChapter() == null)
						positions.add("Never read");
					else
						positions.add("Chapter " + msg.getIdChapter() + " (Page: " + msg.getCurrPage() + "/" + msg.getCurrPageCount() +")");
				}else if(ConstStrings.READING_MODE == 1){
					// In mode 1, a chapter id of -1 marks a book never read in this mode.
					if(msg.getMode2IdChapter() == -1)
						positions.add("Never read");
					else
						positions.add(msg.getMode2CurrentChapterTitle());
				}

				isLocks.add(msg.getIsLock());
				
			}

            // The list view is looked up only here, so lv stays unassigned until a non-empty list
            // is shown for the first time.
            lv = (ListView) findViewById(R.id.list_my_books);
            lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			adapter = new CustomAdapter_MyBooks(this, titles.toArray(new String[messages.size()]), ids.toArray(new String[messages.size()]),
												authors.toArray(new String[messages.size()]), rateds.toArray(new String[messages.size()]),
												prises.toArray(new String[messages.size()]), thumbnails.toArray(new String[messages.size()]), 
												positions.toArray(new String[messages.size()]), isLocks.toArray(new String[messages.size()]));

			lv.setAdapter(adapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
                        UtilsFunctions utils = new UtilsFunctions(context);
                        // Opening a book needs a connection; when offline, an error dialog is
                        // shown instead.
                        if (utils.isOnline())
                        {
                            if(ConstStrings.READING_MODE == 0){
                                String bookId = messages.get(position).getId();
                                String isLock = messages.get(position).getIsLock();

                                Bundle bd = new Bundle();

                                bd.putString("BookId", bookId);
                                bd.putInt("FontSize", messages.get(position).getFontSize());
                                bd.putString("Speed", messages.get(position).getSpeed());
                                bd.putString("Color", messages.get(position).getColor());
                                bd.putString("BackgroundColor", messages.get(position).getBackgroundColor());
                                bd.putInt("CurrentPage", messages.get(position).getCurrPage());
                                bd.putInt("CurrentPageCount", messages.get(position).getCurrPageCount());
                                bd.putInt("ChapterId", messages.get(position).getIdChapter());
                                bd.putString("BookPrise", messages.get(position).getPrise());
                                bd.putString("IsLock", isLock);
                                bd.putString("BookTitle", messages.get(position).getTitle());
                                // This screen closes before the reader starts, so leaving the
                                // reader does not come back here.
                                finish();

                                Intent i = new Intent(MyBooks.this, ReadBook.class);
                                i.putExtras(bd);
                                startActivity(i);
                            }else if(ConstStrings.READING_MODE == 1){
                                Bundle bd = new Bundle();

                                bd.putString("BookId", messages.get(position).getId());
                                bd.putString("BookTitle", messages.get(position).getTitle());
                                
                                // The mode 1 reader gets its own stored settings, kept apart from
                                // those that mode 0 uses.
                                bd.putInt("ChapterId", messages.get(position).getMode2IdChapter());
                                bd.putInt("DayNight", messages.get(position).getMode2DayNight());
                                bd.putString("FontFamily", messages.get(position).getMode2FontFamily());
                                bd.putInt("FontSize", messages.get(position).getMode2FontSize());
                                bd.putString("FontWeight", messages.get(position).getMode2FontWeight());
                                bd.putString("LineSpacing", messages.get(position).getMode2LineSpacing());
                                bd.putString("TextAlignment", messages.get(position).getMode2TextAlignment());
                                // The reading position is passed as stored, as a per-million
                                // value.
                                bd.putInt("CurrentPosition", messages.get(position).getMode2CurrentPositionPerMillion());

                                finish();

                                Intent intent = new Intent(MyBooks.this, ReadBookMode2.class);
                                intent.putExtras(bd);
                                startActivity(intent);

                            }
                        }
                        else
                        {
                            showDialog("Cannot connect to the internet, check your device connection please.");
                        }
					}
            });

            
			
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * A non-cancelable error dialog that only its OK button closes.
	 */
	private void showDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error");
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setMessage(message)
			.setCancelable(false)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the activity, and the key event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    protected void onStart()
    {
    	super.onStart();
        //REGISTER WITH FLURRY
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    
    
    @Override
    protected void onStop()
    {
    	super.onStop();
		// Hiding the screen stops the pending popup timer as well as the analytics session.
		timer.cancel();
        //END FLURRY SESSION
        FlurryAgent.onEndSession(this);
    }

	@Override
	public void loadAd()
	{
		AdView adView = (AdView) findViewById(R.id.adView);
		// When ads have been removed, the banner is disabled and hidden. Otherwise a listener logs
		// each banner event to analytics, and a request marked for emulator test ads is loaded.
		if (!MarketingCommon.isAdsRemoved)
		{
			adView.setEnabled(true);
			adView.setVisibility(View.VISIBLE);
			adView.setAdListener(new AdListener()
	    	{
					@Override
					public void onAdLoaded()
					{
						FlurryAgent.logEvent("banner_Loaded", FlurryEvent.defaultParams());
						super.onAdLoaded();
					}

					@Override
					public void onAdClosed()
					{
						FlurryAgent.logEvent("banner_Closed", FlurryEvent.defaultParams());
						super.onAdClosed();
					}

					@Override
					public void onAdFailedToLoad(int errorCode)
					{
						FlurryAgent.logEvent("banner_LoadFaild", FlurryEvent.defaultParams());
						super.onAdFailedToLoad(errorCode);
					}

					@Override
					public void onAdLeftApplication()
					{
						FlurryAgent.logEvent("banner_LeftApplication", FlurryEvent.defaultParams());
						super.onAdLeftApplication();
					}

					@Override
					public void onAdOpened()
					{
						FlurryAgent.logEvent("banner_Opened", FlurryEvent.defaultParams());
						super.onAdOpened();
					}
					
					
			});
			// Request for Ads
			AdRequest adRequest = new AdRequest.Builder()
			// Add a test device to show Test Ads
			.addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR)
			.build();

			// Load ads into Banner Ads
			adView.loadAd(adRequest);
		}
		else{
			adView.setEnabled(false);
			adView.setVisibility(View.GONE);
		}
	}
	
	
}
