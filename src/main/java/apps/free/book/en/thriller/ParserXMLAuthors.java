/*
 * Collects the Name and PublishedBooks attributes of every Author element into two parallel lists,
 * one entry each per Author, so index i in both lists describes the same author. A missing
 * attribute is stored as null.
 */
package apps.free.book.en.thriller;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserXMLAuthors extends DefaultHandler {
	
	static final String Comments="Comments";
	static final String NAME="Name";
	static final String PUBLISHEDBOOKS="PublishedBooks";
    
	
    private boolean currentElement=false;
    private String currentValue="";
    private List<String>names=new ArrayList<String>();
    private List<String>publishedBooks=new ArrayList<String>();
    
       
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
     currentElement=true;
     if (localName.equals("Author")) {
      String namestore=attributes.getValue("Name");
      String publishedbooksstore=attributes.getValue("PublishedBooks");
      names.add(namestore);
      publishedBooks.add(publishedbooksstore);
     } 
    }
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

    }
    /**
     * Only the first text chunk after each element start is kept, because the flag is cleared
     * after one call; currentValue is read only by the log call.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
     if(currentElement){
      Log.v("Messages",currentValue);
      currentValue=new String(ch, start, length);
      currentElement=false;
     }
    }
    public List<String> getValueNames() {
     return names;
    }
    public List<String> getValuePublishedBooks() {
     return publishedBooks;
    }
    /**
     * Returns the first ten characters; the input must be at least ten characters long, or
     * copyValueOf throws.
     */
    public String TrimDate(String temp)
	   {
		  return String.copyValueOf(temp.toCharArray(), 0, 10);
	   }
}
