/*
 * Starts the loader screen in four situations and checks what each one leads to. A first start
 * downloads the configuration and its images into a resources folder and then queues the main
 * screen. A stored config file makes the loader go on without downloading. With no network, or
 * when part of the download fails, an error dialog appears. Each test builds its own host, so one
 * test can serve a changed copy of the content; tearDown stops that host.
 */
package br.com.renrivo.redepampa;

import static br.com.renrivo.redepampa.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.renrivo.redepampa.globals.Stations;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;

/**
 * The first start downloads the configuration; stored configuration opens the main screen
 * at once; no network or a failed download end in an error.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstStartDownloadsConfigurationAndOpensMainScreen() throws IOException {
        host = new AppHost(AppHost.SAMPLE_CONTENT);
        LoaderActivity loader = host.launch().get();
        ProgressBar bar = loader.findViewById(R.id.activity_loader_progress_bar);

        // peekNextStartedActivity leaves the started activity queued, so startNext can still
        // launch it below.
        waitFor("the main screen", () -> shadowOf(host.app).peekNextStartedActivity() != null);
        // When the download ends, the bar must be determinate and at 100.
        assertFalse(bar.isIndeterminate());
        assertEquals(100, bar.getProgress());
        assertEquals(host.app.getString(R.string.downloading_resources), ((TextView) loader.findViewById(R.id.activity_loader_progress_text)).getText().toString());
        File resources = new File(host.app.getFilesDir(), "resources");
        assertTrue(new File(resources, "config").isFile());
        // Once the download is done, no temp folder may be left under the files directory.
        assertFalse(new File(host.app.getFilesDir(), "temp").exists());
        assertTrue(new File(resources, "images/pampa_small.png").isFile());
        assertTrue(loader.isFinishing());

        host.startNext(MainActivity.class);
        Stations stations = Stations.getInstance(host.app);
        // The downloaded configuration gives two stations; the assertion below checks the second
        // one's name.
        assertEquals(2, stations.StoredStations.length);
        assertEquals("Rádio Atual", stations.StoredStations[1].getName());
    }

    @Test
    public void storedConfigurationOpensMainScreenAtOnce() throws IOException {
        host = new AppHost(AppHost.SAMPLE_CONTENT);
        File resources = new File(host.app.getFilesDir(), "resources");
        resources.mkdirs();
        // An empty config file is enough to count as stored configuration: the loader queues the
        // main screen and downloads nothing.
        new File(resources, "config").createNewFile();
        LoaderActivity loader = host.launch().get();
        waitFor("the main screen", () -> shadowOf(host.app).peekNextStartedActivity() != null);
        assertFalse(host.updaterService.isDownloading());
        assertTrue(loader.isFinishing());
    }

    @Test
    public void noConfigurationAndNoNetworkShowsError() throws IOException {
        host = new AppHost(AppHost.SAMPLE_CONTENT);
        // A null active network is what the loader reads as having no connection.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.launch();
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(host.app.getString(R.string.network_connection_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(host.updaterService.isDownloading());
    }

    @Test
    public void failedDownloadShowsError() throws IOException {
        // Works on a copy, so deleting a file leaves the shared sample content whole for the other
        // tests.
        File content = AppHost.copyOfSampleContent();
        new File(content, "www.config-server.example/mobile/images/atual_small.png").delete();
        host = new AppHost(content);
        host.launch();
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(R.string.error_downloading_resources), shadowOf(dialog).getMessage().toString());
        // After a failed download no config may be stored, or the next start would take the
        // partial download as complete.
        assertFalse(new File(host.app.getFilesDir(), "resources/config").exists());
        // No activity may be queued after the failure; the user stays on the error.
        assertEquals(null, shadowOf(host.app).peekNextStartedActivity());
    }
}
