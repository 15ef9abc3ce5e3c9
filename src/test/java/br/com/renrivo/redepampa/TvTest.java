/*
 * Opens the main screen, switches to section 2, and checks the TV fragment's play overlay, its
 * video view and its static progress dialog. Playback is driven by hand: the test clicks the
 * overlay, calls the prepared listener itself, and sends a touch to stop the video. Two more tests
 * cover a missing network and the full-screen menu item.
 */
package br.com.renrivo.redepampa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import br.com.renrivo.redepampa.fragments.TVFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;

/**
 * The TV section plays the configured stream, a touch stops it, and the menu opens it full
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TvTest {
    /**
     * Both the fragment and the full-screen activity must load this address from the downloaded
     * configuration.
     */
    private static final String TV_URL = "http://tv.stream.example/live/tv/playlist.m3u8";
    private AppHost host;
    private MainActivity main;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Sets host and main for the test, then returns the fragment shown at section index 2,
     * expected to be a TVFragment.
     */
    private TVFragment openTv() throws IOException {
        host = new AppHost(AppHost.SAMPLE_CONTENT);
        main = host.launchToMain().get();
        return AppHost.openSection(main, 2, TVFragment.class);
    }

    @Test
    public void playOverlayPlaysConfiguredStreamAndTouchStopsIt() throws IOException {
        TVFragment tv = openTv();
        View overlay = tv.getView().findViewById(R.id.fragment_tv_frame_play);
        VideoView video = tv.getView().findViewById(R.id.fragment_tv_video_view);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // progressDialog is a static field, so its state carries from the fragment into the
        // full-screen activity.
        assertTrue(TVFragment.progressDialog.isShowing());
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals(TV_URL, shadowVideo.getVideoURIString());

        // Robolectric never prepares a video on its own, so the test calls the prepared listener
        // by hand, with a null MediaPlayer.
        shadowVideo.getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        assertFalse(TVFragment.progressDialog.isShowing());

        long now = SystemClock.uptimeMillis();
        // A touch down alone is enough to stop playback and bring back the play overlay.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void noNetworkShowsError() throws IOException {
        TVFragment tv = openTv();
        // The network is removed only after the section opens, so only the play click sees it
        // missing.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tv.getView().findViewById(R.id.fragment_tv_frame_play).performClick();
        assertEquals(main.getString(R.string.loading_tv_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // On error the overlay stays, so the user can try again.
        assertEquals(View.VISIBLE, tv.getView().findViewById(R.id.fragment_tv_frame_play).getVisibility());
    }

    @Test
    public void fullScreenMenuOpensPlayingActivity() throws IOException {
        openTv();
        // clickMenuItem returns true only if the activity handled the item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_fullscreen));
        TVFullScreenActivity fullScreen = host.startNext(TVFullScreenActivity.class).get();
        VideoView video = fullScreen.findViewById(R.id.fragment_tv_video_view);
        assertEquals(TV_URL, shadowOf(video).getVideoURIString());
        assertTrue(TVFragment.progressDialog.isShowing());
    }
}
