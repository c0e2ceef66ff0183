package com.bradavan.jingshuiqipz.view;

import android.content.Context;
import android.util.AttributeSet;

/** The app's text field for free text (nickname, feedback): no emoji, like LimitInputEditText. */
public class MyEditText extends LimitInputEditText {
    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
