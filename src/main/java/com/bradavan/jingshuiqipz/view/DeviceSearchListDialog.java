/*
 * Dialog that runs a device search for one device type while it is open and lists each found
 * device by MAC address for the user to pick. The search starts in onCreate. Results arrive
 * through a callback and are posted to the handler before the adapter changes, and the adapter
 * drops repeats and devices already stored for the current user. The cancel button, a tap outside
 * the content and an item choice all call the overridden cancel, which stops the search. A chosen
 * device goes to the listener given at construction.
 */
package com.bradavan.jingshuiqipz.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.db.User;

import java.util.ArrayList;
import java.util.List;

public class DeviceSearchListDialog extends Dialog {
    private TextView mVTitle;
    private View mRoot;
    private View mCancel;
    private ListView mVList;
    private ChoiceAdapter mAdapter;
    private List<String> mOperateList;
    private OnDeviceSelectedListener mListener;
    private Context mContext;

    private String mTitleText;
    private int deviveType;
    private String deviceName;

    /**
     * Created on the thread that constructs the dialog, so search results are handed to that
     * thread; constructing the dialog on the main thread keeps adapter updates on the UI thread.
     */
    private Handler handler = new Handler();

    public DeviceSearchListDialog(Context context, int deviveType, String deviceName, OnDeviceSelectedListener listener) {
        super(context);
        // Window features must be requested before content is set, which onCreate does later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        mContext = context;
        this.deviveType = deviveType;
        this.deviceName = deviceName;
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.choice_list_dialog);
        initView();
        // Clicks on the decor view that no child handles cancel the dialog, which also stops the
        // search.
        getWindow().getDecorView().setOnClickListener(mDismissClick);

        DeviceManager.startSearchDevice(deviveType, new DTIDeviceConnectCallback() {
            @Override
            public void onSuccess(DTConnectedDevice connectedDevice) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the handler's thread; adding first and then notifying keeps the
                        // ListView in step with mData.
                        mAdapter.addDevice(connectedDevice);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFail(int errcode, String errmsg) {

            }
        });
    }

    @Override
    public void cancel() {
        // Stops the search once the dialog closes; each close path in this class goes through
        // cancel.
        super.cancel();
        DeviceManager.stopSearchDevice();
    }

    View.OnClickListener mDismissClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };

    public void initView() {
        mRoot = findViewById(R.id.root);
        mVTitle = findViewById(R.id.title);
        mVList = findViewById(R.id.list);
        mCancel = findViewById(R.id.cancel);
        mAdapter = new ChoiceAdapter();
        mVList.setAdapter(mAdapter);
        mVList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is cancelled, stopping the search, before the device is read;
                // cancelling leaves the adapter's list as it is, so getItem still returns the
                // tapped device.
                cancel();
                DTConnectedDevice device = (DTConnectedDevice) mAdapter.getItem(position);
                if (null != mListener) {
                    mListener.onDeviceSelected(device);
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // A title set before onCreate is kept in mTitleText and applied here once the title view
        // exists.
        if (mTitleText != null)
            setTitle(mTitleText);
    }

    /**
     * Before initView runs, the title is only stored; after it runs, the title view is shown and
     * updated at once.
     */
    public void setTitle(String title) {
        mTitleText = title;
        if (mVTitle != null) {
            mVTitle.setVisibility(View.VISIBLE);
            mVTitle.setText(title);
        }
    }

    private class ChoiceAdapter extends BaseAdapter {
        private List<DTConnectedDevice> mData;

        public ChoiceAdapter() {

            mData = new ArrayList<>();
        }

        /**
         * Ignores a device whose MAC is already listed, so a device the search reports twice
         * appears only once.
         */
        public void addDevice(DTConnectedDevice device) {
            for (DTConnectedDevice d : mData) {
                if (d.getMac().equals(device.getMac())) {
                    return;
                }
            }

            // 已绑定到当前用户的设备不再列出
            User user = App.getInstance().getCurrentUser();
            // Needs a current user. The device is skipped when its MAC matches one of that user's
            // stored devices, and added when the stored list is null.
            List<Device> devices = Device.getDeviceByUid(user.uid);
            if (devices != null) {
                for (Device d : devices) {
                    if (d.mac.equals(device.getMac())) {
                        return;
                    }
                }
                mData.add(device);
            } else {
                mData.add(device);
            }
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.choice_list_item,
                        null);
            }

            TextView textView = convertView.findViewById(R.id.operate);
            textView.setText(mData.get(position).getMac());
            // The divider is hidden only on the last row, and it is set on every call because a
            // recycled view may have had it hidden.
            if (position == getCount() - 1) {
                convertView.findViewById(R.id.line).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(DTConnectedDevice device);
    }


}
