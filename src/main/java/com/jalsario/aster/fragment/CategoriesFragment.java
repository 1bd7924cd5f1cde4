package com.jalsario.aster.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalsario.aster.DB.DBConnector;
import com.jalsario.aster.MainActivity;
import com.jalsario.aster.R;
import com.jalsario.aster.adapter.CategoriesListAdapter;
import com.jalsario.aster.bones.CartData;
import com.jalsario.aster.bones.SalesForCategory;
import com.jalsario.aster.bones.Utils;
import com.jalsario.aster.model.Category;
import com.jalsario.aster.model.ItemInterface;
import com.jalsario.aster.model.Product;

import java.util.ArrayList;

/**
 * The price catalogue: root categories, then a category's child categories followed by its
 * products. Tapping a product adds it to the cart, a long press on a category sets its default
 * discount.
 */
public class CategoriesFragment extends SherlockFragment {
	private boolean tabletMode = false;
	private DBConnector db;
	private CartData mCartData;
	private SalesForCategory sales;
	private CategoriesListAdapter mAdapter;
	private EditText et_search, quanInput, dealsInput;
	private TextView sumView;
	/**
	 * The product of the add dialog last opened; null until the first one, so the sum watcher does
	 * nothing before then.
	 */
	private Product openedProduct;
	/**
	 * Categories opened from the root down; empty at the root.
	 */
	private ArrayList<Category> opened = new ArrayList<Category>();

	public CategoriesFragment() {
		super();
	}

	public CategoriesFragment(boolean tabletMode) {
		super();
		this.tabletMode = tabletMode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.categories_list, container, false);
		db = new DBConnector(getActivity());
		sales = new SalesForCategory(getActivity());

