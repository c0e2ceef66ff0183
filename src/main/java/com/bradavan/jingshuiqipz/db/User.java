/*
 * ActiveAndroid table of users with login token, profile fields and a type flag; the current user
 * is the newest row whose type is 1.
 */
package com.bradavan.jingshuiqipz.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "users")
public class User extends Model {
    @Column public String uid;
    @Column public String token;
    @Column public String phone;
    @Column public String nickname;
    @Column public String avatar;
    @Column public String province;
    @Column public String city;
    @Column public String district;
    @Column public String birth;
    @Column public String mail;
    @Column public String wifiPasword;
    /** 1 = logged in (the current user), 2 = logged out */
    @Column public int type;
    @Column public int sex;
    @Column public int height;
    @Column public int weight;

    public static User getCurrentUser() {
        // If several rows have type 1, the most recently inserted wins; null if none do.
        return new Select().from(User.class).where("type = ?", 1).orderBy("Id DESC").executeSingle();
    }

    public static User getUserById(String uid) {
        // First row with this uid, or null.
        return new Select().from(User.class).where("uid = ?", uid).executeSingle();
    }
}
