/*
 * Lets the signed-in user share the current device with another account by phone number, and lists
 * the other users bound to that device, each with a way to remove it. The list loads once the
 * views are bound. A successful share reloads it, and a successful removal drops that row from the
 * three parallel lists behind the adapter. The name, date and uid lists stay index-aligned, so a
 * position reported by the adapter addresses the same user in all three. Each call reads the
 * current device from the App singleton at the time it runs, so it always acts on whichever device
 * is current then.
 */
package com.bradavan.jingshuiqipz.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.adapter.DeviceShareAdapter;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.result.BinderUserResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.InputMethodUtils;
import com.bradavan.jingshuiqipz.utils.StringUtils;
import com.bradavan.jingshuiqipz.utils.UiThreadAndContext;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_sharedevice)
public class ShareDeviceActivity extends BaseActivity implements View.OnClickListener {
    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.et_share_phone)
    EditText etSharePhone;
    @ViewById(R.id.btn_share)
    Button btnShare;
    @ViewById(R.id.lv_share_record)
    ListView listview;
    private Dialog dialog;
    private TextView tvMsg;
    private TextView tvConn;
    private String sharePhone;
    private DeviceShareAdapter adapter;
    /**
     * Parallel lists keyed by row position: entry i of name, date and uid describe the same bound
     * user. They are filled together in getDeviceUsers and shrunk together in deleteDeviceUsers,
     * and this alignment must hold for removal by position to hit the right user.
     */
    List<String> name = new ArrayList<>();
    List<String> date = new ArrayList<>();
    List<String> uid = new ArrayList<>();
    /**
     * Created once per activity instance and reused for every user-list request.
     */
    private WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);

    /**
     * Runs after the annotated views are bound, so the listeners and the first list load can
     * safely use them.
     */
    @AfterViews
    void setcontent() {
        tvTitle.setText("分享设备");
        ivBack.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        getDeviceUsers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.btn_share:
                share();
                break;
        }
    }

    /**
     * Trimming makes an input of only spaces count as empty in share().
     */
    void readSharePhone() {
        sharePhone = etSharePhone.getText().toString().trim();
    }

    void showDialog() {
        View view = View.inflate(this, R.layout.dialog_bg_textview, null);
        tvMsg = view.findViewById(R.id.tv_msg);
        tvConn = view.findViewById(R.id.tv_connect);
        tvConn.setVisibility(View.GONE);
        tvMsg.setText("分享成功");
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.show();
        etSharePhone.setText("");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pans the window instead of resizing it when the soft keyboard opens, which keeps the
        // focused phone field in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);


    }

    /**
     * 分享设备
     */
    private void share() {
        // An empty number and the user's own phone are both rejected with a toast before any
        // network call is made.
        readSharePhone();
        if (StringUtils.isEmpty(sharePhone)) {
            MyToast.showToas(getString(R.string.input_phone));
            return;
        }
        if (sharePhone.equals(App.getInstance().getCurrentUser().phone)) {
            MyToast.showToas("不能分享给自己");
            return;
        }
        /**
         * 获取当前的设备
         */
        Device device = App.getInstance().getCurrentDevice();
        /**
         * 调用分享设备接口
         * 参数1：设备的id
         * 参数2：要分享到的用户手机号码
         * 参数3：设置分享结果的回调
         */
        DeviceManager.shareDevice(device.dataId, sharePhone, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object response, int code) {
                MyToast.showToas(getString(R.string.share_success));
                // Hides the keyboard, then refetches the list so the newly shared user appears.
                InputMethodUtils.showOrHideInputMethod(ShareDeviceActivity.this, etSharePhone, false);
                getDeviceUsers();

            }

            @Override
            public void onFail(Object response, int code, String message) {
                try {
                    // The failure response is parsed as JSON to show its errmsg field. If parsing
                    // fails or the field is absent, the raw response text is shown instead.
                    JSONObject json = new JSONObject(response.toString());
                    MyToast.showToas(json.getString("errmsg"));
                } catch (Throwable e) {
                    e.printStackTrace();
                    MyToast.showToas(response.toString());
                }
            }
        });

    }

    /**
     * 查询绑定设备的用户
     */
    private void getDeviceUsers() {
        Device device = App.getInstance().getCurrentDevice();
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // onNext can update views directly.
        waterCleanService.getBindDeviceUser(ParamsHelper.getDeviceBinderUser(device.deviceId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BinderUserResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas("网络异常");
                    }

                    @Override
                    public void onNext(BinderUserResult baseBean) {
                        // Only errcode 0 rebuilds the list. Any other code leaves the current rows
                        // as they are and shows no message.
                        if (baseBean.errcode == 0) {
                            // All three lists are cleared first, so a reload replaces the rows
                            // instead of appending to them.
                            name.clear();
                            uid.clear();
                            date.clear();
                            for (int j = 0; j < baseBean.data.size(); j++) {
                                String uid = App.getInstance().getCurrentUser().uid;
                                // Skips the signed-in user, so only other users appear and can be
                                // removed.
                                if (uid.equals(baseBean.data.get(j).uid)) {
                                    continue;
                                } else {
                                    name.add(baseBean.data.get(j).username);
                                    String ctime = baseBean.data.get(j).ctime;
                                    // ctime holds seconds as a decimal string. Multiplying by
                                    // 1000L makes the product long, so "1500000000" becomes
                                    // 1500000000000 ms without the overflow an int product would
                                    // give.
                                    String date = UiThreadAndContext.getDate(Integer.parseInt(ctime) * 1000L);
                                    ShareDeviceActivity.this.date.add(date);
                                    ShareDeviceActivity.this.uid.add(baseBean.data.get(j).uid);
                                }
                            }
                            // A new adapter is built on each load. Its cancel listener hands the
                            // tapped row's uid and position to deleteDeviceUsers.
                            adapter = new DeviceShareAdapter();
                            adapter.setData(name, date, uid);
                            listview.setAdapter(adapter);
                            adapter.setOnCancelShareListener(new DeviceShareAdapter.OnCancelShareListener() {
                                @Override
                                public void CancelShareListener(String delUid, final int position) {
                                    deleteDeviceUsers(delUid, position);
                                }
                            });

                        }
                    }
                });
    }

    /**
     * 删除设备用户
     * 参数1：设备的id
     * 参数2：要删除用户的uid
     * 参数3：设置删除结果的回调
     */
    private void deleteDeviceUsers(String delUid, final int position) {
        // On success, the position captured when the row was tapped is removed from all three
        // lists together, and the adapter is then told to redraw.
        Device device = App.getInstance().getCurrentDevice();
        DeviceManager.deleteDeviceUsers(device.deviceId, delUid, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object response, int code) {
                MyToast.showToas(getString(R.string.delete_success));
                name.remove(position);
                date.remove(position);
                uid.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Object response, int code, String message) {
                // On failure, a fixed message is shown and the lists are left unchanged.
                MyToast.showToas(getString(R.string.delete_user_error));
            }
        });

    }
}
