package com.bradavan.jingshuiqipz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;

import com.bradavan.jingshuiqipz.activities.LoginActivity_;
import com.bradavan.jingshuiqipz.bean.FilterDetailBean;
import com.bradavan.jingshuiqipz.common.Constants;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.result.LeaseRulesResult;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppStart;
import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void freshInstallStartsAtTheLoginScreen() {
        assertEquals(LoginActivity_.class, AppStart.start().getClass());
    }

    static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = new CloudServer(8083);
        server.start();
    }

    @AfterClass
    public static void stopCloud() {
        server.stop();
    }

    /** Runs an SDK call and lets the main looper deliver its answer. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void sdk(Consumer<DTIOperateCallback> call) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        call.accept(new DTIOperateCallback() {
            public void onSuccess(Object result, int code) { done.set(true); }
            public void onFail(Object errmsg, int errcode, String msg) { throw new AssertionError(errmsg); }
        });
        for (long end = System.currentTimeMillis() + 10000; !done.get() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.get());
    }

    @Test
    public void everyActivityInTheManifestOpens() throws Exception {
        String phone = "13800000000";
        sdk(cb -> UserManager.getRegisterVcode(phone, cb));
        sdk(cb -> UserManager.registerUser(phone, "secret1", server.vcode(phone), cb));
        User user = new User();
        user.uid = UserManager.getUid();
        user.token = UserManager.getToken();
        user.phone = phone;
        user.type = 1;
        user.save();
        Device device = new Device();
        device.uid = user.uid;
        device.mac = "accf23000001";
        device.deviceId = "1";
        device.dataId = "1";
        device.deviceName = "净水器";
        device.save();
        App.getInstance().setCurrentUser(User.getCurrentUser());
        App.getInstance().setCurrentDevice(device);
        LeaseRulesResult leases = new LeaseRulesResult();
        leases.data = new ArrayList<>();

        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        StringBuilder failed = new StringBuilder();
        for (ActivityInfo info : activities) {
            Intent intent = new Intent().setClassName(info.packageName, info.name)
                    .putExtra(Constants.FILTER_BEAN, new FilterDetailBean())
                    .putExtra(Constants.LEASE_LIST, leases)
                    .putExtra(Constants.LEASE_TYPE, 0)
                    .putExtra("extra_reset_type", "1");
            try {
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().destroy();
            } catch (Throwable e) {
                failed.append(info.name).append(": ").append(e).append('\n');
            }
        }
        assertTrue(activities.length > 30);
        assertEquals("", failed.toString());
    }
}
