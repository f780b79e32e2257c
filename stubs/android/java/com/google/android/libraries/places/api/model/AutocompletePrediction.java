// Stand-in for the Places SDK's com.google.android.libraries.places.api.model.AutocompletePrediction: the
// texts come back with the given style on each part of a word that a typed word begins.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AutocompletePrediction {

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String query;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText, String query) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.query = query;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondaryText, matchStyle);
    }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return styled(primaryText + ", " + secondaryText, matchStyle);
    }

    /**
     * Styled ranges are computed here: in each word, the longest typed word it starts with. For
     * example, query "mai st" on "Main Street" styles "Mai" and "St". The Places SDK styles the
     * ranges the service returns.
     */
    private SpannableString styled(String text, CharacterStyle matchStyle) {
        SpannableString result = new SpannableString(text);
        if (matchStyle == null) {
            return result;
        }
        Matcher word = WORD.matcher(text.toLowerCase(Locale.ROOT));
        while (word.find()) {
            Matcher typed = WORD.matcher(query.toLowerCase(Locale.ROOT));
            int longest = 0;
            while (typed.find()) {
                if (word.group().startsWith(typed.group())) {
                    longest = Math.max(longest, typed.group().length());
                }
            }
            if (longest > 0) {
                result.setSpan(CharacterStyle.wrap(matchStyle), word.start(), word.start() + longest,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
