/*
 * Declares a type with no fields or methods, so only its class carries meaning.
 */
package com.bradavan.jingshuiqipz.event;

public class WechatPayResult {

}
