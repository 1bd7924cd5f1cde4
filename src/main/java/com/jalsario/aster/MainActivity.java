package com.jalsario.aster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalsario.aster.DB.DBConnector;
import com.jalsario.aster.bones.PriceUpdater;
import com.jalsario.aster.bones.Utils;
import com.jalsario.aster.fragment.CategoriesFragment;
import com.jalsario.aster.fragment.MenuFirstFragment;
import com.viewpagerindicator.TitlePageIndicator;

/**
 * From this activity all app start-point
 */
public class MainActivity extends SherlockFragmentActivityPlus {

	final static int NUM_ITEMS = 2;
	private static final String dateNameStorage = "com.jalsario.aster.date";

	private ViewPager mPager = null;
	private MenuAdapter mAdapter;

	private DBConnector db;
	private TitlePageIndicator mIndicator;
	private Fragment frag1 = null;
	private CategoriesFragment frag2 = null;
	
	/**
	 * Used only inside ViewPager
	 *
	 */
	public class MenuAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
		MainActivity mContext;
		private String category = null;
		public MenuAdapter(FragmentManager fm, MainActivity activity) {
			super(fm);
			mContext=activity;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is the menu; every other position gets a fresh CategoriesFragment stored
			// in frag2.
			switch(position){
			case 0:
				frag1 = new MenuFirstFragment();
				return frag1;
			}
			frag2 = new CategoriesFragment();
			return frag2;
		}

		@Override
		public int getCount() {
			return NUM_ITEMS;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch(position){
			case 0 : return mContext.getString(R.string.menu);
			}
			// Page 1's title follows the chosen category, falling back to the prices label while
			// none is set.
			return getCatCurrentName();
		}
		
		public void setCategory(String cat){
			category=cat;
		}
		private String getCatCurrentName(){
			if(category == null)
				return mContext.getString(R.string.prices);
			return category;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			// The Up button is shown only on the categories page, where it leads back to page 0.
			mContext.getSupportActionBar().setDisplayHomeAsUpEnabled(pos == 1);
		}

	}
	
	public ViewPager getPager(){
		return mPager;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be set before super.onCreate, which reads it while setting up the action bar.
		show_up=false; // Disable Home button
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
		db = new DBConnector(this);
		// Get SharedPrederences for saving last update date
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Runs before the pager exists; the dialog only asks once per day because the date is
		// saved on showing.
		displayAlertUpdatePrice(this);
		
		mPager= (ViewPager)findViewById(R.id.pager);

		// Check the pager is null or not to identify mobile or tablet view
		if(mPager != null){
			mAdapter = new MenuAdapter(getSupportFragmentManager(),this);
			mPager.setAdapter(mAdapter);
			mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
			mIndicator.setViewPager(mPager);
			mIndicator.setOnPageChangeListener(mAdapter);
			// After a restart the pager takes its fragments back without getItem, so frag2 comes
			// from the saved state.
			if(savedInstanceState != null)
				frag2 = (CategoriesFragment) getSupportFragmentManager().getFragment(savedInstanceState, "frag2");
		} else {
			if(savedInstanceState != null){
				frag1 =  getSupportFragmentManager().getFragment(savedInstanceState, "frag1");
				frag2 = (CategoriesFragment) getSupportFragmentManager().getFragment(savedInstanceState, "frag2");
			} 
			// Add fragments only if new created(frag1==null)
			if(frag1 == null){
				frag1 = new MenuFirstFragment();
				frag2 = new CategoriesFragment(mPager == null);
				getSupportFragmentManager().beginTransaction().add(R.id.frame_1, frag1).add(R.id.frame_2, frag2).commit();
			}
		}
	}

	/**
	 * Before stop app - save shown fragments
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(frag1 != null)
			getSupportFragmentManager().putFragment(outState, "frag1", frag1);
		if(frag2 != null)
			getSupportFragmentManager().putFragment(outState, "frag2", frag2);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles the Home button, the web site and the cart menu items
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home first lets the categories fragment step back; only when it has nothing to undo
			// does the pager return to the menu.
			if(!frag2.backWasPressed()) 
				mPager.setCurrentItem(0);
			break;
		case R.id.menu_web:
			openWebSite();
			break;
		case R.id.menu_cart:
			openCart();
			break;
		default:
			handled = super.onMenuItemSelected(featureId, item);
		}
		return handled;
	}

	/**
	 * Open web site
	 */
	private void openWebSite(){
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(getString(R.string.site)));
		startActivity(i);
	}

	/**
	 * Create intent to open CartAndCheckoutActivity
	 */
	private void openCart(){
		Intent intent = new Intent();
		intent.setClass(this, CartAndCheckoutActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Send category name to Adapter to switch correctly
	 * @param cat name of current category (pricelist, deals, manufactorers, etc ...)
	 */
	public void setCategoryToAdapter(String cat){
		// In tablet mode mAdapter and mIndicator are never created, so they must not be touched.
		if(!isInTabletMode()){
			mAdapter.setCategory(cat);
			mIndicator.notifyDataSetChanged();
		}
	}
	
	/**
	 * NOTE: used for tablets
	 * @return boolean is tablet mode on or not
	 */
	public boolean isInTabletMode(){
		return (mPager == null);
	}
	
	// Updating price -----------------------------------
	private SharedPreferences prefs;
	AlertDialog.Builder ad;
	
	/**
	 * Show alert dialog for question update of prices or not
	 * @param mContext
	 */
	private void displayAlertUpdatePrice(final Context mContext){
		if(checkUpdate()){
			ad = new AlertDialog.Builder(this);
			ad.setTitle(R.string.alert_question_update);
			ad.setPositiveButton(R.string.update,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					dialog.cancel();
					new PriceUpdater(mContext,db);
				}
			});
			ad.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
				}
			});
			ad.show();
			// The date is stored when the dialog is shown, so declining also suppresses the
			// question until the next check.
			saveDateUpdate();         
		}
	}
	private void saveDateUpdate() {
		prefs.edit().putLong(dateNameStorage, Utils.getCurrentDateInMillis()).commit();
	}
	/**
	 * @return true if the last update is older than the current date, false otherwise
	 */
	private boolean checkUpdate() {
		// With no stored date the default 0 is always older, so the first launch always asks.
		long lastUpd = prefs.getLong(dateNameStorage, 0);
		return lastUpd < Utils.getCurrentDateInMillis();
	}
	// End update price ------------------------------------------------

}
