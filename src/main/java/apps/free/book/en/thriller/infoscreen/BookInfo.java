/*
 * Holds one book's details as strings that start empty. setvaue replaces all six at once and takes
 * description first and thumbnail last, an order unlike the field declarations.
 */
package apps.free.book.en.thriller.infoscreen;

public class BookInfo {
	private String description =""; 
	private String author=""; 
	private String title=""; 
	private String rate =""; 
	private String baseprise = "";
	private String thumbnail = "";
	
	public void setvaue(String _descrip,String _author,String _title,String _rate,String _baseprise,String _thumbnail)
	{
		description = _descrip;
		author = _author;
		title = _title;
		rate = _rate;
		baseprise = _baseprise;
		thumbnail = _thumbnail;
	}
	
	public String getdescription()
	{
		return description;
	}
	
	public String getauthor()
	{
		return author; 
	}
	
	public String gettitle()
	{
		return title;
	}
	
	public String getrate()
	{
		return rate;
	}
	
	public String getbaseprise()
	{
		return baseprise;
	}
	
	public String getthumbnail()
	{
		return thumbnail;
	}
}
