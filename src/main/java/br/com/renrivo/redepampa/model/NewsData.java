package br.com.renrivo.redepampa.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import br.com.renrivo.redepampa.R;
import br.com.renrivo.redepampa.RPApplication;
import br.com.renrivo.redepampa.utils.NetworkUtils;

import com.google.gson.annotations.Expose;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Class that represents to News Entities
 */
public class NewsData implements android.os.Parcelable, Comparable<NewsData> {

    /**
     * Rebuilds an instance in the same field order that writeToParcel uses.
     */
    public static final android.os.Parcelable.Creator<NewsData> CREATOR = new android.os.Parcelable.Creator<NewsData>() {
        public NewsData createFromParcel(Parcel in) {
            return new NewsData(in);
        }

        public NewsData[] newArray(int size) {
            return new NewsData[size];
        }
    };

    @Expose
    private GregorianCalendar mDate;
    @Expose
    private Integer mDateNumber;// this is to quick compare using sortable numbers
    @Expose
    private String mDateString;// this is to show the date to user
    @Expose
    private URL   mUrlBase;// base url to download files
    @Expose
    public Integer numberOfTotalPages;
    @Expose
    public Integer numberOfAvailablePages;
    @Expose
    private Integer mLastOpenedPage;

    /**
     * These are lazily computed results. Each "Cached" flag says whether its "Result" value is
     * valid.
     */
    private boolean existsCached = false;
    private boolean existsCachedResult = false;
    private boolean hasAvailableSpaceCached = false;
    private boolean hasAvailableSpaceCachedResult = false;

    private ArrayList<NonViewAware> downloadViewAware;
    private NewsDataLoadingListener mLoadingListener = null;
    private NewsDataLoadingListener mLoadingThumbnailListener = null;
    private boolean mIsDownloadingData;

    /**
     * This no-argument constructor is what Gson calls, so the state that is not exposed is
     * initialised here. The page counters stay null until the JSON fills them.
     */
    public NewsData() {
        super();
        downloadViewAware = new ArrayList<>();
        existsCached = false;
        existsCachedResult = false;
        hasAvailableSpaceCached = false;
        hasAvailableSpaceCachedResult = false;
        mLoadingListener = null;
        mLoadingThumbnailListener = null;
        mIsDownloadingData = false;
    }

    /**
     * A simple constructor, to create News data using only a calendar day, month and year
     * @param day Day Number
     * @param month Month Number
     * @param year Year Number
     */
    public NewsData(int day, int month, int year) {
        super();
        numberOfTotalPages = 0;
        numberOfAvailablePages = 0;
        mIsDownloadingData = false;
        // The month is 0-based, as in GregorianCalendar. setDate also derives the date number, the
        // display string and the base URL.
        setDate(new GregorianCalendar(year, month, day));
        downloadViewAware = new ArrayList<>();
        mLastOpenedPage = 0;
    }

    /**
     * Compares this instance with the specified object and indicates if it is
     * equal to the specified object. The object must be an instance of
     * NewsData and have the same representative number.
     * @param o the object to compare this calendar with.
     * @return {@code true} if the specified object is equal to this
     *         {@code NewsData}, {@code false} otherwise.
     */
    @Override
    public boolean equals(Object o) {
        // Equality depends only on the date number, so two entries for the same day are equal even
        // with different page counts.
        return ((o instanceof NewsData) && (compareTo((NewsData) o) == 0));
    }

    /**
     * Consistent with equals: the date number alone.
     */
    @Override
    public int hashCode() {
        return mDateNumber.hashCode();
    }

    /**
     * Compares the specified object to this NewsData and indicates if this NewsData is less than, equal
     * to or greater than the specified NewsData.
     * @param another NewsData object to compare with
     * @return {@code -1} if this date is earlier, {@code 0} if the dates are equal, {@code 1} otherwise
     */
    @Override
    public int compareTo(@NonNull NewsData another) {
        // Both instances must have a date set, because a null mDateNumber fails on unboxing.
        return this.mDateNumber < another.mDateNumber ? -1 : this.mDateNumber.equals(another.mDateNumber) ? 0 : 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is day, month, year, which matches the argument order of the three-int
        // constructor used in NewsData(Parcel).
        dest.writeInt(mDate.get(Calendar.DATE));
        dest.writeInt(mDate.get(Calendar.MONTH));
        dest.writeInt(mDate.get(Calendar.YEAR));
        dest.writeInt(numberOfAvailablePages);
        dest.writeInt(numberOfTotalPages);
        dest.writeInt(getLastOpenedPage());
    }

