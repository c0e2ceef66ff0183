/*
 * Static facade for device work: Wi-Fi provisioning through one of four link modules, LAN search,
 * cloud binding, timer and sharing requests, and control messages to devices. Every server call
 * follows one pattern: guard checks, a Volley request built with the user's uid and token, an
 * error listener, a response listener, then send(). Responses are parsed with Gson or JSONObject
 * and mapped onto the caller's callback. A per-mac DeviceState from DeviceStateManager decides
 * routing: nearby devices get a Packet over TcpClient, and others get an intent to DTService.
 * Successful binds, provisioning and bound-list loads subscribe each mac through DTService, and
 * unbinding unsubscribes; two static fields hold the current link module and the current searcher.
 */
package com.bradavan.dtcloud;

import android.content.Context;
import android.content.Intent;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.config.DefaultValues;
import com.bradavan.dtcloud.device.DeviceNoticeManager;
import com.bradavan.dtcloud.device.DeviceState;
import com.bradavan.dtcloud.device.DeviceStateManager;
import com.bradavan.dtcloud.device2.DeviceDataReceiver;
import com.bradavan.dtcloud.device2.DeviceBasicInfo;
import com.bradavan.dtcloud.connect.ConnectListener;
import com.bradavan.dtcloud.connect.LinkManager;
import com.bradavan.dtcloud.lan.connect.smartlink.SmartLinkConnector;
import com.bradavan.dtcloud.connect.esptouch.EsptouchManager;
import com.bradavan.dtcloud.device.link.mwr.MwrLinkManager;
import com.bradavan.dtcloud.connect.easylink.EasyLinkManager;
import com.bradavan.dtcloud.b.firmware.CommandBuilder;
import com.bradavan.dtcloud.b.firmware.FirmwareUpgradeHandler;
import com.bradavan.dtcloud.b.firmware.FirmwareUpgradeTask;
import com.bradavan.dtcloud.b.firmware.Packet;
import com.bradavan.dtcloud.b.firmware.TcpClient;
import com.bradavan.dtcloud.device.search.DeviceSearchCallback;
import com.bradavan.dtcloud.device.search.DeviceSearcher;
import com.bradavan.dtcloud.net.request.BindDeviceRequest;
import com.bradavan.dtcloud.net.request.BindGprsDeviceRequest;
import com.bradavan.dtcloud.net.request.DeleteDeviceUsersRequest;
import com.bradavan.dtcloud.net.request.DeleteTimerRequest;
import com.bradavan.dtcloud.net.request.DeviceBindingRequest;
import com.bradavan.dtcloud.net.request.GetDeviceTimersRequest;
import com.bradavan.dtcloud.net.request.GetDeviceUsersRequest;
import com.bradavan.dtcloud.net.request.RenameDeviceRequest;
import com.bradavan.dtcloud.net.request.SaveTimerRequest;
import com.bradavan.dtcloud.net.request.SendHttpMessageRequest;
import com.bradavan.dtcloud.net.request.SetTimerSwitchRequest;
import com.bradavan.dtcloud.net.request.ShareDeviceRequest;
import com.bradavan.dtcloud.net.request.UnbindDeviceRequest;
import com.bradavan.dtcloud.push.DTAccountDeleteResult;
import com.bradavan.dtcloud.push.DTAccountListResult;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.push.DTIFirmwareUpgradeCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.push.DTService;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.dtcloud.result.DeviceTimersResult;
import com.bradavan.dtcloud.result.DeviceUsersResult;
import com.bradavan.dtcloud.result.SaveTimerResult;
import com.bradavan.dtcloud.result.UserDevicesResult;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.util.MainThreadExecutor;
import com.bradavan.dtcloud.util.MessageCodec;
import com.bradavan.dtcloud.util.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 设备相关管理类
 * <p>功能：搜索和管理配置设备</p>
 */
public class DeviceManager {
    private static final String TAG = "DeviceManager";
    /**
     * Module selectors for getWifiModular: QK picks EasyLinkManager, HF picks SmartLinkConnector,
     * LX picks EsptouchManager and MWR picks MwrLinkManager.
     */
    public static final int WIFI_QK = 0x01;
    public static final int WIFI_HF = 0x02;
    public static final int WIFI_LX = 0x03;

    public static final int WIFI_MWR = 0x04;

    /**
     * Searcher created by startSearchDevice. It is null whenever no search is running, and
     * stopSearchDevice stops it and clears it.
     */
    private static DeviceSearcher mDeviceSearchBroadcast;

    /**
     * Link module chosen most recently by startApSearch or startDeviceMatchingNetwork. Both flows
     * share this field, so stopApSearch and stopDeviceMatchingNetwork act on whichever module was
     * set last, not on a particular flow.
     */
    private static LinkManager mLinkManipulator;

    /**
     * Protocol version used by the deprecated sendMessage overloads. The value 2 selects short
     * packets that are hex-encoded and wrapped with user info; 1 selects long packets wrapped with
     * the uid. The field is public and mutable, so a change affects every later call of those
     * overloads.
     */
    public static int defaultVersion = 0x02;

