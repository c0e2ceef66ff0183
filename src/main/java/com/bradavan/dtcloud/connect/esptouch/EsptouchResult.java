package com.bradavan.dtcloud.connect.esptouch;

public interface EsptouchResult {

    /**
     * Represent whether the device has been configured successfully.
     */
    boolean isSuccess();

    /**
     * If the attribute that {@link EsptouchResult#isSuccess()} is true represent
     * Bssid of the device configured successfully,
     * or it is meaningless.
     */
    String getBssid();

    /**
     * This attribute has no relation with {@link #isSuccess()}, it represent
     * whether the task has been cancelled or not
     */
    boolean isCancelled();
}
