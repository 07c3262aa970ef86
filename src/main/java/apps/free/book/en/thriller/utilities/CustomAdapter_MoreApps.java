/*
 * Backs an app list with seventeen parallel string arrays, of which getView reads only names,
 * descriptions and thumbnail URLs; the rest are held for callers through getters and setters.
 * LoadMoreApps grows every array with a new page of entries and tells the list to redraw. Each
 * bound row shows the name, a description cut to 100 characters, and a thumbnail whose URL has its
 * file name percent-encoded before it is passed to the ImageLoader built in the constructor.
 */
package apps.free.book.en.thriller.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.commons.UtilsFunctions;
import apps.free.book.en.thriller.lazythumbnails.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CustomAdapter_MoreApps extends BaseAdapter{

	private Activity activity;
    /**
     * All arrays are parallel: index i in each describes the same app, and getCount takes its size
     * from this one.
     */
    private String[] appID; 
    private String[] appIdCategory;
    private String[] appName;
    private String[] appDescription;
    private String[] appLanguage;
    private String[] appThumbnail;
    private String[] urlAppStore;
    private String[] urlScreenShot1;
    private String[] urlScreenShot2;
    private String[] urlScreenShot3;
    private String[] urlScreenShot4;
    private String[] urlScreenShot5;
    private String[] urlScreenShot6;
    private String[] urlScreenShot7;
    private String[] urlScreenShot8;
    private String[] urlScreenShot9;
    private String[] urlScreenShot10;
    
    private LayoutInflater inflater = null;
    /**
     * Built once per adapter from the application context rather than the activity.
     */
    public ImageLoader imageLoader;
  
    public CustomAdapter_MoreApps(Activity a, String[] appID, String[] appIdCategory, String[] appName, String[] appDescription, String[] appLanguage
    		, String[] appThumbnail, String[] urlAppStore, String[] urlScreenShot1, String[] urlScreenShot2, String[] urlScreenShot3
    		, String[] urlScreenShot4, String[] urlScreenShot5, String[] urlScreenShot6, String[] urlScreenShot7, String[] urlScreenShot8
    		, String[] urlScreenShot9, String[] urlScreenShot10) {
        activity = a;
        imageLoader = new ImageLoader(activity.getApplicationContext());
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.appID = appID;
        this.appIdCategory = appIdCategory;
        this.appName = appName;
        this.appDescription = appDescription;
        this.appLanguage = appLanguage;
        this.appThumbnail = appThumbnail;
        this.urlAppStore = urlAppStore;
        this.urlScreenShot1 = urlScreenShot1;
        this.urlScreenShot2 = urlScreenShot2;
        this.urlScreenShot3 = urlScreenShot3;
        this.urlScreenShot4 = urlScreenShot4;
        this.urlScreenShot5 = urlScreenShot5;
        this.urlScreenShot6 = urlScreenShot6;
        this.urlScreenShot7 = urlScreenShot7;
        this.urlScreenShot8 = urlScreenShot8;
        this.urlScreenShot9 = urlScreenShot9;
        this.urlScreenShot10 = urlScreenShot10;
    }

    /**
     * Each field becomes the result of UtilsFunctions.Concatenate with the current array first and
     * the new page second; all seventeen arrays are passed together so the parallel arrays keep
     * matching lengths. notifyDataSetChanged at the end makes the list ask again for getCount and
     * its rows.
     */
    public void LoadMoreApps(String[] appID, String[] appIdCategory, String[] appName, String[] appDescription, String[] appLanguage
    		, String[] appThumbnail, String[] urlAppStore, String[] urlScreenShot1, String[] urlScreenShot2, String[] urlScreenShot3
    		, String[] urlScreenShot4, String[] urlScreenShot5, String[] urlScreenShot6, String[] urlScreenShot7, String[] urlScreenShot8
    		, String[] urlScreenShot9, String[] urlScreenShot10){
    	this.appID = UtilsFunctions.Concatenate(this.appID, appID);
    	this.appIdCategory = UtilsFunctions.Concatenate(this.appIdCategory, appIdCategory);
    	this.appName = UtilsFunctions.Concatenate(this.appName, appName);
    	this.appDescription = UtilsFunctions.Concatenate(this.appDescription, appDescription);
    	this.appLanguage = UtilsFunctions.Concatenate(this.appLanguage, appLanguage);
    	this.appThumbnail = UtilsFunctions.Concatenate(this.appThumbnail, appThumbnail);
    	this.urlAppStore = UtilsFunctions.Concatenate(this.urlAppStore, urlAppStore);
    	this.urlScreenShot1 = UtilsFunctions.Concatenate(this.urlScreenShot1, urlScreenShot1);
    	this.urlScreenShot2 = UtilsFunctions.Concatenate(this.urlScreenShot2, urlScreenShot2);
    	this.urlScreenShot3 = UtilsFunctions.Concatenate(this.urlScreenShot3, urlScreenShot3);
    	this.urlScreenShot4 = UtilsFunctions.Concatenate(this.urlScreenShot4, urlScreenShot4);
    	this.urlScreenShot5 = UtilsFunctions.Concatenate(this.urlScreenShot5, urlScreenShot5);
    	this.urlScreenShot6 = UtilsFunctions.Concatenate(this.urlScreenShot6, urlScreenShot6);
    	this.urlScreenShot7 = UtilsFunctions.Concatenate(this.urlScreenShot7, urlScreenShot7);
    	this.urlScreenShot8 = UtilsFunctions.Concatenate(this.urlScreenShot8, urlScreenShot8);
    	this.urlScreenShot9 = UtilsFunctions.Concatenate(this.urlScreenShot9, urlScreenShot9);
    	this.urlScreenShot10 = UtilsFunctions.Concatenate(this.urlScreenShot10, urlScreenShot10);
    	this.notifyDataSetChanged();
    }
    
	@Override
	public int getCount() {
		// Size of appID, so appName, appDescription and appThumbnail must be at least this long.
		return appID.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		
		// A new row is inflated only when none is offered for reuse; otherwise the holder saved in
		// its tag is taken back.
		if (vi == null) {
			vi = inflater.inflate(R.layout.more_apps_row, null);
            holder = new ViewHolder();
            holder.app_name = (TextView) vi.findViewById(R.id.app_name);
            holder.app_description = (TextView) vi.findViewById(R.id.app_description);
            holder.app_thumbnail = (ImageView) vi.findViewById(R.id.image_thumbnail);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
		
	    holder.app_name.setText(appName[position]);
	    
	    // substring(0, 100) throws for descriptions shorter than 100 characters, and the catch
	    // then shows the text whole: a 40-character description appears unchanged, a 250-character
	    // one as its first 100 characters plus " ...".
	    try {
		    String strAppDescription = appDescription[position].substring(0, 100) + " ...";
		    holder.app_description.setText(strAppDescription);
	    } catch (IndexOutOfBoundsException e) {
	    	holder.app_description.setText(appDescription[position]);
	    }
	    
	    // URL-encode the file name part of the thumbnail URL
	    int lastIndexSlashInUrl = appThumbnail[position].lastIndexOf("/");
	    String thumbnailImageName = appThumbnail[position].substring(lastIndexSlashInUrl+1, appThumbnail[position].length());
	    String thumbnailImageDecodeName;
	    try {
	    	// URLEncoder encodes for form data and turns a space into "+"; swapping each "+" for
	    	// "%20" gives "my%20pic.png". A literal "+" in the name was already encoded as "%2B",
	    	// so only space-derived plus signs are replaced.
	    	thumbnailImageDecodeName = URLEncoder.encode(thumbnailImageName, "UTF-8").replace("+", "%20");
	    } catch (UnsupportedEncodingException e) {
	    	// Fallback keeps the raw, unencoded file name.
	    	thumbnailImageDecodeName = appThumbnail[position].substring(lastIndexSlashInUrl+1, appThumbnail[position].length());
	    }
	    
	    String thumbnailUrlNameDecode = appThumbnail[position].substring(0, lastIndexSlashInUrl + 1).replaceAll(" ", "%20") + thumbnailImageDecodeName;	    
	    // The loader's bitmap is wrapped as a drawable and set as the thumbnail's background,
	    // replacing whatever a recycled row showed.
	    BitmapDrawable TileMe = new BitmapDrawable(imageLoader.getBitmapFromUrl(thumbnailUrlNameDecode));
        if (TileMe != null) {
        	holder.app_thumbnail.setBackgroundDrawable(TileMe);
        }
	    
		return vi;
	}
	
	/**
	 * Getters return the stored arrays themselves, so changes made through them show up in the
	 * adapter.
	 */
	public String[] getAppID() {
		return appID;
	}

	/**
	 * Setters swap one array without calling notifyDataSetChanged or touching the others; the
	 * caller must keep lengths matching and notify before the list redraws.
	 */
	public void setAppID(String[] appID) {
		this.appID = appID;
	}

	public String[] getAppIdCategory() {
		return appIdCategory;
	}

	public void setAppIdCategory(String[] appIdCategory) {
		this.appIdCategory = appIdCategory;
	}

	public String[] getAppName() {
		return appName;
	}

	public void setAppName(String[] appName) {
		this.appName = appName;
	}

	public String[] getAppDescription() {
		return appDescription;
	}

	public void setAppDescription(String[] appDescription) {
		this.appDescription = appDescription;
	}

	public String[] getAppLanguage() {
		return appLanguage;
	}

	public void setAppLanguage(String[] appLanguage) {
		this.appLanguage = appLanguage;
	}

	public String[] getAppThumbnail() {
		return appThumbnail;
	}

	public void setAppThumbnail(String[] appThumbnail) {
		this.appThumbnail = appThumbnail;
	}

	public String[] getUrlAppStore() {
		return urlAppStore;
	}

	public void setUrlAppStore(String[] urlAppStore) {
		this.urlAppStore = urlAppStore;
	}

	public String[] getUrlScreenShot1() {
		return urlScreenShot1;
	}

	public void setUrlScreenShot1(String[] urlScreenShot1) {
		this.urlScreenShot1 = urlScreenShot1;
	}

	public String[] getUrlScreenShot2() {
		return urlScreenShot2;
	}

	public void setUrlScreenShot2(String[] urlScreenShot2) {
		this.urlScreenShot2 = urlScreenShot2;
	}

	public String[] getUrlScreenShot3() {
		return urlScreenShot3;
	}

	public void setUrlScreenShot3(String[] urlScreenShot3) {
		this.urlScreenShot3 = urlScreenShot3;
	}

	public String[] getUrlScreenShot4() {
		return urlScreenShot4;
	}

	public void setUrlScreenShot4(String[] urlScreenShot4) {
		this.urlScreenShot4 = urlScreenShot4;
	}

	public String[] getUrlScreenShot5() {
		return urlScreenShot5;
	}

	public void setUrlScreenShot5(String[] urlScreenShot5) {
		this.urlScreenShot5 = urlScreenShot5;
	}

	public String[] getUrlScreenShot6() {
		return urlScreenShot6;
	}

	public void setUrlScreenShot6(String[] urlScreenShot6) {
		this.urlScreenShot6 = urlScreenShot6;
	}

	public String[] getUrlScreenShot7() {
		return urlScreenShot7;
	}

	public void setUrlScreenShot7(String[] urlScreenShot7) {
		this.urlScreenShot7 = urlScreenShot7;
	}

	public String[] getUrlScreenShot8() {
		return urlScreenShot8;
	}

	public void setUrlScreenShot8(String[] urlScreenShot8) {
		this.urlScreenShot8 = urlScreenShot8;
	}

	public String[] getUrlScreenShot9() {
		return urlScreenShot9;
	}

	public void setUrlScreenShot9(String[] urlScreenShot9) {
		this.urlScreenShot9 = urlScreenShot9;
	}

	public String[] getUrlScreenShot10() {
		return urlScreenShot10;
	}

	public void setUrlScreenShot10(String[] urlScreenShot10) {
		this.urlScreenShot10 = urlScreenShot10;
	}

	/**
	 * Holds the three views getView fills, stored in each row's tag.
	 */
	public static class ViewHolder {
        public TextView app_name;
        public TextView app_description;
        public ImageView app_thumbnail;
    }
	
}
