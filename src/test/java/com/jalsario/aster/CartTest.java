/*
 * Robolectric tests of the cart screen. Each test starts from the two-product cart that
 * Screens.openCart opens. They check the rows and totals line, editing and deleting through the
 * item dialog, clearing the cart, a stored entry with no product behind it, and the pager that
 * holds the cart and checkout pages.
 */
package com.jalsario.aster;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalsario.aster.bones.CartData;
import com.jalsario.aster.bones.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
	private CartAndCheckoutActivity activity;
	private ShadowActivity shadow;
	private ListView list;

	@Before
	public void openCart() {
		activity = Screens.openCart();
		shadow = shadowOf(activity);
		list = (ListView) activity.findViewById(R.id.lv_cart_items);
	}

	@Test
	public void showsItemsAndTotalsEditsDeletesAndClears() {
		// Each row reads article, title, price, quantity, discount, sum and discounted sum. For
		// example, 1250.5 × 2 = 2501.0, and less 10% that is 2250.9; 85.2 × 3 keeps its double
		// rounding error in the plain sum.
		assertEquals(Arrays.asList("DR-101|Дрель ударная|1250.5|2|10.0|2501.0|2250.9",
				"FL-104|Фильтр масляный|85.2|3|0.0|255.60000000000002|255.6"), Screens.rows(list));
		// The total is 2250.9 + 255.6 = 2506.50, and 250.1 off the full 2756.6 is a 9.07%
		// discount.
		assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("2506.50 грн. | 9.07%"));

		Screens.click(list, 0);
		EditText quantity = (EditText) Screens.dialog().findViewById(R.id.quanInput);
		assertEquals("2", quantity.getText().toString());
		// A discount edited while the quantity box is empty
		quantity.setText("");
		((EditText) Screens.dialog().findViewById(R.id.dealsInput)).setText("10");
		// Only the values in the boxes when OK is pressed, 4 and 10, are saved.
		quantity.setText("4");
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		// 4 × 1250.5 = 5002.0, and less 10% that is 4501.8.
		assertEquals("DR-101|Дрель ударная|1250.5|4|10.0|5002.0|4501.8", Screens.rows(list).get(0));
		// The total becomes 4501.8 + 255.6 = 4757.40, and 500.2 off 5257.6 gives 9.51%.
		assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("4757.40 грн. | 9.51%"));

		Screens.click(list, 1);
		Screens.dialog().findViewById(R.id.deleteButton).performClick();
		assertEquals(1, list.getAdapter().getCount());
		// A new CartData reads the stored cart again, and -1 means product 104 is no longer in it.
		assertEquals(-1, new CartData(activity, null).checkIfInCartAlready(104));

		shadow.clickMenuItem(4);
		// Clearing leaves no stored id list at all, rather than an empty one.
		assertNull(new CartData(activity, null).items_in_cart_ids);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.con_nothing).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void aProductDroppedFromTheCatalogueLeavesTheTotalsOfTheRest() {
		new CartData(activity, null).addToCart(999, 1, 5);
		activity = (CartAndCheckoutActivity) Screens.start(new Intent(activity, CartAndCheckoutActivity.class));
		// The screen is reopened so the cart is read again. The added id brings no row, and the
		// totals stay as they were.
		assertEquals(2, ((ListView) activity.findViewById(R.id.lv_cart_items)).getAdapter().getCount());
		assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("2506.50 грн. | 9.07%"));
	}

	@Test
	public void pagerIgnoresSwipesAndMovesByMenuAndBack() {
		CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.mPager);
		long t = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		// A drag starts near the right edge and moves 400 pixels left over 110 ms, which is enough
		// to flip a pager that accepted swipes.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
		for (int i = 1; i <= 10; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, pager.getWidth() - 10 - i * 40, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, pager.getWidth() - 410, y, 0));
		// Runs any scroll the pager posted before its page is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pager.getCurrentItem());

		shadow.clickMenuItem(R.id.menu_checkout);
		// The checkout item moves the pager without a swipe, and Back returns it to page 0.
		assertEquals(1, pager.getCurrentItem());
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(0, pager.getCurrentItem());
	}
}
