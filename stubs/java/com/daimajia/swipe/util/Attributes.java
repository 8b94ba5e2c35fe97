// Stand-in for AndroidSwipeLayout (com.daimajia.swipe): Attributes.Mode, how many rows of a swipe
// adapter may be open at once.
package com.daimajia.swipe.util;

public class Attributes {

    public enum Mode {
        /** Opening a row closes the one open before. */
        Single,
        /** Any number of rows may be open. */
        Multiple
    }
}
