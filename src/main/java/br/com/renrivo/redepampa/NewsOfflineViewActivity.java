/*
 * Shows the pages of an offline news item as zoomable images in a swipeable pager, with a toolbar
 * that holds a page-number box and first/last page menu items. The activity owns the toolbar and
 * an auto-hide Runnable posted on mHandler: a confirmed tap shows the toolbar and restarts the
 * timer, and focus in the page box cancels the timer. The nested fragment gets NewsData from its
 * arguments or saved state, drives the pager and records each selected page into that NewsData and
 * the box hint. On back or exit, the fragment's NewsData is returned to the caller as a result
 * extra.
 */
package br.com.renrivo.redepampa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.renrivo.redepampa.model.NewsData;
import br.com.renrivo.redepampa.utils.AnalyticsUtils;
import br.com.renrivo.redepampa.view.ExtendedViewPager;
import br.com.renrivo.redepampa.view.TouchImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The activity is itself the toolbar menu listener and the page box's editor-action and focus
 * listener.
 */
public class NewsOfflineViewActivity extends TrackedActionBarActivity implements Toolbar.OnMenuItemClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {
    /**
     * Acts only on the GO action from the page box. The typed 1-based number becomes a 0-based
     * index for the fragment, which clamps it; typing 5 calls goToPage(4).
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (v == mPageEditText && actionId == EditorInfo.IME_ACTION_GO) {
            try {
                // Hide the keyboard and clear focus
                v.clearFocus();

                // parseInt throws for empty, non-numeric or out-of-int-range text. The catch marks
                // that as handled, so the keyboard action is still consumed.
                int page = Integer.parseInt(v.getText().toString());
                PlaceholderFragment frag = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                // With no fragment attached, handled stays false and the editor falls back to its
                // default action.
                if (frag != null) {
                    // Sub 1 because in the screen we start counting from 1, while the pager is 0-indexed
                    frag.goToPage(page - 1);
                    handled = true;
                }

            } catch (NumberFormatException e) {
                handled = true;
            } finally {
                // Runs on both paths, so the box is always emptied and the current/total hint
                // shows again.
                v.setText("");
            }
        }
        return handled;
    }

    /**
     * Delay before the toolbar hides after creation, after a tap, or after the page box loses
     * focus.
     */
    public static final int HIDE_TIME_MS = 3000;
    /**
     * Key for the NewsData parcelable in both the starting intent and the result intent.
     */
    public static final String EXTRA_NEWS_DATA = "extraNewsData";

    /**
     * Lets the listeners and saveResultIntent find the pager fragment through the fragment
     * manager.
     */
    public static final String FRAGMENT_TAG = "fragmentTag";

    /**
     * Created while the activity is constructed on the main thread, so mRunnable runs on the UI
     * thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    private Toolbar mToolbar;
    /**
     * Receives every touch from dispatchTouchEvent; it only reacts to confirmed single taps.
     */
    private GestureDetectorCompat mDetector;

    /**
     * Assigned by ButterKnife.bind in onCreate. The fragment writes to it directly to update the
     * hint.
     */
    @Bind(R.id.activity_news_offline_toolbar_edittext)
    EditText mPageEditText;

    /**
     * Stores the result before finishing, so the caller receives the updated NewsData.
     */
    @OnClick(R.id.activity_news_offline_toolbar_exit)
    public void quitActivity() {
        saveResultIntent();
        finish();
    }

