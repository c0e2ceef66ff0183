/*
 * Wraps a single message string, which the constructor sets and callers can read or replace later.
 */
package com.bradavan.jingshuiqipz.event;

public class NewMessageEvent {
    public String message;

    public NewMessageEvent(String message){
        this.message = message;
    }

}
