/*
 * Tests these rules directly, with Robolectric supplying only an application context. They cover
 * the cart's parallel id and quantity arrays, the parser of the order response, the discount input
 * filter and per-category discounts, the start of today, the city names from a product's flags,
 * and the saving of order templates.
 */
package com.jalsario.aster;

import android.text.SpannedString;

import com.jalsario.aster.bones.CartData;
import com.jalsario.aster.bones.OrderTemplateManager;
import com.jalsario.aster.bones.SalesForCategory;
import com.jalsario.aster.bones.Utils;
import com.jalsario.aster.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the cart, the catalogue and the orders rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void cartReplacesAnItemIgnoresZeroAndKeepsItsListsInStep() {
		CartData cart = new CartData(Screens.app(), null);
		// Adding id 5 a second time replaces its quantity 2 and deal 10 with 4 and 20 instead of
		// adding a row, and a quantity of 0 for id 9 adds nothing, so the ids stay {5, 7}.
		cart.addToCart(5, 2, 10);
		cart.addToCart(7, 1, 0);
		cart.addToCart(5, 4, 20);
		cart.addToCart(9, 0, 0);
		assertArrayEquals(new int[] { 5, 7 }, cart.items_in_cart_ids);
		assertEquals(4, cart.getQuantityOf(5));
		assertEquals(20.0, cart.getDealOf(5), 0);
		// A delete removes the same position from every array; removing the last item leaves the
		// id array null rather than empty, and an absent id reports quantity -1.
		cart.deleteItemFromCart(5);
		assertArrayEquals(new int[] { 7 }, cart.items_in_cart_ids);
		assertArrayEquals(new int[] { 1 }, cart.items_in_cart_quantity);
		assertEquals(-1, cart.getQuantityOf(5));
		cart.deleteItemFromCart(7);
		assertNull(cart.items_in_cart_ids);
	}

	@Test
	public void onlyAGoStatusIsASuccess() {
		// Only a JSON status of "go" counts as success; another status or a page that is not JSON
		// gives false instead of throwing.
		assertTrue(CartAndCheckoutActivity.determineIfSuc("{\"status\":\"go\"}"));
		assertFalse(CartAndCheckoutActivity.determineIfSuc("{\"status\":\"error\"}"));
		assertFalse(CartAndCheckoutActivity.determineIfSuc("<html>Server error</html>"));
	}

	@Test
	public void discountStaysFrom0To100AndCategoryDefaultsTo0() {
		Utils.InputFilterMinMax filter = new Utils.InputFilterMinMax(0.0, 100.0);
		// filter returns null to accept an edit and "" to reject it: inserting 5 after 2 gives 25,
		// inside 0 to 100, while appending 5 to 10 gives 105, and a lone minus sign is rejected.
		assertNull(filter.filter("5", 0, 1, new SpannedString("2"), 1, 1));
		assertEquals("", filter.filter("5", 0, 1, new SpannedString("10"), 2, 2));
		assertEquals("", filter.filter("-", 0, 1, new SpannedString(""), 0, 0));
		// The text that the edit leaves is checked: 9 before 12.5, and 5 over a selected 100
		assertEquals("", filter.filter("9", 0, 1, new SpannedString("12.5"), 0, 0));
		assertNull(filter.filter("5", 0, 1, new SpannedString("100"), 0, 3));
		SalesForCategory sales = new SalesForCategory(Screens.app());
		// A category with nothing saved reads as "0"; 12.5 comes back as text from a fresh
		// instance, so the value outlives the object that saved it.
		assertEquals("0", sales.getSaleForCategory(3));
		sales.saveSaleForCategory(3, 12.5);
		assertEquals("12.5", new SalesForCategory(Screens.app()).getSaleForCategory(3));
	}

	@Test
	public void todayStartsAtMidnightOfTheCurrentDate() {
		long now = System.currentTimeMillis(), today = Utils.getCurrentDateInMillis();
		// Midnight lies at most one day before now, so the difference must fall between 0 and just
		// under 86,400,000 ms.
		assertTrue(today <= now && now - today < 24 * 60 * 60 * 1000L);
	}

	@Test
	public void citiesAreNamedInTheOrderOfTheProductsFlags() {
		Product p = new Product(1, 1, "A", "B", 10, true, new boolean[] { false, true, false, true });
		// Flags 1 and 3 are set, so the second and fourth city names come out joined by a newline;
		// a product built without flags gives an empty string.
		assertEquals("Донецк\nКрым", Utils.getAvaliableCities(p, Screens.app()));
		assertEquals("", Utils.getAvaliableCities(new Product(2, 1, "A", "B", 10, true), Screens.app()));
	}

	@Test
	public void savingUnderTheCurrentTemplateOverwritesItAndANewOneIsAdded() throws Exception {
		CartData cart = new CartData(Screens.app(), null);
		cart.addToCart(5, 2, 0);
		OrderTemplateManager templates = new OrderTemplateManager(Screens.app());
		templates.addOrderTemplate(cart, "20", "Первый", null);
		cart.addToCart(7, 1, 0);
		// This second save, made before resetCurrentOrder, overwrites the first template, which
		// then holds both items of the grown cart; after the reset a save adds a new template.
		templates.addOrderTemplate(cart, "30", "Первый", null);
		assertEquals(1, templates.getOrderTemplateList().size());
		assertEquals(2, templates.getOrderTemplateList().get(0).num_of_items);
		templates.resetCurrentOrder();
		templates.addOrderTemplate(cart, "30", "Второй", null);
		assertEquals(2, templates.getOrderTemplateList().size());
		// Deleting index 0 removes the first template, which moves the second one to the front.
		templates.deleteOrderTemplate(0);
		assertEquals("Второй", templates.getOrderTemplateList().get(0).name);
	}
}
