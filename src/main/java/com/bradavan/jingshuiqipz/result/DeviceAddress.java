/*
 * Carries a device's installation address in plain public fields: province, city, district, street
 * address and contact phone.
 */
package com.bradavan.jingshuiqipz.result;

public class DeviceAddress {
    public String province;
    public String city;
    public String district;
    public String address;
    public String contact_number;
}
