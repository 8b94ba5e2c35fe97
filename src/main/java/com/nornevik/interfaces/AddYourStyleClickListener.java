/*
 * Callback contract with a single no-argument method, addYourStyleClick, that carries no data.
 */
package com.nornevik.interfaces;

public interface AddYourStyleClickListener {
    public void addYourStyleClick();
}
