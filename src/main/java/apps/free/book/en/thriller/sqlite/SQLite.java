package apps.free.book.en.thriller.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/** Create a SQLite database object.
 */
public class SQLite extends SQLiteOpenHelper{

    
    /** Table name */
    public final static String TABLE_NAME = "Data";
    
    /** ID Table field */
    public final static String ID_FIELD = "ID";
    
    /** Title of the text Table field */
    public final static String TITLE_FIELD = "Title";
    
    /** Content of the text Table field */
    public final static String CONTENT_FIELD = "Content";

	private SQLite myDBHelper;

	private SQLiteDatabase myDB;

	private final Context myContext;

	private String dbName;

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
    
    /**
     * Construct the object, initiating the base constructor.
     * @param context Context (Activity or Application)
     * @param database_name database file name
     */
    public SQLite(Context context, String database_name){
    	// Version 1 with empty onCreate/onUpgrade: the helper never creates or migrates a schema,
    	// so the tables must already exist in the file.
    	super(context, database_name, null, 1);
		this.myContext = context;
		this.dbName = database_name;
        
    }
    
	public void open ( ) throws SQLException 
    { 
	    // open or create the database on external storage
		myDBHelper = new SQLite(myContext, dbName);
		// Opens the file directly under external storage rather than the helper's private
		// database, creating an empty file if it is missing; external storage must be mounted.
		myDB = SQLiteDatabase.openOrCreateDatabase(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/vBooksFree/Thriller/MyFiles", dbName), null);

    } 
	
	/**
	 * Returns one column of every row matching the raw WHERE clause in selection, ordered by ID;
	 * open() must have run first. No match gives an empty array.
	 */
	public String[] getAllRecordOfField(boolean distinct, String tableName, String fieldName, String selection){
		/* Query data */
        Cursor cursor = myDB.query(distinct, tableName, new String [] {fieldName}, selection, null, null, null, ID_FIELD, null);
        String allTheNeedRecordOfField[];
        int i = 0;
        if (cursor.getCount() > 0)
        {
        	allTheNeedRecordOfField = new String[cursor.getCount()];
	        while (cursor.moveToNext())
	        {
	        	allTheNeedRecordOfField[i++] = cursor.getString(cursor.getColumnIndex(fieldName));
	        }
        }
        else
        	allTheNeedRecordOfField = new String[0];
        cursor.close();
		return allTheNeedRecordOfField;
	}

	public String getDiscreption() {
		return null;
	}
	
	/** Close the SQLite database. */
	@Override
    public synchronized void close() {

		// Closes the direct handle and the helper's own; any exception is swallowed.
		try {
			if (myDB != null) {
				myDB.close();
			}
			super.close();
		} catch (Exception exception) {

		}
    }

}
