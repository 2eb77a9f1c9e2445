package com.elmevel.tendsecure.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.renriza.mobilesdk.LogUtils;

import java.io.IOException;

/**
 * Streams one music preview at a time. play starts a new track (stopping the last one) as soon
 * as it is prepared; pause and resume hold and continue it; stop ends and frees it.
 */
public class MusicPlayer {

    private static final String TAG = MusicPlayer.class.getSimpleName();

    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private boolean mPlayWhenReady;

    public void play(String url) {
        stop();
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        mPlayWhenReady = true;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(mp -> {
            if (mPlayer != mp) return;
            mPrepared = true;
            if (mPlayWhenReady) mp.start();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            LogUtils.println(TAG, "preview error " + what + "/" + extra + " for " + url);
            if (mPlayer == mp) {
                mPrepared = false; // no stop() in the error state, only release()
                stop();
            }
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            LogUtils.println(TAG, "cannot play " + url + ": " + e);
            stop();
        }
    }

    public void pause() {
        mPlayWhenReady = false;
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void resume() {
        mPlayWhenReady = true;
        if (mPlayer != null && mPrepared && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            if (mPrepared) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mPlayWhenReady = false;
    }
}
