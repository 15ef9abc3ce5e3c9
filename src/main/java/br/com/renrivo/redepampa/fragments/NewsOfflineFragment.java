/*
 * Shows the saved newspaper editions as a grid of cards, one entry per date, with one column on
 * phones and four on tablets. The add action checks the last network state reported by the
 * receiver, may warn, and then opens a date picker. The picked date becomes a NewsData that goes
 * through an AddDataTask on a single-thread executor: the entry is shown at once, is checked in
 * the background for a duplicate date or an unavailable edition, and is removed again with a
 * dialog if rejected. Otherwise its missing pages resume downloading. Each card registers
 * listeners on its entry that post progress to the UI thread, and the list is saved through
 * NewsDataManager after each change. Opening a complete edition starts the viewer for a result,
 * and the returned copy updates the entry's last opened page.
 */
package br.com.renrivo.redepampa.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.renrivo.redepampa.NewsOfflineViewActivity;
import br.com.renrivo.redepampa.R;
import br.com.renrivo.redepampa.RPApplication;
import br.com.renrivo.redepampa.model.NewsData;
import br.com.renrivo.redepampa.model.NewsDataManager;
import br.com.renrivo.redepampa.receivers.NetworkStateReceiver;
import br.com.renrivo.redepampa.utils.AnalyticsUtils;
import br.com.renrivo.redepampa.utils.ImagesUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives date picks from the picker dialog and network changes from the application's receiver;
 * the latest network state is only read when the add action is chosen.
 */
public class NewsOfflineFragment extends TrackedFragment implements DatePickerDialog.OnDateSetListener, NetworkStateReceiver.NetworkStateReceiverListener {

    /**
     * Request code used when starting the viewer activity; onActivityResult acts only on results
     * that carry it.
     */
    public static final int REQUEST_CODE = 1598;

    @Bind(R.id.fragment_news_offline_recycler_view)
    RecyclerView recyclerView;

    @Bind(R.id.fragment_news_offline_addhelp_text)
    TextView addHelpTextView;

    /**
     * Grid column count, set in onCreateView before any card holder is built; holders read it to
     * decide whether to stretch each card across the full row.
     */
    private int layout_column_count = 1;
    /**
     * A single thread, so add tasks run one at a time in the order they were queued; it is created
     * in onCreate and shut down in onDestroy.
     */
    ExecutorService downloadExecutor;
    /**
     * Last state pushed by the network receiver. It is null until the first callback, which the
     * add action treats like any state other than NONE or WWAN, opening the picker directly.
     */
    NetworkStateReceiver.NETWORK_STATE state;


    public static NewsOfflineFragment newInstance() {
        return new NewsOfflineFragment();
    }

    public NewsOfflineFragment() {
    }

