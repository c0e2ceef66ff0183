package com.bradavan.jingshuiqipz.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.Stage;
import com.chinaums.pppay.unify.UnifyPayPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.DevicePaths;

/** Lease plans and renewals paid through UnifyPay. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends Stage {
    /**
     * The cloud's payment notification path; the balance checks after pay(NOTIFY) show that this
     * call is what marks an order paid.
     */
    static final String NOTIFY = CLOUD + "pinzheng_wp/payment/notify";

    /**
     * Sends a down and, 50 ms later, an up at (10, 10) inside the view, so a view that reacts to
     * touches sees a whole short tap, which performClick would skip.
     */
    static void tap(View row) {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Taps the plan shown with this name. */
    void pick(Activity a, String name) {
        RecyclerView plans = a.findViewById(R.id.recyclerView);
        // A one-element holder lets the polling lambda hand the row back; if several rows match,
        // the last one wins.
        View[] row = new View[1];
        until(() -> {
            for (int i = 0; i < plans.getChildCount(); i++)
                if (name.equals(((TextView) plans.getChildAt(i).findViewById(R.id.tv_amount)).getText().toString())) row[0] = plans.getChildAt(i);
            return row[0] != null;
        });
        row[0].performClick();
    }

    /** Taps the device's row in the list; returns the screen it opens (after the lease offer if there is one). */
    Activity openDevice() {
        Activity main = open(MainActivity_.class);
        ListView list = main.findViewById(R.id.deviceList);
        until(() -> list.getChildCount() == 1);
        tap(list.getChildAt(0).findViewById(R.id.swipe));
        // Either the next screen starts at once, or the lease offer dialog comes first.
        until(() -> shadowOf(main).peekNextStartedActivity() != null || dialog() != null && dialog().isShowing());
        if (shadowOf(main).peekNextStartedActivity() == null) {
            assertEquals("您还没有选择购买租赁套餐，是否选择购买？", ((TextView) dialog().findViewById(R.id.content)).getText().toString());
            click(dialog(), R.id.ok);
            until(() -> shadowOf(main).peekNextStartedActivity() != null);
        }
        return next(main);
    }

    @Test
    public void aDeviceWithoutLeaseOffersPlansAndAPaidWechatOrderStartsTheLease() throws Exception {
        login();
        bind("860000000000011");
        Activity lease = openDevice();
        assertTrue(lease instanceof SelectLeaseActivity_);
        assertTrue(shown(lease, R.id.tv_cut)); // the device takes either lease type
        lease.findViewById(R.id.ll_pay_wechat).performClick();
        // Paying with no plan chosen gives only a toast.
        toastIs(lease.getString(R.string.select_amount));
        pick(lease, "500升");
        assertEquals("¥ 50.00", text(lease, R.id.tv_payment_amount));
        lease.findViewById(R.id.tv_cut).performClick();
        // Switching the lease type clears the chosen plan and its amount.
        assertEquals("", text(lease, R.id.tv_payment_amount));
        // Clears earlier toasts, so the next check passes only on a new toast with the same text.
        ShadowToast.reset();
        lease.findViewById(R.id.ll_pay_wechat).performClick(); // the 500升 plan is of the other lease type
        toastIs(lease.getString(R.string.select_amount));
        pick(lease, "30天");
        assertEquals("¥ 30.00", text(lease, R.id.tv_payment_amount));
        lease.findViewById(R.id.ll_pay_wechat).performClick();
        UnifyPayPlugin pay = UnifyPayPlugin.getInstance(lease);
        // The WeChat request is recognised by "Sign=WXPay" in its pay data; the Alipay one carries
        // "qrCode".
        until(() -> pay.getLastRequest() != null && pay.getLastRequest().payData.contains("Sign=WXPay"));
        // Channel "01" is WeChat here and "02" is Alipay.
        assertEquals("01", pay.getLastRequest().CHANNEL);
        // Until the notification arrives, nothing moves: no lease and no next screen.
        idle(200);
        assertEquals("0", cloud().app.leaseId); // unpaid
        assertNull(shadowOf(lease).peekNextStartedActivity());

        assertTrue(pay.pay(NOTIFY));
        // 30 matches the 30天 plan just paid.
        assertEquals("30", cloud().app.surplus());
        until(lease::isFinishing);
        assertTrue(next(lease) instanceof WaterPurifierActivity_);
        assertTrue(openDevice() instanceof WaterPurifierActivity_); // the lease gate lets it through now
    }

    @Test
    public void aRenewalPaidByAlipayShowsALargerBalance() throws Exception {
        login();
        bind("860000000000012");
        // Keeps the controller so that pause and resume make the screen load its balance again.
        ActivityController<RechargeActivity_> c = start(RechargeActivity_.class, new Intent());
        RechargeActivity_ recharge = c.get();
        pick(recharge, "1000升");
        recharge.findViewById(R.id.ll_pay_zfb).performClick();
        toastIs("device has no lease"); // the cloud's answer, with no data
        // A type 0 lease counts litres: 15 litres shows as 15.0 升.
        DevicePaths.State st = cloud().app;
        st.leaseId = "1";
        st.type = 0;
        st.litres = 15;
        c.pause().resume();
        until(() -> "15.0".equals(text(recharge, R.id.tv_balance)));
        assertEquals("升", text(recharge, R.id.tv_unit));
        pick(recharge, "1000升");
        assertEquals("¥ 95.00", text(recharge, R.id.tv_payment_amount));
        recharge.findViewById(R.id.ll_pay_zfb).performClick();
        UnifyPayPlugin pay = UnifyPayPlugin.getInstance(recharge);
        until(() -> pay.getLastRequest() != null && pay.getLastRequest().payData.contains("qrCode"));
        assertEquals("02", pay.getLastRequest().CHANNEL);
        // A reload before payment must still show the old balance.
        c.pause().resume();
        idle(300);
        assertEquals("15.0", text(recharge, R.id.tv_balance)); // unpaid

        assertTrue(pay.pay(NOTIFY));
        c.pause().resume();
        // 15 litres held plus the 1000升 plan gives 1015.0.
        until(() -> "1015.0".equals(text(recharge, R.id.tv_balance)));
    }
}
