/*
 * Lists saved order templates and lets the user use, view or delete one from a context menu. Each
 * row view carries its template's id as its view id, which the click and context-menu handlers
 * copy into posOfClicked for the action methods to read. Using a template returns its id to the
 * calling activity with result code NEW_ORDER. Viewing opens ViewTemplateActivity for a result,
 * and a USE_NEW_TEMPLATE answer forwards the id back the same way. Deleting removes the template
 * through OrderTemplateManager and reloads the adapter's list.
 */
package com.jalsario.aster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsario.aster.bones.OrderTemplateManager;
import com.jalsario.aster.bones.SherlockActivityPlus;

import java.util.ArrayList;

public class MyOrdersActivity extends SherlockActivityPlus {
	/**
	 * Used as the request code when starting ViewTemplateActivity and as the result code that
	 * onActivityResult checks for; the request code itself is never checked.
	 */
	public static final int USE_NEW_TEMPLATE=4;
	private ListView lv_my_orders;
	private MyOrdersAdapter mAdapter;
	private OrderTemplateManager orderManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_orders);
		orderManager = new OrderTemplateManager(this);

		lv_my_orders = (ListView) findViewById(R.id.lv_my_orders);
		registerForContextMenu(lv_my_orders);
		// The adapter keeps the list returned here until deleteTemplate swaps in a freshly loaded
		// one.
		mAdapter = new MyOrdersAdapter(MyOrdersActivity.this,R.layout.my_orders_item,orderManager.getOrderTemplateList());

		lv_my_orders.setAdapter(mAdapter);
		lv_my_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				// A row's view id is its template id, set in getView, so this stores an id rather
				// than a list position.
				posOfClicked=v.getId();
				// A tap opens the same menu a long press does, which is built in
				// onCreateContextMenu.
				av.showContextMenuForChild(v);
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		// A tap and a long press both open the menu for a row, so its template id is taken here.
		posOfClicked=((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getId();
		// Item ids 0, 1 and 2 are what onContextItemSelected dispatches on: 0 uses the template, 1
		// views it and 2 deletes it.
		menu.add(0, 0, 0, R.string.context_add);
		menu.add(0, 1, 0, R.string.context_see);
		menu.add(0, 2, 0, R.string.context_delete);
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Any other item id does nothing, but the event is still reported as handled.
		if(item.getItemId() == 0) switchToTemplate();
		else if(item.getItemId() == 1) viewTemplate();
		else if(item.getItemId() == 2) deleteTemplate();
		return true;
	}

	private void switchToTemplate(){
		// The intent that started this activity is reused as the result intent, with template_id
		// added.
		Intent intent = getIntent();
		intent.putExtra("template_id", posOfClicked);
		// Result code NEW_ORDER returns the chosen template id to the calling activity through its
		// own intent.
		setResult(CartAndCheckoutActivity.NEW_ORDER, intent);
		finish();
	}
	/**
	 * Same as the overload above, but takes the id handed back by ViewTemplateActivity instead of
	 * posOfClicked.
	 */
	private void switchToTemplate(int templateId){
		Intent intent = getIntent();
		intent.putExtra("template_id", templateId);
		setResult(CartAndCheckoutActivity.NEW_ORDER, intent);
		finish();
	}
	private void viewTemplate(){
		// The template's parallel arrays of item ids, quantities and deals travel to
		// ViewTemplateActivity as separate extras, together with its id.
		OrderHolder order = orderManager.getOrder(posOfClicked,false);
		
		Intent intent = new Intent();
		intent.setClass(MyOrdersActivity.this, ViewTemplateActivity.class);
		intent.putExtra("num_of_items", order.num_of_items);
		intent.putExtra("name", order.name);
		intent.putExtra("total_price", order.total_price);
		intent.putExtra("ids", order.ids);
		intent.putExtra("qtys", order.quants);
		intent.putExtra("deals", order.deals);
		intent.putExtra("template_id", posOfClicked);
		startActivityForResult(intent, USE_NEW_TEMPLATE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a USE_NEW_TEMPLATE answer acts; its template_id is read as an int and returned to
		// this activity's caller. Any other result leaves the list open.
		if(resultCode==USE_NEW_TEMPLATE){
			switchToTemplate(data.getExtras().getInt("template_id"));
		}
	}

	private void deleteTemplate(){
		// After deleting, the whole list is reloaded from the manager so the adapter never shows
		// the removed row.
		orderManager.deleteOrderTemplate(posOfClicked);
		mAdapter.updateData(orderManager.getOrderTemplateList());
		Toast.makeText(this, R.string.order_deleted, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The base ArrayAdapter is given no items; the row count and row contents both come from the
	 * orders field.
	 */
	private class MyOrdersAdapter extends ArrayAdapter<OrderHolder>{
		private Context context;
		private int resId;
		private ArrayList<OrderHolder> orders;
		private String prod;
		public MyOrdersAdapter(Context context, int resource,ArrayList<OrderHolder> orders) {
			super(context, resource);
			this.context=context;
			this.orders=orders;
			resId=resource;
			// The product label is read once here and reused in every row description.
			prod = context.getString(R.string.prod);
		}

		public void updateData(ArrayList<OrderHolder> orders){
			this.orders=orders;
			notifyDataSetChanged();
		}


		private class ViewHolder{
			TextView tv_name;
			TextView tv_date;
			TextView tv_desc;
			TextView tv_to;
			LinearLayout ll_sent_at;
		}
		public int getCount(){
			return orders.size();
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// New rows are inflated and their child views looked up once, with the holder stored
			// in the tag; recycled rows take the holder back from the tag.
			if(convertView==null){
				LayoutInflater inflater;
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(resId, null);
				vh=new ViewHolder();
				vh.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
				vh.tv_desc=(TextView)convertView.findViewById(R.id.tv_desc);
				vh.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
				vh.tv_to=(TextView)convertView.findViewById(R.id.tv_to);
				vh.ll_sent_at=(LinearLayout)convertView.findViewById(R.id.sent_at);
				convertView.setTag(vh);
			}
			else{
				vh=(ViewHolder) convertView.getTag();
			}
			OrderHolder order=orders.get(position);
			
			vh.tv_name.setText(order.name);
			// For example, 3 items with a total of 12.50 give "3 ", the prod label, then " -
			// 12.50".
			vh.tv_desc.setText(order.num_of_items+" "+prod+" - "+order.total_price);
			vh.tv_date.setText(order.date);
			
			// The sent-at block shows only when to has non-blank text, so null, "" and "  " all
			// hide it. Both branches set visibility because recycled rows keep their old state.
			if(order.to!=null&&!order.to.trim().equalsIgnoreCase("")){
				vh.tv_to.setText(order.to);
				vh.ll_sent_at.setVisibility(View.VISIBLE);
			}
			else vh.ll_sent_at.setVisibility(View.GONE);
			
			// This is how the click and context-menu handlers learn which template a row shows.
			convertView.setId(order.id);
			return convertView;
		}

	}

	/**
	 * Data for one template as returned by OrderTemplateManager; ids, quants and deals are
	 * parallel arrays that are handed on together.
	 */
	public static class OrderHolder{
			public int id;
			public int num_of_items;
			public String name;
			public String date;
			public String to;
			public String total_price;
			public int[] ids;
			public int[] quants;
			public double[] deals;
			
			public OrderHolder(int id){
				this.id=id;
			}
		}

	/**
	 * Template id of the row last tapped or long-pressed, read by every context-menu action. It is
	 * 0 until a row is chosen.
	 */
	private int posOfClicked;
}
