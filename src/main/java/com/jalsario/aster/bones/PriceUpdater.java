/*
 * Downloads a product CSV and a category CSV on a background AsyncTask, parses each
 * semicolon-separated body into Product and Category objects, and replaces the stored rows through
 * DBConnector. Constructing a PriceUpdater starts the task at once. The task's constructor shows a
 * spinner dialog and pins the screen orientation, and onPostExecute or the dialog's button later
 * restores it. The progressDialog field is shared by the outer class and the task, so the outer
 * cancel() closes the dialog the task opened. Both bodies are fetched before anything is written,
 * so a failed download changes neither table.
 */
package com.jalsario.aster.bones;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.jalsario.aster.DB.DBConnector;
import com.jalsario.aster.R;
import com.jalsario.aster.model.Category;
import com.jalsario.aster.model.Product;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PriceUpdater {
	protected String TAG = "La Isla Bonita";
	private DBConnector db;
	private String urlForPrice = "http://catalog.example/app/test.csv";
	private String urlForCats = "http://catalog.example/app/categories.csv";
	private AsyncPriceUpdate updater;
	/**
	 * Set by the task's lockScreen while the constructor runs, so it is non-null by the time
	 * cancel() can be called.
	 */
	private ProgressDialog progressDialog;
	private Context mContext;
	
	public PriceUpdater(Context c, DBConnector db) {
		this.db = db;
		mContext = c;
		// Runs during construction, so this constructor needs the UI thread for AsyncTask.execute
		// and the dialog. The context must be an Activity because lockScreen casts it.
		updater = (AsyncPriceUpdate) new AsyncPriceUpdate(mContext).execute(urlForPrice,urlForCats);
	}

	/**
	 * Dismisses the shared dialog and returns AsyncTask.cancel's result, which is false once the
	 * task has finished or was already cancelled. A cancelled task does not get onPostExecute.
	 */
	public boolean cancel(boolean mayInterrupt) {
		Log.e(TAG, "Fire at cancel in Updater");
		progressDialog.dismiss();
		return updater.cancel(mayInterrupt);
	}
	
	private class AsyncPriceUpdate extends AsyncTask<String, Void, Boolean> {
		
		private int mOrientation;
		private String data;
		private String cats;
		private Context mContext;
		
		public AsyncPriceUpdate(Context c) {
			mOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			mContext = c;
			lockScreen();
		}

		@Override
		protected Boolean doInBackground(String... url) {
			// When HttpRequest.isOnline reports false the task returns false without touching the
			// database; every other path, including a caught download or read error, returns true.
			if (!HttpRequest.isOnline(mContext)) return false;
			try {
				data = HttpRequest.get(url[0]).body();
				cats = HttpRequest.get(url[1]).body();
				InputStream is = new ByteArrayInputStream(data.getBytes());
				InputStreamReader csvStreamReader = new InputStreamReader(is);
				BufferedReader reader = new BufferedReader(csvStreamReader);
				String line;
				ArrayList<Product> prices = new ArrayList<Product>();
				
				int i = 0;
				// Each line is one product:
				// category;id;article;title;price;available;city1;city2;city3;city4.
				while ((line = reader.readLine()) != null) {
					i++;

					// drop a leading non-digit character (e.g. a byte order mark)
					if (line.length() == 0 || Character.isDigit(line.charAt(0))) {
					} else {
						line = line.substring(1);
					}
					// split drops trailing empty strings, so a row whose last fields are empty has
					// fewer than 10 parts and is skipped by the length check.
					String[] RowData = line.split(";");
					
					if (RowData.length == 10) {
				        int id = 0, category = -1;
				        double price = 0;
				        String title = RowData[3].trim(),
				        	 article =  RowData[2].trim();
				        boolean avaliable = false; 
				        boolean[] arrAvaliableCities = new boolean[4];
				        try {
				        	//PRICE
				        	String p = RowData[4].replaceAll("\\s","").trim().replaceAll(",", ".");
				        	// Whitespace is removed and a comma becomes the decimal point, so "1
				        	// 234,50" gives "1234.50" and 1234.5; an empty or "0" field means
				        	// price 0.
				        	if (p.equals("0") || p.equals("")) 
				        		price = 0;
				        	else 
				        		price = Double.parseDouble(p);
				        	
				        	//ID
				        	if (RowData[1] != null)
				        		id = Integer.parseInt(RowData[1].trim());
				        	else 
				        		id = -1;
				        	
				        	//Category
				        	category = Integer.parseInt(RowData[0].trim());
				       
				        	//Avaliable
				        	if (Integer.parseInt(RowData[5].trim()) == 1)
				             	avaliable = true;
				        	else 
				         		avaliable = false;
				        	
				        	//Avaliable in cities
				         	boolean av1 = (Integer.parseInt(RowData[6].trim()) == 1) ? true : false,
				        			av2 = (Integer.parseInt(RowData[7].trim()) == 1) ? true : false,
				        			av3 = (Integer.parseInt(RowData[8].trim()) == 1) ? true : false,
				        			av4 = (Integer.parseInt(RowData[9].trim()) == 1) ? true : false;
				         	arrAvaliableCities = new boolean[]{av1, av2, av3, av4};
				         	
				        }
				        catch (Exception e) {
				        	// malformed fields leave the defaults; the check below filters the row
				        	id = 0;
				        }

				        // Accepted rows need an id and a category above 0 and a title that is not
				        // empty after trimming.
				        if (id > 0 && category > 0 && !title.equals("")) {
							Product p = new Product(
								id,
								category,
								article,
								title,
								price,
								avaliable,
								arrAvaliableCities
							);
				            prices.add(p);
				        }
				    }	
				}
				// A body with no product rows (an error page) leaves the stored products as they are
				if (prices.size() > 0) {
					db.product.deleteAll();
					db.product.insert(prices);
				}
				// Categories are parsed even when no product row was accepted.
				parseCats(cats);
			} catch (IOException | HttpRequest.HttpRequestException ex) {
				Log.e("", "Oee:" + ex);
				ex.printStackTrace();
			}
			return true;
		}
		
		/**
		 * Each line is name;id;parentId. Lines with fewer than three fields, or with ids that
		 * aren't plain integers, are skipped; ids are not trimmed, so " 5" fails. The category
		 * table is replaced only when at least one line was accepted.
		 */
		private void parseCats(String data) {
			try {
				InputStream is = new ByteArrayInputStream(data.getBytes());
				InputStreamReader csvStreamReader = new InputStreamReader(is);
				BufferedReader reader = new BufferedReader(csvStreamReader);
				String line;
				ArrayList<Category> categories = new ArrayList<Category>();
				
				while ((line = reader.readLine()) != null) {
					String[] RowData = line.split(";");
					if (RowData.length < 3) continue;
					int id, parentID;
					try {
						id = Integer.parseInt(RowData[1]);
						parentID = Integer.parseInt(RowData[2]);
					} catch (NumberFormatException e) {
						continue;
					}
							  
					Category c = new Category(id, RowData[0], parentID);
					categories.add(c);
				}
				
				if (categories.size() > 0) {
					db.category.deleteAll();
					db.category.insert(categories);
				}
				
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// doInBackground never returns null, so both a false result and a true one dismiss the
			// dialog and restore the saved orientation.
			if (result != null) {
				if (progressDialog != null) {
					((Activity)mContext).setRequestedOrientation(mOrientation);
					progressDialog.dismiss();		
				}
			}
			
			super.onPostExecute(result);
		}
		
		
		/**
		 * Shows a spinner that can't be dismissed by back or an outside tap. Its negative button
		 * cancels the task with interruption and restores the orientation itself, since a
		 * cancelled task skips onPostExecute.
		 */
		private void lockScreen() {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(mContext.getResources().getString(R.string.upading_in_progress));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setButton(
				ProgressDialog.BUTTON_NEGATIVE, "Отменить", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {  
				    	AsyncPriceUpdate.this.cancel(true);
				    	((Activity)mContext).setRequestedOrientation(mOrientation);	
				    	dialog.dismiss(); 
				    }
				});
			progressDialog.show();
		
			// Read after the dialog is shown and before the switch below, so the saved value is
			// the activity's own request, not the locked one.
			mOrientation = ((Activity)mContext).getRequestedOrientation();
		
		    WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		    Display display = windowManager.getDefaultDisplay(); 
		    // Pins the orientation that matches the current rotation so the screen stays put while
		    // the task runs: 90 gives landscape, 180 reverse portrait, 270 reverse landscape,
		    // anything else portrait.
		    switch (display.getRotation()) { 
		        case Surface.ROTATION_90:  
		            ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		            break;

		        case Surface.ROTATION_180:  
		            ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);  
		            break;

		        case Surface.ROTATION_270: 
		            ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);  
		            break;

		        default:  
		        	((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
		            break;
		    }
		}
	}
}
