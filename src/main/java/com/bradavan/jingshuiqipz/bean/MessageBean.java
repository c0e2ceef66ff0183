/*
 * Plain message holder: a date, the message text and an id, all strings.
 */
package com.bradavan.jingshuiqipz.bean;

public class MessageBean {
    public String date;
    public String newMessage;
    public String id;
}
