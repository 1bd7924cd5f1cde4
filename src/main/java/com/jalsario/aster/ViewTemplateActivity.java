/*
 * Shows the products of a saved template and lets the user choose to apply it. onCreate reads the
 * template's product ids and quantities from the intent extras, loads those products from the
 * database and pairs each one with its quantity for the list adapter. The "use" menu item returns
 * the template id to the caller with the USE_NEW_TEMPLATE result code and closes the screen.
 */
package com.jalsario.aster;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalsario.aster.DB.DBConnector;
import com.jalsario.aster.adapter.CategoriesListAdapter;
import com.jalsario.aster.bones.SherlockActivityPlus;
import com.jalsario.aster.bones.Utils;
import com.jalsario.aster.model.Product;

import java.util.ArrayList;

public class ViewTemplateActivity extends SherlockActivityPlus {
    private DBConnector dbc;
    /**
     * Extra keys the caller must use when starting this activity; the template id travels under
     * the literal key "template_id".
     */
    public static final String NUM_OF_ITEMS = "num_of_items";
    public static final String TOTAL_PRICE = "total_price";
    public static final String IDS = "ids";
    public static final String QTYS = "qtys";
    public static final String DEALS = "deals";
    public static final String NAME = "name";
    private ArrayList<Product> prices;
    private ListView lv_cart_items;
    private ViewGroup viewGroup;
    private CategoriesListAdapter mAdapter;
    private int template_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_templates);

        // Expects the starting intent to carry extras; the template name becomes the action bar
        // title.
        final Bundle extras = getIntent().getExtras();
        final String name = extras.getString(NAME);
        int nums = extras.getInt(NUM_OF_ITEMS);
        String price = extras.getString(TOTAL_PRICE);

        final int[] ids = extras.getIntArray(IDS);
        final int[] quants = extras.getIntArray(QTYS);
        final double[] deals = extras.getDoubleArray(DEALS);

        abar.setTitle(name);

        template_id = extras.getInt("template_id");
        lv_cart_items = (ListView) findViewById(R.id.lv_cart_items);

        // Opening the connector loads the categories from the asset file if the database did not
        // exist yet.
        dbc = new DBConnector(this);
        // Products come back sorted by article, not in ids order, so each takes the quantity of
        // its own id.
        prices = dbc.product.getRowsByIDs(ids);
        // For ids {7, 3} and quants {2, 5}, with rows returned as ids [3, 7], the loop gives qtys
        // {5, 2}.
        int[] qtys = new int[prices.size()];
        for (int i = 0; i < qtys.length; i++)
            for (int y = 0; y < ids.length; y++)
                if (ids[y] == prices.get(i).getID()) qtys[i] = quants[y];

        mAdapter = new CategoriesListAdapter(this, -1,
                Utils.convertToItems(prices), qtys);
        lv_cart_items.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.template_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_use:
                useTemplate();
                break;
        }
        // The superclass still sees every item after the switch, so its own handling of the up
        // arrow keeps working.
        return super.onMenuItemSelected(featureId, item);
    }

    private void useTemplate() {
        Intent i = new Intent();
        // Uses the same key that onCreate read the template id from.
        i.putExtra("template_id", template_id);
        // Result code USE_NEW_TEMPLATE tells the caller to apply the template whose id is in the
        // returned intent.
        setResult(MyOrdersActivity.USE_NEW_TEMPLATE, i);
        finish();

    }
}
