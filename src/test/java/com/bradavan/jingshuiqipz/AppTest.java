package com.bradavan.jingshuiqipz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bradavan.jingshuiqipz.activities.LoginActivity_;
import com.bradavan.jingshuiqipz.activities.WelcomeActivity_;
import com.bradavan.jingshuiqipz.bean.FilterDetailBean;
import com.bradavan.jingshuiqipz.common.Constants;
import com.bradavan.jingshuiqipz.db.Device;
import com.bradavan.jingshuiqipz.db.User;
import com.bradavan.jingshuiqipz.result.LeaseRulesResult;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AppStart;

public class AppTest extends Screens {

    @Test
    public void freshInstallStartsAtTheLoginScreen() {
        // With nothing stored, the app must start at the login screen.
        assertEquals(LoginActivity_.class, AppStart.start().getClass());
    }

    @Test
    public void backingOutOfTheWelcomeScreenOpensNoOtherScreen() {
        // Finishing the welcome screen early must cancel its delayed move to the login screen.
        ActivityController<WelcomeActivity_> welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup();
        welcome.get().finish();
        welcome.pause().stop().destroy();
        // Three seconds of main-looper time lets any delayed post run before the started
        // activities are drained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // An intent without a component turns into the string "null" here, so it never matches
            // and never throws.
            assertNotEquals(LoginActivity_.class.getName(), String.valueOf(i.getComponent() == null ? null : i.getComponent().getClassName()));
        }
    }

    @Test
    public void everyActivityInTheManifestOpens() throws Exception {
        User user = loggedIn();
        // Many screens read the current user and device, so both are set before any screen is
        // built.
        Device device = new Device();
        device.uid = user.uid;
        device.mac = "accf23000001";
        device.deviceId = "1";
        device.dataId = "1";
        device.deviceName = "净水器";
        device.save();
        App.getInstance().setCurrentDevice(device);
        LeaseRulesResult leases = new LeaseRulesResult();
        leases.data = new ArrayList<>();

        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        StringBuilder failed = new StringBuilder();
        for (ActivityInfo info : activities) {
            // Every screen gets the same extras; a screen that needs none simply ignores them. The
            // lease list is empty.
            Intent intent = new Intent().setClassName(info.packageName, info.name)
                    .putExtra(Constants.FILTER_BEAN, new FilterDetailBean())
                    .putExtra(Constants.LEASE_LIST, leases)
                    .putExtra(Constants.LEASE_TYPE, 0)
                    .putExtra("extra_reset_type", "1");
            // Each failure is recorded and the loop goes on, so one run reports every screen that
            // cannot open.
            try {
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().destroy();
            } catch (Throwable e) {
                failed.append(info.name).append(": ").append(e).append('\n');
            }
        }
        // If too few activities were read from the manifest, the loop would pass without testing
        // anything.
        assertTrue(activities.length > 30);
        assertEquals("", failed.toString());
    }
}
