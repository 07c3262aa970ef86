// Host stand-in for the device's SAXParserFactory: Android's parser reports an element's name as its
// localName even when not namespace-aware; the JDK's reports "". This factory wraps the JDK's and passes
// qName as localName when localName is empty. Named in META-INF/services/javax.xml.parsers.SAXParserFactory.
package stubs.shadows;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

public class LocalNameSAXParserFactory extends SAXParserFactory {

	private final SAXParserFactory delegate = SAXParserFactory.newDefaultInstance();

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		delegate.setNamespaceAware(isNamespaceAware());
		delegate.setValidating(isValidating());
		return new LocalNameSAXParser(delegate.newSAXParser());
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		delegate.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return delegate.getFeature(name);
	}

	/** SAXParser whose parse(...) methods (inherited) read through {@link #getXMLReader()}. */
	private static class LocalNameSAXParser extends SAXParser {

		private final SAXParser parser;
		private final XMLReader reader;

		LocalNameSAXParser(SAXParser parser) throws SAXException {
			this.parser = parser;
			this.reader = new LocalNameXMLReader(parser.getXMLReader());
		}

		@Override
		@SuppressWarnings("deprecation")
		public Parser getParser() throws SAXException {
			return parser.getParser();
		}

		@Override
		public XMLReader getXMLReader() {
			return reader;
		}

		@Override
		public boolean isNamespaceAware() {
			return parser.isNamespaceAware();
		}

		@Override
		public boolean isValidating() {
			return parser.isValidating();
		}

		@Override
		public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
			parser.setProperty(name, value);
		}

		@Override
		public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
			return parser.getProperty(name);
		}
	}

	/** Passes every event through, with qName as localName where the JDK left localName empty. */
	private static class LocalNameXMLReader extends XMLFilterImpl {

		LocalNameXMLReader(XMLReader parent) {
			super(parent);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			super.startElement(uri, localName.isEmpty() ? qName : localName, qName, atts);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName.isEmpty() ? qName : localName, qName);
		}
	}
}
