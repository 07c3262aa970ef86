/*
 * Gathers comment records into three lists: the text of Content elements, the text of Rating
 * elements, and CreateAt elements cut to ten characters. Each list grows on its own, so index i
 * lines up across the lists only if every record has all three elements.
 */
package apps.free.book.en.thriller.comments;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserXMLViewComent extends DefaultHandler {

	static final String Comments = "Comments";
	static final String RATING = "Rating";
	static final String CONTENT = "Content";
	static final String DATE = "CreateAt";
	static final String id="idBook";

	private boolean currentElement = false;
	private String currentValue = "";
	private List<String> comment = new ArrayList<String>();
	private List<String> rating = new ArrayList<String>();
	private List<String> date = new ArrayList<String>();

	ParserXMLViewComent() {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Resetting here starts each element's value empty, so a nested child's start also drops
		// text gathered for its parent.
		currentElement=true;
		currentValue = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Text after this end tag and before the next start is ignored because the flag is off.
		// Tag names match regardless of case.
		currentElement=false;

		if (localName.equalsIgnoreCase(CONTENT)){
			comment.add(currentValue);
		}
		if (localName.equalsIgnoreCase(RATING))
		{
			rating.add(currentValue);
		}

		if (localName.equalsIgnoreCase(DATE))
		{
			date.add(TrimDate(currentValue));
		}
	}

	// Collects every chunk of text between an element's start and its end
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (currentElement) {
			Log.v("Messages", currentValue);
			currentValue += new String(ch, start, length);
		}
	}

	public List<String> getValueComment() {
		return comment;
	}
	public List<String> getValueRating() {
		return rating;
	}
	public List<String> getValueDate() {
		return date;
	}


	/**
	 * Keeps characters 0 to 9, so a 19-character timestamp keeps its first ten; shorter input
	 * makes copyValueOf throw.
	 */
	public String TrimDate(String temp) {
		return String.copyValueOf(temp.toCharArray(), 0, 10);
	}

}
