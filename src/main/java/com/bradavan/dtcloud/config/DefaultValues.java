/*
 * Holds default product and enterprise ids plus mutable default command-user and uid strings.
 */
package com.bradavan.dtcloud.config;

/**
 * SDK 默认值
 */
public class DefaultValues {
    public static final String PRODUCT_ID = "10021";
    public static final String ENTERPRISE_ID = "21001";
    public static String defaultCmdUser = "100";
    public static String uid = "100";
}
