// Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which Maven Central does not
// serve; nor can Baidu's push servers be had here. Holds only the constant the app passes to PushManager.
package com.baidu.android.pushservice;

public class PushConstants {

    /** startWork's login type for an app that identifies itself with its api key. */
    public static final int LOGIN_TYPE_API_KEY = 0;
}
