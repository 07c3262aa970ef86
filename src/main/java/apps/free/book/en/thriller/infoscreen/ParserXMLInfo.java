package apps.free.book.en.thriller.infoscreen;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that picks out the one Book whose Id attribute equals the id given to the
 * constructor and stores its fields in a BookInfo.
 */
public class ParserXMLInfo extends DefaultHandler {

	 public  static final String TileTaget = "Title";                             //use to read BookName
     public  static final String AuthorTaget = "Author";                          //use to read Author 
     public  static final String ThumbnailTaget = "Thumbnail";              //use to read the URL link ImageLink   
     public  static final String RatedLevleTaget = "RatedLevel";              //user to read RateLevel
     public  static final String DescriptionTaget = "Description";           //use to read description
     public  static final String BasePriseTaget = "BasePrise"; 
     public  static final String BooksTaget = "Books";
     public  static final String BookTaget = "Book";
     public  static final String IdActribute = "Id";
     private BookInfo myBookInfo = null;
     private Boolean currentElement = false;
     private String currentValue = null;
     private String id;
     private Boolean success = false;
     private String tempthumbnail ="";
     private String tempauthor ="" ;
     private String temptitle ="" ;
     private String tempprise ="";
     private String temprate ="";
     private String tempdes ="";
     
     //set up constructor with the id of the book to look for
     public ParserXMLInfo(String _id)
     {
    	 id = _id;
    	 
     }
     //set
     public void SetBookInfo(BookInfo _book)
     {
    	 myBookInfo = _book;
     }
     //get
     public BookInfo GetBookInfo()
     {
    	 return myBookInfo;
     }
     
    //parser
     @Override
 	public void startElement(String uri, String localName, String qName,
 			Attributes attributes) throws SAXException {
 		currentElement = true;
 		// Text is collected afresh for every element.
 		currentValue = "";
 		
 		//root tag which contains all the books
 		if(localName.equals(BooksTaget))
 		{
 			//create new object
 			myBookInfo = new BookInfo();
 			
 		}
 		
 		//mark whether this Book element has the requested Id
 		if(localName.equals(BookTaget))
 			{
 					//gett value of Id in this tagest
 					String bookid = attributes.getValue(IdActribute);
 					//a new book: none of the previous book's values
 					tempthumbnail = tempauthor = temptitle = tempprise = temprate = tempdes = "";
 					
                     //compare
 					if(bookid.equals(id))
 					{
 						// success stays true until the next Book starts, so end tags of this
 						// book's children and of the Book itself keep copying into myBookInfo.
 						success = true;
 						Log.v("Messages", "Search finish");
 						
 					}
 					else
 					{
 						// A Book that does not match clears the flag, so its fields never reach
 						// myBookInfo.
 						success = false;
 					}
 			        
 			}
 		
 	}
     
     @Override
 	public void endElement(String uri, String localName, String qName)
 			throws SAXException {
 		// After an end tag no more text is collected until the next start tag.
 		currentElement = false;
 		
 		//parser link image
 		if(localName.equalsIgnoreCase(ThumbnailTaget)){
 			tempthumbnail = currentValue;
 		}
 		if(localName.equalsIgnoreCase(AuthorTaget))
 		{
 			tempauthor = currentValue;
 			
 		}
 		if(localName.equalsIgnoreCase(TileTaget))
 		{
 			temptitle = currentValue;
 			
 		}
 		if(localName.equalsIgnoreCase(BasePriseTaget))
 		{
 			tempprise = currentValue;
 			
 		}
 		if(localName.equalsIgnoreCase(RatedLevleTaget))
 		{
 			temprate = currentValue;
 			
 		}
 		if(localName.equals(DescriptionTaget))
 		{
 			// Description is matched with case, unlike the other tags, which ignore case.
 			tempdes = currentValue;	
 		}
 		
 		if(success )
 		{
 			// Copies all six fields at every end tag while success is set; fields not yet seen are
 			// empty strings. The Books root must already have created myBookInfo.
 			myBookInfo.setvaue(tempdes, tempauthor, temptitle, temprate, tempprise, tempthumbnail);
 			// This is an ordinary call to the handler method; parsing does not stop, and later
 			// elements are still read.
 			endDocument();
 			
 		}
 		
 	}
 	
 	@Override
 	public void characters(char[] ch, int start, int length)
 			throws SAXException {
 		if(currentElement)
 		{
 			// Appends because the parser may deliver one element's text in several chunks.
 			currentValue += new String(ch,start,length);
 		}
 	}
}
