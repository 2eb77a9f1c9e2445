/*
 * Carries one selected background-music string, set once in the constructor and read back through
 * its getter.
 */
package com.elmevel.tendsecure.events;

/**
 * Event carrying the selected background music.
 */
public class PHMusicSelectionEvent {
    private String mSelectedMusic;

    public PHMusicSelectionEvent(String selectedMusic) {
        mSelectedMusic = selectedMusic;
    }

    public String getSelectedMusic() {
        return mSelectedMusic;
    }
}
