/*
 * Wraps the shared SQLite connection for the categories table, where each row holds an id, a title
 * and the id of its parent category. Every query returns a cursor that makeTheArrFromCursor turns
 * into a list, one makeObjFromCursor call per row, before closing it. Root categories are the rows
 * whose parent id is 0, and getChilds walks one level down from any id. Writes go through insert,
 * which stores a whole list in one transaction and keeps each category's own id.
 */
package com.jalsario.aster.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalsario.aster.model.Category;

import java.util.ArrayList;

public class CategoryTable {
    // Database table
    public static final String TABLE_NAME = "categories";

    // Table columns
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TITLE = "Title";
    private static final String COLUMN_PARENT_ID = "ParentID";

    /**
     * Positions match the column order in DATABASE_CREATE; every query passes a null projection,
     * so all columns come back in table order and makeObjFromCursor reads them by these numbers.
     */
    private static final int NUM_COLUMN_ID = 0;
    private static final int NUM_COLUMN_TITLE = 1;
    private static final int NUM_COLUMN_PARENT_ID = 2;

    // The SQLite connector
    public SQLiteDatabase mDataBase;

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "CREATE TABLE if not exists "
            + TABLE_NAME + " (" + COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_TITLE
            + " TEXT, " + COLUMN_PARENT_ID + " INTEGER);";

    /**
     * Static, so the open helper in DBConnector can create the table before any CategoryTable
     * exists.
     */
    public static String getCreateTableQuery() {
        return DATABASE_CREATE;
    }

    /**
     * A null where clause removes every row.
     */
    public void deleteAll() {
        mDataBase.delete(TABLE_NAME, null, null);
    }

    public CategoryTable(SQLiteDatabase database) {
        mDataBase = database;
    }

    /**
     * Select all the categories from the database
     */
    public ArrayList<Category> selectAll() {
        Cursor mCursor = mDataBase.query(TABLE_NAME, null, null, null, null,
                null, COLUMN_ID);

        return makeTheArrFromCursor(mCursor);
    }

    public ArrayList<Category> getRootCategories() {
        // A parent id of 0 marks a top-level category, so a row read as "Lamps;4;0" is returned
        // here.
        String selection = COLUMN_PARENT_ID + "=0";
        Cursor mCursor = mDataBase.query(TABLE_NAME, null, selection, null,
                null, null, null);

        return makeTheArrFromCursor(mCursor);
    }

    /**
     * Select category with given ID from database
     */
    public Category getCategoryByID(int id) {
        // The id is the primary key, so at most one row matches and the cursor is read at its
        // first row.
        String selection = COLUMN_ID + " = " + id;
        Cursor mCursor = mDataBase.query(TABLE_NAME, null, selection, null,
                null, null, null);
        mCursor.moveToFirst();

        Category c = makeObjFromCursor(mCursor);
        mCursor.close();
        return c;
    }

    public ArrayList<Category> getChilds(int id) {
        // Returns direct children only: for id 5 it gives the rows whose ParentID is 5, not their
        // children.
        String selection = COLUMN_PARENT_ID + "=" + id;
        Cursor mCursor = mDataBase.query(TABLE_NAME, null, selection, null,
                null, null, null);

        return makeTheArrFromCursor(mCursor);
    }

    /**
     * Creates a category object from the current row of the cursor
     *
     * @param mCursor the cursor used to retrieve the data
     */
    private Category makeObjFromCursor(Cursor mCursor) {
        int id = mCursor.getInt(NUM_COLUMN_ID);
        int parent_id = mCursor.getInt(NUM_COLUMN_PARENT_ID);
        String title = mCursor.getString(NUM_COLUMN_TITLE);
        // The Category constructor takes title before parent id, unlike the column order.
        Category res = new Category(id, title, parent_id);
        return res;
    }

    /**
     * Empty cursor gives an empty list. The cursor is closed here.
     */
    private ArrayList<Category> makeTheArrFromCursor(Cursor mCursor) {
        ArrayList<Category> arr = new ArrayList<Category>();
        mCursor.moveToFirst();
        if (!mCursor.isAfterLast()) {
            // A do-while, because moveToFirst has already placed the cursor on the first row;
            // moveToNext returns false after the last row and ends the loop.
            do {
                arr.add(makeObjFromCursor(mCursor));// add the item
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return arr;
    }

    /**
     * Inserts the values passed into the database
     *
     * @param values the values
     * @return always 1
     */
    public long insert(ArrayList<Category> values) {
        // One ContentValues is reused for every row; each put overwrites the same three keys, so
        // each insert sees only the current category.
        ContentValues cv = new ContentValues();

        Log.e("", "Insert: isNull=" + (mDataBase == null));

        try {
            mDataBase.beginTransaction();
            int count = values.size();
            for (int i = 0; i < count; i++) {
                Category md = values.get(i);

                // The id from the source is stored instead of an autoincremented one, so the
                // parent ids in other rows keep pointing at the right categories.
                cv.put(CategoryTable.COLUMN_ID, md.getID());
                cv.put(CategoryTable.COLUMN_TITLE, md.getTitle());
                cv.put(CategoryTable.COLUMN_PARENT_ID, md.getParentID());
                // SQLiteDatabase.insert reports a failed row, such as a duplicate id, by returning
                // -1 rather than throwing, so such a row is skipped and the rest still commit.
                mDataBase.insert(CategoryTable.TABLE_NAME, null, cv);
            }
            mDataBase.setTransactionSuccessful();
        } catch (SQLException e1) {
            e1.printStackTrace();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; after an
            // exception it rolls back every insert of this call.
            mDataBase.endTransaction();
        }

        return 1L;
    }

}
