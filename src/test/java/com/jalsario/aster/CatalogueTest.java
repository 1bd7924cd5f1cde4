/*
 * Robolectric tests of the catalogue page. Before each test, products are seeded, the main
 * activity is launched with the update offer declined, and the pager is moved to page 1, where the
 * category list is. The tests walk down the category tree and back with Home, use Home after a
 * rotation, set a category discount and add a product with it, and search by title or article.
 */
package com.jalsario.aster;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsario.aster.bones.CartData;
import com.jalsario.aster.bones.SalesForCategory;
import com.jalsario.aster.model.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	private MainActivity main;
	private ListView list;

	@Before
	public void openCatalogue() {
		Screens.seedProducts();
		main = Screens.launch();
		Screens.declineUpdate();
		main.getPager().setCurrentItem(1);
		list = (ListView) main.findViewById(R.id.lv_categories);
	}

	private String title() {
		// Page 1's title follows the opened category; at the root it is the plain prices title.
		return main.getPager().getAdapter().getPageTitle(1).toString();
	}

	@Test
	public void browsesDownTheTreeAndHomeStepsBackToTheMenu() {
		assertEquals(Arrays.asList("Инструмент", "Запчасти", "Новинки"), Screens.rows(list));
		Screens.click(list, 0);
		assertEquals("Инструмент", title());
		assertEquals(Arrays.asList("Дрели", "Шлифмашины"), Screens.rows(list));
		Screens.click(list, 0);
		assertEquals("Дрели", title());
		assertEquals(Arrays.asList("DR-101|Дрель ударная|1250.5", "DR-102|Дрель аккумуляторная|2300.0"),
				Screens.rows(list));

		// Each Home press steps back one category. At the root, Home moves the pager to the menu
		// on page 0.
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertEquals("Инструмент", title());
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertEquals(Screens.text(R.string.prices), title());
		assertEquals(1, main.getPager().getCurrentItem());
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertEquals(0, main.getPager().getCurrentItem());
	}

	@Test
	public void homeStillStepsBackAfterTheScreenIsRotated() {
		// Rotated on the menu page, then the catalogue page opened
		MainActivity rotated = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		// recreate() rebuilds the activity as a configuration change does, so Home has to reach
		// the rebuilt catalogue fragment.
		rotated.getPager().setCurrentItem(1);
		shadowOf(rotated).clickMenuItem(android.R.id.home);
		assertEquals(0, rotated.getPager().getCurrentItem());
	}

	@Test
	public void addsAProductWithItsCategoryDiscount() {
		Screens.click(list, 0);
		// The listener is called directly on the first child category, which opens its discount
		// dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog sale = Screens.dialog();
		Screens.first(sale.getWindow().getDecorView(), EditText.class).setText("15");
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Screens.text(R.string.dealsForCatsWereSaved), ShadowToast.getTextOfLatestToast());
		// The discount is stored as a double and read back as text, so 15 comes back as 15.0.
		assertEquals("15.0", new SalesForCategory(main).getSaleForCategory(11));

		Screens.click(list, 0);
		// The category opened by the first tap lists no child categories, so the second tap lands
		// on its first product.
		Screens.click(list, 0);
		AlertDialog add = Screens.dialog();
		assertEquals("Дрель ударная", shadowOf(add).getTitle());
		assertEquals("Харьков\nДнепропетровск", shadowOf(add).getMessage());
		// The add dialog starts from the category's saved discount.
		assertEquals("15.0", ((EditText) add.findViewById(R.id.dealsInput)).getText().toString());
		((EditText) add.findViewById(R.id.quanInput)).setText("2");
		// 2 × 1250.5 = 2501.0, and less 15% that is 2125.85; the sum updates as the quantity is
		// typed.
		assertEquals("2125.85 грн.", ((TextView) add.findViewById(R.id.sum)).getText().toString());
		Screens.press(AlertDialog.BUTTON_POSITIVE);

		CartData cart = new CartData(main, null);
		assertEquals(2, cart.getQuantityOf(101));
		assertEquals(15.0, cart.getDealOf(101), 0);
		// The tapped row is marked as in the cart without a reload.
		assertTrue(((Product) list.getAdapter().getItem(0)).getInCart());
	}

	@Test
	public void searchFindsArticleOrTitleAndMarksWhatIsInTheCart() {
		// The product is in the cart before the search runs, so its result row must carry the
		// mark.
		new CartData(main, null).addToCart(104, 1, 0);
		EditText search = (EditText) main.findViewById(R.id.et_search);
		search.setText("ФИЛЬТР");
		assertEquals(Arrays.asList("FL-104|Фильтр масляный|85.2", "FL-105|Фильтр воздушный|60.0"), Screens.rows(list));
		assertTrue(((Product) list.getAdapter().getItem(0)).getInCart());
		assertFalse(((Product) list.getAdapter().getItem(1)).getInCart());
		// A lower-case article matches too, so case is ignored for articles as well as titles.
		search.setText("dr-102");
		assertEquals(Arrays.asList("DR-102|Дрель аккумуляторная|2300.0"), Screens.rows(list));
		// An empty box falls back to the opened level, which here is the root.
		search.setText("");
		assertEquals(Arrays.asList("Инструмент", "Запчасти", "Новинки"), Screens.rows(list));
	}
}
