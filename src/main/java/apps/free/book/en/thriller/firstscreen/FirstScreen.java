/*
 * Splash screen: it shows a progress bar, waits about one second on a background thread, then
 * closes itself and opens HomeScreen with a zoom animation. It also stores the app name in
 * ConstStrings.APP_NAME, which InfoScreen sends with its analytics events.
 */
package apps.free.book.en.thriller.firstscreen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.commons.ConstStrings;
import apps.free.book.en.thriller.marketing.common.CommonActivity;
import apps.free.book.en.thriller.store.HomeScreen;

public class FirstScreen extends CommonActivity {
	/**
	 * Loop count for the splash pause: the loop runs from 1 to 99 with a 10 ms sleep each time,
	 * which is about 0.99 s.
	 */
	public final static int TimeWait = 100;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firstscreen);
        setTitle("");
        ConstStrings.APP_NAME = getString(R.string.app_name);
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.processbar);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        
        Thread waitthread = new Thread(){
        	public void run()
        	{
        		try{        		
        		int waited = 1;
				// Splash screen pause time
				while (waited < FirstScreen.TimeWait) {
						sleep(10);
						waited++;
					}
        		}catch(InterruptedException e){
        			
        		}finally{
        			// This runs in finally, so an interrupted wait still moves on to HomeScreen.
        			finish();	
        			Intent mainintent = new Intent(FirstScreen.this,HomeScreen.class); 
        			startActivity(mainintent);  
        			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        			}
        	}
        };
        waitthread.start();
	}
}
