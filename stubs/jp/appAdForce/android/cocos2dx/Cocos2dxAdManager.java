/*
 * Stand-in for the AppAdForce ad measurement SDK's Cocos2d-x manager: it logs the conversion call.
 */
package jp.appAdForce.android.cocos2dx;

import android.content.Context;
import android.util.Log;

public class Cocos2dxAdManager {

    public static void sendConversionWithUrlScheme(Context context) {
        Log.i("AppAdForce", "sendConversionWithUrlScheme " + context.getPackageName());
    }
}
