/*
 * Shows a list of apps read from an XML web service and opens an app's store link when its row is
 * tapped. onCreate sets up the list and starts a worker thread. That thread parses the XML with
 * MoreAppsParser into parallel lists, builds the adapter and then posts FINISH or FAILURE to
 * hRefresh. hRefresh runs on the main thread and either attaches the adapter or shows an error
 * dialog, dismissing the progress dialog that showParserXML opened. Row positions index straight
 * into these lists, so they must stay aligned.
 */
package apps.free.book.en.thriller.network;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.marketing.common.CommonActivity;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;
import apps.free.book.en.thriller.utilities.MoreAppsAdapter;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MoreApps extends CommonActivity 
{
	
	
	
	private ListView myList;
	private MoreAppsAdapter moreAppsAdapter;
	private  ProgressDialog pd;
	private final int FINISH = 1;
	private final int FAILURE = 0;
	/**
	 * Parallel lists: entry i of each belongs to list row i, which is how onItemClick finds the
	 * name and store link by position.
	 */
	private List<String> listIdApp = new  ArrayList<String>();
	private List<String> listAppName = new  ArrayList<String>();
	private List<String> listLanguage = new  ArrayList<String>();
	private List<String> listDescription = new  ArrayList<String>();
	private List<String> listThumbnail = new  ArrayList<String>();
	private List<String> listUrlAppStore = new  ArrayList<String>();
	private List<String> listScreenShotUrl = new  ArrayList<String>();
	private List<String> listUrlScreenShot = new  ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);
		myList = (ListView) findViewById(R.id.listApps);
		TextView temp = (TextView) findViewById(R.id.moreapps_updating);
		temp.setVisibility(View.VISIBLE);
		
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3)
			{
				
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("AppName", listAppName.get(pos));
				// Logs an analytics event with the app name before opening the store URL through
				// an ACTION_VIEW intent.
				FlurryAgent.onEvent("ClickApp", parameters);	
				String urlAppStore = listUrlAppStore.get(pos);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAppStore));
				startActivity(intent);
				
			}
			  	
		});
		// Called after the click listener is set; it opens the progress dialog before the worker
		// thread starts.
		showParserXML();
	}

	private URL getUrl(String surl) {
		URL temp = null;
		try {
			temp = new URL(surl);
		} catch (MalformedURLException e) {
		}
		return temp;
	}
	public void showParserXML() {
		pd = ProgressDialog
				.show(this, "", "Please wait ...", true);
		
		Thread PaserThread = new Thread() {
			public void run() {
				// Each of the four checked exceptions posts FAILURE and returns, so FINISH is sent
				// only after ParserXML completes.
				try {
					MoreApps.this.ParserXML();
				}catch(MalformedURLException e3){
					hRefresh.sendEmptyMessage(FAILURE);
					return;
				}catch(ParserConfigurationException e1) {
					hRefresh.sendEmptyMessage(FAILURE);
					return;
				} catch (SAXException e1) {
					hRefresh.sendEmptyMessage(FAILURE);
					return;
				} catch (IOException e2) {	
					hRefresh.sendEmptyMessage(FAILURE);
					return;
				}
				hRefresh.sendEmptyMessage(FINISH);		
				try {
					this.finalize();
				} catch (Throwable e) {}
			}
		};
		PaserThread.start();
	}
	
	private void ParserXML() throws IOException, ParserConfigurationException, SAXException{
		String getAppUrl = "http://ads.example/WebServices/adSystem.asmx/GetAllApps?user=YOUR_USER&pass=YOUR_PASSWORD&idCategory=57&idConfig=8";
		//Init URL
		URL url = getUrl(getAppUrl);
		InputStream inputStream = url.openStream();
		Reader reader = new InputStreamReader(inputStream,"UTF-8");
		InputSource inputSource = new InputSource(reader);
		inputSource.setEncoding("UTF-8");
		
		//Init the parsing 
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// External general and parameter entities are turned off, so the parser does not fetch
		// entity content named in the server's XML.
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = spf.newSAXParser();
		MoreAppsParser myXMLHandler = new MoreAppsParser();
		try {
			// The finally closes the reader and its stream whether or not parsing throws.
			saxParser.parse(inputSource, myXMLHandler);
		} finally {
			reader.close();
		}
		
		// Copies the handler's lists into this activity's lists, which the adapter then holds; the
		// adapter exists before FINISH is posted.
		listIdApp.addAll(myXMLHandler.getListIdApp());
		listAppName.addAll(myXMLHandler.getListAppName());
		listLanguage.addAll(myXMLHandler.getListLanguage());
		listDescription.addAll(myXMLHandler.getListDescription());
		listThumbnail.addAll(myXMLHandler.getListThumbnail());
		listUrlAppStore.addAll(myXMLHandler.getListUrlAppStore());
		
		listUrlScreenShot.addAll(myXMLHandler.getListUrlScreenShot());
		listScreenShotUrl.addAll(myXMLHandler.getListScreenShotUrl());	
		moreAppsAdapter = new MoreAppsAdapter(this, listAppName, listDescription, listThumbnail, listLanguage, listScreenShotUrl);
	}
	
	
	@SuppressLint("HandlerLeak")
	Handler hRefresh = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// onDestroy sets myList to null, so this drops a result that arrives after the
			// activity is gone.
			if (myList == null) return; // the screen was closed before the list came
			switch(msg.what){
			
				case FINISH:
					updateInterface();
					break;
				case FAILURE: 
					showServerNotResponse();
					break;
			}
		}
	};
	public void updateInterface() {
		pd.dismiss();	
		
		myList.setAdapter(moreAppsAdapter);
	}
	
	public void showServerNotResponse() {
		if (pd.isShowing()) {
			pd.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error");
		builder.setIcon(R.drawable.indicator_input_error);
		// setCancelable(false) means the dialog ignores Back and closes only through its Close
		// button.
		builder.setMessage("Cannot connect to the internet, check your device connection please.")
				.setCancelable(false)
				.setNegativeButton("Close",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back finishes the activity, and the key is still passed on to the superclass.
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	public void onDestroy(){
		 
		 // The catch-all lets super.onDestroy run even if clearing or dismissing throws.
		 try {
		 listIdApp.clear();
		 listAppName.clear();
		 listLanguage.clear();
		 listDescription.clear();
		 listThumbnail.clear();
		 listUrlAppStore.clear();
		 listUrlScreenShot.clear();
		 listScreenShotUrl.clear();
		 
		 moreAppsAdapter = null;
		 myList.setAdapter(null);
		 myList = null;
		 if(pd.isShowing())
			 pd.dismiss();
		 }catch(Exception e)
		 {}
		 super.onDestroy();
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    // Starts the analytics session that onStop ends with onEndSession.
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	    
	}
	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the shared static MarketingCommon.parent each time this screen comes to the
		// foreground.
		MarketingCommon.parent = null;
		
		
	}
	
}
