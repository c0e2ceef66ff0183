/*
 * A ProgressDialog with a custom theme and its own layout, whose message text can be set before or
 * after the dialog is shown. setProgressText always stores the text, but pushes it to the TextView
 * only after onCreate has inflated the layout. initView then replays the stored text, so a call
 * made before show() still reaches the view.
 */
package com.bradavan.dialogutils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class MumProgressDialog extends ProgressDialog {
    /**
     * Stays null until onCreate runs, which is why both setters check it before writing.
     */
    private TextView mVProgressText = null;
    private String mText;

    public MumProgressDialog(Context context) {
        super(context,R.style.Theme_CustomDialog);
    }

    public MumProgressDialog(Context context, boolean isReturnKey) {
        super(context,R.style.Theme_CustomDialog);
        // isReturnKey feeds setCancelable, so false keeps the back key from dismissing the dialog.
        setCancelable(isReturnKey);
    }

    public MumProgressDialog(Context context, boolean isReturnKey,
                             boolean isOutside) {
        super(context,R.style.Theme_CustomDialog);
        setCancelable(isReturnKey);
        setCanceledOnTouchOutside(isOutside);
    }

    public void setProgressText(String text) {
        this.mText = text;
        if (mVProgressText != null) {
            mVProgressText.setText(mText);
        }
    }

    public void setProgressText(int resid) {
        // Resolves the resource to a string now, so the same stored-text path serves both
        // overloads.
        this.mText = getContext().getResources().getString(resid);
        if (mVProgressText != null) {
            mVProgressText.setText(mText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mum_dialog);
        initView();
    }

    private void initView() {
        mVProgressText = findViewById(R.id.progressText);
        setProgressText(mText);
    }
}
