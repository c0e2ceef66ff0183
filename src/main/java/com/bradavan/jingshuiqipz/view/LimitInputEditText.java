/*
 * Both constructors append one input filter to the filters the field already has. On each edit,
 * the filter drops surrogate characters and OTHER_SYMBOL characters from the inserted text.
 */
package com.bradavan.jingshuiqipz.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

/** A text field that refuses emoji and other characters outside the basic plane. */
public class LimitInputEditText extends AppCompatEditText {
    public LimitInputEditText(Context context) {
        super(context);
        limit();
    }

    public LimitInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        limit();
    }

    private void limit() {
        InputFilter[] old = getFilters();
        // The existing filters are copied, for example a maxLength set in XML, so the new filter
        // is added to them and does not replace them.
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    // Surrogates are the two halves of every character above U+FFFF, which covers
                    // most emoji. OTHER_SYMBOL catches symbols in the basic plane, such as U+2600.
                    if (!Character.isSurrogate(c) && Character.getType(c) != Character.OTHER_SYMBOL) {
                        kept.append(c);
                    }
                }
                // null tells Android to keep the inserted text unchanged, while returning kept
                // replaces it. For example, typing "a😀" inserts just "a".
                return kept.length() == end - start ? null : kept;
            }
        };
        setFilters(filters);
    }
}
