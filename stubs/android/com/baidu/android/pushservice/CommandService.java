// Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which Maven Central does not
// serve. Utils switches this component on or off by name; it does nothing itself.
package com.baidu.android.pushservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CommandService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
