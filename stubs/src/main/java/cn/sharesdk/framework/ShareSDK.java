// Stands in for ShareSDK (cn.sharesdk, not served by any registry): social sharing goes through
// the phone's own share sheet (see OnekeyShare); nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {
    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }
}
