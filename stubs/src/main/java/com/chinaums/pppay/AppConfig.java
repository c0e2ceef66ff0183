/*
 * Stand-in for China UMS UnifyPay's AppConfig (no registry serves that SDK):
 * only the build flavour that CryptoConfig compares against.
 */
package com.chinaums.pppay;

public final class AppConfig {
    public enum Flavor { PRODUCTION }
}
