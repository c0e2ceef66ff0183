/*
 * Lets the user pick a lease package for the current device and pay for it. Lease rules arrive in
 * the launching intent under LEASE_LIST, and refreshLeaseList filters them by currentType into a
 * three-column LeaseAdapter grid. When leaseType is neither 0 nor 1, tvCut switches between the
 * two types. Picking an item sets selectItem and the amount label. A pay button sets payType and
 * calls recharge, which checks both, asks the server for a pay order on that channel,
 * re-serializes its appPayRequest with gson and passes it to UnifyPayPlugin. A successful
 * PAY_WECHAT result is posted as an EventBus event; onPayResult then opens WaterPurifierActivity_
 * and closes this screen.
 */
package com.bradavan.jingshuiqipz.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.bradavan.jingshuiqipz.App;
import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.adapter.LeaseAdapter;
import com.bradavan.jingshuiqipz.common.Constants;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.event.WechatPayResult;
import com.bradavan.jingshuiqipz.result.AlipayAppPayResult;
import com.bradavan.jingshuiqipz.result.AlipayPayResult;
import com.bradavan.jingshuiqipz.result.LeaseRulesData;
import com.bradavan.jingshuiqipz.result.LeaseRulesResult;
import com.bradavan.jingshuiqipz.result.WechatAppPayResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.ScreenUtil;
import com.bradavan.jingshuiqipz.utils.StringUtils;
import com.bradavan.jingshuiqipz.view.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(value = R.layout.activity_select_lease)
public class SelectLeaseActivity extends BaseActivity {

