/*
 * Activity that downloads the list of thriller authors and shows them with their published-book
 * counts. onCreate shows a progress dialog and starts a worker thread that parses the service's
 * XML into two index-aligned lists, names and publishedBooks. The thread reports through a Handler
 * bound to the main thread, which either builds the list or shows an error dialog. Authors with a
 * count of "0" are dropped before display, and tapping an author opens ResultBooks with a query
 * for that author's books. A banner ad and an analytics session follow the activity's lifecycle.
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
import android.widget.ListView;

import apps.free.book.en.thriller.ParserXMLAuthors;
import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.commons.FlurryEvent;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;
import apps.free.book.en.thriller.mybooks.MyBooks;
import apps.free.book.en.thriller.mybooks.ParentActivity;
import apps.free.book.en.thriller.utilities.CustomAdapter_Authors;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Author  extends ParentActivity{

	// Defining instances of ListView, ProgressDialog and CustomAdapter_Authors.
	private ListView lv;
	/**
	 * Shown in onCreate and dismissed by SetupListView or showFailure, whichever outcome arrives.
	 */
	private ProgressDialog pd;
	/**
	 * Set in onDestroy so that a result arriving after the activity is gone does not touch its
	 * views or dialogs.
	 */
	private boolean destroyed = false;
	private CustomAdapter_Authors adapter;
	
	// Author names and their published book counts, index-aligned
	private List<String> names;
	private List<String> publishedBooks;
	protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;
	public boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * update views that the worker thread must not touch.
	 */
	Handler hInitialization = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) return;
			switch(msg.what){
				case INITIALIZE_SUCCESS:
					// Even a successful download is shown only while external storage is mounted;
					// otherwise the storage error dialog appears instead.
					if(isSdPresent()){
						SetupListView();
					}else{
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
	 * The dialog cannot be cancelled, and both buttons finish this activity; only the positive one
	 * then opens MyBooks.
	 */
	private void showFailure(String s){
		pd.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error");
		builder.setIcon(R.drawable.alert_dialog_icon);      				
		builder.setMessage(s)
       				.setCancelable(false)
       				.setPositiveButton("Bookshelf", new DialogInterface.OnClickListener() {
       					public void onClick(DialogInterface dialog, int id) {
       				         dialog.cancel();
       				         Author.this.finish();
	       					 Intent newIntent = new Intent();    
	       					 newIntent.setClass(Author.this, MyBooks.class);      				
	       					 startActivity(newIntent);                       				        
       					}
       				})
       				.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
       					public void onClick(DialogInterface dialog, int id) {
       						dialog.cancel();
       						Author.this.finish();
       					}
       				});
       				AlertDialog alert = builder.create();
	   				alert.show();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Records this activity as MarketingCommon.parent on every resume.
	    MarketingCommon.parent = this;
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.author);
		// Initializing instances
		loadAd();
		// The list is created before the thread starts, so the failure paths and the isEmpty check
		// always have a list to work on.
		names = new ArrayList<String>();
		pd = ProgressDialog.show(this, "", "Please wait ...", true);   
		final Thread dataInitializationThread = new Thread() {
		    public void run() {
		    	initData();
    			// Success is judged only by names being non-empty, so an empty author list from
    			// the server is also reported as a failure.
    			if(!names.isEmpty()){
		    		hInitialization.sendEmptyMessage(INITIALIZE_SUCCESS);
		    	}else{
		    		hInitialization.sendEmptyMessage(INITIALIZE_FAILURE);
		    	}		        				    	
		    }
		};
		dataInitializationThread.start();	
	}	
	
	private void initData(){		
		try{
			parserxml();
		}catch (Exception e) {
			names.clear();
		}		
	}

	@Override
    public void onDestroy ()
    {
        destroyed = true;
        try{
        	lv.setAdapter(null);
        }catch (Exception e){}
        super.onDestroy();
    }
	
	/**
	 * Returns null for a malformed address. openStream then throws a NullPointerException, which
	 * parserxml catches by clearing names.
	 */
	public URL geturl(String surl){
		URL tempurl=null;
		try {		    	
			tempurl = new URL(surl);
		} catch (MalformedURLException e) {						
		}
		return tempurl;
	}

	
	/**
	 * Opens the author list over HTTP, decodes it as UTF-8 and lets ParserXMLAuthors collect the
	 * names and counts. Any exception ends in an empty names list rather than propagating.
	 */
	public void parserxml() throws ParserConfigurationException, SAXException, MalformedURLException, IOException{
		try {			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			ParserXMLAuthors parserhandler = new ParserXMLAuthors();
			final InputStream myInputStream = geturl("http://books.example/Service.asmx/GetListOfAuthors?from=0&to=10000&idCategory=39&user=YOUR_USER&pass=YOUR_PASSWORD").openStream();
		    Reader reader = new InputStreamReader(myInputStream, "UTF-8");
		    InputSource myInputSource = new InputSource(reader);
		    myInputSource.setEncoding("UTF-8");    
		    try {
				sp.parse(myInputSource, parserhandler);
		    } finally {
				myInputStream.close();
		    }
		    names = parserhandler.getValueNames();
		    // publishedBooks is assigned only here. On failure names is empty, so SetupListView,
		    // the only reader of publishedBooks, never runs.
		    publishedBooks = parserhandler.getValuePublishedBooks();
		}catch (Exception e){		
			names.clear();
		}			
	}
	
	private void SetupListView() {
		// maps instance in our adapter to our widget in our layout so that it actually presented in screen
		lv = (ListView) findViewById(R.id.list_author_books);
		// Filtering comes before the adapter is built, so list positions in the click listener
		// index the filtered names.
		filterAuthors();
		adapter = new CustomAdapter_Authors(this, names.toArray(new String[names.size()]), publishedBooks.toArray(new String[publishedBooks.size()]));		
		lv.setAdapter(adapter);		
		pd.dismiss();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String webserviceURL = "";
				try {
					// The name is URL-encoded, so "John Smith" becomes "John+Smith". Java always
					// supports UTF-8, so the empty-URL fallback is not reached in practice.
					webserviceURL = "http://books.example/Service.asmx/GetListOfBooksByAuthor?from=0&to=10000&idCategory=39&user=YOUR_USER&pass=YOUR_PASSWORD&author="+URLEncoder.encode(names.get(position),"UTF-8");
				} catch (UnsupportedEncodingException e) {}
				
				Bundle bS = new Bundle();
				// ResultBooks reads the query address from this key.
				bS.putString("WebserviceURL", webserviceURL);
				Intent i = new Intent(Author.this, ResultBooks.class);
				i.putExtras(bS);
				startActivity(i);
			}
		});
	}
	
	/**
	 * Keeps only the pairs whose count is not exactly the string "0". For example, names [A, B]
	 * with counts ["3", "0"] become [A] and ["3"]. Requires publishedBooks to be at least as long
	 * as names; an empty names list is left as it is.
	 */
	private void filterAuthors() {
		List<String> listNames;
		List<String> listPublishedBooks;
		listNames = new ArrayList<String>();
		listPublishedBooks = new ArrayList<String>();
		
		if(names.size() > 0){
			for(int i = 0; i < names.size(); i++){
				
				if(!publishedBooks.get(i).equals("0")){
					listNames.add(names.get(i));
					listPublishedBooks.add(publishedBooks.get(i));
				}
			}
			names = listNames;
			publishedBooks = listPublishedBooks;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and then still passes the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
		
	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session for each visible period; onStop closes it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void loadAd() {
		AdView adView = (AdView) this.findViewById(R.id.adView);
		if (!MarketingCommon.isAdsRemoved) {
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
			
			AdRequest adRequest =  new AdRequest.Builder()
			.addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR)
				.build();
			adView.loadAd(adRequest);
		}else{
			// GONE, unlike INVISIBLE, frees the banner's space in the layout.
			adView.setEnabled(false);
			adView.setVisibility(View.GONE);
		}				
	}
}
