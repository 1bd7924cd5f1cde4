/*
 * Checks the main activity's menu page and action bar with the update offer declined. Entries 1 to
 * 4 each start their screen, entry 0 moves the pager to the catalogue, and the cart and web items
 * start the cart screen and a view intent for the site.
 */
package com.jalsario.aster;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void entriesAndActionBarItemsOpenTheirScreens() {
		MainActivity main = Screens.launch();
		Screens.declineUpdate();
		ShadowActivity shadow = shadowOf(main);
		// The page-0 fragment is found by the tag the support pager adapter gives it, and the list
		// is the first child of its view.
		ListView menu = (ListView) ((ViewGroup) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView()).getChildAt(0);
		Class<?>[] screens = { NewsDealsActivity.class, PDFPricesActivity.class, ServiceActivity.class,
				ContactsActivity.class };
		for (int i = 0; i < screens.length; i++) {
			Screens.click(menu, i + 1);
			// getNextStartedActivity also takes each intent off the queue, so every click is
			// checked against its own start.
			assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		}
		Screens.click(menu, 0);
		assertEquals(1, main.getPager().getCurrentItem());

		shadow.clickMenuItem(R.id.menu_cart);
		assertEquals(CartAndCheckoutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		shadow.clickMenuItem(R.id.menu_web);
		Intent web = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Screens.text(R.string.site), web.getDataString());
	}
}
