package com.bradavan.jingshuiqipz.result;

/** one bound device (nothing asks for this result) */
public class BindingDeviceData {
    public String id;
    public String device_id;
    public String mac;
    public String name;
}
