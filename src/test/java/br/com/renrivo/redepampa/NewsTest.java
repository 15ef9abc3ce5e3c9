/*
 * Exercises the newspaper section, NewsOfflineFragment, on the served content. Covered are adding
 * an edition by date through the menu and date picker, the card's progress, and page images
 * reaching the image loader's disk cache. Also covered are the list saved as offlineNewsData.json,
 * refusals of repeated, unserved and unreachable dates, removal, and resuming an incomplete
 * edition saved by an earlier run. The helpers share the host, main, news and cards fields, which
 * launch and openNews set, so launch must run before openNews. Background work is awaited with
 * AppHost.waitFor. tearDown clears any AsyncTask executor override before stopping the host.
 */
package br.com.renrivo.redepampa;

import static br.com.renrivo.redepampa.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.renrivo.redepampa.fragments.AudioStationListFragment;
import br.com.renrivo.redepampa.fragments.NewsOfflineFragment;
import br.com.renrivo.redepampa.model.NewsData;
import br.com.renrivo.redepampa.model.NewsDataManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The newspaper library adds an edition, checks it against the server, downloads its pages
 * with the card's progress, saves the list and opens complete editions in the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * The edition's base address. Pages are read at pages/N.jpg and the thumbnail at thumbs/1.jpg
     * below it.
     */
    private static final String EDITION = "http://online.newspaper.example/edicoesanteriores/20150302/completa/content/";
    private AppHost host;
    private MainActivity main;
    private NewsOfflineFragment news;
    private RecyclerView cards;

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        host.stop();
    }

    private void openLibrary() throws IOException {
        launch(AppHost.SAMPLE_CONTENT);
        openNews();
    }

    private void launch(File content) throws IOException {
        host = new AppHost(content);
        main = host.launchToMain().get();
    }

    private void openNews() {
        news = AppHost.openSection(main, 0, NewsOfflineFragment.class);
        cards = news.getView().findViewById(R.id.fragment_news_offline_recycler_view);
    }

    /**
     * Opens the library on a saved edition and holds its resumption until its card is bound, so
     * the card follows the whole download.
     */
    private void openLibraryOnSavedEdition() {
        // A paused executor holds back the AsyncTasks started while the fragment opens. The saved
        // edition's resumption therefore waits until the first card has a view holder. reset
        // restores normal execution, and runAll then releases the held tasks.
        PausedExecutorService adding = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(adding);
        openNews();
        waitFor("the card", () -> cards.findViewHolderForAdapterPosition(0) != null);
        ShadowPausedAsyncTask.reset();
        adding.runAll();
    }

    /**
     * Saves the list as an earlier run of the app left it, which this process hasn't read yet.
     */
    private static void savedByEarlierRun(NewsData... list) {
        // Writes the list through NewsDataManager, then forgets the in-memory copy so the next
        // read comes from the file.
        NewsDataManager.save(Arrays.asList(list));
        forgetReadList();
    }

    /**
     * Drops the list this process has read, so the next read is from the saved file, as in a new
     * run of the app.
     */
    private static void forgetReadList() {
        // setStatic clears NewsDataManager's static cachedList field, making the next access load
        // the saved file.
        TestRPApplication.setStatic(NewsDataManager.class, "cachedList", null);
    }

    private static NewsData oneOfThreePages() {
        // An edition with 1 of its 3 pages available, as a download left unfinished; the tests
        // resume it from the served content.
        NewsData partial = new NewsData(2, 2, 2015);
        partial.numberOfTotalPages = 3;
        partial.numberOfAvailablePages = 1;
        return partial;
    }

    private boolean downloaded() {
        // Counts as done when the adapter holds exactly one card and that card shows its open
        // label.
        return cards.getAdapter().getItemCount() == 1 && card(0).findViewById(R.id.item_news_grid_open_text).getVisibility() == View.VISIBLE;
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type sets no active network; any other value sets a connected network of that
        // type. The broadcast lets the app's receiver see the change.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the broadcast", () -> true);
    }

    private void addEdition(int year, int month, int day) {
        // The dialog count is taken before the click, so a date picker left from an earlier add is
        // not mistaken for the new one.
        int before = ShadowDialog.getShownDialogs().size();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_add_news));
        waitFor("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getShownDialogs().size() > before);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2015, 2, 2) selects 2 March 2015, which the card
        // shows as 02/03/2015.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String awaitWarning() {
        // As in addEdition, the count taken first makes the wait end only on a dialog shown after
        // this call.
        int before = ShadowDialog.getShownDialogs().size();
        waitFor("a warning", () -> ShadowDialog.getShownDialogs().size() > before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static File savedList() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "offlineNewsData.json");
    }

    private String saved() throws IOException {
        return new String(Files.readAllBytes(savedList().toPath()), StandardCharsets.UTF_8);
    }

    private static boolean cached(String url) {
        // A page is treated as downloaded when the image loader's disk cache has a file for its
        // address.
        return ImageLoader.getInstance().getDiskCache().get(url).exists();
    }

    private View card(int position) {
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void servedDateIsDownloadedSavedAndOpensInReader() throws IOException {
        openLibrary();
        View help = news.getView().findViewById(R.id.fragment_news_offline_addhelp_text);
        assertEquals(View.VISIBLE, help.getVisibility());
        network(ConnectivityManager.TYPE_WIFI);

        addEdition(2015, 2, 2);
        waitFor("the download", this::downloaded);
        assertEquals(View.GONE, help.getVisibility());
        assertEquals("02/03/2015", ((android.widget.TextView) card(0).findViewById(R.id.item_news_grid_date)).getText().toString());
        // The thumbnail loads beside the pages, and may end after them.
        waitFor("the thumbnail", () -> cached(EDITION + "thumbs/1.jpg"));
        // The pages are already cached once downloaded() holds, so they are checked directly
        // without waiting.
        for (int page = 1; page <= 3; page++) {
            assertTrue(cached(EDITION + "pages/" + page + ".jpg"));
        }
        // The list is saved after the pages, so the test waits for the JSON to show all 3 pages
        // available. A read that fails, for instance before the file exists, counts as not yet.
        waitFor("the list to be saved", () -> {
            try {
                return saved().contains("\"numberOfAvailablePages\":3");
            } catch (IOException e) {
                return false;
            }
        });
        assertTrue(saved().contains("\"numberOfTotalPages\":3"));

        // The same date again is refused and its new card removed.
        addEdition(2015, 2, 2);
        assertEquals("Essa data já está disponível na sua biblioteca.", awaitWarning());
        // The refused card is removed asynchronously, so the count is awaited back down to 1.
        waitFor("the card to go", () -> cards.getAdapter().getItemCount() == 1);
        // A date the server lacks is refused too.
        addEdition(2015, 2, 3);
        assertEquals("Edição não disponível para download", awaitWarning());
        waitFor("the card to go", () -> cards.getAdapter().getItemCount() == 1);

        card(0).performClick();
        // Tapping a complete card starts the reader for a result, and the reader is then built
        // from the captured intent.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewsOfflineViewActivity.class.getName(), opened.intent.getComponent().getClassName());
        NewsOfflineViewActivity reader = org.robolectric.Robolectric.buildActivity(NewsOfflineViewActivity.class, opened.intent).setup().get();
        ((android.support.v7.widget.Toolbar) reader.findViewById(R.id.activity_news_offline_toolbar)).getMenu().performIdentifierAction(R.id.action_go_to_last_page, 0);
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        shadowOf(main).receiveResult(opened.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        assertTrue(saved().contains("\"mLastOpenedPage\":2"));
    }

    @Test
    public void removingCardDeletesItsFiles() throws IOException {
        openLibrary();
        addEdition(2015, 2, 2);
        waitFor("the download", this::downloaded);
        // The card's context menu appears as an alert dialog whose first item removes the card.
        assertTrue(card(0).showContextMenu());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        assertEquals(0, cards.getAdapter().getItemCount());
        // Removal deletes the thumbnail and page files from the disk cache, saves an empty list
        // and shows the help text again.
        assertFalse(cached(EDITION + "thumbs/1.jpg"));
        assertFalse(cached(EDITION + "pages/1.jpg"));
        assertEquals("[]", saved());
        assertEquals(View.VISIBLE, news.getView().findViewById(R.id.fragment_news_offline_addhelp_text).getVisibility());
    }

    @Test
    public void savedIncompleteEditionIsRestoredOnceAndResumed() throws IOException {
        // The date is listed twice, and only the first entry stays; its card counts on from the
        // page it had.
        savedByEarlierRun(oneOfThreePages(), oneOfThreePages());
        launch(AppHost.SAMPLE_CONTENT);
        openLibraryOnSavedEdition();
        waitFor("the resumed download", this::downloaded);
        // Page 3, which the saved entry lacked, is cached by the resumed download.
        assertTrue(cached(EDITION + "pages/3.jpg"));
        assertEquals("100%", ((android.widget.TextView) card(0).findViewById(R.id.item_news_grid_progress_text)).getText().toString());
        // The second entry of the same date is refused with the same warning that a repeated add
        // gets.
        assertEquals("Essa data já está disponível na sua biblioteca.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void failedDownloadStartsAgainFromFirstPage() throws IOException {
        File content = AppHost.copyOfSampleContent();
        File page2 = new File(content, "online.newspaper.example/edicoesanteriores/20150302/completa/content/pages/2.jpg");
        File aside = new File(content, "2.jpg");
        // Moving page 2 out of the served folder makes the resumed download fail on that page.
        page2.renameTo(aside);
        savedByEarlierRun(oneOfThreePages());
        launch(content);
        openLibraryOnSavedEdition();
        // The failure is shown as a dialog whose title is R.string.error.
        waitFor("the error", () -> main.getString(R.string.error).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

        // The library read again from the saved list, with the page served again, downloads
        // every page.
        aside.renameTo(page2);
        forgetReadList();
        // Switching to another section lets the next openLibraryOnSavedEdition create the library
        // afresh from the re-read saved list.
        AppHost.openSection(main, 1, AudioStationListFragment.class);
        openLibraryOnSavedEdition();
        waitFor("the download", this::downloaded);
        assertTrue(cached(EDITION + "pages/1.jpg"));
    }

    @Test
    public void damagedListOpensEmptyLibraryAndUnreachableServerRefusesDate() throws IOException {
        // A truncated JSON list that cannot be parsed; the library must open empty, with its help
        // text shown.
        Files.write(savedList().toPath(), "[{\"mDateNumber\":".getBytes(StandardCharsets.UTF_8));
        openLibrary();
        assertEquals(View.VISIBLE, news.getView().findViewById(R.id.fragment_news_offline_addhelp_text).getVisibility());
        // The server can't be reached: nothing answers at the proxy's port.
        System.setProperty("http.proxyPort", "1");
        addEdition(2015, 2, 2);
        // An unreachable server gets the same warning as a date the server lacks.
        assertEquals("Edição não disponível para download", awaitWarning());
    }

    @Test
    public void addingAsksForNetworkAndWarnsOnMobileData() throws IOException {
        openLibrary();
        // With no active network, the add menu answers with the network-required message and no
        // date picker.
        network(-1);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_add_news));
        assertEquals(main.getString(R.string.network_connection_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_add_news));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // On mobile data a warning comes first, and only its positive button goes on to the date
        // picker.
        assertEquals(main.getString(R.string.network_wwan_warning), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }
}
