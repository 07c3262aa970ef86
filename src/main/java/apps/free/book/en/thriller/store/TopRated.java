/*
 * Shows a paged list of top-rated books fetched from a web service. onCreate starts a thread that
 * parses the first page into messages and signals hInitialization; on the UI thread that handler
 * builds the ListView and LazyAdapter, or shows an error dialog. The footer "load more" button
 * follows the same pattern with refreshData and hRefresh, appending the next page to the adapter.
 * Before each fetch a progress dialog pd is shown, and the UI path that handles the result
 * dismisses it. Tapping a row opens InfoScreen with that row's BookMessage.
 */
package apps.free.book.en.thriller.store;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.commons.ConstStrings;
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

public class TopRated extends ParentActivity
{
	
	private LazyAdapter adapter;
	private List<BookMessage> messages;
	/**
	 * Holds only the most recently fetched page, so RefreshListView can append just those rows.
	 */
	private List<BookMessage> more_messages;
	/**
	 * Page window sent as the from/to query parameters. It starts at 1 to STEP_LOAD_MORE, and each
	 * refreshData shifts both ends by the step; with a step of 10 the window goes 1–10, then
	 * 11–20.
	 */
	private int from = 1;
	private int to   = ConstStrings.STEP_LOAD_MORE; 
	private ListView lv;
	private ProgressDialog pd;
	/**
	 * Set in onDestroy. Both handlers check it first, so results from fetch threads that arrive
	 * after destruction leave dialogs and views alone.
	 */
	private boolean destroyed = false;
	protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;
	
