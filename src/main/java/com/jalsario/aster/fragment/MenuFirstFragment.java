package com.jalsario.aster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalsario.aster.ContactsActivity;
import com.jalsario.aster.MainActivity;
import com.jalsario.aster.NewsDealsActivity;
import com.jalsario.aster.PDFPricesActivity;
import com.jalsario.aster.R;
import com.jalsario.aster.ServiceActivity;

/**
 * The menu page: every entry of R.array.menu_items opens its screen
 */
public class MenuFirstFragment extends SherlockFragment {
	/**
	 * Screens in the order of R.array.menu_items; entry 0 is the catalogue page of the pager.
	 */
	private static final Class<?>[] screens = { null, NewsDealsActivity.class,
			PDFPricesActivity.class, ServiceActivity.class, ContactsActivity.class };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is the page's only view and is built in code.
		ListView lv_menu = new ListView(getActivity());
		lv_menu.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.menu_items)));
		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				MainActivity activity = (MainActivity) getActivity();
				// Entry 0 has no screen class, so only entries above 0 may reach startActivity.
				if (pos > 0) {
					// An entry beyond the end of screens would throw, so the array must grow along
					// with R.array.menu_items.
					startActivity(new Intent(activity, screens[pos]));
				} else if (!activity.isInTabletMode()) {
					// On a large screen the catalogue is already shown beside the menu.
					activity.getPager().setCurrentItem(1);
				}
			}
		});
		return lv_menu;
	}
}
