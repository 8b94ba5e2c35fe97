/*
 * Callback contract with one no-argument method, onBackWebView, that carries no data.
 */
package com.nornevik.interfaces;

public interface WebViewListener {
    void onBackWebView();
}
