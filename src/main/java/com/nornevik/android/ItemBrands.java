/*
 * Holds one brand's numeric id, its name and the list of its sub-brands.
 */
package com.nornevik.android;

import java.util.ArrayList;

public class ItemBrands {
	public int id;
	public String brand_name;
	public ArrayList<ItemSubBrand> listSubTypes = new ArrayList<ItemSubBrand>();

	public ItemBrands(int id,String brand_name,ArrayList<ItemSubBrand> listSubTypes) 
	{
		this.id = id;
		this.brand_name = brand_name;
		this.listSubTypes = listSubTypes;
	}
}
