/*
 * Pairs a coin amount with its price, both kept as text.
 */
package com.nornevik.android;

public class ItemInApp {
		public String coins;
		public String price;
		
		public ItemInApp(String coins, String price)
		{
			this.coins = coins;
			this.price = price;
		}
}
