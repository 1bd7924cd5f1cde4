package com.jalsario.aster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsario.aster.DB.DBConnector;
import com.jalsario.aster.bones.CartData;
import com.jalsario.aster.bones.HttpRequest;
import com.jalsario.aster.model.Product;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: starting screens as the app does, waiting for its background work, finding what a
 * screen shows.
 */
final class Screens {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static String text(int id) {
		return app().getString(id);
	}

	/** The launcher activity that the manifest names, started by its launch intent. */
	static MainActivity launch() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return (MainActivity) start(launch);
	}

	/** The activity that an intent of the app names, started with that intent. */
	static Activity start(Intent intent) {
		try {
			// The intent must name its component; implicit intents are not resolved here.
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until done holds, while background tasks talk to the stand-ins. */
	static void waitFor(BooleanSupplier done) {
		// Up to 500 rounds of 20 ms, about 10 s. The sleep lets background threads run, and idling
		// delivers what they post to the main thread.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	/** Sends the app's requests to address, resolved against each request's own; null undoes it. */
	static void serveFrom(final String address) {
		// A null address clears the factory. Otherwise URL(url, address) resolves against the
		// request: "/missing" keeps the request's host and replaces the path, while an absolute
		// address replaces everything.
		HttpRequest.setConnectionFactory(address == null ? null : new HttpRequest.ConnectionFactory() {
			public HttpURLConnection create(URL url) throws IOException {
				return (HttpURLConnection) new URL(url, address).openConnection();
			}

			public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
				return (HttpURLConnection) new URL(url, address).openConnection(proxy);
			}
		});
	}

	static AlertDialog dialog() {
		// null when no alert dialog has been shown since the last reset.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog. */
	static void press(int button) {
		// Idling first lets a pending dialog appear. Idling after runs whatever the click posted.
		shadowOf(Looper.getMainLooper()).idle();
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Closes the daily update question with "cancel". */
	static void declineUpdate() {
		press(AlertDialog.BUTTON_NEGATIVE);
	}

	static void click(ListView lv, int pos) {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(lv).performItemClick(pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds a finger on a row until the list takes it for a long press. */
	static void longPress(ListView lv, int pos) {
		shadowOf(Looper.getMainLooper()).idle();
		// Child indexes count from the first visible row, so the row must be on screen.
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		// Only a DOWN is sent. Holding past the long-press timeout for one second fires the long
		// press without a click.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Texts of the rows of a list, as its adapter shows them. */
	static ArrayList<String> rows(ListView lv) {
		ArrayList<String> rows = new ArrayList<String>();
		// getView with no recycled view builds each row fresh, so rows off screen are read too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(texts(lv.getAdapter().getView(i, null, lv)));
		return rows;
	}

	/** The visible texts under a view, joined by "|". */
	static String texts(View view) {
		// Hidden or gone views add nothing, and empty texts add no separator, e.g. "Инструмент|1
		// КБ - загрузить".
		if (view.getVisibility() != View.VISIBLE)
			return "";
		String s = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String child = texts(((ViewGroup) view).getChildAt(i));
			s += s.length() > 0 && child.length() > 0 ? "|" + child : child;
		}
		return s;
	}

	/** The first view of a type under root, or null. */
	static <T extends View> T first(View root, Class<T> type) {
		// Depth-first, checking root itself before its children.
		if (type.isInstance(root))
			return type.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = first(((ViewGroup) root).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The cart screen as the main screen's cart item opens it, with DR-101 x2 at 10% and FL-104 x3. */
	static CartAndCheckoutActivity openCart() {
		seedProducts();
		CartData cart = new CartData(app(), null);
		// 104 is added before 101, so the cart's order is 104, 101; the template tests rely on
		// that order.
		cart.addToCart(104, 3, 0);
		cart.addToCart(101, 2, 10);
		MainActivity main = launch();
		// The update question shows on launch and would cover the menu.
		declineUpdate();
		shadowOf(main).clickMenuItem(R.id.menu_cart);
		CartAndCheckoutActivity activity = (CartAndCheckoutActivity) start(shadowOf(main).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Products of the catalogue: two drills, a grinder, two filters. */
	static void seedProducts() {
		ArrayList<Product> products = new ArrayList<Product>();
		// The flag arrays give each product's cities by position. null means none.
		products.add(new Product(101, 11, "DR-101", "Дрель ударная", 1250.5, true, new boolean[] { true, false, true, false }));
		products.add(new Product(102, 11, "DR-102", "Дрель аккумуляторная", 2300, true, new boolean[] { true, true, true, true }));
		products.add(new Product(103, 12, "SH-103", "Шлифмашина угловая", 1890, false, null));
		products.add(new Product(104, 21, "FL-104", "Фильтр масляный", 85.2, true, null));
		products.add(new Product(105, 21, "FL-105", "Фильтр воздушный", 60, true, null));
		new DBConnector(app()).product.insert(products);
	}
}
