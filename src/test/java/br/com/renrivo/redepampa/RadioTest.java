/*
 * Checks radio playback on the sample content. The station grid in drawer section 1 opens an
 * AudioPlayerFragment. The play toggle then drives the audio service through its statuses, and the
 * service's foreground notification reopens the station's player. Statuses are read back from log
 * lines tagged AudioServiceBase, so the assertions depend on that log text. Further tests cover
 * the retries on an unreadable stream, stopping on permanent audio focus loss, and
 * AudioServiceCompat's MediaPlayer path with volume ducking.
 */
package br.com.renrivo.redepampa;

import static br.com.renrivo.redepampa.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ToggleButton;

import br.com.renrivo.redepampa.declarations.AudioStation;
import br.com.renrivo.redepampa.fragments.AudioPlayerFragment;
import br.com.renrivo.redepampa.fragments.AudioStationListFragment;
import br.com.renrivo.redepampa.globals.Stations;
import br.com.renrivo.redepampa.services.AudioServiceBase;
import br.com.renrivo.redepampa.services.AudioServiceCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The station grid opens a station's player, and the play toggle plays its stream
 * through Stations, AudioService and RPExoPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Starts a host on the given content and opens the station section, which must list two
     * stations. It then taps the station at position and waits until the player fragment fills the
     * container.
     */
    private MainActivity openPlayerOfStation(File content, int position) throws IOException {
        host = new AppHost(content);
        MainActivity main = host.launchToMain().get();
        GridView grid = AppHost.openSection(main, 1, AudioStationListFragment.class).gridview;
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, position, 0);
        waitFor("the player", () -> container(main) instanceof AudioPlayerFragment);
        return main;
    }

    private static Fragment container(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Collects, in log order, the status names logged with the prefix "Raisesatus = ", keeping the
     * text after that prefix.
     */
    private static List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AudioServiceBase")) {
            if (item.msg.startsWith("Raisesatus = ")) {
                statuses.add(item.msg.substring("Raisesatus = ".length()));
            }
        }
        return statuses;
    }

    @Test
    public void tappedStationPlaysWithNotificationThatReopensItsPlayer() throws IOException {
        MainActivity main = openPlayerOfStation(AppHost.SAMPLE_CONTENT, 1);
        assertEquals("Rádio Atual", main.mToolbar.getTitle().toString());

        ToggleButton play = main.findViewById(R.id.frag_ap_imgbtn_play);
        play.performClick();
        waitFor("the stream to play", () -> statuses().contains("PLAYING"));
        List<String> statuses = statuses();
        int playing = statuses.indexOf("PLAYING");
        // The five statuses ending at the first PLAYING must be LOADING, BUFFERING_START twice,
        // BUFFERING_END and PLAYING. subList throws if fewer than four statuses came before
        // PLAYING.
        assertEquals(Arrays.asList("LOADING", "BUFFERING_START", "BUFFERING_START", "BUFFERING_END", "PLAYING"), statuses.subList(playing - 4, playing + 1));
        // A play_started media event labelled with the station name must have been logged under
        // the GoogleAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(hit -> hit.msg.endsWith("screen=Radio Screen - Rádio Atual {type=event, category=Media, action=play_started, label=Rádio Atual, value=0}")));
        // The service runs in the foreground with a notification titled by the station name.
        Notification notification = shadowOf(host.audioService).getLastForegroundNotification();
        assertEquals("Rádio Atual", shadowOf(notification).getContentTitle().toString());

        // Tapping the notification opens the main screen on the station's player.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification's saved intent builds a fresh MainActivity, which must show the player
        // for the station currently selected in Stations.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor("the player", () -> container(reopened) instanceof AudioPlayerFragment);
        assertEquals("Rádio Atual", Stations.getInstance(host.app).getCurrentStation().getName());

        // The stand-in stream is short: at its end the toggle shows stopped. Play starts it
        // again, and stop while it loads releases the player and the notification.
        waitFor("the stream to end", () -> statuses().get(statuses().size() - 1).equals("STOPPED"));
        ToggleButton replay = reopened.findViewById(R.id.frag_ap_imgbtn_play);
        assertFalse(replay.isChecked());
        replay.performClick();
        // The click takes effect synchronously: the newest status is LOADING and the toggle is
        // checked straight away.
        assertEquals("LOADING", statuses().get(statuses().size() - 1));
        assertTrue(replay.isChecked());
        replay.performClick();
        // Stopping during LOADING reports STOPPED, unchecks the toggle, ends the foreground state
        // and leaves nothing playing.
        assertEquals("STOPPED", statuses().get(statuses().size() - 1));
        assertFalse(replay.isChecked());
        assertTrue(shadowOf(host.audioService).isForegroundStopped());
        assertFalse(host.audioService.isPlaying());
    }

    @Test
    public void unreadableStreamIsRetriedTwiceThenShowsError() throws IOException {
        File content = AppHost.copyOfSampleContent();
        // Without the stream file the station's address serves nothing, so each load attempt
        // fails.
        new File(content, "radio.stream.example/pampa.mp3").delete();
        MainActivity main = openPlayerOfStation(content, 0);
        ((ToggleButton) main.findViewById(R.id.frag_ap_imgbtn_play)).performClick();
        String error = main.getString(R.string.loading_radio_error);
        waitFor("the error", () -> error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        List<String> statuses = statuses();
        // Three LOADING entries are expected: the first attempt plus two retries. After them the
        // last status must be ERROR, with the toggle unchecked.
        assertEquals(3, statuses.stream().filter("LOADING"::equals).count());
        assertEquals("ERROR", statuses.get(statuses.size() - 1));
        assertFalse(((ToggleButton) main.findViewById(R.id.frag_ap_imgbtn_play)).isChecked());
    }

    @Test
    public void audioFocusLossStopsThePlayer() throws IOException {
        host = new AppHost(AppHost.SAMPLE_CONTENT);
        host.launchToMain();
        Stations stations = Stations.getInstance(host.app);
        // Playback is started through Stations directly, without the grid or the toggle.
        stations.play();
        waitFor("the stream to play", () -> statuses().contains("PLAYING"));
        // A permanent focus loss stops playback and clears the service's current station, after
        // which canStop still reports true.
        host.audioService.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(host.audioService.isPlaying());
        assertTrue(host.audioService.canStop());
        assertEquals(null, host.audioService.getCurrentStation());
    }

    @Test
    public void compatServicePlaysThroughMediaPlayer() throws IOException {
        host = new AppHost(AppHost.SAMPLE_CONTENT);
        host.launchToMain();
        AudioStation station = Stations.getInstance(host.app).getDefaultStation();
        // The device's media player is the host's: Robolectric's needs to know the stream.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.getURL()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener keeps each new ShadowMediaPlayer, so the test can read the volume
        // the service sets on it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AudioServiceCompat compat = Robolectric.buildService(AudioServiceCompat.class).create().get();
        List<AudioServiceBase.AUDIO_STATUS_ENUM> seen = new ArrayList<>();
        // The listener records every status the compat service reports, in order.
        compat.setOnAudioStatusChangeListener((s, status) -> seen.add(status));
        compat.playMediaPlayer(station);
        waitFor("the stream to play", () -> seen.contains(AudioServiceBase.AUDIO_STATUS_ENUM.PLAYING));
        assertTrue(compat.isPlaying());
        assertNotNull(shadowOf(compat).getLastForegroundNotification());
        // Ducked for another sound, the stream gets its full volume back with the focus.
        compat.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Only the left channel is checked, with zero tolerance: ducking sets it to 0.1 and
        // regaining focus sets it back to 1.
        assertEquals(0.1f, players.get(0).getLeftVolume(), 0f);
        compat.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, players.get(0).getLeftVolume(), 0f);
        compat.stopMediaPlayer();
        // Stopping the MediaPlayer reports STOPPED as the last status.
        assertEquals(AudioServiceBase.AUDIO_STATUS_ENUM.STOPPED, seen.get(seen.size() - 1));
    }
}
