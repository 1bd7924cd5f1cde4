/*
 * Stores saved orders as numbered slots in SharedPreferences, each made of several keys ending in
 * the slot index: the JSON items, total, date, name, recipient and a status flag.
 * order_templates_num counts the slots, and current_order marks the slot a save should overwrite.
 * Items come from the CartData-stored lists as a JSON array of {id, quant, deal}. Deleting only
 * clears the status flag, so slot indices stay stable. refreshData reloads the count, the current
 * slot and the list after each write.
 */
package com.jalsario.aster.bones;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalsario.aster.MyOrdersActivity;
import com.jalsario.aster.model.Product;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTemplateManager {
	/**
	 * Number of slots ever created; slots are 0 to n-1, and deleted ones still count.
	 */
	private int order_templates_num;
	private Context mContext;
	private SharedPreferences prefs;
	private ArrayList<MyOrdersActivity.OrderHolder> order_templates = null;
	/**
	 * Null when no template is selected; it is stored as an int and read back with -1 meaning
	 * none.
	 */
	private Integer current_order  = null;
	
	public OrderTemplateManager(Context c) {
		mContext = c;
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		refreshData();
	}
	
	
	public void refreshData() {
		order_templates_num = prefs.getInt("order_templates_num", 0);
		current_order = prefs.getInt("current_order", -1);
		if(current_order==-1) {
			current_order = null;
		}
		if(current_order!=null) {
			Log.e("i", "we are  using template #"+current_order);
		} 
		order_templates = getOrderTemplateList();		
	}
	
	public String getCurrentOrderTitle() {
		if(current_order!=null) {
			return prefs.getString("order_template_name_"+current_order, "");
		} else 
			return "";
	}
	/**
	 * Reads one slot's JSON; on JSONException it returns null and leaves the current slot
	 * unchanged. With setAsCurrentOrder, the position is persisted so the next save overwrites
	 * this slot.
	 */
	public MyOrdersActivity.OrderHolder getOrder(int position, boolean setAsCurrentOrder) {
		MyOrdersActivity.OrderHolder holder = null;
		try {
			JSONArray ja = new JSONArray(prefs.getString("order_template_"+position, null));		
			holder = jsonToOrder(ja, position);			
			if(setAsCurrentOrder) {
				Log.e("i", "we are SWITCHING to using template #"+position);
				prefs.edit().putInt("current_order", position).commit();
				current_order = position;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return holder;
	}
	
	public void resetCurrentOrder() {
		prefs.edit().remove("current_order").commit();
		current_order = null;		
	}
	
	
	//array is ids, quants and deals	
	public void addOrderTemplate(CartData mCartData, String total_price, String name, String to) throws JSONException {
		// Reads the stored cart, not CartData's arrays; each position becomes one object, e.g. id
		// 4, quant 2, deal 1.5.
		int[] ids = mCartData.getCurrentItemIds();
		int[] quants = mCartData.getCurrentItemQuants();
		double[] deals = mCartData.getCurrentItemDeals();

		JSONArray ja = new JSONArray();
		 
		for(int i=0;i<ids.length;i++) {
			JSONObject jo = new JSONObject();
			jo.put("id", ids[i]);
			jo.put("quant", quants[i]);
			jo.put("deal", deals[i]);
			ja.put(jo);
		}

        String newJsonText = ja.toString();
		
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        Date date = new Date();
        String datetime = dateFormat.format(date);

        // With a current slot, that slot is overwritten; otherwise the next index is used and the
        // count grows, e.g. count 3 writes slot 3 and stores 4. Either way the written slot
        // becomes current.
        if(current_order!=null) {
        	// The field temporarily holds the target index; refreshData at the end reloads the
        	// real count from prefs.
        	order_templates_num = current_order;
        	Log.e("", "Save template:"+current_order);
        } else {
        	prefs.edit().putInt("order_templates_num", order_templates_num + 1).commit();
        }
        
		prefs.edit()
		.putString("order_template_"+(order_templates_num), newJsonText)
		.putString("order_template_total_"+(order_templates_num), total_price)
		.putString("order_template_date_"+(order_templates_num), datetime)
		.putString("order_template_name_"+(order_templates_num), name)
		.putBoolean("order_template_status_"+(order_templates_num), true)
		.putInt("current_order", order_templates_num)
		.putString("order_template_to_"+(order_templates_num), (to!=null?to.trim():""))
		.commit();	
		refreshData();
	}
	
	/**
	 * Soft delete: the status flag is set false, and current_order is cleared first if it names
	 * this slot.
	 */
	public void deleteOrderTemplate(int pos) {
		if(current_order!=null) {
			if(pos==current_order) {
				prefs.edit().remove("current_order").commit();
			}
		}
		prefs.edit().putBoolean("order_template_status_"+pos, false).commit();
		refreshData();
	}
	
	
	public ArrayList<MyOrdersActivity.OrderHolder> getOrderTemplateList() {
		ArrayList<MyOrdersActivity.OrderHolder> orders = new ArrayList<MyOrdersActivity.OrderHolder>();

		for(int i=0;i<order_templates_num;i++) {
			// A missing status counts as active, and a slot whose JSON fails to parse is skipped.
			if(prefs.getBoolean("order_template_status_"+i,  true) == true) {
				try {
					JSONArray ja = new JSONArray(prefs.getString("order_template_"+i, null));
	
					MyOrdersActivity.OrderHolder order = jsonToOrder(ja, i);
					orders.add(order);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return orders;
	}


	/**
	 * Combines the JSON items with the slot's metadata keys; the holder keeps index i, so it can
	 * be passed back to getOrder or deleteOrderTemplate.
	 */
	private MyOrdersActivity.OrderHolder jsonToOrder(JSONArray ja, int i) throws JSONException {
		MyOrdersActivity.OrderHolder order = new MyOrdersActivity.OrderHolder(i);

		order.total_price = prefs.getString("order_template_total_"+i, null);		
		order.date = prefs.getString("order_template_date_"+i, null);
		order.name = prefs.getString("order_template_name_"+i, null);
		order.to = prefs.getString("order_template_to_"+i, null);
		
		order.num_of_items = ja.length();
		
		int[] ids = new int[order.num_of_items];
		int[] quants = new int[order.num_of_items];
		double[] deals = new double[order.num_of_items];
		
		for(int y = 0; y<ja.length(); y++) {
			JSONObject jo = ja.getJSONObject(y);
			ids[y] = jo.getInt("id");
			quants[y] = jo.getInt("quant");
			deals[y] = jo.getDouble("deal");
		}
		
		order.ids = ids;
		order.quants = quants;
		order.deals = deals;
		return order;
	}
	
	
	/**
	 * Always returns null.
	 */
	public ArrayList<Product>[] getAllOrderTemplates() {
		return null;
	}

}
