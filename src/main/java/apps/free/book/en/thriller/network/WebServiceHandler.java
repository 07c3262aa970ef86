/*
 * Turns an XML book-list response into a list of BookMessage objects through SAX callbacks.
 * startDocument must fire first, since it creates the result list and the text buffer that the
 * other callbacks use. Each opening SBook element starts a new BookMessage that takes its Id
 * attribute. The text of each known child element is copied into the matching field when that
 * element closes, and the message is added to the list when SBook closes.
 */
package apps.free.book.en.thriller.network;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WebServiceHandler extends DefaultHandler {
    // ===========================================================
    // Fields
    // ===========================================================
	
	private List<BookMessage> bookMessages;
    /**
     * Null until the first SBook opens, and not cleared when a book closes, so it always refers to
     * the most recently opened book.
     */
    private BookMessage currentBookMessage;
    /**
     * SAX may split one element's text over several characters() calls, so the pieces are appended
     * here until the element ends.
     */
    private StringBuilder builder;
 
    /**
     * Returns the list built by the last parse, or null if no document has started.
     */
    public List<BookMessage> getMessages(){
        return this.bookMessages;
    }
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }
 
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        // Elements closing before the first SBook are ignored, and the buffer is not cleared for
        // them.
        if (this.currentBookMessage != null){
	        // Tag names match case-insensitively. For example, "<Author>Jane</Author>" leaves
	        // "Jane" in the buffer and calls setAuthor("Jane"); RatedCount goes to setComments and
	        // Path to setUrl.
	        if (localName.equalsIgnoreCase("Title")){
	            currentBookMessage.setTitle(builder.toString());
	        } else if (localName.equalsIgnoreCase("Thumbnail")){
	           	currentBookMessage.setThumbnail(builder.toString());
	        } else if (localName.equalsIgnoreCase("BasePrise")){
	            currentBookMessage.setPrise(builder.toString());
	        } else if (localName.equalsIgnoreCase("Description")){
	            currentBookMessage.setDescription(builder.toString());
	        } else if (localName.equalsIgnoreCase("Path")){
	            currentBookMessage.setUrl(builder.toString());
	        }else if (localName.equalsIgnoreCase("Author")){
	            currentBookMessage.setAuthor(builder.toString());
	        }else if (localName.equalsIgnoreCase("RatedLevel")){
	            currentBookMessage.setRated(builder.toString());
	        }else if (localName.equalsIgnoreCase("RatedCount")){
	            currentBookMessage.setComments(builder.toString());
	        } else if (localName.equalsIgnoreCase("SBook")){
	            bookMessages.add(currentBookMessage);
	        }
	        // The buffer is cleared after every end tag, so a value also keeps any whitespace that
	        // came between the previous end tag and this element's text.
	        builder.setLength(0);
        }
    }
 
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Fresh objects on each document mean that reusing the handler yields a new list per
        // parse.
        bookMessages = new ArrayList<BookMessage>();
        builder=new StringBuilder();
    }
 
    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (localName.equalsIgnoreCase("SBook")){
            this.currentBookMessage = new BookMessage();
            builder.setLength(0);
            // getValue returns null when the attribute is absent, so such a book gets a null id.
            String attr = attributes.getValue("Id");
            currentBookMessage.setId(attr);
        }
    }
}
