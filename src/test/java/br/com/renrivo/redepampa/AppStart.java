/*
 * Drives the app under Robolectric from the loader screen to the main screen and prints what each
 * screen shows along the way. start() builds an AppHost over the folder named by the content
 * system property. It then polls the loader's progress text and bar until the loader either queues
 * its next activity or shows an alert dialog, and it stops early on a dialog. Otherwise it starts
 * MainActivity and prints its title, any notice, the drawer sections and the stored stations.
 * Last, it renders the window's decor view into a PNG file under target.
 */
package br.com.renrivo.redepampa;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.renrivo.redepampa.declarations.AudioStation;
import br.com.renrivo.redepampa.globals.Stations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start: runs the app under Robolectric as a user starts it, against the remote servers'
 * stand-in serving the folder in -Dcontent (the sample content by default), and prints what each
 * screen shows. The main screen is saved to target/main-screen.png.
 * Run it with: mvn test -Dtest=AppStart [-Dcontent=folder]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        // Without a content property the path of AppHost.SAMPLE_CONTENT is used, so a plain run
        // reads the sample content.
        AppHost host = new AppHost(new File(System.getProperty("content", AppHost.SAMPLE_CONTENT.getPath())));
        LoaderActivity loader = host.launch().get();
        ProgressBar bar = loader.findViewById(R.id.activity_loader_progress_bar);
        TextView text = loader.findViewById(R.id.activity_loader_progress_text);
        // A one-element array lets the lambda keep the last printed line. A line is printed only
        // when the loader's text or percentage changes, so a screen such as "Loader: <text> 40%"
        // is printed once however many polls see it.
        String[] shown = {""};
        AppHost.waitFor("the main screen to be started", () -> {
            // An indeterminate bar has no meaningful progress, so the percentage is appended only
            // once the bar is determinate.
            String screen = "Loader: " + text.getText() + (bar.isIndeterminate() ? "" : " " + bar.getProgress() + "%");
            if (!screen.equals(shown[0])) {
                System.out.println(shown[0] = screen);
            }
            // The wait ends on whichever comes first: the loader queuing the next activity, or an
            // alert dialog appearing.
            return shadowOf(host.app).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        // A loader dialog means no main screen follows, so the host is stopped and the method
        // returns without drawing anything.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            System.out.println("Loader dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            host.stop();
            return;
        }

        MainActivity main = host.startNext(MainActivity.class).get();
        System.out.println("Main screen: " + main.mToolbar.getTitle());
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            System.out.println("Notice: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        // The drawer fragment's view is the ListView itself, and its adapter items are the section
        // labels.
        ListAdapter drawer = ((ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).getAdapter();
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("Drawer section: " + drawer.getItem(i));
        }
        for (AudioStation station : Stations.getInstance(host.app).StoredStations) {
            System.out.println("Station: " + station.getName() + " (" + station.getFrequency() + ") " + station.getURL());
        }

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The view is drawn, the main looper is advanced by half a second, and the view is drawn
        // again onto the same bitmap. The second draw lets work posted during that time appear in
        // the saved image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        // The stream is closed by try-with-resources once the PNG is written at full quality.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved to " + png.getPath());
        host.stop();
    }
}
