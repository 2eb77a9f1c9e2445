/*
 * Lets the user pick a background music track from the list HighlightsManager supplies, or no
 * track at all. The argument under KEY_MUSIC_SELECTED names the track to preselect. initViews
 * fills the list, checks the matching row and keeps the current pick in musicSelected as rows are
 * tapped. onStop halts any playback through the adapter, and onDestroy posts the final pick's name
 * on the default EventBus, or null for none. The host must be a PetHighlightGenerateActivity,
 * because the title is set through a cast to it.
 */
package com.elmevel.tendsecure.fragment.CameraSettingsUi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renriza.mobilesdk.BackgroundMusic;
import com.renriza.mobilesdk.HighlightsManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.PetHighlightGenerateActivity;
import com.elmevel.tendsecure.adapter.MusicSelectionAdapter;
import com.elmevel.tendsecure.events.PHMusicSelectionEvent;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;
import com.elmevel.tendsecure.view.CheckableLinearLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows list of available background musics
 */
public class MusicSelectionFragment extends Fragment implements FragmentOnBackPressedListener {

    /**
     * Bundle key whose value is the name of the track to preselect.
     */
    public static final String KEY_MUSIC_SELECTED = "musicSelected";
    /**
     * Current pick. Null means no track, and that null is what onDestroy reports.
     */
    private BackgroundMusic musicSelected;
    /**
     * Track name from the arguments, compared with BackgroundMusic names; null when no arguments
     * were passed.
     */
    private String defaultMusic;
    private ListView mListView;

    public MusicSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPassedArguments();
        // Runs in onCreate, so a host of any type other than PetHighlightGenerateActivity fails
        // the cast in setTitle here.
        setTitle(getString(R.string.music_selection_text));
    }

    //to set the title on the hosting activity
    public void setTitle(String title){
        PetHighlightGenerateActivity petHighlight = (PetHighlightGenerateActivity) getActivity();
        petHighlight.setTitle(title);
    }

    public void getPassedArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            defaultMusic = bundle.getString(KEY_MUSIC_SELECTED);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_music_selection, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        List<BackgroundMusic> musicList = HighlightsManager.getInstance().getBackgroundMusicList();

        ArrayAdapter<BackgroundMusic> musicSelectionAdapter = new MusicSelectionAdapter(getActivity(), musicList);
        mListView = (ListView) view.findViewById(R.id.music_list);
        mListView.setAdapter(musicSelectionAdapter);
        // Must run after setAdapter, because the fallback position comes from the adapter's row
        // count.
        int defaultMusicPosition = getDefaultMusicPosition(musicList);
        // A position at or past musicList's end leaves musicSelected null, so the pick starts as
        // no track. For example, with 3 tracks, position 3 keeps it null.
        if (musicList != null && musicList.size() > 0 && defaultMusicPosition < musicList.size()) {
            musicSelected = musicList.get(defaultMusicPosition);
        }
        // The row is checked even when musicSelected stayed null, so the fallback row is shown as
        // chosen.
        mListView.setItemChecked(defaultMusicPosition, true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    ((CheckableLinearLayout) view).setChecked(true);
                    // The adapter's last row stands for no music; every other row maps to its
                    // BackgroundMusic item.
                    if (parent.getAdapter().getCount() - 1 == position) {
                        musicSelected = null;
                    } else {
                        musicSelected = (BackgroundMusic) parent.getAdapter().getItem(position);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback started from the list stops whenever the fragment leaves the screen, not only
        // when it is destroyed.
        stopMusic();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        String musicName = null;
        if (musicSelected != null) {
            musicName = musicSelected.getName();
        }
        // Posted on every destroy, including after a back press, so listeners get the final pick;
        // musicName is null when no track was chosen.
        EventBus.getDefault().post(new PHMusicSelectionEvent(musicName));
    }


    public void stopMusic() {
        // Guards against onStop running before onCreateView has built the list.
        if (mListView != null) {
            MusicSelectionAdapter adapter = (MusicSelectionAdapter) mListView.getAdapter();
            if (adapter != null) {
                adapter.stopMusic();
            }
        }
    }


    private int getDefaultMusicPosition(List<BackgroundMusic> musicList) {
        // The fallback is the adapter's last row. For example, defaultMusic "B" in [A, B, C]
        // returns 1, while a null or unmatched name returns count - 1.
        int position = mListView.getAdapter().getCount() - 1;  // Default position is set to "none"
        if (defaultMusic == null || musicList == null) {
            return position;
        }
        for (int i = 0; i < musicList.size(); i++) {
            if (defaultMusic.equals(musicList.get(i).getName())) {
                return i;
            }
        }

        return position;

    }

    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

}
