/*
 * Checks for internet access off the main thread: an AsyncTask resolves a fixed host name and
 * onPostExecute calls the listener's succeeded or failed method on the UI thread. While
 * APCamHelper reports a camera access-point connection, no lookup is made and the listener gets a
 * failure.
 */
package com.elmevel.tendsecure.util;

import android.content.Context;
import android.os.AsyncTask;

import com.elmevel.tendsecure.setup.APCamHelper;

import java.net.InetAddress;

@SuppressWarnings("deprecation")
public class InternetConnHelper {

    public static void pingInternetService(final Context context, final OnInternetPingListener listener) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean success = false;
                try {
                    if (!APCamHelper.checkIsAPCam(context)) {
                        InetAddress ipAddress = InetAddress.getByName("google.com");
                        // A resolved InetAddress never prints as empty, so any lookup that returns
                        // counts as success; failed lookups throw and reach the catch.
                        success = !ipAddress.toString().equals("");
                    }
                } catch (Exception e) {
                    success = false;
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    listener.onInternetPingSucceeded();
                } else {
                    listener.onInternetPingFailed();
                }
            }
        };
        task.execute();
    }

    public interface OnInternetPingListener {

        void onInternetPingSucceeded();

        void onInternetPingFailed();
    }
}
