package com.bradavan.dtcloud.net;

import android.content.Context;
import android.content.Intent;

public interface NetworkStateObserver {
    /**
     * Receives the context and intent that come with a network state change.
     */
    void onNetworkStateReceive(Context context, Intent intent);
}