    /**
     * Binds a device found during provisioning. The mac, module IP and type come from
     * DeviceBasicInfo, and the last request argument is "1", where bindDeviceBySearch sends "2".
     * The callback may be null (the LAN variant passes null), so the error listener and both
     * errcode branches skip a null callback.
     */
    private static void bindDeviceByMatchingNetwork(final DeviceBasicInfo deviceBasicInfo, int deviveType, String deviveName, final DTIDeviceConnectCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        final String deviceMac = deviceBasicInfo.getMac();
        // The device type is sent as a string, built by concatenating it onto an empty string.
        BindDeviceRequest post = new BindDeviceRequest(UserManager.getUid(), UserManager.getToken(), "" + deviveType, deviceMac, deviveName, "1");
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // Transport failures all report 30101 with the Volley error text as the
                    // message.
                    callback.onFail(30101, error.toString());
                }
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onFail(404, "网络错误");
                } else {
                    try {
                        int errcode = response.getInt("errcode");
                        String msg = response.getString("errmsg");
                        // Both 0 and 400010 take the success path. That path needs a data object
                        // with device_id and id; a missing key throws and ends in the catch as
                        // code 404.
                        if (errcode == 0 || errcode == 400010) {
                            JSONObject dataInfo = response.getJSONObject("data");
                            String deviceId = dataInfo.getString("device_id");
                            String dataId = dataInfo.getString("id");

                            // Only the mac, the server ids and the module's IP and type are filled
                            // in; the caller receives this object on success.
                            DTConnectedDevice connectedDevice = new DTConnectedDevice();
                            connectedDevice.setMac(deviceBasicInfo.getMac());
                            connectedDevice.setDataId(dataId);
                            connectedDevice.setDeviceId(deviceId);
                            connectedDevice.setModuleIp(deviceBasicInfo.getModuleIp());
                            connectedDevice.setType(deviceBasicInfo.getType());

                            // The subscription intent goes to DTService before the caller is told
                            // of success, so the mac is queued for tracking in every successful
                            // bind.
                            subscribeDevice(deviceMac);

                            if (callback != null) callback.onSuccess(connectedDevice);
                        } else {
                            if (callback != null) callback.onFail(errcode, msg);
                        }
                    } catch (Throwable e) {
                        // Throwable is caught so that any parse problem, including a missing field
                        // or a wrong value type, becomes onFail(404) carrying the raw response
                        // plus the exception text.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFail(404, response.toString() + "; Throwable : " + e.toString());
                        }
                    }
                }
            }
        });
        post.send();
    }


    /**
     * 绑定搜索到的设备
     */
    public static void bindDeviceBySearch(final String deviceMac, final int deviceType, String deviceName, final DTIDeviceConnectCallback callback) {
        // Same flow as bindDeviceByMatchingNetwork, but the mac and type come from the parameters,
        // and "2" is sent as the last request argument. The module IP stays unset on the returned
        // device because no DeviceBasicInfo is available.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        BindDeviceRequest post = new BindDeviceRequest(UserManager.getUid(), UserManager.getToken(), "" + deviceType, deviceMac, deviceName, "2");
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(30101, error.toString());
                }
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onFail(404, "网络错误");
                } else {
                    try {
                        int errcode = response.getInt("errcode");
                        String msg = response.getString("errmsg");
                        if (errcode == 0 || errcode == 400010) {
                            JSONObject dataInfo = response.getJSONObject("data");
                            String deviceId = dataInfo.getString("device_id");
                            String dataId = dataInfo.getString("id");

                            DTConnectedDevice connectedDevice = new DTConnectedDevice();
                            connectedDevice.setMac(deviceMac);
                            connectedDevice.setDataId(dataId);
                            connectedDevice.setDeviceId(deviceId);
                            // The int type is turned back into a string so the result matches
                            // devices built from DeviceBasicInfo, whose type is already a string.
                            connectedDevice.setType("" + deviceType);

                            subscribeDevice(deviceMac);

                            if (callback != null) callback.onSuccess(connectedDevice);
                        } else {
                            if (callback != null) callback.onFail(errcode, msg);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFail(404, response.toString() + "; Throwable : " + e.toString());
                        }
                    }
                }
            }
        });
        post.send();
    }

    /**
     * 绑定GPRS设备
     */
    public static void bindGprsDevBySearch(final String deviceImei, final int deviceType, String deviceName, final DTIDeviceConnectCallback callback) {
        // GPRS variant: the IMEI takes the place of the mac everywhere. It goes into the request,
        // into setMac and into subscribeDevice, so later DeviceState lookups for this device use
        // the IMEI as the key.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        // Unlike the Wi-Fi bind, no bind-source argument is passed; the request takes only type,
        // IMEI and name besides the credentials.
        BindGprsDeviceRequest post = new BindGprsDeviceRequest(UserManager.getUid(), UserManager.getToken(), "" + deviceType, deviceImei, deviceName);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(30101, error.toString());
                }
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onFail(404, "网络错误");
                } else {
                    try {
                        int errcode = response.getInt("errcode");
                        String msg = response.getString("errmsg");
                        if (errcode == 0 || errcode == 400010) {
                            JSONObject dataInfo = response.getJSONObject("data");
                            String deviceId = dataInfo.getString("device_id");
                            String dataId = dataInfo.getString("id");

                            DTConnectedDevice connectedDevice = new DTConnectedDevice();
                            // The IMEI is stored in the mac field, so callers treat GPRS and Wi-Fi
                            // devices alike afterwards.
                            connectedDevice.setMac(deviceImei);
                            connectedDevice.setDataId(dataId);
                            connectedDevice.setDeviceId(deviceId);
                            connectedDevice.setType("" + deviceType);

                            subscribeDevice(deviceImei);

                            if (callback != null) callback.onSuccess(connectedDevice);
                        } else {
                            if (callback != null) callback.onFail(errcode, msg);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFail(404, response.toString() + "; Throwable : " + e.toString());
                        }
                    }
                }
            }
        });
        post.send();
    }

    /**
     * 清除订阅设备
     */
    private static void clearSubscribeDevice() {
        // Sends DTService action 103 with no mac extra, unlike subscribe (101) and unsubscribe
        // (102), which each name one mac.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        Intent intent = new Intent(DtCloudManager.getApplicationContex(), DTService.class);
        intent.putExtra("extra_key_type", 103);
        DtCloudManager.getApplicationContex().startService(intent);
    }

    /**
     * 删除设备用户（设备本地）
     */
    private static void deleteAccounts(final String mac, String cmdUser, String account, final DTIOperateCallback<DTAccountDeleteResult> callback) {
        // Runs only on the local network: it needs a DeviceState whose isNear is true, or it fails
        // with -2. A null cmdUser falls back to DefaultValues.defaultCmdUser.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        if (cmdUser == null) cmdUser = DefaultValues.defaultCmdUser;

        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        if (deviceState == null || !deviceState.isNear()) {
            callback.onFail("设备近场不在线", -2, null);
            return;
        }
        // The command string from CommandBuilder goes out as raw bytes with protocol type 7 and
        // version 0. sendNearMsg wraps only type 15, so these bytes reach the Packet unchanged.
        String cmd = CommandBuilder.buildDeleteAccountCommand(cmdUser, account);
        sendNearMsg(mac, deviceState.getIp(), 7, cmd.getBytes(), 0, new DTIOperateCallback() {
            @Override
            public void onFail(Object any, int errorCode, String errorMsg) {
                // The near-send error code is passed through; the detail argument is null.
                callback.onFail("执行错误", errorCode, null);
            }

            @Override
            public void onSuccess(Object any, int version) {
                // Reply content reaches here because type 7 is in sendNearMsg's list of types that
                // forward content. It is parsed from its string form, and the version is reported
                // as 0.
                DTAccountDeleteResult data = DTAccountDeleteResult.instance(any.toString());
                callback.onSuccess(data, 0);
            }
        });
    }

    /**
     * 删除设备共享用户
     */
    public static void deleteDeviceUsers(String deviceId, String delUid, final DTIOperateCallback<BaseResult> callback) {
        // Standard server pattern. Guards and a login check run first, errors are mapped by
        // handleErrorBase, and the response is parsed into BaseResult by handleBaseResult.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();
        DeleteDeviceUsersRequest post = new DeleteDeviceUsersRequest(UserManager.getUid(), UserManager.getToken(), deviceId, delUid);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, BaseResult.class);
            }
        });
        post.send();
    }

    /**
     * 删除定时器
     */
    public static void deleteTimer(String dataId, final DTIOperateCallback<BaseResult> callback) {
        // Timers are addressed by their server record id (dataId), not by device mac.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();
        DeleteTimerRequest post = new DeleteTimerRequest(UserManager.getUid(), UserManager.getToken(), dataId);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, BaseResult.class);
            }
        });
        post.send();
    }

    /**
     * 固件升级
     */
    public static void firmwareUpgrade(String mac, int upgradeType, int protocolVersion, final DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        // Needs the device on the local network, since the upgrade handler is given the IP from
        // DeviceState; otherwise it fails with -2.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        if (deviceState == null || !deviceState.isNear()) {
            callback.onFail("设备近场不在线", -2, null);
            return;
        }

        // The command user defaults to the uid. Version 1 switches to
        // DefaultValues.defaultCmdUser, while version 2 and any other value keep the uid; for
        // example, version 3 still sends as the uid.
        String cmdUser = UserManager.getUid();
        if (protocolVersion == 1) {
            cmdUser = DefaultValues.defaultCmdUser;
        } else if (protocolVersion == 2) {
            cmdUser = UserManager.getUid();
        }

        FirmwareUpgradeHandler deviceUpgradeRequest = new FirmwareUpgradeHandler(mac, deviceState.getIp(), cmdUser, upgradeType, protocolVersion);
        // TYPE_CHECK_VERSION asks the handler to request an upgrade; every other upgradeType goes
        // straight to confirmUpgrade.
        if (upgradeType == DTFirmwareUpgradeResult.TYPE_CHECK_VERSION) {
            deviceUpgradeRequest.requestUpgrade(callback);
        } else {
            deviceUpgradeRequest.confirmUpgrade(callback);
        }
    }

    /**
     * Local account query that mirrors deleteAccounts: same near check, same -2 failure and same
     * cmdUser fallback, but protocol type 6 and the query command.
     */
    private static void getAccounts(String mac, String cmdUser, final DTIOperateCallback<DTAccountListResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        if (cmdUser == null) cmdUser = DefaultValues.defaultCmdUser;

        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        if (deviceState == null || !deviceState.isNear()) {
            callback.onFail("设备近场不在线", -2, null);
            return;
        }
        String cmd = CommandBuilder.buildQueryAccountsCommand(cmdUser);
        // Type 6 is also in the list of types whose reply content sendNearMsg forwards, so
        // onSuccess receives the device's reply string.
        sendNearMsg(mac, deviceState.getIp(), 6, cmd.getBytes(), 0, new DTIOperateCallback() {
            @Override
            public void onFail(Object any, int errorCode, String errorMsg) {
                callback.onFail("执行错误", errorCode, null);
            }

            @Override
            public void onSuccess(Object any, int version) {
                DTAccountListResult data = DTAccountListResult.instance(any.toString());
                callback.onSuccess(data, 0);
            }
        });
    }

    /**
     * 获取自己绑定的设备列表
     */
    public static void getBindDevices(final DTIOperateCallback<UserDevicesResult> callback) {
        // Besides returning the bound list, reconciles local DeviceState with the server. The "0"
        // argument is fixed, so the caller cannot change it.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();
        DeviceBindingRequest post = new DeviceBindingRequest(UserManager.getUid(), UserManager.getToken(), "0");
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onFail("网络错误", 404, "response is null");
                } else {
                    try {
                        // The whole response is parsed by Gson into UserDevicesResult before
                        // errcode is checked.
                        UserDevicesResult result = new Gson().fromJson(response.toString(), UserDevicesResult.class);
                        if (result.getErrcode() == 0) {
                            HashMap<String, Integer> bindMacMap = new HashMap<String, Integer>();
                            // For each entry, the status string is parsed as an int; a non-numeric
                            // status throws and ends as onFail 404. The matching DeviceState is
                            // then found or created and stored, given that remote state,
                            // subscribed, and recorded in the map. Example: entries A with "1" and
                            // B with "0" give the map {A:1, B:0}, and both macs are subscribed.
                            int count = result.getData().size();
                            for (int i = 0; i < count; i++) {
                                UserDevicesResult.DataBean dataBean = result.getData().get(i);
                                String mac = dataBean.getMac();
                                int remoteStatus = Integer.parseInt(dataBean.getStatus());
                                DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
                                if (deviceState == null) {
                                    deviceState = new DeviceState();
                                    deviceState.setMac(mac);
                                    // New states are stored at once so later lookups by this mac,
                                    // such as sendMessage's online check, find them.
                                    DeviceStateManager.getInstance().putDeviceState(mac, deviceState);
                                }
                                deviceState.setRemoteState(remoteStatus);
                                subscribeDevice(mac);

                                bindMacMap.put(mac, remoteStatus);
                            }

                            // The full map is passed only after the loop, so syncBoundDevices sees
                            // every mac from this response at once.
                            DeviceStateManager.getInstance().syncBoundDevices(bindMacMap);

                        } else if (result.getErrcode() == 400011) {
                            // 400011 marks every known device as remotely off instead of reading
                            // any list.
                            DeviceStateManager.getInstance().setAllRemoteStateOff();
                        }

                        // Only 0 and 400011 reach onSuccess; with 400011 the caller receives the
                        // result carrying that errcode.
                        if (result.getErrcode() == 0 || result.getErrcode() == 400011) {
                            callback.onSuccess(result, 0);
                        } else {
                            callback.onFail(result.getErrmsg(), result.getErrcode(), response.toString());
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // Parse and field failures report 404 with the raw response and the
                        // exception text.
                        callback.onFail("网络错误", 404, response.toString() + "; Throwable : " + e.toString());
                    }
                }
            }
        });
        post.send();
    }

    /**
     * 获取定时器信息
     */
    public static void getDeviceTimers(String deviceMac, final DTIOperateCallback<DeviceTimersResult> callback) {
        // Timers are listed by device mac, whereas deleting and switching them uses the timer's
        // dataId.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();

        GetDeviceTimersRequest post = new GetDeviceTimersRequest(UserManager.getUid(), UserManager.getToken(), deviceMac);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response is parsed into DeviceTimersResult; handleBaseResult passes it to
                // onSuccess only when errcode is 0.
                handleBaseResult(callback, response, DeviceTimersResult.class);
            }
        });
        post.send();
    }


    /**
     * 获取设备共享用户列表
     */
    public static void getDeviceUsers(String deviceId, final DTIOperateCallback<DeviceUsersResult> callback) {
        // The share list is keyed by the server deviceId, not the mac.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();
        GetDeviceUsersRequest post = new GetDeviceUsersRequest(UserManager.getUid(), UserManager.getToken(), deviceId);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, DeviceUsersResult.class);
            }
        });
        post.send();
    }

    /**
     * 获取设备状态
     */
    public static DTDeviceState getDevicesState(String mac) {
        // Returns a DTDeviceState built from the cached state, or null when the mac has never been
        // recorded. No guard checks run here.
        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        return deviceState == null ? null : DTDeviceState.instance(deviceState);
    }

    /**
     * Any value other than the four WIFI_ constants returns null. Both callers call methods on the
     * result straight away, so they need one of those four values.
     */
    private static LinkManager getWifiModular(int module) {
        LinkManager linkManipulator = null;
        switch (module) {
            case WIFI_QK: {
                linkManipulator = EasyLinkManager.getInstance();

            }
            break;
            case WIFI_HF: {
                linkManipulator = SmartLinkConnector.getInstance();
            }
            break;
            case WIFI_LX:
                linkManipulator = EsptouchManager.getInstance();
                break;
            case WIFI_MWR:
                linkManipulator = MwrLinkManager.getInstance();
                break;
            default:
                break;
        }
        return linkManipulator;
    }

    /**
     * GPRS devices are not on the local network, so the check is isRemoteOn rather than isNear.
     * The task is built before the check, and on failure it is dropped.
     */
    public static void gprsFirmwareUpgrade(String imei, int type, final DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        FirmwareUpgradeTask deviceUpgradeRequest = new FirmwareUpgradeTask(imei, UserManager.getUid(), type);
        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(imei);
        if (deviceState == null || !deviceState.isRemoteOn()) {
            callback.onFail("设备不在线", -2, null);
            return;
        }

        // Same split as firmwareUpgrade: TYPE_CHECK_VERSION requests an upgrade, and any other
        // type confirms it.
        if (type == DTFirmwareUpgradeResult.TYPE_CHECK_VERSION) {
            deviceUpgradeRequest.requestUpgrade(callback);
        } else {
            deviceUpgradeRequest.confirmUpgrade(callback);
        }
    }

    /**
     * Shared response mapper. Gson parses the raw JSON into classOfT. Errcode 0 gives
     * onSuccess(result, 0); any other errcode gives onFail(errmsg, errcode, raw JSON). A null
     * response or a parse exception reports 404.
     */
    private static void handleBaseResult(DTIOperateCallback callback, JSONObject response, Class<? extends BaseResult> classOfT) {
        if (response == null) {
            callback.onFail("网络错误", 404, "response is null");
        } else {
            try {
                BaseResult result = new Gson().fromJson(response.toString(), classOfT);
                if (result.getErrcode() == 0) {
                    callback.onSuccess(result, 0);
                } else {
                    callback.onFail(result.getErrmsg(), result.getErrcode(), response.toString());
                }
            } catch (Throwable e) {
                e.printStackTrace();
                callback.onFail("网络错误", 404, response.toString() + ",  Throwable : " + e.toString());
            }
        }
    }

    /**
     * Maps Volley errors onto three user messages: no connection, timeout, or generic. Example: a
     * TimeoutError gives the timeout message, code 404, and error.toString() as the detail. Every
     * branch uses code 404.
     */
    private static void handleErrorBase(DTIOperateCallback callback, VolleyError error) {
        String msg;
        if (error instanceof NoConnectionError)
            msg = "网络连接错误";//网络不通，没有连接网络
        else if (error instanceof TimeoutError)
            msg = "网络超时";
        else
            msg = "网络错误";
        callback.onFail(msg, 404, error.toString());
    }

    /**
     * 注册设备消息回调
     */
    public static void registerDeviceMessageCallback(DTIDeviceMessageCallback callback) {
        // This is the only register or unregister method that runs the init and package guards;
        // the state and firmware registrations below skip them.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DeviceNoticeManager.addMessageCallback(callback);
    }

    /**
     * 注册设备状态改变通知回调
     */
    public static void registerDeviceStateCallback(DTIDeviceStateCallback callback) {
        // State callbacks are held by DeviceStateManager, the same object whose states
        // getBindDevices and the send methods read.
        DeviceStateManager.getInstance().addStateCallback(callback);
    }

    /**
     * 注册固件升级结果
     */
    public static void registerFirmwareUpgradeCallback(DTIFirmwareUpgradeCallback callback) {
        // Firmware callbacks are kept by DeviceDataReceiver, apart from the per-call callback
        // passed to firmwareUpgrade.
        DeviceDataReceiver.getInstance().addCallback(callback);
    }

    /**
     * 修改设备名称
     */
    public static void renameDevice(String dataId, String name, final DTIOperateCallback<BaseResult> callback) {
        // The device record is addressed by dataId, the value bind returns as data.id.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();
        RenameDeviceRequest post = new RenameDeviceRequest(UserManager.getUid(), UserManager.getToken(), dataId, name);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, BaseResult.class);
            }
        });
        post.send();
    }

    /**
     * 设置定时器
     */
    public static void saveTimer(String dataId, String deviceType, String deviceMac, String openTime, String openSwitch, String closeTime, String closeSwitch, String days, final DTIOperateCallback<SaveTimerResult> callback) {
        // Every timer field is passed to the request as a string, unchanged. The response is
        // parsed into SaveTimerResult.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();
        SaveTimerRequest post = new SaveTimerRequest(UserManager.getUid(), UserManager.getToken(), dataId, deviceType, deviceMac, openTime, openSwitch, closeTime, closeSwitch, days);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, SaveTimerResult.class);
            }
        });
        post.send();
    }

    /**
     * 通过服务器发送http消息(GPRS 设备)
     */
    public static void sendGprsHttpMessage(String mac, String msgType, String msgBody, final DTIOperateCallback callback) {
        // Goes through the server even when the device is nearby, but still needs an online
        // DeviceState, or it fails with -1.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        if (deviceState == null
                || !deviceState.isOnline()) {
            callback.onFail("设备不在线", -1, null);
            return;
        }

        Logger.debugLog(TAG, "sendMessage msgType:" + msgType + " msgBody:" + msgBody);
        SendHttpMessageRequest post = new SendHttpMessageRequest(UserManager.getUid(), UserManager.getToken(), mac, msgType, msgBody);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same message mapping as handleErrorBase, written inline, with code 404.
                String msg;
                if (error instanceof NoConnectionError)
                    msg = "网络连接错误";//网络不通，没有连接网络
                else if (error instanceof TimeoutError)
                    msg = "网络超时";
                else
                    msg = "网络错误";
                callback.onFail(msg, 404, error.toString());
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    // Unlike handleBaseResult, a null response or a parse failure here reports
                    // code 0 rather than 404.
                    callback.onFail("网络错误", 0, "response is null");
                } else {
                    try {
                        BaseResult result = new Gson().fromJson(response.toString(), BaseResult.class);
                        if (result.getErrcode() == 0) {
                            callback.onSuccess(result, 0);
                        } else {
                            callback.onFail(result.getErrmsg(), result.getErrcode(), response.toString());
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        callback.onFail("网络错误", 0, response.toString() + ",  Throwable : " + e.toString());
                    }
                }
            }
        });
        post.send();
    }

    /**
     * 发送控制指令
     */
    public static void sendMessage(String mac, String msgType, String msgBody, int protocolVersion, DTIOperateCallback callback) {
        // Sends a control message. It needs a known online device (otherwise -1), builds a packet
        // for the protocol version, and routes it over local TCP when the device is near, or
        // through DTService otherwise.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        if (deviceState == null
                || !deviceState.isOnline()) {
            callback.onFail("设备不在线", -1, null);
            return;
        }
        String msg = null;
        // Version 1 builds a long packet and version 2 a short one. Any other version leaves msg
        // null, and the method returns without calling the callback.
        if (protocolVersion == 1) {
            msg = MessageCodec.buildLongPacket(msgType, msgBody);
        } else if (protocolVersion == 2) {
            msg = MessageCodec.buildShortPacket(msgType, msgBody);
        }
        if (msg == null) {
            return;
        }
        Logger.debugLog(TAG, "sendMessage msgType:" + msgType + " msgBody:" + msgBody + " msg:" + msg + " mac:" + mac);
        // The short packet is a hex string, decoded two characters per byte; for example, "0A1B"
        // becomes 0x0A, 0x1B. For version 1, data is replaced by the string's own bytes, because
        // the long packet is sent as its characters; version 2 decodes again to the same bytes.
        byte[] data = ByteUtils.hexToBytes(msg);
        if (protocolVersion == 1) {
            data = msg.getBytes();
        } else if (protocolVersion == 2) {
            data = ByteUtils.hexToBytes(msg);
        }
        // The near path sends over TCP to the stored IP with protocol type 15. The remote path
        // passes the bytes to DTService and takes no callback, so that branch never reports a
        // result.
        if (deviceState.isNear()) {
            sendNearMsg(mac, deviceState.getIp(), 15, data, protocolVersion, callback);
        } else {
            sendRemoteMsg(mac, 15, data, protocolVersion);
        }
    }

    /**
     * 发送控制指令
     */
    @Deprecated
    public static void sendMessage(String mac, String msgType, String msgBody, DTIOperateCallback callback) {
        // Delegates using defaultVersion, which starts at 2 (short packets).
        sendMessage(mac, msgType, msgBody, defaultVersion, callback);
    }

    @Deprecated
    public static void sendMessage(String mac, byte[] msg, DTIOperateCallback callback) {
        // Sends bytes the caller has already encoded. No packet is built here; sendNearMsg or
        // sendRemoteMsg wraps them according to defaultVersion.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        if (deviceState == null
                || !deviceState.isOnline()) {
            callback.onFail("设备不在线", -1, null);
            return;
        }
        if (deviceState.isNear()) {
            sendNearMsg(mac, deviceState.getIp(), 15, msg, defaultVersion, callback);
        } else {
            sendRemoteMsg(mac, 15, msg, defaultVersion);
        }

    }

    /**
     * Only protocol type 15 is wrapped: version 1 adds the uid and version 2 adds user info. Other
     * types, such as 6 and 7 from the account commands, pass their bytes through unchanged. The
     * result becomes a Packet's payload, with the protocol type as its command id, and is
     * serialized for TcpClient.
     */
    private static void sendNearMsg(final String mac, String ip, final int protocolType, byte[] msg, int version, final DTIOperateCallback callback) {
        byte[] data = null;
        if (protocolType == 15) {
            if (version == 1) {
                data = MessageCodec.wrapWithUid(msg);
            } else if (version == 2) {
                data = MessageCodec.wrapWithUserInfo(msg);
            }
        } else {
            data = msg;
        }

        Packet packet = new Packet();
        // The type is narrowed to short; the values used in this class (6, 7 and 15) fit without
        // loss.
        packet.cmdId = (short) protocolType;
        packet.payload = data;

        byte[] contentData = packet.toBytes();
        // Both the framed packet and the bare payload are logged in hex for debugging.
        Logger.debugLog(TAG, "final data:" + ByteUtils.bytesToHex(contentData));
        Logger.debugLog(TAG, "data:" + ByteUtils.bytesToHex(data));
        // TcpClient is given the mac as well as the IP, so the reply callback receives the mac
        // again.
        TcpClient.getInstance().send(mac, ip, contentData, new TcpClient.TcpCallback() {
            @Override
            public void onError(int errorCode) {
                // Errors are posted to the main thread before the callback runs. onResult below
                // calls the callback directly on whatever thread TcpClient uses.
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail("执行错误", errorCode, null);
                    }
                });
            }

            @Override
            public void onResult(String mac, String content) {
                // 只有这些指令类型会把设备返回内容回调出去
                if (protocolType == 6
                        || protocolType == 7
                        || protocolType == 11
                        || protocolType == 13) {
                    // The content goes to the callback as delivered, with version 0. getAccounts
                    // and deleteAccounts turn it into their result types, while type 15 sends from
                    // sendMessage get no onSuccess from here.
                    callback.onSuccess(content, 0);
                }
            }
        });
    }

    /**
     * Applies the same type-15 wrapping as sendNearMsg, then asks DTService to publish the bytes
     * for the mac (action 104). No result path leads back to any caller.
     */
    private static void sendRemoteMsg(String mac, int protocolType, byte[] msg, int version) {
        byte[] data = null;
        if (protocolType == 15) {
            if (version == 1) {
                data = MessageCodec.wrapWithUid(msg);
            } else if (version == 2) {
                data = MessageCodec.wrapWithUserInfo(msg);
            }
        } else {
            data = msg;
        }

        Intent intent = new Intent(DtCloudManager.getApplicationContex(), DTService.class);
        intent.putExtra("extra_key_type", 104);
        intent.putExtra("extra_key_mac", mac);
        intent.putExtra("extra_key_publish_data", data);
        DtCloudManager.getApplicationContex().startService(intent);
    }

    /**
     * 设置定时器开关
     */
    public static void setTimerSwitch(String dataId, String switchState, final DTIOperateCallback<BaseResult> callback) {
        // Switches a timer on or off by its dataId; the state string is passed unchanged.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();
        SetTimerSwitchRequest post = new SetTimerSwitchRequest(UserManager.getUid(), UserManager.getToken(), dataId, switchState);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, BaseResult.class);
            }
        });
        post.send();
    }

    /**
     * 分享设备
     */
    public static void shareDevice(String dataId, String mobile, final DTIOperateCallback<BaseResult> callback) {
        // Shares a device record, by dataId, with the user identified by the mobile string. The
        // response is parsed with the DeviceUsersResult class.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();
        ShareDeviceRequest post = new ShareDeviceRequest(UserManager.getUid(), UserManager.getToken(), dataId, mobile);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(callback, response, DeviceUsersResult.class);
            }
        });
        post.send();
    }

    /**
     * AP搜索
     */
    public static void startApSearch(final DTIDeviceConnectCallback callback) {
        // Always uses the LX module and calls stopConnect before installing the listener, which
        // ends any earlier connection run on that module. No init or login guards run.
        mLinkManipulator = getWifiModular(WIFI_LX);
        mLinkManipulator.stopConnect();
        // Every reported device is accepted with no type filter: success is posted to the main
        // thread with dataId "0", the mac is subscribed, and true is returned.
        mLinkManipulator.setListener(new ConnectListener() {
            @Override
            public boolean shouldConnect(final DeviceBasicInfo deviceBasicInfo) {
                String type = deviceBasicInfo.getType();
                System.out.println("apSearch type" + "=" + type + ", mac" + "=" + deviceBasicInfo.getMac());

                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        DTConnectedDevice connectedDevice = new DTConnectedDevice();
                        connectedDevice.setMac(deviceBasicInfo.getMac());
                        connectedDevice.setDataId("0");
                        connectedDevice.setModuleIp(deviceBasicInfo.getModuleIp());
                        connectedDevice.setType(deviceBasicInfo.getType());

                        subscribeDevice(deviceBasicInfo.getMac());
                        callback.onSuccess(connectedDevice);
                    }
                });
                return true;
            }

            @Override
            public void onTimeout() {
                // The timeout callback runs directly, whereas the matching-network timeout is
                // posted to the main thread.
                callback.onFail(30100, "连接超时");
            }
        });
        mLinkManipulator.startConnect();
    }


    /**
     * 智能配网（先回调配网结果，再在后台绑定设备）
     */
    public static void startDeviceMatchingLan(Context ctx, int moduleType, int deviveType, String deviveName, String ssid, String password, DTIDeviceConnectCallback callback) {
        // LAN variant: the device type is used both as the filter and as the bind type, and
        // hasBind is false. The caller is told of success right away, and the server bind runs
        // afterwards with no callback.
        startDeviceMatchingNetwork(ctx, moduleType, deviveType, deviveType, false, deviveName, ssid, password, callback);
    }

    /**
     * A null callback is rejected at once, before any module is touched. The order is: pick the
     * module, disable search, configure the SSID, password and default command user, attach the
     * listener, then enableSearch starts it.
     */
    private static void startDeviceMatchingNetwork(Context ctx, int module, final int deviveType, final int bindType, final boolean hasBind, final String deviveName, String ssid, String password, final DTIDeviceConnectCallback callback) {
        if (callback == null) {
            throw new RuntimeException("callback can not been null!");
        }
        UserManager.checkLogin();

        mLinkManipulator = getWifiModular(module);
        mLinkManipulator.disableSearch();
        mLinkManipulator.configure(ctx, ssid, password, DefaultValues.defaultCmdUser);
        mLinkManipulator.setListener(new ConnectListener() {
            @Override
            public boolean shouldConnect(final DeviceBasicInfo deviceBasicInfo) {
                String type = deviceBasicInfo.getType();

                System.out.println("onConnect type" + "=" + type + ", mac" + "=" + deviceBasicInfo.getMac());

                // A device matches only if its reported type equals deviveType as a string. For
                // example, deviveType 5 matches type "5" only; a null or empty type never matches,
                // and non-matching devices make this return false.
                if (!StringUtils.isEmpty(type) && type.equals("" + deviveType)) {
                    // With hasBind, success waits for the server bind and arrives through
                    // bindDeviceByMatchingNetwork's listeners. Without it, success is posted at
                    // once with dataId "0" and a subscription, and the bind then runs with a null
                    // callback, so its outcome is not reported.
                    if (hasBind) {
                        bindDeviceByMatchingNetwork(deviceBasicInfo, bindType, deviveName, callback);
                    } else {
                        MainThreadExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                DTConnectedDevice connectedDevice = new DTConnectedDevice();
                                connectedDevice.setMac(deviceBasicInfo.getMac());
                                connectedDevice.setDataId("0");
                                connectedDevice.setModuleIp(deviceBasicInfo.getModuleIp());
                                connectedDevice.setType(deviceBasicInfo.getType());

                                subscribeDevice(deviceBasicInfo.getMac());
                                callback.onSuccess(connectedDevice);
                            }
                        });

                        bindDeviceByMatchingNetwork(deviceBasicInfo, bindType, deviveName, null);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onTimeout() {
                // The timeout is posted to the main thread before the callback runs.
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(30100, "连接超时");
                    }
                });
            }
        });
        mLinkManipulator.enableSearch();
    }

    /**
     * Public entry that binds before reporting success (hasBind true), using deviveType for both
     * the filter and the bind type.
     */
    public static void startDeviceMatchingNetwork(Context ctx, int moduleType, int deviveType, String deviveName, String ssid, String password, DTIDeviceConnectCallback callback) {
        startDeviceMatchingNetwork(ctx, moduleType, deviveType, deviveType, true, deviveName, ssid, password, callback);
    }

    /**
     * 设备搜索
     */
    public static void startSearchDevice(final int deviveType, final DTIDeviceConnectCallback callback) {
        // Any running search is stopped first, so only the newest searcher stays in the field.
        // deviveType 0 accepts every device; otherwise the reported type must equal it as a
        // string.
        stopSearchDevice();
        mDeviceSearchBroadcast = new DeviceSearcher("100");
        mDeviceSearchBroadcast.setCallback(new DeviceSearchCallback() {
            @Override
            public void onDeviceFound(DeviceBasicInfo deviceBasicInfo) {

                String type = deviceBasicInfo.getType();

                System.out.println("onSearch type" + "=" + type + ", mac" + "=" + deviceBasicInfo.getMac());

                // The callback runs directly, once for each matching report, with dataId "0". No
                // subscription or bind happens here; bindDeviceBySearch does that later.
                if (deviveType == 0 || (!StringUtils.isEmpty(type) && type.equals("" + deviveType))) {
                    DTConnectedDevice connectedDevice = new DTConnectedDevice();
                    connectedDevice.setMac(deviceBasicInfo.getMac());
                    connectedDevice.setDataId("0");
                    connectedDevice.setModuleIp(deviceBasicInfo.getModuleIp());
                    connectedDevice.setType(deviceBasicInfo.getType());
                    callback.onSuccess(connectedDevice);
                }
            }
        });
        mDeviceSearchBroadcast.start();
    }

    public static void stopApSearch() {
        // Acts on whichever module mLinkManipulator holds, including one set by
        // startDeviceMatchingNetwork. The field is not cleared.
        if (mLinkManipulator != null) mLinkManipulator.stopConnect();
    }

    public static void stopDeviceMatchingNetwork() {
        // Calls disableSearch on the last module set by either flow and leaves the field in place.
        if (mLinkManipulator != null) mLinkManipulator.disableSearch();
    }

    /**
     * 停止搜索设备
     */
    public static void stopSearchDevice() {
        if (mDeviceSearchBroadcast != null) {
            mDeviceSearchBroadcast.stop();
            // Clearing the field makes a repeated stop do nothing and lets the next start build a
            // fresh searcher.
            mDeviceSearchBroadcast = null;
        }
    }

    /**
     * 订阅设备
     */
    private static void subscribeDevice(String deviceMac) {
        // Asks DTService to subscribe the mac (action 101). getBindDevices calls it for every
        // bound device on each load, so the same mac may be sent more than once.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        Intent intent = new Intent(DtCloudManager.getApplicationContex(), DTService.class);
        intent.putExtra("extra_key_type", 101);
        intent.putExtra("extra_key_mac", deviceMac);
        DtCloudManager.getApplicationContex().startService(intent);
    }

    /**
     * 解绑设备
     */
    public static void unbindDevice(final String deviceMac, String dataId, final DTIOperateCallback<BaseResult> callback) {
        // Unbinds by dataId, but unsubscribes by deviceMac, so the caller must pass both for the
        // same device.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);
        UserManager.checkLogin();
        UnbindDeviceRequest post = new UnbindDeviceRequest(UserManager.getUid(), UserManager.getToken(), dataId);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(callback, error);
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onFail("网络错误", 404, "response is null");
                } else {
                    try {
                        BaseResult result = new Gson().fromJson(response.toString(), BaseResult.class);
                        // 0 and 400011 both count as success; the mac is unsubscribed before the
                        // callback runs.
                        if (result.getErrcode() == 0 || result.getErrcode() == 400011) {
                            unsubscribeDevice(deviceMac);
                            callback.onSuccess(result, 0);
                        } else {
                            callback.onFail(result.getErrmsg(), result.getErrcode(), response.toString());
                        }
                    } catch (Throwable e) {
                        // Parse failures report 404 with the raw response and the exception text.
                        callback.onFail("网络错误", 404, response.toString() + "; Throwable : " + e.toString());
                    }
                }
            }
        });
        post.send();
    }

    /**
     * 删除设备消息回调
     */
    public static void unregisterDeviceMessageCallback(DTIDeviceMessageCallback callback) {
        // Removal runs without guard checks, unlike registerDeviceMessageCallback.
        DeviceNoticeManager.removeMessageCallback(callback);
    }

    /**
     * 删除设备状态改变通知回调
     */
    public static void unregisterDeviceStateCallback(DTIDeviceStateCallback callback) {
        DeviceStateManager.getInstance().removeStateCallback(callback);
    }

    /**
     * 删除固件升级结果
     */
    public static void unregisterFirmwareUpgradeCallback(DTIFirmwareUpgradeCallback callback) {
        DeviceDataReceiver.getInstance().removeCallback(callback);
    }

    /**
     * 反订阅设备
     */
    private static void unsubscribeDevice(String deviceMac) {
        // Asks DTService to unsubscribe the mac (action 102); unbindDevice calls it only after the
        // server reports success.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        Intent intent = new Intent(DtCloudManager.getApplicationContex(), DTService.class);
        intent.putExtra("extra_key_type", 102);
        intent.putExtra("extra_key_mac", deviceMac);
        DtCloudManager.getApplicationContex().startService(intent);
    }
}
