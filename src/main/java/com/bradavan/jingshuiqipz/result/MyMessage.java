/*
 * Holds one message's id, title, content and ctime as strings.
 */
package com.bradavan.jingshuiqipz.result;

public class MyMessage {

    public String id;
    public String title;
    public String content;
    public String ctime;

}
