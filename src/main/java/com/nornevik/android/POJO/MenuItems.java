/*
 * Plain holder pairing a title with an image resource id.
 */
package com.nornevik.android.POJO;

public class MenuItems {

	public String title;
	public int imageResource;
	
	
	public MenuItems(String title,int imageResource)
	{
		this.title=title;
		this.imageResource=imageResource;
	}
}
