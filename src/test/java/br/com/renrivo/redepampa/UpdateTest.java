/*
 * Checks the update that runs each time the main screen starts. The tests start from a private
 * copy of the content and then raise the configuration's version on disk. They learn each update's
 * outcome from its log line, and they move the stored last-check time back a day to get past the
 * once-a-day limit. The second test holds the background work in a paused executor, so a restart
 * happens while an update is still running.
 */
package br.com.renrivo.redepampa;

import static br.com.renrivo.redepampa.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.renrivo.redepampa.globals.Stations;
import br.com.renrivo.redepampa.services.UpdaterService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Each start of the main screen runs the update, at most once a day; a newer version
 * rebuilds the stations.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private AppHost host;
    private File content;
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        // Undoes the executor override from updateAlreadyRunningIsToldNotJoined, so later
        // AsyncTasks run as normal.
        ShadowPausedAsyncTask.reset();
        host.stop();
    }

    /**
     * The edit is made only after launchToMain, so the app starts with version 1 and sees version
     * 2 only in a later download. If the file lacks the exact lines version, 1, the replace
     * changes nothing.
     */
    private void launchAndPublishVersion2() throws IOException {
        content = AppHost.copyOfSampleContent();
        host = new AppHost(content);
        main = host.launchToMain();
        File config = new File(content, "www.config-server.example/mobile/REDE");
        String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        Files.write(config.toPath(), text.replace("version\n1\n", "version\n2\n").replace("Rádio Atual", "Rádio Atual FM").getBytes(StandardCharsets.UTF_8));
    }

    private void lastCheckedYesterday() {
        SharedPreferences preferences = host.app.getSharedPreferences(UpdaterService.UPDATE_SHARED_PREF_PATH, Context.MODE_PRIVATE);
        // 86,400,000 ms: the stored time is exactly one day before now.
        long day = 24L * 60 * 60 * 1000;
        // The preference file's name also serves as the prefix of the key.
        preferences.edit().putLong(UpdaterService.UPDATE_SHARED_PREF_PATH + ".UPDATE_LAST_DATE", System.currentTimeMillis() - day).commit();
    }

    private int updatesFinished() {
        int finished = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UpdaterService")) {
            // Each finished update logs this message once, followed by true or false.
            if (item.msg.startsWith("onPostExecute returning result")) finished++;
        }
        return finished;
    }

    private String restartAndAwaitUpdate() {
        // Clearing the log first keeps an earlier update's result from being read.
        ShadowLog.clear();
        // A stop followed by a start counts as a new start of the main screen, which runs the
        // update check.
        main.stop().start();
        waitFor("the update", () -> updatesFinished() > 0);
        return ShadowLog.getLogsForTag("UpdaterService").stream().filter(i -> i.msg.startsWith("onPostExecute returning result")).findFirst().get().msg;
    }

    @Test
    public void newerVersionRebuildsStationsOncePerDay() throws IOException {
        launchAndPublishVersion2();
        // Checked today already: nothing is downloaded.
        assertEquals("onPostExecute returning result false", restartAndAwaitUpdate());
        assertEquals("Rádio Atual", Stations.getInstance(host.app).StoredStations[1].getName());

        lastCheckedYesterday();
        // true: version 2 was downloaded and the stations were rebuilt with the new name.
        assertEquals("onPostExecute returning result true", restartAndAwaitUpdate());
        assertEquals("Rádio Atual FM", Stations.getInstance(host.app).StoredStations[1].getName());
        assertEquals(host.app.getString(R.string.update_ready), ShadowToast.getTextOfLatestToast());

        // The same version again changes nothing.
        lastCheckedYesterday();
        // Clearing toasts first lets the null below show that no new toast appeared.
        ShadowToast.reset();
        assertEquals("onPostExecute returning result false", restartAndAwaitUpdate());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateAlreadyRunningIsToldNotJoined() throws IOException {
        launchAndPublishVersion2();
        // PausedExecutorService holds the background work until runAll, so the update stays in
        // progress.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        host.updaterService.execute();
        assertTrue(host.updaterService.isDownloading());
        // Starting again while the update runs must show a toast, not start a second run.
        main.stop().start();
        waitFor("the toast", () -> host.app.getString(R.string.update_in_progress).equals(ShadowToast.getTextOfLatestToast()));
        // Lets the held update finish, so tearDown does not stop a host with work still queued.
        background.runAll();
        waitFor("the update", () -> !host.updaterService.isDownloading());
    }
}
