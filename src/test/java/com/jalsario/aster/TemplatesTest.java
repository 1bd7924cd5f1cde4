/*
 * Exercises order templates from the cart. Each test first saves the cart that Screens.openCart
 * builds as a template, empties the cart and starts My orders for a result. The tests then view a
 * template, load it into the cart, or delete one, and pass results back along the chain template
 * view, My orders, cart. Because each activity is built on its own, returnResult copies a finished
 * screen's result code and intent to the screen that started it.
 */
package com.jalsario.aster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalsario.aster.bones.CartData;
import com.jalsario.aster.bones.OrderTemplateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {
	private CartAndCheckoutActivity cart;
	private MyOrdersActivity orders;
	private Intent ordersIntent;
	private ListView list;

	/** Saves the cart as "Дрели и фильтры", empties it and opens My orders. */
	@Before
	public void saveCartAndOpenMyOrders() {
		cart = Screens.openCart();
		// Menu item 3 opens the save dialog, whose title field is filled before confirming; item 4
		// then empties the cart, and item 2 starts My orders for a result.
		shadowOf(cart).clickMenuItem(3);
		((EditText) Screens.dialog().findViewById(R.id.orderTitle)).setText("Дрели и фильтры");
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Screens.text(R.string.order_saved), ShadowToast.getTextOfLatestToast());
		shadowOf(cart).clickMenuItem(4);
		shadowOf(cart).clickMenuItem(2);
		// The request intent is kept so that My orders can be started again and its result routed
		// back to the cart.
		ordersIntent = shadowOf(cart).getNextStartedActivityForResult().intent;
		orders = (MyOrdersActivity) Screens.start(ordersIntent);
		list = (ListView) orders.findViewById(R.id.lv_my_orders);
	}

	/** Hands the result of a finished screen back to the one that started it. */
	private static void returnResult(Activity from, Activity to, Intent request) {
		ShadowActivity shadow = shadowOf(from);
		// A result is handed back only from an activity that has finished, as a real return would
		// need.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
	}

	@Test
	public void templateIsListedViewedUsedInTheCartAndDeleted() {
		String row = Screens.rows(list).get(0);
		// The total is 1250.5 × 2 = 2501.0 less 10%, which is 2250.9, plus 85.2 × 3 = 255.6,
		// giving 2506.50.
		assertTrue(row, row.startsWith("Дрели и фильтры|2 тов. - 2506.50 грн.|"));

		Screens.click(list, 0);
		// Context item 1 opens the template's view screen for a result.
		orders.onContextItemSelected(new RoboMenuItem(1));
		Intent viewIntent = shadowOf(orders).getNextStartedActivityForResult().intent;
		ViewTemplateActivity view = (ViewTemplateActivity) Screens.start(viewIntent);
		assertEquals("Дрели и фильтры", view.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("DR-101|Дрель ударная|1250.5|2", "FL-104|Фильтр масляный|85.2|3"),
				Screens.rows((ListView) view.findViewById(R.id.lv_cart_items)));
		shadowOf(view).clickMenuItem(R.id.menu_use);
		// Use finishes the view screen and then My orders, so the results travel back in two
		// steps, in the reverse order of starting.
		returnResult(view, orders, viewIntent);
		returnResult(orders, cart, ordersIntent);

		CartData data = new CartData(cart, null);
		// The template restores the cart in its saved order, 104 then 101, each with its quantity.
		assertArrayEquals(new int[] { 104, 101 }, data.items_in_cart_ids);
		assertArrayEquals(new int[] { 3, 2 }, data.items_in_cart_quantity);
		// Cart rows add discount, line sum and discounted sum: 1250.5 × 2 = 2501.0 less 10% is
		// 2250.9, while 85.2 × 3 shows the raw double 255.60000000000002 next to the rounded
		// 255.6.
		assertEquals(Arrays.asList("DR-101|Дрель ударная|1250.5|2|10.0|2501.0|2250.9",
				"FL-104|Фильтр масляный|85.2|3|0.0|255.60000000000002|255.6"),
				Screens.rows((ListView) cart.findViewById(R.id.lv_cart_items)));

		// My orders has already finished, so a fresh one is started with the kept intent to reach
		// the list again.
		orders = (MyOrdersActivity) Screens.start(ordersIntent);
		list = (ListView) orders.findViewById(R.id.lv_my_orders);
		Screens.click(list, 0);
		// Context item 2 deletes the chosen template, which leaves the list empty.
		orders.onContextItemSelected(new RoboMenuItem(2));
		assertEquals(Screens.text(R.string.order_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aLongPressedRowIsTheOneDeleted() throws Exception {
		CartData filter = new CartData(cart, null);
		filter.addToCart(105, 1, 0);
		// A second template is saved directly before My orders opens, so the list has two rows;
		// deleting after a long press on row 1 must remove that row and keep the first.
		new OrderTemplateManager(cart).addOrderTemplate(filter, "60", "Фильтр", null);
		orders = (MyOrdersActivity) Screens.start(ordersIntent);
		list = (ListView) orders.findViewById(R.id.lv_my_orders);
		Screens.longPress(list, 1);
		orders.onContextItemSelected(new RoboMenuItem(2));
		String left = Screens.rows(list).get(0);
		assertTrue(left, left.startsWith("Дрели и фильтры|"));
	}

	@Test
	public void useFromTheListLoadsTheTemplateIntoTheCart() {
		// The cart is empty after setup, so any items it holds afterwards come from the template.
		assertNull(new CartData(cart, null).items_in_cart_ids);
		Screens.click(list, 0);
		// Context item 0 loads the template straight from the list, with no view screen in
		// between.
		orders.onContextItemSelected(new RoboMenuItem(0));
		returnResult(orders, cart, ordersIntent);
		assertArrayEquals(new int[] { 104, 101 }, new CartData(cart, null).items_in_cart_ids);
		assertEquals(2, ((ListView) cart.findViewById(R.id.lv_cart_items)).getAdapter().getCount());
	}
}
