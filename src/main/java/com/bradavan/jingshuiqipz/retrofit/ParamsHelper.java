/*
 * Builds the parameter maps that are sent with network requests, each one signed by an MD5 digest.
 * Every builder starts from addCommonParams, which supplies product, MAC, client version code, a
 * millisecond timestamp and fixed platform and enterprise fields. It then adds the endpoint's own
 * fields; most builders read the uid and token from App's current user, and account fields such as
 * username and passwords are first AES-encoded through AES256Cipher. As its last step, each
 * builder passes the finished map to getSign and stores the digest under sign, so sign is never
 * part of its own input. The only shared state read is App's current user and current device.
 */
package com.bradavan.jingshuiqipz.retrofit;

import android.text.TextUtils;

import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.common.Constants;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.utils.AES256Cipher;
import com.bradavan.jingshuiqipz.utils.MD5Utils;
import com.bradavan.jingshuiqipz.utils.VersionUtil;
import com.bradavan.jingshuiqipz.utils.WifiUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * All members are static and every builder returns a new map, so callers may add to or change a
 * result without affecting other calls.
 */
public final class ParamsHelper {

    /**
     * Sorts keys by String.compareTo, which compares UTF-16 code units. Uppercase letters
     * therefore come before lowercase: platform sorts before productId because at index 1 'l' is
     * less than 'r', and payType sorts before both. The server-side ordering must match this
     * exactly, or the digests will differ.
     */
    private static Comparator    myComparator = new Comparator<String>() {

                                                  @Override
                                                  public int compare(String cmp1, String cmp2) {
                                                      return cmp1.compareTo(cmp2);
                                                  }
                                              };


    /**
     * Both credentials are AES-encoded before they are inserted, so the signature is computed over
     * the encoded text and not the plain text.
     */
    public static Map<String, String> buildLoginParams(String username, String password) {
        Map<String, String> paramsMap = addCommonParams();
        try {
            username = AES256Cipher.AES_Encode(username);
            password = AES256Cipher.AES_Encode(password);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException
                | UnsupportedEncodingException | NoSuchAlgorithmException | BadPaddingException
                | InvalidKeyException e) {
            // On any of the listed exceptions the trace is printed and execution continues. A
            // variable that was not yet reassigned still holds its argument, and that value is
            // what gets put and signed; for example, a failure on the password leaves username
            // encoded but password as given.
            e.printStackTrace();
        }
        paramsMap.put("username", username);
        paramsMap.put("password", password);

        // getSign must run before sign is put. If the order were reversed, the sign entry would be
        // folded into its own input and the digest would change.
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }


    /**
     * 查询设备功能页参数
     *
     * @param device_id 设备ID
     */
    public static Map<String, String> checkedDeviceFunctionPage(String device_id) {
        Map<String, String> paramsMap = addCommonParams();

        // Requires a current user: if getCurrentUser returns null, reading user.uid throws
        // NullPointerException before any request is built.
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);// 用户id
        paramsMap.put("token", user.token);// 登录获取的token

