/*
 * Shows the recharge packages for the current device, lets the user pick one and pay for it
 * through the UnifyPay plugin with either WeChat or Alipay, and displays the user's remaining
 * balance. initView loads the package list from the server into a three-column grid, and tapping a
 * package stores it in selectRulesData and writes its price into tvPaymentAmount. A tap on a pay
 * row sets payType and calls recharge. recharge checks the displayed price and the selection, then
 * asks the server for a signed order and hands the serialized order to the plugin. Balance updates
 * arrive through userBalanceObserver, which is handed to App on every onResume.
 */
package com.bradavan.jingshuiqipz.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.bradavan.jingshuiqipz.adapter.MyRechargeAdapter;
import com.bradavan.jingshuiqipz.common.Constants;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.result.AlipayAppPayResult;
import com.bradavan.jingshuiqipz.result.AlipayPayResult;
import com.bradavan.jingshuiqipz.result.RechargeRulesData;
import com.bradavan.jingshuiqipz.result.RechargeRulesResult;
import com.bradavan.jingshuiqipz.result.UserBalanceResult;
import com.bradavan.jingshuiqipz.result.WechatAppPayResult;
import com.bradavan.jingshuiqipz.result.WechatPayResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_recharge)
public class RechargeActivity extends BaseActivity {
    /**
     * 支付宝支付
     */
    private static final int PAY_ZFB = 1;
    /**
     * 微信支付
     */
    private static final int PAY_WECHAT = 2;
    private static final int DECIMAL_DIGITS = 2;         //小数的位数

