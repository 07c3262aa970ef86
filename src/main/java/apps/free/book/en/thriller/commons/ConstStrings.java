package apps.free.book.en.thriller.commons;

/**
 * Values shared by the screens.
 */
public class ConstStrings
{
	/** the app's name, set by FirstScreen from R.string.app_name */
	public static String APP_NAME = "Thriller Books";
	/** id of the book last read page by page, null when none */
	public static String LAST_READ_BOOK_ID = null;
	/** id of the book last read chapter by chapter, null when none */
	public static String MODE2_LAST_READ_BOOK_ID = null;
	/** 0 = read page by page, 1 = read whole chapter */
	public static int READING_MODE = 0;
	/** number of books each "Load more" asks for */
	public static final int STEP_LOAD_MORE = 10;
	public static final String FACEBOOK_SHARE_LINK = "http://play.google.com/store/apps/details?id=apps.free.book.en.thriller";
	public static final String STORE_NAME = "Google Play";
}
