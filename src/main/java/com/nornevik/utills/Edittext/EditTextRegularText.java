package com.nornevik.utills.Edittext;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An address-form field in the app's regular text face, loaded once from assets/Lato-Regular.ttf
 * (the build ships a copy of DejaVu Sans under that name, as Lato is not to be had here).
 */
public class EditTextRegularText extends AppCompatEditText {

    private static final String FONT_ASSET = "Lato-Regular.ttf";

    private static Typeface regular;

    public EditTextRegularText(Context context) {
        super(context);
        applyFont(context);
    }

    public EditTextRegularText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public EditTextRegularText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        if (isInEditMode()) {
            return;
        }
        if (regular == null) {
            regular = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_ASSET);
        }
        // Keeps a bold or italic style asked for in the layout
        setTypeface(regular, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
    }
}
