/*
 * Serializable value object for one news or deal entry: a title, a short description, the full
 * HTML text that NewsFragment displays, an optional date and a deal flag.
 */
package com.jalsario.aster.model;

import java.io.Serializable;
import java.util.Date;

public class News implements Serializable {
	private String title, description, text;
	private Date date;
	private boolean deal = false;
	
	/**
	 * This constructor leaves date null, so callers of getDate must handle null.
	 */
	public News (String title, String description, String text, boolean deal) {
		super();
		this.text = text;
		this.description = description;
		this.title = title;
		this.deal = deal;
	}
	
	public News (String title, String description, Date date, String text, boolean deal) {
		super();
		this.text = text;
		this.description = description;
		this.date = date;
		this.title = title;
		this.deal = deal;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getDescription() {
		return description;
	}
	
	public Date getDate() {
		return date;
	}
	
	public String getText() {
		return text;
	}
	
	public boolean isDeal() {
		return deal;
	}
}
