/*
 * Callback that passes an int position together with a MyStyleResponseModel.Images entry.
 */
package com.nornevik.interfaces;

import com.nornevik.model.MyStyleResponseModel;

public interface OnStyleLikeListener {
    void onStyleLikeListener(int position, MyStyleResponseModel.Images data);
}
