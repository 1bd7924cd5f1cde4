/*
 * Common view of categories and products: id, title, and the flag that tells them apart.
 */
package com.jalsario.aster.model;

public interface ItemInterface {
	public int getID();
	public String getTitle();
	public boolean isProduct();
}
