package com.nornevik.utills;

/**
 * Fixed addresses, paths and ids of the main version. The in-app product ids and their coin
 * values are those of the older {@link com.nornevik.android.GlobalUrl}.
 */
public class GlobalUrl {

    /** Google Play licence key (base64 RSA public key) that billing checks purchases against.
     *  None is held here: billing refuses to work with an empty key. */
    public static final String LICENSE_KEY = "";

    /**
     * Taken from the older class so both versions sell the same Play products; a change to an id
     * belongs there, and it then applies here too.
     */
    public static final String inapp_id_1 = com.nornevik.android.GlobalUrl.inapp_id_1;
    public static final String inapp_id_2 = com.nornevik.android.GlobalUrl.inapp_id_2;
    public static final String inapp_id_3 = com.nornevik.android.GlobalUrl.inapp_id_3;
    public static final String inapp_id_4 = com.nornevik.android.GlobalUrl.inapp_id_4;

    /**
     * Coins for each product, paired with inapp_id_1 to inapp_id_4 by their number; they are
     * strings here because the older class's values are assigned to String fields.
     */
    public static final String inapp_id_1_coins = com.nornevik.android.GlobalUrl.inapp_id_1_coins;
    public static final String inapp_id_2_coins = com.nornevik.android.GlobalUrl.inapp_id_2_coins;
    public static final String inapp_id_3_coins = com.nornevik.android.GlobalUrl.inapp_id_3_coins;
    public static final String inapp_id_4_coins = com.nornevik.android.GlobalUrl.inapp_id_4_coins;

    /** Base of the coin service (in-app purchases, rewards, sharing coins). */
    public static final String COIN_URL = "http://app.coinshop.example/kofapp/";

    /** Daily reward for watching a video, appended to {@link #COIN_URL}. */
    public static final String EARN_COINS = "api/Registration/earncoins";

    /** Coins for sharing on a social network (query user_id, type), appended to {@link #COIN_URL}. */
    public static final String SOCIAL_SHARING_COINS = "api/Registration/Getsocialsharingcoin";

    /**
     * host:port of the search service (/api/v1/search). Tests and the start command point it at
     * this machine with -Dnornevik.search.host=127.0.0.1:9000; the code's fixed 203.0.113.10:9000
     * search URLs are to be built from it when their files join the build.
     */
    public static final String SEARCH_HOST = System.getProperty("nornevik.search.host", "203.0.113.10:9000");
}
