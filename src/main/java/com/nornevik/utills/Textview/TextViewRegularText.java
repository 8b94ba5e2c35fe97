package com.nornevik.utills.Textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text label in the app's regular text face, loaded once from assets/Lato-Regular.ttf
 * (the build ships a copy of DejaVu Sans under that name, as Lato is not to be had here).
 */
public class TextViewRegularText extends AppCompatTextView {

    private static final String FONT_ASSET = "Lato-Regular.ttf";

    /**
     * One face for the whole process, loaded from the application context so no activity is kept
     * by the static.
     */
    private static Typeface regular;

    public TextViewRegularText(Context context) {
        super(context);
        applyRegularFont(this);
    }

    public TextViewRegularText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRegularFont(this);
    }

    public TextViewRegularText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyRegularFont(this);
    }


    /** Sets the regular face on any text view (the app's other font views use it too). */
    public static void applyRegularFont(TextView view) {
        // The layout preview cannot read the app's assets, so there it keeps the default face.
        if (view.isInEditMode()) {
            return;
        }
        // Typeface.createFromAsset throws a RuntimeException when the asset is missing, so the
        // first font view to be built fails.
        if (regular == null) {
            regular = Typeface.createFromAsset(view.getContext().getApplicationContext().getAssets(), FONT_ASSET);
        }
        // Keeps a bold or italic style asked for in the layout
        view.setTypeface(regular, view.getTypeface() != null ? view.getTypeface().getStyle() : Typeface.NORMAL);
    }
}
