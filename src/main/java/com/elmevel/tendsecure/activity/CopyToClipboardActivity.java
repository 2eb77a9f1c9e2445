/*
 * Receives shared text with no screen of its own: for an ACTION_SEND intent it puts the EXTRA_TEXT
 * value on the clipboard as plain text labelled "Video Link" and logs it. It then finishes inside
 * onCreate whatever the intent was.
 */
package com.elmevel.tendsecure.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renriza.mobilesdk.LogUtils;

/**
 * Copies the text shared to this activity to the clipboard
 * as a video link, then finishes.
 */
public class CopyToClipboardActivity extends AppCompatActivity {
    private static final String TAG = CopyToClipboardActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any other action, or a missing intent, skips the copy and goes straight to finish().
        if (getIntent() != null && Intent.ACTION_SEND.equals(getIntent().getAction())) {
            // getStringExtra gives null when the sender attached no text.
            String newShareLink = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            ClipboardManager clipboard = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Video Link", newShareLink);
            clipboard.setPrimaryClip(clip);

            LogUtils.println(TAG, "newShareLink => " + newShareLink);
        }

        finish();
    }
}
