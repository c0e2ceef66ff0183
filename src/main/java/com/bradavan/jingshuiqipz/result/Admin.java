/*
 * Holds one admin entry's uid, bingo and ctime values as strings.
 */
package com.bradavan.jingshuiqipz.result;

public class Admin {

    public String uid;
    public String bingo;
    public String ctime;
}
