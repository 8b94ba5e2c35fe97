package com.nornevik.utills;

import android.content.Context;
import android.util.AttributeSet;

import com.nornevik.utills.Textview.TextViewRegularText;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * A text field with suggestions in the app's regular text face, loaded once from assets/Lato-Regular.ttf
 * (the build ships a copy of DejaVu Sans under that name, as Lato is not to be had here).
 */
public class AutoCompleteTextViewRegularText extends AppCompatAutoCompleteTextView {

    public AutoCompleteTextViewRegularText(Context context) {
        super(context);
        // The constructors do not chain to each other, so each must apply the face. XML inflation
        // uses the two-argument one.
        TextViewRegularText.applyRegularFont(this);
    }

    public AutoCompleteTextViewRegularText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewRegularText.applyRegularFont(this);
    }

    public AutoCompleteTextViewRegularText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextViewRegularText.applyRegularFont(this);
    }
}
