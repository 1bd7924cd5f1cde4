/*
 * Static helpers for the app: fixed strings for paths and currency, price formatting, discounted
 * line totals, email and numeric-range input checks, text highlighting, today's date and the list
 * of cities a product is sold in.
 */
package com.jalsario.aster.bones;

import android.content.Context;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;
import android.widget.TextView;

import com.jalsario.aster.R;
import com.jalsario.aster.model.ItemInterface;
import com.jalsario.aster.model.Product;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class Utils {
	
	public static String getPdfPath() {
		return "/Aster";
	}
	
	public static String getPdfURL() {
		return "http://catalog.example/app/pdf/";
	}
	
	/**
	 * Both type lookups ignore their argument and return a constant.
	 */
	public static String getProductPiece(int type) {
		return "шт";
	}
	
	public static String getProductType(int type) {
		return "Normal";
	}

	public static String getCurrency() {
		return "грн.";
	}
	
	public static String showPriceWithCurrency(double price) {
		return showPrice(price) + " " + getCurrency();
	}
	
	public static String showPrice(double price) {
		// Negative prices show as 0. DecimalFormat uses the default locale, so 12.5 becomes
		// "12.50" or "12,50" depending on its decimal separator.
		double oldPrice = (price >0) ? price : 0;
		
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(oldPrice);
	}

	public static double calculateSum (Product product, int qty, double deal) {
		return calculateSum(product.getPrice(), qty, deal);
	}
	/**
	 * deal is a percentage and a qty of -1 counts as one unit: price 200, deal 10 and qty 3 give
	 * (200 - 20) * 3 = 540. getSumForItem uses the same formula.
	 */
	public static double calculateSum (double price, int qty, double deal) {
		return ((price - price * deal/100)*((qty == -1)? 1 : qty));
	}

	public static double getSumForItem(double price, int qty, double deal) {
		return (price-((price*deal)/100))*((qty == -1)? 1 : qty);
	}

	public static double getSumForItem(Product p, int qty, double deal) {
		return getSumForItem(p.getPrice(), qty, deal);
	}

	
	public static ArrayList<ItemInterface> convertToItems(ArrayList<Product> products) {
		// A new list is needed because an ArrayList<Product> is not an ArrayList<ItemInterface>,
		// even though each Product is one.
		ArrayList<ItemInterface> arr = new ArrayList<ItemInterface>();
		for (Product p : products) {
			arr.add(p);
		}
		return arr;
	}
	
	public static boolean checkIfValidEmail(String emailString) {
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		return pattern.matcher(emailString).matches();
	}
	
	/**
	 * With wholeWord the whole text turns bold red; otherwise it is all bold with only the last
	 * character red, so "Name*" shows a red "*". An empty text throws in that branch because
	 * substring gets end -1.
	 */
	public static void setTitleColor(TextView tv, boolean wholeWord) {
		String s = tv.getText().toString();
		if (wholeWord) {
		    tv.setText(Html.fromHtml("<b>" + "<font color=red>"+s+"</font>" + "</b>"));
		}
		else {
			String s1 = s.substring(0,s.length()-1),
				   s2 = s.substring(s.length()-1);
		    tv.setText(Html.fromHtml("<b>" +s1 + "<font color=red>"+s2+"</font>" + "</b>"));
		}
	}
	
	public static class InputFilterMinMax implements InputFilter {
		private double min, max;
        public InputFilterMinMax(double min, double max) {
            this.min = min;
            this.max = max;
        }     
        public InputFilterMinMax(String min, String max) {
            this.min = Double.parseDouble(min);
            this.max = Double.parseDouble(max);
        }
        /**
         * Returning null keeps the edit and "" rejects it. An edit is kept only if the resulting
         * text parses as a number within the bounds, which may be given in either order. With
         * 0..100, typing 0 after "5" keeps "50", another 0 is refused, and clearing the field is
         * refused because "" does not parse.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The text as it will read once the edit replaces dest's dstart..dend
                double input = Double.parseDouble(dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) { }     
            return "";
        }
        private boolean isInRange(double a, double b, double c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a; 
        }
	}
	
	public static long getCurrentDateInMillis() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The deprecated Date constructor takes years since 1900 and a zero-based month, which
		// matches Calendar.MONTH. The result is local midnight of today.
		Date date = new Date(year - 1900, month, day);
		return date.getTime();
	}
	
	public static String getAvaliableCities(Product p, Context c) {
		String cities = "";
		String[] citiesNames  = c.getResources().getStringArray(R.array.cities);
		boolean[] avaliableInCities = p.getAvaliableInCities();
		
		// The cities array has one extra leading entry, so flag i names citiesNames[i + 1], and
		// any other size yields "". Flags {true,false,true,false} with five names give names 1 and
		// 3 on separate lines.
		if (avaliableInCities == null 
			|| citiesNames == null 
			|| (avaliableInCities.length+1) != citiesNames.length
		   ) {
			return cities;
		}

		for (int i = 0; i < avaliableInCities.length; i++ ) {
			if (avaliableInCities[i]) {
				cities += cities.equals("") ? "" : System.getProperty ("line.separator") ;
				cities += citiesNames[i+1];
			}
		}
		return cities;
	}
	
}