    /**
     * ButterKnife.bind must run before the page box listeners are set. mRunnable reads mToolbar,
     * which is assigned before the first postDelayed, so the runnable never runs with it unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_offline_view);
        ButterKnife.bind(this);
        
        mPageEditText.setOnEditorActionListener(this);
        mPageEditText.setOnFocusChangeListener(this);

        // The runnable hides the toolbar
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips the hide animation when the toolbar is already gone.
                if (mToolbar.getVisibility() != View.GONE) {
                    Animation anim2 = AnimationUtils.loadAnimation(NewsOfflineViewActivity.this, R.anim.bottom_down);
                    mToolbar.startAnimation(anim2);
                    mToolbar.setVisibility(View.GONE);
                }
            }
        };

        // Toolbar and menu buttons
        mToolbar = (Toolbar) findViewById(R.id.activity_news_offline_toolbar);
        mToolbar.inflateMenu(R.menu.news_offline_view);
        mToolbar.setOnMenuItemClickListener(this);
        mToolbar.setVisibility(View.VISIBLE);
        // Schedules the first hide HIDE_TIME_MS after creation.
        mHandler.postDelayed(mRunnable, HIDE_TIME_MS);

        // On recreation the fragment manager restores the existing fragment with its own saved
        // NewsData, so adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            // Expects the starting intent to carry a NewsData parcelable under EXTRA_NEWS_DATA.
            Bundle extras = getIntent().getExtras();
            Log.d("NewsOfflineViewActivity", "Creating fragment");
            // Pass the news data parcelable to the fragment
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PlaceholderFragment.newInstance((NewsData) extras.getParcelable(EXTRA_NEWS_DATA)), FRAGMENT_TAG)
                    .commit();
        }

        // Uses onSingleTapConfirmed, which fires only once a double tap is ruled out, so a double
        // tap does not toggle the toolbar.
        mDetector = new GestureDetectorCompat(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Don't hide the toolbar if the user is editing the page box
                if (mPageEditText != getCurrentFocus()) {
                    if (mToolbar.getVisibility() != View.VISIBLE) {
                        Animation anim2 = AnimationUtils.loadAnimation(NewsOfflineViewActivity.this, R.anim.bottom_up);
                        mToolbar.startAnimation(anim2);
                        mToolbar.setVisibility(View.VISIBLE);
                    }
                    // Restart the 3000 ms countdown to hide the toolbar
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, HIDE_TIME_MS);
                }
                // The result is ignored, because dispatchTouchEvent discards the detector's return
                // value.
                return super.onSingleTapConfirmed(e);
            }
        });
    }

    /**
     * Registered only on mPageEditText.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {        
        if (hasFocus) {
            // Keep the toolbar visible when the user is editing the page box
            mHandler.removeCallbacks(mRunnable);
        } else {
            // Focus leaves the box either when GO clears it or when the user taps outside. Both
            // paths hide the keyboard here and restart the hide countdown.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPageEditText.getWindowToken(), 0);

            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, HIDE_TIME_MS);
        }
    }

    /**
     * Sees every touch before the child views. A down event outside the page box's on-screen
     * rectangle removes its focus. For example, if the box spans x 100 to 400, a tap at x 50
     * clears focus.
     */
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Clear focus on the page edittext when the user taps outside of it
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mPageEditText.isFocused()) {
            Rect outRect = new Rect();
            mPageEditText.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                mPageEditText.clearFocus();
            }
        }
        // Every event is fed to the detector, whatever the focus state, so it can recognise taps.
        mDetector.onTouchEvent(ev);
        // Normal dispatch continues, so the pager and the image zoom still receive the event.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The last page is numberOfTotalPages - 1; with 12 pages it goes to index 11. Without an
     * attached fragment, nothing happens and false is returned.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = false;
        PlaceholderFragment frag = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (frag != null) {
            switch (item.getItemId()) {
                case R.id.action_go_to_first_page:
                    frag.goToPage(0);
                    handled = true;
                    break;
                case R.id.action_go_to_last_page:
                    frag.goToPage(frag.getNewsData().numberOfTotalPages - 1);
                    handled = true;
                    break;
                default:
                    break;
            }
        }
        return handled;
    }

    @Override
    protected String getTrackScreenName() {
        return AnalyticsUtils.NewsOfflineViewActivity;
    }

    /**
     * The result must be set before super finishes the activity.
     */
    @Override
    public void onBackPressed() {
        saveResultIntent();
        super.onBackPressed();
    }

    /**
     * Returns the same NewsData instance that onPageSelected updated. RESULT_CANCELED is still
     * sent with that data, so the caller reads the extra regardless of the code.
     */
    private void saveResultIntent() {
        PlaceholderFragment frag = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // Return the modified news data (e.g. lastOpenedPage value) to the caller
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_NEWS_DATA, frag.getNewsData());
        setResult(RESULT_CANCELED, returnIntent);
    }

    /**
     * Fragment showing the news pages in a pager.
     */
    public static class PlaceholderFragment extends Fragment implements ViewPager.OnPageChangeListener {
        /**
         * Used both for the creation arguments and the saved instance state.
         */
        private static final String ARG_PARAM_NEWS_DATA = "paramNewsData";
        /**
         * Holds the page paths, total page count and last opened page; onPageSelected mutates it.
         */
        private NewsData mNewsData;
        private ExtendedViewPager mPager;
        /**
         * Set in onCreateView. onPageSelected depends on it to reach the page box.
         */
        private NewsOfflineViewActivity mParentActivity;

        /**
         * NewsData goes through the arguments bundle, so the fragment manager can rebuild the
         * fragment after recreation.
         */
        public static PlaceholderFragment newInstance(NewsData newsData) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putParcelable(ARG_PARAM_NEWS_DATA, newsData);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Saved state takes priority over the arguments, so a page changed before recreation
            // is kept.
            View rootView = inflater.inflate(R.layout.fragment_news_offline_view, container, false);
            mPager = (ExtendedViewPager) rootView.findViewById(R.id.fragment_news_offline_pager);
            mParentActivity = (NewsOfflineViewActivity) getActivity();

            // First check if it's a savedInstanceState and restore the newsData object if it exists
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(ARG_PARAM_NEWS_DATA))
                    mNewsData = savedInstanceState.getParcelable(ARG_PARAM_NEWS_DATA);
            } else {
                if (getArguments() != null)
                    mNewsData = getArguments().getParcelable(ARG_PARAM_NEWS_DATA);
            }

            // Set up the pager only when there is news data
            if (mNewsData != null) {
                mPager.setAdapter(new ImageAdapter(getActivity(), mNewsData));
                // Opens at the last opened page. With 12 pages and lastOpenedPage 0, the hint
                // reads 1/12.
                mPager.setCurrentItem(mNewsData.getLastOpenedPage());
                // User sees this as page/total pages, so add 1 to the current position (pager is 0-based index)
                //noinspection ConstantConditions
                mParentActivity.mPageEditText.setHint((mPager.getCurrentItem() + 1) + "/" + mNewsData.numberOfTotalPages);
                // Added after the initial setCurrentItem, so the opening page's hint comes from
                // the line above.
                mPager.addOnPageChangeListener(this);
            }
            
            return rootView;
        }

        /**
         * Clamps the index to 0 through total-1 and scrolls smoothly. With 10 pages, 15 becomes 9
         * and -3 becomes 0. Before onCreateView it does nothing.
         */
        public void goToPage(int pageIndex) {
            if (mPager != null) {
                if (pageIndex < 0) pageIndex = 0;
                int page = (pageIndex > mNewsData.numberOfTotalPages - 1) ? mNewsData.numberOfTotalPages - 1 : pageIndex;
                mPager.setCurrentItem(page, true);
            }
        }

        /**
         * Returns the live object, not a copy, so callers see the current lastOpenedPage.
         */
        public NewsData getNewsData() {
            return mNewsData;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Clears typed text so the hint shows; position 2 of 12 shows 3/12. It also records the
         * position for the result intent and saved state.
         */
        @Override
        public void onPageSelected(int position) {
            mParentActivity.mPageEditText.setText("");
            // No need to null check as we are sure *mNewsData* is created when onCreateView is called
            //noinspection ConstantConditions
            mParentActivity.mPageEditText.setHint((position + 1) + "/" + mNewsData.numberOfTotalPages);
            mNewsData.setLastOpenedPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }


        /**
         * Saves mNewsData under the same key onCreateView checks.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Used to retrieve the news data (e.g.: lastOpenedPage) if activity is destroyed and recreated
            outState.putParcelable(ARG_PARAM_NEWS_DATA, mNewsData);
            super.onSaveInstanceState(outState);
        }


        /**
         * Pager adapter showing each page in a zoomable TouchImageView
         */
        private static class ImageAdapter extends PagerAdapter {
            /**
             * Static, so all adapter instances share it and each constructor replaces it.
             */
            private static String[] IMAGE_URLS = null;

            private LayoutInflater inflater;
            private DisplayImageOptions options;

            /**
             * Copies the app-wide display options built in RPApplication.onCreate and adds a 300
             * ms fade-in.
             */
            ImageAdapter(Context context, NewsData newsData) {
                inflater = LayoutInflater.from(context);
                options = new DisplayImageOptions.Builder()
                        .cloneFrom(RPApplication.getAppDisplayOptions())
                        .displayer(new FadeInBitmapDisplayer(300))
                        .build();
                IMAGE_URLS = newsData.getPagesPaths();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The object is the layout view returned by instantiateItem.
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                // One pager page per path in NewsData.
                return IMAGE_URLS.length;
            }

            /**
             * Inflates a page layout, starts an asynchronous image load into it, adds it to the
             * container and returns the layout itself as the page key.
             */
            @Override
            public Object instantiateItem(ViewGroup view, int position) {
                View imageLayout = inflater.inflate(R.layout.item_news_view, view, false);
                assert imageLayout != null;
                final TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.item_news_view_image);
                // Allows zooming up to 5 times the fitted size.
                imageView.setMaxZoom(5f);
                final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.item_news_view_loading);

                // The listener hides the image and shows the spinner while loading, then swaps
                // them back on success or failure.
                ImageLoader.getInstance().displayImage(IMAGE_URLS[position], imageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        spinner.setVisibility(View.VISIBLE);
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Maps each failure type to a Portuguese message that is shown as a toast.
                        String message = null;
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = "Erro de entrada/saída";
                                break;
                            case DECODING_ERROR:
                                message = "Imagem não pode ser decodificada";
                                break;
                            case NETWORK_DENIED:
                                message = "Download negado";
                                break;
                            case OUT_OF_MEMORY:
                                message = "Memória disponível insuficiente";
                                break;
                            case UNKNOWN:
                                message = "Erro desconehcido";
                                break;
                        }
                        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
                        spinner.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                    }
                });

                view.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageLayout;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Works because instantiateItem returns the view itself as the key.
                return view.equals(object);
            }

            /**
             * The adapter keeps no state; the page position is restored through NewsData instead.
             */
            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }

            @Override
            public Parcelable saveState() {
                return null;
            }
        }
    }
}
