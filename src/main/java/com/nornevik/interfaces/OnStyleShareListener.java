/*
 * Callback that passes an Android View along with a MyStyleResponseModel.Images entry.
 */
package com.nornevik.interfaces;

import android.view.View;

import com.nornevik.model.MyStyleResponseModel;

public interface OnStyleShareListener {
    void onStyleShareListener(View view, MyStyleResponseModel.Images data);
}
