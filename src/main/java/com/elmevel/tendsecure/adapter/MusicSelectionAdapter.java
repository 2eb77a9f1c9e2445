/*
 * Lists background music for a highlight clip, with an extra "None" row at the end, and lets each
 * track's preview be played, paused and resumed from its row. Each row's ViewHolder gets a random
 * id when it is inflated. A click builds the key "id:position" and compares it with the key of the
 * last preview started: a match toggles pause or resume, anything else starts a new preview. The
 * playing flag and last key are static and shared by all instances, while the player and the last
 * button belong to each instance. stopMusic resets them.
 */
package com.elmevel.tendsecure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renriza.mobilesdk.BackgroundMusic;
import com.renriza.mobilesdk.LogUtils;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.util.MusicPlayer;

import java.util.List;
import java.util.UUID;

/**
 * This will populate the available music to select for a highlights clip
 */
public class MusicSelectionAdapter extends ArrayAdapter<BackgroundMusic> {

    private List<BackgroundMusic> musicList;
    private Context context;
    /**
     * One player per adapter; play, pause, resume and stop all go through it.
     */
    private MusicPlayer musicPlayer = new MusicPlayer();
    /**
     * The id and playing flag are static and shared by every instance of this adapter; the button
     * is kept per instance. Only one preview is tracked at a time, together with the button that
     * started it.
     */
    private static String lastViewHolderId;
    private TextView lastPlayButton;
    private static boolean isPlayingMusic = false;

    public MusicSelectionAdapter(Context context, List<BackgroundMusic> musicList) {
        super(context, 0, musicList);
        this.context = context;
        this.musicList = musicList;
    }

    @Override
    public int getCount() {
        if (musicList == null) {
            // With no list, the adapter still shows the single "None" row.
            return 1; // None only
        }
        // We add one to account for the "None" entry at the end of the list
        return musicList.size() + 1;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.music_selection_item, parent, false);

            // view lookup cache stored in tag
            holder = new ViewHolder(UUID.randomUUID().toString());

            holder.playButton = (TextView) convertView.findViewById(R.id.play_button);
            holder.musicName = (TextView) convertView.findViewById(R.id.music_name);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.music_selection_radio_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (getCount() <= 0) {
            holder.musicName.setText("");
        } else {
            BackgroundMusic music;
            // The last position, getCount() - 1, is the "None" row: its play button is hidden and
            // no click listener is set here. With three tracks, position 3 is "None".
            if ((getCount() - 1) == position) {
                holder.playButton.setVisibility(View.INVISIBLE);
                holder.musicName.setText(R.string.highlights_music_none);
                music = null;
            } else {
                holder.playButton.setVisibility(View.VISIBLE);
                music = musicList.get(position);
            }
            if (music == null) {
                holder.musicName.setText(R.string.highlights_music_none);
            } else {
                String musicName = music.getName();
                holder.musicName.setText(musicName);

                final ViewHolder finalHolder = holder;
                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.println("Play button clicked at position: " + position);

                        // Example: a holder with id X clicked at position 2 builds "X:2". If that
                        // was the last key started, the click only switches between pause and
                        // resume.
                        if ((finalHolder.id + ":" + position).equals(lastViewHolderId)) {
                            if (isPlayingMusic) {
                                finalHolder.playButton.setText("\uf005");
                                musicPlayer.pause();
                                isPlayingMusic = false;
                            } else {
                                finalHolder.playButton.setText("\uf006");
                                musicPlayer.resume();
                                isPlayingMusic = true;
                            }
                        } else {
                            // A new track starts, the previous row's button goes back to
                            // icon_play, and this row's button shows icon_pause.
                            musicPlayer.play(musicList.get(position).getPreviewUrl());
                            lastViewHolderId = finalHolder.id + ":" + position;
                            if (lastPlayButton != null) {
                                lastPlayButton.setText(R.string.icon_play);
                            }
                            lastPlayButton = finalHolder.playButton;
                            lastPlayButton.setText(R.string.icon_pause);
                            isPlayingMusic = true;
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Stops the player and clears the tracking of the last played row.
     */
    public void stopMusic() {
        // Clearing the key means the next click on any row starts a new preview instead of
        // resuming.
        musicPlayer.stop();
        isPlayingMusic = false;
        lastViewHolderId = null;
        if (lastPlayButton != null) {
            lastPlayButton.setText(R.string.icon_play);
        }
    }

    private class ViewHolder {
        /**
         * Fixed when the row is inflated; combined with the position, it identifies the track
         * being previewed.
         */
        private final String id;
        private TextView playButton;
        private TextView musicName;
        private RadioButton radioButton;

        public ViewHolder(String id) {
            this.id = id;
        }
    }
}