	//Checking the SD card
	public boolean isSdPresent() {
		
		// True only when the external storage state is MEDIA_MOUNTED. Both handlers require it, so
		// even a successful fetch ends in the error dialog when storage is not mounted.
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	
	/**
	 * Dismisses the progress dialog first. The non-cancelable alert forces a choice: Bookshelf
	 * finishes this screen and opens MyBooks, while Exit only finishes it.
	 */
	private void showFailure(String message)
	{
		pd.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);				
		 
		builder.setTitle("Error");
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton("Bookshelf", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                TopRated.this.finish();
		                Intent newIntent = new Intent();
		                newIntent.setClass(TopRated.this, MyBooks.class);
		                TopRated.this.startActivity(newIntent);
		           }
		       })
		       .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                TopRated.this.finish();
		           }
		       });
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	//Handler for loading more
	Handler hRefresh = new Handler(){
		
		public void handleMessage(Message msg)
		{
			if (destroyed) return;
			switch (msg.what)
			{
				case INITIALIZE_SUCCESS:
										if(isSdPresent()) 
										{
											TopRated.this.RefreshListView();
										}
										else
										{
											showFailure("No space left on your device, maybe your SDCard is full or not ready.");
										}
										break;								
				case INITIALIZE_FAILURE:
										showFailure("Server does not response, check your device connection please.");
										break;
			}
			
		}
	};
	
	//Handler for initializing
	Handler hInitialization = new Handler(){
		
		public void handleMessage(Message msg)
		{
			if (destroyed) return;
			switch (msg.what)
			{
				case INITIALIZE_SUCCESS:
										if(isSdPresent()) 
										{
											TopRated.this.SetupListView();
										}
										else
										{
											showFailure("No space left on your device, maybe your SDCard is full or not ready.");
										}
										break;								
				case INITIALIZE_FAILURE:
										showFailure("Server does not response, check your device connection please.");
										break;
			}
			
		}
	};
	
	public View.OnClickListener listener = new View.OnClickListener() 
	{
		public void onClick(View arg0)
		{
		   
		   pd = ProgressDialog.show(TopRated.this, "", "Please wait ...", true);
		   
		   // Runs the network fetch off the UI thread. The outcome is judged by whether messages
		   // is empty, because refreshData clears the list on any exception. A request that
		   // succeeds but returns no new books still reports success, since earlier pages keep
		   // messages non-empty.
		   Thread dataRefreshThread = new Thread()
		   {
		      public void run()
		      {
			          TopRated.this.refreshData();
			    	            	  
			  		  if(!TopRated.this.messages.isEmpty())
			  			  hRefresh.sendEmptyMessage(INITIALIZE_SUCCESS);
			  		  else
			  			  hRefresh.sendEmptyMessage(INITIALIZE_FAILURE);
		      }
		   };
		   
		   dataRefreshThread.start();	  		   	   
		}
	};
	
    @Override
	protected void onResume() 
	{
		super.onResume();
		// Points the shared MarketingCommon.parent at this activity each time it comes to the
		// front.
		MarketingCommon.parent =  this;
		
	}
    
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
	    setContentView(R.layout.top_rated);
	    
	    loadAd();
	    
	    // Created before the thread starts, so that initData's catch block can call clear on a
	    // non-null list.
	    messages = new ArrayList<BookMessage>();	    
	    
	    // Shown before the thread starts, so the handler that receives the result always has a
	    // dialog to dismiss.
	    pd = ProgressDialog.show(this, "", "Please wait ...", true);
	    
	    Thread dataInitializationThread = new Thread()
	    {
	      	 public void run()
	      	 {
		    	   TopRated.this.initData(); 
		    	  		    	   
		    	   if(!TopRated.this.messages.isEmpty())
		    		   hInitialization.sendEmptyMessage(INITIALIZE_SUCCESS);
		    	   else
		    		   hInitialization.sendEmptyMessage(INITIALIZE_FAILURE);
	      	 }
	    };
	    
	    dataInitializationThread.start();        
	}
	
	private void initData()
	{

	    try
	    {
	    	//Data initialization
	    	BookParser parser = new BookParser("http://books.example/Service.asmx/GetTopRated?idCategory=39&user=YOUR_USER&pass=YOUR_PASSWORD&from="+from+"&to="+to);
	    	// Replaces the list with the parsed first page, so the earlier empty list is
	    	// discarded.
	    	messages = parser.parse();
	    }
	    catch(Exception e)
	    {
	    	messages.clear();		    	
	    }		
	    
    }
	
	private void refreshData()
	{
		   try
		   {
			    // Moves the window to the next page before building the request; from 1 to 10
			    // becomes 11 to 20.
			    from += ConstStrings.STEP_LOAD_MORE;
			    to   += ConstStrings.STEP_LOAD_MORE;
	    	
			    //Loading ...
	    	    BookParser parser = new BookParser("http://books.example/Service.asmx/GetTopRated?idCategory=39&user=YOUR_USER&pass=YOUR_PASSWORD&from="+from+"&to="+to);
	    	    more_messages = parser.parse();
	    	    // Appending keeps messages in the same order as the list rows, so the item click
	    	    // handler can still index into it by position.
	    	    messages.addAll(more_messages);
		   }
		   catch(Exception e)
		   {
			   //Remove all items in the array
			   messages.clear();		    	
		   }			
		   
	}
	
	@Override
	public void onDestroy()
	{
		destroyed = true;
		try
		{
			// adapter and lv stay null if the screen is destroyed before SetupListView runs; the
			// catch absorbs the resulting exception so super.onDestroy is still called.
			adapter.imageLoader.stopThread();
			lv.setAdapter(null);
		}
		catch(Exception e)
		{
			
		}
		
		super.onDestroy();
	}
	
	private void RefreshListView()
	{
		// Splits the new page into parallel arrays, one per field and in the same order. LoadMore
		// appends them, and notifyDataSetChanged redraws the list.
		List<String> titles = new ArrayList<String>(more_messages.size());
	    List<String> thumbnails = new ArrayList<String>(more_messages.size());
	    List<String> authors = new ArrayList<String>(more_messages.size());
	    List<String> rateds = new ArrayList<String>(more_messages.size());
	    List<String> prises = new ArrayList<String>(more_messages.size());
	    List<String> comments = new ArrayList<String>(more_messages.size());
	    
	    for (BookMessage msg : more_messages) {
	            titles.add(msg.getTitle());
	            thumbnails.add(msg.getThumbnail());
	            authors.add(msg.getAuthor());
	            rateds.add(msg.getRated());
	            prises.add(msg.getPrise());
	            comments.add(msg.getComments());
	    } 
	    
	    adapter.LoadMore(titles.toArray(new String[more_messages.size()]), thumbnails.toArray(new String[more_messages.size()]), authors.toArray(new String[more_messages.size()]), rateds.toArray(new String[more_messages.size()]), prises.toArray(new String[more_messages.size()]), comments.toArray(new String[more_messages.size()]));
	    	    
	    adapter.notifyDataSetChanged();
	    
	    pd.dismiss();
	    
	}
	
	private void SetupListView()
	{
		// Builds parallel arrays in which index i of each array describes messages.get(i); the
		// adapter relies on that alignment.
		List<String> titles = new ArrayList<String>(messages.size());
	    List<String> thumbnails = new ArrayList<String>(messages.size());
	    List<String> authors = new ArrayList<String>(messages.size());
	    List<String> rateds = new ArrayList<String>(messages.size());
	    List<String> prises = new ArrayList<String>(messages.size());
	    List<String> comments = new ArrayList<String>(messages.size());
	    
	    for (BookMessage msg : messages) {
	            titles.add(msg.getTitle());
	            thumbnails.add(msg.getThumbnail());
	            authors.add(msg.getAuthor());
	            rateds.add(msg.getRated());
	            prises.add(msg.getPrise());
	            comments.add(msg.getComments());
	    } 
	    
	    lv = (ListView)findViewById(R.id.list_toprated_books);
	    
	    //Adding footer view to listview
	    View v = getLayoutInflater().inflate(R.layout.footer_view, null);
	    // The footer is added before setAdapter, which older Android versions require. Passing
	    // false as isSelectable keeps taps on the footer from reaching onItemClick.
	    lv.addFooterView(v, null, false);
	    
	    adapter = new LazyAdapter(this, titles.toArray(new String[messages.size()]), thumbnails.toArray(new String[messages.size()]), authors.toArray(new String[messages.size()]), rateds.toArray(new String[messages.size()]), prises.toArray(new String[messages.size()]), comments.toArray(new String[messages.size()]));
	    
	    
	    lv.setAdapter(adapter);
	    
	    pd.dismiss();
	    
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

	        //Here we implement the listener.
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	        {
	            // The position maps straight into messages because the list has no header and the
	            // footer cannot be selected.
	            BookMessage currBook = messages.get(position);
	            //Here we pass the object through a bundle.
	            Bundle bS = new Bundle();
	            bS.putSerializable("CurrentBook", currBook);
	            
	            Intent i = new Intent(TopRated.this, InfoScreen.class);
	            i.putExtras(bS);
	            TopRated.this.startActivity(i);
	        }
	      });
	    
	    // Found through the activity because the inflated footer is now attached to lv, which is
	    // part of the content view.
	    Button b = (Button)findViewById(R.id.footer_button_loadMore);
	    b.setOnClickListener(listener); 
  }
	

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
    	// Back finishes the activity, and the key then still passes to the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK)  
    	{
            this.finish();
            
        }
    	
	
		return super.onKeyDown(keyCode, event);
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

	@Override
	public void loadAd() 
	{
		// Unless ads are removed, the banner is shown and each ad lifecycle callback is logged to
		// Flurry. Otherwise it is disabled and set to GONE, so it takes no layout space.
		final AdView adView = (AdView)findViewById(R.id.adView);

		if (! MarketingCommon.isAdsRemoved){

			adView.setEnabled(true);
			adView.setVisibility(View.VISIBLE);
			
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
			// Marks the emulator as a test device in the ad request.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR).build();
			adView.loadAd(adRequest);

		} else {
			adView.setEnabled(false);
			adView.setVisibility(View.GONE);
		}
		
	}
}
