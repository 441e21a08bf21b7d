/*
 * Edits the focused text field for text-input commands through an InputConnection. startInput must
 * be called with non-null values first; until then onCommand returns false. CLEAR and SET_TEXT
 * both go through handleSetText, which wipes the field and optionally writes new text. DELETE
 * removes code points before the cursor, and every other command returns false.
 */
package com.amazon.textinput.engine;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public final class DefaultLanguageEngine implements ILanguageEngine {
    public InputConnection mIc;
    public EditorInfo mAttribute;
    public ILanguageEngine.StatusUpdateListener mListener;

    public final void startInput(final InputConnection ic, final EditorInfo attribute, final ILanguageEngine.StatusUpdateListener listener) {
        this.mIc = ic;
        this.mAttribute = attribute;
        this.mListener = listener;
    }

    @Override
    public final boolean onCommand(final Command command, final Object o) {
        if (this.mIc == null || this.mAttribute == null || this.mListener == null) {
            return false;
        }
        boolean b = true;
        switch (command) {
            case CLEAR:
                break;
            case SET_TEXT:
                this.handleSetText((String) o);
                return true;

            case DELETE:
                final int codePointsToDelete = (int)o;
                // Each code point takes one or two chars, so asking for twice the count covers the
                // requested code points even if all are surrogate pairs; e.g. with 2 requested,
                // text ab followed by one surrogate pair gives 4 chars and 3 code points, offset
                // 1, so 3 chars are deleted.
                final CharSequence textBeforeCursor = this.mIc.getTextBeforeCursor(codePointsToDelete * 2, 0);
                if(textBeforeCursor == null || textBeforeCursor.length() == 0) {
                    b = false;
                } else {
                    final String string = textBeforeCursor.toString();
                    // With more code points than requested, only the last codePointsToDelete are
                    // deleted, so pairs are never split; e.g. 3 pairs and 2 to delete deletes 4 chars.
                    if(string.codePointCount(0, string.length()) > codePointsToDelete) {
                        int offsetByCodePoints = string.offsetByCodePoints(string.length(), -codePointsToDelete);
                        this.mIc.deleteSurroundingText(string.length() - offsetByCodePoints, 0);
                    } else {
                        // The fetched text holds no more than the requested code points, so all of
                        // it is deleted.
                        this.mIc.deleteSurroundingText(string.length(), 0);
                    }
                }
                return b;
            default:
                return false;
        }
        this.handleSetText(null);
        return b;
    }

    public final void handleSetText(final String text) {
        this.mIc.beginBatchEdit();
        this.mIc.commitText((CharSequence)"", 0);
        // Committing an empty string first replaces any composing text. The maximum int lengths
        // then clear everything on both sides of the cursor, all inside one batch edit.
        this.mIc.deleteSurroundingText(2147483647, 2147483647);
        if (!TextUtils.isEmpty((CharSequence)text)) {
            this.mIc.commitText((CharSequence)text, 1);
        }
        this.mIc.endBatchEdit();
    }

}
