/*
 * Holds the fields of many books as seven parallel string lists, which the ParserXml SAX handler
 * fills with one entry per Set call. Index i points to the same book in every list only while each
 * Book element supplies every field exactly once; a missing field shifts the later entries of that
 * list.
 */
package apps.free.book.en.thriller.infoscreen;

import java.util.ArrayList;

public class BookDetail 
{
	 private ArrayList<String> Title = new ArrayList<String>();
	 private ArrayList<String> Author =  new ArrayList<String>();
	 private ArrayList<String> Description = new ArrayList<String>();
	 private ArrayList<String> Thumbnail = new ArrayList<String>();
	 private ArrayList<String> RatedLevel = new ArrayList<String>();
	 private ArrayList<String> BasePrise = new ArrayList<String>();
	 private ArrayList<String> BookID = new ArrayList<String>();
	 
	 public BookDetail()
	 {
		 
	 }
	 
	 /**
	  * Each Set method appends rather than replaces, so repeated calls grow the list.
	  */
	 public void SetTitle(String _titile)
	 {
		 Title.add(_titile);
	 }
	 
	 public void SetAuthor(String _Author)
	 {
		 Author.add(_Author);
	 }
	 
	 public void SetDescription(String _Description)
	 {
		 Description.add(_Description);
	 }
	 
	 public void SetThumbnail(String _Thumbnail)
	 {
		 Thumbnail.add(_Thumbnail);
	 }
	 
	 public void SetRatedLevel(String _RateLevel)
	 {
		 RatedLevel.add(_RateLevel);
	 }
	 
	 public void SetBasePrise(String _BasePrise)
	 {
		 BasePrise.add(_BasePrise);
	 }
	 
	 public void SetBookID(String _id)
	 {
		 BookID.add(_id);
	 }
	 
	 /**
	  * The getters return the live lists, so a caller that edits them changes this object.
	  */
	 public ArrayList<String> GetTitle()
	 {
		 return(Title);
	 }
	 
	 public ArrayList<String> GetAuthor()
	 {
		 return(Author);
	 }
	 
	 public ArrayList<String> GetDescription()
	 {
		 return(Description);
	 }
	 
	 public ArrayList<String> GetThumbnail()
	 {
		 return(Thumbnail);
	 }
	 
	 public ArrayList<String> GetRatedLevel()
	 {
		 return(RatedLevel); 
	 }
	 
	 public ArrayList<String> GetBasePrise()
	 {
		 return(BasePrise);
	 }
	 public ArrayList<String> GetBookID()
	 {
		 return(BookID);
	 }
}
