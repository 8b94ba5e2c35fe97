/*
 * Holds one shoe listing as public fields set once by the constructor. Dates, price and the buy
 * flags stay as server strings, and the image list is stored as passed.
 */
package com.nornevik.android;

import java.util.ArrayList;

public class ItemShoes {
		public int id;
		public String title;
		public String style;
		public String thumb_ipad_master_image;
		public String master_ipad_image;
		public String master_image;
		public String type;
		public String description;
		public String event_date;
		public String price;
		public ArrayList<String> listImages;
		public String kof_link;
		public String kxf_link;
		public String created_on;
		public String updated_on;
		
		public String is_ads;
		public String is_external;
		public String kixify_buy;
		public String ebay_buy;
		public String show_buy;
		
  		/**
  		 * The parameter order differs from the field order: kof_link and kxf_link come before
  		 * listImages here. Positional arguments must follow this constructor's list, not the field
  		 * list.
  		 */
  		public ItemShoes(int id,
		String title,
		String style,
		String thumb_ipad_master_image,
		String master_ipad_image,
		String master_image,
		String type,
		String description,
		String event_date,
		String price,
		String kof_link,
		String kxf_link,
		ArrayList<String> listImages,
		String created_on,
		String updated_on,
		
		String is_ads,
		String is_external,
		String kixify_buy,
		String ebay_buy,
		String show_buy)
		{
			
			this.id = id;
			this.title = title;
			this.style = style;
			this.thumb_ipad_master_image = thumb_ipad_master_image;
			this.master_ipad_image = master_ipad_image;
			this.master_image = master_image;
			this.type = type;
			this.description = description;
			this.event_date = event_date;
			this.price = price;
			this.kof_link = kof_link;
			this.kxf_link = kxf_link;
			this.listImages = listImages;
			this.created_on=created_on;
			this.updated_on=updated_on;
			
			this.is_ads=is_ads;
			this.is_external=is_external;
			this.kixify_buy=kixify_buy;
			this.ebay_buy=ebay_buy;
			this.show_buy=show_buy;
			
		}

}
