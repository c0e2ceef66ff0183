/*
 * Same full-width, single-input dialog as the confirmation variant, on its own layout, with an
 * input check chosen by type. Type 1 requires StringUtils.isMobilePhone to accept the text and 2
 * requires StringUtils.isEmail. Any other value, including the default -1, only requires non-empty
 * text. Title and hint are applied in onCreate, so they must be set before the first show; type is
 * read at click time, so it may be set any time before confirm. A failed check shows a toast and
 * leaves the dialog open.
 */
package com.bradavan.jingshuiqipz.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.Init;
import com.bradavan.jingshuiqipz.utils.StringUtils;

public class CustomDialog extends Dialog {


    private int type =-1;
    Activity activity;

    OnConfirmListener onConfirmListener;

    int position;

    /**
     * The context must be an Activity, because of this cast and the later window-manager lookup.
     */
    public CustomDialog(Context context) {
        super(context, R.style.CustomDialog_);
        activity = (Activity) context;
    }

    public void setTvTitle(String title) {
        this.title = title;
    }

    public void setEtHint(String hint) {
        this.hint = hint;
    }

    @BindView(R.id.btn_cancel)
    Button btnCancel;

    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    @BindView(R.id.et_device_name)
    LimitInputEditText etDeviceName;

    public void setType(int type) {
        this.type = type;
    }

    @BindView(R.id.tv_title)
    TextView tvTitle;
    private String hint;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_change_nickname2);
        // Binding must follow setContentView so the bound views exist before listeners are
        // attached.
        ButterKnife.bind(this);
        //监听
        setListener();
        //大小
        Display display = activity.getWindowManager().getDefaultDisplay(); // 屏幕宽度
        WindowManager.LayoutParams params = getWindow().getAttributes(); // 获取对话框当前的参数值
        params.width = display.getWidth(); // 宽度铺满屏幕，根据布局自适应高度
        getWindow().setAttributes(params);

        if (hint != null)
            etDeviceName.setHint(hint);
        if (title != null)
            tvTitle.setText(title);
    }

    private void setListener() {

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the confirm button ignores clicks and the dialog stays open.
                if (onConfirmListener != null){
                    String content = etDeviceName.getText().toString();
                    if(TextUtils.isEmpty(content)) {
                        Init.showErrorToast(Init.context.getString(R.string.content_no_null));
                        return;
                    }else{ //符合条件

                        // For example, type 2 with the text "abc" fails isEmail, shows the
                        // email-format toast and returns, so nothing reaches the listener.
                        if(type == 1){ //电话
                            if(!(StringUtils.isMobilePhone(content))){
                                MyToast.showToas("输入的手机号码格式错误");
                                return;
                            }
                        }else if(type ==2){ //邮箱
                            if(!(StringUtils.isEmail(content))){
                                MyToast.showToas("输入的邮箱格式错误");
                                return;
                            }

                        }
                    }
                    // Reached only when the text is non-empty and passes the check for the current
                    // type; the listener runs before dismiss.
                    onConfirmListener.confirm(content, position);
                    dismiss();
                }
            }
        });
    }
    public void setPosition(int position){
        this.position = position;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void confirm(String content, int position);
    }
}
