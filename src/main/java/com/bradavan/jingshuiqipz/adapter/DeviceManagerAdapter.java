/*
 * Adapter for a swipeable list of bound devices. generateView inflates a row and records its
 * holder in lvHolder. fillValues binds the name, the MAC (debug mode only) and the online state
 * reported by DeviceManager, and wires the row's touch, delete and rename actions. A short tap
 * checks connectivity, then asks the server for the device's page: a device with a lease opens the
 * purifier screen, otherwise the user is offered lease plans, which postLeaseList fetches and
 * hands to SelectLeaseActivity_. A press held over four seconds flips the global debug flag, and
 * delete unbinds through DeviceManager before removing the device locally. data() must supply the
 * list before rows bind, since getCount reports 0 while it is null.
 */
package com.bradavan.jingshuiqipz.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.bradavan.dialogutils.view.ConfirmDialog;
import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.activities.BaseActivity;
import com.bradavan.jingshuiqipz.activities.ModifyDeviceName_;
import com.bradavan.jingshuiqipz.activities.SelectLeaseActivity_;
import com.bradavan.jingshuiqipz.activities.WaterPurifierActivity_;
import com.bradavan.jingshuiqipz.common.Constants;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.result.DeviceCheckedPageResult;
import com.bradavan.jingshuiqipz.result.LeaseRulesResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.UiThreadAndContext;
import com.bradavan.jingshuiqipz.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeviceManagerAdapter extends BaseSwipeAdapter {

    private static final String TAG = "DeviceManagerAdapter";

    /**
     * Held by reference rather than copied, so delete's data.remove also removes the device from
     * the list the caller passed in.
     */
    List<Device> data;
    BaseActivity context;
    /**
     * Used only by postLeaseList; delete uses the activity's own progress dialog instead.
     */
    LoadingDialog loadingDialog;

    public DeviceManagerAdapter(BaseActivity context) {
        this.context = context;
        loadingDialog = new LoadingDialog(context);
    }

    /**
     * Does not refresh the view; the caller must call notifyDataSetChanged after replacing the
     * list.
     */
    public void data(List<Device> data) {
        this.data = data;
    }


    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Must match the SwipeLayout id in adapter_device_manager, which SimpleViewHolder also
        // looks up.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_device_manager, null);
        // The field keeps only the most recently created holder; each row's own holder travels in
        // the view tag, which fillValues reads back.
        holder = new SimpleViewHolder(v);
        v.setTag(holder);
        holder.swipeLayout.close();
        // Grows by one per generated view; the delete dialog's buttons walk it to close every open
        // swipe.
        lvHolder.add(holder);
        return v;
    }

    /**
     * Rewritten for the bound position on every fillValues call, so it reflects state as of the
     * last bind.
     */
    Map<Integer, Boolean> onlineByPosition = new HashMap<>();
    /**
     * Captures the device when the delete button is pressed, so the confirm callback unbinds that
     * same device.
     */
    Device deletedDevice;

    public List<SimpleViewHolder> lvHolder = new ArrayList<>();

    SimpleViewHolder holder;
    /**
     * Press start point and time are shared by every row, which works because only one row is
     * touched at a time.
     */
    float downX;
    private long downTime = 0;

    @Override
    public void fillValues(int position, View convertView) {
        final SimpleViewHolder viewHolder = (SimpleViewHolder) convertView.getTag();
        // The listener is replaced on each bind so that onClick(position) uses the position of the
        // current binding.
        viewHolder.swipeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        downX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        if (Math.abs(event.getX() - downX) > 20) {
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only near-stationary presses count as taps: down at x=100 and up at
                        // x=130 moves 30 px, under 40, so it is a tap; up at x=150 moves 50 px and
                        // is treated as a swipe, so nothing happens.
                        if (Math.abs(event.getX() - downX) < 40) {

                            long currentTime = System.currentTimeMillis();

                            // holding longer than 4 seconds toggles debug mode
                            if(currentTime - downTime > 4000){

                                onLongClick();
                            }else {

                                onClick(position);
                            }
                        }

                        break;
                    default: // 取消
                        break;
                }
                // Returning false leaves the event unconsumed, so SwipeLayout still receives it
                // and can open the delete and rename actions.
                return false;
            }
        });


        viewHolder.position = position;
        Device device = data.get(position);
        viewHolder.name.setText(device.deviceName);
        // The position goes into the tags so the click listeners below read the index from the
        // view they were fired on.
        viewHolder.renameTv.setTag(position);
        viewHolder.deleteTv.setTag(position);

        // Toggled at runtime by onLongClick, which rebinds every row so the MAC line appears or
        // hides across the whole list.
        if (Constants.isDebug) {

            viewHolder.tvMac.setText("Mac：" + device.mac);
            viewHolder.tvMac.setVisibility(View.VISIBLE);
        } else {

            viewHolder.tvMac.setVisibility(View.INVISIBLE);
        }


        // The state is looked up by MAC in DeviceManager; a null state, such as for a device with
        // no report yet, is shown as offline.
        DTDeviceState deviceState = DeviceManager.getDevicesState(device.mac);
        if (deviceState != null && deviceState.isOnline()) {

            onlineByPosition.put(position, true);
            viewHolder.stateText.setText(R.string.online);
            viewHolder.stateText.setTextColor(Color.parseColor("#7a7d80"));
            viewHolder.tvMac.setTextColor(Color.parseColor("#7a7d80"));
            viewHolder.stateIcon.setImageResource(R.mipmap.list_tag_online);
            viewHolder.name.setTextColor(Color.parseColor("#4e5052"));
        } else {

            onlineByPosition.put(position, false);
            viewHolder.stateText.setText(R.string.noline);
            viewHolder.stateText.setTextColor(Color.parseColor("#c3c4c6"));
            viewHolder.tvMac.setTextColor(Color.parseColor("#c3c4c6"));
            viewHolder.stateIcon.setImageResource(R.mipmap.list_tag_offline);
            viewHolder.name.setTextColor(Color.parseColor("#b4b5b5"));
        }

        viewHolder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = (int) v.getTag();
                deletedDevice = data.get(position);
                new AlertDialog.Builder(context).setTitle("提示")
                        .setMessage("是否删除设备")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The unbind is asynchronous, so the swipes below close at once
                                // while the progress dialog covers the request.
                                DeviceManagerAdapter.this.delete(deletedDevice);

                                for (int i = 0; i < lvHolder.size(); i++) {
                                    lvHolder.get(i).swipeLayout.close();
                                }

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < lvHolder.size(); i++) {
                            lvHolder.get(i).swipeLayout.close();
                        }

                    }
                }).show();

            }
        });


        viewHolder.renameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                int position = (int) v.getTag();
                Device device = data.get(position);
                // ModifyDeviceName_ gets the device through App's current device rather than
                // through an intent extra.
                App.getInstance().setCurrentDevice(device);
                ModifyDeviceName_.intent(context).start();
            }
        });

    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Looks up each row's views once per inflated row, so fillValues only sets values on recycled
     * views.
     */
    public static class SimpleViewHolder {

        int position;
        public SwipeLayout swipeLayout;
        View deviceIconRoot;
        ImageView deviceIcon;
        TextView name;
        TextView stateText;
        ImageView stateIcon;
        TextView deleteTv;
        TextView renameTv;
        TextView tvMac;


        public SimpleViewHolder(View view) {

            swipeLayout = view.findViewById(R.id.swipe);
            deviceIconRoot = view.findViewById(R.id.device_icon_root);
            deviceIcon = view.findViewById(R.id.device_icon);
            name = view.findViewById(R.id.name);
            stateText = view.findViewById(R.id.state_text);
            stateIcon = view.findViewById(R.id.state_icon);
            deleteTv = view.findViewById(R.id.tv_delete);
            renameTv = view.findViewById(R.id.tv_rename);
            tvMac = view.findViewById(R.id.tv_mac);
        }
    }


    private void delete(final Device device) {
        context.showProgressDialog("正在删除...", false, false);
        // Unbinding needs both the MAC and the server data id stored on the device.
        DeviceManager.unbindDevice(device.mac, device.dataId, new DTIOperateCallback() {

            @Override
            public void onSuccess(Object result, int code) {
                context.closeProgressDialog();
                // Removes the device from the shared list, calls delete() on the stored Device
                // entity, and then refreshes the rows, so later positions shift down by one.
                data.remove(device);
                device.delete();
                notifyDataSetChanged();
                Toast.makeText(context, UiThreadAndContext.sContext.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(Object error, int errorCode, String errorMsg) {
                context.closeProgressDialog();
                // The error object's toString() is appended to the localized failure message.
                Toast.makeText(context, context.getString(R.string.delete_error) + error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onLongClick(){

        // Flips the global flag read in fillValues; notifyDataSetChanged rebinds every visible row
        // so the change shows at once.
        Constants.isDebug = !Constants.isDebug;
        notifyDataSetChanged();

    }

    private void onClick(int position){

        int type = getAPNType(UiThreadAndContext.sContext);
        // getAPNType returns 0 when there is no active network, or when the network is neither
        // Wi-Fi nor mobile.
        if (type == 0) {
            MyToast.showToas(UiThreadAndContext.sContext.getString(R.string.net_error));
            return;
        }

        Device device = data.get(position);
        // Setting the current device here, before the request, is what lets postLeaseList later
        // read it from App.
        App.getInstance().setCurrentDevice(device);
        checkedDeviceFunction(position);
    }

    private void checkedDeviceFunction(int position) {
        final Device device = data.get(position);
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);

        Observable<DeviceCheckedPageResult> checkedPage = service.checkedDevicePage(ParamsHelper.checkedDeviceFunctionPage(device.deviceId));
        // subscribeOn runs the request on the IO scheduler, and observeOn delivers the callbacks
        // on the main thread, where the toasts, dialogs and activity starts below must run.
        checkedPage.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new rx.Observer<DeviceCheckedPageResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas(R.string.net_error);

                    }

                    @Override
                    public void onNext(DeviceCheckedPageResult checkedResult) {

                        // errcode 0 marks success; any other code shows the server's errmsg.
                        if (checkedResult.errcode == 0) {
                            App.getInstance().setCurrentDevice(device);

                            Log.d(TAG, "onNext: ------"+checkedResult.data.page_id+"-----"+checkedResult.data.device_id+"-----"+checkedResult.data.device_type+"----"+checkedResult.data.is_lease );

                            // A lease_id of exactly "0" means no lease plan. Any other value,
                            // including null (because "0".equals(null) is false), opens the
                            // purifier screen.
                            if (!"0".equals(checkedResult.data.lease_id)) {
                                WaterPurifierActivity_.intent(context).start();
                                return;
                            } else {
                                new ConfirmDialog(context).setContent("您还没有选择购买租赁套餐，是否选择购买？").setTitle("提示").setResultListener(new ConfirmDialog.OnResultListener() {
                                    @Override
                                    public void onOk(DialogInterface dialog) {
                                        // The page's type value is passed on and ends up as the
                                        // LEASE_TYPE extra of SelectLeaseActivity_.
                                        postLeaseList(checkedResult.data.type);

                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                }).show();
                            }
                        } else {

                            MyToast.showToas(checkedResult.errmsg);
                        }
                    }
                });
    }

    public void postLeaseList(final int type ) {
        // Shown before the request and dismissed in onNext, onCompleted and onError, so every
        // outcome closes it.
        loadingDialog.show();
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        // Depends on onClick having set the current device before checkedDeviceFunction ran.
        Device device = App.getInstance().getCurrentDevice();
        Observable<LeaseRulesResult> leaseList = service.getLeaseList(ParamsHelper.buildGetLeaseListParams(device.deviceId, Constants.ENTERPRISE_ID));
        leaseList.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Observer<LeaseRulesResult>() {
            @Override
            public void onCompleted() {
                loadingDialog.dismiss();

            }

            @Override
            public void onError(Throwable e) {
                MyToast.showToas(context.getResources().getString(R.string.net_error));
                loadingDialog.dismiss();
                Log.d(TAG, "onError: ----"+e.toString());
            }

            @Override
            public void onNext(LeaseRulesResult baseResult) {
                if (baseResult.errcode == 0) {
                    Intent intent = new Intent(context, SelectLeaseActivity_.class);
                    Bundle bundle = new Bundle();
                    // The whole result is passed as a Serializable extra, so the next screen
                    // receives every plan without another request.
                    bundle.putSerializable(Constants.LEASE_LIST, baseResult);
                    intent.putExtras(bundle);
                    intent.putExtra(Constants.LEASE_TYPE,type);

                    context.startActivity(intent);
                } else {
                    MyToast.showToas(baseResult.errmsg);
                }
                loadingDialog.dismiss();


            }
        });
    }

    /**
     * Maps the active network to 1 for Wi-Fi, 2 for mobile UMTS when not roaming, and 3 for any
     * other mobile case (such as LTE, or UMTS while roaming). No network, or another type such as
     * Ethernet, stays 0.
     */
    public int getAPNType(Context context) {
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = networkInfo.getSubtype();
            TelephonyManager mTelephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    && !mTelephony.isNetworkRoaming()) {
                netType = 2;
            } else {
                netType = 3;
            }
        }
        return netType;
    }
}
