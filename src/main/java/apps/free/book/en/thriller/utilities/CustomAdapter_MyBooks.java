/*
 * Lists the user's books, binding each row's title, author and position text plus a thumbnail from
 * parallel arrays indexed by list position. The thumbnail URL gets its file name percent-encoded
 * before it is handed to the ImageLoader, and a bundled placeholder image is shown when the loader
 * returns no bitmap. Rows are recycled through a ViewHolder stored in the row's tag.
 */
package apps.free.book.en.thriller.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.lazythumbnails.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CustomAdapter_MyBooks extends BaseAdapter {

	private Activity activity;
	private String[] titleBooks;
	private String[] ids;
	private String[] positions;
	private String[] authorBooks;
	private String[] ratedBooks;
	private String[] priseBooks;
	private String[] thumbnailBooks;
	private String[] isLocks;
	/**
	 * Decoded once in the constructor from the no_image drawable and reused for every row without
	 * a loaded thumbnail.
	 */
	private Bitmap defaultThumbnail;
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	
	private int[] colors = new int[] {
			0x30FFFFFF, 0x30FF2020
	};

	public CustomAdapter_MyBooks(Activity a, String[] titleBooks,
			String[] ids, String[] authorBooks, String[] ratedBooks, String[] priseBooks, 
			String[] thumbnailBooks, String[] positions, String[] isLocks) {
		activity = a;
		this.isLocks = isLocks;
		this.titleBooks = titleBooks;
		this.ids = ids;
		this.positions = positions;
		this.authorBooks = authorBooks;
		this.ratedBooks = ratedBooks;
		this.priseBooks = priseBooks;
		this.thumbnailBooks = thumbnailBooks;
		
		imageLoader = new ImageLoader(activity.getApplicationContext());
		inflater =  (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultThumbnail = BitmapFactory.decodeResource(a.getResources(),R.drawable.no_image);
	}
	
	@Override
	public int getCount() {
		// Size of titleBooks; authorBooks, positions and thumbnailBooks must be at least as long.
		return titleBooks.length;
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

		if (convertView == null) {
			vi = inflater.inflate(R.layout.mybooks_row, null);
			holder = new ViewHolder();
			holder.title = (TextView) vi.findViewById(R.id.my_book_title);
			holder.author = (TextView) vi.findViewById(R.id.my_book_author);
            holder.position = (TextView) vi.findViewById(R.id.my_book_position);
			holder.thumbnail = (ImageView) vi.findViewById(R.id.my_image_thumbnail);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		holder.title.setText(titleBooks[position]);
		holder.author.setText(authorBooks[position]);
        holder.position.setText(positions[position]);
		
		// URL-encode the file name part of the thumbnail URL
	    int lastIndexSlashInUrl = thumbnailBooks[position].lastIndexOf("/");
	    String thumbnailImageName = thumbnailBooks[position].substring(lastIndexSlashInUrl+1, thumbnailBooks[position].length());
	    String thumbnailImageDecodeName, thumbnailUrlNameDecode;
	    try {
	    	thumbnailImageDecodeName = URLEncoder.encode(thumbnailImageName, "UTF-8").replace("+", "%20");
	    	thumbnailUrlNameDecode = thumbnailBooks[position].substring(0, lastIndexSlashInUrl + 1).replaceAll(" ", "%20") + thumbnailImageDecodeName;
	    } catch (UnsupportedEncodingException e) {
	    	// Unlike the encoded path, the fallback uses the whole URL unchanged.
	    	thumbnailUrlNameDecode = thumbnailBooks[position];
	    }

	    Bitmap thumbnail = imageLoader.getBitmap(thumbnailUrlNameDecode);
	    // A null result from getBitmap selects defaultThumbnail, so every row gets an image and a
	    // recycled row never keeps the previous book's cover.
	    BitmapDrawable TileMe = new BitmapDrawable(thumbnail != null ? thumbnail : defaultThumbnail);
        if (TileMe != null) {
        	holder.thumbnail.setBackgroundDrawable(TileMe);
        }
		
		return vi;
	}
	
	public static class ViewHolder {
		public TextView title;
		public TextView author;
        public TextView position;
		public RatingBar rated;
		public ImageView thumbnail;
	}

}
