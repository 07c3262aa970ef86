/*
 * Gathers the text of every element in the reply into one buffer that is never reset, so
 * getoutputdata returns all character data read so far.
 */
package apps.free.book.en.thriller.comments;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// Reads the service's reply: <string xmlns="http://tempuri.org/">Insert successfully</string>
public class ParserXMLPostComent extends DefaultHandler {

	private StringBuilder outputdata = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		outputdata.append(ch, start, length);
	}

	public String getoutputdata() {
		return outputdata.toString();
	}
}
