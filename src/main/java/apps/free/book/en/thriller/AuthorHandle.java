/*
 * Builds a list of AuthorMessage objects from SAX events, taking each field from the text of the
 * Name, PublishedBooks and NotPublishedBooks elements inside an Author element. The parser calls
 * startDocument first to create the list and the text buffer. After that, characters fills the
 * buffer, startElement opens a record, and endElement moves the buffered text into it.
 */
package apps.free.book.en.thriller;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** SAX handler */
public class AuthorHandle extends DefaultHandler{
	private List<AuthorMessage> authorMessages;
	private AuthorMessage currentAuthorMessage;
	private StringBuilder builder;
	/**
	 * Returns null until a parse has started, because the list is created in startDocument.
	 */
	public List<AuthorMessage> getMessages()
	{
		return authorMessages;
	}
	@Override
	public void characters(char[] ch,int start,int length)throws SAXException
	{
		super.characters(ch,start,length);
		builder.append(ch,start,length);
	}
	@Override
	public void startElement(String uri,String localName,String name,Attributes attributes)throws SAXException
	{
		super.startElement(uri,localName,name,attributes);
		if (localName.equalsIgnoreCase("Author"))
			currentAuthorMessage=new AuthorMessage();
	}
	@Override
	public void endElement(String uri,String localName,String name)throws SAXException
	{
		super.endElement(uri,localName,name);
		// Nothing is stored or cleared until the first Author has started. After that, the buffer
		// is emptied only at end tags, so a field also holds text seen since the previous end tag,
		// such as indentation, which the setters trim.
		if(this.currentAuthorMessage!=null) {
			if (localName.equalsIgnoreCase("Name"))
				  currentAuthorMessage.setAuthor(builder.toString());
			else if (localName.equalsIgnoreCase("PublishedBooks"))
				  currentAuthorMessage.setPublishedBook(builder.toString());
			else if (localName.equalsIgnoreCase("NotPublishedBooks"))
				  currentAuthorMessage.setNotPublishedBook(builder.toString());
			else if (localName.equalsIgnoreCase("Author")){
				  // The record is added once, when the Author element closes, and the next Author
				  // start replaces the reference.
				  authorMessages.add(currentAuthorMessage);
			}
			builder.setLength(0);
		}
	}
    @Override
    public void startDocument() throws SAXException {
      super.startDocument();
      authorMessages=new ArrayList<AuthorMessage>();
      builder=new StringBuilder();
    }
}
