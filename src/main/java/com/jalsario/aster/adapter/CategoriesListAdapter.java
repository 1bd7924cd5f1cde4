/*
 * Feeds a list view with a mixed list of categories and products, building a one-title row for a
 * category and a richer row for a product. The constructor used sets the product mode. With cart
 * data, the cart layout shows quantity, deal and totals looked up by product id. With a quantity
 * array, the plain layout shows those quantities by position. Otherwise a row shows article,
 * title, price, availability and an in-cart highlight. A recycled view is reused only when its
 * item-type tag matches the row being built, and every mutator changes the held list and then asks
 * the view to redraw.
 */
package com.jalsario.aster.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsario.aster.R;
import com.jalsario.aster.bones.CartData;
import com.jalsario.aster.model.ItemInterface;
import com.jalsario.aster.model.Product;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CategoriesListAdapter extends ArrayAdapter<ItemInterface> {

	/**
	 * Values stored under the item_type tag of each row view, so getView can tell whether a
	 * recycled view carries a product holder or a category holder.
	 */
	public static final int PRODUCT = 1, CATEGORY = 2;

	private Context mContext;
	private ArrayList<ItemInterface> items;
	private LayoutInflater inflater;
	/**
	 * Set only by the cart constructor; when non-null it selects the cart layout and supplies
	 * quantity and deal per product id.
	 */
	CartData mCartData;
	/**
	 * Indexed by list position, not by id, so it must be at least as long as the item list and in
	 * the same order.
	 */
	int[] qtys;

	public CategoriesListAdapter(Context context, int textViewResourceId,
			ArrayList<ItemInterface> cats) {
		// The list is not given to the superclass, which is why count, item and id are overridden
		// to read items directly.
		super(context, textViewResourceId);
		this.mContext = context;
		this.items = cats;
		initInflater();
	}

	// Using in cart
	public CategoriesListAdapter(Context context, int textViewResourceId,
			ArrayList<ItemInterface> arr, CartData cartData) {
		super(context, textViewResourceId);
		this.mContext = context;
		this.items = arr;
		this.mCartData = cartData;
		initInflater();
	}
	
		public CategoriesListAdapter(Context context, int textViewResourceId,
				ArrayList<ItemInterface> arr, int[] qtys) {
			super(context, textViewResourceId);
			this.mContext = context;
			this.items = arr;
			this.qtys = qtys;
			initInflater();
		}

	private void initInflater() {
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public ItemInterface getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		ItemInterface ci = items.get(position);
		// A null entry reports id 0.
		return ci != null ? ci.getID() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each item picks its own row builder, so products and categories can be mixed in one
		// list.
		return (items.get(position).isProduct() ? getProductView(position,
				convertView) : getCategoryView(position, convertView));

	}

	private View getProductView(int position, View convertView) {

		ViewHolderProduct vh = null;

		// A recycled category row is not reused for a product; a fresh product row is inflated
		// instead.
		if (convertView != null
				&& ((Integer) convertView.getTag(R.id.item_type) == PRODUCT)) {
			vh = (ViewHolderProduct) convertView.getTag();
		} else {
			// The cart layout has no availability icon, and the plain layout's qty field is filled
			// only for a template. The holder fields match whichever layout was inflated here.
			convertView = inflater.inflate(
					mCartData != null ? R.layout.product_item_in_cart
							: R.layout.product_item, null);
			vh = new ViewHolderProduct();
			vh.tv_article = (TextView) convertView.findViewById(R.id.article);
			vh.tv_title = (TextView) convertView.findViewById(R.id.title);
			vh.tv_price = (TextView) convertView.findViewById(R.id.price);

			vh.qty = (TextView) convertView.findViewById(R.id.qty);
			
			if (mCartData == null) {
				vh.iv_avaliable = (ImageView) convertView
						.findViewById(R.id.avaliable);
			}

			vh.vDeal = (TextView) convertView.findViewById(R.id.Deal);
			vh.vSum = (TextView) convertView.findViewById(R.id.Sum);
			vh.vSumWithDeal = (TextView) convertView
					.findViewById(R.id.SumWithDeal);

			convertView.setTag(vh);
			convertView.setTag(R.id.item_type, PRODUCT);
		}

		Product p = (Product) items.get(position);
		vh.tv_article.setText(p.getArticle());
		vh.tv_title.setText(p.getTitle());
		if (vh.tv_price != null) {
			vh.tv_price.setText(String.valueOf(p.getPrice()));
		}

		if (mCartData == null) {
			// A template's rows show the quantities it was built with.
			if (qtys != null) {
				vh.qty.setText(String.valueOf(qtys[position]));
			}
			if (p.getAvaliable()) {
				vh.iv_avaliable.setImageResource(R.drawable.ic_avaliable);
			} else {
				// Resource 0 clears the icon, so a row recycled from an available product does not
				// keep its mark.
				vh.iv_avaliable.setImageResource(0);

			}

			// In Cart
			Integer col = -1;
			if (((Product) items.get(position)).getInCart()) {
				if (mCartData == null)
					col = -410061;
			}
			// Every row is given a color, either the highlight or -1, so a recycled row never
			// keeps the previous row's highlight.
			vh.tv_article.setBackgroundColor(col);
			vh.tv_title.setBackgroundColor(col);
			vh.iv_avaliable.setBackgroundColor(col);
			vh.tv_price.setBackgroundColor(col);
		} else {
			
			// In cart mode the quantity comes from CartData by product id, not from the product
			// itself.
			vh.qty.setText(String.valueOf(mCartData.getQuantityOf(p.getID())));
			// The deal and both totals are filled only if the inflated layout has a Deal view.
			if (vh.vDeal != null) {
				vh.vDeal.setText(String.valueOf(mCartData.getDealOf(p.getID())));

				// The deal is a percentage. For example, price 10.0 and quantity 3 give a sum of
				// 30.0, and a deal of 15 gives 30 - 4.5 = 25.5.
				double sum = p.getPrice() * mCartData.getQuantityOf(p.getID());
				double sumWithDeal = sum
						- ((sum * mCartData.getDealOf(p.getID())) / 100);

				vh.vSum.setText(String.valueOf(sum));
				// The #.## pattern keeps at most two decimals and drops trailing zeros, so 25.456
				// shows as 25.46 and 25.50 shows as 25.5.
				vh.vSumWithDeal
						.setText(String.valueOf(new DecimalFormat("#.##")
								.format(sumWithDeal)));
			}
		}

		return convertView;
	}

	private View getCategoryView(int position, View convertView) {

		ViewHolderCategory vh = null;

		// Same type check as for products, so a product row is never reused for a category.
		if (convertView != null
				&& ((Integer) convertView.getTag(R.id.item_type) == CATEGORY)) {
			vh = (ViewHolderCategory) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.category_item, null);

			vh = new ViewHolderCategory();
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);

			convertView.setTag(vh);
			convertView.setTag(R.id.item_type, CATEGORY);
		}

		vh.tv_title.setText(items.get(position).getTitle());

		return convertView;
	}

	/**
	 * The given list is held by reference, not copied, so later changes the caller makes to arr
	 * show up in the adapter.
	 */
	public void update(ArrayList<ItemInterface> arr) {
		Log.e("", "Updating at CategoriesListAdapter fired! Qty:" + arr.size());
		this.items = arr;
		notifyDataSetChanged();
	}

	/**
	 * Every product with a matching id is marked as in the cart or not, as status says. Each match
	 * is cast to Product, so the id must not belong to a category.
	 */
	public void setItemInCart(int id, boolean status) {

		// Finding Product and refresh it color
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getID() == id) {
				((Product) items.get(i)).setInCart(status);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Removes matches from the held list, which is the list last passed to a constructor or to
	 * update, so the caller's list shrinks too.
	 */
	public void deleteItem(long id) {
		// Finding Product and delete it

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getID() == id) {
				items.remove(i);
			}
		}

		notifyDataSetChanged();
	}
	
	/**
	 * A new empty list replaces the old one, so, unlike deleteItem, the caller's list is left as
	 * it was.
	 */
	public void deleteAllItems(){
		items = new ArrayList<ItemInterface>();
		notifyDataSetChanged();
	}

	private class ViewHolderCategory {
		TextView tv_title;
	}

	/**
	 * The avaliable image is looked up only outside cart mode, and views missing from the inflated
	 * layout stay null.
	 */
	private class ViewHolderProduct {
		TextView tv_article;
		TextView tv_title;
		TextView tv_price;
		TextView qty;
		ImageView iv_avaliable;
		TextView vDeal;
		TextView vSum;
		TextView vSumWithDeal;
	}

}
