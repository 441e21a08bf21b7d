/*
 * Reformats a credit-card number as it is typed, spacing its digits into groups whose sizes depend
 * on the card type. Each edit rebuilds the text from its digits alone, matches the digits so far
 * against CREDIT_CARD_START_PATTERNS and takes the group sizes from the
 * CREDIT_CARD_FORMAT_DIGITS_COUNT row at the same index. The result replaces the whole Editable,
 * and mSelfChange keeps that replacement from being reformatted.
 */
package com.amazon.tv.view.inputmethod;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.amazon.tv.util.Utils;

import java.util.regex.Pattern;

public final class CreditCardFormattingTextWatcher implements TextWatcher {
    /**
     * Row i gives the group sizes for pattern i in CREDIT_CARD_START_PATTERNS; the last size
     * repeats past the end of the row.
     */
    public static final int[][] CREDIT_CARD_FORMAT_DIGITS_COUNT;
    public static final Pattern[] CREDIT_CARD_START_PATTERNS;
    public boolean mSelfChange = false;

    static {
        Pattern.compile("^4[0-9]{12}(?:[0-9]{3})?$");
        Pattern.compile("^5[1-5][0-9]{14}$");
        Pattern.compile("^3[47][0-9]{13}$");
        Pattern.compile("^3(?:0[0-5]|[68][0-9])[0-9]{11}$");
        Pattern.compile("^6(?:011|5[0-9]{2})[0-9]{12}$");
        Pattern.compile("^(?:2131|1800|35\\d{3})\\d{11}$");
        CREDIT_CARD_START_PATTERNS = new Pattern[]{Pattern.compile("^4"), Pattern.compile("^5[1-5]"), Pattern.compile("^3[47]"), Pattern.compile("^3(?:0[0-5]|[68][0-9])"), Pattern.compile("^6(?:011|5[0-9]{2})"), Pattern.compile("^(?:2131|1800|35\\d{3})")};
        CREDIT_CARD_FORMAT_DIGITS_COUNT = new int[][]{new int[]{4, 4, 4, 4}, new int[]{4, 4, 4, 4}, new int[]{4, 6, 5}, new int[]{4, 6, 4}, new int[]{4, 4, 4, 4}, new int[]{4, 4, 4, 4}};
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    public final void afterTextChanged(Editable editable) {
        if (this.mSelfChange) {
            return;
        }
        // Spaces from an earlier pass are dropped along with every other non-digit, so grouping is
        // recomputed from scratch on each edit.
        String text = editable.toString();
        String formatted = "";
        int digitsInGroup = 0;
        int groupIndex = 0;
        for (int index = 0; index < text.length(); index++) {
            char charAt = text.charAt(index);
            if (Character.isDigit(charAt)) {
                // Detect the card type from the digits so far to know where the group breaks are.
                String digits = formatted != null ? Utils.ANY_BUT_DIGITS.matcher(formatted).replaceAll("") : null;
                // -1 means no prefix has matched, and then no spaces are added; the first matching
                // pattern in array order wins. Only the digits before the current one are tested,
                // so the prefix 4 takes effect from the second digit.
                int cardType = -1;
                if (digits != null) {
                    int patternIndex = 0;
                    while (true) {
                        Pattern[] patterns = CREDIT_CARD_START_PATTERNS;
                        if (patternIndex >= patterns.length) {
                            break;
                        } else if (patterns[patternIndex].matcher(digits).find()) {
                            cardType = patternIndex;
                            break;
                        } else {
                            patternIndex++;
                        }
                    }
                }
                if (cardType != -1) {
                    int[] groups = CREDIT_CARD_FORMAT_DIGITS_COUNT[cardType];
                    // A prefix longer than the first group is only recognised once that group has
                    // already filled; split the ungrouped digits at the first group size now.
                    if (digitsInGroup > groups[groupIndex]) {
                        // Example: for a number starting 35281, the 35\d{3} prefix first matches
                        // when the sixth digit arrives, with digitsInGroup at 5, so 35281 becomes
                        // 3528 1 with one digit carried into the next group.
                        formatted = formatted.substring(0, groups[groupIndex]) + " " + formatted.substring(groups[groupIndex]);
                        digitsInGroup -= groups[groupIndex];
                        groupIndex++;
                    }
                    // Example for the row 4, 6, 5: 378282246310005 becomes 3782 822463 10005. Once
                    // the last group fills, groupIndex stays on it, so any extra digits split
                    // every 5.
                    if (digitsInGroup == groups[groupIndex]) {
                        formatted = formatted + " ";
                        int nextGroup = groupIndex + 1;
                        if (nextGroup >= groups.length) {
                            nextGroup = groups.length - 1;
                        }
                        digitsInGroup = 0;
                        groupIndex = nextGroup;
                    }
                }
                formatted = formatted + charAt;
                digitsInGroup++;
            }
        }
        if (formatted != null) {
            this.mSelfChange = true;
            editable.replace(0, editable.length(), formatted, 0, formatted.length());
            Selection.setSelection(editable, editable.length());
            this.mSelfChange = false;
        }
    }
}
