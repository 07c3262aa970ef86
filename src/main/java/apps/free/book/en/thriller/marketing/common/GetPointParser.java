/*
 * Counts the Point records in the reply and keeps a number taken from Point1.
 */
package apps.free.book.en.thriller.marketing.common;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of the point service's GetPoint reply:
 * <Points><Point><UUID>..</UUID><Point1>5</Point1></Point></Points>
 */
public class GetPointParser extends DefaultHandler
{
	/** number of Point records */
	public int resultCount = 0;
	/** their Point1 */
	public int bookNo = 0;
	private StringBuilder builder = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("Point")) {
			// Each Point start tag adds one, so resultCount is 0 when the reply has no records.
			resultCount++;
		}
		builder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("Point1")) {
			// If there are several records, the last Point1 wins. Text that is not a number throws
			// NumberFormatException, and the parse stops there.
			bookNo = Integer.parseInt(builder.toString().trim());
		}
	}
}
