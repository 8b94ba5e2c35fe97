package com.nornevik.android;

import com.facebook.android.Facebook;

/**
 * Constants shared by the older screens: the Facebook session they post through, the social and
 * analytics keys, the image host and the first-run flag of the release list.
 */
public class Cons {

	// Keys of the app's Facebook, Twitter and analytics accounts. They are not part of this copy and
	// stay empty until the accounts are configured.
	public static final String FACEBOOK_APP_ID = "";
	/**
	 * The consumer key and secret form one pair for Twitter's OAuth signing, so both must be set
	 * together.
	 */
	public static final String TWITTER_CONSUMER_KEY = "";
	public static final String TWITTER_CONSUMER_SECRET = "";
	/**
	 * Public and static, so screens read it by this exact name; renaming it means changing every
	 * reader.
	 */
	public static final String googleAnalyticsTrackerid = "";

	/**
	 * The one Facebook session every screen authorizes and posts with. News replaces it when the
	 * server reports an expired token (error 190).
	 */
	public static Facebook fb = new Facebook(FACEBOOK_APP_ID);

	/** Host of the release pictures whose names come without a path. */
	public static String globalimageurl = "http://app.shoeportal.example/kofapp/images/";

	/**
	 * True until the refine screen is used: the release list then loads with no type filter and
	 * the refine choices start blank. RefineActivity turns it off once a filter is applied.
	 */
	public static boolean isFirstTime = true;
}
