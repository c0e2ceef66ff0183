package com.bradavan.jingshuiqipz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTService;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.device.DeviceInfoManager;

import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;
import standin.purifier.Purifier;

/** Screens plus what the device jobs need: a bound device, the purifier stand-in and the SDK's DTService. */
public abstract class Stage extends Screens {
    /**
     * The same property Screens reads the cloud's port from.
     */
    public static final String CLOUD = System.getProperty("cloud.url");
    protected Purifier purifier;
    private DTService service;
    protected User user;
    protected Device device;

    /** A purifier stand-in on 127.0.0.1 (LAN by MAC, GPRS by IMEI), the phone on Wi-Fi, the SDK's DTService running
     *  and DeviceInfoManager taking the SDK's messages and states, as WelcomeActivity registers it. */
    public Purifier purifier(String mac) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Built directly because nothing here runs startService intents. until() passes them to
        // this instance.
        service = Robolectric.buildService(DTService.class).create().get();
        DeviceManager.registerDeviceMessageCallback(DeviceInfoManager.getInstance());
        DeviceManager.registerDeviceStateCallback(DeviceInfoManager.getInstance());
        purifier = new Purifier(mac);
        // Tries for up to 120 s, with a 500 ms sleep between attempts.
        for (long end = System.nanoTime() + 120_000_000_000L; ; Thread.sleep(500)) {
            try {
                purifier.start();
                return purifier;
            } catch (BindException busy) { // another build's tests hold the purifier's ports
                purifier.stop();
                if (System.nanoTime() > end) throw busy;
            }
        }
    }

    /** Stops the purifier and the service (Screens destroys the screens the test opened). */
    @After
    public void tearDown() {
        // Both stay null in tests that never call purifier().
        if (purifier != null) purifier.stop();
        if (service != null) service.onDestroy();
    }

    public static boolean online(String mac) {
        DTDeviceState state = DeviceManager.getDevicesState(mac);
        // A MAC with no known state counts as offline.
        return state != null && state.isOnline();
    }

    /** Lets the main looper (and its clock) run until the condition holds (10 s at most); hands the SDK's
     *  startService intents to DTService as Android would. */
    public void until(BooleanSupplier done) {
        // Each round advances the looper clock by 10 ms and sleeps 10 ms of real time. The 10 s
        // limit is real time.
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Drains every service intent started so far. The start id is always 1.
            for (Intent i; service != null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                service.onStartCommand(i, 0, 1);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets the main looper run for a while (answers that should change nothing, wall-clock timers). */
    public void idle(long ms) {
        // Milliseconds to nanoseconds, for example 4100 ms gives 4_100_000_000 ns.
        long end = System.nanoTime() + ms * 1_000_000;
        until(() -> System.nanoTime() > end);
    }

    public void toastIs(String text) {
        // String.valueOf turns "no toast yet" into "null" instead of throwing.
        until(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** The screen the activity started last, opened. */
    public static Activity next(Activity from) {
        // Consumes the intent, so a later call sees the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        try {
            // Opens the class the intent names, with the intent itself as its launch intent.
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A new registered user, logged in to the SDK and the app. */
    public User login() {
        return user = loggedIn();
    }

    /** Logs this user in again. */
    public User login(User u) {
        // The password every registered() user gets.
        assertEquals(0, sdk(cb -> UserManager.loginUser(u.phone, "secret1", cb)));
        u.token = UserManager.getToken();
        u.type = 1;
        u.save();
        // The field is updated too, so later bind() calls use this user's uid.
        App.getInstance().setCurrentUser(user = u);
        return u;
    }

    /** Binds a device by its IMEI (a GPRS purifier) or MAC as the SDK does, saved and current as the device list leaves it. */
    public Device bind(String mac) {
        // An array, so the anonymous callback can store the result.
        DTConnectedDevice[] got = new DTConnectedDevice[1];
        // Device type 12 and the name are also written to the local record below.
        DeviceManager.bindGprsDevBySearch(mac, 12, "净水器", new DTIDeviceConnectCallback() {
            public void onSuccess(DTConnectedDevice d) { got[0] = d; }
            public void onFail(int code, String msg) { throw new AssertionError(msg); }
        });
        until(() -> got[0] != null);
        device = new Device();
        // Needs login() first, because user must be set.
        device.uid = user.uid;
        device.mac = mac;
        device.deviceName = "净水器";
        device.deviceId = got[0].getDeviceId();
        device.dataId = got[0].getDataId();
        device.type = 12;
        device.save();
        App.getInstance().setCurrentDevice(device);
        return device;
    }

    public CloudServer.Device cloud() {
        // Needs bind() first, because device must be set.
        return server.device(device.mac);
    }
}
