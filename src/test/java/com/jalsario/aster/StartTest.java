/*
 * Checks the main screen at launch. On a normal screen it shows a pager with a menu page and a
 * prices page, and it asks the daily update question. On a large screen it shows the menu and
 * catalogue fragments side by side, and the catalogue switches the action bar's Up flag as the
 * user moves below the root categories and back.
 */
package com.jalsario.aster;

import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;

import com.jalsario.aster.fragment.CategoriesFragment;
import com.jalsario.aster.fragment.MenuFirstFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsMenuAndCataloguePagesAndAsksOnceADay() {
		MainActivity main = Screens.launch();
		assertEquals(2, main.getPager().getAdapter().getCount());
		assertEquals(Screens.text(R.string.menu), main.getPager().getAdapter().getPageTitle(0));
		assertEquals(Screens.text(R.string.prices), main.getPager().getAdapter().getPageTitle(1));
		assertTrue(Screens.dialog().isShowing());
		assertEquals(Screens.text(R.string.alert_question_update), shadowOf(Screens.dialog()).getTitle());

		// After declining, the second launch must not ask again; reset first drops the remembered
		// dialog, so a null result means the second launch showed none.
		Screens.declineUpdate();
		ShadowAlertDialog.reset();
		Screens.launch();
		assertNull(Screens.dialog());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenShowsMenuAndCatalogueSideBySide() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentManager fm = main.getSupportFragmentManager();
		assertTrue(main.isInTabletMode());
		assertTrue(fm.findFragmentById(R.id.frame_1) instanceof MenuFirstFragment);
		assertTrue(fm.findFragmentById(R.id.frame_2) instanceof CategoriesFragment);
		assertTrue(fm.findFragmentById(R.id.frame_2).isVisible());

		// With no Home button of its own, the catalogue shows Up while below the root
		ListView list = (ListView) main.findViewById(R.id.lv_categories);
		Screens.declineUpdate();
		Screens.click(list, 0);
		assertTrue(upShown(main));
		// Home takes the list back to the three root categories, and at the root Up must be hidden
		// again.
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertEquals(Arrays.asList("Инструмент", "Запчасти", "Новинки"), Screens.rows(list));
		assertFalse(upShown(main));
	}

	private static boolean upShown(MainActivity main) {
		// Only the Up bit of the display options is tested, so other options set alongside it do
		// not change the result.
		return (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
	}
}
