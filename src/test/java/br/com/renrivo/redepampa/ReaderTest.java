/*
 * Opens the offline news reader on a three-page edition and drives it the way a user would. The
 * tests type page numbers and use the toolbar menu, let the clock run out on the toolbar, exit and
 * read the result, and pinch a page to zoom it. Every test starts in openReader with a new host
 * and activity, and tearDown stops that host afterwards. The helpers go, waitForPages, tap and
 * coords build the key presses, waits and touch events that the tests share.
 */
package br.com.renrivo.redepampa;

import static br.com.renrivo.redepampa.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import br.com.renrivo.redepampa.model.NewsData;
import br.com.renrivo.redepampa.view.ExtendedViewPager;
import br.com.renrivo.redepampa.view.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.time.Duration;

/**
 * The reader's pager, page box, first/last page, toolbar and the page handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Built by openReader before each test and stopped by tearDown after it, so no test sees
     * another's server or files.
     */
    private AppHost host;
    private NewsOfflineViewActivity reader;
    private ExtendedViewPager pager;
    private EditText pageBox;

    @Before
    public void openReader() throws IOException {
        host = new AppHost(AppHost.SAMPLE_CONTENT);
        // The exit test expects this edition's date string to read 02/03/2015.
        NewsData edition = new NewsData(2, 2, 2015);
        edition.numberOfTotalPages = 3;
        edition.numberOfAvailablePages = 3;
        // The page index is zero-based: the pager opens on item 1, and the page box hint reads
        // 2/3.
        edition.setLastOpenedPage(1);
        Intent intent = new Intent(host.app, NewsOfflineViewActivity.class).putExtra(NewsOfflineViewActivity.EXTRA_NEWS_DATA, edition);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before the first assertion.
        reader = Robolectric.buildActivity(NewsOfflineViewActivity.class, intent).setup().get();
        pager = reader.findViewById(R.id.fragment_news_offline_pager);
        pageBox = reader.findViewById(R.id.activity_news_offline_toolbar_edittext);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Sends the Go action as the keyboard would. The assertion requires the box to be emptied
     * after every attempt, including text that is out of range or not a number.
     */
    private void go(String text) {
        pageBox.setText(text);
        pageBox.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("", pageBox.getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageBoxAndMenuJumpToClampedPages() {
        // At a phone's width the menu leaves the page box whole beside the exit button.
        Rect shown = new Rect();
        // getGlobalVisibleRect gives only the part that is on screen, so equal widths mean the
        // menu clips none of the box.
        assertTrue(pageBox.getGlobalVisibleRect(shown));
        assertEquals(pageBox.getWidth(), shown.width());
        assertEquals(1, pager.getCurrentItem());
        // The hint is the one-based page over the total, so index 1 shows as 2/3.
        assertEquals("2/3", pageBox.getHint().toString());
        go("3");
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3", pageBox.getHint().toString());
        go("1");
        assertEquals(0, pager.getCurrentItem());
        // Out-of-range numbers are clamped: 9 goes to the last index, 2, and 0 goes to the first
        // index, 0.
        go("9");
        assertEquals(2, pager.getCurrentItem());
        go("0");
        assertEquals(0, pager.getCurrentItem());
        // Text that is not a number leaves the current page where it is.
        go("x");
        assertEquals(0, pager.getCurrentItem());

        Toolbar toolbar = reader.findViewById(R.id.activity_news_offline_toolbar);
        // performIdentifierAction runs the menu item as if the user had chosen it.
        toolbar.getMenu().performIdentifierAction(R.id.action_go_to_last_page, 0);
        assertEquals(2, pager.getCurrentItem());
        toolbar.getMenu().performIdentifierAction(R.id.action_go_to_first_page, 0);
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Waits until every page the pager holds shows its image. Loading and fading in move
     * Robolectric's clock on, so timings are taken after it.
     */
    private void waitForPages() {
        waitFor("the pages", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // A page counts as loaded only when its image view holds a drawable.
                if (((ImageView) pager.getChildAt(i).findViewById(R.id.item_news_view_image)).getDrawable() == null) return false;
            }
            // An empty pager does not count as loaded, so the wait can't pass before the pages are
            // created.
            return pager.getChildCount() > 0;
        });
    }

    /**
     * A single tap, confirmed once the double-tap time is over; it restarts the toolbar's countdown.
     */
    private void tap() {
        // Down and up are 50 ms apart at (100, 100). The 400 ms of idling goes past Android's 300
        // ms double-tap timeout, so the single tap is confirmed before the helper returns.
        long now = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void toolbarHidesThreeSecondsAfterATapAndComesBackOnTap() {
        View toolbar = reader.findViewById(R.id.activity_news_offline_toolbar);
        waitForPages();
        tap();
        // From the touch down, 3200 ms have now passed and the toolbar still shows. It is gone 200
        // ms later, so the three seconds are not counted from the touch down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, toolbar.getVisibility());

        // A tap while the toolbar is hidden shows it again and starts a new three-second
        // countdown.
        tap();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    @Test
    public void exitHandsBackTheLastPageRead() {
        go("3");
        reader.findViewById(R.id.activity_news_offline_toolbar_exit).performClick();
        assertTrue(reader.isFinishing());
        NewsData result = shadowOf(reader).getResultIntent().getParcelableExtra(NewsOfflineViewActivity.EXTRA_NEWS_DATA);
        // Page 3 comes back as its zero-based index, 2.
        assertEquals(2, (int) result.getLastOpenedPage());
        assertEquals("02/03/2015", result.getDateString());
    }

    @Test
    public void zoomedPageScrollsBeforeThePagerPages() {
        waitForPages();
        TouchImageView page = pager.getChildAt(0).findViewById(R.id.item_news_view_image);
        // At the starting scale the image fits, so it can scroll neither way and horizontal drags
        // are left to the pager.
        assertFalse(page.canScrollHorizontallyFroyo(1));
        assertFalse(page.canScrollHorizontallyFroyo(-1));

        // Two fingers spread apart around the centre.
        float x = page.getWidth() / 2f;
        float y = page.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[0].id = 0;
        pointers[1].id = 1;
        page.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, pointers, coords(x - 50, x + 50, y), 0, 0, 1, 1, 0, 0, 0, 0));
        // The second finger's index goes in the pointer-index bits of the action, which is how
        // Android encodes ACTION_POINTER_DOWN.
        page.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pointers, coords(x - 50, x + 50, y), 0, 0, 1, 1, 0, 0, 0, 0));
        // Each step moves both fingers 10 px outward, so over five steps their distance grows from
        // 100 px to 200 px.
        for (int step = 1; step <= 5; step++) {
            page.onTouchEvent(MotionEvent.obtain(t, t + 10 + step * 20, MotionEvent.ACTION_MOVE, 2, pointers, coords(x - 50 - step * 10, x + 50 + step * 10, y), 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // After zooming in, the image reaches past both edges, so it can scroll both ways before
        // the pager takes over.
        assertTrue(page.canScrollHorizontallyFroyo(1));
        assertTrue(page.canScrollHorizontallyFroyo(-1));
    }

    /**
     * Two pointers at the same height: pointer 0 at left, pointer 1 at right.
     */
    private static MotionEvent.PointerCoords[] coords(float left, float right, float y) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = left;
        coords[0].y = y;
        coords[1].x = right;
        coords[1].y = y;
        return coords;
    }
}
