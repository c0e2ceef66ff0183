/*
 * Declares the Retrofit endpoints for accounts, push tokens, device binding and addresses, repair,
 * lease and renewal payments, messages and weather. Every method is a POST whose relative path is
 * joined to the base URL. Each returns an RxJava 1 Observable that performs the call only when
 * subscribed and emits either the parsed response or an error. All methods except uploadFile and
 * uploadAvatar send their map as url-encoded form fields; those two send each map entry as a
 * multipart part plus one file part. Several paths appear on two methods with different result
 * types, so one server response is read into whichever type the chosen method declares.
 */
package com.bradavan.jingshuiqipz.retrofit;

import com.bradavan.jingshuiqipz.bean.PmBean;
import com.bradavan.jingshuiqipz.bean.WeatherBean;
import com.bradavan.jingshuiqipz.result.AddressZoneResult;
import com.bradavan.jingshuiqipz.result.AdminResult;
import com.bradavan.jingshuiqipz.result.AlipayPayResult;
import com.bradavan.jingshuiqipz.result.BaseResult;
import com.bradavan.jingshuiqipz.result.UploadAvatarResult;
import com.bradavan.jingshuiqipz.result.BinderUserResult;
import com.bradavan.jingshuiqipz.result.DeviceAddressResult;
import com.bradavan.jingshuiqipz.result.DeviceCheckedPageResult;
import com.bradavan.jingshuiqipz.result.IntegralResult;
import com.bradavan.jingshuiqipz.result.LeaseRulesResult;
import com.bradavan.jingshuiqipz.result.LoginResult;
import com.bradavan.jingshuiqipz.result.MessageResult;
import com.bradavan.jingshuiqipz.result.RechargeResult;
import com.bradavan.jingshuiqipz.result.RechargeRulesResult;
import com.bradavan.jingshuiqipz.result.RechargeWeChatResult;
import com.bradavan.jingshuiqipz.result.RegisterResult;
import com.bradavan.jingshuiqipz.result.RestorationResult;
import com.bradavan.jingshuiqipz.result.UserBalanceResult;
import com.bradavan.jingshuiqipz.result.UserResult;
import com.bradavan.jingshuiqipz.result.WechatPayResult;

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
 * Paths shared by two methods are: set_user_info (uploadFile multipart, setUserInfo form),
 * get_device_bind_user (getBindDeviceUser and getAdmin), get_renewal_list (getRechargeList and
 * getRenewalList), and pinzheng_wp lease_pay and renewal_pay (the alipay and wechat variants).
 * Changing one of these paths, or the shape of its response, affects both methods of the pair. pm
 * and location return bean types directly rather than the result classes used elsewhere. jiguang
 * and uploadDeviceToken post to different upload_device_token paths.
 */
public interface WaterCleanService {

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
    Observable<BaseResult> changePassword(@FieldMap Map<String, String> params);

    /**
     * 注册
     */
    @POST("new/user/register")
    @FormUrlEncoded
    Observable<RegisterResult> register(@FieldMap Map<String, String> params);

    /**
     * 意见反馈
     */
    @POST("new/feedback/user_feedback")
    @FormUrlEncoded
    Observable<BaseResult> feedback(@FieldMap Map<String, String> params);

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

    /**
     * 上传deviceToken
     */
    @POST("xinge/upload_device_token")
    @FormUrlEncoded
    Observable<BaseResult> uploadDeviceToken(@FieldMap Map<String, String> params);

    /**
     * 极光推送设备token
     */
    @POST("jpush/upload_device_token")
    @FormUrlEncoded
    Observable<BaseResult> jiguang(@FieldMap Map<String, String> params);

    /**
     * 根据设备获取用户信息
     */
    @POST("device/get_device_bind_user")
    @FormUrlEncoded
    Observable<BinderUserResult> getBindDeviceUser(@FieldMap Map<String, String> params);

    /**
     * 根据设备获取管理员信息
     */
    @POST("device/get_device_bind_user")
    @FormUrlEncoded
    Observable<AdminResult> getAdmin(@FieldMap Map<String, String> params);

    /**
     * 开始检修页
     */
    @POST("pwaterpurifier/device/get_device_info")
    @FormUrlEncoded
    Observable<DeviceCheckedPageResult> checkedDevicePage(@FieldMap Map<String, String> params);

