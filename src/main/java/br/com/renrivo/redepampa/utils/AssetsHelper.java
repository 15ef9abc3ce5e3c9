package br.com.renrivo.redepampa.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import br.com.renrivo.redepampa.RPApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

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
            InputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count == -1) break;
                read += count;
            }
            in.close();
            return new String(data, 0, read, "UTF-8").split(";");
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
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) builder.append(";");
            builder.append(values[i]);
        }
        try {
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(RPApplication.getAppContext().getFilesDir(), path), !overwrite), "UTF-8");
            writer.append(builder);
            writer.close();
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
        Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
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
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(destination);
        try {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
