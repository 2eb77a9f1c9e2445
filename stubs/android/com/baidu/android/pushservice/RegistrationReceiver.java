// Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which Maven Central does not
// serve. Utils switches this component on or off by name; it does nothing itself.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RegistrationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
