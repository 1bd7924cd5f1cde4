/*
 * Shows a list of news or deal items and, when one is tapped, replaces the list with a WebView
 * showing that item's HTML text. The boolean passed to the constructor picks which of the host
 * activity's lists is read and which preference key holds the open item, so the two modes keep
 * separate state. Each open writes the position to default shared preferences, and Back resets it
 * to -1. onActivityCreated reads the saved position and reopens the same item. displayNewslist
 * fills the list only after onCreateView has set the context and views.
 */
package com.jalsario.aster.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalsario.aster.NewsDealsActivity;
import com.jalsario.aster.R;
import com.jalsario.aster.adapter.NewsAdapter;
import com.jalsario.aster.model.News;

import java.util.ArrayList;

public class NewsFragment extends SherlockFragment {
	/**
	 * Base of the preference key; the boolean type is appended, giving "opened_news" followed by
	 * "true" or "false".
	 */
	private static final String openedNews = "opened_news";
	private NewsAdapter mAdapter;
	private Context mContext;
	private ListView lv_news;
	private WebView wv_fullNews;
	/**
	 * A value of -1 means no item is open; any other value indexes the active news or deals list.
	 */
	private int openedNewsPos = -1;
	private boolean isFullNewsOpen = false;
	private boolean type = false; // Aster News / Deals
	
	public NewsFragment(){
		super();
	}
	
	public NewsFragment(boolean type){
		super();
		this.type = type;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((NewsDealsActivity)getActivity()).updateMe(type);
		// Reopens the item saved before the fragment was recreated. The position indexes the
		// activity's current list, so it must still be in range.
		openedNewsPos = this.getOpenedNews();
		if (openedNewsPos >= 0) {
			openNewsItem(openedNewsPos);
		}
		setRetainInstance(true);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
            View v = inflater.inflate(R.layout.news_list, container, false);
            mContext = this.getActivity();
            super.onCreate(savedInstanceState);
            lv_news = (ListView) v.findViewById(R.id.lv_news);
            wv_fullNews = (WebView) v.findViewById(R.id.fullNews);
            
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            v.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
                			// When an item is open, Back returns to the list and clears the saved
                			// position; when the list is showing, Back closes the activity.
                			if (isFullNewsOpen) {
                				wv_fullNews.clearView();
                				wv_fullNews.setVisibility(View.INVISIBLE);
    							lv_news.setVisibility(View.VISIBLE);
    							isFullNewsOpen = false;
    							saveOpenedNewsToStorage(-1);
                			}
                			else getActivity().finish();
                		}
                        // Back is consumed, up and down; other keys go on to the system.
                        return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            
            return v;
    }
	
	private void openNewsItem(int pos) {
		saveOpenedNewsToStorage(pos);
		isFullNewsOpen = true;
		// Picks the deals or news list from the host activity by type, then puts an XML
		// declaration and the viewport and image styles in front of the item's HTML.
		String fullText = "<?xml version='1.0' encoding='UTF-8' ?>"+addCssStyles()+(type ? ((NewsDealsActivity)getActivity()).getDeals() : ((NewsDealsActivity)getActivity()).getNews()).get(pos).getText();
		wv_fullNews.loadData(fullText, "text/html; charset=utf-8", "UTF-8");
		lv_news.setVisibility(View.INVISIBLE);
		wv_fullNews.setVisibility(View.VISIBLE);
	}
	
	private String addCssStyles() {
		return "<meta name='viewport' content='width=device-width, user-scalable=no' /><style>img{width:auto;max-width: 100%25;height: auto;</style>";
	}
	
	public void displayNewslist(ArrayList<News> arrNews) {
		// mContext stays null until onCreateView runs, so earlier calls are dropped rather than
		// touching views that don't exist yet.
		if (mContext == null || arrNews == null) return;
		// An existing adapter is refreshed with the new list instead of being replaced.
		if (mAdapter != null) {
			mAdapter.update(arrNews);
		} else {
			mAdapter = new NewsAdapter(mContext, R.layout.news_item, arrNews);
		}
		lv_news.setAdapter(mAdapter);
		lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				openNewsItem(pos);
			}
		});
	}	
	
	private void saveOpenedNewsToStorage(int pos) {
		SharedPreferences prefMan = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// commit writes synchronously, so the value is stored before this method returns.
		prefMan.edit().putInt(openedNews+type, pos).commit();
	}
	
	private int getOpenedNews() {
		SharedPreferences prefMan = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return prefMan.getInt(openedNews+type, -1);
	}
}
