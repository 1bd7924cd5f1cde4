/*
 * Keeps a discount per category in a map from category id text to value text. The map is loaded
 * once from default SharedPreferences in the constructor and written back as one JSON object under
 * the nameStorage key after every change. For example, saveSaleForCategory(7, 15) stores "7" ->
 * "15.0" and rewrites the whole object.
 */
package com.jalsario.aster.bones;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.jalsario.aster.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesForCategory {
	private String nameStorage = "salesForCategories";
    private Context mContext;
    private SharedPreferences prefs;
    Map<String, String> data;
    
    public SalesForCategory(Context c) {
    	mContext = c;
    	prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    	loadDatafromStorage();
    }

    /**
     * An id with no stored entry yields "0".
     */
    public String getSaleForCategory(int category) {
    	String name = String.valueOf(category);
        return (data.containsKey(String.valueOf(category))) ? 
            data.get(name) : "0";
    }

    public void saveSaleForCategory(int category, double sale) {
    	data.put(String.valueOf(category), String.valueOf(sale));
    	save();
    }
    
    private void loadDatafromStorage() {
  	  // Starts from an empty map, so a missing or unparsable JSON string leaves no discounts; a
  	  // JSON null value is read as an empty string.
  	  createClearedArr();
  	  String jsonStr = prefs.getString(nameStorage, null);
  	  if (jsonStr != null) {
  	      try {
  		    JSONObject jsonData = new JSONObject(jsonStr);
  		    Iterator<?> keys = jsonData.keys();
  		    while (keys.hasNext()) {
  		    	Object key = keys.next();
  		    	data.put(key.toString(), (!jsonData.isNull(key.toString())) ? jsonData.getString(key.toString()) : "");
  		    }
  	      } catch (JSONException e) {
  		    e.printStackTrace();
  	      }
  	  }
    }
  
    private void createClearedArr() {
    	 data = new HashMap<String, String>();
  
    }
  
    private void save() {
  	  JSONObject json = new JSONObject();
  	  try {
  		  Iterator it = data.entrySet().iterator();
  		  while (it.hasNext()) {
  		    Map.Entry<String, String> pairs = (Entry<String, String>) it.next();
  			json.put(pairs.getKey(), pairs.getValue());
  	      }
  	      
  	  } catch (JSONException e) {
  		e.printStackTrace();
  	  }

      // commit writes synchronously, and the toast appears only when it reports success.
      if (prefs.edit().putString(nameStorage, json.toString()).commit())
    	  Toast.makeText(mContext, R.string.dealsForCatsWereSaved, Toast.LENGTH_SHORT).show();
    }

}
