/*
 * Checks MainActivity's behaviour on the sample content through AppHost. The tests cover the
 * startup notice and its remaining-show count, stored as the second value under
 * /resources/message. They also cover the drawer opening each of its three sections with the
 * matching toolbar title, checked row and analytics screen hit. The last test checks that back
 * goes first to a container fragment that implements OnBackPressedFragment. Each test assigns its
 * own host, which tearDown stops afterwards.
 */
package br.com.renrivo.redepampa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import br.com.renrivo.redepampa.fragments.AudioStationListFragment;
import br.com.renrivo.redepampa.fragments.NewsOfflineFragment;
import br.com.renrivo.redepampa.fragments.RPLogoFragment;
import br.com.renrivo.redepampa.fragments.TVFragment;
import br.com.renrivo.redepampa.interfaces.OnBackPressedFragment;
import br.com.renrivo.redepampa.model.SourceSetDefinitions;
import br.com.renrivo.redepampa.utils.AssetsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

/**
 * The notice, the drawer's sections, back, and the screen views sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Returns the fragment that currently fills R.id.container, the area where drawer sections and
     * other screens are placed.
     */
    private static Fragment container(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void noticeShowsWhileItsCountAllows() throws IOException {
        host = new AppHost(AppHost.SAMPLE_CONTENT);
        ActivityController<MainActivity> main = host.launchToMain();
        String text = "Bem-vindo ao aplicativo da Rede Pampa!";
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text, shadowOf(notice).getMessage().toString());
        // The second value is the number of showings left. After the first showing it is "1". The
        // next resume shows a new dialog and drops it to "0", and a third resume shows none.
        assertEquals("1", AssetsHelper.getConfigurationValues("/resources/message")[1]);

        main.pause().resume();
        // A different latest dialog proves that the resume showed the notice again rather than
        // leaving the first one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != notice);
        assertEquals("0", AssetsHelper.getConfigurationValues("/resources/message")[1]);

        notice = ShadowAlertDialog.getLatestAlertDialog();
        main.pause().resume();
        // With the count at zero the resume adds no dialog, so the latest one is still the same
        // instance.
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());

        // A negative count shows the notice every time and is kept.
        AssetsHelper.setConfigurationValues("/resources/message", new String[]{"Sempre", "-1"}, true);
        main.pause().resume();
        // The count stays at "-1" after showing, so it never runs down to zero.
        assertEquals("Sempre", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("-1", AssetsHelper.getConfigurationValues("/resources/message")[1]);
    }

    @Test
    public void drawerOpensEachSectionWithItsTitle() throws IOException {
        host = new AppHost(AppHost.SAMPLE_CONTENT);
        ActivityController<MainActivity> controller = host.launchToMain();
        MainActivity main = controller.get();
        assertTrue(container(main) instanceof RPLogoFragment);
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // The drawer has three rows, which the loop below opens at positions 0, 1 and 2.
        assertEquals(3, drawer.getAdapter().getCount());

        Class<?>[] sections = {NewsOfflineFragment.class, AudioStationListFragment.class, TVFragment.class};
        String[] screens = {"News Download Screen", "Radios Table Screen", "TV Screen"};
        for (int i = 0; i < sections.length; i++) {
            // openSection is expected to return once a fragment of the given class fills the
            // container.
            AppHost.openSection(main, i, sections[i].asSubclass(Fragment.class));
            assertEquals(SourceSetDefinitions.NAVIGATION_LIST_ITEMS[i], main.mToolbar.getTitle().toString());
            assertEquals(i, drawer.getCheckedItemPosition());
            // Each section sends a screenview hit logged under the GoogleAnalytics tag, and
            // lastHit reads the newest one. Index 1, for example, must log "screen=Radios Table
            // Screen {type=screenview}".
            assertTrue(lastHit().contains("screen=" + screens[i] + " {type=screenview}"));
        }

        // Recreated, as on rotation, the screen keeps the section's title.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After the loop the last section opened is index 2, so the recreated activity must show
        // that title.
        assertEquals(SourceSetDefinitions.NAVIGATION_LIST_ITEMS[2], String.valueOf(controller.get().mToolbar.getTitle()));
    }

    /**
     * Returns the message of the newest log item tagged GoogleAnalytics; with none logged, get(-1)
     * throws.
     */
    private static String lastHit() {
        java.util.List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GoogleAnalytics");
        return hits.get(hits.size() - 1).msg;
    }

    /**
     * A container fragment whose back answer the test can flip. True means the fragment handled
     * back, and false lets MainActivity carry on and finish.
     */
    public static class BackFragment extends Fragment implements OnBackPressedFragment {
        boolean consume = true;

        @Override
        public boolean onBackPressed() {
            return consume;
        }
    }

    @Test
    public void backGoesToTheSectionFirst() throws IOException {
        host = new AppHost(AppHost.SAMPLE_CONTENT);
        MainActivity main = host.launchToMain().get();
        BackFragment fragment = new BackFragment();
        // commitNow places the fragment at once, so the back press below already finds it in the
        // container.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
        // The fragment consumes this first back, so the activity keeps running. Once consume is
        // false, the second back finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        fragment.consume = false;
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
