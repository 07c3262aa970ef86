/*
 * Lists bookmarks, filling each row's title, chapter title and creation text from three parallel
 * arrays at the row's position and tinting rows in alternating colors. Rows are recycled through a
 * ViewHolder kept in the row's tag.
 */
package apps.free.book.en.thriller.utilities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apps.free.book.en.thriller.R;

public class CustomAdapter_ListBookmarks extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater = null;
    private String[] title;
    private String[] createAt;
    private String[] titleChapter;
	/**
	 * ARGB tints cycled by row position; the 0x30 alpha byte (48 of 255) keeps them mostly
	 * see-through.
	 */
	private int[] colors = new int[] {
		0x30FFFFFF, 0x30336699
	};
	
	public CustomAdapter_ListBookmarks(Activity a, String[] title, String[] createAt, String[] titleChapter) {
        activity = a;
        this.title = title;
        this.createAt = createAt;
        this.titleChapter = titleChapter;        
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public int getCount() {
        // Count comes from title alone, so titleChapter and createAt must be at least as long.
        return title.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.listbookmarks_row, null);
            holder = new ViewHolder();
            holder.title = (TextView) vi.findViewById(R.id.bookmark_title);
            holder.titleChapter = (TextView) vi.findViewById(R.id.bookmark_titleChapter);
            holder.createAt = (TextView) vi.findViewById(R.id.bookmark_createAt);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.title.setText(title[position]);
        holder.titleChapter.setText(titleChapter[position]);
        holder.createAt.setText(createAt[position]);

        // Position modulo the array length picks the tint: rows 0, 2, 4 get the first color and
        // rows 1, 3, 5 the second. It is set on every bind so a recycled row never keeps the color
        // of its old position.
        int colorPos = position % colors.length;
        vi.setBackgroundColor(colors[colorPos]);
        
        return vi;
    }

    public static class ViewHolder {
        public TextView title;
        public TextView titleChapter;
        public TextView createAt;
    }
    
}
