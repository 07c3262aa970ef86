/*
 * Hosts four tab activities (Featured, TopRated, Recents, Author) in a TabHost and switches
 * between them with four custom buttons instead of the tab widget. Each button handler repaints
 * all four buttons so that exactly one shows its selected drawable, then sets the matching TabHost
 * index. Creating the screen raises a static flag in AdsPopupCommon, and onStart and onStop open
 * and close a Flurry analytics session. A nested thread class posts a runnable to a Handler after
 * about a second; doUpdateTopRated is a runnable of that kind that jumps to the second tab.
 */
package apps.free.book.en.thriller.store;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.marketing.common.AdsPopupCommon;

import com.flurry.android.FlurryAgent;

public class Store extends TabActivity 
{
	private Context context;
	TabHost tabHost;
	
	/**
	 * Selects tab index 1, the "toprated" spec, which is the second one added in onCreate. It
	 * touches views, so it must run on the UI thread, for example by being posted through a
	 * Handler as backgroundThread does.
	 */
	public Runnable doUpdateTopRated = new Runnable() {
		@Override
		public void run() {
			getTabHost().setCurrentTab(1);
		}
	};
	
	public Runnable doUpdateGUI = new Runnable() {
		@Override
		public void run() {
			
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Kept so the Intent constructors below receive the activity as their Context.
        this.context=this;
        
        setContentView(R.layout.store);
        
        // Static flag shared with AdsPopupCommon, raised on each creation of this screen; nothing
        // in this class resets it.
        AdsPopupCommon.isBackFromStore = true;
        
        Button btnTitleHome  = (Button) findViewById(R.id.store_screen_title_home_button);
        
        btnTitleHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
		    	Store.this.finish();
			}
		});
        
        Button btnTitleSearch  = (Button) findViewById(R.id.store_screen_title_search_button);
        
        btnTitleSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
		    	Store.this.onSearchRequested();
			}
		});
        
        // TabActivity needs a TabHost with id android.R.id.tabhost in the layout, so this is the
        // same host that getTabHost() returns.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);

        // The addTab order below fixes the indices that the buttons and doUpdateTopRated use:
        // featured 0, toprated 1, recents 2, author 3. Reordering the addTab calls breaks those
        // mappings.
        TabHost.TabSpec featuredTabSpec = tabHost.newTabSpec("featured");
        TabHost.TabSpec topRatedTabSpec = tabHost.newTabSpec("toprated");
        TabHost.TabSpec recentsTabSpec  = tabHost.newTabSpec("recents");
        TabHost.TabSpec authorTabSpec   = tabHost.newTabSpec("author"); 
		
        featuredTabSpec.setIndicator("Featured", getResources().getDrawable(R.drawable.icon));
        topRatedTabSpec.setIndicator("Top Rated",   getResources().getDrawable(R.drawable.icon));
        recentsTabSpec.setIndicator("Recents",   getResources().getDrawable(R.drawable.icon));
        authorTabSpec.setIndicator("Author",   getResources().getDrawable(R.drawable.icon));
        
        // Each tab embeds a whole activity through its Intent; the platform starts it when that
        // tab is shown.
        featuredTabSpec.setContent(new Intent(context, Featured.class));
        topRatedTabSpec.setContent(new Intent(context, TopRated.class));
        recentsTabSpec.setContent(new Intent(context, Recents.class));
        authorTabSpec.setContent(new Intent(context, Author.class));
         
        tabHost.addTab(featuredTabSpec);
        tabHost.addTab(topRatedTabSpec);
        tabHost.addTab(recentsTabSpec);
        tabHost.addTab(authorTabSpec);
        
        tabHost.getTabWidget().setCurrentTab(0);
        
        final Button btnFeatured = (Button) findViewById(R.id.button_featured);
        final Button btnTopRated = (Button) findViewById(R.id.button_topRated);
        final Button btnRecents = (Button) findViewById(R.id.button_recents);
        final Button btnAuthor = (Button) findViewById(R.id.button_author);
        
        // Matches the Featured button to the initial tab 0, since no button has been clicked yet.
        btnFeatured.setBackgroundDrawable(getResources().getDrawable(R.drawable.featured_tab_selected));
        
        btnFeatured.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				int selectTab = Store.this.getTabHost().getCurrentTab();
				
				// Every handler repaints all four buttons before switching, so only one keeps a
				// *_selected drawable; tapping Recents, for example, shows recents_tab_selected
				// and sets index 2.
				btnFeatured.setBackgroundDrawable(getResources().getDrawable(R.drawable.featured_tab_selected));
				btnTopRated.setBackgroundDrawable(getResources().getDrawable(R.drawable.toprated_tab_v2));
				btnRecents.setBackgroundDrawable(getResources().getDrawable(R.drawable.recents_tab_v2));
				btnAuthor.setBackgroundDrawable(getResources().getDrawable(R.drawable.author_tab_v2));
				Store.this.getTabHost().setCurrentTab(0);
			}
		});
        
        btnTopRated.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				int selectTab = Store.this.getTabHost().getCurrentTab();
				
				btnFeatured.setBackgroundDrawable(getResources().getDrawable(R.drawable.featured_tab_v2));
				btnTopRated.setBackgroundDrawable(getResources().getDrawable(R.drawable.toprated_tab_selected));
				btnRecents.setBackgroundDrawable(getResources().getDrawable(R.drawable.recents_tab_v2));
				btnAuthor.setBackgroundDrawable(getResources().getDrawable(R.drawable.author_tab_v2));
				Store.this.getTabHost().setCurrentTab(1);
			}
		});
        
        btnRecents.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				int selectTab = Store.this.getTabHost().getCurrentTab();
				
				btnFeatured.setBackgroundDrawable(getResources().getDrawable(R.drawable.featured_tab_v2));
				btnTopRated.setBackgroundDrawable(getResources().getDrawable(R.drawable.toprated_tab_v2));
				btnRecents.setBackgroundDrawable(getResources().getDrawable(R.drawable.recents_tab_selected));
				btnAuthor.setBackgroundDrawable(getResources().getDrawable(R.drawable.author_tab_v2));
				Store.this.getTabHost().setCurrentTab(2);
			}
		});
        
        btnAuthor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				int selectTab = Store.this.getTabHost().getCurrentTab();
				
				btnFeatured.setBackgroundDrawable(getResources().getDrawable(R.drawable.featured_tab_v2));
				btnTopRated.setBackgroundDrawable(getResources().getDrawable(R.drawable.toprated_tab_v2));
				btnRecents.setBackgroundDrawable(getResources().getDrawable(R.drawable.recents_tab_v2));
				btnAuthor.setBackgroundDrawable(getResources().getDrawable(R.drawable.author_tab_selected));
				Store.this.getTabHost().setCurrentTab(3);
			}
		});
    }
    
    /**
     * Sleeps about one second, then posts the runnable to the handler so the GUI work runs on that
     * handler's thread. If either argument is null, nothing is posted. Any Throwable thrown while
     * sleeping is swallowed, and the post still follows.
     */
    public class backgroundThread extends Thread 
    {    
        public Handler handler      = null;
        public Runnable doUpdateGUI = null;
        
        public backgroundThread(Handler handler, Runnable doUpdateGUI) 
        {
            this.handler      = handler;
            this.doUpdateGUI  = doUpdateGUI;        
        }

        @Override
        public void run() {
        
            try {
            	//Delay before posting the update
                sleep(1000);
            } catch (Throwable t) {
                
            }
            
            if(handler != null && doUpdateGUI != null)
            	handler.post(doUpdateGUI);
            
        }
    }
    
    @Override
	protected void onStop() 
    {
		super.onStop();
		// Ends the analytics session that onStart opened, so each session covers one visible
		// period of the screen.
		FlurryAgent.onEndSession(this);
	}
    
    @Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
    
}
