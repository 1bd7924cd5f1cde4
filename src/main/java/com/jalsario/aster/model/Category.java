/*
 * Holds a category's id, title and parent id and reports itself as not a product through
 * ItemInterface, so it can share item lists with products. It is Serializable like the other model
 * classes.
 */
package com.jalsario.aster.model;

import java.io.Serializable;

public class Category implements Serializable, ItemInterface {
	private long id;
	private String title;
	private int parent_id;
	
	public Category (long id, String title, int parent_id) {
		super();
		this.id = id;
		this.title = title;
		this.parent_id = parent_id;
	}
	
	@Override
	public int getID() {
		// Narrowing the long id to int drops its high bits for ids beyond the int range.
		return (int)id;
	}

	@Override
	public String getTitle() {
		return title;
	}
	
	public int getParentID() {
		return parent_id;
	}
	
	public void setID(long id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setParentID(int id) {
		this.parent_id = id;
	}
	
	public void getChildCategories() {
		
	}

	@Override
	public boolean isProduct() {
		return false;
	}
}
