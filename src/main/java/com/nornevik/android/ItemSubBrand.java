/*
 * Pairs a numeric brand id with its display name, set once.
 */
package com.nornevik.android;

public class ItemSubBrand {
		public int id;
		public String brand_name;
		
		public ItemSubBrand(int id, String brand_name)
		{
			this.id = id;
			this.brand_name = brand_name;
		}
}
