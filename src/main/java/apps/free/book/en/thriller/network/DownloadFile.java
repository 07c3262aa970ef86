/*
 * Downloads one book's file over HTTP into a fixed folder on external storage as an AsyncTask,
 * with a status-bar notification whose percentage follows the bytes read. onPreExecute posts the
 * notifications and doInBackground runs download() on a worker thread. onProgressUpdate rewrites
 * each notification. onPostExecute cancels them and either records the book as present or deletes
 * the partial file. download() sets download_successfull, which onPostExecute later reads, and
 * onKeyDown clears the volatile downloading flag to stop the read loop from another thread.
 */
package apps.free.book.en.thriller.network;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.mybooks.MyBooks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DownloadFile extends AsyncTask<String, Integer, String> 
{
	private Context mContext;
	private Activity mActivity;
	private PendingIntent contentIntent;
	private CharSequence contentTitle;
	
	private CharSequence contentText;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private int icon;
	private CharSequence tickerText;
	private HttpURLConnection urlConnectionFile;
	private String fileLink ="", fileName = "", folderName ="";
	/**
	 * Volatile because onKeyDown writes it on the caller's thread while the read loop in
	 * download() checks it on the worker thread.
	 */
	private volatile boolean downloading = true;
	public boolean download_successfull = false;
	private BookMessage myBook =null;
	/**
	 * mListNotification and mListBook are index-aligned: downloadNotification adds one
	 * notification per book in order, and onProgressUpdate pairs entry i of each list.
	 */
	private ArrayList<Notification> mListNotification = new ArrayList<Notification>();
	private ArrayList<BookMessage> mListBook = new ArrayList<BookMessage>();
	public  DownloadFile (Activity activity, BookMessage mBook)
	{
		super();	
		this.mContext = activity;
		this.mActivity = activity;
		myBook = mBook;
		
		fileLink =  myBook.getUrl();
		folderName = (Environment.getExternalStorageDirectory().getAbsolutePath()+"/vBooksFree/Thriller/MyFiles");
		
		createFolder ( folderName );
		// The file name carries the book id, e.g. id 42 gives .../MyFiles/BOOK_FILE_42.db, and
		// onPostExecute deletes this same path when the download fails.
		fileName = (folderName + "/" + "BOOK_FILE_" + mBook.getId()+".db");
		Log.d("url", fileName);
		
		mListBook.add (mBook);
		
		
	}
	
	public void checkDatabase ( boolean exist )
	{
		// The preferences file name and the key are both "ALIVE_BOOK_ID_" plus the book id, so
		// each book keeps its flag in its own file; commit writes synchronously.
		SharedPreferences mShareRefs_numberbook = mContext.getSharedPreferences("ALIVE_BOOK_ID_"+myBook.getId(), Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor_number = mShareRefs_numberbook.edit();
	    editor_number.putBoolean("ALIVE_BOOK_ID_"+myBook.getId(), exist);
	    editor_number.commit();
	}
	
	
	/**
	 * Returns null instead of throwing when the link is malformed, and download() checks for that
	 * before opening a connection.
	 */
	public URL getUrl(String link) {
		URL temp = null;

		try {
			temp = new URL(link);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return temp;
	}

	public boolean download() throws IOException 
	{
		
		if (getUrl (fileLink) == null)
			return false;
		urlConnectionFile = (HttpURLConnection) getUrl (fileLink).openConnection();
		urlConnectionFile.connect(); 

         File myFile = new File(fileName);

 	    FileOutputStream fileOutputStream = new FileOutputStream(myFile);

 	   
 	    InputStream inputStream = urlConnectionFile.getInputStream();
 	    
 	    // getContentLength returns -1 when the server sends no length; then no progress is
 	    // published and success is judged by the other branch of the check below.
 	    long totalSize =urlConnectionFile.getContentLength(); 
 	    long sizereaded = 0;
 	   
         byte[] buffer = new byte[1024];
         int bufferLength = 0; 
        
         
         // When external storage is not mounted nothing is read, download_successfull keeps its
         // prior value, and the streams are still closed below.
         if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
         {
         try
         {
        	 // read returns -1 at end of stream, so the loop ends there, or after the chunk in
        	 // hand once downloading is cleared.
        	 while ((bufferLength = inputStream.read(buffer)) > 0 && this.downloading) 
        	     {
        	 	   
        	 		fileOutputStream.write(buffer, 0, bufferLength);
        	 		sizereaded +=bufferLength;
        	 		// The percentage is computed in long arithmetic before the cast, e.g. 1024 of
        	 		// 2048 bytes gives 100*1024/2048 = 50.
        	 		if (totalSize > 0)
        	 			publishProgress((int) (100*sizereaded/totalSize));
        	 	} 

        	 	if ( this.downloading == false ){
        	 		fileOutputStream.close();
        	 		download_successfull = false;
        	 	}
         
        	// check download successful ? (with no length given, the whole file is what came before the end)
        	if ( totalSize > 0 ? (sizereaded/totalSize) == 1 : this.downloading && sizereaded > 0)
        	{
        		// With a known length the integer quotient is 1 only once the bytes read reach the
        		// length, e.g. 2048/2048 = 1 but 2047/2048 = 0, so a short read counts as failure.
        		fileOutputStream.close();
        		download_successfull = true;
           	 }
        	else {
        		download_successfull = false;
        	}
         }
           catch (Exception e)
         {
        	 
      		// Any exception while reading or writing marks the download failed, and the closes
      		// below still run.
      		download_successfull = false;
         }
         }
 	 
 	    fileOutputStream.close();
 	    inputStream.close();
 	    urlConnectionFile.disconnect();
 	 return download_successfull;
	
		
   }
					 
		  @Override
		   protected String doInBackground(String... url) {
			try {
				download();
			} catch (IOException e) {				
				e.printStackTrace();
			}
			
			return null;
		  }
		  			
		  @Override
		  protected void onPreExecute() {
				downloadNotification();
				Toast.makeText(mContext, "Please wait for download product!", Toast.LENGTH_SHORT).show();
		   }

		  @Override
		  protected void onProgressUpdate(Integer... progress){
			  // Every notification shows the same percentage, and its id is the book id parsed as
			  // an integer, so ids must be decimal numbers or Integer.valueOf throws.
			  for (int i=0;i<mListNotification.size();i++)
			  {			
					contentText = String.valueOf(progress[0]) + "% complete";
		      		mListNotification.get(i).setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
		      		mNotificationManager.notify(Integer.valueOf(mListBook.get(i).getId()), mListNotification.get(i));
				}
			  super.onProgressUpdate(progress);
		  }
		  		  
		  @Override
	      protected void onPostExecute(String result) {
	  		  // cancel all notification
			  String ns = Context.NOTIFICATION_SERVICE;
	  		  NotificationManager nMgr = (NotificationManager) mContext.getSystemService(ns);
	  		for (int i=0;i<mListBook.size();i++)
			  {
	  			// Cancels by the same integer ids that downloadNotification used when posting.
	  			nMgr.cancel(Integer.valueOf(mListBook.get(i).getId()));
			  }
	  		
	  		if ( download_successfull == true)
	  		{
	  			Toast.makeText(mContext, "Download completed!", Toast.LENGTH_SHORT).show();
	  			checkDatabase(true);	  		
	  			
	  			// Registers the book through BookMessage.addObject, then refreshes the book list
	  			// screen only if MyBooks has set its static parent activity.
	  			new BookMessage().addObject(myBook);	  			
	  			if ( MyBooks.mParentActivity!= null)
	  			{
	  				MyBooks.mParentActivity.refreshListView();
	  			}
	  			
	  		 } 
	  		else
	  		{
	  			Toast.makeText(mContext, "Download failed!", Toast.LENGTH_SHORT).show();
	  			// fileName names a single file here; deleteFolder removes it, or a whole tree if
	  			// the path is a directory.
	  			deleteFolder ( fileName );
	  		}
	  		
	  		
	      }

		  
		  public void downloadNotification() {
			  for (int i=0;i<mListBook.size();i++)
			  {
					
					String ns = Context.NOTIFICATION_SERVICE;
					mNotificationManager = (NotificationManager) mContext.getSystemService(ns);
					icon = R.drawable.ic_menu_market_myapps;
					tickerText = "Downloading...";
					long when = System.currentTimeMillis(); // notification time		
					mNotification = new Notification(icon, tickerText, when);
					contentTitle = myBook.getTitle();
								
					contentText = "0% complete";
					Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
					
					notificationIntent.setType("audio/*");		
					
					contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
					mNotification.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
					
					mNotificationManager.notify(Integer.valueOf(mListBook.get(i).getId()), mNotification);
					mListNotification.add(mNotification);
					
				}
		  }

		  
		  /**
		   * AsyncTask receives no key events, so the owning activity must forward them; Back stops
		   * the download after the current chunk, and every key is reported as handled.
		   */
		  public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					
					this.downloading = false;					
				}			
				return true;
			}
		  
		  
			public void createFolder(String path) 
			{
				File dir = new File (path);
				// File.delete removes only a file or an empty directory, and mkdirs also creates
				// any missing parent folders.
				if(dir.exists()) 
					dir.delete();
				dir.mkdirs();			
			}
			
			public void deleteFolder(String path) {
				File dir = new File(path);
				deleteFolder_2 ( dir );
		    }

		   
			
			public void deleteFolder_2(File f) {
				// Children go first because File.delete cannot remove a directory that still has
				// entries.
				if(f.isDirectory())
					for(File temp : f.listFiles())
						deleteFolder_2(temp);
				f.delete();
			}
}
