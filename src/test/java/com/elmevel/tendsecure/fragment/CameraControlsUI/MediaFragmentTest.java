/*
 * Opens the demo account's live view with GL rendered through the GlEs2Phone shadow, then uses the
 * media panel to take one snapshot and one short recording. Both files must land in a CamVault
 * folder on external storage and be reported to the media scanner. The recording is opened with
 * the jcodec MP4 demuxer to check the width and frame count of its first video track. The left
 * switch position has to be set before the snapshot, and the right one before recording.
 */
package com.elmevel.tendsecure.fragment.CameraControlsUI;

import static com.elmevel.tendsecure.Screens.await;
import static com.elmevel.tendsecure.Screens.openLiveView;
import static com.elmevel.tendsecure.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.elmevel.tendsecure.GlEs2Phone;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.Screens;
import com.elmevel.tendsecure.TestTendApplication;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

/** Take a snapshot and record a video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class, shadows = GlEs2Phone.class)
public class MediaFragmentTest {

    /** The player is process-wide: each test starts, and leaves it, without a stream. */
    @Before
    @After
    public void stopPlayer() {
        Screens.stopPlayer();
    }

    @Test
    public void savesASnapshotAndARecording() throws Exception {
        // Marks external storage as mounted before the app saves anything there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File vault = new File(Environment.getExternalStorageDirectory(), "CamVault");

        Activity controls = openLiveView(Screens.loginAsDemo());
        tap(controls.getWindow().getDecorView(), R.id.share_icon);
        View media = controls.findViewById(R.id.camera_controls_fragment_container);
        View progress = controls.findViewById(R.id.orgami_progress_layout);
        await(() -> progress.getVisibility() != View.VISIBLE);   // the picture is showing

        tap(media.findViewById(R.id.cam_video_toggle), R.id.left_pos_icon);
        tap(media, R.id.capture_image);
        // Filtering by extension keeps snapshot and video counts apart in the shared folder;
        // listFiles gives null if the folder is missing, which would fail with a
        // NullPointerException.
        File[] snapshots = vault.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, snapshots.length);
        assertTrue(snapshots[0].length() > 0);
        // Each saved file must also be passed to the media scanner, which the shadow records by
        // path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(snapshots[0].getPath()));

        tap(media.findViewById(R.id.cam_video_toggle), R.id.right_pos_icon);
        tap(media, R.id.capture_image);
        // The tap above starts recording, and the timer reading 0:02 marks two seconds recorded
        // before the next tap stops it.
        await(() -> "0:02".equals(Screens.text(media, R.id.record_timer)));
        tap(media, R.id.capture_image);
        File[] videos = vault.listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, videos.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(videos[0].getPath()));
        // try-with-resources closes the channel even when an assertion fails.
        try (SeekableByteChannel in = NIOUtils.readableChannel(videos[0])) {
            DemuxerTrackMeta video = MP4Demuxer.createMP4Demuxer(in).getVideoTracks().get(0).getMeta();
            assertEquals(1280, video.getVideoCodecMeta().getSize().getWidth());
            assertTrue("two seconds of frames", video.getTotalFrames() > 2);
        }
    }
}
