/*
 * Shows the shopping cart and its checkout form as two pages of a non-swipeable pager: page 0
 * lists the cart's products, and page 1 holds the buyer's contact form. Cart contents live in
 * CartData as parallel arrays of ids, quantities and discount percents. Each change reloads the
 * matching Product rows into prices, and updatePriceTotal recomputes both totals and rebuilds the
 * action bar, which shows them. Submitting checks the form, flattens the cart into ';'-joined
 * strings, stores the form in shared preferences to prefill it next time, and posts it in the
 * background; a JSON reply whose status is "go" counts as success. The same flattening feeds the
 * e-mail-to-self dialog, and OrderTemplateManager keeps named order templates.
 */
package com.jalsario.aster;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.jalsario.aster.DB.DBConnector;
import com.jalsario.aster.adapter.CategoriesListAdapter;
import com.jalsario.aster.bones.CartData;
import com.jalsario.aster.bones.CustomViewPager;
import com.jalsario.aster.bones.HttpRequest;
import com.jalsario.aster.bones.OrderTemplateManager;
import com.jalsario.aster.bones.Utils;
import com.jalsario.aster.model.Product;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CartAndCheckoutActivity extends SherlockFragmentActivityPlus implements View.OnFocusChangeListener{

	/**
	 * Gives access to the product table, which turns cart ids into Product rows.
	 */
	private DBConnector dbc;

	/**
	 * Inflated once in onCreate and reused by every quantity dialog, so quanInput, dealsInput,
	 * sumView and deleteBtn always refer to the same views whichever product is open.
	 */
	private ViewGroup alert_con;

	/**
	 * The quantity dialog currently on screen; the delete button dismisses it.
	 */
	private AlertDialog ad;
	private AlertDialog ad_mail;
	private AlertDialog ad_new_order;

	/**
	 * Eight views: titles for last name, telephone, position and e-mail at indices 0 to 3, and
	 * their inputs at 4 to 7. They are enabled and disabled together depending on whether a city
	 * is picked.
	 */
	private View[] lowerForm;
	/**
	 * Required inputs checked by checkIfFormFilledOut; index 2 must hold the e-mail field, since
	 * that index also gets an address-format check.
	 */
	private EditText req_et[] = new EditText[3];
	/**
	 * Ids of the overflow submenu entries, matched in onOptionsItemSelected; _MENU_ is the submenu
	 * itself, which the hardware menu key opens.
	 */
	private final int _MY_ORDERS_ = 2;
	private final int _SEND_MAIL_ = 1;
	private final int _SAVE_ORDER_ = 3;
	private final int _CLEAN_CART_ = 4;
	private final int _MENU_ = 99;


	private CustomViewPager mPager;
	private CartPagerAdapter mPagerAdapter;
	/**
	 * Used both as the request code for MyOrdersActivity and as the result code onActivityResult
	 * expects back.
	 */
	public static final int NEW_ORDER = 3;
	/**
	 * Decides whether the back key returns from checkout to the cart or leaves the activity.
	 */
	private boolean isCheckoutOpen = false;

	private ArrayList<String> firm_names;

	private ArrayList<String> firm_emails;

	private String firm_pick_one;

	/**
	 * The first focus change only sets this flag, so no field title is marked before the user has
	 * touched the form.
	 */
	private boolean firstFocusCatch;

	/**
	 * Sum of unit price times quantity over the cart; totalPrice_deal is the same sum with each
	 * item's discount applied through Utils.getSumForItem.
	 */
	private double totalPrice = 0;
	private double totalPrice_deal = 0;

	private CartData mCartData;

	private ViewGroup con_nothing;
	private TextView sumView;

	private ListView lv_cart_items;
	/**
	 * Hides the checkout, mail and save actions while the cart is empty.
	 */
	private boolean noCartItems = false;

	private CategoriesListAdapter mAdapter;
	/**
	 * Product rows for the current cart ids. It is reloaded after every cart change and searched
	 * by getItemFromArr.
	 */
	private ArrayList<Product> prices;
	/**
	 * Id of the list row last tapped. The TextWatchers look it up to price the sum preview, and
	 * the delete button removes it.
	 */
	private long openedItemID;

	/**
	 * 0 while the cart page is shown and 1 on checkout; it picks the menu resource and whether the
	 * overflow submenu is built.
	 */
	private int whichTabOpen = 0;

	private Spinner dp_cities;
	private TextView tv_last_name, tv_tel, tv_firm, tv_pos,
			tv_email;
	private EditText et_last_name, et_tel, et_firm, et_pos,
			et_email, et_mailInput, et_orderTitle;
	
	private CheckBox cb_saveNeed, cb_mailSaveNeed;
	private EditText te_saveName, te_mailSaveName;
	
	private TextView tv_saveName;


	private ArrayAdapter<String> cityAdapter;

	/**
	 * Spinner position of the chosen city, or -1 for none. A value above -1 also stops
	 * fillFormWithData from overwriting restored fields.
	 */
	private int city_id_chosen = -1;
	private int firm_id_chosen = -1;

	private EditText quanInput;
	private EditText dealsInput;
	private ImageView deleteBtn;

	private Menu optionsMenu;
	/**
	 * Set while an order or mail request is in flight, so submitOrder does not start a second one.
	 * It is kept in the saved state so it survives the activity being recreated.
	 */
	private boolean asyncGoing = false;

	/**
	 * Shared-preferences key under which saveDataForm stores the last submitted form as JSON.
	 */
	String dataInForm = "savedValuesFromForm";
	/**
	 * Template picked in MyOrdersActivity before the list adapter existed; showCart applies it
	 * once the adapter is built, then clears it.
	 */
	private Integer template_saved_to_use = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_and_checkout);

		BitmapDrawable actionbar_background = (BitmapDrawable) getResources()
				.getDrawable(R.drawable.bg_red);
		actionbar_background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		getSupportActionBar().setSplitBackgroundDrawable(actionbar_background);
		// Each value is restored only if its key is present, so missing keys keep the field
		// defaults, such as -1 for the choices.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("whichTabOpen")) {
				whichTabOpen = savedInstanceState.getInt("whichTabOpen");
			}
			if (savedInstanceState.containsKey("city_id_chosen")) {
				city_id_chosen = savedInstanceState.getInt("city_id_chosen");
			}
			if (savedInstanceState.containsKey("firm_id_chosen")) {
				firm_id_chosen = savedInstanceState.getInt("firm_id_chosen");
			}
			if (savedInstanceState.containsKey("firstFocusCatch")) {
				firstFocusCatch = savedInstanceState
						.getBoolean("firstFocusCatch");
			}
			if (savedInstanceState.containsKey("formDataName")) {
				formDataName = savedInstanceState.getString("formDataName");
			}
			if (savedInstanceState.containsKey("formDataSurname")) {
				formDataSurname = savedInstanceState
						.getString("formDataSurname");
			}
			if (savedInstanceState.containsKey("formDataEmail")) {
				formDataEmail = savedInstanceState.getString("formDataEmail");
			}
			if (savedInstanceState.containsKey("formDataTel")) {
				formDataTel = savedInstanceState.getString("formDataTel");
			}
			if (savedInstanceState.containsKey("formDataFirm")) {
				formDataFirm = savedInstanceState.getString("formDataFirm");
			}
			if (savedInstanceState.containsKey("formDataPos")) {
				formDataPos = savedInstanceState.getString("formDataPos");
			}
			if (savedInstanceState.containsKey("asyncGoing")) {
				asyncGoing = savedInstanceState.getBoolean("asyncGoing");
			}
			if (savedInstanceState.containsKey("isCheckoutOpen")) {
				isCheckoutOpen = savedInstanceState.getBoolean("isCheckoutOpen");
			}
		}

		// Everything below needs a Context, which is only ready once onCreate runs.
		dbc = new DBConnector(this);

		alert_con = (ViewGroup) getLayoutInflater().inflate(
				R.layout.alert_in_cart, null);
		quanInput = (EditText) alert_con.findViewById(R.id.quanInput);

		dealsInput = (EditText) alert_con.findViewById(R.id.dealsInput);

		// The filter only accepts discounts between 0 and 100, so a deal is a percentage.
		dealsInput
				.setFilters(new InputFilter[] { new Utils.InputFilterMinMax(0.0,
						100.0) });

		// CartData gets the shared dialog content so getDialogBox can wrap these same inputs.
		mCartData = new CartData(CartAndCheckoutActivity.this, alert_con);

		sumView = (TextView) alert_con.findViewById(R.id.sum);

		// Both watchers refresh the sum preview as the user types, using the product in
		// openedItemID.
		quanInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void afterTextChanged(Editable s) {
				// An empty box counts as 0, and the preview is left unchanged until the quantity
				// is positive.
				int qty =	s.toString().equals("") ? 0 : Integer.valueOf(s.toString());
				if(qty > 0) {
					double d = dealsInput.getEditableText().toString().equals("") ? 0 : Double.valueOf(dealsInput.getEditableText().toString());
					double sum = Utils.getSumForItem(
									getItemFromArr(openedItemID).getPrice(),
									qty, d);
					sumView.setText(Utils
							.showPriceWithCurrency(sum));
				}
			}
		});

		dealsInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void afterTextChanged(Editable s) {
				double d = s.toString().equals("") ? 0 : Double.valueOf(s.toString());
				// The filter keeps accepted discounts between 0 and 100, so every accepted edit
				// reprices the preview.
				if (d > -1) {
					// An empty quantity box counts as 0, as in the quantity watcher.
					int qty = quanInput.getEditableText().toString().equals("") ? 0 : Integer.parseInt(quanInput.getEditableText()
							.toString());
					double sum = Utils.getSumForItem(
									getItemFromArr(openedItemID).getPrice(),
									qty, d);
					sumView.setText(Utils
							.showPriceWithCurrency(sum));
				}
			}
		});

		deleteBtn = (ImageView) alert_con.findViewById(R.id.deleteButton);
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Resets the shared inputs so the next product's dialog starts clean. Then it
				// drops the row, reloads prices and recomputes the totals.
				mCartData.deleteItemFromCart(openedItemID);
				quanInput.setText("0");
				dealsInput.setText("0");
				sumView.setText("---");
				mAdapter.deleteItem(openedItemID);
				ad.dismiss();
				prices = dbc.product.getRowsByIDs(mCartData.items_in_cart_ids);
				updatePriceTotal();
				// CartData reports an empty cart by nulling its id array; the empty view is shown
				// and the current order template is cleared.
				if (mCartData.items_in_cart_ids == null) {
					showEmpty();
					OrderTemplateManager mManger = new OrderTemplateManager(dealsInput.getContext());
					mManger.resetCurrentOrder();
				}
			}
		});
		// A caller may pass a product to add. It needs both "id" and "amount"; "deal" falls back
		// to Bundle.getInt's default of 0 when absent.
		Intent i = getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			if (b != null && b.containsKey("id") && b.containsKey("amount")) {
				mCartData.addToCart(b.getInt("id"), b.getInt("amount"),
						b.getInt("deal"));
			}
		}



		mPager = (CustomViewPager) findViewById(R.id.mPager);
		// Swiping is off, so only openCheckout and closeCheckout change the page.
		mPager.setPagingEnabled(false);
		mPagerAdapter = new CartPagerAdapter(this);
		mPager.setAdapter(mPagerAdapter);

		// Position 0 of the cities array is treated by the spinner listener as "no city chosen".
		String[] theArray = getResources().getStringArray(R.array.cities);
		ArrayList<String> cities = new ArrayList<String>();
		cities.add("");

		cityAdapter = new ArrayAdapter<String>(this,
				R.layout.sherlock_spinner_item2, theArray);
		firm_pick_one = getResources().getString(R.string.firm_pick_one);

	}

	/**
	 * Empties CartData and the list adapter, recomputes the totals, shows the empty view and
	 * resets the current template. It relies on mAdapter having been created by showCart; the menu
	 * only offers this entry while the cart has items.
	 */
	private void nukeWholeCart() {
		mCartData.nukeCartItems();
		mAdapter.deleteAllItems();
		prices = dbc.product.getRowsByIDs(mCartData.items_in_cart_ids);
		updatePriceTotal();
		showEmpty();
		OrderTemplateManager mManger = new OrderTemplateManager(dealsInput.getContext());
		mManger.resetCurrentOrder();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		try {
			// The checkout inputs exist only after onPopTab2 has run. Any exception here, such as
			// from those inputs not being bound yet, is printed and ends the save, including the
			// super call.
			outState.putInt("whichTabOpen", whichTabOpen);
			outState.putInt("city_id_chosen", city_id_chosen);
			outState.putInt("firm_id_chosen", firm_id_chosen);
			outState.putBoolean("firstFocusCatch", firstFocusCatch);
			outState.putBoolean("isCheckoutOpen", isCheckoutOpen);
			outState.putString("formDataSurname", et_last_name.getText()
					.toString());
			outState.putString("formDataTel", et_tel.getText().toString());
			outState.putString("formDataFirm", et_firm.getText().toString());
			outState.putString("formDataPos", et_pos.getText().toString());
			outState.putString("formDataEmail", et_email.getText().toString());

			outState.putBoolean("asyncGoing", asyncGoing);

			// Always call the superclass so it can save the view hierarchy
			// state
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back leaves checkout first and only exits the activity from the cart page. The back and
		// menu keys return false once handled, and other keys return true without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = false;
			if (isCheckoutOpen) {
				closeCheckout();
			} else {
				super.onBackPressed();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
			flag = false;
			// The hardware menu key opens the overflow submenu by its id, _MENU_. optionsMenu is
			// set only while the cart page is shown.
			optionsMenu.performIdentifierAction(_MENU_, 0);
		}

		return flag;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// The first action item shows the discounted total and the average discount, such as
		// "<total> | 10%". Since updatePriceTotal invalidates the menu, this text follows every
		// change.
		MenuItem info = menu.add(getTotalAmount(true) + " | " + getTotalDeal() + "%");
		info.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		getSupportMenuInflater().inflate(
				whichTabOpen == 0 ? R.menu.cart_1_no_items : R.menu.cart_2,
				menu);
		if (whichTabOpen == 0) {
			SubMenu subMenu = menu.addSubMenu(-1, _MENU_, 1, R.string.menu);
			subMenu.add(-1, _MY_ORDERS_, 1, R.string.cart1_menu_myorders);
			MenuItem subMenuItem = subMenu.getItem();

			subMenuItem.setIcon(R.drawable.ic_action_overflow);
			subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			// Clearing, saving and mailing are only offered when the cart has items; My orders is
			// always offered.
			if (!noCartItems) {
				subMenu.add(-1, _CLEAN_CART_, 1, R.string.cart1_menu_delete);
				subMenu.add(-1, _SAVE_ORDER_, 1, R.string.cart1_menu_save);
				subMenu.add(-1, _SEND_MAIL_, 1, R.string.cart1_menu_sendtome);
			}
			// Kept so the hardware menu key can open the submenu; it is only set while the cart
			// page menu is built.
			this.optionsMenu = menu;

		}
		return super.onCreateOptionsMenu(menu);
	}

	private String getTotalAmount(boolean deal) {
		return Utils.showPriceWithCurrency(deal ? totalPrice_deal : totalPrice);
	}

	private boolean checkRoundMethodExist() {
		boolean methodExists = false;
		// Tells whether DecimalFormat.setRoundingMode exists at runtime: on a platform without it,
		// the call throws NoSuchMethodError and the method returns false.
		try {
			DecimalFormat cool_format = new DecimalFormat("0.00");
			cool_format.setRoundingMode(RoundingMode.UP);
			methodExists = true;
		} catch (NoSuchMethodError e) {
		}
		return methodExists;
	}

	private String getTotalDeal() {
		Double averageDeal = 0.0;
		DecimalFormat cool_format = new DecimalFormat("0.00");

		// Computes the value-weighted average discount over the cart, not the mean of the
		// percents.
		if (mCartData.items_in_cart_deals != null) {
			Double sum = 0.0, sumWithDeals = 0.0;
			// Products missing from prices are skipped, so both sums cover only known products.
			for (int y = 0; y < mCartData.items_in_cart_ids.length; y++) {
				// A cart product that a price update dropped from the catalogue counts for nothing.
				if (getItemFromArr(mCartData.items_in_cart_ids[y]) == null) continue;
				sum +=  Utils.getSumForItem(
						getItemFromArr(mCartData.items_in_cart_ids[y]),
						mCartData.items_in_cart_quantity[y], 0.0);
				sumWithDeals += Utils.getSumForItem(
								getItemFromArr(mCartData.items_in_cart_ids[y]),
								mCartData.items_in_cart_quantity[y],
								mCartData.items_in_cart_deals[y]);
			}
			// Example: undiscounted sum 1000 and discounted sum 900 give (1000 - 900) / 1000 * 100
			// = 10, formatted as "10". If every product is skipped, sum stays 0 and the division
			// gives NaN.
			averageDeal = (sum - sumWithDeals) / sum * 100;
			// "#.##" drops trailing zeros, so 12.5 prints as "12.5". The no-deals branch uses
			// "0.00" and prints "0.00".
			return String.valueOf(new DecimalFormat("#.##").format(averageDeal));
		}
		return cool_format.format(averageDeal);
	}

	@SuppressLint("NewApi")
	private void updatePriceTotal() {
		// Both totals restart from zero and are rebuilt from prices on each call.
		totalPrice = 0;
		totalPrice_deal = 0;
		for (int i = 0; i < prices.size(); i++) {
			for (int y = 0; y < mCartData.items_in_cart_ids.length; y++) {
				// Matches each loaded product to its cart slot by id, so the quantity and deal
				// come from the same index of CartData's parallel arrays. items_in_cart_ids is
				// only read while prices has rows.
				if (mCartData.items_in_cart_ids[y] == prices.get(i).getID()) {
					totalPrice += prices.get(i).getPrice()
							* mCartData.items_in_cart_quantity[y];

					totalPrice_deal += Utils.getSumForItem(
									getItemFromArr(
											mCartData.items_in_cart_ids[y]),
									mCartData.items_in_cart_quantity[y],
									mCartData.items_in_cart_deals[y]);
				}
			}
		}
		// Rebuilds the action bar so the totals item and the tab's menu resource are current.
		invalidateOptionsMenu();

	}

	/**
	 * Both page switches recompute the totals, which also reloads the menu for the new
	 * whichTabOpen.
	 */
	private void openCheckout() {
		whichTabOpen = 1;
		isCheckoutOpen = true;
		mPager.setCurrentItem(1, true);
		updatePriceTotal();
	}

	private void closeCheckout() {
		whichTabOpen = 0;
		isCheckoutOpen = false;
		mPager.setCurrentItem(0, true);
		updatePriceTotal();
	}

	private void submitOrder() {

		OrderTemplateManager mManger = new OrderTemplateManager(getLayoutInflater().getContext());
		// Fills the save-name field with the current template's title, unless that title is null
		// or blank.
		if(mManger.getCurrentOrderTitle() != null) { 
			if(!mManger.getCurrentOrderTitle().trim().equals("")) {
				te_saveName.setText(mManger.getCurrentOrderTitle());
			}
		}
		// A request starts only when the form passes, no request is in flight and the device is
		// online. When a request is already running and the device is online, nothing happens.
		if (!checkIfFormFilledOut()) {
			Toast.makeText(CartAndCheckoutActivity.this, R.string.notAllFormsFilled,
					Toast.LENGTH_SHORT).show();
		} else if (!asyncGoing && HttpRequest.isOnline(CartAndCheckoutActivity.this)) {
			// Set before sending; errorInOrder clears it on failure.
			asyncGoing = true;
			Toast.makeText(CartAndCheckoutActivity.this, R.string.orderSubmitting,
					Toast.LENGTH_SHORT).show();
			_submitForm();
		} else if (!HttpRequest.isOnline(CartAndCheckoutActivity.this)){
			HttpRequest.showNoNetError(CartAndCheckoutActivity.this);
		}
	}

	private void _submitForm() {

		Map<String, String> data = new HashMap<String, String>();
		
		data.put("last_name", et_last_name.getText().toString());
		data.put("tel", et_tel.getText().toString());
		data.put("email", et_email.getText().toString());
		data.put("user_firm", et_firm.getText().toString());
		// Sends the selected city's text, while saveDataForm separately stores its position for
		// prefilling.
		data.put("city_name", dp_cities.getSelectedItem().toString());
		
		Log.e("", "yep: "+et_firm.getText());
		// The firm address chosen by populateFirmSpinner for the selected city.
		data.put("firm_email", shoosenEmail);

		// Position is optional and sent only when non-empty.
		if(et_pos.getText().length() > 0)
			data.put("pos", et_pos.getText().toString());



		// Reloaded here so the strings below follow the cart as it is now.
		prices = dbc.product.getRowsByIDs(mCartData.items_in_cart_ids);
		String s_1c = "";
		String s_art = "";
		String s_name = "";
		String s_quan = "";
		String s_deals = "";
		String s_price_1 = "";
		String s_price_1_deal = "";
		String s_price_all = "";
		String s_price_all_deal = "";

		// Each per-product field is a ';'-terminated list in prices order, so the i-th entries of
		// all lists describe the same product. For example, ids 5 and 9 give "5;9;".
		for (int i = 0; i < prices.size(); i++) {
			Product price = prices.get(i);
			s_1c += price.getID() + ";";
			s_art += price.getArticle() + ";";
			s_name += price.getTitle() + ";";
			int quan = mCartData.getQuantityOf(price.getID());
			Double deal = mCartData.getDealOf(price.getID());

			s_quan += quan + ";";
			s_deals += deal + ";";
			Double dd = price.getPrice();
			s_price_1 += dd + ";";
			// Per-unit discount amount truncated to an int: price 199.0 at 15 percent gives 199 *
			// 15 / 100 = 29.85, sent as 29.
			s_price_1_deal += ((int) ((dd * deal) / 100)) + ";";
			// Line total before discount, price times quantity, formatted by Utils.showPrice.
			s_price_all += Utils.showPrice(dd * quan) + ";";
			s_price_all_deal += Utils.showPrice(Utils.getSumForItem(price.getPrice(), quan, deal))
					+ ";";

		}

		data.put("1c", s_1c);
		data.put("s_art", s_art);
		data.put("s_name", s_name);
		data.put("s_quan", s_quan);
		data.put("s_deals", s_deals);
		data.put("s_price_1", s_price_1);
		data.put("s_price_1_deal", s_price_1_deal);
		data.put("s_price_all", s_price_all);
		data.put("s_price_all_deal", s_price_all_deal);
		DecimalFormat cool_format = new DecimalFormat("00.00");
		if (checkRoundMethodExist()) {
			cool_format.setRoundingMode(RoundingMode.UP);
		}

		data.put("average_deal", getTotalDeal());
		data.put("total_price_deal", getTotalAmount(true));
		data.put("total_price", getTotalAmount(false));

		// Stores the map, with the city position and firm added, as the prefill for the next
		// checkout before the request leaves.
		saveDataForm(data);

		new AsyncCartTask().execute(data);
	}

	private class AsyncCartTask extends AsyncTask<Map<String, String>, Integer, String> {
		@Override
		protected String doInBackground(Map<String, String>... data) {
			// Runs off the main thread and returns the raw reply body, which onPostExecute reads
			// on the main thread.
			return HttpRequest
					.post("https://shop.example/api/store/makeAnOrder.php")
					.form(data[0]).body();
		}

		@Override
		protected void onPostExecute(String result) {

			// On success the activity finishes; on failure errorInOrder clears asyncGoing so the
			// user can retry.
			if (determineIfSuc(result)) {
				orderSuccess();
			} else {
				errorInOrder();
			}
			super.onPostExecute(result);
		}

	}

	private boolean checkIfFormFilledOut() {

		boolean allFilledOut = true;

		for (int i = 0; i < req_et.length; i++) {

			// Checks every required field instead of stopping at the first, so all problems get
			// their titles marked at once. Each input's tag is its title TextView, set in
			// onPopTab2.
			if (req_et[i].getText().length() < 1) {
				Utils.setTitleColor((TextView)req_et[i].getTag(), true);
				allFilledOut = false;
			} else if (i == 2) {
				// the e-mail field must hold a valid address
				if (!Utils.checkIfValidEmail(req_et[i].getText().toString())) {
					Utils.setTitleColor((TextView)req_et[i].getTag(), true);
					allFilledOut = false;
				}
			}
		}
		
		// When saving as a template is ticked, a non-blank name is also required; this case is
		// only logged, with no title marked.
		if (cb_saveNeed.isChecked()) {
			String saveWithName = te_saveName.getText().toString().trim();
			if (saveWithName.length() < 1) {
				Log.e("", "Nooo: " + saveWithName);
				allFilledOut = false;
			}
		}

		return allFilledOut;
	}

	/**
	 * Serves the two fixed pages. Each time the pager instantiates a page, the matching onPopTab
	 * method binds the activity's fields to the new views.
	 */
	private class CartPagerAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {

		public CartPagerAdapter(Context c) {

		}

		public void onPageScrollStateChanged(int position) {
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onPageSelected(int pos) {
			abar.setSelectedNavigationItem(pos);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView((View) object);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public Parcelable saveState() {
			// Returns no state, so the pager keeps nothing; the activity's own bundle keys carry
			// the form and page.
			return null;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			LayoutInflater inflater = (LayoutInflater) collection.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup viewGroup = null;

			// Position 0 is the cart list, and any other position is the checkout form.
			switch (position) {
			case 0:
				viewGroup = (ViewGroup) inflater.inflate(R.layout.cart_tab_1,
						null);
				onPopTab1(viewGroup);
				break;
			default:
				viewGroup = (ViewGroup) inflater.inflate(R.layout.cart_tab_2,
						null);
				onPopTab2(viewGroup);
				break;
			}

			((ViewPager) collection).addView(viewGroup, 0);
			return viewGroup;
		}
	}

	private void showEmpty() {
		// Marks the cart as empty, which hides the cart actions after the next menu rebuild.
		noCartItems = true;
		con_nothing.setVisibility(View.VISIBLE);
		lv_cart_items.setVisibility(View.GONE);
	}

	private void showCart() {
		noCartItems = false;
		// When called before page 0 exists, for example from onActivityResult, views come from a
		// freshly inflated copy of the layout so the calls below have targets.
		if (con_nothing == null || lv_cart_items == null) {
			ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(
					CartAndCheckoutActivity.this)
					.inflate(R.layout.cart_tab_1, null);
			lv_cart_items = (ListView) viewGroup
					.findViewById(R.id.lv_cart_items);
			con_nothing = (ViewGroup) viewGroup.findViewById(R.id.con_nothing);
		}
		con_nothing.setVisibility(View.GONE);
		lv_cart_items.setVisibility(View.VISIBLE);

		// Reloads prices and totals before building the adapter, which gets its rows from the same
		// list.
		prices = dbc.product.getRowsByIDs(mCartData.items_in_cart_ids);
		updatePriceTotal();

		mAdapter = new CategoriesListAdapter(CartAndCheckoutActivity.this, -1,
				Utils.convertToItems(prices), mCartData);
		this.lv_cart_items.setAdapter(mAdapter);
		// The row position indexes into prices, the list the adapter rows were built from.
		this.lv_cart_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> av, View v, int pos,
					long id) {
				openedItemID = id;
				displayQuanPicker(prices.get(pos).getID());
			}
		});
		// A template chosen before the adapter existed is applied now, since useNewTemplate needs
		// mAdapter.
		if (template_saved_to_use != null) {
			useNewTemplate(template_saved_to_use);
			template_saved_to_use = null;
		}
	}

	private void displayQuanPicker(int product_id) {
		mCartData.getQuantityOf(product_id);

		showDialog(true,
				product_id,
				mCartData.getQuantityOf(product_id),
				mCartData.getDealOf(product_id));

	}

	private void showDialog(boolean newOrNot, int prod_id, int amount,
			double deal) {

		// The setText calls fire the TextWatchers, which price with openedItemID; onItemClick sets
		// it before opening the dialog. The cursor goes to the end of the quantity.
		quanInput.setText(amount + "");
		quanInput.setSelection(quanInput.getText().length());

		// A zero deal shows as "0" rather than "0.0".
		String s = deal == 0 ? "0" : ((Double) deal).toString();
		dealsInput.setText(s);

		Double sm = Utils.getSumForItem(
						getItemFromArr(prod_id),
						mCartData.getQuantityOf(prod_id), deal);
		sumView.setText(Utils.showPriceWithCurrency(sm));
		// The dialog's positive button adds to the cart through a yesListener bound to this
		// product id.
		ad = mCartData.getDialogBox(newOrNot,
				prod_id,
				amount,
				deal,
				new yesListener(prod_id),
				true);

		ad.show();

		// Forces the soft keyboard open so the quantity can be typed at once.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The checkout, mail and save actions are ignored while the cart is empty.
		if (item.getItemId() == R.id.menu_checkout && !noCartItems) {
			openCheckout();
		} else if (item.getItemId() == R.id.menu_next) {
			submitOrder();
		} else if (item.getItemId() == R.id.menu_back) {
			closeCheckout();
		} else if (item.getItemId() == _SEND_MAIL_ && !noCartItems) {
			sendMailToMe();
		} else if (item.getItemId() == _MY_ORDERS_) {
			openMyOrders();
		} else if (item.getItemId() == _SAVE_ORDER_ && !noCartItems) {
			saveOrderTemplate();
		}else if (item.getItemId() == _CLEAN_CART_) {
			nukeWholeCart();
		}
		return super.onOptionsItemSelected(item);
	}

	// work with alertdialog

	private void addToCart(int prod_id, int amount, double deal) {
		mCartData.addToCart(prod_id, amount, deal);
		// Marks the row as in the cart, hides the keyboard and refreshes the totals.
		mAdapter.setItemInCart(prod_id, true);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(quanInput.getWindowToken(), 0);
		updatePriceTotal();
	}

	// end work with alertdialog

	private void onPopTab1(ViewGroup viewGroup) {
		lv_cart_items = (ListView) viewGroup.findViewById(R.id.lv_cart_items);
		con_nothing = (ViewGroup) viewGroup.findViewById(R.id.con_nothing);

		// A null id array from CartData means the cart is empty.
		if (mCartData.items_in_cart_ids == null) {
			showEmpty();
		} else {
			showCart();
		}

	}

	private void onPopTab2(ViewGroup viewGroup) {
		dp_cities = (Spinner) viewGroup.findViewById(R.id.dp_cities);
	
		tv_last_name = (TextView) viewGroup
				.findViewById(R.id.tv_last_name);
		tv_tel = (TextView) viewGroup
				.findViewById(R.id.tv_tel);
		tv_firm = (TextView) viewGroup
				.findViewById(R.id.tv_firm);
		tv_pos = (TextView) viewGroup
				.findViewById(R.id.tv_pos);
		tv_email = (TextView) viewGroup
				.findViewById(R.id.tv_email);
		
		
		et_last_name = (EditText) viewGroup
				.findViewById(R.id.et_last_name);
		et_tel = (EditText) viewGroup
				.findViewById(R.id.et_tel);
		et_firm = (EditText) viewGroup
				.findViewById(R.id.et_firm);
		et_pos = (EditText) viewGroup.findViewById(R.id.et_pos);
		et_email = (EditText) viewGroup
				.findViewById(R.id.et_email);
		
		cb_saveNeed = (CheckBox) viewGroup
				.findViewById(R.id.saveOrNot);
		te_saveName = (EditText) viewGroup
				.findViewById(R.id.nameForSaving);
		tv_saveName = (TextView) viewGroup
				.findViewById(R.id.newOrderTitle);

		// Each input's tag is its title, so validation code can find which title to mark from the
		// input alone.
		et_last_name.setTag(tv_last_name);
		et_tel.setTag(tv_tel);
		et_firm.setTag(tv_firm);
		et_email.setTag(tv_email);

		// These eight views start disabled and are enabled by the city spinner when a city other
		// than position 0 is picked.
		lowerForm = new View[8];

		lowerForm[0] = tv_last_name;
		lowerForm[1] = tv_tel;
		lowerForm[2] = tv_pos;
		lowerForm[3] = tv_email;

		lowerForm[4] = et_last_name;
		lowerForm[5] = et_tel;
		lowerForm[6] = et_pos;
		lowerForm[7] = et_email;
		
		// The order here matters: checkIfFormFilledOut treats index 2 as the e-mail.
		req_et[0] = et_last_name;
		req_et[1] = et_tel;
		req_et[2] = et_email;

		for (int i = 0; i < lowerForm.length; i++) {
			setViewEnabled(lowerForm[i], false);
		}

		// Clears the marking on the three required titles: last name, telephone and e-mail.
		Utils.setTitleColor((TextView)lowerForm[0], false);
		Utils.setTitleColor((TextView)lowerForm[1], false);
		Utils.setTitleColor((TextView)lowerForm[3], false);

		// Focus listeners go on the three required inputs only.
		lowerForm[4].setOnFocusChangeListener(this);
		lowerForm[5].setOnFocusChangeListener(this);
		lowerForm[7].setOnFocusChangeListener(this);
		

		cityAdapter
				.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		dp_cities.setAdapter(cityAdapter);
		dp_cities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				// Position 0 clears the city choice; any other position looks up that city's firm
				// address. Either way, the lower form follows whether a city is chosen.
				if (pos == 0)
					unpopulateFirmSpinner();
				else {
					populateFirmSpinner(pos);
				}
				for (int i = 0; i < lowerForm.length; i++) {
					setViewEnabled(lowerForm[i], pos != 0);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		// Restores the saved city and field text after the listener is set.
		if(city_id_chosen > -1) {
			dp_cities.setSelection(city_id_chosen);
		}
		if (et_last_name != null) {
			et_last_name.setText(formDataSurname);
		}
		if (et_tel != null) {
			et_tel.setText(formDataTel);
		}
		if (et_firm != null) {
			et_firm.setText(formDataFirm);
		}
		if (et_pos != null) {
			et_pos.setText(formDataPos);
		}
		if (et_email != null) {
			et_email.setText(formDataEmail);
		}
		// Prefills from the last submitted form, but only when no city was restored.
		fillFormWithData();
		OrderTemplateManager mManger = new OrderTemplateManager(getLayoutInflater().getContext());
		// The save-name field starts with the current template's title.
		te_saveName.setText(mManger.getCurrentOrderTitle());
	}

	public void onFocusChange(View v, boolean hasFocus) {
		
		// The first focus event is ignored, so the initial focus does not mark an untouched field.
		if(!firstFocusCatch)
			firstFocusCatch = true;
		else {
			// On leaving a field, its title is marked when the e-mail is invalid or another
			// required field is empty, and unmarked otherwise.
			if (!hasFocus) {
				EditText et = (EditText) v;
				TextView tv = (TextView) et.getTag();
				if (et.getId() == R.id.et_email) {
					Utils.setTitleColor(tv, 
							!Utils.checkIfValidEmail(et.getText().toString()));
				} else {
					Utils.setTitleColor(tv, 
							et.getText().length() >= 1 ? false : true);
				}
			}
		}
	}
	String shoosenEmail;
	private void populateFirmSpinner(int pos) {
		city_id_chosen = pos;
		Resources res = getResources();
		// Looks up the city's firm address by resource name: position 3 uses the string
		// "emails_3". getIdentifier returns 0 for a missing name, and getString(0) then throws
		// Resources.NotFoundException.
		int emails_id = res.getIdentifier("emails_" + pos, "string", "com.jalsario.aster");

		shoosenEmail = res.getString(emails_id);
		
	}

	private void unpopulateFirmSpinner() {
		// Forgets the city so fillFormWithData may prefill again.
		city_id_chosen = -1;

		for (int i = 0; i < lowerForm.length; i++) {
			setViewEnabled(lowerForm[i], false);
		}
	}

	// stupid method for enable/disables views

	private void setViewEnabled(View v, boolean b) {

		// Acts only when the state changes, so repeated calls do not restart the animation.
		if (v.isEnabled() != b) {
			v.setEnabled(b);
			Float f1 = 0.99f, f2 = 0.11f;
			if (b) {
				f1 = 0.11f;
				f2 = 0.99f;
			}
			// A zero-length alpha animation kept after it ends sets the view's look at once: 0.11
			// opacity when disabled, 0.99 when enabled.
			AlphaAnimation aa = new AlphaAnimation(f1, f2);
			aa.setDuration(0);
			aa.setFillAfter(true);
			v.startAnimation(aa);
		}
	}

	private String formDataName;
	private String formDataSurname;
	private String formDataTel;
	private String formDataFirm;
	private String formDataPos;
	private String formDataEmail;



	private Product getItemFromArr(long id) {
		// Loads prices lazily on first use, then searches linearly by id; returns null when no row
		// has that id.
		if (prices == null){
			prices = dbc.product
					.getRowsByIDs(mCartData.items_in_cart_ids);
		}
		for (int i = 0; i < prices.size(); i++) {
			if (prices.get(i).getID() == id) {
				return prices.get(i);
			}
		}
		return null;
	}

	public static boolean determineIfSuc(String res) {
		boolean success = false;
		try {
			// Success needs a JSON object whose "status" is exactly "go"; an unparsable reply or
			// any other status gives false.
			JSONObject jo = new JSONObject(res);
			if (!jo.isNull("status"))
				if (jo.getString("status").equals("go"))
					success = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}

	private void errorInOrder() {
		// Clears the in-flight flag so another request can start.
		asyncGoing = false;
		Toast.makeText(CartAndCheckoutActivity.this, R.string.errorInOrder,
				Toast.LENGTH_SHORT).show();
	}
	private void saveOrderToStorage(Boolean to) {
		OrderTemplateManager mManger = new OrderTemplateManager(getLayoutInflater().getContext());
		// true saves from the checkout form, false from the mail dialog
		if ((to ? cb_saveNeed : cb_mailSaveNeed).isChecked()) {
			// true reads the checkout form's save widgets and false the mail dialog's. A name that
			// differs, ignoring case, from the current template's title resets the current order
			// first.
			String name = (to ? te_saveName : te_mailSaveName).getText().toString().trim();
			if(!name.equalsIgnoreCase(mManger.getCurrentOrderTitle())) {
				mManger.resetCurrentOrder();
			}
			try {
				// Saves with the discounted total and the firm address for the chosen city.
				mManger.addOrderTemplate(mCartData, getTotalAmount(true), name, shoosenEmail);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private void orderSuccess() {
		OrderTemplateManager mManger = new OrderTemplateManager(getLayoutInflater().getContext());
		// Saves the template if asked, then clears the cart and the current order and finishes.
		// asyncGoing stays set as the activity closes.
		saveOrderToStorage(true);
		Toast.makeText(CartAndCheckoutActivity.this, R.string.orderSuccess,
				Toast.LENGTH_SHORT).show();
		mCartData.nukeCartItems();
		mManger.resetCurrentOrder();
		finish();
	}
	private void orderToSelfSuccess() {
		Toast.makeText(CartAndCheckoutActivity.this, R.string.orderSuccess,
				Toast.LENGTH_SHORT).show();
	}
	JSONObject jsonData;
	private void saveDataForm(Map<String, String> data) {
		Log.e("", "Begin saving...");
		// Adds the city's spinner position and the firm text, which fillFormWithData reads back as
		// "city" and "firmUser".
		data.put("city", String.valueOf(dp_cities.getSelectedItemPosition()));
		data.put("firmUser", String.valueOf(et_firm.getText().toString()));
		JSONObject json = new JSONObject();
		try {
			// Every map entry, product strings included, goes into the stored JSON.
			for (Map.Entry<String, String> entry : data.entrySet()) {

					json.put(entry.getKey(), entry.getValue());
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(this);

		// commit writes synchronously, so the prefill is stored before the request starts.
		prefs.edit().putString(dataInForm, json.toString()).commit();
		Log.e("", "Successed stored: "+dataInForm);

	}
	private void fillFormWithData() {
		Log.e("", "Sup city: "+city_id_chosen);
		// A chosen city means the state was restored, so those values are kept.
		if(city_id_chosen > -1)
			return;
		
		// The stored form is parsed once and cached in jsonData.
		if(jsonData == null) {
			SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(this);
			String jsonStr = prefs.getString(dataInForm, null);
			if(jsonStr == null)
				return;
			try {
				jsonData = new JSONObject(jsonStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		try {
			// Fields are filled only when the stored form has a city; absent keys become empty
			// text.
			if (!jsonData.isNull("city")) {
				dp_cities.setSelection(jsonData.getInt("city"));
				et_last_name.setText(!jsonData.isNull("last_name") ? jsonData.getString("last_name") : "");
				et_pos.setText(!jsonData.isNull("pos") ? jsonData.getString("pos") : "");
				et_firm.setText(!jsonData.isNull("firmUser") ? jsonData.getString("firmUser") : "");
				et_tel.setText(!jsonData.isNull("tel") ? jsonData.getString("tel") : "");
				et_email.setText(!jsonData.isNull("email") ? jsonData.getString("email") : "");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	private void sendMailToMe() {
		ViewGroup alert_mail = (ViewGroup) getLayoutInflater().inflate(
				R.layout.alert_email, null);
		et_mailInput = (EditText) alert_mail
				.findViewById(R.id.emailAddress);
		cb_mailSaveNeed = (CheckBox) alert_mail
				.findViewById(R.id.saveOrNot);
		te_mailSaveName = (EditText) alert_mail
				.findViewById(R.id.nameForSaving);
		OrderTemplateManager mManger = new OrderTemplateManager(getLayoutInflater().getContext());
		te_mailSaveName.setText(mManger.getCurrentOrderTitle());

		// The positive button gets its listener in onShow, which replaces the dialog's own click
		// handling, so a failed check keeps the dialog open.
		ad_mail = new AlertDialog.Builder(this)
				.setPositiveButton(R.string.send, null)
				.setNegativeButton(R.string.cancel, null).create();

		ad_mail.setOnShowListener(new DialogInterface.OnShowListener() {

			public void onShow(DialogInterface dialog) {

				Button b = ad_mail.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {

						if (Utils.checkIfValidEmail(et_mailInput
								.getText().toString())) {
							
							
							// Checks run in order: address format, save name if saving is ticked,
							// then network. The template is saved before the network check.
							if (cb_mailSaveNeed.isChecked()) {
								String saveWithName = te_mailSaveName.getText().toString().trim();
								if (saveWithName.length() < 1) {  
									Toast.makeText(view.getContext(),
											R.string.wrongNameForSave,
											Toast.LENGTH_LONG).show();
									return;
								}
								saveOrderToStorage(false);
							}
							// asyncGoing is set here only when nothing is running and the device
							// is online; when offline, the click stops with a network error.
							if (!asyncGoing && HttpRequest.isOnline(view.getContext())) {
								asyncGoing = true;
							} else {
								if (!HttpRequest.isOnline(view.getContext())) {
									HttpRequest.showNoNetError(view.getContext());
									return;
								}
							}

							Map<String, String> data = new HashMap<String, String>();

							String s_1c = "";
							String s_art = "";
							String s_name = "";
							String s_quan = "";
							String s_deals = "";
							String s_price_1 = "";
							String s_price_1_deal = "";
							String s_price_all = "";
							String s_price_all_deal = "";
							
							// Builds the same per-product lists as _submitForm from prices as
							// currently loaded, plus totals and the target address, without the
							// contact fields.
							for (int i = 0; i < prices.size(); i++) {
								Product price = prices.get(i);
								s_1c += price.getID() + ";";
								s_art += price.getArticle() + ";";
								s_name += price.getTitle() + ";";
								int quan = mCartData.getQuantityOf(price.getID());
								Double deal = mCartData.getDealOf(price.getID());
								
								s_quan += quan + ";";
								s_deals += deal + ";";
								Double dd = price.getPrice();
								s_price_1 += dd + ";";
								s_price_1_deal += ((int)((dd * deal) / 100)) + ";";
								s_price_all += Utils.showPrice(dd * quan) + ";";
								s_price_all_deal += Utils.showPrice(Utils.getSumForItem(price.getPrice(), quan, deal))
										+ ";";
							}
							
							data.put("1c", s_1c);
							data.put("s_art", s_art);
							data.put("s_name", s_name);
							data.put("s_quan", s_quan);
							data.put("s_deals", s_deals);
							data.put("s_price_1", s_price_1);
							data.put("s_price_1_deal", s_price_1_deal);
							data.put("s_price_all", s_price_all);
							data.put("s_price_all_deal", s_price_all_deal);

							DecimalFormat cool_format = new DecimalFormat(
									"00.00");
							if (checkRoundMethodExist()) {
								cool_format
										.setRoundingMode(RoundingMode.UP);
							}

							data.put("average_deal", getTotalDeal());
							data.put("total_price_deal", getTotalAmount(true));
							data.put("total_price", getTotalAmount(false));

							data.put("email", et_mailInput
									.getText().toString());
							new AsyncMailTask().execute(data);

							Log.e("", s_price_1+" |==========| "+s_price_1_deal+" |==========| "+s_price_all+" |==========| "+s_price_all_deal);

							// The dialog closes with a success toast right away; AsyncMailTask
							// later reports the server's answer.
							ad_mail.dismiss();
							Toast.makeText(view.getContext(), R.string.successMail,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(view.getContext(), R.string.wrongEmail,
									Toast.LENGTH_SHORT).show();

						}
					}
				});

			}
		});

		ad_mail.setView(alert_mail);
		ad_mail.show();

	}

	private class AsyncMailTask extends AsyncTask<Map<String, String>, Integer, String> {
		@Override
		protected String doInBackground(Map<String, String>... data) {
			return HttpRequest
					.post("https://shop.example/api/store/sendMailToMe.php")
					.form(data[0]).body();
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("i", "the response from mail-form was "+result);
			
			// Cleared on either outcome so another request can start.
			asyncGoing = false;
			if (determineIfSuc(result)) {
				orderToSelfSuccess();
			} else {
				errorInOrder();
			}

			super.onPostExecute(result);
		}

	}

	private void openMyOrders() {
		Intent i = new Intent(CartAndCheckoutActivity.this,
				MyOrdersActivity.class);
		// MyOrdersActivity answers in onActivityResult.
		startActivityForResult(i, NEW_ORDER);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Compares the result code, not the request code, with NEW_ORDER; a template choice
		// carries a "template_id" extra.
		if (resultCode == NEW_ORDER) {
			Bundle b = data.getExtras();
			// Applied at once when the list adapter exists, otherwise kept for showCart. showCart
			// then rebuilds the list from the updated cart.
			if (mAdapter != null) {
				useNewTemplate(b.getInt("template_id"));
			} else {
				template_saved_to_use = b.getInt("template_id");
			}
			showCart();
			invalidateOptionsMenu();
		}
	}

	private void useNewTemplate(int template_id) {
		// Loads the template and replaces the cart's contents with it, then reloads prices, the
		// list rows and the totals. It needs mAdapter.
		MyOrdersActivity.OrderHolder order = new OrderTemplateManager(this).getOrder(template_id,
				true);
		mCartData.updateCart(order);
		prices = dbc.product.getRowsByIDs(mCartData.items_in_cart_ids);
		mAdapter.update(Utils.convertToItems(prices));
		updatePriceTotal();

	}

	private void saveOrderTemplate() {
		ViewGroup alert_new_order = (ViewGroup) getLayoutInflater().inflate(
				R.layout.alert_new_order, null);
		et_orderTitle = (EditText) alert_new_order
				.findViewById(R.id.orderTitle);
		final OrderTemplateManager mManger = new OrderTemplateManager(getLayoutInflater().getContext());
		et_orderTitle
		.setText(mManger.getCurrentOrderTitle());

		// The same onShow pattern as the mail dialog keeps this dialog open while the title is
		// empty.
		ad_new_order = new AlertDialog.Builder(this)
				.setPositiveButton(R.string.save_to_orders, null)
				.setNegativeButton(R.string.cancel, null).create();

		ad_new_order.setOnShowListener(new DialogInterface.OnShowListener() {

			public void onShow(DialogInterface dialog) {
				Button b = ad_new_order.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						// Any non-empty title is accepted, untrimmed. The template is saved with
						// the discounted total and no firm address, without resetting the current
						// order.
						if (et_orderTitle.getText().length() < 1) {
							Toast.makeText(view.getContext(),
									R.string.wrongLength,
									Toast.LENGTH_SHORT).show();
						} else {
							ad_new_order.dismiss();
							try {
								mManger.addOrderTemplate(mCartData,
										getTotalAmount(true), et_orderTitle
												.getText().toString(), null);
								Toast.makeText(view.getContext(),
										R.string.order_saved, Toast.LENGTH_SHORT)
										.show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});

		ad_new_order.setView(alert_new_order);
		ad_new_order.show();
	}
	
	// start inner class

	class yesListener implements DialogInterface.OnClickListener {

		int prod_id;

		yesListener(int prod_id) {
			this.prod_id = prod_id;
		}

		public void onClick(DialogInterface dialog, int whichButton) {

			// Only the positive button changes the cart; every button hides the keyboard.
			if (whichButton == DialogInterface.BUTTON_POSITIVE) {

				String dealStr = dealsInput.getEditableText().toString();
				double deal;
				// An empty discount counts as 0.
				if(dealStr.equals(""))
					deal = 0;
				else
					deal = Double.parseDouble(dealStr);
				
					
				String qtyStr = quanInput.getEditableText().toString();
				int qty;
				// An empty quantity adds 1 here, while the sum preview counts it as 0.
				if(qtyStr.equals(""))
					qty = 1;
				else
					qty = Integer.parseInt(qtyStr);
				
				addToCart(prod_id, qty, deal);
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(quanInput.getWindowToken(), 0);

		}

	}

}
