// Stand-in for the Google Places SDK for Android: AutocompletePrediction, one suggestion for the
// typed text. The parts of the text that matched the query are marked with the style passed in.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.List;

public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    /** Matched ranges in the full text, as {start, end} pairs. */
    private final List<int[]> matches;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText,
                                  List<int[]> matches) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.matches = matches;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** "primary, secondary", with the matched parts styled (plain text when style is null). */
    public SpannableString getFullText(CharacterStyle style) {
        return styled(primaryText + ", " + secondaryText, 0, style);
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return styled(primaryText, 0, style);
    }

    public SpannableString getSecondaryText(CharacterStyle style) {
        return styled(secondaryText, primaryText.length() + 2, style);
    }

    /** text sits at offset in the full text; the match ranges falling in it are styled. */
    private SpannableString styled(String text, int offset, CharacterStyle style) {
        SpannableString result = new SpannableString(text);
        if (style == null) {
            return result;
        }
        for (int[] match : matches) {
            int start = Math.max(match[0] - offset, 0);
            int end = Math.min(match[1] - offset, text.length());
            if (start < end) {
                result.setSpan(CharacterStyle.wrap(style), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
