/*
 * Callback that hands one MyStyleResponseModel.Images entry to its implementer when a click
 * occurs.
 */
package com.nornevik.interfaces;

import com.nornevik.model.MyStyleResponseModel;

public interface OnFeetImageClickListener {
    void onFeetImageClick(MyStyleResponseModel.Images data);
}