    /**
     * 提交报修
     */
    @POST("pwaterpurifier/device/fault_repair")
    @FormUrlEncoded
    Observable<BaseResult> faultRepair(@FieldMap Map<String, String> params);

    /**
     * 充值
     */
    @POST("pwaterpurifier/device/get_renewal_list")
    @FormUrlEncoded
    Observable<RechargeRulesResult> getRechargeList(@FieldMap Map<String, String> params);

    /**
     * app续租
     */
    @POST("pwaterpurifier/device/get_renewal_list")
    @FormUrlEncoded
    Observable<LeaseRulesResult> getRenewalList(@FieldMap Map<String, String> params);

    /**
     * app租金
     */
    @POST("pwaterpurifier/device/get_lease_list")
    @FormUrlEncoded
    Observable<LeaseRulesResult> getLeaseList(@FieldMap Map<String, String> params);

    /**
     * app续租计算
     */
    @POST("pwaterpurifier/alipay/renewal_pay")
    @FormUrlEncoded
    Observable<RechargeResult> appAliRecharge(@FieldMap Map<String, String> params);

    /**
     * 用户余额
     */
    @POST("pwaterpurifier/device/get_device_margin")
    @FormUrlEncoded
    Observable<UserBalanceResult> getUserBalance(@FieldMap Map<String, String> params);

    /**
     * 获取区域
     */
    @POST("area/get_list")
    @FormUrlEncoded
    Observable<AddressZoneResult> getZone(@FieldMap Map<String, String> params);

    /**
     * 上报区域
     */
    @POST("device/bind_device_address")
    @FormUrlEncoded
    Observable<BaseResult> bindDeviceAddress(@FieldMap Map<String, String> params);

    /**
     * 查看区域
     */
    @POST("device/get_device_address")
    @FormUrlEncoded
    Observable<DeviceAddressResult> getDeviceAddress(@FieldMap Map<String, String> params);

    /**
     * 新建租赁
     */
    @POST("pinzheng_wp/payment/lease_pay")
    @FormUrlEncoded
    Observable<AlipayPayResult> alipayLeasePay(@FieldMap Map<String, String> params);

    /**
     * 微信租赁
     */
    @POST("pinzheng_wp/payment/lease_pay")
    @FormUrlEncoded
    Observable<WechatPayResult> wechatLeasePay(@FieldMap Map<String, String> params);

    /**
     * 支付宝续租
     */
    @POST("pinzheng_wp/payment/renewal_pay")
    @FormUrlEncoded
    Observable<AlipayPayResult> alipayRechargePay(@FieldMap Map<String, String> params);

    /**
     * 微信续租
     */
    @POST("pinzheng_wp/payment/renewal_pay")
    @FormUrlEncoded
    Observable<WechatPayResult> wechatRechargePay(@FieldMap Map<String, String> params);

    /**
     * 支付宝New
     */
    @POST("pwaterpurifier/alipay/lease_pay")
    @FormUrlEncoded
    Observable<RechargeResult> appAliLeasePay(@FieldMap Map<String, String> params);

    /**
     * 新建租赁
     */
    @POST("pwaterpurifier/weixinpay/lease_pay")
    @FormUrlEncoded
    Observable<RechargeWeChatResult> appWeChatLeasePay(@FieldMap Map<String, String> params);

    /**
     * 续租
     */
    @POST("pwaterpurifier/weixinpay/renewal_pay")
    @FormUrlEncoded
    Observable<RechargeWeChatResult> appWeChatRecharge(@FieldMap Map<String, String> params);

    /**
     * 消息列表
     */
    @POST("new/message/get_list")
    @FormUrlEncoded
    Observable<MessageResult> message(@FieldMap Map<String, String> params);

    /**
     * 删除站内信
     */
    @POST("new/message/del")
    @FormUrlEncoded
    Observable<BaseResult> deleteMessage(@FieldMap Map<String, String> params);

    /**
     * 还原复位
     */
    @POST("pwaterpurifier/device/get_device_reset_list")
    @FormUrlEncoded
    Observable<RestorationResult> restoration(@FieldMap Map<String, String> params);

    /***
     * 和风天气（PM2.5）
     */
    @POST("weather/daily_forecast")
    @FormUrlEncoded
    Observable<PmBean> pm(@FieldMap Map<String, String> params);

    /***
     * 和风天气（地理位置）
     */
    @POST("weather")
    @FormUrlEncoded
    Observable<WeatherBean> location(@FieldMap Map<String ,String >params);
}
