/*
 * Base reply with an error code and message; there are no setters, so only code that sets fields
 * directly, such as a JSON mapper, fills them.
 */
package com.bradavan.dtcloud.result;

public class BaseResult {
    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
