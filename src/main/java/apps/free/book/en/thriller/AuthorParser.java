/*
 * Downloads an XML feed and turns each Author element's attributes into an AuthorMessage using
 * android.sax element listeners. One mutable record is filled by the start listener and copied
 * into the result list by the end listener. Each parse call opens a new connection and returns a
 * new list.
 */
package apps.free.book.en.thriller;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class AuthorParser {

 //names of the xml tags
 static final String AUTHORS="Authors";
 static final String RESULT="Result";
 static final String AUTHOR="Author";
 static final String NAME="Name";
 static final String PUBLISHEDBOOK="PublishedBooks";
 static final String NOTPUBLISHEDBOOK="NotPublishedBooks";

 private final URL feedUrl;
 private String attributeValue;
 /**
  * A malformed URL fails here as a RuntimeException, not later during parsing.
  */
 public AuthorParser() {
  try {
     this.feedUrl=new URL("http://www.bookfeed.example");
  } catch (MalformedURLException e) {
  throw new RuntimeException(e);
  }
 }
 public AuthorParser(String feedUrl) {
  try {
     this.feedUrl=new URL(feedUrl);
  } catch (MalformedURLException e) {
  throw new RuntimeException(e);
  }
 }
 /**
  * Protected, so a subclass can supply the XML from another source; I/O failures are rethrown
  * unchecked.
  */
 protected InputStream getInputStream() {
  try {
   return feedUrl.openConnection().getInputStream();
  } catch (IOException e) {
   throw new RuntimeException(e);
  }
 }
 public List<AuthorMessage> parse() {
  final AuthorMessage currentMessage=new AuthorMessage();
  // RootElement takes the namespace URI first, here "Authors", and getChild keeps that URI. The
  // listeners therefore fire only for Author under Authors under the root Result.
  RootElement root=new RootElement(AUTHORS,RESULT);
  final List<AuthorMessage> messages=new ArrayList<AuthorMessage>();
  Element item=root.getChild(AUTHORS).getChild(AUTHOR);
  item.setEndElementListener(new EndElementListener(){
   public void end() {
    // The copy is needed because currentMessage is reused for every Author; adding it directly
    // would repeat one object holding the last values.
    messages.add(currentMessage.copy());
   }
  });
  item.setStartElementListener(
       new StartElementListener(){
           public void start(Attributes attributes) {
        	// Fields come from attributes of the Author element, not from child element text.
        	attributeValue=attributes.getValue(NAME);
        	currentMessage.setAuthor(attributeValue);
        	attributeValue=attributes.getValue(PUBLISHEDBOOK);
        	currentMessage.setPublishedBook(attributeValue);
        	attributeValue=attributes.getValue(NOTPUBLISHEDBOOK);
        	currentMessage.setNotPublishedBook(attributeValue);
           }
  });
  try {
   InputStream inputStream=this.getInputStream();
   // The finally block closes the stream on success or failure, and any error, including one from
   // close, is rethrown as a RuntimeException.
   try {
    Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
   } finally {
    inputStream.close();
   }
  } catch (Exception e) {
   throw new RuntimeException(e);
  } 
  return messages;
 }
}
