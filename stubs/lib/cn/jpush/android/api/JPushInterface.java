// Stand-in for the JPush SDK's JPushInterface: no push service here; init gives the device a registration id
// that LoginActivity sends to the backend.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static boolean debugMode;
    private static String registrationId = "";

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        // The id is known at once from the package name; the real SDK gets it from its server
        // after init.
        registrationId = "jpush-" + context.getPackageName();
        if (debugMode) {
            Log.d(TAG, "init, registrationId=" + registrationId);
        }
    }

    /**
     * 还没init时和真SDK一样返回空串
     */
    public static String getRegistrationID(Context context) {
        return registrationId;
    }
}
