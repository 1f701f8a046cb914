/*
 * An EditText that watches its own text: after every edit it scans back from the cursor over word
 * characters and hands the word it finds to the registered listener. setSuggestedWord uses the
 * same backward scan to find the span it replaces. The constructor registers the view as its own
 * TextWatcher, so a listener set later still hears every edit.
 */
package com.pelmefen.alexandr.sqlitemanager.views.fixheadertable;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The SQL editor. As the user types it reports the word at the cursor, and it puts a chosen
 * suggestion in that word's place. Letters, digits, '_' and '`' make up a word.
 */
public class SuggestionEditText extends EditText implements TextWatcher {

    public interface OnWordChangeListener {
        void onWordChanged(String word);
    }

    private OnWordChangeListener listener;

    public SuggestionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public void setOnWordChangeListener(OnWordChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the word at the cursor with word and puts the cursor after it.
     */
    public void setSuggestedWord(String word) {
        // getSelectionEnd can be -1 when there is no selection, so it is clamped to 0; then the
        // scan finds nothing and the word is inserted at the start of the text.
        int end = Math.max(getSelectionEnd(), 0);
        int start = wordStart(end);
        getText().replace(start, end, word);
        setSelection(start + word.length());
    }

    private int wordStart(int end) {
        CharSequence text = getText();
        int start = end;
        // Walks left while the previous character is a word character. With "SELECT ta" and the
        // cursor at 9, start stops at 7, so the word is "ta".
        while (start > 0 && isWordChar(text.charAt(start - 1))) {
            start--;
        }
        return start;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '`';
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            int end = Math.max(getSelectionEnd(), 0);
            // Only the part of the word left of the cursor is reported; characters to its right
            // are ignored.
            listener.onWordChanged(s.subSequence(wordStart(end), end).toString());
        }
    }
}
