/*
 * Sets four public static fields once, when the class is first initialized. primaryKey and
 * secondaryKey each hold one of two fixed byte arrays, chosen by whether StringUtil.brand equals
 * the production flavor. tertiaryKey and charsetName are the same in every flavor. Callers read
 * the fields directly, and no method here changes them after the static block.
 */
package com.chinaums.pppay.crypto;

import com.chinaums.pppay.AppConfig;
import com.chinaums.pppay.util.HexUtil;
import com.chinaums.pppay.util.StringUtil;

public final class CryptoConfig {
    public static byte[] primaryKey;
    public static byte[] secondaryKey;
    public static byte[] tertiaryKey;
    public static String charsetName;

    static {
        if (StringUtil.brand.equals(AppConfig.Flavor.PRODUCTION)) {
            // primaryKey is produced from text by CryptoUtil.decode, while secondaryKey below is
            // parsed from hex digits by HexUtil.toBytes.
            primaryKey = CryptoUtil.decode("xEnhGUsoTZBpTWr1EDFuV3vlVBcruXRIL66RJOcXxc3+nI1MV36bxw+029L6U3yZsqm9e84fCPDHly7XXFPx2j5wADK2DUlw7tVRDMJPI2499C6cPa4ROWFWcfJ+CbfbMfmYGvwdvHsTqZM3rl4slJpl7dSZjhxDWCIWYeGepY0=");
        } else {
            primaryKey = CryptoUtil.decode("1dVuVyISaR9TGd8y+0ZuCsCLn+sBtPf7moGur+sjIOFd8X/6j94alt7fRQHrN5Dsuqk76P8dhCohaeq3TJD1AssphAE6/wJo6EzAwBX6osjgCWFffNEYczA8mpIMR5TMeYXTEYUlFCRazL/oXuceWK71Ks0mXEGZT2MjHjYNP4k=");
        }
        if (StringUtil.brand.equals(AppConfig.Flavor.PRODUCTION)) {
            secondaryKey = HexUtil.toBytes("9e1f3460bee3886ec3aaf6ad8530a2a442214dea2211ffe069a9fb6822700abd64be681d0a5aaead41812ce9478b7e1bebdce0f7ded1d9ff46b3bddbda179749d175071c0829fb79959b75b008c83dff86fedad40ebe59c90c358dc5081ac63a1a5b4629bcfc8bb5ef945342a15bdef9a49fe82e53c25df77834baef97f5a89d");
        } else {
            secondaryKey = HexUtil.toBytes("e772a7ba31dc574f7adb3a0b8a05bc7780146fed534b72e2c921ab5e11791608d44212f323a3c233f8721cf8546ade8c4dc8162b79005489ee821b4d3875eb048f762359c077094cc013e1f85fb45068500d1e4b31a060eed42aede6f2872f3f4110adc443be174410618bf4b75e5122ea7e17ed3c1dd5929d3ae84c1c1c1295");
        }

        // Does not depend on the flavor.
        tertiaryKey = CryptoUtil.decode("AQAB=");

        charsetName = "UTF-8";
    }
}
