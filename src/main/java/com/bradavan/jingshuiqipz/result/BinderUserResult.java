/*
 * Lists bound users alongside admin_uid and domain, and declares its own errcode and errmsg
 * instead of extending BaseResult.
 */
package com.bradavan.jingshuiqipz.result;

import java.util.ArrayList;
import java.util.List;

public class BinderUserResult {

    public int errcode;
    public String errmsg;
    public String admin_uid;
    public String domain;
    /**
     * Starts as an empty list, so it is non-null until something replaces it.
     */
    public List<DataBean> data = new ArrayList<>();

    public static class DataBean {

        public String uid;
        public String ctime;
        public String username;
        public String nickname;
        public String image;


    }
}
