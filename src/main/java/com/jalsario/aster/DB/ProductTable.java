/*
 * Stores product rows in the table named "prices" and reads them back as Product objects. insert
 * replaces the whole table inside one transaction, turning prices into whole cents, availability
 * flags into 1 or 0, and article plus title into a lowercase search text. Every query, whether by
 * category, by a list of ids or by search text, passes its cursor to makeTheArrFromCursor, which
 * reverses those conversions and closes the cursor. Lists fetched by id or by search text are
 * ordered by article.
 */
package com.jalsario.aster.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalsario.aster.model.Product;

import java.util.ArrayList;

public class ProductTable{
	// Database table
	public static final String TABLE_NAME = "prices";

	// Table columns
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_ARTICLE = "Article";
	private static final String COLUMN_TITLE = "Title";
	/**
	 * The price column is named "Product" in the schema and holds the price in whole cents as an
	 * INTEGER.
	 */
	private static final String COLUMN_PRICE = "Product";
	private static final String COLUMN_CATEGORY = "Category";
	private static final String COLUMN_TYPE = "Type";
	private static final String COLUMN_PIECE = "Piece";
	private static final String COLUMN_SEARCH = "Search";
	private static final String COLUMN_AVALIABLE = "Avaliable";
	private static final String COLUMN_AVALIABLE_KHARKIV = "Avaliable1";
	private static final String COLUMN_AVALIABLE_DONECK = "Avaliable2";
	private static final String COLUMN_AVALIABLE_DNEPR = "Avaliable3";
	private static final String COLUMN_AVALIABLE_KRYM = "Avaliable4";

	/**
	 * Positions follow the column order in DATABASE_CREATE, since queries use a null projection
	 * and get every column in table order.
	 */
	private static final int NUM_COLUMN_ID = 0;
	private static final int NUM_COLUMN_ARTICLE= 1;
	private static final int NUM_COLUMN_TITLE = 2;
	private static final int NUM_COLUMN_PRICE = 3;
	private static final int NUM_COLUMN_CATEGORY = 4;
	private static final int NUM_COLUMN_TYPE = 5;
	private static final int NUM_COLUMN_PIECE = 6;
	private static final int NUM_COLUMN_SEARCH = 7;
	private static final int NUM_COLUMN_AVALIABLE = 8;
	private static final int NUM_COLUMN_AVALIABLE_KHARKIV = 9;
	private static final int NUM_COLUMN_AVALIABLE_DONECK = 10;
	private static final int NUM_COLUMN_AVALIABLE_DNEPR = 11;
	private static final int NUM_COLUMN_AVALIABLE_KRYM = 12;


	// Database creation SQL statement
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists "
			+ TABLE_NAME + " (" + COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_ARTICLE + " TEXT, "
			+ COLUMN_TITLE + " TEXT, "
			+ COLUMN_PRICE + " INTEGER, "
			+ COLUMN_CATEGORY + " INTEGER, "
			+ COLUMN_TYPE + " INTEGER, "
			+ COLUMN_PIECE + " INTEGER, "
			+ COLUMN_SEARCH + " TEXT, "
			+ COLUMN_AVALIABLE + " INTEGER,"
			+ COLUMN_AVALIABLE_KHARKIV + " INTEGER,"
			+ COLUMN_AVALIABLE_DONECK + " INTEGER,"
			+ COLUMN_AVALIABLE_DNEPR + " INTEGER,"
			+ COLUMN_AVALIABLE_KRYM + " INTEGER"
			+ ");";


	public static String getCreateTableQuery(){
		return DATABASE_CREATE;
	}

	private SQLiteDatabase mDataBase;

	public ProductTable(SQLiteDatabase database){
		mDataBase = database;
	}

	/***
	 * Select all the products from the database
	 */
	public ArrayList<Product> selectAll(){
		Cursor mCursor = mDataBase.query(TABLE_NAME, null, null, null, null,
				null, COLUMN_ID);

		return makeTheArrFromCursor(mCursor);
	}

	/***
	 * Select all the products with specific category
	 */
	public ArrayList<Product> getProductsByCategory(int category_id){
		// Matches the Category column exactly, so products filed under a subcategory of
		// category_id are not included.
		String selection = COLUMN_CATEGORY + "="+category_id;

		Cursor mCursor = mDataBase.query(TABLE_NAME, null, selection, null, null,
				null, null);

		return makeTheArrFromCursor(mCursor);
	}

	/***
	 * Deletes all rows from database
	 */
	public void deleteAll(){
		mDataBase.delete(TABLE_NAME, null, null);
	}

