/*
 * Serializable catalog item with id, article, title, double price, category and availability. It
 * marks itself as a product through ItemInterface so it can sit in lists beside categories.
 * Availability in four cities is kept in a fixed boolean array, and the four city getters read its
 * indices 0 to 3. The inCart flag is the only field with a setter.
 */
package com.jalsario.aster.model;

import java.io.Serializable;

public class Product implements Serializable, ItemInterface  {
	private long id;
	private String article, title;
	private double price;
	private int category;
	private Boolean avaliable;
	private boolean inCart = false;
	/**
	 * Always has length four. All entries stay false when the first constructor is used or cities
	 * is null.
	 */
	private boolean[] avaliableInCities = new boolean[4];
	
	public Product (long id, int category, String article, String title, double price, Boolean avaliable) {
		this.id = id;
		this.article = article;
		this.title = title;
		this.price = price;
		this.category = category;
		this.avaliable = avaliable;
	}
	
	public Product (long id, int category, String article, String title, double price, Boolean avaliable, boolean[] cities) {
		this.id = id;
		this.article = article;
		this.title = title;
		this.price = price;
		this.category = category;
		this.avaliable = avaliable;
		// Only the first four entries are copied, so an array shorter than four throws
		// ArrayIndexOutOfBoundsException.
		if (cities != null) {
			this.avaliableInCities[0] = cities[0];
			this.avaliableInCities[1] = cities[1];
			this.avaliableInCities[2] = cities[2];
			this.avaliableInCities[3] = cities[3];
		}
	}
	
	@Override
	public int getID() {
		// Narrowing the long id to int drops its high bits for large ids.
		return (int)id;
	}
	
	public String getArticle() {
		return article;
	}

	@Override
	public String getTitle() {
		return title;
	}
	
	public double getPrice() {
		return price;
	}
	
	public int getCategory() {
		return category;
	}
	
	public Boolean getAvaliable() {
		return avaliable;
	}
	
	@Override
	public boolean isProduct() {
		return true;
	}
	
	public boolean getInCart() {
		return inCart;
	}
	
	public void setInCart(boolean b) {
		inCart = b;
	}
	
	public boolean getAvaliableInHarkiv(){
		return this.avaliableInCities[0];
	}
	
	public boolean getAvaliableInDoneck(){
		return this.avaliableInCities[1];
	}
	
	public boolean getAvaliableInDnepr(){
		return this.avaliableInCities[2];
	}
	
	public boolean getAvaliableInKrym(){
		return this.avaliableInCities[3]; 
	}
	
	/**
	 * Returns the internal array itself, so writes through it change this product's flags.
	 */
	public boolean[] getAvaliableInCities(){
		return this.avaliableInCities;
	}
	
}
