/*
 * Wraps an EsptouchCore built from the access point's SSID, BSSID, password and hidden-SSID flag,
 * plus a DefaultTaskStrategy, behind the EsptouchTask interface; getResults, stop and setListener
 * each forward to that core.
 */
package com.bradavan.dtcloud.connect.esptouch;

import android.content.Context;

import com.bradavan.dtcloud.device.connect.esptouch.task.DefaultTaskStrategy;
import com.bradavan.dtcloud.device.connect.esptouch.task.EsptouchCore;
import com.bradavan.dtcloud.device.connect.esptouch.task.TaskStrategy;

import java.util.List;

public class EsptouchTaskWrapper implements EsptouchTask {

    public EsptouchCore esptouchCore;
    /**
     * Field initializers run before the constructor body, so this strategy is already set when it
     * is passed to EsptouchCore.
     */
    private TaskStrategy strategy = new DefaultTaskStrategy();

    public EsptouchTaskWrapper(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
        esptouchCore = new EsptouchCore(apSsid, apBssid, apPassword, context, strategy, isSsidHidden);
    }

    @Override
    public List<EsptouchResult> getResults(int expectTaskResultCount) {
        // A count of zero or below means no limit, e.g. 0 becomes Integer.MAX_VALUE before
        // execute.
        if (expectTaskResultCount <= 0) {
            expectTaskResultCount = Integer.MAX_VALUE;
        }
        return esptouchCore.execute(expectTaskResultCount);
    }

    @Override
    public void stop() {
        // Delegates to the core's interrupt.
        esptouchCore.interrupt();
    }

    /**
     * Set the esptouch listener when result was callback
     */
    @Override
    public void setListener(EsptouchListener listener) {
        esptouchCore.setListener(listener);
    }
}
