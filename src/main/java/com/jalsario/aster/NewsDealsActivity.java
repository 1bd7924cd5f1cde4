/*
 * Shows news and deals as two NewsFragment pages in a ViewPager with a title indicator, and starts
 * a NewsUpdater on creation. setNews and setDeals store their list and push it straight to the
 * matching page, while updateMe redisplays the stored list. The adapter keeps both fragments in an
 * array, so repeated getItem calls reach the same instances. After a restart, the fragments saved
 * in onSaveInstanceState are handed to the adapter instead of new ones being built.
 */
package com.jalsario.aster;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.actionbarsherlock.view.MenuItem;
import com.jalsario.aster.bones.NewsUpdater;
import com.jalsario.aster.fragment.NewsFragment;
import com.jalsario.aster.model.News;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

/**
 * Displays news and deals on two pages
 */
public class NewsDealsActivity extends SherlockFragmentActivityPlus {
	/**
	 * Page 0 shows news and page 1 shows deals.
	 */
	final static int NUM_ITEMS = 2;

	MenuAdapter mAdapter;

	ViewPager mPager;

	private ArrayList<News> news;
	private ArrayList<News> deals;
	NewsFragment frag1, frag2;

	private boolean updateStatus;

	/**
	 * Being static, it keeps only the context it is given. It returns the same fragment objects on
	 * every getItem call, which is what lets the activity reach the displayed pages through it.
	 */
	public static class MenuAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
		Context mContext;
		NewsFragment[] list;

		public MenuAdapter(FragmentManager fm, Context context) {
			super(fm);
			mContext = context;
		}
		/**
		 * Used after a restore so the pager keeps the fragments the FragmentManager brought back.
		 */
		public MenuAdapter(FragmentManager fm, Context context, NewsFragment f1, NewsFragment f2) {
			super(fm);
			mContext = context;
			list = new NewsFragment[2];
			list[0] = f1; list[1] = f2;
		}

		@Override
		public Fragment getItem(int n) {
			// The first call builds both pages at once: false makes the news page and true makes
			// the deals page, matching getPageTitle.
			if(list == null){
				list = new NewsFragment[2];
				list[0] = new NewsFragment(false);
				list[1] = new NewsFragment(true);
			}
			return list[n];
		}

		@Override
		public int getCount() {
			return NUM_ITEMS;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Position 1 is titled deals and any other position news.
			return mContext.getString(position==1 ? R.string.deals : R.string.news);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS); 

		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_deals_activity);



		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if(savedInstanceState != null){
			frag1 = (NewsFragment) getSupportFragmentManager().getFragment(savedInstanceState, "frag1");
			frag2 = (NewsFragment) getSupportFragmentManager().getFragment(savedInstanceState, "frag2");
			// The application context is used here only to look up page titles.
			mAdapter = new MenuAdapter(getSupportFragmentManager(), getApplicationContext(),frag1, frag2);
		} else mAdapter = new MenuAdapter(getSupportFragmentManager(), getApplicationContext());

		mPager= (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		TitlePageIndicator mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setOnPageChangeListener(mAdapter);


		// The updater starts only once mAdapter exists, since setNews, setDeals and updateMe all
		// reach the pages through it.
		new NewsUpdater(NewsDealsActivity.this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the Up button is handled, and it acts as Back; any other item returns false.
		boolean handled = false;
		if(item.getItemId() == android.R.id.home) { 
			onBackPressed();
			handled = true;
		}
		return handled;
	}

	public ArrayList<News> getNews() {
		return news;
	}

	public ArrayList<News> getDeals() {
		return deals;
	}

	/**
	 * The list is stored and shown on page 0 at once; getItem builds the fragments if they do not
	 * exist yet.
	 */
	public void setNews(ArrayList<News> n) {
		news = n;
		((NewsFragment) mAdapter.getItem(0)).displayNewslist(n);
	}

	public void setDeals(ArrayList<News> n) {
		deals = n;
		((NewsFragment) mAdapter.getItem(1)).displayNewslist(n);
	}

	/**
	 * Redisplays the stored list: true picks deals on page 1, false picks news on page 0.
	 */
	public void updateMe(boolean isDeals){
		((NewsFragment) mAdapter.getItem(isDeals? 1 : 0)).displayNewslist(isDeals ? deals : news);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The fragments are saved under the keys that onCreate reads back; calling getItem here
		// also creates them if they were never made.
		if(mAdapter.getItem(0) != null)
			getSupportFragmentManager().putFragment(outState, "frag1", mAdapter.getItem(0));
		if(mAdapter.getItem(1) != null)
			getSupportFragmentManager().putFragment(outState, "frag2", mAdapter.getItem(1));
	}
}
