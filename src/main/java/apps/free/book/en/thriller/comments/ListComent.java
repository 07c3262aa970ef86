/*
 * Adapter showing comments in a list, with each row holding the comment text, a rating image and a
 * date. The data lives in three parallel lists indexed by row position. getCount uses the content
 * list while getView reads rating and date at the same position, so all three must stay the same
 * length. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package apps.free.book.en.thriller.comments;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apps.free.book.en.thriller.R;

import java.util.ArrayList;
import java.util.List;

public class ListComent extends BaseAdapter{
	private Activity activity;
	private LayoutInflater inflater = null;
	private List<String>rating,date,content;

	public ListComent(Activity myactivity)
	{
		activity=myactivity;
		this.rating=new ArrayList<String>();
		this.date=new ArrayList<String>();
		this.content=new ArrayList<String>();
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Keeps the caller's own lists, so later changes made by the caller appear in the adapter.
	 */
	public ListComent(Activity myactivity, List<String> _comment,List<String> _rating, List<String>_date){
		
		this.activity=myactivity;
		this.rating=_rating;
		this.content=_comment;
		this.date=_date;
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	}
	
	/**
	 * Appends entries by index. The loop runs over the comment list, so the rating and date lists
	 * need at least as many elements.
	 */
	public void add(List<String> _coment,List<String> _rating,List<String> _date)
	{
		for(int i=0;i< _coment.size();i++)
		{
			this.content.add(_coment.get(i));
			this.rating.add(_rating.get(i));
			this.date.add(_date.get(i));
		}
	}
	
	/**
	 * Adds to the content list only, so a matching rating and date must be added before the row is
	 * drawn.
	 */
	public void addComent(String _coment)
	{
		this.content.add(_coment);
	}
	
	public void addRating(String _rating)
	{
		this.rating.add(_rating);
	}
	
	
	/**
	 * Logs each comment with its rating, which needs the rating list to be at least as long as
	 * content.
	 */
	public void test()
	{
		for(int i=0;i<this.content.size();i++)
		{
			Log.v("Value",this.content.get(i));
			Log.v("Value",this.rating.get(i));
		}
	}
	
	public int getCount() {
		return content.size();
	}
 
	public Object getItem(int position) {
		return null;
	}
 
	public long getItemId(int position) {
		return 0;
	}
 
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		ViewHolder holder;
		// A new row is inflated and its views looked up once, while recycled rows reuse the holder
		// from their tag.
		if(convertView==null){
			
			vi = inflater.inflate(R.layout.viewcomentlistrow, null);
			holder = new ViewHolder();
			
	        holder.content=(TextView)vi.findViewById(R.id.viewcomment_content); 
	        holder.rating=(ImageView)vi.findViewById(R.id.viewcomment_rating);
	        holder.date=(TextView)vi.findViewById(R.id.viewcoment_date);
	      
			vi.setTag(holder);
		}else
			holder=(ViewHolder)vi.getTag();
 
        holder.content.setText(this.content.get(position));
      
        


        // The rating must parse as an integer, or parseInt throws. Values 0 to 5 pick the matching
        // image, and anything else, such as "7" or "-1", shows rating0.
        switch(Integer.parseInt(this.rating.get(position)))
        {
	        case 0: {
	        	holder.rating.setBackgroundResource(R.drawable.rating0);
	        	break;
	        }
	        case 1: {
	        	holder.rating.setBackgroundResource(R.drawable.rating1);
	        	break;
	        }
	        case 2: {
	        	holder.rating.setBackgroundResource(R.drawable.rating2);
	        	break;
	        }
	        case 3: {
	        	holder.rating.setBackgroundResource(R.drawable.rating3);
	        	break;
	        }
	        case 4: {
	        	holder.rating.setBackgroundResource(R.drawable.rating4);
	        	break;
	        }
	        case 5: {
	        	holder.rating.setBackgroundResource(R.drawable.rating5);
	        	break;
	        }
	        default:
        	holder.rating.setBackgroundResource(R.drawable.rating0);
	        break;
        }
        
        
        holder.date.setText(this.date.get(position));
        

        return vi;
	}
	public static class ViewHolder{
		public TextView content,date;
		public ImageView rating;
	}
}
