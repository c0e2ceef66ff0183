package com.bradavan.jingshuiqipz.business;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface RollerSkatesPrefs {
    String userName();

    /** JSON object {ssid: password} of the Wi-Fi passwords used to add devices */
    String wifiPassword();
}
