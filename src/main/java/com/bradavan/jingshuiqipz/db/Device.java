/*
 * ActiveAndroid table of devices, each row tied to a user by uid; static helpers list, find and
 * delete rows of one user.
 */
package com.bradavan.jingshuiqipz.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "devices")
public class Device extends Model {
    @Column public String uid;
    @Column public String mac;
    @Column public String deviceName;
    @Column public String deviceId;
    @Column public String dataId;
    @Column public int type;
    @Column public int bind;

    public static List<Device> getDeviceByUid(String uid) {
        // Sorted by the Id primary key, so rows come back in insertion order.
        return new Select().from(Device.class).where("uid = ?", uid).orderBy("Id").execute();
    }

    public static Device getDeviceByMac(String uid, String mac) {
        // First row matching both uid and mac, or null.
        return new Select().from(Device.class).where("uid = ? AND mac = ?", uid, mac).executeSingle();
    }

    public static void deleteDevices(String uid) {
        new Delete().from(Device.class).where("uid = ?", uid).execute();
    }
}
