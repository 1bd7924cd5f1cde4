/*
 * Keeps a shopping cart in the default SharedPreferences as three comma-joined strings (product
 * ids, quantities, deals) whose entries line up by position, so index i in each list describes the
 * same item. The public arrays mirror those strings and are reloaded by refreshData after every
 * write. Lookups find an item's index by id, then read the same index from the other lists. Every
 * writer commits all three keys in one edit and then refreshes, which keeps the lists aligned. The
 * class also builds the add/save dialog around a supplied view.
 */
package com.jalsario.aster.bones;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.jalsario.aster.MyOrdersActivity;
import com.jalsario.aster.R;

public class CartData {
	private Context mContext;
	private ViewGroup alert_con;
	private AlertDialog ad;
	
	/**
	 * Preference keys for the three parallel lists; all three must always be written together.
	 */
	private static final String pref_ids = "pref_ids";
	private static final String pref_quants = "pref_quants";
	private static final String pref_deals = "pref_deals";
	/**
	 * Separator used by deleteItemFromCart; the getters split on a literal ",", so the two must
	 * match.
	 */
	private String glueString = ",";
	private SharedPreferences prefs;
	
    public int[] items_in_cart_ids;
    public int[] items_in_cart_quantity;
    public double[] items_in_cart_deals;

	
	/**
	 * The arrays are filled at once; each is null when its key is missing or holds an empty
	 * string.
	 */
	public CartData(Context context, ViewGroup alert_con) {
		mContext = context;
		this.alert_con = alert_con;
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		items_in_cart_ids = getCurrentItemIds();
		items_in_cart_quantity = getCurrentItemQuants();
		items_in_cart_deals = getCurrentItemDeals();
	}

	/**
	 * Called after each commit so the public arrays match what is stored.
	 */
	public void refreshData() {
		items_in_cart_ids = getCurrentItemIds();
		items_in_cart_quantity = getCurrentItemQuants();
		items_in_cart_deals = getCurrentItemDeals();		
	}
	
	
	
	public int[] getCurrentItemIds() {
		return _getThePref(pref_ids);
	}

	public int[] getCurrentItemQuants() {
		return _getThePref(pref_quants);
	}
	/**
	 * Same parsing as _getThePref but for doubles, e.g. "2.5,0.0" gives {2.5, 0.0}; a missing or
	 * empty value gives null, so callers must check.
	 */
	public double[] getCurrentItemDeals() {
		double[] the_real_stuff = null;
		
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	    String long_one = prefs.getString(pref_deals, null);
	    if(long_one!=null && !long_one.equals("")) {
	    	String[] split_up = long_one.split(",");
	    	the_real_stuff = new double[split_up.length];
	    	
	    	for(int i=0;i<split_up.length;i++) {
		    	the_real_stuff[i] = Double.parseDouble(split_up[i]);
	    	}
	    }
	    return the_real_stuff;
	}
	
	/**
	 * Shared parser for the int lists, e.g. "12,7" gives {12, 7}; an entry that is not an integer
	 * makes Integer.parseInt throw NumberFormatException out of this method.
	 */
	private int[] _getThePref(String type) {
		int[] the_real_stuff = null;
		
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	    String long_one = prefs.getString(type, null);
	    if(long_one!=null && !long_one.equals("")) {
	    	String[] split_up = long_one.split(",");
	    	the_real_stuff = new int[split_up.length];
	    	
	    	for(int i=0;i<split_up.length;i++) {
		    	the_real_stuff[i] = Integer.parseInt(split_up[i]);
	    	}
	    }
	    return the_real_stuff;
	    
	}
	
	/**
	 * Returns -1 when the product is not in the cart; otherwise reads the stored quantity at the
	 * index checkIfInCartAlready found.
	 */
	public int getQuantityOf(int product_id) {
		int return_me = -1;
		int already_has_it = checkIfInCartAlready(product_id);
		if(already_has_it!=-1) { //this means it HAS it already
			int[] quants = getCurrentItemQuants();
			if(quants!=null) {
				return_me = quants[already_has_it];
			}
		}
		return return_me;
	}
	/**
	 * Same lookup as getQuantityOf, for the deal value, with -1 when absent.
	 */
	public double getDealOf(int product_id) {
		double return_me = -1;
		int already_has_it = checkIfInCartAlready(product_id);
		if(already_has_it!=-1) { //this means it HAS it already
			double[] deals = getCurrentItemDeals();
			if(deals!=null) {
				return_me = deals[already_has_it];
			}
		}
		return return_me;
	}
	
	
	/**
	 * Linear search of the stored ids; returns the first matching index, or -1 when the cart is
	 * empty or has no match.
	 */
	public int checkIfInCartAlready(int product_id) {
		int[] currentIDS = getCurrentItemIds();
		if(currentIDS!=null) {
			for(int i=0;i<currentIDS.length;i++) {
				if(currentIDS[i] == product_id) {
					return i;
				}
			}
		}
		return -1;
	}
	