	/**
	 * Replaces the table contents with the given products
	 *
	 * @param values
	 * 		Product array passed
	 * @return
	 *		always 1
	 */
	public long insert(ArrayList<Product> values){
		// Reused for every row; each put overwrites the previous product's value for the same key.
		ContentValues cv = new ContentValues();

		try{
			mDataBase.beginTransaction();
			// Inside the transaction, so the old rows come back if the inserts that follow fail.
			deleteAll();
			int count = values.size();
			for (int i = 0; i < count; i++) {
				Product md = values.get(i);

				// Stored ids are kept as given, so getRowsByIDs can find products by the ids
				// callers already hold.
				cv.put(ProductTable.COLUMN_ID, md.getID());
				cv.put(ProductTable.COLUMN_ARTICLE, md.getArticle());
				cv.put(ProductTable.COLUMN_TITLE, md.getTitle());

				// Rounded to whole cents, so 12.35 is stored as 1235 despite float error.
				int price = (int)Math.round(md.getPrice() * 100);
				cv.put(ProductTable.COLUMN_PRICE, price);

				cv.put(ProductTable.COLUMN_CATEGORY, md.getCategory());

				// Flags are stored as 1 or 0 and read back as true only when the value equals 1.
				cv.put(ProductTable.COLUMN_AVALIABLE, md.getAvaliable() ? 1 : 0);

				// The four city flags go to Avaliable1 to Avaliable4 in this order, which
				// makeTheArrFromCursor relies on when it builds the city array.
				cv.put(ProductTable.COLUMN_AVALIABLE_KHARKIV, md.getAvaliableInHarkiv() ? 1 : 0);
				cv.put(ProductTable.COLUMN_AVALIABLE_DONECK, md.getAvaliableInDoneck()? 1 : 0);
				cv.put(ProductTable.COLUMN_AVALIABLE_DNEPR, md.getAvaliableInDnepr()? 1 : 0);
				cv.put(ProductTable.COLUMN_AVALIABLE_KRYM, md.getAvaliableInKrym()? 1 : 0);


				// Article "AB-12" and title "Red Lamp" give "ab-12 red lamp", so a search can
				// match text from either part.
				String search = md.getArticle().toLowerCase()
						+ " "
						+ md.getTitle().toLowerCase();

				cv.put(ProductTable.COLUMN_SEARCH, search);
				mDataBase.insert(ProductTable.TABLE_NAME, null, cv);
			}
			// Reached only when no SQLException was thrown; a row that fails in insert returns -1
			// instead of throwing and does not stop the commit.
			mDataBase.setTransactionSuccessful();
		}
		catch (SQLException e1) {
			e1.printStackTrace();
		} finally{
			// If beginTransaction itself threw, no transaction is open and endTransaction would
			// throw, so it is ended only when one is active.
			if (mDataBase.inTransaction()) {
				mDataBase.endTransaction();
			}

		}

		Log.e("i","all prices inserted?");


		return 1L;
	}


	public ArrayList<Product> getRowsByIDs(int[] ids){
		if (ids != null) {
			String listIDs = "";
			for (int id : ids) {
				// Builds a comma list: ids {3, 7, 9} give "3, 7, 9" and the selection "_id IN (3,
				// 7, 9)".
				listIDs += ((listIDs.length() != 0 ? ", " : "") + id);
			}

			String selection = "_id IN (" + listIDs + ")";
			Cursor mCursor = mDataBase.query(TABLE_NAME, null, selection, null,
					null, null, "Article");

			// Rows come back ordered by Article, not in the order of ids.
			return makeTheArrFromCursor(mCursor);
		} else {
			return new ArrayList<Product>();
		}
	}


	/**
	 * Takes an already joined comma-separated id list, unlike the array overload, and orders the
	 * result by Article in the same way.
	 */
	public ArrayList<Product> getRowsByIDs(String listIDs){
			String selection = "_id IN (" + listIDs + ")";

			Cursor mCursor = mDataBase.query(TABLE_NAME, null, selection, null,
					null, null, "Article");

			return makeTheArrFromCursor(mCursor);
	}

	
	private ArrayList<Product> makeTheArrFromCursor(Cursor mCursor) {
		ArrayList<Product> arr = new ArrayList<Product>();
		mCursor.moveToFirst();
		if (!mCursor.isAfterLast()) {
			do {
				long _id = mCursor.getLong(NUM_COLUMN_ID);//get item's id
				String article = mCursor.getString(NUM_COLUMN_ARTICLE);
				String title = mCursor.getString(NUM_COLUMN_TITLE);
				// Divides by 100.0, not 100, so the stored 1235 becomes 12.35; integer division
				// would drop the cents.
				double price = mCursor.getInt(NUM_COLUMN_PRICE)/100.0;
				int category_id = mCursor.getInt(NUM_COLUMN_CATEGORY);
				Boolean avaliable = mCursor.getInt(NUM_COLUMN_AVALIABLE) == 1;

                Boolean avaliable1 = mCursor.getInt(NUM_COLUMN_AVALIABLE_KHARKIV) == 1;
                Boolean avaliable2 = mCursor.getInt(NUM_COLUMN_AVALIABLE_DONECK) == 1;
                Boolean avaliable3 = mCursor.getInt(NUM_COLUMN_AVALIABLE_DNEPR) == 1;
                Boolean avaliable4 = mCursor.getInt(NUM_COLUMN_AVALIABLE_KRYM) == 1;

                // Packed in column order Avaliable1 to Avaliable4, the same order insert writes
                // them in.
                boolean[] avaliableCities = {avaliable1, avaliable2, avaliable3, avaliable4};

				// The Product constructor takes the category id before article and title.
				arr.add(new Product(_id, category_id, article, title, price, avaliable, avaliableCities));
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return arr;

	}


	public ArrayList<Product> searchProducts(String queryText) {
		String selection = COLUMN_SEARCH+" LIKE ? ";
		// The text is lowercased to match the stored search column and wrapped in % for a
		// substring match; any % or _ it contains acts as a LIKE wildcard.
		String[] selectionArgs= {"%"+queryText.toLowerCase()+"%"};

		// The pattern is bound as a selection argument rather than joined into the SQL, and
		// results are ordered by Article.
		Cursor mCursor = mDataBase.query(TABLE_NAME, null, selection, selectionArgs, null,
				null, "Article");

		return makeTheArrFromCursor(mCursor);
	}


}
