/*
 * Loads a news feed for NewsDealsActivity and splits its items into news and deals. When the
 * stored update time is older than Utils.getCurrentDateInMillis(), the constructor fetches the
 * feed in an AsyncTask if online. The raw body is cached, then parsed on the UI thread, and only a
 * successful parse records the time. Otherwise the cached body is parsed directly. parseXML walks
 * each item with a fixed sequence of parser steps and hands both lists to the activity.
 */
package com.jalsario.aster.bones;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;

import com.jalsario.aster.NewsDealsActivity;
import com.jalsario.aster.model.News;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewsUpdater {
	/**
	 * Key for the raw feed text, reused whenever no fetch is due.
	 */
	private static final String responseKey = "old_news";
	private SharedPreferences prefs;
	/**
	 * Key for the time of the last successful parse.
	 */
	private static final String storageNameForDateNewsUpdate = "com.jalsario.aster.dateNewsUpdate";
	private NewsDealsActivity activity;
	private String XML_TITLE = "title";
	private String XML_ITEM = "item";
	private final String _CATEGORY_TAG_ = "category";

	private final String _DEALS_TAG_ = "deals";
	
	/**
	 * Work starts in the constructor; when a fetch is due but the device is offline, only the
	 * network error is shown and the cached feed is not parsed.
	 */
	public NewsUpdater(NewsDealsActivity newsActivity) {
		activity = newsActivity;
	 	prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if(checkUpdate()) {
			if(HttpRequest.isOnline(activity)) { //if online
				activity.setSupportProgressBarIndeterminateVisibility(true);
				new AsyncNewsGetterSetter(activity).execute();
			} else {
				HttpRequest.showNoNetError(activity);
			}
		} else { //if we already checked for updates today
			String oldSavedData = getOldResponse(activity);
			if(oldSavedData!=null) {
				parseXML(oldSavedData);
			}
		}		
	}

	/**
	 * Called as soon as the fetch succeeds, before parsing, so a body that later fails to parse is
	 * still cached.
	 */
	private void saveResponse(Context context, String response) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString(responseKey, response).commit();	
	}

	
	/**
	 * Retrieves the last saved news feed response.
	 * @return response - the stored feed String, or null if none was saved
	 */
	private static String getOldResponse(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(responseKey, null);
	}

	private void saveDateUpdate() {
		prefs.edit().putLong(storageNameForDateNewsUpdate, Utils.getCurrentDateInMillis()).commit();
	}
	
	/**
	 * Checks the locally stored date of the last update against the current date.
	 * @return true if we should fetch the news feed from the server again
	 */
	private boolean checkUpdate() {
		// The default of 0 makes the first run always fetch.
		long lastUpd = prefs.getLong(storageNameForDateNewsUpdate, 0);
		if(lastUpd<Utils.getCurrentDateInMillis()) {
			return true;
		} else return false;
	}
	
	/**
	 * doInBackground does the network call off the UI thread; onPostExecute runs on the UI thread,
	 * where parseXML updates the activity.
	 */
	private class AsyncNewsGetterSetter extends AsyncTask<String, Void, Boolean> {
		private Context mContext;
		/**
		 * The feed address is fixed here, and execute() is called with no arguments.
		 */
		private String newsURL = "http://newsfeed.example/rss"; 
		public AsyncNewsGetterSetter(Context mContext) { 
			this.mContext = mContext;
		}

		private String xmlString;
		@Override
		protected Boolean doInBackground(String... url) {
			String response;
			try {
				// On HttpRequestException it returns false, so nothing is cached and onPostExecute
				// only hides the progress indicator.
				response = HttpRequest.get(newsURL).body();
			} catch (HttpRequest.HttpRequestException e) {
				e.printStackTrace();
				return false;
			}
			saveResponse(mContext, response);
			xmlString = response;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The date is saved only after a feed that parses, so a fetch that never finishes, fails
			// or does not parse is retried next time.
			if (result && parseXML(xmlString)) saveDateUpdate();
			activity.setSupportProgressBarIndeterminateVisibility(false);
			super.onPostExecute(result);
		} 
		 
	}//end class 	
	
	
	/**
	 * Returns true after passing both lists to the activity, or false on a parser or I/O error.
	 * The code relies on each item having a fixed element layout, which it steps through with
	 * counted next() calls.
	 */
	private boolean parseXML(String xml) {
		String title, desc, content, category;
		
		try {
			ArrayList<News> news = new ArrayList<News>();
			ArrayList<News> deals = new ArrayList<News>();
			XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
			xmlFactory.setNamespaceAware(true);
			XmlPullParser xpp = xmlFactory.newPullParser();
			xpp.setInput(new StringReader(xml));
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (xpp.getName().equalsIgnoreCase(XML_ITEM)) {
						xpp.next();
						if (xpp.getName().equalsIgnoreCase(XML_TITLE)) {
							xpp.next();
							// The text event after the title start tag holds the title.
							title = xpp.getText();
							//desc starts
							xpp.next();
							xpp.next();
							xpp.next();
							content = xpp.getText();
							// The description is cut at the "<!-- more -->" marker if present,
							// else at 140 chars; 300 chars of content with no marker give the
							// first 140, HTML stripped, newlines removed, then "...".
							int index = content.indexOf("<!-- more -->");
							if(index==-1) {
								if(content.length()>140) {
									index = 140;
								} else {
									index = content.length();
								}
							} 
									
							desc = content.substring(0, index);
							desc = Html.fromHtml(desc).toString().replace("\n", "");
							desc = desc+"...";
							// Steps over a fixed eight events to reach the category position.
							for(int i=0;i<8;i++) {//need to skip the remaining tags that we don't need
								xpp.next();
							}
							xpp.next();
							category = xpp.getText();
							
							xpp.next();							
							xpp.next();
							 
							// An item with a category element whose trimmed text is "deals" goes
							// to deals, an item with any other category text is dropped, and an
							// item with no category element here goes to news.
							if(xpp.getName().equals(_CATEGORY_TAG_)) {
								xpp.next();
								category = xpp.getText();
								if(category!=null) {
									if(category.trim().equals(_DEALS_TAG_)) {
										deals.add(new News(title, desc, content, true));
									}
								}
							} else {
								news.add(new News(title, desc, content, false));
							}
						}
					}
					break;
				}
				eventType = xpp.next();
			}
			// Both lists replace the activity's, and the progress indicator is hidden for either
			// path.
			activity.setNews(news);
			activity.setDeals(deals);
			activity.setSupportProgressBarIndeterminateVisibility(false);
			return true;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}	
}// end update class
