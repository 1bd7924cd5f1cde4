/*
 * Prints what the app's launcher activity shows after start-up: its class name and title, each
 * pager page title, then every visible text in the window and in a dialog that is still showing.
 * The launcher is found through the package manager and started with the launch intent, so it is
 * not named in code.
 */
package com.jalsario.aster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command, not a test of the default run: opens the launcher activity that the
 * manifest names, as the phone would, and prints what the opened screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreen {

	@Test
	public void show() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws if the class the manifest names is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		System.out.println();
		System.out.println("== " + launcher.getSimpleName() + ": " + activity.getTitle());
		// If there is no view with id R.id.pager, the loop prints no page lines.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int i = 0; pager != null && i < pager.getAdapter().getCount(); i++)
			System.out.println("page " + i + ": " + pager.getAdapter().getPageTitle(i));
		// The action bar's title and items, then the pages' entries
		printTexts(activity.getWindow().getDecorView(), "screen: ");
		// Only the latest dialog is printed, and only while it is showing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			printTexts(dialog.getWindow().getDecorView(), "dialog: ");
	}

	private static void printTexts(View view, String prefix) {
		// A hidden view is skipped together with everything under it.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Buttons are printed even with no text, and other text views only when they hold text.
		if (view instanceof Button || view instanceof TextView && ((TextView) view).length() > 0)
			System.out.println(prefix + ((TextView) view).getText());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			printTexts(((ViewGroup) view).getChildAt(i), prefix);
	}
}
