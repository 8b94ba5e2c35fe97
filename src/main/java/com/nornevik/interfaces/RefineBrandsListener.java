/*
 * Callback contract with one no-argument method, onRefineBrands, that carries no data.
 */
package com.nornevik.interfaces;

public interface RefineBrandsListener {
    void onRefineBrands();
}
