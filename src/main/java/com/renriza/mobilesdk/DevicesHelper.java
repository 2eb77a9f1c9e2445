/*
 * Starts a device-list fetch through the DevicesManager singleton. It passes the listener already
 * registered there if there is one, and otherwise itself, whose empty callbacks drop the result.
 */
package com.renriza.mobilesdk;

/**
 * Used to populate device list
 */
public class DevicesHelper implements DevicesManager.DeviceListListener {

    public void retrieveDeviceList(){

        DevicesManager.DeviceListListener cachedListener;
        DevicesManager.DeviceListListener caller = this;

        // Does nothing when the singleton is unavailable.
        if(DevicesManager.getInstance() != null) {
            cachedListener = DevicesManager.getInstance().getDeviceListListener();
            if(cachedListener != null){
                caller = cachedListener;
            }

           DevicesManager.getInstance().retrieveDeviceList(null, caller);
        }
    }

    @Override
    public void onDeviceListRetrievalSucceeded() {

    }

    @Override
    public void onDeviceListRetrievalFailed(int statusCode, ErrorResponse errorResponse) {

    }
}
