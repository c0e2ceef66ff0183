/*
 * Holds the cloud SDK's process-wide static state: the application context, app id, key and sign,
 * the enterprise id, server addresses and environment flags. Most getters throw through checkInit
 * until init has run. init stores the application context and initialises the user and
 * device-notice managers. It then reads credentials from manifest meta-data. Finally it either
 * starts DTService and reports success, or first asks the server to validate the package name.
 * Setters are plain static writes with no init check.
 */
package com.bradavan.dtcloud;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.config.DefaultValues;
import com.bradavan.dtcloud.util.NetworkUtils;
import com.bradavan.dtcloud.util.StringUtils;
import com.bradavan.dtcloud.util.UserPreferences;
import com.bradavan.dtcloud.device.DeviceNoticeManager;
import com.bradavan.dtcloud.net.NetworkStateManager;
import com.bradavan.dtcloud.net.NetworkStateObserver;
import com.bradavan.dtcloud.net.request.PackageValidateRequest;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.push.DTService;

import org.json.JSONObject;

/**
 * Dtcloud main class that manage static method , must be init at first.
 */
public class DtCloudManager {
	private static final String TAG = DtCloudManager.class.getSimpleName();

	/**
	 * Set once in init and never cleared.
	 */
	private static boolean isInit = false;

	private static Context mContext;
	//存放域码的变量
	private static String mEnterpriseId = DefaultValues.ENTERPRISE_ID;

	private static String mAppId = "";
	private static String mAppKey = "";
	private static String mAppSign = "";

	private static String mServiceIp = "";

	private static String mUrlTest = "http://203.0.113.10:8083/index.php/";

	/**
	 * The cloud.url system property, read when the class loads, replaces the built-in default;
	 * setUrlFormal can still override it later.
	 */
	private static String mUrlFormal = System.getProperty("cloud.url", "http://api.cloud.example/index.php/");

	private static boolean isTestEnvironment = true;
	/**
	 * Starts true; only a failed validation request sets it false, after which init revalidates
	 * instead of reporting success.
	 */
	private static boolean isValidPackage = true;
	private static boolean isDebug = false;

	private DtCloudManager() {
	}

	public static void addNetworkStateObserver(NetworkStateObserver observer) {
		checkInit();
		NetworkStateManager.getInstance(mContext).addObserver(observer);
	}

	protected static void checkInit() {
		if (!isInit) {
			throw new RuntimeException("Not have been init!");
		}
	}

	protected static void checkNullCallBack(DTIOperateCallback callback) {
		if (null == callback) {
			throw new RuntimeException("callback can not been null!");
		}
	}

	protected static void checkPackageValid() {
		if (!isValidPackage) {
			throw new RuntimeException("SDK valid error!");
		}
	}

	public static String getAppId() {
		checkInit();
		return mAppId;
	}

	public static String getAppKey() {
		checkInit();
		return mAppKey;
	}

	public static String getAppSign() {
		checkInit();
		return mAppSign;
	}

	public static Context getApplicationContex() {
		checkInit();
		return mContext;
	}

	/**
	 * Chosen from isTestEnvironment on first call and then cached, so a later setTestEnvironment
	 * call doesn't change it unless setServiceIp clears it.
	 */
	public static String getServiceIp() {
		if (StringUtils.isEmpty(mServiceIp)) {
			if (isTestEnvironment)
				mServiceIp = "203.0.113.10";// test
			else
				mServiceIp = System.getProperty("service.ip", "203.0.113.20");
		}

		return mServiceIp;
	}

	public static String getUrlFormal() {
		return mUrlFormal;
	}

	public static String getUrlTest() {
		return mUrlTest;
	}

	public static String getmEnterpriseId() {
		checkInit();
		return mEnterpriseId;
	}

	public static synchronized void init(final Context context,
			final DTIOperateCallback callback) {
		checkNullCallBack(callback);

		Context applicationContext = context.getApplicationContext();
		// Without a connection, init reports code 30000 and changes no state, so it can simply be
		// called again.
		if (!NetworkUtils.isNetworkConnected(applicationContext)) {
			callback.onFail("网络不可用", 30000, null);
			return;
		}

		if (isInit) {
			if (isValidPackage) {
				callback.onSuccess(null, 0);
			} else {
				validPackageIfNeed(callback);
			}
		} else {
			// The flag is set before the steps below, so the checkInit inside startMQTTService
			// passes.
			mContext = applicationContext;
			isInit = true;
			UserManager.init(mContext);
			DeviceNoticeManager.init(mContext);
			initAppIdAndKey();
			// The result saved by an earlier successful validation is consulted only when the flag
			// is false here.
			if (!isValidPackage) {
				isValidPackage = UserPreferences.getValidPackage(mContext);
			}

			if (isValidPackage) {
				startMQTTService();
				callback.onSuccess(null, 0);
			} else {
				validPackageIfNeed(callback);
			}
		}
	}

