/*
 * Holds a user's profile as location strings, nickname, contact, image and birth, plus int weight,
 * sex and height, and is Serializable.
 */
package com.bradavan.jingshuiqipz.result;

import java.io.Serializable;

public class UserData implements Serializable{

    public String uid;
    public String city;
    public String district;
    /**
     * These three int fields read as zero when never assigned.
     */
    public int weight;
    public int sex;
    public int height;
    public String birth;
    public String nickname;
    public String contact;
    public String image;
    public String province;

}
