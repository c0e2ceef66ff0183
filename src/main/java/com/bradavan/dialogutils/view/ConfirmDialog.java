/*
 * A one-button confirmation dialog. The constructor inflates dialog_confirm into an untitled,
 * custom-themed dialog and wires the ok button to onClick, and chainable setters fill in the text.
 * Pressing ok reports onOk to the listener and then dismisses the dialog. Cancelling reports
 * onCancel before the platform cancel runs.
 */
package com.bradavan.dialogutils.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bradavan.dialogutils.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener,
		DialogInterface {
	private Button mBtOk;
	private TextView mContent;
	/**
	 * Optional; while it is null, both callbacks are skipped.
	 */
	private OnResultListener mListener;
	private View mGap;
	private TextView mTitle;

	public ConfirmDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_confirm, null);
		mContent = contentView.findViewById(R.id.content);
		mBtOk = contentView.findViewById(R.id.ok);
		mGap = contentView.findViewById(R.id.gap);
		mTitle = contentView.findViewById(R.id.tv_title);

		mBtOk.setOnClickListener(this);
		setContentView(contentView);
	}

	/**
	 * Only BUTTON_POSITIVE maps to a button, the ok button; any other value gives null.
	 */
	public Button getButton(int whichButton) {
		if (whichButton == DialogInterface.BUTTON_POSITIVE) {
			return mBtOk;
		}
		return null;
	}

	public TextView getContent() {
		return mContent;
	}

	/**
	 * Hides the gap view and switches the ok button to the bottom-button background, returning
	 * this for chaining.
	 */
	public ConfirmDialog hideCancleButton() {
		mGap.setVisibility(View.GONE);
		mBtOk.setBackgroundResource(R.drawable.selector_operate_btn_bottom_bg);
		return this;
	}

	@Override
	public void onClick(View view) {
		// Only the ok button registers this listener, so presses on it reach onOk, and every path
		// ends in dismiss.
		if (view.getId() == R.id.ok) {
			if (mListener != null) {
				mListener.onOk(this);
			}
		} else cancel();
		dismiss();
	}

	@Override
	public void cancel() {
		if (mListener != null) {
			mListener.onCancel(this);
		}
		super.cancel();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public ConfirmDialog setContent(String content) {
		mContent.setText(content);
		return this;
	}

	public ConfirmDialog setOkText(String okText) {
		mBtOk.setText(okText);
		return this;
	}

	public ConfirmDialog setTitle(String title) {
		mTitle.setText(title);
		return this;
	}
	public ConfirmDialog setOkTextRes(int okStrResid) {
		mBtOk.setText(okStrResid);
		return this;
	}

	public ConfirmDialog setResultListener(OnResultListener listener) {
		mListener = listener;
		return this;
	}

	public static interface OnResultListener {
		/**
		 * 点击确定按钮
		 * 
		 * @param dialog
		 */
		void onOk(DialogInterface dialog);

		/**
		 * 对话框被取消
		 * 
		 * @param dialog
		 */
		void onCancel(DialogInterface dialog);
	}
}
