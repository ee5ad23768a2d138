// Stand-in for the WeChat SDK's IWXAPI implementation: registerApp only records the app id
// (getRegisteredAppId() shows the last one registered) and succeeds.
package com.tencent.mm.sdk.openapi;

import android.util.Log;

public class WXApiStandIn implements IWXAPI {

    private static String registeredAppId;

    public WXApiStandIn() {
    }

    @Override
    public boolean registerApp(String appId) {
        registeredAppId = appId;
        Log.d("WXApiStandIn", "registerApp " + appId);
        return true;
    }

    /**
     * 最后一次注册到微信的app id，没注册过为null
     */
    public static String getRegisteredAppId() {
        return registeredAppId;
    }
}
