/*
 * Exercises the highlight-reel screens of the demo account: picking background music, asking the
 * server for a reel, and replaying a music preview after the app has been left and reopened.
 * openMusicPicker leads from the main screen's quick settings into the reels activity and its
 * music list, and options finds the list of the reels' own option fragment. Results are checked
 * both on screen and in the test server's store. The first test reaches the store through the reel
 * id it parses from the events page.
 */
package com.elmevel.tendsecure.fragment.CameraSettingsUi;

import static com.elmevel.tendsecure.Screens.comeBack;
import static com.elmevel.tendsecure.Screens.fetch;
import static com.elmevel.tendsecure.Screens.home;
import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.next;
import static com.elmevel.tendsecure.Screens.text;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.renriza.mobilesdk.HighlightsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Make a highlight reel, and pick its music. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
public class HighLightsFragmentTest {

    @Test
    public void picksMusicMakesAReelAndShowsIt() throws Exception {
        Activity main = loginAsDemo();
        ViewPager cameras = main.findViewById(R.id.frag_live_view_pager);
        // Waits until the first camera page shows its name, so the camera list is loaded before
        // the quick settings are used.
        waitFor(() -> "Living Room".equals(text(cameras.findViewWithTag("myview0"), R.id.camera_display_name)));
        Activity reels = openMusicPicker(main);
        ListView music = reels.findViewById(R.id.music_list);
        shadowOf(music).clickFirstItemContainingText("Ocean Breeze");
        // Going back from the picker returns to the options list, which must then show the picked
        // track.
        reels.onBackPressed();
        idle();
        ListView options = options(reels);
        waitFor(() -> shadowOf(options).findIndexOfItemContainingText("Ocean Breeze") >= 0);

        // The generate and view rows are found by their text and their buttons are clicked
        // directly; the generating label confirms that the request was taken.
        shadowOf(options).findItemContainingText(reels.getString(R.string.highlights_generate))
                .findViewById(R.id.highlight_button).performClick();
        waitFor(() -> shadowOf(options).findIndexOfItemContainingText(reels.getString(R.string.pet_highlight_reel_generating)) >= 0);

        shadowOf(options).findItemContainingText(reels.getString(R.string.highlights_view))
                .findViewById(R.id.settings_button).performClick();
        idle();
        WebView page = reels.findViewById(R.id.event_web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("#?filterModel=highlights"));
        // The matcher is kept in an AtomicReference because the waiting lambda cannot assign a
        // local variable; after the wait it still holds the match, so group 1 gives the reel's id.
        AtomicReference<Matcher> reel = new AtomicReference<>();
        waitFor(() -> {   // the cloud takes a few seconds to make the reel
            reel.set(Pattern.compile("<li id=\"([^\"]+)\" class=\"highlight\">").matcher(fetch(url)));
            return reel.get().find();
        });
        assertEquals("Ocean Breeze", TestTendApplication.server.getStore().event(reel.get().group(1)).get("bgMusic").getAsString());
    }

    @Test
    public void playsATrackAgainAfterThePickerCameBack() throws Exception {
        // Every track gets 30 seconds of media info so the shadow players can start, and the
        // create listener records each player the app makes.
        ShadowMediaPlayer.setMediaInfoProvider(track -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity reels = openMusicPicker(loginAsDemo());
        ListView music = reels.findViewById(R.id.music_list);

        shadowOf(music).findItemContainingText("Ocean Breeze").findViewById(R.id.play_button).performClick();
        waitFor(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        home(reels);   // the preview stops
        comeBack(reels);
        shadowOf(music).findItemContainingText("Ocean Breeze").findViewById(R.id.play_button).performClick();
        // A second player must be created and started, so the preview after coming back uses a new
        // player rather than the stopped one.
        waitFor(() -> players.size() == 2 && shadowOf(players.get(1)).getState() == ShadowMediaPlayer.State.STARTED);
    }

    /** Opens the highlight reels from the quick settings, then their music picker, once it lists "Ocean Breeze". */
    private static Activity openMusicPicker(Activity main) throws Exception {
        ListView quickSettings = main.findViewById(R.id.common_settings_list_view);
        String reelRow = main.getString(R.string.quick_settings_title_pet_highlight_reel);
        waitFor(() -> shadowOf(quickSettings).findIndexOfItemContainingText(reelRow) >= 0);
        shadowOf(quickSettings).clickFirstItemContainingText(reelRow);
        Activity reels = next(main);
        waitFor(() -> HighlightsManager.getInstance().getBackgroundMusicList() != null);   // the picker shows what is in by then
        shadowOf(options(reels)).clickFirstItemContainingText(reels.getString(R.string.highlights_headline_music));
        idle();
        ListView music = reels.findViewById(R.id.music_list);
        waitFor(() -> shadowOf(music).findIndexOfItemContainingText("Ocean Breeze") >= 0);
        return reels;
    }

    /** The list of the highlight options screen. */
    private static ListView options(Activity reels) {
        // Casts the reels activity to FragmentActivity and the fragment in its container to
        // ListFragment; any other screen there throws a ClassCastException.
        return ((ListFragment) ((FragmentActivity) reels).getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
    }
}