    /**
     * Also passed as the last argument of each analytics event that the cards send.
     */
    @Override
    protected String getTrackScreenName() {
        return AnalyticsUtils.NewsOfflineFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only called because onCreate calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_fragment_news_offline, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // With no network the add action only shows a notice; on mobile data it asks for
        // confirmation before opening the picker; in any other state it opens the picker at once.
        // It returns true for the add action whether or not the picker opened.
        switch (item.getItemId()) {
            case R.id.action_add_news:
                if (state == NetworkStateReceiver.NETWORK_STATE.NONE) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.network_connection_required)).create();
                    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int w) {
                                    d.dismiss();
                                }
                            });
                    dialog.show();
                } else if (state == NetworkStateReceiver.NETWORK_STATE.WWAN) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.network_wwan_warning)).create();
                    // Back and outside touches don't close this dialog, so the user must press yes
                    // or no.
                    dialog.setCancelable(false);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAddItem();
                            dialog.dismiss();
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int w) {
                            d.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    openAddItem();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The viewer returns the edition it showed. Its last opened page is copied into the matching
     * entry and the list is saved; results without an intent or without the extra are ignored. The
     * cast holds because onCreateView always installs a CardAdapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            if (data != null) {
                NewsData newsData = data.getParcelableExtra(NewsOfflineViewActivity.EXTRA_NEWS_DATA);
                if (newsData != null) {
                    ((CardAdapter)recyclerView.getAdapter()).updateItem(newsData);
                }
            }
        }
    }

    /**
     * Shows the date picker with this fragment as its listener; the chosen date arrives later in
     * onDateSet.
     */
    private void openAddItem() {
        DatePickerDialogFragment frag = new DatePickerDialogFragment();
        frag.setOnDateSetListener(this);
        frag.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The executor and the listener registration last for the fragment's whole life, not just
        // its view, so they are paired with onDestroy.
        downloadExecutor = Executors.newSingleThreadExecutor();
        RPApplication.getNetworkReceiver().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RPApplication.getNetworkReceiver().removeListener(this);
        // Add tasks already queued still run; the idle thread then ends.
        downloadExecutor.shutdown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_news_offline, container, false);

        ButterKnife.bind(this, rootView);

        // Four columns on tablets and one otherwise. This must be set before the adapter is
        // attached, because each holder reads it when it is created.
        layout_column_count = getResources().getBoolean(R.bool.isTablet) ? 4 : 1;
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), layout_column_count);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter's constructor restores the saved list and starts an add task for each entry,
        // and it may show the help text, so the view fields must already be bound here.
        recyclerView.setAdapter(new CardAdapter());

        return rootView;
    }

    /**
     * DatePicker gives monthOfYear 0-based (January is 0), and it is passed on unchanged. The new
     * entry goes through the same add task as restored ones, including the duplicate-date check.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        ((CardAdapter)recyclerView.getAdapter()).addItem(new NewsData(dayOfMonth, monthOfYear, year));
    }

    /**
     * Callbacks from a card to the adapter: a tap selects the card, and the context menu's remove
     * item removes it.
     */
    public interface OnCardViewHolderListener {
        void onSelect(CardAdapter.CardViewHolder holder);
        void onRemove(CardAdapter.CardViewHolder holder);
    }

    /**
     * Called by the network receiver on each change; it only stores the state for the next add
     * action.
     */
    @Override
    public void OnNetworkStateChanged(NetworkStateReceiver.NETWORK_STATE state) {
        Log.d("NewsOfflineFragment", "Network state = " + state);
        this.state = state;
    }

    /**
     * Adapter over the saved editions. An entry's position in dataList is its adapter position, so
     * each list change is paired with a matching notify call.
     */
    public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

        private List<NewsData> dataList;

        CardAdapter() {
            // Add tasks and download callbacks read and save it on other threads.
            dataList = Collections.synchronizedList(new ArrayList<NewsData>());

            // Restored entries are re-added through addItem, so each one runs through an add task:
            // it is shown at once, checked against earlier entries for a duplicate date, and
            // resumes its download if pages are missing.
            for (NewsData data : NewsDataManager.restore()) {
                addItem(data);
            }

            // Both execute paths run onPreExecute at once on this thread, so restored entries are
            // already in the list here. The help text therefore shows only when nothing was
            // restored.
            if (dataList.size() == 0) {
                addHelpTextView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Queues an AddDataTask. On API 11 and later it goes to the fragment's single-thread
         * executor; before that it uses AsyncTask's default execution.
         */
        public void addItem(NewsData data) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new AddDataTask(data).executeOnExecutor(downloadExecutor);
            } else {
                new AddDataTask(data).execute();
            }
        }

        /**
         * Finds the stored entry that equals the returned copy and takes only its last opened page
         * from it, then saves the whole list.
         */
        public void updateItem(NewsData data) {
            int index = dataList.indexOf(data);
            dataList.get(index).setLastOpenedPage(data.getLastOpenedPage());
            NewsDataManager.save(dataList);
        }

        /**
         * Stops a running download, deletes the edition's files, removes the entry at its position
         * and notifies the grid, then saves the list and shows a short toast. The help text
         * returns when the last entry is gone.
         */
        public void deleteItem(Context context, NewsData data) {

            // The position is read while the entry is still in the list, so the grid is told the
            // right slot.
            int index = dataList.indexOf(data);

            if (data.isDownloading()) {
                data.stopDownloading();
            }

            data.deleteFilesFromDisk();

            dataList.remove(index);

            notifyItemRemoved(index);

            NewsDataManager.save(dataList);

            Toast.makeText(context, "Item removido", Toast.LENGTH_SHORT).show();

            if (dataList.size() == 0) {
                addHelpTextView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Each new holder gets a listener bound to this adapter: a tap tries to open the edition,
         * and remove deletes the entry.
         */
        @Override
        public CardViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {

            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_news_grid, viewGroup, false);

            return new CardViewHolder(v, new OnCardViewHolderListener() {
                @Override
                public void onSelect(final CardViewHolder viewHolder) {
                    // An edition opens only when every page is on disk and canOpen is true;
                    // otherwise a toast explains why. The viewer is started for a result so that
                    // the page the reader stopped on comes back to onActivityResult.
                    if (viewHolder.data.hasAllPages()) {
                        if (viewHolder.data.canOpen()) {
                            AnalyticsUtils.sendEvent(AnalyticsUtils.event_category_news, AnalyticsUtils.event_action_news_opened_previous, viewHolder.data.getDateString(), 0, getTrackScreenName());
                            Intent intent = new Intent(viewGroup.getContext(), NewsOfflineViewActivity.class);
                            intent.putExtra(NewsOfflineViewActivity.EXTRA_NEWS_DATA, viewHolder.data);
                            startActivityForResult(intent, REQUEST_CODE);
                        } else {
                            Toast.makeText(viewGroup.getContext(), "Dados não disponíveis", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(viewGroup.getContext(), "Aguarde o fim do download", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onRemove(CardViewHolder viewHolder) {
                    deleteItem(viewGroup.getContext(), viewHolder.data);
                }
            });
        }

        /**
         * update replaces the holder's entry and its loading listeners, so a reused holder follows
         * the entry for its new position.
         */
        @Override
        public void onBindViewHolder(CardViewHolder cardViewHolder, int i) {
            cardViewHolder.update(dataList.get(i));
        }

        /**
         * Detaches the holder's listeners from its entry, so downloads stop updating a view that
         * may now show another item.
         */
        @Override
        public void onViewRecycled(CardViewHolder holder) {
            holder.recycle();
            super.onViewRecycled(holder);

            if (dataList.size() == 0) {
                addHelpTextView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Adds one entry in three steps: it is inserted on the UI thread, checked on the executor
         * thread, and removed again with a warning dialog when its date is a duplicate or its
         * edition can't be downloaded.
         */
        private class AddDataTask extends AsyncTask<Void, Void, Integer> {

            NewsData data;
            /**
             * Result codes passed from doInBackground to onPostExecute; DATA_OK needs no further
             * action.
             */
            final int DATA_OK = 0;
            final int DATA_EXISTS = 1;
            final int DATA_UNAVAILABLE = 2;

            public AddDataTask(NewsData data) {
                this.data = data;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The entry is appended and shown before any check, so its card appears at once
                // while the background work runs.
                dataList.add(data);
                notifyItemInserted(dataList.indexOf(data));

                // Hides the help text as soon as the list has any entry.
                if (addHelpTextView.isShown()) {
                    addHelpTextView.setVisibility(View.GONE);
                }
            }

            @Override
            protected Integer doInBackground(Void... params) {
                Integer returnCode;

                // Only the entries before the task's own one (found by identity, since equals()
                // compares dates) are compared: one of them with the same date number means the
                // date is already in the list, so the first entry of a date stays.
                synchronized (dataList) {
                    for (int i = 0; i < dataList.size() && dataList.get(i) != data; i++) {
                        if (dataList.get(i).getDateNumber().equals(data.getDateNumber())) {
                            return DATA_EXISTS;
                        }
                    }
                }

                // A complete edition needs nothing more. One that is incomplete but for which
                // exists() is true resumes its download, and the list is saved. Any other case is
                // reported as unavailable.
                if (data.hasAllPages()) {
                    returnCode = DATA_OK;
                } else if (data.exists()) {
                    data.resumeDownload();
                    NewsDataManager.save(dataList);
                    returnCode = DATA_OK;
                } else {
                    returnCode = DATA_UNAVAILABLE;
                }

                return returnCode;
            }

            @Override
            protected void onPostExecute(Integer error) {

                // Runs on the UI thread. DATA_OK has no case, so it leaves the entry in place and
                // does nothing.
                switch (error) {
                    case DATA_EXISTS:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Aviso")
                                .setMessage("Essa data já está disponível na sua biblioteca.");
                        builder.setCancelable(true);
                        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                        // The index must be read before remove(). The task's own entry is the
                        // later of the two equal ones, so lastIndexOf finds it, not the kept one.
                        int index = dataList.lastIndexOf(data);
                        notifyItemRemoved(index);
                        dataList.remove(index);
                        break;
                    case DATA_UNAVAILABLE:
                        builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Aviso")
                                .setMessage("Edição não disponível para download");
                        builder.setCancelable(true);
                        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert = builder.create();
                        alert.show();

                        // Removes the entry whose download can't start, so no empty card stays in
                        // the grid.
                        notifyItemRemoved(dataList.indexOf(data));
                        dataList.remove(data);
                        break;
                }
            }
        }

        /**
         * Card for one edition. It shows the date and either the thumbnail or the download
         * progress, and it forwards taps and the remove menu item to the adapter's listener.
         */
        public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            /**
             * Opacity applied once to alphaFrame in the constructor.
             */
            static final float ALPHA_FRAME_VALUE = 0.8f;
            /**
             * Entry last bound by update; it is null until the first bind.
             */
            NewsData data;

            @Bind(R.id.item_news_grid_image)
            ImageView imageView;

            @Bind(R.id.item_news_grid_progress)
            ProgressBar progressBar;

            @Bind(R.id.item_news_grid_frame_alpha)
            FrameLayout alphaFrame;

            @Bind(R.id.item_news_grid_date)
            TextView dateText;

            @Bind(R.id.item_news_grid_progress_text)
            TextView progressText;

            @Bind(R.id.item_news_grid_open_text)
            TextView openText;

            @Bind(R.id.item_news_recycler_card_view)
            CardView cardView;

            /**
             * Page progress last shown, as a fraction from 0 to 1. Download updates below it are
             * ignored, so the percentage never goes backwards.
             */
            float progress;
            OnCardViewHolderListener mListener;

            CardViewHolder(final View itemView, OnCardViewHolderListener listener) {
                super(itemView);
                mListener = listener;

                ButterKnife.bind(this, itemView);

                ImagesUtils.setAlpha(alphaFrame, ALPHA_FRAME_VALUE);

                // In the one-column layout each card fills the row width with a margin on every
                // side; in the four-column layout the item layout's own params stay.
                if (layout_column_count == 1) {
                    /*
                        Adjust grid item size
                     */
                    GridLayoutManager.LayoutParams lp = new GridLayoutManager.LayoutParams(GridLayoutManager.LayoutParams.MATCH_PARENT, GridLayoutManager.LayoutParams.WRAP_CONTENT);
                    // Converts 5 dp to pixels for this screen; for example, at density 2.0 this
                    // gives 10 px.
                    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                    lp.setMargins(margin, margin, margin, margin);
                    cardView.setLayoutParams(lp);
                }

                // Left empty until update sets the entry's date.
                dateText.setText("");

                itemView.setOnClickListener(this);
                itemView.setOnCreateContextMenuListener(this);
            }

            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onSelect(this);
            }

            public void recycle() {
                Log.d("CardViewHolder", "Card recycled " + data.getDateString());

                if (data != null) {
                    data.setLoadingThumbnailListener(null);
                    data.setLoadingListener(null);
                }
            }

            /**
             * Has two modes. A complete edition shows its thumbnail at full opacity with the open
             * label. An incomplete one shows a dimmed empty image and the page percentage, and
             * registers listeners for the thumbnail and page downloads. Those listeners replace
             * any earlier ones on the entry, and each posts to the UI thread only while the
             * fragment is added.
             */
            public void update(final NewsData data) {

                // Named reference to the holder for the anonymous listeners and runnables below,
                // where this means the inner object.
                CardAdapter.CardViewHolder holder = this;
                this.data = data;

                dateText.setText(data.getDateString());
                Log.d("CardViewHolder", "Card updated " + data.getDateString());

                if (this.data.hasAllPages()) {
                    ImagesUtils.setAlpha(imageView, 1f);
                    progressText.setVisibility(View.GONE);
                    openText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(data.getThumbImageURL().toString(), imageView, RPApplication.getAppDisplayOptions());
                } else {
                    imageView.setImageBitmap(null);
                    ImagesUtils.setAlpha(imageView, 0.4f);
                    progressText.setVisibility(View.VISIBLE);
                    openText.setVisibility(View.GONE);

                    if (this.data.numberOfTotalPages > 0) {
                        // Fraction of pages already on disk, the scale the download reports in:
                        // for example 3 of 12 pages gives 0.25 and is shown as "25%". The guard
                        // keeps a zero page total from dividing to Infinity or NaN.
                        progress = ((float) data.numberOfAvailablePages) / (data.numberOfTotalPages);
                    } else {
                        progress = 0;
                    }

                    // The cast truncates, so for example 11 of 12 pages (0.9166) shows as "91%".
                    progressText.setText((int) (progress * 100) + "%");

                    // The thumbnail listener drives the progress bar and, once the thumbnail has
                    // been downloaded, displays it.
                    this.data.setLoadingThumbnailListener(new NewsData.NewsDataLoadingListener() {
                        @Override
                        public void onLoadingStarted(final NewsData data) {
                            // Updates are dropped while the fragment isn't added, and an
                            // IllegalStateException on this path is swallowed, so a late callback
                            // doesn't crash.
                            try {
                                if (isAdded()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (holder.progressBar != null) {
                                                holder.progressBar.setProgress(0);
                                                holder.progressBar.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                }
                            } catch (IllegalStateException e) {
                            }
                        }

                        @Override
                        public void onProgressUpdate(final NewsData data, final float progress) {
                            try {
                                if (isAdded()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The bar's scale here is 0 to 100, so for example
                                            // 0.42 becomes 42.
                                            holder.progressBar.setProgress((int) (progress * 100));
                                        }
                                    });
                                }
                            } catch (IllegalStateException e) {
                            }
                        }

                        @Override
                        public void onLoadingComplete(final NewsData data) {
                            try {
                                if (isAdded()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (holder.progressBar != null) {
                                                holder.progressBar.setVisibility(View.GONE);
                                            }
                                            if (holder.imageView != null) {
                                                // Loads the thumbnail through the image loader with
                                                // the app's display options, and invalidates the
                                                // view when the bitmap arrives so that it redraws.
                                                ImageLoader.getInstance().displayImage(data.getThumbImageURL().toString(), holder.imageView, RPApplication.getAppDisplayOptions(), new SimpleImageLoadingListener() {
                                                    @Override
                                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                        view.invalidate();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            } catch (IllegalStateException e) {
                            }
                        }

                        @Override
                        public void onLoadingFailed(NewsData data, FailReason failReason) {
                            // The failure deleted the edition's files and reset its page count.
                            NewsDataManager.save(dataList);
                            try {
                                if (isAdded()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (holder.progressBar != null) {
                                                holder.progressBar.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }
                            } catch (IllegalStateException e) {
                            }
                        }
                    });


                    // The page listener updates the percentage, switches the card to its complete
                    // look, saves the list and reports the finished download to analytics. On a
                    // failure that carries a message, it shows the error and deletes the entry
                    // when the user presses OK.
                    this.data.setLoadingListener(new NewsData.NewsDataLoadingListener() {
                        @Override
                        public void onLoadingStarted(NewsData data) {
                        }

                        @Override
                        public void onProgressUpdate(final NewsData data, final float progress) {
                            try {
                                if (isAdded()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only forward progress is shown; for example, a late
                                            // 0.30 that arrives after 0.40 is ignored.
                                            if (holder.progress < progress) {

                                                holder.progress = progress;
                                                holder.progressText.setText(String.format("%d", (int) (progress * 100)) + "%");
                                            }
                                        }
                                    });
                                }
                            } catch (IllegalStateException e) {
                            }
                        }

                        @Override
                        public void onLoadingComplete(NewsData data) {
                            try {
                                if (isAdded()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImagesUtils.setAlpha(holder.imageView, 1f);
                                            holder.progressText.setVisibility(View.GONE);
                                            holder.openText.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            } catch (IllegalStateException e) {
                            }

                            // Runs whether or not the fragment is added, so the completed state is
                            // saved even when no card is visible.
                            NewsDataManager.save(dataList);

                            //Send action to analytics
                            AnalyticsUtils.sendEvent(AnalyticsUtils.event_category_news, AnalyticsUtils.event_action_news_download_completed, data.getDateString(), 0, getTrackScreenName());
                        }

                        @Override
                        public void onLoadingFailed(final NewsData data, final FailReason failReason) {
                            // The failure deleted the edition's files and reset its page count.
                            NewsDataManager.save(dataList);
                            // A failure without a cause message shows no dialog and leaves the
                            // entry in the list.
                            if (failReason.getCause() != null && failReason.getCause().getMessage() != null) {
                                if (isAdded()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setTitle(getString(R.string.error))
                                                    .setMessage(failReason.getCause().getMessage());
                                            builder.setCancelable(true);
                                            builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Confirming the error removes the failed edition
                                                    // from the list and from disk.
                                                    deleteItem(getActivity(), data);
                                                    dialog.dismiss();
                                                }
                                            });
                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }

            /**
             * Long-press menu with a single remove item. Returning false lets the menu's normal
             * handling continue after the listener runs.
             */
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle("Opções");
                CardViewHolder holder = this;
                menu.add(Menu.NONE, v.getId(), 0, "Remover").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (mListener != null) mListener.onRemove(holder);
                        return false;
                    }
                });
            }
        }
    }
}
