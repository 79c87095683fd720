/*
 * An EditText whose constructor appends one extra InputFilter to the filters already set. That
 * filter drops characters typed as surrogates or other symbols from each typed or pasted chunk.
 */
package com.renmevio.healthmanagement.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that refuses emoji and other pictographs, keeping names plain text. Filters set in XML
 * (such as maxLength) stay in force.
 */
public class LimitEditText extends EditText {

    public LimitEditText(Context context) {
        this(context, null);
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Copying the existing array keeps filters from XML such as maxLength, which replacing the
        // array would lose.
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                boolean dropped = false;
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    // Emoji outside the BMP arrive as surrogate pairs, so both halves are dropped;
                    // pictographs inside the BMP are classed as OTHER_SYMBOL.
                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        dropped = true;
                    } else {
                        kept.append(source.charAt(i));
                    }
                }
                // Null accepts the input unchanged; otherwise the kept characters replace it, so
                // "a😀b" becomes "ab".
                return dropped ? kept : null;
            }
        };
        setFilters(filters);
    }
}
