/*
 * Binds a list of apps from five parallel string lists: each row shows the name, a description
 * shortened by language, and a thumbnail the ImageLoader displays from a URL made by joining the
 * screenshot URL and thumbnail entries. Rows are recycled through a ViewHolder kept in the view's
 * tag.
 */
package apps.free.book.en.thriller.utilities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.lazythumbnails.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsAdapter extends BaseAdapter{
	/**
	 * The constructor replaces these empty lists with the caller's own list references, so later
	 * changes to those lists are seen here.
	 */
	private List<String> listAppName = new ArrayList<String>();
	private List<String> listDescription = new ArrayList<String>();
	private List<String> listThumbnail = new ArrayList<String>();
	private List<String> listLanguage = new ArrayList<String>();
	private List<String> listScreenShotUrl = new ArrayList<String>();
	private LayoutInflater mInflater = null;
	public ImageLoader imageLoader;
	private Activity myActivity;
	
	public MoreAppsAdapter(Activity myActivity, List<String> _listAppName, List<String> _listDescription, List<String> _listThumbnail, List<String> _listLanguage, List<String> _listScreenShotUrl){
		this.myActivity = myActivity;
		listAppName = _listAppName;
		listDescription = _listDescription;
		listThumbnail = _listThumbnail;
		listLanguage = _listLanguage;
		listScreenShotUrl = _listScreenShotUrl;
		
		mInflater = (LayoutInflater) this.myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		
		imageLoader = new ImageLoader(this.myActivity.getApplicationContext());
	}

	@Override
	public int getCount() {
		// listAppName decides the count; the other four lists must be at least as long.
		return listAppName.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position, and getItemId returns 0, rather than row data.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.moreapps_adapter, null);
			
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.moreapp_adapter_thumbnail);
			holder.appName = (TextView) convertView.findViewById(R.id.moreapp_adapter_appname);
			holder.description = (TextView)convertView.findViewById(R.id.moreapp_adapter_desc);
			
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the views
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.appName.setText(listAppName.get(position));
		int lengthDetails = 150;
		// Compared in lower case, so "Chinese" or "CHINESE" also picks the 60-character limit; a
		// null language entry would throw here.
		if ("chinese".equals(listLanguage.get(position).toLowerCase())) {
			//For chinese
			lengthDetails = 60;
		}
		String description;
		// substring throws when the text is shorter than the limit, and the catch keeps it whole;
		// "..." is added either way, so a 40-character English description shows all 40 characters
		// plus "...", a 200-character one its first 150 plus "...".
		try{
			description = listDescription.get(position).substring(0, lengthDetails);
		} catch (IndexOutOfBoundsException e) {
			description = listDescription.get(position);
		}
		description+= "...";
		holder.description.setText(description);
		// The thumbnail view is tagged with the same URL string given to DisplayImage, so a
		// recycled view carries the URL it was last asked to show.
		holder.thumbnail.setTag(listScreenShotUrl.get(position) + listThumbnail.get(position));
		imageLoader.DisplayImage(listScreenShotUrl.get(position) + listThumbnail.get(position), myActivity, holder.thumbnail);
		return convertView;
	}
	
	static class ViewHolder {
    	ImageView thumbnail;
        TextView appName;
        TextView description;
    }
	
}
