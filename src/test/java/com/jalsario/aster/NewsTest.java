/*
 * Tests the news screen against a feed server. Before each test, the activity is built and the
 * test waits until its news list is loaded. The tests cover the split into news and deals pages,
 * opening an item's full text and closing it with Back, the same-day cache, recovery from an
 * unreachable or unparsable feed, and a deal's own text.
 */
package com.jalsario.aster;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Needs the news feed stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private NewsDealsActivity activity;

	@Before
	public void fetchFeed() {
		activity = Robolectric.buildActivity(NewsDealsActivity.class).setup().get();
		Screens.waitFor(() -> activity.getNews() != null);
	}

	private View page(int i) {
		// Looks up each page by the tag the support pager adapter gives it.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i)
				.getView();
	}

	@Test
	public void feedIsSplitIntoNewsAndDealsCachedForTheDayAndAnItemOpensItsText() {
		ListView news = (ListView) page(0).findViewById(R.id.lv_news);
		// Each row joins the title and the start of the text, which ends in an ellipsis.
		assertEquals(Arrays.asList("Новый склад в Харькове|Открылся новый склад....",
				"Поступление фильтров|На склад поступили фильтры...."), Screens.rows(news));
		assertEquals(Arrays.asList("Скидка 10% на дрели|Все дрели дешевле на 10%....",
				"Аккумуляторы в подарок|К каждой дрели аккумулятор в подарок...."),
				Screens.rows((ListView) page(1).findViewById(R.id.lv_news)));

		// Tapping a row shows its full text in the page's web view.
		Screens.click(news, 1);
		WebView full = (WebView) page(0).findViewById(R.id.fullNews);
		assertEquals(View.VISIBLE, full.getVisibility());
		assertTrue(shadowOf(full).getLastLoadData().data.contains("Полный список в прайс-листе."));
		((View) full.getParent()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the web view's parent hides the text and shows the list again.
		assertEquals(View.INVISIBLE, full.getVisibility());
		assertEquals(View.VISIBLE, news.getVisibility());

		// The same day the cached feed is shown at once, with no fetch
		NewsDealsActivity again = Robolectric.buildActivity(NewsDealsActivity.class).setup().get();
		// Built again at once, the activity already has its news and needs no wait.
		assertNotNull(again.getNews());
		assertEquals(2, again.getDeals().size());
	}

	@Test
	public void aFeedThatCannotBeFetchedOrParsedStopsTheSpinnerAndIsFetchedAgain() {
		// Clearing the default preferences drops the cached feed, so each activity below has to
		// fetch.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
		// First nothing answers on the feed's port, then the server answers with its "not found" page
		for (String address : new String[] { "http://newsfeed.example:9/", "/missing" }) {
			// Points the feed at the given address, and the finally block restores the default
			// even if the wait fails.
			Screens.serveFrom(address);
			try {
				NewsDealsActivity broken = Robolectric.buildActivity(NewsDealsActivity.class).setup().get();
				ProgressBar spinner = Screens.first(broken.getWindow().getDecorView(), ProgressBar.class);
				// A failed fetch still has to hide the spinner.
				Screens.waitFor(() -> spinner.getVisibility() != View.VISIBLE);
			} finally {
				Screens.serveFrom(null);
			}
		}
		// With the default address back, a new activity fetches again, so neither failure was kept
		// as the day's feed.
		NewsDealsActivity again = Robolectric.buildActivity(NewsDealsActivity.class).setup().get();
		Screens.waitFor(() -> again.getNews() != null);
		assertEquals(2, again.getNews().size());
	}

	@Test
	public void aDealOpensItsOwnText() {
		// Opens the second deal on page 1.
		Screens.click((ListView) page(1).findViewById(R.id.lv_news), 1);
		WebView full = (WebView) page(1).findViewById(R.id.fullNews);
		assertTrue(shadowOf(full).getLastLoadData().data.contains("Пока есть на складе."));
	}
}
