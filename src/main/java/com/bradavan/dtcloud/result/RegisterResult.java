/*
 * Registration reply whose data has the same uid and token shape as a login reply.
 */
package com.bradavan.dtcloud.result;

public class RegisterResult extends BaseResult {
    private LoginResult.DataBean data;

    public LoginResult.DataBean getData() {
        return data;
    }
}
