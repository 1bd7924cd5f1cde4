/*
 * Serializable price-list row. It keeps the price as an int in hundredths and formats it through
 * getDisplayPrice, and Utils turns the piece code into text. The inCart flag is the only field
 * with a setter.
 */
package com.jalsario.aster.model;

import com.jalsario.aster.bones.Utils;

import java.io.Serializable;

public class Price implements Serializable  {
	private long id;
	private String article;
	private String title;
	/**
	 * Stored in whole hundredths, for example 1250 for 12.5.
	 */
	private int price;
	private int piece;
	private int category;
	private int type;
	/**
	 * Boxed, so it can be null as well as true or false.
	 */
	private Boolean avaliable;
	private boolean inCart = false;
	
	public Price (long id, int category, String article, String title, int price, int piece, int type, Boolean avaliable) {
		this.id = id;
		this.article = article;
		this.title = title;
		this.price = price;
		this.piece = piece;
		this.category = category;
		this.type = type;
		this.avaliable = avaliable;
	}
	
	public int getID() {
		// The long id is narrowed to int.
		return (int)id;
	}
	
	public String getArticle() {
		return article;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getPrice() {
		return price;
	}
	
	public String getPiece() {
		return Utils.getProductPiece(piece);
	}
	
	public int getType() {
		return type;
	}
	
	public int getCategory() {
		return category;
	}
	
	public Boolean getAvaliable() {
		return avaliable;
	}
	
	public boolean getInCart() {
		return inCart;
	}
	
	public void setInCart(boolean b) {
		inCart = b;
	}
	
	public String getDisplayPrice() {
		// Dividing by 100.0 turns 1250 into "12.5" and 1200 into "12.0". It is not formatted to
		// two places.
		return String.valueOf(price/100.0);
	}
}
