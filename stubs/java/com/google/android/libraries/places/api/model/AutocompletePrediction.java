// Stand-in for the Google Places SDK for Android (not served in the needed version): only the
// members the project calls. It searches a small city list shipped as places/cities.csv.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/** One suggested city; the style, when given, marks the part of the name that matched the query. */
public final class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final int matchedLength;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText, int matchedLength) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.matchedLength = matchedLength;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getFullText(CharacterStyle style) {
        return styled(primaryText + ", " + secondaryText, style, matchedLength);
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return styled(primaryText, style, matchedLength);
    }

    public SpannableString getSecondaryText(CharacterStyle style) {
        return styled(secondaryText, style, 0);
    }

    private static SpannableString styled(String text, CharacterStyle style, int length) {
        SpannableString result = new SpannableString(text);
        if (style != null && length > 0) {
            result.setSpan(CharacterStyle.wrap(style), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
