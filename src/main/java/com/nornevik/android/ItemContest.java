/*
 * Holds one contest record built from a server reply, with every field public and set once by the
 * constructor. Dates, coin counts and flags stay as the server's strings. MyContestActivity reads
 * open as "Y" or "N", treats flag 0 differently from other values, and uses winner_name as a
 * "Y"/"y" marker.
 */
package com.nornevik.android;

import java.util.ArrayList;

public class ItemContest {
		public int id;
		public String contest_name;
		public String cont_startdate;
		public String cont_enddate;
		public String winner_date;
		public String thumb_ipad_master_image;
		public String master_ipad_image;
		public String master_image;
		public String require_coins;
		public String termsandcondition;
		/**
		 * Image URLs in the order the reply lists them; MyContestActivity passes an empty list
		 * when the reply has none.
		 */
		public ArrayList<String> listImages;
		public String winner_name;
		public String kof_link;
		public String kxf_link;
		/**
		 * Parallel to winnercoins: the entry at index i in each belongs to the same user.
		 */
		public ArrayList<String> winnerlist;
		public ArrayList<String> winnercoins;
		public String targetCoins;
		public String coinpool;
		public int flag;
		public String open;
		
		public String is_ads;
		public String is_external;
		
		public ItemContest(int id,
		String contest_name,
		String cont_startdate,
		String cont_enddate,
		String winner_date,
		String thumb_ipad_master_image,
		String master_ipad_image,
		String master_image,
		String require_coins,
		String termsandcondition,
		ArrayList<String> listImages,
		String winner_name,
		String kof_link,
		String kxf_link,
		ArrayList<String> winnerlist,
		ArrayList<String> winnercoins,
		String targetCoins,
		String coinpool,
		int flag,
		String open,
		
		String is_ads,
		String is_external
		) 
		{
			
			this.id = id;
			this.contest_name = contest_name;
			this.cont_startdate = cont_startdate;
			this.cont_enddate = cont_enddate;
			this.winner_date = winner_date;
			this.thumb_ipad_master_image = thumb_ipad_master_image;
			this.master_ipad_image = master_ipad_image;
			this.master_image = master_image;
			this.require_coins = require_coins;
			this.termsandcondition = termsandcondition;
			this.kof_link = kof_link;
			this.kxf_link = kxf_link;
			// The lists are kept as passed, not copied, so later changes to the caller's list show
			// here too.
			this.listImages = listImages;
			this.winner_name= winner_name;
			this.winnerlist=winnerlist;
			this.winnercoins=winnercoins;
			this.targetCoins=targetCoins;
			this.coinpool=coinpool;
			this.flag=flag;
			this.open=open;
			
			this.is_ads=is_ads;
			this.is_external=is_external;			
		}

}
