/*
 * Holds process-wide state for the app: the singleton instance, the logged-in user, the selected
 * device, the user's device list, and cached balance and renewal-list results. onCreate sets up
 * local storage, debugging tools, the cloud SDK, push and crash reporting, then loads the
 * persisted user. postUserBalance and postLeaseList make network requests on an IO thread and
 * deliver results on the main thread through small callback interfaces. The renewal list is cached
 * per device, and setCurrentDevice clears it so the next postLeaseList fetches again.
 */
package com.bradavan.jingshuiqipz;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.activeandroid.ActiveAndroid;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.jingshuiqipz.business.RollerSkatesPrefs_;
import com.bradavan.jingshuiqipz.common.Constants;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.result.LeaseRulesResult;
import com.bradavan.jingshuiqipz.result.UserBalanceResult;
import com.bradavan.jingshuiqipz.retrofit.ParamsHelper;
import com.bradavan.jingshuiqipz.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqipz.retrofit.WaterCleanService;
import com.bradavan.jingshuiqipz.toast.MyToast;
import com.bradavan.jingshuiqipz.utils.Init;
import com.bradavan.jingshuiqipz.utils.UiThreadAndContext;
import com.bradavan.jingshuiqipz.weather.DBManager;
import com.facebook.stetho.Stetho;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EApplication
public class App extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    private static App app; //全局唯一
    public static int newMessageCount=0;
    /**
     * Cached renewal list for the current device; null means postLeaseList must go to the network.
     */
    LeaseRulesResult mLeaseRuleResult;
    private static final String TAG = "App";
    private User currentUser=null; //当前登录用户
    private Device currentDevice; //当前连接设备
    /**
     * Created lazily by getDeviceList and addDeviceList, so neither of them ever works on null.
     */
    private List<Device> deviceList; //当前用户绑定的所有设备
    private DBManager dbHelper;
    @Pref
    RollerSkatesPrefs_ prefs;

    /**
     * "-1" marks that no balance is known yet; hasGetedBalance compares against it and
     * resetUserBalance restores it.
     */
    private String userBalance = "-1";
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, lets classes in secondary dex files load before any
        // startup code uses them.
        MultiDex.install(this);        //解决65535方法数问题
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new DBManager(App.this);
        dbHelper.openDatabase();
        new MyToast(this);
        ActiveAndroid.initialize(this);
        Stetho.initialize(
                Stetho.newInitializerBuilder(this)
                        .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                        .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                        .build());

        // Must be set before initCurrentUser, which reaches this object through getInstance() and
        // would otherwise hit null.
        app = this;
        new Init(this);
        new UiThreadAndContext(this);
        initDtCloud();//初始化云SDK
        initCurrentUser(); //初始化当前登录用户信息
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        JPushInterface.getRegistrationID(this);
        //注册bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
    //获取App实例
    public static App getInstance() {
        return app;
    }

    /*
    初始化云SDK
     */
    private void initDtCloud() {
        DtCloudManager.setDebug(true);
        DtCloudManager.setAppInfo(Constants.PRODUCT_ID,Constants.AES_KEY,Constants.SIGN_EXTRA); //设置应用参数
        DtCloudManager.setTestEnvironment(false); //不使用测试环境
        DtCloudManager.setAppInfoEnterpriseId(Constants.ENTERPRISE_ID);
        // Initialisation reports back through the callback and only prints the outcome, so
        // onCreate carries on whether it succeeds or fails.
        DtCloudManager.init(this, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object result, int code) {
                System.out.println("初始化成功");
            }
            @Override
            public void onFail(Object errmsg, int errcode, String msg) {
                System.out.println("初始化错误："+errmsg+",errcode="+errcode);
            }
        });
    }

    //初始化当前登录用户信息
    private void initCurrentUser() {
        // Loads the persisted user; if none is stored, currentUser stays null.
        App.getInstance().setCurrentUser(User.getCurrentUser()); //当前登录用户
     }

    /*
    外部获取当前登录用户的接口
     */
    public User getCurrentUser() {
        return currentUser;
    }

    /*
    外部修改供当前使用用户的接口
     */
    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    public List<Device> getDeviceList() {
        if(deviceList==null){
            deviceList=new ArrayList<>();
        }
        return deviceList;
    }

    public void setDeviceList(List<Device> deviceList) {
        this.deviceList = deviceList;
    }

    public void addDeviceList(Device device) {
        if(deviceList==null){
            deviceList=new ArrayList<>();
        }
        deviceList.add(device);
    }

    public Device getCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(Device currentDevice) {
        this.currentDevice = currentDevice;
        mLeaseRuleResult = null; // the renewal list is per device
    }

    public String getUserBalance() {
        return userBalance;
    }
    public boolean hasGetedBalance() {
        // True once userBalance holds anything other than the "-1" marker, e.g. "12.50".
        return !"-1".equals(userBalance);
    }
    public void resetUserBalance() {
        userBalance = "-1";
    }

    public interface UserBalanceObserver {
        void onUserBalance(UserBalanceResult userBalance);
    }
    // http获取用户余额
    public void postUserBalance(final UserBalanceObserver userBalanceObserver) {
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        Observable<UserBalanceResult> baseResultObservable = service.getUserBalance(ParamsHelper.buildGetUserBalanceParams());

        // Work subscribes on the IO scheduler and results are observed on the main thread, so
        // callbacks may touch views.
        baseResultObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Observer<UserBalanceResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged, and the observer is not called, so callers get no notice
                // of a failed request.
                System.out.println(e.toString());
                Log.d(TAG, "onError: ------"+ e.toString());
            }

            @Override
            public void onNext(UserBalanceResult baseResult) {
                // Only errcode 0 counts as success; any other code shows errmsg as a toast and
                // skips the observer, which may be null.
                if (baseResult.errcode == 0) {
                    Log.d(TAG, "onNext: ------"+baseResult.data.surplus);
                    if(userBalanceObserver!=null){
                        userBalanceObserver.onUserBalance(baseResult);
                    }
                } else {
                    MyToast.showToas(baseResult.errmsg);
                }
            }
        });
    }



    /**
     * 获取续费套餐
     */
    public static interface LeaseListObServer {
        void onLeaseList(LeaseRulesResult leaseRules);
    }
    /*
    获取续费套餐
     */
    public void postLeaseList(final LeaseListObServer leaseListObserver) {
        // A cached result is passed back synchronously, before this method returns, while the
        // network path answers later on the main thread.
        if(mLeaseRuleResult!=null){
            if (mLeaseRuleResult!=null){
                leaseListObserver.onLeaseList(mLeaseRuleResult);
            }
            return;
        }
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        // Captured so that onNext can check whether the device is still current when the response
        // arrives.
        Device device = getInstance().getCurrentDevice();

        Observable<LeaseRulesResult> renewalList = service.getRenewalList(ParamsHelper.buildGetLeaseListParams(device.deviceId,Constants.ENTERPRISE_ID));

        renewalList.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<LeaseRulesResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Network failures only show a toast; the observer is not called.
                MyToast.showToas(getResources().getString(R.string.net_error));
            }

            @Override
            public void onNext(LeaseRulesResult baseResult) {
                if (baseResult.errcode == 0) {
                    if (device == getCurrentDevice()) mLeaseRuleResult = baseResult; // not for a device changed since
                    if (leaseListObserver != null) {
                        // The observer still gets the result when it was not cached because the
                        // device changed.
                        leaseListObserver.onLeaseList(baseResult);
                    }
                } else {
                    MyToast.showToas(baseResult.errmsg);
                }
            }
        });
    }

}
