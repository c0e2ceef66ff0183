/*
 * Holds one process-wide login session in static fields and wraps each account call to the cloud
 * service. Each call builds a request, attaches an error listener and a JSON response listener,
 * then sends it. init loads uid and token from UserPreferences once, and counts the user as logged
 * in only when both are non-empty. loginUser, loginOtherUser and registerUser replace the session
 * and persist it on success, and logoutUser clears it in memory and storage. Session-bound calls
 * read mUid and mToken after checkLogin, so init or a successful login must come first. Replies
 * pass through handleBaseResult, handleError or an inline listener, each reporting through the
 * callback's onSuccess or onFail.
 */
package com.bradavan.dtcloud;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.util.StringUtils;
import com.bradavan.dtcloud.util.UserPreferences;
import com.bradavan.dtcloud.net.request.ChangePasswordRequest;
import com.bradavan.dtcloud.net.request.FeedbackRequest;
import com.bradavan.dtcloud.net.request.LoginRequest;
import com.bradavan.dtcloud.net.request.RegisterRequest;
import com.bradavan.dtcloud.net.request.ResetPasswordRequest;
import com.bradavan.dtcloud.net.request.SendVcodeRequest;
import com.bradavan.dtcloud.net.request.SetUserInfoRequest;
import com.bradavan.dtcloud.net.request.SetUserProfileRequest;
import com.bradavan.dtcloud.net.request.ThirdLoginRequest;
import com.bradavan.dtcloud.net.request.UserInfoRequest;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.dtcloud.result.LoginResult;
import com.bradavan.dtcloud.result.RegisterResult;
import com.bradavan.dtcloud.result.UserInfoResult;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 用户管理
 */
public class UserManager {
	/**
	 * Application context captured by init; login, registration and logout pass it to
	 * UserPreferences to persist or clear the session.
	 */
	private static Context mContext;
	/**
	 * Session id; null before init finds a stored value or a login succeeds, and null again after
	 * logoutUser.
	 */
	private static String mUid = null;
	/**
	 * Session token; set and cleared together with mUid and copied with it into the requests of
	 * the session-bound calls.
	 */
	private static String mToken = null;
	/**
	 * True only while both uid and token are known; checkLogin gates changePassword,
	 * changeUserAvatar, getUserInfo, setUserInfo and userFeedback on it.
	 */
	private static boolean isLogin = false;
	/**
	 * Makes init load its state once; later init calls keep the first context and the session
	 * already in memory.
	 */
	private static boolean isInit = false;

