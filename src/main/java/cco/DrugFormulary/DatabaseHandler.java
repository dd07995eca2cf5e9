/*
 * Stores favourites as name and link pairs in one SQLite table, which is created on first open and
 * dropped and rebuilt whenever DATABASE_VERSION rises, losing any saved rows. Callers pass
 * FavouriteItem objects in. Rows are matched by id for get, update and delete, and by the name and
 * link pair in doesNotExist, which lets callers test for a duplicate before addFavourite.
 */
package cco.DrugFormulary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper
{	//All static variables
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on databases created with a lower
	 * version.
	 */
	private static final int DATABASE_VERSION = 1;	// Database Version
	private static final String DATABASE_NAME = "favouritesManager";	// Database Name
	private static final String TABLE_FAVOURITES = "favourites";	// Favourites table name
	
	// Favourites Table Columns names
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_LINK = "link";
	
	public DatabaseHandler(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// id is declared INTEGER PRIMARY KEY, so SQLite assigns it when addFavourite leaves it
		// out.
		String CREATE_FAVOURITES_TABLE = "CREATE TABLE " + TABLE_FAVOURITES + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
				+ KEY_LINK + " TEXT" + ")";
		db.execSQL(CREATE_FAVOURITES_TABLE);
	}
	
	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITES);
		
		// Create tables again
		onCreate(db);
	}
	
	/**
	 * All CRUD Operations
	 */
	// Adding new favourite
	void addFavourite(FavouriteItem favourite)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		// The item's own id is not stored; each insert gets a fresh id, so repeated calls add
		// duplicate name and link rows unless doesNotExist is checked first.
		values.put(KEY_NAME, favourite.getName()); // Name
		values.put(KEY_LINK, favourite.getLink()); // Link
				
		// Inserting Row
		db.insert(TABLE_FAVOURITES, null, values);
		db.close(); // Closing database connection
	}
	
	// Getting single favourite
	FavouriteItem getFavourite(int id)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_FAVOURITES, new String[] { KEY_ID,
				KEY_NAME, KEY_LINK}, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		// The id must exist. With no matching row, the cursor has nothing to read and the
		// getString calls below throw.
		if (cursor != null)
			cursor.moveToFirst();
		
		// Columns are read by position in the projection order id, name, link. The id comes back
		// as text and is parsed to an int.
		FavouriteItem favourite = new FavouriteItem(Integer.parseInt(cursor
				.getString(0)), cursor.getString(1), cursor.getString(2));
		cursor.close();

		return favourite;
	}
	
	// Getting All Favourites
	public List<FavouriteItem> getAllFavourites()
	{
		List<FavouriteItem> favouriteList = new ArrayList<FavouriteItem>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_FAVOURITES;
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// Looping through all rows and adding to list
		if (cursor.moveToFirst())
		{
			do
			{
				FavouriteItem favourite = new FavouriteItem();
				favourite.setID(Integer.parseInt(cursor.getString(0)));
				favourite.setName(cursor.getString(1));
				favourite.setLink(cursor.getString(2));
				
				// Adding favourite to list
				favouriteList.add(favourite);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		
		// Return favourite list
		return favouriteList;
	}
	
	// Updating single favourite
	public int updateFavourite(FavouriteItem favourite)
	{
		// Matches the row by the item's id and returns the number of rows changed, which is 0 when
		// that id is absent.
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, favourite.getName());
		values.put(KEY_LINK, favourite.getLink());
		
		// Updating row
		return db.update(TABLE_FAVOURITES, values, KEY_ID + " = ?",
				new String[] { String.valueOf(favourite.getID()) });
	}
	
	// Deleting single favourite
	public void deleteFavourite(FavouriteItem favourite)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes by id only; name and link are ignored, and an unknown id changes nothing.
		db.delete(TABLE_FAVOURITES, KEY_ID + " = ?",
				new String[] { String.valueOf(favourite.getID()) });
		db.close();
	}
	
	// Getting favourites count
	public int getFavouritesCount()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String countQuery = "SELECT  * FROM " + TABLE_FAVOURITES;
		Cursor cursor = db.rawQuery(countQuery, null);
		// The count comes from fetching every row and asking the cursor for its size.
		int count = cursor.getCount();
		cursor.close();
		
		// Return count
		return count;
	}
	
	// Checking if there is already the same entry in the database or not
	public boolean doesNotExist(FavouriteItem favourite)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor cursor = db.query(TABLE_FAVOURITES, new String[] { KEY_ID,
				KEY_NAME, KEY_LINK}, KEY_NAME + "=? AND "+KEY_LINK+" =?",
				new String[] { String.valueOf(favourite.getName()), String.valueOf(favourite.getLink()) }, null, null, null, null);
		
	// True when no row has both the same name and the same link. String.valueOf turns a null name
	// or link into the text "null" before matching.
	boolean found = cursor.moveToFirst();
	cursor.close();
	return !found;
	
	}
}