    private NewsData(Parcel in) {
        // Java evaluates the arguments left to right, so they read day, month and year in the
        // order they were written. The counters zeroed by that constructor are then overwritten.
        this(in.readInt(), in.readInt(), in.readInt());
        numberOfAvailablePages = in.readInt();
        numberOfTotalPages = in.readInt();
        mLastOpenedPage = in.readInt();
    }

    /**
     * Get the 0-based number of the last page that the user read.
     * @return The 0-based number of the last page read.
     */
    public Integer getLastOpenedPage() {
        return mLastOpenedPage != null ? mLastOpenedPage : 0;
    }

    /**
     * Registers the last page opened by the user.
     * @param pageNumber The 0-based number of the last page that the user read.
     */
    public void setLastOpenedPage(int pageNumber) {
        mLastOpenedPage = pageNumber;
    }

    /**
     * In case of background download in progress, you can set a listener {@link NewsDataLoadingListener} to be notified.
     * @param listener to attach
     */
    public void setLoadingListener(NewsDataLoadingListener listener) {
        this.mLoadingListener = listener;
        // everything is already downloaded: notify without counting another page
        if (hasAllPages() && listener != null) {
            listener.onProgressUpdate(this, 1.0f);
            listener.onLoadingComplete(this);
        }
    }

    public void setLoadingThumbnailListener(NewsDataLoadingListener loadingThumbnailListener) {
        mLoadingThumbnailListener = loadingThumbnailListener;
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The thumbnail is looked up by its dated address even for today's edition, because
        // downloads always store it under that key.
        File imageFile = imageLoader.getDiskCache().get(getThumbImageURL().toString());
        if (imageFile.exists()) {
            // With the thumbnail flag set, the page counter is not incremented.
            fallDownloadCompleted(this, true);
        }
    }

