package com.bradavan.jingshuiqipz.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.R;
import com.bradavan.jingshuiqipz.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.DevicePaths;

/** The purifier screen and the filter screens, driving the purifier stand-in through the SDK (J6, J7). */
@RunWith(RobolectricTestRunner.class)
public class PurifierTest extends Stage {

    Object tag(Activity a, int id) {
        return a.findViewById(id).getTag();
    }

    void confirm(String content) {
        until(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.content) != null
                && content.equals(((TextView) dialog().findViewById(R.id.content)).getText().toString()));
        click(dialog(), R.id.ok);
    }

    @Test
    public void thePurifierScreenShowsStateTdsAndBalanceAndSwitchesPowerAndFlush() throws Exception {
        login();
        purifier("ACCF23A1C001");
        bind("ACCF23A1C001");
        DevicePaths.State st = cloud().app;
        st.leaseId = "1";
        st.type = 1;
        st.end = DevicePaths.now() + 5 * DevicePaths.DAY;
        until(() -> online(device.mac));
        Activity screen = open(WaterPurifierActivity_.class);
        until(() -> "1".equals(tag(screen, R.id.tv_bottom_power)) && "1".equals(tag(screen, R.id.tv_making)));
        until(() -> "286".equals(text(screen, R.id.tv_before_value)) && "12".equals(text(screen, R.id.tv_after_value)));
        until(() -> "余量: 5天".equals(text(screen, R.id.tv_balance)));
        assertEquals(screen.getString(R.string.purifier_tip), text(screen, R.id.tv_tip));

        screen.findViewById(R.id.tv_bottom_wash).performClick();
        confirm("是否开始强制冲洗");
        until(() -> purifier.getWaterState() == 3);

        screen.findViewById(R.id.tv_bottom_power).performClick();
        confirm("是否关闭净水器");
        until(() -> "0".equals(tag(screen, R.id.tv_bottom_power)));
        assertEquals(0, purifier.getPower());
        screen.findViewById(R.id.tv_bottom_power).performClick();
        until(() -> "1".equals(tag(screen, R.id.tv_bottom_power)));
        assertEquals(1, purifier.getPower());

        purifier.setWaterState(0);
        until(() -> "0".equals(tag(screen, R.id.tv_making)));
        screen.findViewById(R.id.tv_bottom_wash).performClick();
        until(() -> dialog() != null && dialog().isShowing());
        assertEquals("设备只有处于制水或水满状态才能进行冲洗", ((TextView) dialog().findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void aFilterBelow20PercentIsResetOnThePurifierAndItsHistoryShowsIt() throws Exception {
        login();
        purifier("ACCF23A1C002");
        bind("ACCF23A1C002");
        DevicePaths.State st = cloud().app;
        st.leaseId = "1";
        st.filterStart[0] = DevicePaths.now() - 175 * DevicePaths.DAY; // 5 of 180 days left: 3 %
        until(() -> online(device.mac));
        Activity screen = open(WaterPurifierActivity_.class);
        until(() -> shown(screen, R.id.tv_filter_flag) && "1".equals(tag(screen, R.id.tv_bottom_power)));
        screen.findViewById(R.id.tv_bottom_filter).performClick();
        Activity filters = next(screen);
        assertEquals("3%", text(filters, R.id.tv_pp1_value));
        assertEquals("100%", text(filters, R.id.tv_c1_value));
        assertTrue(shown(filters, R.id.warn_text));

        filters.findViewById(R.id.vpb_c1).performClick();
        Activity c1 = next(filters);
        assertEquals("二级滤芯", text(c1, R.id.tv_title));
        c1.findViewById(R.id.tv_save).performClick();
        until(() -> dialog() != null && dialog().isShowing());
        assertEquals("此滤芯当前寿命尚充足，不需要复位！", ((TextView) dialog().findViewById(R.id.content)).getText().toString());

        filters.findViewById(R.id.tv_reset_history).performClick();
        confirm("更换新滤芯后，需要复位并重新计算滤芯寿命。是否现在复位滤芯？");
        Activity reset = next(filters);
        reset.findViewById(R.id.rl_pp).performClick();
        Activity pp1 = next(reset);
        assertEquals("一级滤芯", text(pp1, R.id.tv_title));
        until(() -> shown(pp1, R.id.tv_empty));
        pp1.findViewById(R.id.tv_save).performClick();
        until(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.btn_affirm) != null);
        click(dialog(), R.id.btn_affirm);
        toastIs(pp1.getString(R.string.reset_success));
        ListView history = pp1.findViewById(R.id.elv_reset_history);
        until(() -> history.getChildCount() == 1);
        assertEquals(pp1.getString(R.string.reset_surplus, "3"), text(pp1, R.id.tv_reset_surplus));
        assertEquals(180, purifier.getFilterTotal(1));
        assertEquals(0, purifier.getFilterUsed(1));
        assertEquals(100, st.percent(0));
    }
}