	/**
	 * Needs a session: checkLogin throws a RuntimeException before any request is built, so a
	 * logged-out caller gets an exception rather than a callback. The reply is parsed as a plain
	 * BaseResult.
	 */
	public static void changePassword(String oldPwd, String newPwd,
			final DTIOperateCallback<BaseResult> callback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(callback);
		checkLogin();
		ChangePasswordRequest request = new ChangePasswordRequest(mUid, mToken, oldPwd, newPwd);
		request.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handleError(callback, error);
			}
		});
		request.setListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleBaseResult(callback, response, BaseResult.class);
			}
		});
		request.send();
	}

	/**
	 * file is handed to SetUserInfoRequest as given. The error listener singles out a VolleyError
	 * whose message is exactly "File Not Found" and reports it as onFail("文件不存在", 0, ...). Any
	 * other error goes through handleError with code 404.
	 */
	public static void changeUserAvatar(String file,
			final DTIOperateCallback<BaseResult> callback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(callback);
		checkLogin();

		SetUserInfoRequest request = new SetUserInfoRequest(mUid, mToken, file);
		request.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if ("File Not Found".equals(error.getMessage())) {
					callback.onFail("文件不存在", 0, error.toString());
				} else {
					handleError(callback, error);
				}
			}
		});
		request.setListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleBaseResult(callback, response, BaseResult.class);
			}
		});
		request.send();
	}

	/**
	 * Throws an unchecked exception instead of reporting through a callback, so it fails
	 * synchronously in the caller's thread before any request exists.
	 */
	protected static void checkLogin() {
		if (!isLogin) {
			throw new RuntimeException("Not have been login!");
		}
	}

	/**
	 * Asks the server for a verification code, passing request type 1 to SendVcodeRequest. No
	 * session is needed, and the reply is handled as a plain BaseResult.
	 */
	public static void getRegisterVcode(String userName,
			final DTIOperateCallback<BaseResult> callback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(callback);
		SendVcodeRequest request = new SendVcodeRequest(userName, 1);
		request.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handleError(callback, error);
			}
		});
		request.setListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleBaseResult(callback, response, BaseResult.class);
			}
		});
		request.send();
	}

	/**
	 * Same flow as getRegisterVcode; the only difference is the request type 2 passed to
	 * SendVcodeRequest.
	 */
	public static void getResetPasswordVcode(String userName,
			final DTIOperateCallback<BaseResult> callback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(callback);
		SendVcodeRequest request = new SendVcodeRequest(userName, 2);
		request.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handleError(callback, error);
			}
		});
		request.setListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleBaseResult(callback, response, BaseResult.class);
			}
		});
		request.send();
	}

	/**
	 * Returns null until init finds a stored token or a login or registration succeeds, and again
	 * after logoutUser.
	 */
	public static String getToken() {
		return mToken;
	}

	public static String getUid() {
		return mUid;
	}

	/**
	 * Parses the reply as UserInfoResult through handleBaseResult, so on success the callback
	 * receives that subclass instance.
	 */
	public static void getUserInfo(final DTIOperateCallback<UserInfoResult> callback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(callback);
		checkLogin();

		UserInfoRequest request = new UserInfoRequest(mUid, mToken);
		request.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handleError(callback, error);
			}
		});
		request.setListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleBaseResult(callback, response, UserInfoResult.class);
			}
		});
		request.send();
	}

	/**
	 * Shared reply path: the JSON is reparsed by Gson into classOfT, and errcode 0 means success.
	 * Example: {"errcode":5,"errmsg":"x"} gives onFail("x", 5, rawJson). A null response or any
	 * Throwable in the try block ends as onFail with "网络错误" and code 404. That includes a parse
	 * failure or one thrown by onSuccess itself.
	 */
	private static void handleBaseResult(DTIOperateCallback callback,
			JSONObject response, Class<? extends BaseResult> classOfT) {
		if (response == null) {
			callback.onFail("网络错误", 404,
					"response is null");
		} else {
			try {
				BaseResult baseResult = new Gson().fromJson(response.toString(), classOfT);
				if (baseResult.getErrcode() == 0) {
					callback.onSuccess(baseResult, 0);
				} else {
					callback.onFail(baseResult.getErrmsg(), baseResult.getErrcode(), response.toString());
				}

			} catch (Throwable e) {
				e.printStackTrace();
				callback.onFail("网络错误",
						404, response.toString() + ",  Throwable : " + e.toString());
			}
		}
	}

	/**
	 * Maps the Volley error class to a user-facing message: NoConnectionError gives "网络连接错误",
	 * TimeoutError gives "网络超时", and anything else "网络错误". The code passed is 404 in each case,
	 * with error.toString() as the detail.
	 */
	private static void handleError(DTIOperateCallback callback,
			VolleyError error) {
		String errStr = "";
		if (error instanceof NoConnectionError) {
			errStr = "网络连接错误";
		} else if (error instanceof TimeoutError) {
			errStr = "网络超时";
		} else {
			errStr = "网络错误";
		}
		callback.onFail(errStr, 404, error.toString());
	}

	/**
	 * synchronized together with the isInit flag so that concurrent first calls read the
	 * preferences only once. The application context is kept rather than the one passed in, so the
	 * static field does not pin a shorter-lived context.
	 */
	protected static synchronized void init(Context context) {
		if (!isInit) {
			mContext = context.getApplicationContext();
			mUid = UserPreferences.getUid(mContext);
			mToken = UserPreferences.getToken(mContext);
			// A stored session counts only when both uid and token are non-empty. logoutUser
			// stores empty strings, so a later start lands here as logged out.
			if (!StringUtils.isEmpty(mUid) && !StringUtils.isEmpty(mToken)) {
				isLogin = true;
			} else {
				isLogin = false;
			}
			isInit = true;
		}
	}

	/**
	 * Third-party login by openId needs no prior session. On errcode 0 it replaces uid and token,
	 * sets isLogin and persists both before onSuccess. Failures here, including a null response or
	 * a parse error, are reported with code 0, not the 404 used by handleBaseResult.
	 */
	public static void loginOtherUser(String openId,
			final DTIOperateCallback<LoginResult> callback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(callback);
		ThirdLoginRequest request = new ThirdLoginRequest(openId);
		request.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handleError(callback, error);
			}
		});
		request.setListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					callback.onFail("网络错误", 0,
							"response is null");
				} else {
					try {
						LoginResult loginResult = new Gson().fromJson(response.toString(), LoginResult.class);
						if (loginResult.getErrcode() == 0) {
							// The session is updated before the callback runs, so code inside
							// onSuccess can already call getUid or the session-bound methods.
							mUid = loginResult.getData().getUid();
							mToken = loginResult.getData().getToken();
							isLogin = true;

							UserPreferences.saveUid(mContext, mUid);
							UserPreferences.saveToken(mContext, mToken);
							callback.onSuccess(loginResult, 0);
						} else {
							callback.onFail(loginResult.getErrmsg(), loginResult.getErrcode(), response.toString());
						}

					} catch (Throwable e) {
						e.printStackTrace();
						callback.onFail("网络错误", 0, response.toString() + ",  Throwable : " + e.toString());
					}
				}
			}
		});
		request.send();
	}

	/**
	 * Same success and failure handling as loginOtherUser, but with user name and password. The
	 * data object of the reply supplies the new uid and token.
	 */
	public static void loginUser(String userName, String pwd,
			final DTIOperateCallback<LoginResult> callback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(callback);

		LoginRequest request = new LoginRequest(userName, pwd);
		request.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handleError(callback, error);
			}
		});
		request.setListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					callback.onFail("网络错误", 0, "response is null");
				} else {
					try {
						LoginResult loginResult = new Gson().fromJson(response.toString(), LoginResult.class);
						if (loginResult.getErrcode() == 0) {
							mUid = loginResult.getData().getUid();
							mToken = loginResult.getData().getToken();
							isLogin = true;
							
							UserPreferences.saveUid(mContext, mUid);
							UserPreferences.saveToken(mContext, mToken);
							
							callback.onSuccess(loginResult, 0);
						} else {
							callback.onFail(loginResult.getErrmsg(), loginResult.getErrcode(), response.toString());
						}

					} catch (Throwable e) {
						e.printStackTrace();
						callback.onFail("网络错误", 0, response.toString() + ",  Throwable : " + e.toString());
					}
				}
			}
		});
		request.send();
	}

	/**
	 * Clears the in-memory session and overwrites the stored values with empty strings, which init
	 * treats as logged out. It makes no network call and runs none of the DtCloudManager checks.
	 */
	public static void logoutUser() {
		mUid = null;
		mToken = null;
		isLogin = false;
		UserPreferences.saveUid(mContext, "");
		UserPreferences.saveToken(mContext, "");
	}

	/**
	 * A successful registration also logs the user in. The uid and token in the reply become the
	 * session and are persisted, exactly as in loginUser, before onSuccess is called.
	 */
	public static void registerUser(String userName, String pwd, String vcode,
			final DTIOperateCallback<RegisterResult> callback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(callback);
		RegisterRequest request = new RegisterRequest(userName, pwd, vcode);
		request.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handleError(callback, error);
			}
		});
		request.setListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					callback.onFail("网络错误", 0, "response is null");
				} else {
					try {
						RegisterResult registerResult = new Gson().fromJson(response.toString(), RegisterResult.class);
						if (registerResult.getErrcode() == 0) {
							mUid = registerResult.getData().getUid();
							mToken = registerResult.getData().getToken();
							isLogin = true;
							
							UserPreferences.saveUid(mContext, mUid);
							UserPreferences.saveToken(mContext, mToken);
							
							callback.onSuccess(registerResult, 0);
						} else {
							callback.onFail(registerResult.getErrmsg(), registerResult.getErrcode(), response.toString());
						}
					} catch (Throwable e) {
						e.printStackTrace();
						callback.onFail("网络错误", 0, response.toString() + ",  Throwable : " + e.toString());
					}
				}
			}
		});
		request.send();
	}

	/**
	 * Works without a session, taking user name, new password and verification code. The reply is
	 * handled as a plain BaseResult, so the session is left untouched.
	 */
	public static void resetPassword(String userName, String pwd,
			String vcode,
			final DTIOperateCallback<BaseResult> callback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(callback);
		ResetPasswordRequest request = new ResetPasswordRequest(userName, pwd, vcode);
		request.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handleError(callback, error);
			}
		});
		request.setListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleBaseResult(callback, response, BaseResult.class);
			}
		});
		request.send();
	}

	/**
	 * Sends the five profile fields together with the session in one SetUserProfileRequest. The
	 * avatar is not part of this call; changeUserAvatar sends it through SetUserInfoRequest.
	 */
	public static void setUserInfo(String nickName, String sex, String birthDate,
			String userHeight, String userWeigh,
			final DTIOperateCallback<BaseResult> callback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(callback);
		checkLogin();
		SetUserProfileRequest request = new SetUserProfileRequest(mUid, mToken,
				nickName, sex, birthDate, userHeight, userWeigh);
		request.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handleError(callback, error);
			}
		});
		request.setListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleBaseResult(callback, response, BaseResult.class);
			}
		});
		request.send();
	}

	/**
	 * Requires a session, so checkLogin throws before sending when logged out. content, typeId and
	 * contact are passed to FeedbackRequest as given, along with uid and token.
	 */
	public static void userFeedback(String content, String typeId,
			String contact,
			final DTIOperateCallback<BaseResult> callback) {
		DtCloudManager.checkInit();
		DtCloudManager.checkPackageValid();
		DtCloudManager.checkNullCallBack(callback);
		checkLogin();
		FeedbackRequest request = new FeedbackRequest(mUid, mToken, content, typeId, contact);
		request.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handleError(callback, error);
			}
		});
		request.setListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleBaseResult(callback, response, BaseResult.class);
			}
		});
		request.send();
	}

}
