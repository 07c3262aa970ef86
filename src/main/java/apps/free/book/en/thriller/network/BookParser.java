/*
 * Downloads an XML catalog from a URL and turns each SBook element under Result/Books into a
 * BookMessage. parse() registers Android SAX listeners that fill one shared scratch BookMessage as
 * child elements end, and the SBook end listener appends a copy of it. If a later book lacks an
 * element, the previous book's value for that field carries over. Any failure to open or parse the
 * feed yields an empty list.
 */
package apps.free.book.en.thriller.network;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import apps.free.book.en.thriller.commons.UtilsFunctions;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class BookParser {
	static final String RESULT = "Result";
	static final String BOOKS = "Books";
	static final String BOOK = "SBook";
	static final String BOOK_ID = "Id";
	static final String THUMBNAIL = "Thumbnail";
	static final String TITLE = "Title";
	static final String BOOK_URL = "Path";
	static final String AUTHOR = "Author";
	static final String DESCRIPTION = "Description";
	static final String RATED_LEVEL = "RatedLevel";
	static final String COMMENTS = "RatedCount";
	static final String PRISE = "BasePrise";
	/**
	 * Fixed at construction; each getInputStream call opens a new connection to it.
	 */
	private final URL feedUrl;
	private InputStream inputStream;
	/**
	 * Returns null instead of throwing when the connection fails, and parse treats null as an
	 * empty feed. Being protected, it can be overridden to supply another stream.
	 */
	protected InputStream getInputStream() {
		InputStream tempStream = null;
		try{
			tempStream = feedUrl.openConnection().getInputStream();
		}catch(IOException e){
		}
		return tempStream;
	}
	
	/**
	 * Uses a fixed address; the checked URL exception is rethrown unchecked so the final field is
	 * always assigned.
	 */
	public BookParser() {
		try {
			this.feedUrl = new URL("http://www.google.com.vn");
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * A malformed address surfaces as RuntimeException, not as the declared
	 * UnsupportedEncodingException.
	 */
	public BookParser(String feedUrl) throws UnsupportedEncodingException {
		try {
			this.feedUrl = new URL(feedUrl);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
	
	public List<BookMessage> parse() {
		// Khởi tạo
		final BookMessage currentMessage = new BookMessage();
		RootElement root = new RootElement(RESULT);
		final List<BookMessage> messages = new ArrayList<BookMessage>();
		Element item = root.getChild(BOOKS).getChild(BOOK);
		
		// Thi hành hành động khi kết thúc thẻ "SBook"
		item.setEndElementListener(new EndElementListener() {

			public void end() {
				// copy() takes only the catalog fields, so each list entry is unaffected by later
				// changes to currentMessage.
				messages.add(currentMessage.copy());
			}

		});
		
		// Lấy nội dung thẻ Title
		item.getChild(TITLE).setEndTextElementListener(
				new EndTextElementListener() {

					public void end(String body) {
						currentMessage.setTitle(body);
					}

				});
		
		// Lấy nội dung thẻ Thumbnail
		item.getChild(THUMBNAIL).setEndTextElementListener(
							new EndTextElementListener() {

								public void end(String body) {
									// Splits at the last two slashes and encodes only the folder
									// segment: "a/b/My Book/c.jpg" becomes "a/b/" + encode("My
									// Book") + "/c.jpg". A body of 10 characters or fewer gives an
									// empty thumbnail. A longer body with fewer than two slashes
									// makes substring throw, which empties the whole result.
									if (body.length() > 10){
										int pos = body.lastIndexOf("/");
										String temp = body.substring(0, pos);
										String parMiddle = body.substring(pos + 1);
										pos = temp.lastIndexOf("/");
										String parFirst = temp.substring(0, pos);
										String parLast = temp.substring(pos + 1);
										
										parLast = UtilsFunctions.encode(parLast);
										// the name stays as it is: the screens that show the cover encode it
										
										currentMessage.setThumbnail(parFirst + "/" + parLast + "/" + parMiddle);
									}else{
										currentMessage.setThumbnail("");
									}
								}
				});

		// Lấy nội dung link gốc
				item.getChild(BOOK_URL).setEndTextElementListener(
						new EndTextElementListener() {

							public void end(String body) {
								// Same split as the thumbnail, but both the folder segment and the
								// file name pass through UtilsFunctions.encode.
								if (body.length() > 10) {
									int pos = body.lastIndexOf("/");
									String temp = body.substring(0, pos);
									String parMiddle = body.substring(pos + 1);
									pos = temp.lastIndexOf("/");
									String parFirst = temp.substring(0, pos);
									String parLast = temp.substring(pos + 1);
									
									parLast = UtilsFunctions.encode(parLast);
									parMiddle = UtilsFunctions.encode(parMiddle);
									
									currentMessage.setUrl(parFirst + "/" + parLast + "/" + parMiddle);
									Log.d("url", parFirst + "/" + parLast + "/" + parMiddle);
								} else {
									currentMessage.setUrl("");
								}
							}
						});
		
		// Lấy nội dung tác giả
		item.getChild(AUTHOR).setEndTextElementListener(
							new EndTextElementListener() {

								public void end(String body) {
									currentMessage.setAuthor(body);
								}
				});
		
		// Lấy mô tả sách
		item.getChild(DESCRIPTION).setEndTextElementListener(
							new EndTextElementListener() {

								public void end(String body) {
									currentMessage.setDescription(body);
								}
				});
		
		// Lấy thông tin đánh giá
		item.getChild(RATED_LEVEL).setEndTextElementListener(
							new EndTextElementListener() {

								public void end(String body) {
									currentMessage.setRated(body);
								}
				});
		
		// Lấy thông tin số người đánh giá
		item.getChild(COMMENTS).setEndTextElementListener(
							new EndTextElementListener() {

								public void end(String body) {
									currentMessage.setComments(body);
								}
				});
		
		// Lấy thông tin giá sách
		item.getChild(PRISE).setEndTextElementListener(
							new EndTextElementListener() {

								public void end(String body) {
									currentMessage.setPrise(body);
								}
				});
		
		// Lấy ID
		item.setStartElementListener(
							new StartElementListener() {

								public void start(Attributes attributes) {
									// A missing Id attribute gives null, and setId's trim then
									// throws, so the parse ends with an empty list.
									String atr = attributes.getValue(BOOK_ID);
									currentMessage.setId(atr);
								}
				});
		
		try {
			inputStream = getInputStream();
			if (inputStream == null){
				messages.clear();
			}else{
				Xml.parse(inputStream, Xml.Encoding.UTF_8,
						root.getContentHandler());
			}
		} catch (Exception e) {
			// Also discards books already collected, so a feed that fails partway returns an empty
			// list rather than a partial one.
			messages.clear();
		} finally {
			try {
				// When the stream is null this throws, and the empty catch swallows it.
				inputStream.close();
			} catch (Exception e) {
			}
		}
		return messages;
	}
}
