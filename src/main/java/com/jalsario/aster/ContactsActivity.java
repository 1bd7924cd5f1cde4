package com.jalsario.aster;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * List of contacts
 */
public class ContactsActivity extends SherlockFragmentActivityPlus {
	WebView wv_contacts;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contacts_list);
		wv_contacts = (WebView)findViewById(R.id.wv_address);
		// The page is bundled in the APK's assets folder, so it loads without network access.
		wv_contacts.loadUrl("file:///android_asset/contacts.html");

	}
}
