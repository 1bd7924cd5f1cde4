/*
 * Opens or creates aster.db and hands out one table wrapper per table, all sharing a single
 * writable connection. The constructor first checks whether the database file already exists, then
 * opens it, which makes the helper create both tables when it does not. On that first run only,
 * the categories are loaded from a semicolon-separated asset file and inserted in one batch.
 */
package com.jalsario.aster.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalsario.aster.model.Category;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DBConnector {

    private SQLiteDatabase mDataBase;
    public CategoryTable category;
    public ProductTable product;

    private static final String DATABASE_NAME = "aster.db";
    private static final int DATABASE_VERSION = 1;
    final String FILENAME = "categories.csv";

    public DBConnector(Context context) {
        OpenHelper mOpenHelper = new OpenHelper(context);
        // Must run before getWritableDatabase, which creates the file; checked afterwards it would
        // always report true.
        boolean dbExist = mOpenHelper.checkDataBase();
        Log.e("i", "Database exists? : " + dbExist);

        mDataBase = mOpenHelper.getWritableDatabase();
        category = new CategoryTable(mDataBase);
        product = new ProductTable(mDataBase);

        // By now onCreate has made the tables, so the seed insert has somewhere to go.
        if (!dbExist) {
            fillTheCategories(context);
        }
    }

    private void fillTheCategories(Context context) {
        InputStream is;
        try {
            is = context.getAssets().open(FILENAME);

            InputStreamReader csvStreamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(csvStreamReader);
            String line;
            ArrayList<Category> categories = new ArrayList<Category>();
            // each line: title;id;parentID
            while ((line = reader.readLine()) != null) {
                // A line such as "Lamps;12;3" gives title Lamps, id 12 and parent 3; a short or
                // non-numeric line throws an unchecked exception that the IOException handler does
                // not catch.
                String[] RowData = line.split(";");

                int id = Integer.parseInt(RowData[1]);
                int parentID = Integer.parseInt(RowData[2]);
                Category c = new Category(id, RowData[0], parentID);
                categories.add(c);
            }
            reader.close();
            // The whole file is read first so all categories go in through a single insert call
            // and one transaction.
            category.insert(categories);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


    private class OpenHelper extends SQLiteOpenHelper {
        private String DB_PATH = "/data/data/com.jalsario.aster/databases/";


        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            // Replaces the default with the directory the framework actually uses, with a trailing
            // slash so DB_PATH plus DATABASE_NAME gives the full file path.
            DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Called by the framework when the database file did not exist at the first
            // getWritableDatabase.
            db.execSQL(CategoryTable.getCreateTableQuery());
            db.execSQL(ProductTable.getCreateTableQuery());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops both tables and rebuilds them empty through onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + CategoryTable.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + ProductTable.TABLE_NAME);
            onCreate(db);
        }

        /**
         * Opens the file read-only; a missing file raises SQLiteException, which leaves checkDB
         * null. A successful open is closed at once, and the result is whether it succeeded.
         */
        private boolean checkDataBase() {
            SQLiteDatabase checkDB = null;
            try {
                String myPath = DB_PATH + DATABASE_NAME;
                checkDB = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException e) {
            }
            if (checkDB != null) {
                checkDB.close();
            }
            return checkDB == null ? false : true;
        }
    }

}
