/*
 * Exercises the events tab's web view. It checks the DVR page address, fetches that page to find
 * an event link, plays the event, and calls the page's JavaScript bridge directly to save a video
 * and share the event. The saved file is compared byte for byte with what the video URL serves.
 * The share chooser's copy-to-clipboard intent is run to check the clipboard link and that the
 * store marks the event public. A second test checks that the bridge is gone after navigating to
 * an outside site and back after cancel. The scanner shadow reports scans synchronously.
 */
package com.elmevel.tendsecure.fragment.MainPageUI;

import static com.elmevel.tendsecure.Screens.fetch;
import static com.elmevel.tendsecure.Screens.idle;
import static com.elmevel.tendsecure.Screens.loginAsDemo;
import static com.elmevel.tendsecure.Screens.selectTab;
import static com.elmevel.tendsecure.Screens.tap;
import static com.elmevel.tendsecure.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.TestTendApplication;
import com.elmevel.tendsecure.activity.CopyToClipboardActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** View events (the cloud DVR page) and play one; save and share event media; copy a link; other sites get no app bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class, shadows = EventsFragmentTest.ShadowMediaScanner.class)
public class EventsFragmentTest {

    /** The phone's media scanner reports each file back as scanned (Robolectric's only records them). */
    @Implements(MediaScannerConnection.class)
    public static class ShadowMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Calls back once per path, on the calling thread, with a file Uri for that path; a
            // null callback is skipped.
            for (String path : paths)
                if (callback != null) callback.onScanCompleted(path, Uri.fromFile(new File(path)));
        }
    }

    @Test
    public void playsAnEventSavesItAndCopiesItsSharedLink() throws Exception {
        // External storage is marked mounted before login, ahead of any save.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = loginAsDemo();
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        idle();
        WebView page = main.findViewById(R.id.event_web_view);
        String dvr = shadowOf(page).getLastLoadedUrl();
        // The URL is the assertion message, so a failure shows the address that was loaded.
        assertTrue(dvr, dvr.startsWith(TestTendApplication.server.getUrl() + "/pages/mobileDvr?") && dvr.endsWith("#?filterModel=homefeed"));
        String events = fetch(dvr);
        assertTrue(events, events.contains("Living Room, motion") && events.contains("Grandma's Porch, motion"));

        // Captures an href ending in eventId=ev-5001. The page encodes & as &amp;, which is turned
        // back before the URL is used.
        Matcher link = Pattern.compile("href=\"([^\"]*eventId=ev-5001)\"").matcher(events);
        assertTrue(link.find());
        String play = link.group(1).replace("&amp;", "&");
        // Calling the client's shouldOverrideUrlLoading directly stands for the tap; the assertion
        // then checks that the fragment loaded that URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, play);   // the user taps the event
        assertEquals(play, shadowOf(page).getLastLoadedUrl());
        // Within the ev-5001 element, group 1 is the savevideo argument and group 2 the shareEvent
        // argument, taken in that order. Without DOTALL, the id and both calls must sit on one
        // line of the page.
        Matcher buttons = Pattern.compile("id=\"ev-5001\".*?savevideo\\('([^']*)'\\).*?shareEvent\\('([^']*)'\\)").matcher(fetch(play));
        assertTrue(buttons.find());
        String video = buttons.group(1);
        // The object registered with the web view under that name, cast to the fragment's bridge
        // class.
        EventsFragment.JavaScriptInterface bridge = (EventsFragment.JavaScriptInterface) shadowOf(page).getJavascriptInterface("RenrizaAndroid");

        // a save that fails (the video is gone) does not block the next one
        bridge.savevideo(video.replace(".mp4", "-gone.mp4"));
        // Waits until no thread named SaveVideoToGalleryThread is alive, so the failed save has
        // finished before the next one starts.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("SaveVideoToGalleryThread")));
        bridge.savevideo(video);
        waitFor(() -> main.getString(R.string.record_save).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file is expected, so the failed save must leave nothing in the TendSecure
        // folder.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "TendSecure").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(read(new URL(video).openStream()), Files.readAllBytes(saved[0].toPath()));

        bridge.shareEvent(buttons.group(2));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent copy = null;
        // Scans the chooser's EXTRA_INITIAL_INTENTS for the one aimed at CopyToClipboardActivity.
        for (Parcelable target : shadowOf(main).getNextStartedActivity().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))
            if (CopyToClipboardActivity.class.getName().equals(((Intent) target).getComponent().getClassName()))
                copy = (Intent) target;
        assertNotNull(copy);
        // Running that activity with its intent performs the copy.
        Robolectric.buildActivity(CopyToClipboardActivity.class, copy).setup();
        JsonObject shared = TestTendApplication.server.getStore().event("ev-5001");
        assertTrue(shared.get("sharedPublic").getAsBoolean());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied link is the video URL plus ?shareCode= and the code the store recorded for
        // the event.
        assertEquals(video + "?shareCode=" + shared.get("shareCode").getAsString(), copied);
        // Sharing also wrote motion_ev-5001.mp4 beside the saved video, and its bytes match what
        // the shared link serves.
        assertArrayEquals(read(new URL(copied).openStream()),
                Files.readAllBytes(new File(saved[0].getParentFile(), "motion_ev-5001.mp4").toPath()));
    }

    @Test
    public void aSiteTheUserFollowsALinkToGetsNoAppBridgeAndTheEventsPageGetsItBack() throws Exception {
        Activity main = loginAsDemo();
        selectTab(main, 1);
        WebView page = main.findViewById(R.id.event_web_view);
        String dvr = shadowOf(page).getLastLoadedUrl();
        // A sharer address that wraps the encoded DVR address, standing for an outside site the
        // user follows.
        String share = "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(dvr);
        shadowOf(page).pushEntryToHistory(dvr);   // Robolectric's web view keeps no history of its own
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, share);
        shadowOf(page).pushEntryToHistory(share);
        // After the navigation out the bridge is absent; tapping cancel must register it again.
        assertNull(shadowOf(page).getJavascriptInterface("RenrizaAndroid"));
        tap(page.getRootView(), R.id.cancel_text_view);
        assertNotNull(shadowOf(page).getJavascriptInterface("RenrizaAndroid"));
    }

    /**
     * Reads 8192-byte chunks until read returns -1, then closes the stream through
     * try-with-resources and returns all the bytes.
     */
    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