    /**
     * Checks if the first page of this News was downloaded.
     * @return {@code true} if the page was found, {@code false} otherwise.
     */
    public boolean canOpen() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        File imageFile = imageLoader.getDiskCache().get(getThumbImageURL().toString());
        return imageFile.exists();
    }

    /**
     * Checks if this News is associated with current date.
     * @return {@code true} if the date is now, {@code false} otherwise.
     */
    public boolean isToday() {
        // Returns true when no date is set.
        boolean ret = true;
        if (mDate != null) {
            GregorianCalendar calendar = new GregorianCalendar();
            // Both hour fields are zeroed to get local midnight. compareTo compares instants, so
            // mDate must also be a midnight built from year, month and day in the same time zone.
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            ret = calendar.compareTo(mDate) == 0;
        }
        return ret;
    }

    // this will check by the test of only one page if the user has space to store all pages
    private boolean checkAvailableSpaceForPages(URL onePageUrl) {
        // The result stays cached until deleteFilesFromDisk clears the flag.
        if (!hasAvailableSpaceCached) {
            if (hasAllPages()) {
                hasAvailableSpaceCachedResult = true;
            } else {
                int length = NetworkUtils.getContentLength(onePageUrl);
                long availableSpace = CustomImageDiskCache.getAvailableSpace();
                // If the size or free space is unknown, there is assumed to be room and the
                // download goes ahead.
                if (length == -1 || availableSpace == -1) {
                    // error
                    hasAvailableSpaceCachedResult = true;
                } else {
                    // This assumes every missing page is the same size as page 1. For example,
                    // 500,000 bytes × (24 − 4) pages needs 10,000,000 bytes.
                    long requiredSpace = length * (numberOfTotalPages - numberOfAvailablePages);
                    Log.i("NewsData", "Date " + mDateString + " required space " + requiredSpace + " available space " + availableSpace);

                    hasAvailableSpaceCachedResult = availableSpace > requiredSpace;
                }
            }

            hasAvailableSpaceCached = true;
        }

        return hasAvailableSpaceCachedResult;
    }

    /**
     * Check if the news exists at the server
     * @return {@code true} if the news exists, or {@code false} otherwise
     */
    public boolean exists() {
        if (!existsCached) {
            // Checks page 1 at the address that applies today. The answer is kept for the life of
            // this instance.
            existsCachedResult = NetworkUtils.urlExists(getDownloadURL(1, false, false));
            existsCached = true;
        }
        return existsCachedResult;
    }

    /**
     * This method starts the download for def date. Call it to start OR resume the download.<br />
     * To keep track of the {@link #numberOfAvailablePages}, please set the listener {@link #setLoadingListener(NewsDataLoadingListener)}
     */
    public void resumeDownload() {
        // if there's someone downloading, leave now
        if (!mIsDownloadingData && NetworkUtils.isNetworkAvailable(RPApplication.getAppContext())) {
            // recalcule total number of pages;
            numberOfTotalPages = retrieveNumberOfTotalPages();
            // Handles from earlier runs are dropped so that stopDownloading only cancels this
            // run's tasks.
            downloadViewAware.clear();
            if (!checkAvailableSpaceForPages(getDownloadURL(1, false, false))) {
                fallDownloadFail(this, new FailReason(FailReason.FailType.OUT_OF_MEMORY, new Throwable(RPApplication.getAppContext().getString(R.string.disk_space_insuficient))), false);
            } else {
                // The flag is set before any task starts, so repeated calls return early.
                mIsDownloadingData = true;
                try {
                    // The thumbnail is fetched from the address that applies today but stored
                    // under its dated address.
                    URL uniqueURL = getDownloadURL(1, true, true);
                    URL downloadURL =  getDownloadURL(1, true, false);
                    downloadFile(downloadURL, uniqueURL, true);
                    // Resumes after the pages already counted, on the assumption that pages
                    // 1..numberOfAvailablePages are already on disk.
                    for (int pageNumber = numberOfAvailablePages + 1; pageNumber <= numberOfTotalPages; ++pageNumber) {
                        uniqueURL = getDownloadURL(pageNumber, false, true);
                        downloadURL =  getDownloadURL(pageNumber, false, false);
                        downloadFile(downloadURL, uniqueURL, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fallDownloadFail(this, new FailReason(FailReason.FailType.UNKNOWN, new Throwable()), false);
                }
            }
        }
    }

    /**
     * Attempts to stop a running download task
     */
    public void stopDownloading() {
        // The flag is cleared first because deleteFilesFromDisk calls stopDownloading again while
        // it is set. Without this the two would recurse.
        mIsDownloadingData = false;
        ImageLoader il = ImageLoader.getInstance();
        for (NonViewAware nva : downloadViewAware) {
            il.cancelDisplayTask(nva);
        }

        // Stopping also deletes the thumbnail and every stored page.
        deleteFilesFromDisk();
    }

    // private methods

    /**
     * A computational time consumer task for retrieve the number of pages
     * @return total number of pages
     */
    private int retrieveNumberOfTotalPages() {
        int totalNumber;
        // Once a total is known, it is never probed again.
        if (numberOfTotalPages > 0) {
            totalNumber = numberOfTotalPages;
        } else {
            // Probing starts at page 20 and walks up while pages exist. If pages 1..24 exist, the
            // loop stops at 25 and the total is 24.
            int MINIMUM_CONSTANT = 20;
            int pageNumber = MINIMUM_CONSTANT;
            for (; NetworkUtils.urlExists(getDownloadURL(pageNumber, false, false)); ++pageNumber) {
                Log.d("NewsData", String.format("Page %d exists", pageNumber));
            }
            // Page 20 is missing, so walk down to the highest page that exists. If pages 1..12
            // exist, this stops at 12 and the total is 12. If none exist, it stops at 0 and the
            // total is 0.
            if (pageNumber == MINIMUM_CONSTANT) {
                for (--pageNumber; pageNumber > 0 && !NetworkUtils.urlExists(getDownloadURL(pageNumber, false, false)); --pageNumber) {
                    Log.d("NewsData", String.format("Page %d exists", pageNumber));
                }
                pageNumber += 1;
            }
            totalNumber = pageNumber - 1;
        }
        return totalNumber;
    }

    public boolean hasAllPages() {
        // A total of zero never counts as complete.
        return !numberOfTotalPages.equals(0) && numberOfAvailablePages.equals(numberOfTotalPages);
    }

    public boolean isDownloading() {
        return mIsDownloadingData;
    }

    /**
     * Deletes all pages stored on disk
     */
    public void deleteFilesFromDisk() {
        if (isDownloading()) {
            stopDownloading();
        }
        hasAvailableSpaceCached = false;
        // Files are deleted by their dated keys, the same keys the downloads save under. Pages
        // finish out of order, so every page of the edition is looked for.
        deleteImageFile(getDownloadURL(1, true, true).toString());
        for (int i = 1; i <= numberOfTotalPages; ++i) {
            deleteImageFile(getDownloadURL(i, false, true).toString());
        }
        // No page is on disk any more, so a resume starts again from page 1.
        numberOfAvailablePages = 0;
    }

    /**
     * Return the URI path for storage of the pages downloaded at internal cache
     * @return a list of the URI for the pages
     */
    public String[] getPagesPaths() {
        // Returns the dated keys of pages 1..numberOfAvailablePages, in page order.
        String[] returnPaths = new String[numberOfAvailablePages];
        for (int i = 0; i < numberOfAvailablePages; ++i) {
            returnPaths[i] = getDownloadURL(i + 1, false, true).toString();
        }
        return returnPaths;
    }

    /**
     * Gets the download/cache url of a page
     * @param pageNumber Page Number
     * @param isThumbnail {@code true} if the {@link URL} returned is of the Thumbnail resource, or {@code false} if it is a page
     * @param ignoreIsTodayUrlChanges {@code true} to ignore the fact that the news of the current day is at a different internet address
     * @return The {@link URL} of the page
     */
    public URL getDownloadURL(int pageNumber, boolean isThumbnail, boolean ignoreIsTodayUrlChanges) {
        URL url = null;
        try {
            // Today's edition is fetched from a fixed address. Other dates, or callers that ignore
            // today, use addresses relative to mUrlBase.
            if (!ignoreIsTodayUrlChanges && isToday()) {
                url = isThumbnail ? new URL("http://online.newspaper.example/jornal/completa/content/thumbs/1.jpg") :
                        new URL(String.format("http://online.newspaper.example/jornal/completa/content/pages/%d.jpg", pageNumber));
            } else {
                // mUrlBase ends with "/", so "pages/3.jpg" resolves under content/. With no date
                // set, mUrlBase is null, the relative form throws, and null is returned.
                url = isThumbnail ? new URL(mUrlBase, "thumbs/1.jpg") : new URL(mUrlBase, String.format("pages/%d.jpg", pageNumber));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    public URL getThumbImageURL() {
        return getDownloadURL(1, true, true);
    }

    public String getDateString() {
        return mDateString;
    }

    public Integer getDateNumber() {
        return mDateNumber;
    }

    public void setDate(GregorianCalendar date) {
        mDate = date;
        if (mDate == null) {
            mDateNumber = null;
            mDateString = null;
            mUrlBase = null;
        } else {
            // Calendar months are 0-based, hence +1. For 2 March 2015 this gives "02/03/2015" and
            // the number 20150302, which sorts by date.
            mDateString = String.format("%02d/%02d/%04d", date.get(Calendar.DATE), date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR));
            mDateNumber = Integer.parseInt(String.format("%04d%02d%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DATE)));
            try {
                mUrlBase = new URL(String.format("http://online.newspaper.example/edicoesanteriores/%s/completa/content/", mDateNumber));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * downloadURL is where the image is fetched from. destinationURL is the key it is saved under
     * in the disk cache.
     */
    private void downloadFile(final URL downloadURL, final URL destinationURL, final boolean isThumbnail) {
        final ImageLoader il = ImageLoader.getInstance();
        File imageFile = il.getDiskCache().get(destinationURL.toString());
        // A file already on disk counts as a completed download, so a resume still advances the
        // page counter.
        if (imageFile.exists()) {
            Log.d("NewsData", "Imagem" + destinationURL.toString() + "já esta disponível localmente");
            fallDownloadCompleted(this, isThumbnail);
        } else {
            DisplayMetrics displayMetrics = RPApplication.getAppContext().getResources().getDisplayMetrics();
            ImageSize maxImSize = new ImageSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
            // The image loads without a view. The handle is kept so stopDownloading can cancel the
            // task.
            NonViewAware nva = new NonViewAware(maxImSize, ViewScaleType.CROP);
            downloadViewAware.add(nva);
            final NewsData data = this;
            il.displayImage(downloadURL.toString(), nva, RPApplication.getAppDisplayOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    NewsDataLoadingListener listener = isThumbnail ? mLoadingThumbnailListener : mLoadingListener;
                    if( listener != null) {
                        listener.onLoadingStarted(data);
                    }
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    fallDownloadFail(data, failReason, isThumbnail);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        // The image is re-saved under the dated key. For today's edition, the copy
                        // cached under the fetch address is then removed, leaving only the dated
                        // one.
                        il.getDiskCache().save(destinationURL.toString(), loadedImage);
                        if (isToday()) {
                            deleteImageFile(imageUri);
                        }
                    } catch (IOException e) {
                        // If saving fails, the copy under the fetch key is removed too before
                        // reporting the failure.
                        deleteImageFile(imageUri);
                        fallDownloadFail(data, new FailReason(FailReason.FailType.IO_ERROR, new Throwable()), isThumbnail);
                        return;
                    }
                    fallDownloadCompleted(data, isThumbnail);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    float progress = 0;
                    // Overall progress is the finished pages plus a fraction of the current one.
                    // With 4 of 20 done and page 5 half loaded: 4/20 + 0.5/20 = 0.225.
                    if (total > 0 && numberOfTotalPages > 0) {
                        if (!isThumbnail) {
                            progress = (float)numberOfAvailablePages / numberOfTotalPages;
                            progress += ((float)current / total) / numberOfTotalPages;
                        } else {
                            progress = (float)current / total;
                        }
                    }
                    NewsDataLoadingListener listener = isThumbnail ? mLoadingThumbnailListener : mLoadingListener;
                    if (listener != null) {
                        listener.onProgressUpdate(data, progress);
                    }
                }
            });
        }
    }

    private boolean deleteImageFile(String imageUri) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        File imageFile = imageLoader.getDiskCache().get(imageUri);
        return imageFile.exists() && imageFile.delete();
    }

    private void fallDownloadFail(final NewsData self, FailReason failReason, boolean isThumbnail) {
        NewsDataLoadingListener listener = isThumbnail ? mLoadingThumbnailListener : mLoadingListener;
        Log.d("NewsData", "fallDownloadFail with failReason " + failReason);
        // Any single failure stops every task and deletes all stored files.
        self.stopDownloading();
        if (listener != null) {
            listener.onLoadingFailed(self, failReason);
        }
    }

    private synchronized void fallDownloadCompleted(final NewsData self, boolean isThumbnail) {
        Log.d("NewsData", "fallDownloadCompleted with " + self.getDateString() + " isThumbnail? " + isThumbnail);
        NewsDataLoadingListener listener = isThumbnail ? mLoadingThumbnailListener : mLoadingListener;
        if (!isThumbnail) {
            // The counter is raised before progress is reported. With 5 of 20 pages done, progress
            // is 0.25.
            ++self.numberOfAvailablePages;
        }
        // The download ends once every page and the thumbnail are on disk.
        if (hasAllPages() && canOpen()) {
            mIsDownloadingData = false;
        }
        if (listener != null) {
            if (!isThumbnail) {
                listener.onProgressUpdate(self, (float)numberOfAvailablePages / numberOfTotalPages);
                if (hasAllPages()) {
                    listener.onLoadingComplete(self);
                }
            } else {
                listener.onLoadingComplete(self);
            }
        }
    }

    public interface NewsDataLoadingListener {
        void onLoadingStarted(NewsData data);
        void onLoadingFailed(NewsData data, FailReason failReason);
        void onLoadingComplete(NewsData data);
        void onProgressUpdate(NewsData data, float progress);
    }
}