		// Inflated once and reused by every add dialog, so its boxes keep their last values until
		// showAddDialog sets them again.
		ViewGroup alert_con = (ViewGroup) inflater.inflate(R.layout.alert_in_cart, null);
		mCartData = new CartData(getActivity(), alert_con);
		quanInput = (EditText) alert_con.findViewById(R.id.quanInput);
		dealsInput = (EditText) alert_con.findViewById(R.id.dealsInput);
		// Keeps a typed discount within 0 to 100.
		dealsInput.setFilters(new InputFilter[] { new Utils.InputFilterMinMax(0.0, 100.0) });
		sumView = (TextView) alert_con.findViewById(R.id.sum);
		// Only the cart deletes items.
		alert_con.findViewById(R.id.deleteButton).setVisibility(View.GONE);
		// One watcher on both boxes, so the sum follows a change to either the quantity or the
		// discount.
		TextWatcher sumWatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Also fires from the setText calls in showAddDialog, which is why openedProduct is
			// set before them.
			public void afterTextChanged(Editable s) {
				if (openedProduct != null)
					sumView.setText(Utils.showPriceWithCurrency(Utils.calculateSum(openedProduct,
							getQuantity(), getDeal())));
			}
		};
		quanInput.addTextChangedListener(sumWatcher);
		dealsInput.addTextChangedListener(sumWatcher);

		mAdapter = new CategoriesListAdapter(getActivity(), -1, new ArrayList<ItemInterface>());
		ListView lv_categories = (ListView) v.findViewById(R.id.lv_categories);
		lv_categories.setAdapter(mAdapter);
		lv_categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
				ItemInterface item = mAdapter.getItem(pos);
				if (item.isProduct()) {
					showAddDialog((Product) item);
				} else {
					// Opening pushes the category; backWasPressed pops it.
					opened.add((Category) item);
					// Clearing the search box shows the opened category.
					et_search.setText("");
				}
			}
		});
		lv_categories.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View view, int pos, long id) {
				ItemInterface item = mAdapter.getItem(pos);
				if (!item.isProduct())
					showSaleDialog((Category) item);
				// Consumes the long press only on a category, so a product row keeps its default
				// long-press handling.
				return !item.isProduct();
			}
		});

		// The click listener above reads et_search only when a row is tapped, which is after this
		// assignment.
		et_search = (EditText) v.findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Every edit reruns the query and rebuilds the list.
				refresh();
			}
		});
		return v;
	}

	/**
	 * The cart may have changed on another screen, so the marks are read again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * Steps back one level
	 * @return false at the root, where there is nothing to step back from
	 */
	public boolean backWasPressed() {
		if (opened.isEmpty())
			return false;
		// Drops the deepest opened category, so the next refresh shows its parent, or the root
		// once the list is empty.
		opened.remove(opened.size() - 1);
		refresh();
		return true;
	}

	/**
	 * Shows the search results while the search box holds text, else the opened category.
	 */
	private void refresh() {
		// Reloads the cart first so markInCart below sees items added on other screens.
		mCartData.refreshData();
		// Trimmed, so a box holding only spaces shows the opened category, not a search.
		String query = et_search.getText().toString().trim();
		ArrayList<ItemInterface> items = new ArrayList<ItemInterface>();
		Category current = opened.isEmpty() ? null : opened.get(opened.size() - 1);
		if (query.length() > 0) {
			// The search covers all products whatever category is open, and its results hold
			// products only.
			items.addAll(markInCart(db.product.searchProducts(query)));
		} else if (current == null) {
			items.addAll(db.category.getRootCategories());
		} else {
			// Child categories come before the category's products.
			items.addAll(db.category.getChilds(current.getID()));
			items.addAll(markInCart(db.product.getProductsByCategory(current.getID())));
		}
		mAdapter.update(items);

		((MainActivity) getActivity()).setCategoryToAdapter(current == null ? null : current.getTitle());
		// A large screen has no Home button of its own, so it is shown while below the root.
		if (tabletMode)
			getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(current != null);
	}

	private ArrayList<ItemInterface> markInCart(ArrayList<Product> products) {
		for (Product p : products) {
			// A product counts as in the cart unless the lookup returns -1.
			p.setInCart(mCartData.checkIfInCartAlready(p.getID()) != -1);
		}
		return Utils.convertToItems(products);
	}

	private int getQuantity() {
		String s = quanInput.getText().toString();
		// An empty box counts as one piece; Integer.parseInt would throw on the empty string left
		// while the user retypes.
		return s.equals("") ? 1 : Integer.parseInt(s);
	}

	private double getDeal() {
		String s = dealsInput.getText().toString();
		// An empty box counts as no discount, for the same reason.
		return s.equals("") ? 0 : Double.parseDouble(s);
	}

	/**
	 * The add dialog: quantity, the category's default discount, the live sum and the cities
	 * where the product is available.
	 */
	private void showAddDialog(final Product p) {
		// Set before the texts below so that the watcher sums for this product and not the
		// previous one.
		openedProduct = p;
		quanInput.setText("1");
		// Prefills the category's saved discount; getDeal() on the next line reads it back, e.g. a
		// saved "15.0" gives 15.0.
		dealsInput.setText(sales.getSaleForCategory(p.getCategory()));
		AlertDialog ad = mCartData.getDialogBox(true, p.getID(), 1, getDeal(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							mCartData.addToCart(p.getID(), getQuantity(), getDeal());
							// Marks the row at once without a full refresh.
							mAdapter.setItemInCart(p.getID(), true);
						}
					}
				}, false);
		ad.setTitle(p.getTitle());
		ad.setMessage(Utils.getAvaliableCities(p, getActivity()));
		ad.show();
	}

	/**
	 * Sets the default discount of a category, from 0 to 100.
	 */
	private void showSaleDialog(final Category c) {
		final EditText et_sale = new EditText(getActivity());
		// Unsigned decimal numbers only.
		et_sale.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		et_sale.setFilters(new InputFilter[] { new Utils.InputFilterMinMax(0.0, 100.0) });
		et_sale.setText(sales.getSaleForCategory(c.getID()));
		new AlertDialog.Builder(getActivity()).setTitle(R.string.category_deal).setMessage(c.getTitle())
				.setView(et_sale)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String s = et_sale.getText().toString();
						// An empty box saves 0.
						sales.saveSaleForCategory(c.getID(), s.equals("") ? 0 : Double.parseDouble(s));
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
