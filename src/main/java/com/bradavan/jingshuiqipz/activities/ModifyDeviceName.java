/*
 * Renames the current device: the editor is filled from App's current Device, an input filter
 * limits what can be typed, and save trims the text and sends it to DeviceManager.renameDevice. On
 * success the new name is stored locally and the screen closes. readDeviceName must run before
 * rename, because it sets the deviceName field that rename checks and sends.
 */
package com.bradavan.jingshuiqipz.activities;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.toast.MyToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_modifydevicename)
public class ModifyDeviceName extends BaseActivity {

    private Device device;
    /**
     * Holds the trimmed editor text, or null when it is blank; null makes rename do nothing.
     */
    String deviceName;
    @ViewById(R.id.et_nickname)
    EditText etDeviceName;

    @ViewById(R.id.tv_save)
    TextView tvSave;

    @ViewById(R.id.tv_title)
    TextView tvTitle;

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;

    @AfterViews
    void setcontent(){
        tvSave.setVisibility(View.VISIBLE);


        tvTitle.setText(R.string.modify_device_name);
        tvSave.setText("确定");
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        // The current device is read once here and reused by the save click.
        device=App.getInstance().getCurrentDevice();
        etDeviceName.setText(device.deviceName);
        if (!TextUtils.isEmpty(device.deviceName)){
            // Places the cursor after the filled-in name; skipped when the name is null or empty.
            etDeviceName.setSelection(device.deviceName.length());
        }

        // Installed after setText, so the filter checks only later typing or pasting, not the
        // filled-in name.
        etDeviceName.setFilters(new InputFilter[]{inputFilter});
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_save:
                readDeviceName();
                rename(device);
                break;
            case R.id.iv_nav_left:
                finish();
                break;
        }
    }

    private void rename(final Device device){
        if(deviceName != null){

            // The dialog cannot be cancelled and stays until one of the two callbacks closes it.
            showProgressDialog(getString(R.string.is_submit),false,false);

            DeviceManager.renameDevice(device.dataId, deviceName,
                    new DTIOperateCallback() {
                        @Override
                        public void onSuccess(Object result, int code) {
                            closeProgressDialog();
                            // The local record changes only after the cloud call succeeds, then it
                            // is saved and the screen closes; on failure nothing is stored and the
                            // screen stays open for another try.
                            device.deviceName = deviceName;
                            device.save();
                            Toast.makeText(ModifyDeviceName.this, R.string.modify_success, Toast.LENGTH_SHORT).show();

                            finish();
                        }

                        @Override
                        public void onFail(Object error, int errorCode, String errorMsg) {
                            closeProgressDialog();
                            Toast.makeText(ModifyDeviceName.this, R.string.modify_error, Toast.LENGTH_SHORT).show();
                        }
                    });
        }

    }
    void readDeviceName(){

        String typedName = etDeviceName.getText().toString().trim();
        // Text is trimmed first, so an entry of only spaces counts as blank and shows the
        // device_noblank toast.
        if (TextUtils.isEmpty(typedName)){
            MyToast.showToas(getString(R.string.device_noblank));
            deviceName = null;
        }else {
            deviceName=typedName;
        }

    }

    InputFilter inputFilter = new InputFilter() {
        // Matches any character that is not an ASCII letter, digit, underscore or CJK ideograph
        // from U+4E00 to U+9FA5.
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Each inserted chunk is checked as a whole: one disallowed character, such as the '-'
            // in a pasted "ab-c", returns an empty string, which drops the whole insertion and
            // shows a toast; returning null keeps the input unchanged.
            Matcher matcher = pattern.matcher(source);
            if(matcher.find()){
                MyToast.showToas("只能输入汉字,英文，数字");
                return "";
            }
            else{
                return null;
            }
        }
    };
}