        paramsMap.put("device_id", device_id);// 设备ID

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }


    /**
     * 查询设备绑定的用户
     *
     * @param device_id 设备ID
     */
    public static Map<String, String> getDeviceBinderUser(String device_id) {
        // Produces exactly the same key set as checkedDeviceFunctionPage (common keys plus uid,
        // token and device_id), so the two differ only in the endpoint they are sent to.
        Map<String, String> paramsMap = addCommonParams();

        User user = App.getInstance().getCurrentUser();

        paramsMap.put("uid", user.uid);// 用户id
        paramsMap.put("token", user.token);// 登录获取的token

        paramsMap.put("device_id", device_id);// 设备ID

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }


    /**
     * 仅包含uid和token的参数
     */
    public static Map<String, String> buildUidTokenParams(String uid, String token) {
        // Takes uid and token as arguments instead of reading App's current user, so it works
        // before a current user has been stored.
        Map<String, String> paramsMap = addCommonParams();
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 售后上报
     */
    public static Map<String, String> buildFailRepairs(String device_id, String type, String description,
                                                       String contact_number) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();

        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        paramsMap.put("device_id", device_id);
        paramsMap.put("type", type);
        // TextUtils.isEmpty is true for both null and the empty string, so an absent description
        // leaves the key out of the map entirely and out of the signed string as well.
        if (!TextUtils.isEmpty(description)) {
            paramsMap.put("description", description);
        }
        paramsMap.put("contact_number", contact_number);

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 获取验证码参数
     */
    public static Map<String, String> buildCaptchaParams(String username, String vCodeType) {
        Map<String, String> paramsMap = addCommonParams();
        try {
            // Only the username is encoded; the code type is sent exactly as passed.
            username = AES256Cipher.AES_Encode(username);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException
                | UnsupportedEncodingException | IllegalBlockSizeException
                | BadPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        paramsMap.put("username", username);
        // If encoding failed above, the username put here is the argument unchanged.
        paramsMap.put("type", vCodeType);

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 用户注册参数
     */
    public static Map<String, String> buildRegisterParams(String username, String password, String captcha) {
        Map<String, String> paramsMap = addCommonParams();
        try {
            username = AES256Cipher.AES_Encode(username);
            password = AES256Cipher.AES_Encode(password);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | UnsupportedEncodingException
                | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        paramsMap.put("username", username);
        paramsMap.put("password", password);
        // The captcha goes in as given under the key vcode; only username and password pass
        // through AES256Cipher.
        paramsMap.put("vcode", captcha);

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 修改密码参数
     */
    public static Map<String, String> buildChangePasswordParams(String oldPassword, String newPassword) {
        Map<String, String> paramsMap = addCommonParams();

        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);

        // uid and token are already in the map unencoded; only the two passwords are AES-encoded,
        // and on an exception each keeps whatever value it held at that point.
        try {
            oldPassword = AES256Cipher.AES_Encode(oldPassword);
            newPassword = AES256Cipher.AES_Encode(newPassword);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException
                | UnsupportedEncodingException | IllegalBlockSizeException
                | BadPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }

        paramsMap.put("old_pwd", oldPassword);
        paramsMap.put("new_pwd", newPassword);

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 绑定参数
     */
    public static Map<String, String> buildBindParams(int type, String key) {
        Map<String, String> paramsMap = addCommonParams();

        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // Appending "" turns the int into its decimal text, so type 2 is sent and signed as "2".
        paramsMap.put("type", type + "");
        paramsMap.put("key", key);

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 用户设备列表参数
     */
    public static Map<String, String> buildDeviceParams() {
        Map<String, String> paramsMap = addCommonParams();

        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 位置参数
     */
    public static Map<String, String> location(String location) {
        Map<String, String> paramsMap = addCommonParams();

        // Carries no uid or token, so it can be built without a logged-in user.
        paramsMap.put("location", location);

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 城市参数
     */
    public static Map<String, String> pm(String location) {
        Map<String, String> paramsMap = addCommonParams();

        // The argument is sent under the key city, not location.
        paramsMap.put("city", location);

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 设备定位参数
     */
    public static Map<String, String> buildLocationParams(String sn) {
        Map<String, String> paramsMap = addCommonParams();

        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);

        paramsMap.put("serial_no", sn);

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 获取租赁列表
     */
    public static Map<String, String> buildGetLeaseListParams(String device_id, String enterprise_id) {
        Map<String, String> paramsMap = addCommonParams();

        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);

        paramsMap.put("device_id", device_id);
        // addCommonParams has already put enterprise_id from Constants. Because a HashMap keeps
        // one value per key, this put replaces that value with the caller's argument, and the
        // replaced value is what gets signed.
        paramsMap.put("enterprise_id", enterprise_id);


        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 意见反馈参数
     */
    public static Map<String, String> buildFeedbackParams(String content, String contact) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        paramsMap.put("content", content);
        // type_id comes from Constants.DEVICE_TYPE_ID converted to decimal text. contact_way is
        // added only when a contact is given, so an empty contact is neither sent nor signed.
        paramsMap.put("type_id", Constants.DEVICE_TYPE_ID + "");
        if (!TextUtils.isEmpty(contact)) {
            paramsMap.put("contact_way", contact);
        }

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 获取设置的围栏信息
     */
    public static Map<String, String> buildGetFenceParams() {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 获取好友列表
     */
    public static Map<String, String> buildFriendParams() {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 获取邀请列表
     */
    public static Map<String, String> buildFriendRequestParams(int maxId) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // maxId is sent as decimal text. message() sends the same max_id key but takes it as a
        // String.
        paramsMap.put("max_id", maxId + "");
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 同意拒绝邀请
     */
    public static Map<String, String> buildAgreeRejectRequestParams(String tuid) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        paramsMap.put("tuid", tuid);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 获取俱乐部数据
     */
    public static Map<String, String> buildClubParams(String lat, String lon) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // The parameters arrive as lat then lon, while buildSetFenceParams takes lon first. Keys
        // are named explicitly and getSign sorts them, so the order of the puts does not affect
        // the signature.
        paramsMap.put("longitude", lon);
        paramsMap.put("latitude", lat);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 上传推送devicetoken
     */
    public static Map<String, String> buildUploadDeviceTokenParams(String token) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        paramsMap.put("device_token", token);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 获取用户余额
     */
    public static Map<String, String> buildGetUserBalanceParams() {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);

        // device_id is added only when a current device exists. With none selected, the request is
        // signed without it rather than failing.
        Device device = App.getInstance().getCurrentDevice();
        if (device != null) {
            paramsMap.put("device_id", device.deviceId);
        }

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 保存用户信息
     */
    public static Map<String, String> buildUserInfoParams(String nickname, String sex,
                                                          String birth, String contact, String mail, String prov, String city, String dist) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // Each field is added only when it is non-empty. A call with only nickname set, for
        // instance, sends the common keys plus uid, token and nickname, and the signature covers
        // just those.
        if (!TextUtils.isEmpty(nickname)) paramsMap.put("nickname", nickname);
        if (!TextUtils.isEmpty(sex)) paramsMap.put("sex", sex);
        if (!TextUtils.isEmpty(birth)) paramsMap.put("birth", birth);
        if (!TextUtils.isEmpty(contact)) paramsMap.put("contact", contact);
        if (!TextUtils.isEmpty(mail)) paramsMap.put("mail", mail);
        if (!TextUtils.isEmpty(prov)) paramsMap.put("province", prov);
        if (!TextUtils.isEmpty(city)) paramsMap.put("city", city);
        if (!TextUtils.isEmpty(dist)) paramsMap.put("district", dist);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 编辑用户资料参数
     */
    public static Map<String, String> buildSetUserInfoParams(String image, String nickname, String sex, String birth,
                                                             String height, String weight) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // The same skip-if-empty rule applies here. The key set, and therefore the signed string,
        // depends on which arguments are non-empty.
        if (!TextUtils.isEmpty(image)) paramsMap.put("image", image);
        if (!TextUtils.isEmpty(nickname)) paramsMap.put("nickname", nickname);
        if (!TextUtils.isEmpty(sex)) paramsMap.put("sex", sex);
        if (!TextUtils.isEmpty(birth)) paramsMap.put("birth", birth);
        if (!TextUtils.isEmpty(height)) paramsMap.put("height", height);
        if (!TextUtils.isEmpty(weight)) paramsMap.put("weight", weight);

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 获取排行榜参数
     */
    public static Map<String, String> buildRankParams(int type) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        paramsMap.put("type", type + "");
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    public static Map<String, String> buildRenameDeviceParams(String id, String newNickname) {
        // newNickname is sent under the key name and the device identifier under id.
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        paramsMap.put("id", id);
        paramsMap.put("name", newNickname);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 重置密码
     */
    public static Map<String, String> buildResetPasswordParams(String username, String password, String captcha) {
        // Same encoding pattern as buildRegisterParams. The captcha stays as given, and an
        // exception leaves the fields that were not yet encoded as passed.
        Map<String, String> paramsMap = addCommonParams();
        try {
            username = AES256Cipher.AES_Encode(username);
            password = AES256Cipher.AES_Encode(password);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException
                | UnsupportedEncodingException | NoSuchAlgorithmException | BadPaddingException
                | InvalidKeyException e) {
            e.printStackTrace();
        }
        paramsMap.put("username", username);
        paramsMap.put("password", password);
        paramsMap.put("vcode", captcha);

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 上传头像
     */
    public static Map<String, String> buildUploadAvatarParams() {
        // Only identity fields are signed; any upload content travels outside this map and is not
        // covered by the digest.
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 启动运动参数
     */
    public static Map<String, String> buildStartSportParams(String sn) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // The device serial goes under serial_no, the same key used by buildLocationParams,
        // buildGetSportDataParams and buildUploadParams.
        paramsMap.put("serial_no", sn);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 获取运动数据参数
     */
    public static Map<String, String> buildGetSportDataParams(String slide_time, String sn) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        paramsMap.put("serial_no", sn);
        // slide_time is passed through as a String without any conversion.
        paramsMap.put("slide_time", slide_time);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 搜索
     */
    public static Map<String, String> buildSearchToAddParams(int type, String key) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // Same key set and conversion as buildBindParams and buildAddFriendParams: type as decimal
        // text and key as given.
        paramsMap.put("type", type + "");
        paramsMap.put("key", key);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 设置电子围栏
     */
    public static Map<String, String> buildSetFenceParams(String lon, String lat, String radius) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // Arguments are lon, lat, radius in that order; radius is sent as the caller's text.
        paramsMap.put("longitude", lon);
        paramsMap.put("latitude", lat);
        paramsMap.put("radius", radius);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 设置提醒
     */
    public static Map<String, String> buildAlertCalorieParams(String drink_alert, String rest_alert) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // Either alert may be omitted. If both are empty, only the common keys, uid and token are
        // signed.
        if (!TextUtils.isEmpty(drink_alert)) paramsMap.put("drink_alert", drink_alert);
        if (!TextUtils.isEmpty(rest_alert)) paramsMap.put("rest_alert", rest_alert);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 上传参数
     */
    public static Map<String, String> buildUploadParams(int frequency, String sn) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        paramsMap.put("serial_no", sn);
        // frequency is converted to decimal text, so 30 becomes "30".
        paramsMap.put("frequency", frequency + "");
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 读取紧急联系人
     */
    public static Map<String, String> buildSosReadParams() {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 保存紧急联系人
     */
    public static Map<String, String> buildSosSaveParams(String contactA, String contactB, String contactC) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // contact_a is always put, even when empty or null, while contact_b and contact_c are
        // added only when non-empty.
        paramsMap.put("contact_a", contactA);
        if (!TextUtils.isEmpty(contactB)) paramsMap.put("contact_b", contactB);
        if (!TextUtils.isEmpty(contactC)) paramsMap.put("contact_c", contactC);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 获取统计数据
     */
    public static Map<String, String> buildStatisticParams(String type, String time) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // type and time are both Strings and are passed through unchanged.
        paramsMap.put("type", type);
        paramsMap.put("time", time);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 获取统计数据，具体的对象信息
     */
    public static Map<String, String> buildUserSlideParams(String tuid) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // tuid identifies the other user; the same key is used by buildAgreeRejectRequestParams.
        paramsMap.put("tuid", tuid);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 获取用户详细信息
     */
    public static Map<String, String> getUserInfo() {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();

        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 添加好友
     */
    public static Map<String, String> buildAddFriendParams(int type, String key) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        paramsMap.put("type", type + "");
        paramsMap.put("key", key);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * Copies the map's keys, sorts them with myComparator, joins them as key=value pairs separated
     * by &, then appends &key= followed by Constants.SIGN_EXTRA and returns the MD5Utils digest of
     * that text. For a map holding uid=7 and token=t, the input is token=t&uid=7&key= plus the
     * constant. Values are concatenated as they are, with no URL encoding, and a null value
     * becomes the text null.
     */
    public static String getSign(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // The keys are copied into an array, so sorting it leaves the HashMap itself unchanged.
        String[] keys = map.keySet().toArray(new String[0]);
        Arrays.sort(keys, myComparator);

        int i = 0;
        for (String key : keys) {
            // The counter keeps an & out of the first position, so n keys give n-1 separators
            // before the appended key pair.
            if (i > 0)
                sb.append("&");
            sb.append(key + "=" + map.get(key));
            i++;
        }
        // This suffix is added even when the map already holds a key entry, as with
        // buildBindParams. That pair then appears in its sorted position, and this one appears
        // again at the end.
        sb.append("&key=" + Constants.SIGN_EXTRA);
        return MD5Utils.stringToMD5(sb.toString());
    }

    /**
     * Returns a fresh HashMap on every call, so builders can add to it without touching any other
     * request.
     */
    public static Map<String, String> addCommonParams() {
        Map<String, String> paramsMap = new HashMap<>();
        String mac = WifiUtils.getMacAddress();
        String version = getVersion();
        // Because rtime is the current time in milliseconds, two otherwise identical calls made in
        // different milliseconds produce different sign values.
        String rtime = System.currentTimeMillis() + "";
        paramsMap.put("productId", Constants.PRODUCT_ID);
        paramsMap.put("mac", mac);// mac地址
        paramsMap.put("version", version);// 客户端版本号
        paramsMap.put("rtime", rtime);// 时间毫秒数
        // platform and enterprise_pid are fixed strings and are included in every signature.
        paramsMap.put("platform", "1"); // 平台
        paramsMap.put("enterprise_id", Constants.ENTERPRISE_ID);
        paramsMap.put("enterprise_pid", "0");
        return paramsMap;
    }

    /**
     * Sends only identity fields: the common keys plus the current user's uid and token.
     */
    public static Map<String, String> signin() {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    public static Map<String, String> deleteMessage(String id) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // The message identifier is sent as given under id.
        paramsMap.put("id", id);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    public static Map<String, String> getIntegral(int page) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // page is converted to decimal text, so the first page, 1, is sent as "1".
        paramsMap.put("page", page + "");
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    public static Map<String, String> restoration(String device_id, String type) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        paramsMap.put("device_id", device_id);
        // Unlike buildRankParams, type here is already a String and goes in unchanged.
        paramsMap.put("type", type);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    public static Map<String, String> message(String max_id) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // max_id is taken as a String here, whereas buildFriendRequestParams converts an int.
        paramsMap.put("max_id", max_id);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    public static Map<String, String> jiguang(String device_token) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // Builds the same key set as buildUploadDeviceTokenParams: device_token alongside the
        // user's uid and token.
        paramsMap.put("device_token", device_token);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    public static Map<String, String> getAdmin(String device_id) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();

        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // device_id comes from the argument, not from App's current device.
        paramsMap.put("device_id", device_id);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    public static Map<String, String> getAppRecharge(String fee, String id) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();

        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        paramsMap.put("total_fee", fee);

        // The current device is dereferenced without a null check, unlike
        // buildGetUserBalanceParams; if no device is selected, this line throws
        // NullPointerException.
        paramsMap.put("device_id", App.getInstance().getCurrentDevice().deviceId);
        paramsMap.put("id", id);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    public static Map<String, String> AppPay(String id, String paytype) {
        Map<String, String> paramsMap = addCommonParams();
        User user = App.getInstance().getCurrentUser();

        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);
        // The key is spelled payType in camel case, which sorts before platform in the signed
        // string. device_id again requires a current device.
        paramsMap.put("payType", paytype);
        paramsMap.put("device_id", App.getInstance().getCurrentDevice().deviceId);
        paramsMap.put("id", id);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 保存设备位置
     */
    public static Map<String, String> buildBindDeviceAddressParams(String uid, String token, String prov,
                                                                   String city, String dist, String addr, String id, String phone) {
        Map<String, String> paramsMap = addCommonParams();

        // uid and token come from the arguments. All eight fields are put unconditionally, so a
        // null argument is signed as the text null.
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        paramsMap.put("province", prov);
        paramsMap.put("city", city);
        paramsMap.put("district", dist);
        paramsMap.put("address", addr);
        paramsMap.put("id", id);
        paramsMap.put("contact_number", phone);

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 获取设备位置
     */
    public static Map<String, String> buildGetDeviceAddressParams(String uid, String token, String id) {
        Map<String, String> paramsMap = addCommonParams();
        // Like buildBindDeviceAddressParams, this takes uid and token from the caller instead of
        // App's current user.
        paramsMap.put("uid", uid);
        paramsMap.put("token", token);
        paramsMap.put("id", id);
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 获取滤芯
     */
    public static Map<String, String> buildGetFilterParams(String deviceId) {
        Map<String, String> paramsMap = addCommonParams();

        User user = App.getInstance().getCurrentUser();
        paramsMap.put("uid", user.uid);
        paramsMap.put("token", user.token);

        // Same key set as checkedDeviceFunctionPage: common keys plus uid, token and device_id.
        paramsMap.put("device_id", deviceId);

        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * Converts VersionUtil.getVersionCode to decimal text, so a version code of 12 is sent and
     * signed as "12".
     */
    public static String getVersion() {
        return VersionUtil.getVersionCode() + "";
    }
}
