package br.com.renrivo.redepampa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import br.com.renrivo.redepampa.globals.Stations;
import br.com.renrivo.redepampa.services.AudioService;
import br.com.renrivo.redepampa.services.UpdaterService;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.RemoteServers;

/**
 * The host's part that Robolectric leaves to its user, for the tests and the start: the remote
 * servers' stand-in, the services the app binds (created once, as Android would), and the
 * activities the app starts.
 */
public class AppHost {
    public static final File SAMPLE_CONTENT = new File("stubs/content");
    private static final long TIMEOUT_MS = 20000;

    public final Application app = RuntimeEnvironment.getApplication();
    public final RemoteServers servers;
    public final UpdaterService updaterService = bindable(UpdaterService.class);
    public final AudioService audioService = bindable(AudioService.class);

    public AppHost(File content) throws IOException {
        servers = RemoteServers.start(content);
    }

    private <T extends Service> T bindable(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), service.onBind(null));
        return service;
    }

    /**
     * Starts LoaderActivity as the launcher does.
     */
    public ActivityController<LoaderActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoaderActivity.class);
        return Robolectric.buildActivity(LoaderActivity.class, intent).setup();
    }

    /**
     * Launches the app and follows it to the main screen, with the audio service bound.
     */
    public ActivityController<MainActivity> launchToMain() {
        launch();
        waitFor("the main screen to be started", () -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = startNext(MainActivity.class);
        waitFor("the audio service to be bound", AppHost::isAudioServiceBound);
        return main;
    }

    private static boolean isAudioServiceBound() {
        return (Boolean) field(Stations.class, null, "mBound");
    }

    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates and resumes the activity the app started last, which must be of that type.
     */
    public <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /**
     * Picks a drawer section as the user does and waits until it shows.
     */
    public static <T extends Fragment> T openSection(MainActivity main, int position, Class<T> type) {
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, position, position);
        waitFor("the section", () -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /**
     * Stops the servers' stand-in once the image loader's work is over: a load still in flight
     * would fail on the stopped servers and report into a later test.
     */
    public void stop() {
        waitFor("the image loads to end", AppHost::isImageLoaderIdle);
        servers.stop();
    }

    private static boolean isImageLoaderIdle() {
        Object engine = field(ImageLoader.class, ImageLoader.getInstance(), "engine");
        // The distributor hands each load to an executor, so it is checked first.
        for (String name : new String[] {"taskDistributor", "taskExecutor", "taskExecutorForCachedImages"}) {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) field(engine.getClass(), engine, name);
            if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the main looper until the condition holds, while background threads go on.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A copy of the sample content that a test may change.
     */
    public static File copyOfSampleContent() throws IOException {
        Path target = Files.createTempDirectory("content");
        try (Stream<Path> paths = Files.walk(SAMPLE_CONTENT.toPath())) {
            for (Path source : (Iterable<Path>) paths::iterator) {
                Path copy = target.resolve(SAMPLE_CONTENT.toPath().relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(source, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return target.toFile();
    }
}
