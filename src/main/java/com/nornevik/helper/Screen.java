package com.nornevik.helper;

/**
 * Which screen a fragment shown in a tab's container is; the tab activities switch on it in
 * onBackPressed (FragmentCycleLife.getCode).
 */
public enum Screen {
    /**
     * Listed alphabetically. Each screen's getCode answers its own constant, e.g. SETTING for
     * SettingFragment and SIGN_IN for SignInFragment.
     */
    ADDRESS,
    BUY,
    BUY_OFFER,
    CHANGE_PASSWORD,
    COLLECTION,
    CONTEST_DETAIL,
    EARN_ENTRIES,
    EXPLORE,
    FREE_KICKS,
    FULL_IMAGE,
    MESSAGE_DETAIL,
    MY_STYLE,
    NEWS,
    NOTIFICATION,
    ORDER_CONFIRMATION,
    ORDER_DETAIL,
    ORDER_LIST,
    PAYMENT,
    POPULAR,
    PRICE,
    PROFILE,
    PURCHASE_COIN,
    REFINE,
    RELEASE,
    RELEASE_DETAIL,
    SET_ALERT,
    SETTING,
    SHIPPING_INFO,
    SHOP,
    SHOP_SEARCH,
    SIGN_IN,
    SIZE_PRICE,
    STYLE_DETAIL,
    WINNER_DETAIL
}
