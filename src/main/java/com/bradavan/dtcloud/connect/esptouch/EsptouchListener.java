package com.bradavan.dtcloud.connect.esptouch;

public interface EsptouchListener {
    /**
     * Fire while esptouchResult is callback
     *
     * @param esptouchResult the esptouch result
     */
    void onResult(EsptouchResult esptouchResult);
}
