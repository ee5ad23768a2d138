// Stand-in for the WeChat SDK's WXAPIFactory: hands out a WXApiStandIn (there is no WeChat client here).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiStandIn();
    }
}
