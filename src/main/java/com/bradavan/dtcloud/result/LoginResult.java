/*
 * Login reply whose nested data holds a uid and a token; RegisterResult reuses the same DataBean
 * shape, so both replies are read alike.
 */
package com.bradavan.dtcloud.result;

public class LoginResult extends BaseResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String uid;
        private String token;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }
    }
}
