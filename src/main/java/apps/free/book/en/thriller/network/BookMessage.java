/*
 * Holds one book's catalog data plus two sets of reading-position and display settings, and also
 * serves as the store for the whole saved library. The list methods read or write one serialized
 * List<BookMessage> in BOOK_INFO_SAVED.INFO, in a folder under the external-storage path captured
 * at construction. Every list edit follows one pattern: getObject loads the list, matching entries
 * change in memory, and saveObject rewrites the whole file, so the calling instance acts only as a
 * handle to the storage path. Two further files each hold the last-read book id for one reading
 * mode as a single serialized String, with ConstStrings values as fallbacks.
 */
package apps.free.book.en.thriller.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import apps.free.book.en.thriller.commons.ConstStrings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BookMessage implements Comparable<BookMessage>, Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Khai bao idChapter = -1 de phan biet sach vua mo ra chua doc lan nao
	 */
	private int idChapter = -1;
	/**
	 * Reading position for the first mode, written together with fontSize, speed, color and
	 * backgroundColor by editObjectToPosition.
	 */
	private int currPage;
	private int currPageCount;
	private String currentChapter;

	// Variables for Mode 2
	private String mode2CurrentChapterTitle = "";
	/**
	 * Mode-2 fields keep these defaults until editMode2ObjectToPosition overwrites them on a
	 * stored entry; copy() does not carry them, so parsed books always start with these values.
	 */
	private int mode2IdChapter = -1;
	private String mode2FontFamily = "default";
	private int mode2FontSize = 18;
	private String mode2FontWeight = "normal";
	private String mode2LineSpacing = "1.6";
	private String mode2TextAlignment = "left"; 
	private int mode2DayNight = 0;
	/**
	 * Stored exactly as given; nothing in this class checks its range.
	 */
	private int mode2CurrentPositionPerMillion = 0;
	
	private String thumbnail;
	private String title;
	private String author;
	private String rated;
	private String prise;
	private String description;
	private String id;
	private String url;
	private String comments;	
	private String isLock;
	private int fontSize;
	private String speed;
	private String color;
	private String backgroundColor;
	
	/**
	 * Filled only in the constructors, so an instance keeps the storage state from its creation
	 * even if the card is later mounted or removed; deserialized instances carry the values that
	 * were written with them.
	 */
	private String SDcardState;
	private String SDcardPath;
	
	public BookMessage(){
		SDcardState = Environment.getExternalStorageState();
		SDcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	/**
	 * Assigns the catalog fields directly, skipping the trimming the setters apply, so values keep
	 * surrounding whitespace and may be null.
	 */
	public BookMessage(String title, String thumbnail, String author, String rated, String prise, String description, String id, String comments){
		super();
		this.title = title;
		this.thumbnail = thumbnail;
		this.author = author;
		this.rated = rated;
		this.prise = prise;
		this.description = description;
		this.id = id;
		this.comments = comments;
		
		SDcardState = Environment.getExternalStorageState();
		SDcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Replaces the whole library file with obj. Returns false when storage was not mounted at
	 * construction or when opening or writing throws; errors while closing are ignored. The folder
	 * is created before the mount check.
	 */
	public boolean saveObject(List<BookMessage> obj){
		// Create folder to save
		File dir = new File(SDcardPath + "/vBooksFree/Thriller/MyObjects");
		if (!dir.exists()){
			dir.mkdirs();
		}
		
		// Create file to save
		File suspend_f = new File(dir, "BOOK_INFO_SAVED.INFO");
		
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		
		// Starts as the mount result so an unmounted card returns false without touching the file;
		// the catch below sets it to false on any write error.
		boolean keep = SDcardState.equals(Environment.MEDIA_MOUNTED);
		
		if (SDcardState.equals(Environment.MEDIA_MOUNTED)){
			try  {
				fos = new FileOutputStream(suspend_f); 
				oos = new ObjectOutputStream(fos); 
				oos.writeObject(obj); 
			  } catch(Exception e) { 
			    keep =  false;
			  }finally{
				  try {
					  // The object stream is closed before the file stream so its buffered bytes
					  // are flushed into the still-open file.
					  if (oos != null){
						  oos.close();
					  }
					  if (fos != null){
						  fos.close();
					  }		
				  }catch (Exception e){}
			  }
		}
		return keep;
	}
	
	
	/**
	 * Same write pattern as saveObject for a single String; passing null writes a serialized null,
	 * which getLastReadBookID later reads back as null rather than the fallback.
	 */
	public boolean saveLastReadBookID(String lastReadBookID){
		// Create folder to save
		File dir = new File(SDcardPath + "/vBooksFree/Thriller/MyObjects");
		if (!dir.exists()){
			dir.mkdirs();
		}
		
		// Create file to save
		File suspend_f = new File(dir, "LAST_READ_SAVED.INFO");
		
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		
		boolean keep = SDcardState.equals(Environment.MEDIA_MOUNTED);
		
		if (SDcardState.equals(Environment.MEDIA_MOUNTED)){
			try  {
				fos = new FileOutputStream(suspend_f); 
				oos = new ObjectOutputStream(fos); 
				oos.writeObject(lastReadBookID); 
			  } catch(Exception e) { 
			    keep =  false;
			  }finally{
				  try {
					  if (oos != null){
						  oos.close();
					  }
					  if (fos != null){
						  fos.close();
					  }		
				  }catch (Exception e){}
			  }
		}
		return keep;
	}
	
	/**
	 * Mode-2 counterpart of saveLastReadBookID, using its own file so each mode tracks its own
	 * book.
	 */
	public boolean saveMode2LastReadBookID(String lastReadBookID){
		// Create folder to save
		File dir = new File(SDcardPath + "/vBooksFree/Thriller/MyObjects");
		if (!dir.exists()){
			dir.mkdirs();
		}
		
		// Create file to save
		File suspend_f = new File(dir, "MODE2_LAST_READ_SAVED.INFO");
		
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		
		boolean keep = SDcardState.equals(Environment.MEDIA_MOUNTED);
		
		if (SDcardState.equals(Environment.MEDIA_MOUNTED)){
			try  {
				fos = new FileOutputStream(suspend_f); 
				oos = new ObjectOutputStream(fos); 
				oos.writeObject(lastReadBookID); 
			  } catch(Exception e) { 
			    keep =  false;
			  }finally{
				  try {
					  if (oos != null){
						  oos.close();
					  }
					  if (fos != null){
						  fos.close();
					  }		
				  }catch (Exception e){}
			  }
		}
		return keep;
	}
	
	
	/**
	 * Returns the stored id, or ConstStrings.LAST_READ_BOOK_ID when the file is missing,
	 * unreadable or holds another class. Unlike the save methods it does not check the mount
	 * state, and it creates the folder even though it only reads.
	 */
	public String getLastReadBookID(){
		File dir = new File(SDcardPath + "/vBooksFree/Thriller/MyObjects");
		if (!dir.exists()){
			dir.mkdirs();
		}
		
		File suspend_f = new File(dir, "LAST_READ_SAVED.INFO");
		String lastReadBookID = ConstStrings.LAST_READ_BOOK_ID;
		FileInputStream fis = null;
		ObjectInputStream is = null;
		try  {
			fis = new FileInputStream(suspend_f); 
			is = openObjectInput(fis); 
			// Non-String content throws ClassCastException here, which the catch turns into the
			// fallback value.
			lastReadBookID = (String) is.readObject(); 
		  } catch(Exception e) { 
			  return lastReadBookID;
		  }finally {
			  try {
				  if (fis != null){
					  fis.close();
				  }
				  if (is != null){
					  is.close();
				  } 
			  }catch (Exception e){}
		  }  
		
		return lastReadBookID;
	}
	
	/**
	 * Mode-2 counterpart of getLastReadBookID, falling back to
	 * ConstStrings.MODE2_LAST_READ_BOOK_ID.
	 */
	public String getMode2LastReadBookID(){
		File dir = new File(SDcardPath + "/vBooksFree/Thriller/MyObjects");
		if (!dir.exists()){
			dir.mkdirs();
		}
		
		File suspend_f = new File(dir, "MODE2_LAST_READ_SAVED.INFO");
		String lastReadBookID = ConstStrings.MODE2_LAST_READ_BOOK_ID;
		FileInputStream fis = null;
		ObjectInputStream is = null;
		try  {
			fis = new FileInputStream(suspend_f); 
			is = openObjectInput(fis); 
			lastReadBookID = (String) is.readObject(); 
		  } catch(Exception e) { 
			  return lastReadBookID;
		  }finally {
			  try {
				  if (fis != null){
					  fis.close();
				  }
				  if (is != null){
					  is.close();
				  } 
			  }catch (Exception e){}
		  }  
		
		return lastReadBookID;
	}
	
	/**
	 * Returns null, not an empty list, when the file is missing or unreadable; callers test for
	 * null, and addObject starts a fresh list in that case. The cast is unchecked, so element
	 * types are limited only by the class filter in openObjectInput.
	 */
	@SuppressWarnings("unchecked")
	public List<BookMessage> getObject(){
		List<BookMessage> currList = null;
		File dir = new File(SDcardPath + "/vBooksFree/Thriller/MyObjects");
		if (!dir.exists()){
			dir.mkdirs();
		}
		
		File suspend_f = new File(dir, "BOOK_INFO_SAVED.INFO");
		FileInputStream fis = null;
		ObjectInputStream is = null; 
		try  {
			fis = new FileInputStream(suspend_f); 
			is = openObjectInput(fis); 
			currList = (List<BookMessage>) is.readObject(); 
		  } catch(Exception e) { 
			  return currList;
		  }finally {
			  try {
				  if (fis != null){
					  fis.close();
				  }
				  if (is != null){
					  is.close();
				  } 
			  }catch (Exception e){}
		  }  
		return currList;
	}
	
	/**
	 * Wraps the stream so that deserialization resolves only BookMessage, String, ArrayList and
	 * LinkedList. Any other class name that reaches resolveClass raises InvalidClassException,
	 * which every reader here catches and turns into its fallback value.
	 */
	private static ObjectInputStream openObjectInput(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!BookMessage.class.getName().equals(name)
						&& !String.class.getName().equals(name)
						&& !ArrayList.class.getName().equals(name)
						&& !LinkedList.class.getName().equals(name)) {
					throw new InvalidClassException(name, "Unexpected class in stored data");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	/**
	 * Linear search by id. When nothing matches, or no list is stored, it returns a new empty
	 * BookMessage (id null, idChapter -1) rather than null.
	 */
	public BookMessage getObjectById(String id){
		List<BookMessage> currentList = getObject();
		BookMessage lastReadBook = new BookMessage();
		if (currentList != null){
			for (BookMessage msg : currentList){
				if (msg.getId().equals(id)){
					lastReadBook = msg;
					break;
				}
			}
		}
		return lastReadBook;
	}
	
	/**
	 * Appends without checking for an entry with the same id, so repeated calls store duplicates;
	 * returns saveObject's result.
	 */
	public Boolean addObject(BookMessage obj){
		List<BookMessage> currentList = getObject();
		if (currentList == null){
			currentList = new ArrayList<BookMessage>();
		}
		currentList.add(obj);
		return saveObject(currentList);
	}
	
	/**
	 * List.remove uses equals below, so entries match on the nine catalog fields and not on
	 * reading state, and only the first equal entry per item is removed. Returns false when no
	 * list is stored.
	 */
	public Boolean deleteObject(List<BookMessage> listToDel){
		List<BookMessage> currentList = getObject();
		if (currentList == null){
			return false;
		}
		for (BookMessage msg : listToDel){
			currentList.remove(msg);
		}
		
		return saveObject(currentList);
	}
	
	/**
	 * Does not stop at the first match, so every entry with this id is unlocked. The list is saved
	 * even when nothing matched, and the result is false only when no list is stored or the write
	 * fails.
	 */
	public Boolean editObjectToUnlock(String idBook){
		List<BookMessage> currentList = getObject();
		if (currentList == null){
			return false;
		}
		
		for (BookMessage msg : currentList){
			if (idBook.equals(msg.getId())){
				msg.setIsLock("false");
			}
		}
		return saveObject(currentList);
	}
	
	/**
	 * Updates only the first entry whose id matches, then rewrites the file; with no match the
	 * unchanged list is still saved. speed, color and backgroundColor pass through trimming
	 * setters, so none of them may be null.
	 */
	public Boolean editObjectToPosition(String idBook,
										int idChapter,
										int currPage,
										int currPageCount,
										int fontSize,
										String speed,
										String color,
										String backgroundColor){
		List<BookMessage> currentList = getObject();
		if (currentList == null){
			return false;
		}
		for (BookMessage msg : currentList){
			if (idBook.equals(msg.getId())){
				msg.setIdChapter(idChapter);
				msg.setCurrPage(currPage);
				msg.setCurrPageCount(currPageCount);
				msg.setFontSize(fontSize);
				msg.setColor(color);
				msg.setBackgroundColor(backgroundColor);
				msg.setSpeed(speed);
				msg.setCurrentChapter("Me so pro");
				break;
			}
		}
		return saveObject(currentList);
	}
	
	/**
	 * Updates the first matching entry only. The mode-2 setters do not trim, so values are stored
	 * exactly as passed and null is accepted.
	 */
	public Boolean editMode2ObjectToPosition(String idBook,
			int mode2IdChapter,
			String mode2CurrentTitle,
			int mode2DayNight,
			String mode2FontFamily,
			int mode2FontSize,
			String mode2FontWeight,
			String mode2LineSpacing,
			String mode2TextAlignment,
			int mode2CurrentPositionPerMillion){
		List<BookMessage> currentList = getObject();
		if (currentList == null){
			return false;
		}
		for (BookMessage msg : currentList){
			if (idBook.equals(msg.getId())){
				msg.setMode2IdChapter(mode2IdChapter);
				msg.setMode2CurrentChapterTitle(mode2CurrentTitle);
				msg.setMode2DayNight(mode2DayNight);
				msg.setMode2FontFamily(mode2FontFamily);
				msg.setMode2FontSize(mode2FontSize);
				msg.setMode2FontWeight(mode2FontWeight);
				msg.setMode2LineSpacing(mode2LineSpacing);
				msg.setMode2TextAlignment(mode2TextAlignment);
				msg.setMode2CurrentPositionPerMillion(mode2CurrentPositionPerMillion);
				break;
			}
		}
		return saveObject(currentList);
	}
	
	/**
	 * Only writes; it reads nothing. It stores isShared under the key ALIVE_BOOK_ID_<id> in a
	 * preference file of the same name, one file per book, and commit blocks until the write
	 * finishes.
	 */
	public void checkBookExist(Context context, String idBook, boolean isShared){
		SharedPreferences mShareRefs_numberbook = context.getSharedPreferences(
				"ALIVE_BOOK_ID_" + idBook,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mShareRefs_numberbook.edit();
		edit.putBoolean("ALIVE_BOOK_ID_" + idBook, isShared);
		edit.commit();
	}
	
	/**
	 * Removes every entry whose title is in listTitle. For each one it clears a matching last-read
	 * id for either mode, both the ConstStrings value and its file, and marks the book not alive,
	 * then rewrites the library. Returns false when no list is stored.
	 */
	public Boolean deleteObjectsByTitle(Context context, List<String> listTitle){
		// Read once before the loop, so if several removed entries share this id it is cleared
		// again for each of them.
		String lastReadBookID = getLastReadBookID();
		String lastMode2ReadBookID = getMode2LastReadBookID();
		
		List<BookMessage> currentList = getObject();
		if (currentList == null){
			return false;
		}
		// Matches are collected here and removed after the loop, because removing inside the
		// for-each would throw ConcurrentModificationException.
		List<BookMessage> tempList = new ArrayList<BookMessage>(currentList.size());
		
		for (BookMessage msg : currentList){
			if(listTitle.contains(msg.getTitle())){
				tempList.add(msg);
				if (lastReadBookID != null){
					if (lastReadBookID.equals(msg.getId())){
						ConstStrings.LAST_READ_BOOK_ID = null;
						saveLastReadBookID(null);
					}
				}
				
				if (lastMode2ReadBookID != null){
					if (lastMode2ReadBookID.equals(msg.getId())){
						ConstStrings.MODE2_LAST_READ_BOOK_ID = null;
						saveMode2LastReadBookID(null);
					}
				}
				checkBookExist(context, msg.getId(), false);
			}
		}
		currentList.removeAll(tempList);
		 
		return saveObject(currentList);
	}
	
	public String getComments() {
		return comments;
	}

	/**
	 * Every String setter from here through setPrise trims its argument, so null input throws
	 * NullPointerException, and text from the XML feed is stored without surrounding whitespace.
	 */
	public void setComments(String comments) {
		this.comments = comments.trim();
	}

	public String getIsLock() {
		return isLock;
	}

	public void setIsLock(String isLock) {
		this.isLock = isLock.trim();;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed.trim();
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color.trim();
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor.trim();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id.trim();
	}

	public String getCurrentChapter() {
		return currentChapter;
	}

	public void setCurrentChapter(String currentChapter) {
		this.currentChapter = currentChapter.trim();;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url.trim();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description.trim();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title.trim();;
	}

	public int getIdChapter() {
		return idChapter;
	}

	public void setIdChapter(int idChapter) {
		this.idChapter = idChapter;
	}

	public int getCurrPage() {
		return currPage;
	}

	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}

	public int getCurrPageCount() {
		return currPageCount;
	}

	public void setCurrPageCount(int currPageCount) {
		this.currPageCount = currPageCount;
	}
	
	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail.trim();;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author.trim();
	}

	public String getRated() {
		return rated;
	}

	public void setRated(String rated) {
		this.rated = rated.trim();
	}

	public String getPrise() {
		return prise;
	}

	public void setPrise(String prise) {
		this.prise = prise.trim();
	}
	
	// Mode 2
	public String getMode2CurrentChapterTitle() {
		return mode2CurrentChapterTitle;
	}

	public void setMode2CurrentChapterTitle(String mode2CurrentChapterTitle) {
		this.mode2CurrentChapterTitle = mode2CurrentChapterTitle;
	}

	public int getMode2IdChapter() {
		return mode2IdChapter;
	}

	public void setMode2IdChapter(int mode2IdChapter) {
		this.mode2IdChapter = mode2IdChapter;
	}

	public int getMode2FontSize() {
		return mode2FontSize;
	}

	public void setMode2FontSize(int mode2FontSize) {
		this.mode2FontSize = mode2FontSize;
	}

	public String getMode2FontFamily() {
		return mode2FontFamily;
	}

	public void setMode2FontFamily(String mode2FontFamily) {
		this.mode2FontFamily = mode2FontFamily;
	}

	public String getMode2LineSpacing() {
		return mode2LineSpacing;
	}

	public void setMode2LineSpacing(String mode2LineSpacing) {
		this.mode2LineSpacing = mode2LineSpacing;
	}

	public String getMode2FontWeight() {
		return mode2FontWeight;
	}

	public void setMode2FontWeight(String mode2FontWeight) {
		this.mode2FontWeight = mode2FontWeight;
	}

	public String getMode2TextAlignment() {
		return mode2TextAlignment;
	}

	public void setMode2TextAlignment(String mode2TextAlignment) {
		this.mode2TextAlignment = mode2TextAlignment;
	}

	public int getMode2DayNight() {
		return mode2DayNight;
	}

	public void setMode2DayNight(int mode2DayNight) {
		this.mode2DayNight = mode2DayNight;
	}

	public int getMode2CurrentPositionPerMillion() {
		return mode2CurrentPositionPerMillion;
	}

	public void setMode2CurrentPositionPerMillion(
			int mode2CurrentPositionPerMillion) {
		this.mode2CurrentPositionPerMillion = mode2CurrentPositionPerMillion;
	}
	
	
	/**
	 * Copies only the nine catalog fields; isLock, reading position, display and mode-2 fields
	 * take their defaults (for example idChapter -1, mode2FontSize 18), and the constructor reads
	 * the storage fields again from Environment.
	 */
	public BookMessage copy() {
		BookMessage copy = new BookMessage();
		
		copy.title = this.title;
		copy.thumbnail = this.thumbnail;
		copy.author = this.author;
		copy.rated = this.rated;
		copy.prise = this.prise;
		copy.description = this.description;
		copy.id = this.id;
		copy.url = this.url;
		copy.comments = this.comments;
		
		return copy;
	}

	/**
	 * Compares the same nine catalog fields that copy() carries, with two nulls counted as equal;
	 * lock state, reading position and settings are ignored, which is how deleteObject finds
	 * stored entries from catalog data alone.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BookMessage other = (BookMessage) obj;
		if (thumbnail == null) {
			if (other.thumbnail != null)
				return false;
		} else if (!thumbnail.equals(other.thumbnail))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (author == null) {
			if (other.author != null)
				return false;
		} else if (!author.equals(other.author))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		if (rated == null) {
			if (other.rated != null)
				return false;
		} else if (!rated.equals(other.rated))
			return false;
		if (prise == null) {
			if (other.prise != null)
				return false;
		} else if (!prise.equals(other.prise))
			return false;
		if (comments == null) {
			if (other.comments != null)
				return false;
		} else if (!comments.equals(other.comments))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Sorts by rated in descending string order because the other book's rating is compared to
	 * this one's: "4.5" comes before "3.0", and "9" before "10". A null argument returns 1.
	 */
	@Override
	public int compareTo(BookMessage another) {
		return another == null ? 1 : another.rated.compareTo(rated);
	}
}
