/*
 * Drives the PDF price-list screen through asking, downloading, opening, sharing and deleting a
 * file, and through a tap made with no network. Each test first points external storage at the
 * app's root folder, deletes any earlier download and then builds the activity, so every test
 * starts with nothing downloaded. Rows are read back as the adapter's visible texts joined by "|".
 * After a row is clicked or long-pressed, the context menu is driven directly by item ids: 0 opens
 * the file, 1 shares it, 2 deletes it.
 */
package com.jalsario.aster;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Needs the catalogue stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfTest {
	private PDFPricesActivity activity;
	private ListView list;
	private File file;

	@Before
	public void open() {
		// The app reads the storage folder once a process, and the test process outlives a test's
		// own folder.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(SherlockFragmentActivityPlus.root));
		// The first row downloads to this path, and the test later reads, opens, shares and
		// deletes it through this same File.
		file = new File(Environment.getExternalStorageDirectory(), "Aster/price_tools.pdf");
		file.delete();
		// The activity is built only after the delete, so the first row starts out offering a
		// download.
		activity = Robolectric.buildActivity(PDFPricesActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.lv_pdf);
	}

	@Test
	public void downloadsAfterAskingThenOpensSharesAndDeletes() throws Exception {
		assertEquals(Arrays.asList("Инструмент|1 КБ - загрузить", "Запчасти|1 КБ - загрузить"), Screens.rows(list));
		Screens.click(list, 1);
		// The second row's question is kept unanswered so it can be confirmed while the first
		// download is running.
		AlertDialog other = Screens.dialog();
		Screens.click(list, 0);
		assertEquals(Screens.text(R.string.areYouSureDownload), shadowOf(Screens.dialog()).getMessage());
		Screens.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirmed while the first download runs, the other row's question starts nothing
		other.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// waitFor idles the main looper in 20 ms steps, at most 500 rounds, until the first row
		// reports the file as downloaded; the file must then begin with the PDF header bytes.
		Screens.waitFor(() -> Screens.rows(list).get(0).endsWith("загружен"));
		assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("%PDF"));

		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setDataAndType(Uri.fromFile(file), "application/pdf");
		ResolveInfo reader = new ResolveInfo();
		reader.activityInfo = new ActivityInfo();
		reader.activityInfo.packageName = "reader";
		reader.activityInfo.name = "Reader";
		// Registering a handler for exactly this view intent gives the package manager an app that
		// opens a PDF, so the open item has a target.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, reader);
		// The menu items that follow act on this row: item 0 must start the view intent with the
		// file's URI, item 1 a send intent with the file as its stream.
		Screens.click(list, 0);
		activity.onContextItemSelected(new RoboMenuItem(0));
		assertEquals(Uri.fromFile(file), shadowOf(activity).getNextStartedActivity().getData());
		activity.onContextItemSelected(new RoboMenuItem(1));
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("application/pdf", share.getType());
		assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
		// A long press on the row not downloaded deletes nothing
		Screens.longPress(list, 1);
		activity.onContextItemSelected(new RoboMenuItem(2));
		assertTrue(file.exists());
		Screens.longPress(list, 0);
		activity.onContextItemSelected(new RoboMenuItem(2));
		assertFalse(file.exists());
		// Once the file is gone, the row goes back to offering a download.
		assertEquals("Инструмент|1 КБ - загрузить", Screens.rows(list).get(0));
	}

	@Test
	public void offlineTellsThereIsNoNetworkAndDownloadsNothing() {
		// With no active network the tap must show only the no-network toast: no confirmation
		// dialog, no file.
		shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Screens.click(list, 0);
		assertEquals(Screens.text(R.string.no_net), ShadowToast.getTextOfLatestToast());
		assertNull(Screens.dialog());
		assertFalse(file.exists());
	}
}
