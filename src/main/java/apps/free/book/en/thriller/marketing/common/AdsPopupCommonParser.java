/*
 * Keeps the reply text for the impression and click calls.
 */
package apps.free.book.en.thriller.marketing.common;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Reads the InsertImpression/UpdateClick reply: <string>message</string>. */
public class AdsPopupCommonParser extends DefaultHandler
{
	public String message = "";
	
	private StringBuilder builder = new StringBuilder();

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The builder is never cleared, so message holds all text read up to the closing string
		// tag, with the outer whitespace trimmed.
		if (localName.equals("string")) {
			message = builder.toString().trim();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}
}
