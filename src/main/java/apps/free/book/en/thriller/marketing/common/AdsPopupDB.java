/*
 * Records which popup ads have been shown, with their name, when they were shown, and a 0/1
 * clicked flag, in a local SQLite table. open must run before any query or update, because it sets
 * mDB; close releases the helper. insertAds does not check for duplicates, so an id can appear in
 * several rows unless the caller tests isExist first. An update or delete touches every row that
 * matches.
 */
package apps.free.book.en.thriller.marketing.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The popup ads already shown (an impression was counted), and whether they were clicked. */
public class AdsPopupDB 
{
	private static final String DATABASE_NAME = "AdsPopup.db";
	private static final String TABLE_NAME = "AdsPopup";
	private static final String ADS_ID = "AdsId";
	private static final String ADS_NAME = "AdsName";
	private static final String DATE_TIME = "DateTime";
	private static final String IS_CLICKED = "IsClicked";
	
	private DatabaseHelper mDBHelper;
	private SQLiteDatabase mDB;
	
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// IsClicked defaults to 0, so a new row counts as not clicked even when no flag is
			// given.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ADS_ID + " TEXT, " + ADS_NAME + " TEXT, "
					+ DATE_TIME + " TEXT, " + IS_CLICKED + " INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}
	
	public AdsPopupDB(Context context)
	{
		mDBHelper = new DatabaseHelper(context);
	}
	
	public void open()
	{
		mDB = mDBHelper.getWritableDatabase();
	}
	
	public void close()
	{
		mDBHelper.close();
	}
	
	public void insertAds(String adsId, String adsName, String dateTime)
	{
		ContentValues values = new ContentValues();
		values.put(ADS_ID, adsId);
		values.put(ADS_NAME, adsName);
		values.put(DATE_TIME, dateTime);
		values.put(IS_CLICKED, 0);
		mDB.insert(TABLE_NAME, null, values);
	}
	
	/**
	 * True if any row has this id, whether or not it was clicked.
	 */
	public boolean isExist(String adsId)
	{
		Cursor cursor = mDB.query(TABLE_NAME, null, ADS_ID + "=?", new String[]{adsId}, null, null, null);
		boolean is = cursor.getCount() > 0;
		cursor.close();
		return is;
	}
	
	public boolean isAdsClicked(String adsId)
	{
		Cursor cursor = mDB.query(TABLE_NAME, null, ADS_ID + "=? AND " + IS_CLICKED + "=1", new String[]{adsId}, null, null, null);
		boolean is = cursor.getCount() > 0;
		cursor.close();
		return is;
	}
	
	/**
	 * Marks every row with this id as clicked; nothing happens when there is no such row.
	 */
	public void updateAdsClicked(String adsId)
	{
		ContentValues values = new ContentValues();
		values.put(IS_CLICKED, 1);
		mDB.update(TABLE_NAME, values, ADS_ID + "=?", new String[]{adsId});
	}
	
	/**
	 * Drops every not-clicked row, so those ads count as not shown again.
	 */
	public void deleteAdsNotClicked()
	{
		mDB.delete(TABLE_NAME, IS_CLICKED + "=0", null);
	}
	
	/**
	 * Clears the clicked flag on every row, so every ad becomes not clicked.
	 */
	public void convertToAdsNotClicked()
	{
		ContentValues values = new ContentValues();
		values.put(IS_CLICKED, 0);
		mDB.update(TABLE_NAME, values, null, null);
	}
}
