/*
 * Holds one style_code value, read through getStyleCode and written through setStyle_code.
 */
package com.nornevik.model;

import com.nornevik.utills.FieldName;

public class GetProductSizeAndPriceRequestModel {

    @FieldName(parameter = "style_code")
    private String style_code;

    public String getStyleCode() {
        return style_code;
    }

    public void setStyle_code(String style_code) {
        this.style_code = style_code;
    }


}
