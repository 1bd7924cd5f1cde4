/*
 * Robolectric tests of the checkout form, each opened from the cart through the checkout menu
 * item. They check what the server recorded for a valid order, check that missing or malformed
 * fields are marked and nothing is sent, and check that the cart is mailed only to a well-formed
 * address. The helper newest reads the latest record written under stubs/run since a test began.
 */
package com.jalsario.aster;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsario.aster.bones.CartData;
import com.jalsario.aster.bones.OrderTemplateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Needs the shop stand-in of stubs/, which records what it is sent under stubs/run.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
	private CartAndCheckoutActivity activity;

	@Before
	public void openCheckout() {
		activity = Screens.openCart();
		shadowOf(activity).clickMenuItem(R.id.menu_checkout);
	}

	private EditText field(int id) {
		return (EditText) activity.findViewById(id);
	}

	private void chooseCity(int pos) {
		((Spinner) activity.findViewById(R.id.dp_cities)).setSelection(pos);
		// The selection is reported through the main looper, which is drained so the form reacts
		// before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the whole label is red, as a missing or wrong field is marked. */
	private boolean marked(int label) {
		Spanned text = (Spanned) ((TextView) activity.findViewById(label)).getText();
		ForegroundColorSpan[] red = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		// Only the first colour span is checked, and it has to start at the label's first
		// character.
		return red.length > 0 && text.getSpanStart(red[0]) == 0;
	}

	/** The newest form that the stand-in recorded in a folder since the given time, or null. */
	private static String newest(String folder, long since) throws Exception {
		// Only files modified at or after the given time count, so records from earlier runs are
		// skipped.
		File[] files = new File("stubs/run", folder).listFiles((dir, name) -> new File(dir, name).lastModified() >= since);
		// listFiles gives null when the folder does not exist yet.
		if (files == null || files.length == 0)
			return null;
		// Files are sorted by path name, and the last one is taken as the newest.
		java.util.Arrays.sort(files);
		return new String(Files.readAllBytes(files[files.length - 1].toPath()), "UTF-8");
	}

	@Test
	public void orderIsPostedForTheCitysFirmEmptiesTheCartAndFillsTheNextForm() throws Exception {
		long start = System.currentTimeMillis() - 1000;
		// The mail dialog, opened and closed first, leaves the form its own template fields
		activity.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, null);
		// Opens the mail dialog and cancels it without sending.
		shadowOf(activity).clickMenuItem(1);
		Screens.press(AlertDialog.BUTTON_NEGATIVE);
		shadowOf(activity).clickMenuItem(R.id.menu_checkout);
		// The form fields stay disabled until a city is chosen.
		assertFalse(field(R.id.et_last_name).isEnabled());
		chooseCity(2);
		assertTrue(field(R.id.et_last_name).isEnabled());
		field(R.id.et_last_name).setText("Петренко");
		field(R.id.et_tel).setText("+380501234567");
		field(R.id.et_email).setText("petrenko@dealer.example");
		((CheckBox) activity.findViewById(R.id.saveOrNot)).setChecked(true);
		field(R.id.nameForSaving).setText("Дрели и фильтры");
		// Submitting ends by finishing the activity, which is what waitFor polls for.
		shadowOf(activity).clickMenuItem(R.id.menu_next);
		Screens.waitFor(() -> activity.isFinishing());

		assertEquals(Screens.text(R.string.orderSuccess), ShadowToast.getTextOfLatestToast());
		String order = newest("orders", start);
		// The order names the firm address tied to the city at position 2, and each article is
		// followed by a semicolon.
		assertTrue(order.contains("\"firm_email\": \"donetsk@shop.example\""));
		assertTrue(order.contains("\"s_art\": \"DR-101;FL-104;\""));
		// A successful order empties the stored cart.
		assertNull(new CartData(activity, null).items_in_cart_ids);
		// The checked box saves the cart as a template under the typed name, listed first.
		assertEquals("Дрели и фильтры", new OrderTemplateManager(activity).getOrderTemplateList().get(0).name);

		// A newly opened cart prefills the next form from the last order: name, email and city
		// position.
		activity = Screens.openCart();
		assertEquals("Петренко", field(R.id.et_last_name).getText().toString());
		assertEquals("petrenko@dealer.example", field(R.id.et_email).getText().toString());
		assertEquals(2, ((Spinner) activity.findViewById(R.id.dp_cities)).getSelectedItemPosition());
	}

	@Test
	public void emptyRequiredFieldAndBadEmailAreMarkedAndNothingIsSent() throws Exception {
		long start = System.currentTimeMillis() - 1000;
		chooseCity(1);
		field(R.id.et_last_name).setText("Петренко");
		// An address with nothing after the @ fails the email check.
		field(R.id.et_email).setText("petrenko@");
		shadowOf(activity).clickMenuItem(R.id.menu_next);

		assertEquals(Screens.text(R.string.notAllFormsFilled), ShadowToast.getTextOfLatestToast());
		// The filled last name is left plain, while the empty phone and the malformed email turn
		// red.
		assertFalse(marked(R.id.tv_last_name));
		assertTrue(marked(R.id.tv_tel));
		assertTrue(marked(R.id.tv_email));
		// Waits and drains the looper, so any send started anyway would have written its record
		// before the check.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(newest("orders", start));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void cartIsMailedToAGoodAddressOnly() throws Exception {
		long start = System.currentTimeMillis() - 1000;
		// Back leaves the checkout page for the cart, where the mail item is offered.
		activity.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, null);
		shadowOf(activity).clickMenuItem(1);
		EditText address = (EditText) Screens.dialog().findViewById(R.id.emailAddress);
		address.setText("me@dealer");
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		// An address whose domain has no dot is refused with a toast, and the dialog stays open.
		assertEquals(Screens.text(R.string.wrongEmail), ShadowToast.getTextOfLatestToast());
		assertTrue(Screens.dialog().isShowing());

		address.setText("me@dealer.example");
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		// An accepted address closes the dialog before the send completes.
		assertFalse(Screens.dialog().isShowing());
		Screens.waitFor(() -> Screens.text(R.string.orderSuccess).equals(ShadowToast.getTextOfLatestToast()));
		String mail = newest("mails", start);
		assertTrue(mail.contains("\"email\": \"me@dealer.example\""));
		// Quantities are sent as one string in cart order, each followed by a semicolon.
		assertTrue(mail.contains("\"s_quan\": \"2;3;\""));
	}
}