    /**
     * Shared by both pay requests; getRechargeList builds its own local service instance instead
     * of using this one.
     */
    private WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);

    @ViewById(R.id.ll_pay_zfb)
    LinearLayout llPayZfb;
    @ViewById(R.id.ll_pay_wechat)
    LinearLayout llPayWechat;
    @ViewById(R.id.tv_recharge_tip)
    TextView tvRechargeTip;
    @ViewById(R.id.tv_unit)
    TextView tvUnit;
    @ViewById(R.id.tv_payment_amount)
    TextView tvPaymentAmount;
    @ViewById(R.id.tv_balance)
    TextView tvBalance;
    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;

    @ViewById(R.id.recyclerView)
    RecyclerView recyclerView;
    private MyRechargeAdapter rechargeAdapter;

    private EditText customAmountEt;
    private MaterialDialog customAmountDialog;
    //存放充值规则列表
    private RechargeRulesResult rechargeRulesResult;
    //选中的商品
    private RechargeRulesData selectRulesData;

    /**
     * Last surplus value received by the balance observer, kept as text so onResume can show it
     * before a fresh value arrives; it stays "0" until the first update.
     */
    private String balance = "0";
    /**
     * Stays -1 until a pay row is tapped; onClick sets it just before calling recharge, which
     * sends every value other than PAY_WECHAT down the Alipay path.
     */
    private int payType = -1;
    private GsonBuilder builder;
    private Gson gson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gson is built once here and reused by both pay callbacks to turn the server's
        // appPayRequest object back into the JSON string the plugin takes.
        builder = new GsonBuilder();
        gson = builder.create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands the observer to App for a balance update, then shows the cached value right away;
        // when the observer is called it replaces this text with the parsed number and its unit.
        App.getInstance().postUserBalance(userBalanceObserver);
        tvBalance.setText(balance);
    }


    @AfterViews
    public void initView() {
        // Packages are laid out three per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        rechargeAdapter = new MyRechargeAdapter(this);
        recyclerView.setAdapter(rechargeAdapter);
        rechargeAdapter.setOnItemClickListener(new MyRechargeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter keeps the selected position, and the chosen rule is read back from
                // it so that selectRulesData and the shown price describe the same item; e.g. a
                // rule whose total_fee is "30" shows "¥ 30".
                rechargeAdapter.selectItem(position);
                selectRulesData = rechargeAdapter.getSelectRulesData();
                tvPaymentAmount.setText("¥ " + selectRulesData.total_fee);
            }
        });
        // Runs from the AfterViews method because the response handler fills the rechargeAdapter
        // created above.
        getRechargeList();
    }

    private void getRechargeList() {
        WaterCleanService waterCleanService = ServiceGenerator
                .createService(WaterCleanService.class);
        Device device = App.getInstance().getCurrentDevice();
        // Rules are requested for the current device's id and the fixed enterprise id; the call
        // runs on the io scheduler and the result is delivered on the main thread because it
        // changes the adapter.
        Observable<RechargeRulesResult> rechargeList = waterCleanService.getRechargeList(ParamsHelper.buildGetLeaseListParams(device.deviceId, Constants.ENTERPRISE_ID));
        rechargeList.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<RechargeRulesResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas(getResources().getString(
                                R.string.net_error));
                    }

                    @Override
                    public void onNext(RechargeRulesResult baseResult) {
                        // errcode 0 marks success; any other code shows the server's errmsg and
                        // leaves the current list untouched.
                        if (baseResult.errcode == 0) {
                            rechargeRulesResult = baseResult;
                            refreshLeaseList();
                        } else {
                            MyToast.showToas(baseResult.errmsg);
                        }

                    }
                });
    }

    private void refreshLeaseList() {
        // A missing or empty rule list returns early, so the grid keeps whatever it showed before
        // instead of being cleared.
        if (rechargeRulesResult == null || rechargeRulesResult.data == null || rechargeRulesResult.data.isEmpty()) {
            return;
        }
        List<RechargeRulesData> rulesDatas = new ArrayList<>();
        for (RechargeRulesData rulesData : rechargeRulesResult.data) {
            rulesDatas.add(rulesData);
        }
        // Clearing before adding replaces the whole list, so a repeated load does not append
        // duplicates.
        rechargeAdapter.clear();
        rechargeAdapter.addAllData(rulesDatas);
    }

    @AfterViews
    void setcontent() {
        //监听处理
        ivBack.setOnClickListener(this);
        // The activity itself is the click listener, and onClick dispatches on the view id.
        llPayZfb.setOnClickListener(this);
        llPayWechat.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_left://后退

                finish();
                break;

            case R.id.ll_pay_wechat://微信支付
                payType = PAY_WECHAT;
                recharge();
                break;

            case R.id.ll_pay_zfb://支付宝支付
                payType = PAY_ZFB;
                recharge();
                break;

            default:
                break;
        }
    }

    private void recharge() {

        String amountStr = tvPaymentAmount.getText().toString();
        // The price text acts as the gate: it must be non-empty and not a zero amount, and an item
        // must be selected. Because payAliPay resets the text to "¥ 0", a second Alipay attempt
        // needs the user to tap a package again.
        if (StringUtils.isEmpty(amountStr) || "¥ 0".equals(amountStr) || "¥ 0.00".equals(amountStr) || selectRulesData == null) {
            MyToast.showToas(getString(R.string.select_amount));
            return;
        }

        Float amount = Float.parseFloat(amountStr.substring("¥ ".length()));

        if (payType == PAY_WECHAT)
            wechatPay();
        else
            alipayPay();
    }

    private void wechatPay() {
        // The dialog is closed in both onNext and onError, so it is closed whether the request
        // succeeds or fails.
        showProgressDialog(getString(R.string.recharging), false, false);
        Observable<WechatPayResult> observable = waterCleanService.wechatRechargePay(ParamsHelper.AppPay(selectRulesData.id, "1"));
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<WechatPayResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("error===" + e.getMessage());
                        closeProgressDialog();
                        MyToast.showToas(getString(R.string.recharge_failed));
                    }

                    @Override
                    public void onNext(WechatPayResult wechatPayResult) {
                        closeProgressDialog();
                        Log.d("WechatPayResult", "errcode===" + wechatPayResult.errcode + "  errmsg==" + wechatPayResult.errmsg + "  " + String.valueOf(wechatPayResult.data));
                        if (wechatPayResult.errcode == 0) {
                            try {

                                //转为wechatObj
                                String data = gson.toJson(wechatPayResult.data.appPayRequest, WechatAppPayResult.class);
                                //加上package
                                JSONObject jsonObject = new JSONObject(data);
                                // The payload gets a package key with the fixed value Sign=WXPay
                                // before it is sent, so the serialized request is re-parsed into a
                                // JSONObject to add that key.
                                jsonObject.put("package", "Sign=WXPay");
                                data = jsonObject.toString();
                                System.out.println("data===" + data);

                                // The activity is passed as the plugin's context.
                                payWechat(RechargeActivity.this, data);
                            } catch (JSONException e) {
                                // A JSON failure is only printed; the dialog is already closed and
                                // no payment is started.
                                e.printStackTrace();
                            }
                        } else {
                            MyToast.showToas(wechatPayResult.errmsg);
                        }

                    }
                });
    }


    /**
     * Sends an already built WeChat payload through the UnifyPay plugin instance for this context.
     * The listener only prints the result, so nothing here refreshes the balance or the screen
     * after paying.
     */
    private void payWechat(final Context context, String parms) {
        UnifyPayPlugin payPlugin = UnifyPayPlugin.getInstance(context);
        UnifyPayRequest payRequest = new UnifyPayRequest();
        // The channel code on this path differs from the one set in payAliPay; both the channel
        // and payData are filled before sendPayRequest.
        payRequest.CHANNEL = "01";
        payRequest.payData = parms;
        payPlugin.setListener(new UnifyPayListener() {
            @Override
            public void onResult(int resultCode, String resultMsg, String rawData) {
                System.out.println("resultCode===" + resultCode + "  resultMsg===" + resultMsg + "  rawData===" + rawData);
            }
        });

        payPlugin.sendPayRequest(payRequest);
        System.out.println("===执行微信支付===");
    }

    private void alipayPay() {
        showProgressDialog(getString(R.string.recharging), false, false);
        // Same flow as wechatPay with a different second argument to AppPay; the Alipay payload is
        // passed on as serialized, with no extra key added.
        Observable<AlipayPayResult> observable = waterCleanService.alipayRechargePay(ParamsHelper.AppPay(selectRulesData.id, "2"));
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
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
                        Log.d("AlipayResult", "errcode===" + alipayPayResult.errcode + "  errmsg==" + alipayPayResult.errmsg + "  " + String.valueOf(alipayPayResult.data));
                        if (alipayPayResult.errcode == 0) {
                            String data = gson.toJson(alipayPayResult.data.appPayRequest, AlipayAppPayResult.class);
                            System.out.println("data===" + data);

                            payAliPay(RechargeActivity.this, data);
                        } else {
                            MyToast.showToas(alipayPayResult.errmsg);
                        }

                    }
                });
    }

    /**
     * Resets the shown price first, so recharge rejects another tap until a package is chosen
     * again, then sends the payload on the Alipay channel.
     */
    private void payAliPay(final Context context, String parms) {

        tvPaymentAmount.setText("¥ 0");

        UnifyPayPlugin payPlugin = UnifyPayPlugin.getInstance(context);
        UnifyPayRequest payRequest = new UnifyPayRequest();
        payRequest.CHANNEL = "02";
        payRequest.payData = parms;
        payPlugin.setListener(new UnifyPayListener() {
            @Override
            public void onResult(int resultCode, String resultMsg, String rawData) {
                System.out.println("resultCode===" + resultCode + "  resultMsg===" + resultMsg + "  rawData===" + rawData);

                // Either this result code or a message saying the payment client is not installed
                // triggers a prompt to install Alipay; every other result is only printed.
                if (resultCode == 1003 || resultMsg.equals("支付客户端未安装")) {
                    MyToast.showToas("支付宝客户端未安装，请安装支付宝");
                }
            }
        });
        payPlugin.sendPayRequest(payRequest);

    }


    /**
     * 接收用户余额
     */
    private App.UserBalanceObserver userBalanceObserver = new App.UserBalanceObserver() {

        @Override
        public void onUserBalance(UserBalanceResult userBalance) {
            // The raw surplus is stored before the null check, so a call that arrives before the
            // views are injected is still shown by the next onResume.
            balance = userBalance.data.surplus;
            if (tvBalance == null) {
                return;
            }
            try {

                // Type 1 is shown in days and parsed as an int, and every other type is shown in
                // litres and parsed as a float. E.g. surplus "12.5" with type 2 shows "12.5" 升,
                // while with type 1 Integer.parseInt throws and the catch leaves the previous text
                // in place.
                if (userBalance.data.type == 1) {
                    int days = Integer.parseInt(userBalance.data.surplus);
                    Log.d(TAG, "updateBalance: -------" + days);
                    tvBalance.setText(String.valueOf(days));
                    tvUnit.setText("天");
                    tvRechargeTip.setText("使用净水器需预先充值，按时间扣费");
                } else {
                    float litres = Float.parseFloat(userBalance.data.surplus);
                    Log.d(TAG, "updateBalance: -------" + litres);
                    tvBalance.setText(String.valueOf(litres));
                    tvUnit.setText("升");
                    tvRechargeTip.setText("使用净水器需预先充值，按流量扣费");
                }
            } catch (Throwable e) {
                // A parse failure is printed and the views keep their old values; balance already
                // holds the new raw text.
                e.printStackTrace();
            }
        }

    };
}
