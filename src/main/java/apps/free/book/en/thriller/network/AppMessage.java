/*
 * Holds one app listing (id, category, name, description, language, thumbnail, store link and up
 * to ten screenshot links) and also reads and writes a whole list of such listings, kept as one
 * serialized file under the external storage root. Each instance records the storage state and
 * root path when it is built, and saveObject writes only while that state is mounted. getObject
 * reads the file back through a stream that resolves only AppMessage, ArrayList and String.
 * addObject and deleteObject read the whole list, change it and save it again; getObjectById
 * searches it, and equality uses appID alone.
 */
package apps.free.book.en.thriller.network;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppMessage implements Serializable{

	/**
	 * Both constructors set this field. It is not transient, so both storage values are serialized
	 * with every stored record, and saveObject compares the state with MEDIA_MOUNTED before
	 * writing.
	 */
	private String SDcardState;
	private String SDcardPath;
	
	/**
	 * Stored files carry this number. If it changes, reading an older file fails with
	 * InvalidClassException, which getObject catches and turns into null.
	 */
	private static final long serialVersionUID = 1L;		
	private String appID;
	private String appIdCategory;
	private String appName;
	private String appDescription;
	private String appLanguage;
	private String appThumbnail;
	private String urlAppStore;
	private String urlScreenShot1;
	private String urlScreenShot2;
	private String urlScreenShot3;
	private String urlScreenShot4;
	private String urlScreenShot5;
	private String urlScreenShot6;
	private String urlScreenShot7;
	private String urlScreenShot8;
	private String urlScreenShot9;
	private String urlScreenShot10;
	
	//constructor
	public AppMessage() {
		// The storage state is read only once, here. A later mount or unmount is not seen by this
		// instance unless setSDcardState is called or a new instance is built.
		SDcardState = Environment.getExternalStorageState();
		SDcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	//constructor
	public AppMessage(//
			String appID, //
			String appIdCategory, //
			String appName, //
			String appDescription, //
			String appLanguage, //
			String appThumbnail, //
			String urlAppStore, //
			String urlScreenShot1, //
			String urlScreenShot2, //
			String urlScreenShot3, //
			String urlScreenShot4, //
			String urlScreenShot5, //
			String urlScreenShot6, //
			String urlScreenShot7, //
			String urlScreenShot8, //
			String urlScreenShot9, //
			String urlScreenShot10) {		
		this.appID = appID;
		this.appIdCategory = appIdCategory;
		this.appName = appName;
		this.appDescription = appDescription;
		this.appLanguage = appLanguage;
		this.appThumbnail = appThumbnail;
		this.urlAppStore = urlAppStore;
		this.urlScreenShot1 = urlScreenShot1;
		this.urlScreenShot2 = urlScreenShot2;
		this.urlScreenShot3 = urlScreenShot3;
		this.urlScreenShot4 = urlScreenShot4;
		this.urlScreenShot5 = urlScreenShot5;
		this.urlScreenShot6 = urlScreenShot6;
		this.urlScreenShot7 = urlScreenShot7;
		this.urlScreenShot8 = urlScreenShot8;
		this.urlScreenShot9 = urlScreenShot9;
		this.urlScreenShot10 = urlScreenShot10;	
		SDcardState = Environment.getExternalStorageState();
		SDcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	//=========================================================
	
	public boolean saveObject(List<AppMessage> obj) { 
		File dir = new File(SDcardPath + "/vBooksFree/Thriller/MyObjects");
		if (!dir.exists()) {
			// The result of mkdirs is not checked. If the folder cannot be made, opening the
			// stream below throws and the method returns false.
			dir.mkdirs();
		}		 
		File suspend_f = new File(dir, "APP_INFO_SAVED.INFO");
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		// Starts as the mount check, so an unmounted card returns false without touching the file.
		// It becomes false later only if writing throws.
		boolean keep = SDcardState.equals(Environment.MEDIA_MOUNTED);
		if (SDcardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				// Opening truncates the file, so the given list replaces everything stored before
				// rather than being appended to it.
				fos = new FileOutputStream(suspend_f);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(obj);
			} catch (Exception e) {
				// Any exception yields false. By then the file may already be truncated or hold a
				// partial stream.
				keep = false;
			} finally {
				try {
					// The object stream is closed first so its buffered bytes reach the file
					// stream. Errors while closing are ignored and do not change the result.
					if (oos != null)
						oos.close();
					if (fos != null)
						fos.close();
				} catch (Exception e) {
				}
			}
		}
		return keep;
	}
	
	//=========================================================
	
	public List<AppMessage> getObject() {
		// Unlike saveObject, reading does not check the mount state.
		File dir = new File(SDcardPath + "/vBooksFree/Thriller/MyObjects");

		if (!dir.exists()) {
			dir.mkdirs();
		}
		File suspend_f = new File(dir, "APP_INFO_SAVED.INFO");
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		// Stays null when the file is missing or unreadable, or holds a class the filter rejects.
		// addObject and deleteObject treat null as an empty list, and getObjectById treats it as
		// no match.
		List<AppMessage> currList = null;
		{
			try {
				fis = new FileInputStream(suspend_f);
				ois = openObjectInput(fis);
				currList = (List<AppMessage>) ois.readObject();
			} catch (Exception e) {
			} finally {
				try {
					if (fis != null)
						fis.close();
					if (ois != null)
						ois.close();
				} catch (Exception e) {
				}
			}

		}
		return currList;
	}

	/**
	 * resolveClass runs for each class description in the stream. Any name other than AppMessage,
	 * ArrayList or String throws InvalidClassException, which ends readObject and makes getObject
	 * return null. For example, a file whose root is a LinkedList is rejected before any object is
	 * built.
	 */
	private static ObjectInputStream openObjectInput(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!name.equals(AppMessage.class.getName())
						&& !name.equals(ArrayList.class.getName())
						&& !name.equals(String.class.getName())) {
					throw new InvalidClassException(name, "Unexpected class in stored list");
				}
				return super.resolveClass(desc);
			}
		};
	}

	//=========================================================
	
	public AppMessage getObjectById(String appID) {
		List<AppMessage> curList = getObject();
		// Returned when nothing matches, so the result is never null. A miss shows up as
		// getAppID() returning null, because this instance has every app field unset.
		AppMessage myApp = new AppMessage();
		if (curList != null) {
			for (AppMessage msg : curList) {
				// The first record with an equal id wins. addObject does not prevent duplicates,
				// so later records with the same id are never returned here.
				if (msg.getAppID().equals(appID)) {
					myApp = msg;
					break;
				}
			}
		}
		return myApp;
	}
	
	//=========================================================
	
	public Boolean addObject(AppMessage obj) {
		// Read, append, write back: the whole file is rewritten on every add. An app already
		// stored with the same id is added again as a second entry.
		List<AppMessage> curList = getObject();
		if (curList == null) {
			curList = new ArrayList<AppMessage>();
		}
		curList.add(obj);
		return saveObject(curList);
	}

	//=========================================================
	
	public Boolean deleteObject(List<AppMessage> listToDelete) {
		// If nothing could be read, the list written back is empty, so this call then replaces the
		// file with an empty list.
		List<AppMessage> curList = getObject();
		if (curList == null) {
			curList = new ArrayList<AppMessage>();
		}
		for (AppMessage msg : listToDelete) {
			// remove uses equals, which compares appID, and drops only the first match for each
			// element. With stored ids [a, a, b] and listToDelete [a], the file keeps [a, b].
			curList.remove(msg);
		}
		return saveObject(curList);
	}
	
	//=========================================================
	
	public AppMessage copy() {
		// Built with the no-argument constructor, so the copy reads the current storage state and
		// path instead of taking this instance's values.
		AppMessage copy = new AppMessage();
		
		copy.appID = appID;
		copy.appIdCategory = appIdCategory;
		copy.appName = appName;
		copy.appDescription = appDescription;
		copy.appLanguage = appLanguage;
		copy.appThumbnail = appThumbnail;
		copy.urlAppStore = urlAppStore;
		
		copy.urlScreenShot1 = urlScreenShot1;
		copy.urlScreenShot2 = urlScreenShot2;
		copy.urlScreenShot3 = urlScreenShot3;
		copy.urlScreenShot4 = urlScreenShot4;
		copy.urlScreenShot5 = urlScreenShot5;
		
		copy.urlScreenShot6 = urlScreenShot6;
		copy.urlScreenShot7 = urlScreenShot7;
		copy.urlScreenShot8 = urlScreenShot8;
		copy.urlScreenShot9 = urlScreenShot9;
		copy.urlScreenShot10 = urlScreenShot10;
		
		
		return copy;
	}
	
	//=========================================================
	
	// an app is the same app when its id is (getObjectById finds apps by id)
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		AppMessage other = (AppMessage) obj;
		// Two records with null ids are equal. Every field other than appID is ignored, and
		// hashCode likewise uses only appID.
		return appID == null ? other.appID == null : appID.equals(other.appID);
	}
	
	@Override
	public int hashCode() {
		return appID == null ? 0 : appID.hashCode();
	}
	
	//=========================================================
	
	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppIdCategory() {
		return appIdCategory;
	}

	public void setAppIdCategory(String appIdCategory) {
		this.appIdCategory = appIdCategory;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppDescription() {
		return appDescription;
	}

	public void setAppDescription(String appDescription) {
		this.appDescription = appDescription;
	}

	public String getAppLanguage() {
		return appLanguage;
	}

	public void setAppLanguage(String appLanguage) {
		this.appLanguage = appLanguage;
	}

	public String getAppThumbnail() {
		return appThumbnail;
	}

	public void setAppThumbnail(String appThumbnail) {
		this.appThumbnail = appThumbnail;
	}

	public String getUrlAppStore() {
		return urlAppStore;
	}

	public void setUrlAppStore(String urlAppStore) {
		this.urlAppStore = urlAppStore;
	}

	public String getUrlScreenShot1() {
		return urlScreenShot1;
	}

	public void setUrlScreenShot1(String urlScreenShot1) {
		this.urlScreenShot1 = urlScreenShot1;
	}

	public String getUrlScreenShot2() {
		return urlScreenShot2;
	}

	public void setUrlScreenShot2(String urlScreenShot2) {
		this.urlScreenShot2 = urlScreenShot2;
	}

	public String getUrlScreenShot3() {
		return urlScreenShot3;
	}

	public void setUrlScreenShot3(String urlScreenShot3) {
		this.urlScreenShot3 = urlScreenShot3;
	}

	public String getUrlScreenShot4() {
		return urlScreenShot4;
	}

	public void setUrlScreenShot4(String urlScreenShot4) {
		this.urlScreenShot4 = urlScreenShot4;
	}

	public String getUrlScreenShot5() {
		return urlScreenShot5;
	}

	public void setUrlScreenShot5(String urlScreenShot5) {
		this.urlScreenShot5 = urlScreenShot5;
	}

	public String getUrlScreenShot6() {
		return urlScreenShot6;
	}

	public void setUrlScreenShot6(String urlScreenShot6) {
		this.urlScreenShot6 = urlScreenShot6;
	}

	public String getUrlScreenShot7() {
		return urlScreenShot7;
	}

	public void setUrlScreenShot7(String urlScreenShot7) {
		this.urlScreenShot7 = urlScreenShot7;
	}

	public String getUrlScreenShot8() {
		return urlScreenShot8;
	}

	public void setUrlScreenShot8(String urlScreenShot8) {
		this.urlScreenShot8 = urlScreenShot8;
	}

	public String getUrlScreenShot9() {
		return urlScreenShot9;
	}

	public void setUrlScreenShot9(String urlScreenShot9) {
		this.urlScreenShot9 = urlScreenShot9;
	}

	public String getUrlScreenShot10() {
		return urlScreenShot10;
	}

	public void setUrlScreenShot10(String urlScreenShot10) {
		this.urlScreenShot10 = urlScreenShot10;
	}

	public String getSDcardState() {
		return SDcardState;
	}

	/**
	 * Changing this decides whether saveObject writes. setSDcardPath likewise changes where
	 * saveObject and getObject look.
	 */
	public void setSDcardState(String sDcardState) {
		SDcardState = sDcardState;
	}

	public String getSDcardPath() {
		return SDcardPath;
	}

	public void setSDcardPath(String sDcardPath) {
		SDcardPath = sDcardPath;
	}
	
	
	
}
