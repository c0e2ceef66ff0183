/*
 * Declares the Retrofit endpoints for user accounts, device filters, points and sign-in. Every
 * method issues a POST to a path resolved against the base URL of the Retrofit instance that
 * builds it. Nothing is sent until the returned RxJava 1 Observable is subscribed. Form methods
 * flatten their map into url-encoded fields. The two multipart methods send each map entry as its
 * own part alongside one file part.
 */
package com.bradavan.jingshuiqipz.retrofit;

import com.bradavan.jingshuiqipz.result.BaseResult;
import com.bradavan.jingshuiqipz.result.UploadAvatarResult;
import com.bradavan.jingshuiqipz.result.DeviceFilterResult;
import com.bradavan.jingshuiqipz.result.IntegralResult;
import com.bradavan.jingshuiqipz.result.LoginResult;
import com.bradavan.jingshuiqipz.result.RegisterResult;
import com.bradavan.jingshuiqipz.result.UserResult;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import rx.Observable;

/**
 * Retrofit creates an implementation of this interface at runtime, so that Retrofit instance needs
 * a converter for these result types and an RxJava call adapter, or creating the method's call
 * fails. uploadFile and setUserInfo hit the same set_user_info path: the first sends multipart
 * with a file, the second sends form fields, so the caller picks one by whether a file is
 * attached. uploadAvatar keeps its flag=uptface query inside the relative path, and Retrofit sends
 * that query with the request.
 */
public interface RollerSkatesService {
    /**
     * 登录
     */
    @POST("new/user/login")
    @FormUrlEncoded
    Observable<LoginResult> login(@FieldMap Map<String, String> params);

    /**
     * 获取用户信息
     */
    @POST("new/user/get_user_info")
    @FormUrlEncoded
    Observable<UserResult> getUserInfo(@FieldMap Map<String, String> params);

    /**
     * 上传文件
     */
    @POST("new/user/set_user_info")
    @Multipart
    Observable<BaseResult> uploadFile(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * 获取验证码
     */
    @POST("new/user/send_vcode")
    @FormUrlEncoded
    Observable<BaseResult> captcha(@FieldMap Map<String, String> params);

    /**
     * 基本设置
     */
    @POST("new/user/set_user_info")
    @FormUrlEncoded
    Observable<BaseResult> setUserInfo(@FieldMap Map<String, String> params);

    /**
     * 重置密码
     */
    @POST("new/user/reset_pwd")
    @FormUrlEncoded
    Observable<BaseResult> resetPassword(@FieldMap Map<String, String> params);

    /**
     * 修改密码
     */
    @POST("new/user/change_pwd")
    @FormUrlEncoded
    Observable<BaseResult> changePassword( @FieldMap Map<String, String> params);

    /**
     * 注册
     */
    @POST("new/user/register")
    @FormUrlEncoded
    Observable<RegisterResult> register(@FieldMap Map<String, String> params);

    /**
     * 上传deviceToken
     */
    @POST("xinge/upload_device_token")
    @FormUrlEncoded
    Observable<BaseResult> uploadDeviceToken(@FieldMap Map<String, String> params);

    /**
     * 意见反馈
     */
    @POST("new/feedback/user_feedback")
    @FormUrlEncoded
    Observable<BaseResult> feedback(@FieldMap Map<String, String> params);

    /**
     * 获取设备滤芯
     */
    @POST("pwaterpurifier/device/get_device_filter")
    @FormUrlEncoded
    Observable<DeviceFilterResult> getDeviceFilter(@FieldMap Map<String, String> params);

    /**
     * 获取积分
     */
    @POST("waterpurifier/user/get_user_integral_list")
    @FormUrlEncoded
    Observable<IntegralResult> getIntegral(@FieldMap Map<String, String> params);

    /**
     * 签到
     */
    @POST("waterpurifier/user/sign_in")
    @FormUrlEncoded
    Observable<BaseResult> signin(@FieldMap Map<String, String> params);

    /**
     * 头像上传
     */
    @POST("interface/HUsers.ashx?flag=uptface")
    @Multipart
    Observable<UploadAvatarResult> uploadAvatar(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);
}
