/*
 * Downloads an XML feed and turns each App element, found under the vApps root and its Apps child,
 * into an AppMessage. All listeners share one mutable AppMessage. The start listener sets id and
 * category from the App element's attributes and clears the other fields, each child's text
 * listener fills one field, and the end listener appends a copy to the result. An unreachable feed
 * or a parse error yields an empty list, never null.
 */
package apps.free.book.en.thriller.network;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class AppParser {

	/**
	 * Fixed at construction. Each parse call opens a fresh connection to it.
	 */
	private final URL feedUrl;
	
	/**
	 * These names must match the feed exactly. idApp and idCategory are read as attributes of App,
	 * and the rest as child elements in the same namespace.
	 */
	private final String ID_APP = "idApp";
	private final String ID_CATEGORY = "idCategory";
	private final String V_APPS = "vApps";
	private final String APPS = "Apps";
	private final String APP = "App";
	private final String APP_NAME = "strAppName";
	private final String DESCRIPTION = "strDescription";
	private final String LANGUAGE = "strLanguage";
	private final String THUMBNAIL = "strThumbnail";
	private final String URL_APP_STORE = "strUrlAppStore";
	private final String URL_SCREEN_SHOT_01 = "strUrlScreenShot1";
	private final String URL_SCREEN_SHOT_02 = "strUrlScreenShot2";
	private final String URL_SCREEN_SHOT_03 = "strUrlScreenShot3";
	private final String URL_SCREEN_SHOT_04 = "strUrlScreenShot4";
	private final String URL_SCREEN_SHOT_05 = "strUrlScreenShot5";
	private final String URL_SCREEN_SHOT_06 = "strUrlScreenShot6";
	private final String URL_SCREEN_SHOT_07 = "strUrlScreenShot7";
	private final String URL_SCREEN_SHOT_08 = "strUrlScreenShot8";
	private final String URL_SCREEN_SHOT_09 = "strUrlScreenShot9";
	private final String URL_SCREEN_SHOT_10 = "strUrlScreenShot10";
	
	public AppParser() {
		
		try {
			
			feedUrl = new URL("http://www.google.com.vn");
			
		} catch (MalformedURLException e) {
			 
			throw new RuntimeException(e);
			
		}
	}
	
	/**
	 * The declared UnsupportedEncodingException is never thrown here. A malformed url surfaces as
	 * a RuntimeException.
	 */
	public AppParser(String url) throws UnsupportedEncodingException
	{
		try {
			feedUrl = new URL(url);
		} catch (MalformedURLException e) {
 
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns null on any failure, and parse treats null as an empty result.
	 */
	protected InputStream getInputStream() {// get data from internet to parse
		try {
			return feedUrl.openConnection().getInputStream();
		} catch (Exception e) {
			e.getMessage();
		}
		return null;
	}
	
	public List<AppMessage> parse() {

		// One instance is reused for every App element. Only the copy taken in the end listener
		// keeps the entries apart.
		final AppMessage curMsg = new AppMessage();
		RootElement root = new RootElement("http://tempuri.org/", V_APPS);
		final List<AppMessage> messages = new ArrayList<AppMessage>();
		// Matches only App elements directly inside Apps, which must sit directly inside the root.
		// App elements anywhere else are ignored.
		Element item = root.getChild("http://tempuri.org/", APPS).getChild(
				"http://tempuri.org/", APP); // APPS & APP is element in XML
												// file

		item.setEndElementListener(new EndElementListener() {
			public void end() {
				// Adding curMsg itself would leave every entry pointing at one object that holds
				// the last app's values.
				messages.add(curMsg.copy());
			}
		});

		InputStream inputStream = null;

		// Each text listener fires at the child's end tag and receives its text. An absent child
		// leaves its field null, because the start listener cleared it.
		item.getChild("http://tempuri.org/", APP_NAME)
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curMsg.setAppName(body);
					}
				});
		item.getChild("http://tempuri.org/", DESCRIPTION)
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curMsg.setAppDescription(body);
					}
				});
		item.getChild("http://tempuri.org/", LANGUAGE)
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curMsg.setAppLanguage(body);
					}
				});
		item.getChild("http://tempuri.org/", THUMBNAIL)
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curMsg.setAppThumbnail(body);
					}
				});
		item.getChild("http://tempuri.org/", URL_APP_STORE)
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curMsg.setUrlAppStore(body);
					}
				});

		// Example: an App with only strUrlScreenShot1 and strUrlScreenShot2 yields a record whose
		// screenshots 3 to 10 are null.
		item.getChild("http://tempuri.org/", URL_SCREEN_SHOT_01)
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curMsg.setUrlScreenShot1(body);
					}
				});
		item.getChild("http://tempuri.org/", URL_SCREEN_SHOT_02)
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curMsg.setUrlScreenShot2(body);
					}
				});
		item.getChild("http://tempuri.org/", URL_SCREEN_SHOT_03)
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curMsg.setUrlScreenShot3(body);
					}
				});
		item.getChild("http://tempuri.org/", URL_SCREEN_SHOT_04)
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curMsg.setUrlScreenShot4(body);
					}
				});
		item.getChild("http://tempuri.org/", URL_SCREEN_SHOT_05)
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curMsg.setUrlScreenShot5(body);
					}
				});

		item.getChild("http://tempuri.org/", URL_SCREEN_SHOT_06)
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curMsg.setUrlScreenShot6(body);
					}
				});
		item.getChild("http://tempuri.org/", URL_SCREEN_SHOT_07)
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curMsg.setUrlScreenShot7(body);
					}
				});
		item.getChild("http://tempuri.org/", URL_SCREEN_SHOT_08)
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curMsg.setUrlScreenShot8(body);
					}
				});
		item.getChild("http://tempuri.org/", URL_SCREEN_SHOT_09)
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curMsg.setUrlScreenShot9(body);
					}
				});
		item.getChild("http://tempuri.org/", URL_SCREEN_SHOT_10)
				.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						curMsg.setUrlScreenShot10(body);
					}
				});

		// Runs at the App start tag, before any child, so the ids are set first and the child text
		// later fills the cleared fields. A missing attribute gives a null id or category.
		item.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {				
				String atr = attributes.getValue(ID_APP);				
				curMsg.setAppID(atr);
				atr = attributes.getValue(ID_CATEGORY);				
				curMsg.setAppIdCategory(atr);
				// a new app: none of the previous app's values carry over
				curMsg.setAppName(null);
				curMsg.setAppDescription(null);
				curMsg.setAppLanguage(null);
				curMsg.setAppThumbnail(null);
				curMsg.setUrlAppStore(null);
				curMsg.setUrlScreenShot1(null);
				curMsg.setUrlScreenShot2(null);
				curMsg.setUrlScreenShot3(null);
				curMsg.setUrlScreenShot4(null);
				curMsg.setUrlScreenShot5(null);
				curMsg.setUrlScreenShot6(null);
				curMsg.setUrlScreenShot7(null);
				curMsg.setUrlScreenShot8(null);
				curMsg.setUrlScreenShot9(null);
				curMsg.setUrlScreenShot10(null);
			}
		});
		try {
			inputStream = getInputStream();
			// A failed connection gives an empty list without parsing.
			if(null==inputStream) messages.clear();
			else Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {			
			e.getMessage();
			// Apps already collected are dropped too, so a feed that breaks halfway returns
			// nothing rather than a partial list.
			messages.clear();
		} finally {
			try {
				// When the stream is null this throws, and the empty catch ignores it.
				inputStream.close();
			} catch (Exception e) {
			}
		}

		return messages;
	}
}
