/*
 * Holds one wallpaper record: an id, a name, image URLs for several device sizes, the required
 * coins and a link. All fields are public and set once by the constructor, and the coin count
 * stays a string.
 */
package com.nornevik.android;

public class ItemWallpaper {
		public int id;
		public String wallpaper_name;
		public String thumb_ipad_master_image;
		public String master_ipad_image;
		public String master_iphone_image;
		public String master_image;
		public String require_coins;
		public String kof_link;
		
		public ItemWallpaper(int id,
		String wallpaper_name,
		String thumb_ipad_master_image,
		String master_ipad_image,
		String master_iphone_image,
		String master_image,
		String require_coins,
		String kof_link)
		{
			
			this.id = id;
			this.wallpaper_name = wallpaper_name;
			this.thumb_ipad_master_image = thumb_ipad_master_image;
			this.master_ipad_image = master_ipad_image;
			this.master_iphone_image = master_iphone_image;
			this.master_image = master_image;
			this.require_coins = require_coins;
			this.kof_link = kof_link;
			
		}

}