	/**
	 * Amounts below 1 are ignored. A known id is updated in place and the arrays are re-joined; a
	 * new id is appended to the stored strings.
	 */
	public void addToCart(int id, int amount, double deal) {
		if(amount>=1) {
			//now save it into the shared prefsereneces
			boolean haveIt = false;
			int whereItsAt = -1;
			// Searches the in-memory copy, so it relies on refreshData having run since the last
			// write.
			if(items_in_cart_ids!=null) {
			
				for(int i=0;i<items_in_cart_ids.length;i++) {
					if(items_in_cart_ids[i] == id) {
						haveIt = true;
						whereItsAt = i;
						break;
					}
				}				
			}
			String sIds;
			String sQuans;
			String sDeals;
			if(haveIt) {
				items_in_cart_ids[whereItsAt] = id;
				items_in_cart_quantity[whereItsAt] = amount;
				items_in_cart_deals[whereItsAt] = deal;
				
				sIds = implodeArray(items_in_cart_ids, ",");
				sQuans = implodeArray(items_in_cart_quantity, ",");
				sDeals = implodeArray(items_in_cart_deals, ",");
			} else { //okay, so nothing yet!
				sIds = prefs.getString(pref_ids, "");		
				sQuans = prefs.getString(pref_quants, "");
				sDeals = prefs.getString(pref_deals, "");
				// The separator is dropped while the list is empty, so the first item is stored as
				// "5" rather than ",5"; with "3" stored, adding id 8 gives "3,8".
				String noComma = ",";
				if(sQuans.equals("")==true) {
					noComma = "";
				}
				sIds = sIds + noComma + id;
				sQuans = sQuans + noComma + amount;
				sDeals = sDeals + noComma + deal;
			}
			// commit() writes synchronously, so refreshData right after reads the new values.
			prefs.edit().putString(pref_ids, sIds).putString(pref_quants, sQuans).putString(pref_deals, sDeals).commit();	
			refreshData();
		}
	} //end add to cart

    /**
     * Joins with the glue, e.g. {3, 8} gives "3,8"; an empty array gives "".
     */
    public static String implodeArray(int[] inputArray, String glueString) {
        String output = "";
        if (inputArray.length > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(inputArray[0]);
            for (int i=1; i<inputArray.length; i++) {
                sb.append(glueString);
                sb.append(inputArray[i]);
            }
            output = sb.toString();
        }
        return output;
    }   
    /**
     * A double such as 2.0 is appended as "2.0", which Double.parseDouble reads back in
     * getCurrentItemDeals.
     */
    public static String implodeArray(double[] inputArray, String glueString) {
        String output = "";
        if (inputArray.length > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(inputArray[0]);
            for (int i=1; i<inputArray.length; i++) {
                sb.append(glueString);
                sb.append(inputArray[i]);
            }
            output = sb.toString();
        }
        return output;
    }    
    
	public  AlertDialog getDialogBox(boolean ignoredForNow, int prod_id, int amount, double deal, DialogInterface.OnClickListener theListener, boolean cart) {

		// A View can have only one parent, so alert_con is detached from any earlier dialog before
		// it is reused.
		if(alert_con.getParent()!=null) {
			((ViewGroup) alert_con.getParent()).removeView(alert_con);
		}

		// The same listener handles both buttons and tells them apart by its which argument; the
		// positive label is Save when cart is true and Add otherwise.
		ad = new AlertDialog.Builder(mContext).setPositiveButton(cart?R.string.save:R.string.add, theListener).setNegativeButton(R.string.cancel, theListener).create();
		ad.setView(alert_con);

		return ad;
	}

	
	/**
	 * Rebuilds all three lists without the matching id, reading each kept item's quantity and deal
	 * back through getQuantityOf and getDealOf. With no ids, empty strings are written.
	 */
	public void deleteItemFromCart(long id) {
		StringBuilder sbQty = new StringBuilder();
		StringBuilder sbIDs = new StringBuilder();
		StringBuilder sbDeals = new StringBuilder();
		if(items_in_cart_ids!=null) {

			for(int i=0;i<items_in_cart_ids.length;i++) {
				if(items_in_cart_ids[i] != id) {
					// A separator is added only once the builder already holds an entry.
					sbQty.append( (sbQty.length()>0?glueString:"")+getQuantityOf(items_in_cart_ids[i]));
					sbIDs.append( (sbIDs.length()>0?glueString:"")+items_in_cart_ids[i]);
					sbDeals.append( (sbDeals.length()>0?glueString:"")+getDealOf(items_in_cart_ids[i]));
				}
			}				
		}

		prefs.edit().putString(pref_ids, sbIDs.toString()).putString(pref_quants, sbQty.toString()).putString(pref_deals, sbDeals.toString()).commit();
		refreshData();
	} //end delete from cart

	public void nukeCartItems() {
		// Empty strings make the getters return null, so the cart reads as empty.
		prefs.edit().putString(pref_ids, "").putString(pref_quants, "").putString(pref_deals, "").commit();
		refreshData();
	}

	/**
	 * Replaces the cart with an order's contents, using num_of_items entries of its parallel
	 * arrays; ids {4,9} with quants {1,2} are stored as "4,9" and "1,2".
	 */
	public void updateCart(MyOrdersActivity.OrderHolder order) {
		this.nukeCartItems();
		
		String sIds = "";		
		String sQuans = "";
		String sDeals = "";
		for(int i=0; i<order.num_of_items; i++) {
			String noComma = ",";
			if(sQuans.equals("")==true) {
				noComma = "";
			}
			sIds = sIds + noComma + order.ids[i];
			sQuans = sQuans + noComma + order.quants[i];
			sDeals = sDeals + noComma + order.deals[i];
		}			
		prefs.edit().putString(pref_ids, sIds).putString(pref_quants, sQuans).putString(pref_deals, sDeals).commit();	
		this.refreshData();
	}
	
	
}
