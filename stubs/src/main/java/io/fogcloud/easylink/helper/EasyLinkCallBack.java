/*
 * Stand-in for MXCHIP FogCloud EasyLink's callback: onSuccess(4000, "mac$..&ip$..") when the device answered.
 */
package io.fogcloud.easylink.helper;

public interface EasyLinkCallBack {
    void onSuccess(int code, String message);

    void onFailure(int code, String message);
}