    private static final int DECIMAL_DIGITS = 2; //小数位数
    private static final int PAY_ZFB = 1;  //表示支付宝支付
    private static final int PAY_WECHAT = 2; //表示微信支付

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.ll_pay_wechat)
    LinearLayout llPayWechat;
    @ViewById(R.id.ll_pay_zfb)
    LinearLayout llPayZfb;
    @ViewById(R.id.recyclerView)
    EasyRecyclerView recyclerView;
    @ViewById(R.id.tv_payment_amount)
    TextView tvPaymentAmount;
    @ViewById(R.id.tv_cut)
    TextView tvCut;
    @ViewById(R.id.tv_tip)
    TextView tvTip;

    private MaterialDialog customAmountDialog; //充值金额选择框
    private EditText customAmountEt;  //自定义充值金额

    private LeaseAdapter rechargeAdapter;
    /**
     * Built when the activity is constructed and shared by both pay paths; postLeaseList creates
     * its own local service instead.
     */
    private WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);

    private String balance = "0"; //余额
    /**
     * Stays -1 until a pay button is tapped; recharge sends any value other than PAY_WECHAT down
     * the PAY_ZFB path.
     */
    private int payType = -1; //支付方式
    private int leaseType; //租赁类型
    /**
     * Chooses which rule entries are shown, by matching LeaseRulesData.type in refreshLeaseList.
     */
    private int currentType = 0;//租赁类型 1 按使用时间算；0 按用水量算
    private Gson gson;
    private GsonBuilder builder;
    LeaseRulesResult leaseRulesResult;
    /**
     * Set only by an item click and cleared by the tv_cut toggle; recharge requires it to be
     * non-null and sends its id to the server.
     */
    LeaseRulesData selectItem;
    LoadingDialog loadingDialog;


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so onPayResult receives events only while
        // the activity is alive.
        EventBus.getDefault().register(this);
        loadingDialog = new LoadingDialog(this);
        // A missing LEASE_TYPE reads as 0, which initView treats as the water-volume mode.
        leaseType = getIntent().getIntExtra(Constants.LEASE_TYPE, 0);
        // The intent must carry extras. If LEASE_LIST is absent the cast yields null, and
        // refreshLeaseList then leaves the grid empty.
        leaseRulesResult = (LeaseRulesResult) getIntent().getExtras().getSerializable(Constants.LEASE_LIST);
        builder = new GsonBuilder();
        // gson is built once here; both pay callbacks use it to turn appPayRequest back into a
        // JSON string.
        gson = builder.create();
    }

    /**
     * Posted by payWechat's listener when the plugin returns resultCode 0; MAIN mode runs this on
     * the UI thread so it can start an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResult(WechatPayResult payResult) {
        WaterPurifierActivity_.intent(SelectLeaseActivity.this).start();
        SelectLeaseActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @AfterViews
    public void initView() {
        tvTitle.setText("租赁套餐");

        recyclerView.setAdapterWithProgress(rechargeAdapter = new LeaseAdapter(this));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        SpaceDecoration itemDecoration = new SpaceDecoration(ScreenUtil.dip2px(this, 10));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(true);
        recyclerView.addItemDecoration(itemDecoration);
        rechargeAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Marks the tapped position, reads the item back and shows "¥ " plus total_fee;
                // recharge later strips that prefix to parse the amount.
                rechargeAdapter.setCurrentItemSelect(position);
                selectItem = rechargeAdapter.getSelectItem();
                tvPaymentAmount.setText("¥ " + selectItem.total_fee);
            }
        });

        // A leaseType of 0 or 1 fixes the mode and hides tvCut, so the user cannot switch. Any
        // other value keeps currentType at 0 and shows tvCut as a toggle; for example, leaseType 2
        // starts with type-0 rules and tv_cut can flip to type 1.
        if (leaseType == 0 || leaseType == 1) { //0 按用水量算；1 按使用时间算；
            tvCut.setVisibility(View.GONE);
            tvCut.setEnabled(false);
            currentType = leaseType;
            if (leaseType == 0) {
                tvCut.setText("请选择租用水量");
            } else {
                tvCut.setText("请选择租用时间");
            }
        } else {
            tvCut.setVisibility(View.VISIBLE);
            tvCut.setText(R.string.cut_lease_time);
        }

        // Fills the grid from the list passed in the intent; no network fetch happens on this
        // path.
        refreshLeaseList();
    }

    /**
     * Fetches the rules for App's current device, so a current device must be set. On errcode 0 it
     * replaces leaseRulesResult and refilters; the loading dialog is dismissed in onNext and again
     * in onCompleted or onError.
     */
    public void postLeaseList() {
        loadingDialog.show();
        WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
        Device device = App.getInstance().getCurrentDevice();
        Observable<LeaseRulesResult> observable = waterCleanService.getLeaseList(ParamsHelper.buildGetLeaseListParams(device.deviceId, Constants.ENTERPRISE_ID));
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<LeaseRulesResult>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas(getResources().getString(R.string.net_error));
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(LeaseRulesResult baseResult) {
                        if (baseResult.errcode == 0) {
                            leaseRulesResult = baseResult;
                            SelectLeaseActivity.this.refreshLeaseList();
                        } else {
                            MyToast.showToas(baseResult.errmsg);
                        }
                        loadingDialog.dismiss();
                    }
                });
    }

    private void refreshLeaseList() {
        // Both labels follow currentType, so after a toggle they describe the mode now on screen.
        if (currentType == 0) {
            tvCut.setText(R.string.cut_lease_time);
            tvTip.setText("请选择租用水量");
        } else {
            tvCut.setText(R.string.cut_lease_flow);
            tvTip.setText("请选择租用时间");
        }
        // With no list, or an empty one, the adapter is left unchanged and keeps whatever items it
        // already shows.
        if (leaseRulesResult != null && leaseRulesResult.data != null && !leaseRulesResult.data.isEmpty()) {
            List<LeaseRulesData> list = new ArrayList<>();
            for (LeaseRulesData datum : leaseRulesResult.data) {
                if (datum.type == currentType) {
                    // isSelect is cleared on the shared rule objects, so an item picked before a
                    // mode switch is not shown as selected when it reappears.
                    datum.isSelect = false;
                    list.add(datum);
                }
            }
            // clear then addAll replaces the whole grid rather than appending to it.
            rechargeAdapter.clear();
            rechargeAdapter.addAll(list);
        }
    }

    private void getLeaseList() {
        // Unlike refreshLeaseList, this callback clears isSelect on every rule and shows all of
        // them, without filtering by currentType.
        App.getInstance().postLeaseList(new App.LeaseListObServer() {
            @Override
            public void onLeaseList(LeaseRulesResult leaseRulesResult) {
                SelectLeaseActivity.this.leaseRulesResult = leaseRulesResult;
                for (LeaseRulesData datum : SelectLeaseActivity.this.leaseRulesResult.data) {
                    datum.isSelect = false;
                }
                rechargeAdapter.clear();
                rechargeAdapter.addAll(leaseRulesResult.data);
            }
        });
    }

    @AfterViews
    void setcontent() {
        ivBack.setOnClickListener(this);
        llPayZfb.setOnClickListener(this);
        llPayWechat.setOnClickListener(this);
        tvCut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.ll_pay_wechat:
                payType = PAY_WECHAT;
                recharge();
                break;
            case R.id.ll_pay_zfb:
                payType = PAY_ZFB;
                recharge();
                break;
            case R.id.tv_cut:
                // Flips 0 and 1, drops the selection and blanks the amount, so recharge refuses to
                // pay until a new item is picked.
                currentType = currentType == 0 ? 1 : 0;
                selectItem = null;
                tvPaymentAmount.setText("");
                refreshLeaseList();
                break;
        }
    }

    //充值
    private void recharge() {
        String amountStr = tvPaymentAmount.getText().toString();
        // Rejects an empty label, either zero label, or no selection. "¥ 0" is what payAliPay
        // writes, so after an attempt through that path the user must pick an item again.
        if (StringUtils.isEmpty(amountStr) || "¥ 0".equals(amountStr) || "¥ 0.00".equals(amountStr) || selectItem == null) {
            MyToast.showToas(getString(R.string.select_amount));
            return;
        }
        // Drops the two-character "¥ " prefix, so "¥ 12.5" parses to 12.5; a total_fee that is not
        // a number throws NumberFormatException here.
        float result = Float.parseFloat(amountStr.substring("¥ ".length()));
        if (payType == PAY_WECHAT) {
            wechatPay();
        } else {
            alipayPay();
        }
    }


    private void wechatPay() {
        showProgressDialog(getString(R.string.recharging), false, false);
        // The fully qualified name is the server response type; the bare WechatPayResult imported
        // above is the EventBus event class. The second argument "1" is what this path sends for
        // PAY_WECHAT.
        Observable<com.bradavan.jingshuiqipz.result.WechatPayResult> observable = waterCleanService.wechatLeasePay(ParamsHelper.AppPay(selectItem.id, "1"));
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<com.bradavan.jingshuiqipz.result.WechatPayResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeProgressDialog();
                        MyToast.showToas(getString(R.string.recharge_failed));
                    }

                    @Override
                    public void onNext(com.bradavan.jingshuiqipz.result.WechatPayResult wechatPayResult) {
                        closeProgressDialog();
                        Log.d("Lease WechatPayResult", "errcode===" + wechatPayResult.errcode + "  errmsg==" + wechatPayResult.errmsg + "  " + String.valueOf(wechatPayResult.data));
                        if (wechatPayResult.errcode == 0) {

                            try {
                                // appPayRequest is serialized as WechatAppPayResult, parsed into a
                                // JSONObject, given a "package" key of "Sign=WXPay", and passed on
                                // as a string. A JSONException is only printed, and the progress
                                // dialog has already closed, so the user sees no message.
                                String data = gson.toJson(wechatPayResult.data.appPayRequest, WechatAppPayResult.class);
                                JSONObject jsonObject = new JSONObject(data);
                                jsonObject.put("package", "Sign=WXPay");
                                data = jsonObject.toString();
                                System.out.println("data===" + data);
                                payWechat(SelectLeaseActivity.this, data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            MyToast.showToas(wechatPayResult.errmsg);
                        }
                    }
                });
    }

    /**
     * Sends payData on CHANNEL "01". The listener posts the WechatPayResult event only for
     * resultCode 0, and every other code is only printed.
     */
    private void payWechat(Context context, String parms) {
        UnifyPayPlugin payPlugin = UnifyPayPlugin.getInstance(context);
        // 构建支付请求对象
        UnifyPayRequest payRequest = new UnifyPayRequest();
        payRequest.CHANNEL = "01";
        payRequest.payData = parms;
        payPlugin.setListener(new UnifyPayListener() {
            @Override
            public void onResult(int resultCode, String resultMsg, String rawData) {
                System.out.println("resultCode===" + resultCode + "  " + "resultMsg===" + resultMsg + "  " + "rawData===" + rawData);
                if (resultCode == 0) { // paid
                    EventBus.getDefault().post(new WechatPayResult());
                }
            }
        });
        payPlugin.sendPayRequest(payRequest);
    }

    /**
     * Mirrors wechatPay, sending "2" and serializing the request as AlipayAppPayResult, with no
     * extra JSON field.
     */
    private void alipayPay() {
        showProgressDialog(getString(R.string.recharging), false, false);
        Observable<AlipayPayResult> observable = waterCleanService.alipayLeasePay(ParamsHelper.AppPay(selectItem.id, "2"));
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<AlipayPayResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeProgressDialog();
                        MyToast.showToas(getString(R.string.recharge_failed));
                    }

                    @Override
                    public void onNext(AlipayPayResult alipayPayResult) {
                        closeProgressDialog();
                        Log.d("Lease AlipayResult", "errcode===" + alipayPayResult.errcode + "  errmsg==" + alipayPayResult.errmsg + "  " + String.valueOf(alipayPayResult.data));
                        if (alipayPayResult.errcode == 0) {
                            String data = gson.toJson(alipayPayResult.data.appPayRequest, AlipayAppPayResult.class);
                            System.out.println("data===" + data);
                            payAliPay(SelectLeaseActivity.this, data);
                        } else {
                            MyToast.showToas(alipayPayResult.errmsg);
                        }
                    }
                });
    }

    private void payAliPay(Context context, String parms) {
        // Resetting the label to "¥ 0" before launching makes recharge reject a repeat tap until
        // an item is chosen again. No success event is posted on this path; the listener only
        // warns when the payment client is missing.
        tvPaymentAmount.setText("¥ 0");
        UnifyPayPlugin payPlugin = UnifyPayPlugin.getInstance(context);
        // 构建支付请求对象
        UnifyPayRequest payRequest = new UnifyPayRequest();
        payRequest.CHANNEL = "02";
        payRequest.payData = parms;
        payPlugin.setListener(new UnifyPayListener() {
            @Override
            public void onResult(int resultCode, String resultMsg, String rawData) {
                System.out.println("resultCode===" + resultCode + "  " + "resultMsg===" + resultMsg + "  " + "rawData===" + rawData);
                // 结果码为 1003 或提示支付客户端未安装时，提醒安装支付宝
                if (resultCode == 1003 || resultMsg.equals("支付客户端未安装")) {
                    MyToast.showToas("支付宝客户端未安装，请安装支付宝");
                }
            }
        });
        payPlugin.sendPayRequest(payRequest);
    }


}
