/*
 * Stand-in for China UMS UnifyPay's StringUtil (no registry serves that SDK):
 * only the flavour this build runs as.
 */
package com.chinaums.pppay.util;

import com.chinaums.pppay.AppConfig;

public final class StringUtil {
    public static AppConfig.Flavor brand = AppConfig.Flavor.PRODUCTION;
}
