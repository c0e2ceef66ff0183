package com.bradavan.jingshuiqipz.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.bradavan.jingshuiqipz.R;

/** A spinning wheel that blocks the screen while a request runs. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(new ProgressBar(context));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
