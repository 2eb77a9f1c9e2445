/*
 * Sends a single file path to MediaScannerConnection.scanFile using the SDK app context. No MIME
 * types are given with it. The completion callback reads whichever listener is set at that moment
 * and passes it the scanned path along with the message id the caller supplied.
 */
package com.renriza.im;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SdkConfig;

/**
 * Adds a saved snapshot or recording to the media store through the SDK's app context, then tells
 * the listener (on the scanner's thread).
 */
public class MediaScanner {

    private MediaScanListener m_listener = null;

    public MediaScanner() {
    }

    public void setMediaScanListener(MediaScanListener listener) {
        // The field is read when a scan completes, not when it starts, so replacing or clearing
        // the listener also affects scans that are already running.
        m_listener = listener;
    }

    public void scanMediaByName(String path, final int msgResId) {
        Context context = SdkConfig.getAppContext();
        // Without a context, nothing is scanned and the listener is never called for this path.
        if (context == null) {
            LogUtils.println("MediaScanner: no app context, not scanning " + path);
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scannedPath, Uri uri) {
                        LogUtils.println("MediaScanner: scanned " + scannedPath + " -> " + uri);
                        // With no listener set, the scan still runs and its result is only logged.
                        if (m_listener != null)
                            m_listener.scanCompleted(scannedPath, msgResId);
                    }
                });
    }
}