	private static void initAppIdAndKey() {
		// Manifest values are read only when no app id was set, so setAppInfo called before init
		// takes precedence.
		if (StringUtils.isEmpty(mAppId)) {
			try {
				ApplicationInfo info = mContext.getPackageManager()
						.getApplicationInfo(mContext.getPackageName(),
								PackageManager.GET_META_DATA);

				mAppId = info.metaData.get("DTCLOUD_APPID") + "";
				mAppKey = info.metaData.getString("DTCLOUD_APPKEY") + "";
			} catch (Throwable throwable) {
				System.out.println("throwable = " + throwable.toString());
				return;
			}

			// Strips one pair of surrounding single quotes, e.g. '12345' becomes 12345; the sign
			// then equals the key.
			if (mAppId.startsWith("'") && mAppId.endsWith("'"))
				mAppId = mAppId.substring(1, mAppId.length() - 1);

			if (mAppKey.startsWith("'") && mAppKey.endsWith("'"))
				mAppKey = mAppKey.substring(1, mAppKey.length() - 1);
			mAppSign = mAppKey;
		}
	}

	public static boolean isDebug() {
		return isDebug;
	}

	public static boolean isInit() {
		return isInit;
	}

	public static boolean isTestEnvironment() {
		return isTestEnvironment;
	}

	public static void removeNetworkStateObserver(NetworkStateObserver observer) {
		NetworkStateManager.getInstance(mContext).removeObserver(observer);
	}

	public static void setAmazonEnvironment() {
		setServiceIp("203.0.113.30");
		setUrlTest("http://203.0.113.30:8083/index.php/");
	}

	public static void setAppInfo(String appId, String appKey, String appSign) {
		mAppId = appId;
		mAppKey = appKey;
		mAppSign = appSign;
	}
	public static void setAppInfo(String appId, String appKey, String appSign,String EnterpriseId) {
		mAppId = appId;
		mAppKey = appKey;
		mAppSign = appSign;
		mEnterpriseId = EnterpriseId;
	}
	public static void setAppInfoEnterpriseId(String EnterpriseId){
		mEnterpriseId = EnterpriseId;
	}

	public static void setDebug(boolean isDebug) {
		DtCloudManager.isDebug = isDebug;
	}

	/**
	 * Writes straight into DeviceManager's static defaultVersion field.
	 */
	public static void setDefaultSendMsgVersion(int dtVersion) {
		DeviceManager.defaultVersion = dtVersion;
	}

	public static void setServiceIp(String mServiceIp) {
		DtCloudManager.mServiceIp = mServiceIp;
	}

	public static void setTestEnvironment(boolean isTestEnvironment) {
		DtCloudManager.isTestEnvironment = isTestEnvironment;
	}

	public static void setUrlFormal(String url) {
		DtCloudManager.mUrlFormal = url;
	}

	public static void setUrlTest(String url) {
		DtCloudManager.mUrlTest = url;
	}

	private static void startMQTTService() {
		Intent service = new Intent(getApplicationContex(), DTService.class);
		getApplicationContex().startService(service);
	}

	/**
	 * if not validPakcage call this method. if isValidPakcage , do nothing
	 * 
	 * @param callback
	 */
	private static void validPackageIfNeed(final DTIOperateCallback callback) {
		if (isValidPackage) {
			System.out.println(TAG + ": valid true");
		} else {
			// The result arrives later through the listeners below, after init has returned.
			PackageValidateRequest post = new PackageValidateRequest(
					mContext.getPackageName());
			post.setErrorListener(new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A transport error marks the package invalid and reports the error text with
					// code 30000.
					isValidPackage = false;
					callback.onFail(error.toString(), 30000, null);
				}
			});
			post.setListener(new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jsonObject) {
					try {
						int err_code = jsonObject.getInt("errcode");
						String err_msg = jsonObject.getString("errmsg");

						System.out.println("validPackage : "
								+ jsonObject.toString() + "; name = "
								+ mContext.getPackageName());

						// errcode 0 saves validity for later inits, starts DTService and reports
						// success. Any other code reports errmsg with 40001, and a malformed reply
						// reports 40000.
						if (err_code == 0) {
							isValidPackage = true;
							UserPreferences.saveValidPackage(mContext, isValidPackage);
							startMQTTService();
							callback.onSuccess(null, 0);
						} else {
							callback.onFail(err_msg, 40001, null);
						}

					} catch (Throwable throwable) {
						throwable.printStackTrace();
						callback.onFail("", 40000, null);
					}
				}
			});

			post.send();
		}
	}

}
