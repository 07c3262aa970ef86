/*
 * Stores bookmarks for one book as a serialized list in a file on external storage. The file is
 * named after the book id held by whichever instance does the work, so an instance built with only
 * an id acts as a handle for that book's file. Every method that changes bookmarks follows the
 * same cycle: it loads the whole list with getObject, changes it in memory, then writes it all
 * back with saveObject. Deleting and renaming both depend on getObject returning a list, and
 * report false when it does not.
 */
package apps.free.book.en.thriller.mybooks;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A single bookmark, and through its id the way into its book's bookmark file; it is Serializable
 * so that lists of it can be written with ObjectOutputStream.
 */
public class BookmarkObj implements Serializable{
	/**
	 * A fixed stream version, rather than one computed from the class shape, lets files written
	 * before compatible field changes still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int idChapter;
	
	private int currentPage;
	
	private int totalPage;
	
	private String titleChapter;
	
	private String createAt;
	
	private String title;
	
	/**
	 * Chooses the file name: for example, id "42" gives BOOKMARK_SAVED_ID_42.BMK.
	 */
	private String idBook;
	
	public BookmarkObj(String title, int idChapter, String titleChapter,
			String createAt, int totalPage, int currentPage , String id) {
		super();
		this.title = title;
		this.idChapter = idChapter;
		this.titleChapter = titleChapter;
		this.createAt = createAt;
		this.totalPage = totalPage;
		this.currentPage = currentPage;
		this.idBook = id;
	}
	
	/**
	 * Leaves every other field at its default; this form is enough for the file methods, which
	 * only use idBook.
	 */
	public BookmarkObj(String id){
		this.idBook = id;
	}
	
	/**
	 * Overwrites the book's file with the given list. It returns false when external storage is
	 * not mounted or a write step throws, and true otherwise; the folder is created first so the
	 * FileOutputStream can open the file.
	 */
	public boolean saveObject(List<BookmarkObj> obj) {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/vBooksFree/Thriller/MyBookmarks");

		if (!file.exists())
			file.mkdirs();
		File suspend_f = new File(file, "BOOKMARK_SAVED_ID_" + idBook +".BMK");

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean keep = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (keep) {
			try {
				fos = new FileOutputStream(suspend_f);

				oos = new ObjectOutputStream(fos);
				oos.writeObject(obj);

			} catch (Exception e) {
				// A failed write reports false; errors while closing in finally are ignored and do
				// not change the result.
				keep = false;
			} finally {
				try {
					if (oos != null)
						oos.close();
					if (fos != null)
						fos.close();
				} catch (Exception ex) {
				}
			}
		}

		return keep;
	}
	
	/**
	 * Returns the stored list, or null when the file does not exist or cannot be read; the callers
	 * treat null as nothing saved yet.
	 */
	public List<BookmarkObj> getObject() {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/vBooksFree/Thriller/MyBookmarks");

		if (!file.exists())
			file.mkdirs();
		File suspend_f = new File(file,  "BOOKMARK_SAVED_ID_" + idBook +".BMK");
		List<BookmarkObj> currList = null;

		FileInputStream fis = null;
		ObjectInputStream is = null;

		try {
			fis = new FileInputStream(suspend_f);
			is = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Only ArrayList, BookmarkObj and String may appear in the stream; any other
					// class name stops reading with InvalidClassException, which the catch below
					// turns into a null result.
					String name = desc.getName();
					if (!name.equals(ArrayList.class.getName())
							&& !name.equals(BookmarkObj.class.getName())
							&& !name.equals(String.class.getName())) {
						throw new InvalidClassException(name, "Unexpected class in bookmark file");
					}
					return super.resolveClass(desc);
				}
			};
			// Unchecked cast: the file is expected to hold the list written by saveObject.
			currList = (List<BookmarkObj>) is.readObject();
		} catch (Exception e) {
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (is != null)
					is.close();
			} catch (Exception ex) {
			}
		}

		return currList;
	}
	
	/**
	 * Appends even when an equal bookmark is already stored, so duplicates can build up; a missing
	 * file starts a new list.
	 */
	public Boolean addObject(BookmarkObj obj) {
		List<BookmarkObj> currentList = getObject();
		if (currentList == null)
			currentList = new ArrayList<BookmarkObj>();
		
		currentList.add(obj);
		return saveObject(currentList);
	}
	
	/**
	 * Returns false without writing if nothing could be read. List.remove uses equals, so each
	 * entry in listToDel removes only the first stored bookmark whose fields are all identical to
	 * it.
	 */
	public Boolean deleteObject(List<BookmarkObj> listToDel) {
		List<BookmarkObj> currentList = getObject();
		if (currentList == null)
			return false;
		for (BookmarkObj msg : listToDel) {
			currentList.remove(msg);
		}

		return saveObject(currentList);
	}
	
	//Delete objects by titles
		public Boolean deleteObjectsByTitle(List<String> titles) {
			List<BookmarkObj> currentList = getObject();
			if (currentList == null)
				return false;

			// Matches are collected first and removed afterwards, since removing from the list
			// while iterating over it would throw ConcurrentModificationException; every bookmark
			// with a listed title goes, including several with the same title.
			List<BookmarkObj> tempList = new ArrayList<BookmarkObj>(currentList.size());

			for (BookmarkObj msg : currentList) {
				if (titles.contains(msg.getTitle())) {
					tempList.add(msg);
				}
			}

			// Remove the matched bookmarks from current list
			currentList.removeAll(tempList);

			return saveObject(currentList);
		}
	
	//Rename bookmarks from old title to new one
		public Boolean editObject(String oldVal, String newVal) {
			List<BookmarkObj> currentList = getObject();
			if (currentList == null)
				return false;

			for (BookmarkObj msg : currentList) {
				// setTitle trims its argument, so the stored title can differ from newVal by
				// surrounding spaces.
				if (msg.getTitle().equals(oldVal)) {
					msg.setTitle(newVal);
				}
			}

			return saveObject(currentList);
		}

	// Bookmarks read back from the file are new objects: the same bookmark has the same fields
	@Override
	public boolean equals(Object o) {
		// The instanceof check also returns false for a null argument.
		if (!(o instanceof BookmarkObj))
			return false;
		BookmarkObj b = (BookmarkObj) o;
		// String.valueOf turns null into "null", so two null titles compare equal without an
		// explicit null check.
		return idChapter == b.idChapter && currentPage == b.currentPage && totalPage == b.totalPage
				&& String.valueOf(title).equals(String.valueOf(b.title))
				&& String.valueOf(titleChapter).equals(String.valueOf(b.titleChapter))
				&& String.valueOf(createAt).equals(String.valueOf(b.createAt))
				&& String.valueOf(idBook).equals(String.valueOf(b.idBook));
	}

	@Override
	public int hashCode() {
		// Uses only title and idChapter, both of which equals compares, so equal bookmarks hash
		// alike; for example, title "A" (hash 65) with chapter 3 gives 65*31+3 = 2018.
		return String.valueOf(title).hashCode() * 31 + idChapter;
	}

	public int getIdChapter() {
		return idChapter;
	}

	public void setIdChapter(int idChapter) {
		this.idChapter = idChapter;
	}
	
	public String getTitleChapter() {
		return titleChapter;
	}

	public void setTitleChapter(String titleChapter) {
		// trim throws on a null argument, unlike the constructor, which stores values as given.
		this.titleChapter = titleChapter.trim();
	}

	public String getCreateAt() {
		return createAt;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt.trim();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title.trim();
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
}
