/*
 * Shows a list of books as Android list rows, with each row's title, author, rating image, comment
 * count and thumbnail drawn from parallel string arrays by position. getView reuses row views
 * through a ViewHolder cached in the view tag. It maps the rating text to a drawable and builds a
 * percent-encoded thumbnail URL that is handed to ImageLoader. LoadMore extends every array and
 * calls notifyDataSetChanged, so the list asks again for its count and rows.
 */
package apps.free.book.en.thriller.lazythumbnails;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.commons.UtilsFunctions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LazyAdapter extends BaseAdapter {
    private Activity activity;
    private String[] titleBooks;
    private String[] thumbnailBooks;
    private String[] authorBooks;
    private String[] ratedBooks;
    private String[] priseBooks;
    private String[] comments;
    /**
     * Static, so all adapters share it, and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    /**
     * The arrays are parallel: index i describes one book. Every array must hold at least as many
     * entries as Title, because getView indexes them with any position below getCount.
     */
    public LazyAdapter(Activity a,String[] Title, String[] Thumbnail,String[] Auth,String[] RateBook,String[] PriceBook,String[] CommentBook) {
        activity = a;
        titleBooks=Title;
        thumbnailBooks=Thumbnail;
        authorBooks=Auth;
        ratedBooks=RateBook;
        priseBooks=PriceBook;
        comments=CommentBook;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Built from the application context; getView passes each row's thumbnail and URL to this
        // loader.
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        // The row count comes from the titles alone.
        return titleBooks.length;
    }

    public Object getItem(int position) {
        // Returns the position itself, not book data.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds a row's child views so that findViewById runs only when a row is first inflated, not
     * on every bind.
     */
    public static class ViewHolder{
        public TextView title;
        public TextView author;
        public ImageView rated;
        public ImageView thumbnail;
        public TextView comments;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        // A null convertView means there is no recycled row to reuse. A non-null one was built by
        // this method earlier, so its tag is already a ViewHolder.
        if(convertView==null)
        {
            // Inflated without a parent; the ListView attaches the returned view itself.
            vi = inflater.inflate(R.layout.listbooks_row, null);

            holder=new ViewHolder();
            holder.title=(TextView)vi.findViewById(R.id.lbr_book_title);
            holder.author=(TextView)vi.findViewById(R.id.lbr_book_author);
            holder.rated=(ImageView)vi.findViewById(R.id.lbr_book_rated);
            holder.thumbnail=(ImageView)vi.findViewById(R.id.lbr_image_thumbnail);
            holder.comments=(TextView)vi.findViewById(R.id.lbr_book_comments);

            vi.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)vi.getTag();
        }

        holder.title.setText(titleBooks[position]);
        holder.author.setText(authorBooks[position]);

        // Integer.parseInt throws NumberFormatException on text that is not a number. Numbers
        // outside 0 to 5, such as "7", fall to default and show rating0.
        switch (Integer.parseInt(ratedBooks[position]))
        {
            case 0:
                holder.rated.setBackgroundResource(R.drawable.rating0);
                break;
            case 1:
                holder.rated.setBackgroundResource(R.drawable.rating1);
                break;
            case 2:
                holder.rated.setBackgroundResource(R.drawable.rating2);
                break;
            case 3:
                holder.rated.setBackgroundResource(R.drawable.rating3);
                break;
            case 4:
                holder.rated.setBackgroundResource(R.drawable.rating4);
                break;
            case 5:
                holder.rated.setBackgroundResource(R.drawable.rating5);
                break;
            default:
                holder.rated.setBackgroundResource(R.drawable.rating0);
        }

        // For example, "12" becomes "12 Comments".
        holder.comments.setText(comments[position] + " Comments");

        // Encode only the file name; spaces in the path part and in the name become %20
        int last = thumbnailBooks[position].lastIndexOf("/");
        // Worked example: "covers/My Book+1.jpg" gives fileName "My Book+1.jpg". URLEncoder yields
        // "My+Book%2B1.jpg", and the replace turns it into "My%20Book%2B1.jpg". With no slash,
        // last is -1, so the whole string is the file name and the folder is empty.
        String fileName = thumbnailBooks[position].substring(last+1, thumbnailBooks[position].length());
        String urlEncoded = "";
        try {
            urlEncoded = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
            String folderUrl = thumbnailBooks[position].substring(0, last+1);
            // Only spaces are replaced in the folder part; other characters stay as written.
            folderUrl = folderUrl.replaceAll(" ", "%20");
            urlEncoded = folderUrl +urlEncoded;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this raw-string fallback is not reached in
            // practice.
            urlEncoded = thumbnailBooks[position];
        }

        // The tag is rewritten on every bind, so a recycled row always carries the URL of its
        // current position.
        holder.thumbnail.setTag(urlEncoded);
        imageLoader.DisplayImage(urlEncoded, activity, holder.thumbnail);

        return vi;
    }

    /**
     * Arguments must be parallel, like the constructor's. Each field is replaced by
     * UtilsFunctions.Concatenate of its old and new array, and then the list is told to re-read
     * getCount and rebind its rows.
     */
    public void LoadMore(String[] Title, String[] Thumbnail,String[] Auth,String[] RateBook,String[] PriceBook,String[] CommentBook)
    {
        titleBooks = UtilsFunctions.Concatenate(titleBooks, Title);
        thumbnailBooks = UtilsFunctions.Concatenate(thumbnailBooks, Thumbnail);
        authorBooks = UtilsFunctions.Concatenate(authorBooks, Auth);
        ratedBooks = UtilsFunctions.Concatenate(ratedBooks, RateBook);
        priseBooks = UtilsFunctions.Concatenate(priseBooks, PriceBook);
        comments = UtilsFunctions.Concatenate(comments, CommentBook);

        this.notifyDataSetChanged();
    }

    public ImageLoader getimageloader()
    {
        // Returns the same instance as the public imageLoader field.
        return imageLoader;
    }
}
