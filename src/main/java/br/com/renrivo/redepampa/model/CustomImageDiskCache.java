/*
 * Supplies the image loader's disk cache, with files kept in a "News" folder. That folder sits in
 * external storage when it is mounted and writable, and in the app's internal files directory
 * otherwise. Each cached file is named after the image URL's path segments, with some segments
 * dropped and the extension removed; the URI's hash code is the fallback name. The constructor
 * resolves both directories once from the application context, and getAvailableSpace measures free
 * space at the same preferred directory.
 */
package br.com.renrivo.redepampa.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.URLUtil;

import br.com.renrivo.redepampa.RPApplication;

import com.google.common.io.Files;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class CustomImageDiskCache extends com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache {
    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    private static final String CUSTOM_IMAGE_CACHE_DIR = "News";

    public CustomImageDiskCache() {
        // The first directory is the main cache directory and may be external. The second is
        // always internal and serves as the reserve directory.
        super(getCacheDirectory(RPApplication.getAppContext(), true), getCacheDirectory(RPApplication.getAppContext(), false), getFileNameGenerator());
    }

    private static com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator getFileNameGenerator() {
        return new com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator() {
            @Override
            public String generate(String imageUri) {
                String filename = null;
                try {
                    if (URLUtil.isValidUrl(imageUri)) {
                        Uri uri = Uri.parse(imageUri);

                        ArrayList<String> segments = new ArrayList(uri.getPathSegments());
                        for (Iterator<String> it = segments.iterator(); it.hasNext();) {
                            String elem = it.next();
                            // Any segment containing one of these substrings is dropped. For
                            // example, path segments
                            // edicoesanteriores/20150101/completa/content/pages/3.jpg leave
                            // 20150101, pages and 3.jpg, which join to "20150101pages3.jpg" and
                            // become "20150101pages3".
                            if (elem.contains("osul") || elem.contains("edicoesanteriores") || elem.contains("content") || elem.contains("completa")) {
                                it.remove();
                            }

                        }

                        filename = "";
                        for (String s : segments) {
                            filename += s;
                        }

                        filename = Files.getNameWithoutExtension(filename);
                    }
                } catch (Exception e) {
                    // An invalid URL or any parsing error leaves the name null, so the hash-code
                    // name below is used.
                    filename = null;
                }

                if (filename == null) {
                    // The hash may be negative, giving a name such as "-12345".
                    filename = String.valueOf(imageUri.hashCode());
                }
                return filename;
            }
        };
    }

    /**
     * Returns the cache directory to save the Images
     * @param context required to determine cache directory
     * @param preferExternal indicates if External Storage (SD Card) should be used for storage. Please consider that this may fail.
     * @return {@link File} indicating the cache directory.
     */
    private static File getCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;
        // An empty state never equals MEDIA_MOUNTED, so a NullPointerException from the query
        // falls through to internal storage.
        String externalStorageState = "";
        try {
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            // Do nothing
        }
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(externalStorageState) && hasExternalStoragePermission(context)) {
            appCacheDir = context.getExternalFilesDir(CUSTOM_IMAGE_CACHE_DIR);
        }
        // Reached when external storage is not preferred or not usable, or when
        // getExternalFilesDir returns null.
        if (appCacheDir == null) {
            appCacheDir = new File(context.getFilesDir().getPath(), CUSTOM_IMAGE_CACHE_DIR);
        }
        return appCacheDir;
    }

    private static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    public static long getAvailableSpace() {
        StatFs statFs = new StatFs(getCacheDirectory(RPApplication.getAppContext(), true).getAbsolutePath());
        // Before API 18 the block count and size are ints. The cast to long comes before the
        // multiply so the product cannot overflow int.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? (statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong()) : ((long)statFs.getAvailableBlocks() * statFs.getBlockSize());
    }

}
