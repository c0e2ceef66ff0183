/*
 * Stand-in for MXCHIP FogCloud EasyLink's parameters (SSID, password, run time in ms, send interval in ms).
 */
package io.fogcloud.easylink.helper;

public class EasyLinkParams {
    public String ssid;
    public String password;
    public int runSecond = 20000;
    public int sleeptime = 50;
}
