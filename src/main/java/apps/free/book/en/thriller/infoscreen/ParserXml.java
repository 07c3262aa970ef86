/*
 * SAX handler that turns a Books document into one BookDetail, adding a list entry for each Book
 * id and each field element in the order the parser reports them. startElement clears the text
 * buffer, characters appends to it, and endElement passes the buffer to the matching BookDetail
 * setter. The Books root must come first, since it creates the BookDetail that every later call
 * writes into.
 */
package apps.free.book.en.thriller.infoscreen;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserXml extends DefaultHandler {

	 public  static final String TileTaget = "Title";                             //use to read BookName
     public  static final String AuthorTaget = "Author";                          //use to read Author  
     public  static final String ThumbnailTaget = "Thumbnail";                    //use to read the URL link ImageLink       
     public  static final String RatedLevleTaget = "RatedLevel";                  //user to read RateLevel
     public  static final String DescriptionTaget = "Description";               //use to read description
     public  static final String BasePriseTaget = "BasePrise"; 
     public  static final String BooksTaget = "Books";
     public  static final String BookTaget = "Book";                             //use to read content of one book
     public  static final String IdActribute = "Id";                             //use to read Id of Book
     /**
      * Replaced by a new object at each Books element, so a value given through SetBookDetail is
      * dropped once that root is read.
      */
     public BookDetail myBookDetail = null;
     Boolean currentElement = false;
     String currentValue = null;
     
     public void SetBookDetail(BookDetail _book)
     {
    	 myBookDetail = _book;
     }
     public BookDetail GetBookDetail()
     {
    	 return myBookDetail;
     }
     
     @Override
 	public void startElement(String uri, String localName, String qName,
 			Attributes attributes) throws SAXException {
 		// Fresh buffer for each element; text may arrive in several characters calls, which are
 		// joined together.
 		currentElement = true;
 		currentValue = "";
 		
 		//root tag which contains all the books
 		if(localName.equals(BooksTaget))
 		{
 			//create new object
 			myBookDetail = new BookDetail();
 			
 		}
 		
 		if(localName.equals(BookTaget))
 			{	
 			        // getValue returns null when the Id attribute is absent, and that null is
 			        // stored as the id.
 			        String bookid = attributes.getValue(IdActribute);
 					myBookDetail.SetBookID(bookid);
 			}
 		
 	}
     
     @Override
 	public void endElement(String uri, String localName, String qName)
 			throws SAXException {
 		// Clearing the flag drops text between a closing tag and the next opening tag, such as
 		// indentation.
 		currentElement = false;
 		
 		//parser link image
 		if(localName.equalsIgnoreCase(ThumbnailTaget)){
 			myBookDetail.SetThumbnail(currentValue);
 		}
 		if(localName.equalsIgnoreCase(AuthorTaget))
 		{
 			myBookDetail.SetAuthor(currentValue);
 		}
 		if(localName.equalsIgnoreCase(TileTaget))
 		{
 			myBookDetail.SetTitle(currentValue);
 		}
 		if(localName.equalsIgnoreCase(BasePriseTaget))
 		{
 			myBookDetail.SetBasePrise(currentValue);
 		}
 		if(localName.equalsIgnoreCase(RatedLevleTaget))
 		{
 			myBookDetail.SetRatedLevel(currentValue);
 		}
 		// Unlike the other field tags, which ignore case, Description must match exactly.
 		if(localName.equals(DescriptionTaget))
 		{
 			myBookDetail.SetDescription(currentValue);	
 		}
 		
 	}
 	
 	@Override
 	public void characters(char[] ch, int start, int length)
 			throws SAXException {
 		if(currentElement)
 		{
 			currentValue += new String(ch,start,length);
 		}
 	}
}
