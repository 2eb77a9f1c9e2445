package com.elmevel.tendsecure.setup;

import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.renriza.mobilesdk.LogUtils;
import com.elmevel.tendsecure.events.OnCameraApiCallEvent;
import com.elmevel.tendsecure.listener.HttpResponseListener;
import com.elmevel.tendsecure.util.Constants;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends camera set-up calls over HTTP to the camera's access point. Each call runs on the
 * AsyncTask thread pool and its reply reaches the listener on the main thread.
 */
public class HttpRequestManager {

    private static final String TAG = HttpRequestManager.class.getSimpleName();
    private static final String BASE_URL = "http://" + Constants.TEND_WIFI_GATEWAY + "/";
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    /**
     * The body, when given, is sent as JSON. A connection failure reaches the listener as 404
     * with an empty body, as in the SDK's HttpRequestSender.
     */
    public static void callApi(final String requestId, final API api, final JsonObject body,
                               final RequestMethod method, final HttpResponseListener listener) {
        final String url = BASE_URL + api.getPath();
        EventBus.getDefault().post(new OnCameraApiCallEvent(url));

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            private int statusCode = 404;

            @Override
            protected String doInBackground(Void... params) {
                String contentStr = "";
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method.name());
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    // An HTTP response cache may be installed for the process; set-up calls must
                    // reach the camera.
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Accept", "application/json");

                    if (body != null && method != RequestMethod.GET) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                        out.write(body.toString());
                        out.close();
                    }

                    statusCode = connection.getResponseCode();
                    InputStream is = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    if (is != null) {
                        contentStr = readString(is);
                    }
                } catch (IOException e) {
                    LogUtils.println(TAG, "----- " + method + " " + url + " failed: " + e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Bodies may hold credentials, so only the call and its status are logged.
                LogUtils.println(TAG, "----- " + method + " " + url + " -> " + statusCode);
                return contentStr;
            }

            @Override
            protected void onPostExecute(String contentStr) {
                if (listener != null) {
                    listener.onResponseReceived(requestId, statusCode, contentStr);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static String readString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            text.append(line).append('\n');
        }
        reader.close();
        return text.toString();
    }
}
