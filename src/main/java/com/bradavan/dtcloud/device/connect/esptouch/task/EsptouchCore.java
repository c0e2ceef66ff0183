package com.bradavan.dtcloud.device.connect.esptouch.task;

import android.content.Context;

import com.bradavan.dtcloud.connect.esptouch.EsptouchListener;
import com.bradavan.dtcloud.connect.esptouch.EsptouchResult;
import com.bradavan.dtcloud.connect.esptouch.EsptouchResultImpl;

import java.util.Collections;
import java.util.List;

public class EsptouchCore {

    public EsptouchCore(String apSsid, String apBssid, String apPassword, Context context, TaskStrategy strategy, boolean isSsidHidden) {
    }

    public List<EsptouchResult> execute(int expectTaskResultCount) {
        return Collections.<EsptouchResult>singletonList(new EsptouchResultImpl(false, null, null));
    }

    public void interrupt() {
    }

    public void setListener(EsptouchListener listener) {
    }
}
