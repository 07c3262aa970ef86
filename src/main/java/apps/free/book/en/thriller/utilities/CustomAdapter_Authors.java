/*
 * Binds one row per author, showing a name and a "N book(s)" label read from two parallel arrays
 * at the row's position; rows are recycled, with a ViewHolder in the row's tag to skip repeated
 * view lookups.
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

public class CustomAdapter_Authors extends BaseAdapter {

    private Activity activity;
    private String[] names;
    private String[] publishedBooks;
    /**
     * Static, so all instances share one inflater and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;

    public CustomAdapter_Authors(Activity a, String[] names, String[] publishedBooks) {
        activity = a;
        this.names = names;
        this.publishedBooks = publishedBooks;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Counted from names only, so publishedBooks must be at least as long or getView throws at the
     * higher positions.
     */
    public int getCount() {
        return names.length;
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
        // With no recycled row offered, a fresh one is inflated and its holder stored as the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.authors_row, null);
            holder = new ViewHolder();
            holder.authorName = (TextView) vi.findViewById(R.id.author_name);
            holder.bookNumber = (TextView) vi.findViewById(R.id.book_number);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        String strAuthorName = names[position].toString();
	    // E.g. "3" becomes "3 book(s)".
	    String strBookNumber = publishedBooks[position].toString() + " book(s)";

        holder.authorName.setText(strAuthorName);
        holder.bookNumber.setText(strBookNumber);

        return vi;
    }

    public static class ViewHolder {
        public TextView authorName;
        public TextView bookNumber;
    }

}
