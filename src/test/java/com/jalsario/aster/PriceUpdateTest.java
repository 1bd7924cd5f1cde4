/*
 * Tests the catalogue update that the main screen offers at launch. Accepting the question runs a
 * background download whose progress dialog closes when the work ends, after which products and
 * categories come from the server. Other tests check that a stored price reads back exactly, that
 * a product list failing partway leaves the stored products untouched, and that no network, an
 * unreachable host or an error page still close the progress dialog without losing data.
 */
package com.jalsario.aster;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.jalsario.aster.DB.DBConnector;
import com.jalsario.aster.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Needs the catalogue stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceUpdateTest {

	@Test
	public void updateStoresTheServersProductsAndCategoriesSkippingBadRows() {
		MainActivity main = Screens.launch();
		// The positive button of the update question starts the update; the progress dialog is
		// then the latest dialog, and its closing marks the end of the background work.
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		final AlertDialog progress = Screens.dialog();
		Screens.waitFor(() -> !progress.isShowing());

		ArrayList<String> articles = new ArrayList<String>();
		for (Product p : new DBConnector(main).product.selectAll())
			articles.add(p.getArticle() + " " + p.getPrice());
		// Only these five pairs, in stored order, may remain after the update drops the rows it
		// rejects.
		assertEquals(Arrays.asList("DR-101 1250.5", "DR-102 2300.0", "SH-103 12.35", "FL-104 85.2", "AK-107 990.0"),
				articles);

		// The server's categories replace the bundled ones for good
		ListView list = (ListView) Screens.launch().findViewById(R.id.lv_categories);
		assertEquals(Arrays.asList("Инструмент", "Запчасти"), Screens.rows(list));
		// Clicking the second root category replaces the list's rows with that category's
		// children.
		Screens.click(list, 1);
		assertEquals(Arrays.asList("Фильтры", "Аккумуляторы"), Screens.rows(list));
	}

	@Test
	public void storedPriceKeepsItsLastCent() {
		DBConnector db = new DBConnector(Screens.app());
		ArrayList<Product> products = new ArrayList<Product>();
		products.add(new Product(1, 11, "A-1", "Товар", 12.35, true));
		db.product.insert(products);
		// A delta of 0 requires the value read back to be the very same double that was written.
		assertEquals(12.35, db.product.selectAll().get(0).getPrice(), 0);
	}

	@Test
	public void aReplacementThatFailsHalfwayKeepsTheOldProducts() {
		Screens.seedProducts();
		ArrayList<Product> products = new ArrayList<Product>();
		products.add(new Product(1, 11, "A-1", "Товар", 10, true));
		// A null article makes insert throw NullPointerException partway through; five products
		// afterwards shows the seeded rows were neither removed nor joined by A-1.
		products.add(new Product(2, 11, null, "Без артикула", 10, true));
		DBConnector db = new DBConnector(Screens.app());
		try {
			db.product.insert(products);
		} catch (NullPointerException expected) {
		}
		assertEquals(5, db.product.selectAll().size());
	}

	@Test
	public void offlineUpdateStillTakesTheSpinnerAwayAndUnlocksTheScreen() {
		MainActivity main = Screens.launch();
		// Recorded before the update so that it can be compared with the orientation once the
		// progress dialog has closed.
		int orientation = main.getRequestedOrientation();
		shadowOf((ConnectivityManager) main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		final AlertDialog progress = Screens.dialog();
		Screens.waitFor(() -> !progress.isShowing());
		assertEquals(orientation, main.getRequestedOrientation());
	}

	@Test
	public void anUnreachableServerOrAnErrorPageTakesTheSpinnerAwayAndKeepsTheProducts() {
		Screens.seedProducts();
		// First nothing answers on the catalogue's port, then the server answers with its "not found" page
		for (String address : new String[] { "http://catalog.example:9/", "/missing" }) {
			// serveFrom resolves each address against the app's own request URL: the absolute one
			// replaces the host, and "/missing" stays a path on the same server.
			Screens.serveFrom(address);
			try {
				Screens.launch();
				Screens.press(AlertDialog.BUTTON_POSITIVE);
				final AlertDialog progress = Screens.dialog();
				Screens.waitFor(() -> !progress.isShowing());
			} finally {
				// The finally restores direct connections even when the wait fails, so later code
				// does not reach these addresses.
				Screens.serveFrom(null);
			}
			// Clearing the default preferences lets the next launch ask the update question again;
			// without it the second round would find no new dialog to press.
			PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().clear().commit();
		}
		DBConnector db = new DBConnector(Screens.app());
		// Five seeded products and three root categories show that neither failed update altered
		// the database.
		assertEquals(5, db.product.selectAll().size());
		assertEquals(3, db.category.getRootCategories().size());
	}
}
