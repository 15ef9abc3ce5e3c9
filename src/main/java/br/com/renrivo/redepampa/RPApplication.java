/*
 * Sets up process-wide services once when the application starts and exposes them through static
 * getters. These cover the application context, Universal Image Loader's default display options
 * and configuration, Fresco, a connectivity receiver and a lazily created analytics tracker. The
 * static fields are filled in onCreate, so the getters return null before it runs. Display options
 * are built first because the loader configuration reads them through getAppDisplayOptions.
 */
package br.com.renrivo.redepampa;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import br.com.renrivo.redepampa.model.CustomImageDiskCache;
import br.com.renrivo.redepampa.receivers.NetworkStateReceiver;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.concurrent.Executors;

public class RPApplication extends Application {
    /**
     * Application context, which lives as long as the process, so holding it statically does not
     * keep an activity alive.
     */
    private static Context context;
    private static DisplayImageOptions displayImageOptions;
    private static ImageLoaderConfiguration imageLoaderConfiguration;
    private static NetworkStateReceiver networkReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // Create default options which will be used for every
        //  displayImage(...) call if no options will be passed to this method
        displayImageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.NONE_SAFE)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Loads images from the network and disk on one thread, while already-cached images run on
        // a separate cached thread pool. Weakly referenced bitmaps in memory let the collector
        // reclaim them under pressure.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .diskCache(new CustomImageDiskCache())
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(1)
                .taskExecutorForCachedImages(Executors.newCachedThreadPool())
                .defaultDisplayImageOptions(getAppDisplayOptions());

        imageLoaderConfiguration = builder.build();
        // Must run before any displayImage call, such as the one in the news pager adapter.
        ImageLoader.getInstance().init(getAppImageLoaderConfiguration());

        Fresco.initialize(context);

        // Monitor connection state on application life
        networkReceiver = new NetworkStateReceiver();
        // Registered on the application, so it keeps listening for connectivity changes for as
        // long as the process runs.
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    public static NetworkStateReceiver getNetworkReceiver() {
        return networkReceiver;
    }

    public static DisplayImageOptions getAppDisplayOptions() {
        return displayImageOptions;
    }

    public static ImageLoaderConfiguration getAppImageLoaderConfiguration() {
        return imageLoaderConfiguration;
    }

    public static Context getAppContext() {
        return context;
    }

    private static Tracker mTracker = null;

    /**
     * Synchronized so that concurrent first calls create only one tracker. The tracker ends a
     * session after 300 seconds of inactivity.
     */
    synchronized public static Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getAppContext());
            mTracker = analytics.newTracker(getAppContext().getString(R.string.ga_trackingId));
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableExceptionReporting(true);
            mTracker.setSessionTimeout(300L);
        }
        return mTracker;
    }
}
