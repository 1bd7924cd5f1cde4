package com.jalsario.aster;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * List of services
 */
public class ServiceActivity extends SherlockFragmentActivityPlus {
	WebView wv_services;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.services_list);
		wv_services = (WebView)findViewById(R.id.wv_services);
		// The page is bundled in the APK's assets folder, so it loads without network access.
		wv_services.loadUrl("file:///android_asset/services.html");

	}
}
