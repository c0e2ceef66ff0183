package com.bradavan.dtcloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

/** The SDK's HTTP jobs, called as the app calls them, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    /**
     * DeviceChannelTest starts its own CloudServer in this field on the same port 8083, so the two
     * classes cannot run at once.
     */
    static CloudServer server;

    /** Catches whichever callback the SDK calls. */
    @SuppressWarnings("rawtypes")
    static class Res implements DTIOperateCallback, DTIDeviceConnectCallback {
        /**
         * done is volatile and each callback writes it last, so once run sees done the fields
         * before it are visible too.
         */
        volatile boolean done;
        Object value;
        DTConnectedDevice device;
        int code;

        public void onSuccess(Object r, int c) { value = r; code = c; done = true; }
        /**
         * A failure leaves value null, but ok(res, type) stops at the code check before reading
         * it.
         */
        public void onFail(Object e, int c, String m) { code = c; done = true; }
        public void onSuccess(DTConnectedDevice d) { device = d; done = true; }
        public void onFail(int c, String m) { code = c; done = true; }
    }

    /** Runs a job and lets the main looper deliver its answer (Volley delivers there). */
    @SuppressWarnings("unchecked")
    static Res run(Consumer<Res> job) throws InterruptedException {
        Res res = new Res();
        job.accept(res);
        // Polls for up to 10 s, idling the main looper every 10 ms; answers posted there are
        // delivered only by idle.
        for (long end = System.currentTimeMillis() + 10000; !res.done && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", res.done);
        return res;
    }

    static void ok(Res res) {
        // Success is code 0; any other code fails the test before the value is read.
        assertEquals(0, res.code);
    }

    static <T> T ok(Res res, Class<T> type) {
        ok(res);
        // Throws ClassCastException when the job answered with another result type.
        return type.cast(res.value);
    }

    public static void initSdk() {
        // SdkRulesTest's signature string expects productId 10021, so changing this id breaks that
        // check.
        DtCloudManager.setAppInfo("10021", CloudServer.AES_KEY, CloudServer.SIGN_EXTRA);
        DtCloudManager.setTestEnvironment(false);
        DtCloudManager.init(RuntimeEnvironment.getApplication(), new Res());
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CloudServer(8083);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        initSdk();
    }

    static String register(String phone, String pwd) throws Exception {
        ok(run(cb -> UserManager.getRegisterVcode(phone, cb)));
        // server.vcode reads the code issued by the request above, so the two calls must stay in
        // this order.
        return ok(run(cb -> UserManager.registerUser(phone, pwd, server.vcode(phone), cb)), RegisterResult.class).getData().getUid();
    }

    static Res login(String phone, String pwd) throws Exception {
        return run(cb -> UserManager.loginUser(phone, pwd, cb));
    }

    @Test
    public void initWithoutANetworkSaysSo() throws Exception {
        // With no active network, init answers 30000 instead of 0.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(30000, run(cb -> DtCloudManager.init(RuntimeEnvironment.getApplication(), cb)).code);
    }

    @Test
    public void registerThroughTheSdk() throws Exception {
        String uid = register("13800000001", "pw1");
        // Registering also logs in: the SDK keeps the new uid.
        assertEquals(server.user("13800000001").uid, uid);
        assertEquals(uid, UserManager.getUid());
    }

    @Test
    public void resetAndChangePassword() throws Exception {
        register("13800000011", "old");
        ok(run(cb -> UserManager.getResetPasswordVcode("13800000011", cb)));
        ok(run(cb -> UserManager.resetPassword("13800000011", "reset", server.vcode("13800000011"), cb)));
        ok(login("13800000011", "reset"));
        ok(run(cb -> UserManager.changePassword("reset", "changed", cb)));
        ok(login("13800000011", "changed"));
    }

    @Test
    public void profileFeedbackAndThirdLogin() throws Exception {
        register("13800000021", "pw");
        ok(run(cb -> UserManager.setUserInfo("Ann", "2", "1990-01-02", "170", "", cb)));
        UserInfoResult info = ok(run(cb -> UserManager.getUserInfo(cb)), UserInfoResult.class);
        assertEquals("Ann", info.getData().get("nickname"));
        assertEquals("170", info.getData().get("height"));
        File avatar = File.createTempFile("avatar", ".jpg");
        Files.write(avatar.toPath(), new byte[]{1, 2, 3, (byte) 0xff});
        ok(run(cb -> UserManager.changeUserAvatar(avatar.getPath(), cb)));
        assertArrayEquals(new byte[]{1, 2, 3, (byte) 0xff}, server.user("13800000021").avatar);
        ok(run(cb -> UserManager.userFeedback("filter is noisy", "12", "", cb)));
        assertEquals("filter is noisy", server.feedback.get(server.feedback.size() - 1).get("content"));
        // A second login with the same third-party id must give the same uid, not a new account.
        String uid = ok(run(cb -> UserManager.loginOtherUser("wx-openid-1", cb)), LoginResult.class).getData().getUid();
        assertEquals(uid, ok(run(cb -> UserManager.loginOtherUser("wx-openid-1", cb)), LoginResult.class).getData().getUid());
    }

    @Test
    public void deviceUsers() throws Exception {
        register("13800000031", "pw");
        register("13800000032", "pw");
        DTConnectedDevice dev = run(cb -> DeviceManager.bindDeviceBySearch("AABBCCDDEE01", 12, "Kitchen", cb)).device;
        ok(run(cb -> DeviceManager.shareDevice(dev.getDataId(), "13800000031", cb)));
        // The last register leaves 13800000032 logged in. It binds and shares with 13800000031,
        // giving two users.
        assertEquals(2, ok(run(cb -> DeviceManager.getDeviceUsers(dev.getDeviceId(), cb)), DeviceUsersResult.class).getData().size());
    }

    @Test
    public void timers() throws Exception {
        register("13800000041", "pw");
        run(cb -> DeviceManager.bindDeviceBySearch("AABBCCDDEE02", 12, "Hall", cb));
        String id = ok(run(cb -> DeviceManager.saveTimer("0", "12", "AABBCCDDEE02", "08:00", "1", "20:00", "1", "1111100", cb)), SaveTimerResult.class).getData().get("id");
        ok(run(cb -> DeviceManager.setTimerSwitch(id, "0", cb)));
        // The switch set to "0" above must read back as "0".
        Map<String, String> timer = ok(run(cb -> DeviceManager.getDeviceTimers("AABBCCDDEE02", cb)), DeviceTimersResult.class).getData().get(0);
        assertEquals(List.of(id, "0", "08:00", "20:00", "1111100"),
                List.of(timer.get("id"), timer.get("switch"), timer.get("open_time"), timer.get("close_time"), timer.get("days")));
        ok(run(cb -> DeviceManager.deleteTimer(id, cb)));
        assertTrue(ok(run(cb -> DeviceManager.getDeviceTimers("AABBCCDDEE02", cb)), DeviceTimersResult.class).getData().isEmpty());
    }

    @Test
    public void gprsHttpMessage() throws Exception {
        register("13800000051", "pw");
        String imei = "860000000000051";
        assertNotNull(run(cb -> DeviceManager.bindGprsDevBySearch(imei, 12, "GPRS", cb)).device.getDeviceId());
        // The status is set on the server directly; getBindDevices must carry it into the SDK's
        // online state.
        server.device(imei).status = "1";
        ok(run(cb -> DeviceManager.getBindDevices(cb)));
        assertTrue(DeviceManager.getDevicesState(imei).isRemoteOnline());
        ok(run(cb -> DeviceManager.sendGprsHttpMessage(imei, "100f", "01", cb)));
        // The server keeps a GPRS message as type:body.
        assertEquals(List.of("100f:01"), server.device(imei).messages);
    }
}
