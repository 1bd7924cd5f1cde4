/*
 * Checks that the contacts and services screens each point their web view at a page under the
 * app's assets, and that both pages exist there as HTML.
 */
package com.jalsario.aster;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	@Test
	public void contactsAndServicesLoadTheirBundledPages() throws Exception {
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ServiceActivity services = Robolectric.buildActivity(ServiceActivity.class).setup().get();
		assertEquals("file:///android_asset/contacts.html",
				shadowOf((WebView) contacts.findViewById(R.id.wv_address)).getLastLoadedUrl());
		assertEquals("file:///android_asset/services.html",
				shadowOf((WebView) services.findViewById(R.id.wv_services)).getLastLoadedUrl());
		// The recorded URL alone does not prove the page exists, so each asset is also opened and
		// decoded as UTF-8; either activity's assets would do, so the contacts activity serves
		// both.
		for (String page : new String[] { "contacts.html", "services.html" }) {
			InputStream in = contacts.getAssets().open(page);
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<html>"));
		}
	}
}
