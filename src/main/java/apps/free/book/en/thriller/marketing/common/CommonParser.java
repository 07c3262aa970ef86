/*
 * Parses the plain string reply only to log it; no result is kept.
 */
package apps.free.book.en.thriller.marketing.common;

import android.util.Log;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of the services' plain reply:
 * <string xmlns="http://tempuri.org/">..</string>
 */
public class CommonParser extends DefaultHandler
{
	private StringBuilder builder = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The builder is never reset, so the log shows all text read up to the closing string tag.
		if (localName.equals("string")) {
			Log.d("url", "reply: " + builder.toString());
		}
	}
}
