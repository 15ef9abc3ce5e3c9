package br.com.renrivo.redepampa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import br.com.renrivo.redepampa.RPApplication;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

/**
 * Access to the configuration files that UpdaterService keeps under the application's files folder
 * (e.g. "/resources/radios"). Each file holds ';'-separated values.
 */
public class AssetsHelper {

    /**
     * Returns the ';'-separated values of the configuration file at path, or null when there is no
     * such file or it can't be read.
     */
    public static String[] getConfigurationValues(String path) {
        File file = new File(RPApplication.getAppContext().getFilesDir(), path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.asCharSource(file, Charsets.UTF_8).read().split(";");
        } catch (IOException e) {
            Log.e("AssetsHelper", "Unable to read " + path, e);
            return null;
        }
    }

    /**
     * Same as {@link #getConfigurationValues(String)}, with defaultValues when there is no file.
     */
    public static String[] getConfigurationValues(String path, String[] defaultValues) {
        String[] values = getConfigurationValues(path);
        return values != null ? values : defaultValues;
    }

    /**
     * Writes values, ';'-separated, to the configuration file at path. It replaces the file when
     * overwrite is true and appends to it otherwise.
     */
    public static boolean setConfigurationValues(String path, String[] values, boolean overwrite) {
        File file = new File(RPApplication.getAppContext().getFilesDir(), path);
        try {
            Files.asCharSink(file, Charsets.UTF_8, overwrite ? new FileWriteMode[0] : new FileWriteMode[]{FileWriteMode.APPEND}).write(Joiner.on(';').join(values));
            return true;
        } catch (IOException e) {
            Log.e("AssetsHelper", "Unable to write " + path, e);
            return false;
        }
    }

    /**
     * Loads the image file at path, or returns null when it can't be decoded.
     */
    public static Drawable getDrawable(Context context, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    /**
     * Deletes a file or a folder with everything below it.
     */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }

    public static void copyFile(File source, File destination) throws IOException {
        Files.copy(source, destination);
    }
}
