/*
 * Base activity that shows the ActionBarSherlock bar with the launcher icon and home-as-up, and
 * sends the home button to onBackPressed. It also offers a check for a file in the PDF folder on
 * external storage.
 */
package com.jalsario.aster.bones;

import android.os.Bundle;
import android.os.Environment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.jalsario.aster.R;

import java.io.File;

public class SherlockActivityPlus extends SherlockActivity {
	/**
	 * Computed once when the class loads.
	 */
	protected static final String root = Environment.getExternalStorageDirectory().toString();
	protected ActionBar abar; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		abar = getSupportActionBar();
		abar.setDisplayHomeAsUpEnabled(true);
		abar.setIcon(R.drawable.ic_launcher);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  boolean handled = false;
	  if (item.getItemId() == android.R.id.home) {
		  onBackPressed();
		  handled = true;
	  }
	  return handled;
	}
	
	/**
	 * Creates the folder under root as a side effect before it tests for fileName inside it.
	 */
	protected static boolean checkIfFileExists(String fileName) {
		File myDir = new File(root + Utils.getPdfPath());
		myDir.mkdirs();
		File file = new File(myDir, fileName);
		return file.exists() ? true : false;
	}
}
