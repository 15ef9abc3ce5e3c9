package br.com.renrivo.redepampa.model;

import br.com.renrivo.redepampa.RPApplication;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NewsDataManager {

    static final String FILE_PATH = "offlineNewsData.json";

    static List<NewsData> cachedList = null;
    static Gson gson = new GsonBuilder().setVersion(1.0).excludeFieldsWithoutExposeAnnotation().create();
    /**
     * Saves a list of {@link NewsData} to the internal cache.
     * Please consider that it is an's overwriting operation, so be sure of what you doing and never call in a UI thread.
     * @param dataList The new list to overwrite
     */
    public static boolean save(List<NewsData> dataList) {
        boolean ret = false;
        File appDirectory = RPApplication.getAppContext().getFilesDir();
        File myFile = new File(appDirectory, FILE_PATH);

        try {
            List<NewsData> orderedList = new ArrayList<>(dataList);
            // Sorting ascending by date and then reversing puts the newest first, so 20150302
            // comes before 20150301.
            Collections.sort(orderedList);
            Collections.reverse(orderedList);

            FileOutputStream fOut = new FileOutputStream(myFile, false);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            // The cache is replaced before the write, so restore returns this list even if writing
            // fails.
            cachedList = orderedList;
            try {
                gson.toJson(orderedList, myOutWriter);
            } finally {
                // close noise
                myOutWriter.close();
                fOut.close();
            }
            ret = true;
        } catch (IOException | JsonIOException e) {
            // Gson reports a failed write as its unchecked JsonIOException.
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Restores a list of saved JSONObject from file.
     * Considers that it restore operation was done just once per application life.
     * <em>You musn't call this method in UI thread</em>, to avoid slowing the application reponse time.
     * @return non-null list, even if there isn't one in the restore information. The most recent news come first in the list
     */
    public static List<NewsData> restore() {
        if (cachedList == null) {
            List<NewsData> returnList;
            try  {
                File appDirectory = RPApplication.getAppContext().getFilesDir();
                File myFile = new File(appDirectory, FILE_PATH);

                // An empty file makes fromJson return null, which is handled below. A missing,
                // unreadable or damaged file gives an empty list.
                NewsData[] restoredData;
                FileReader reader = new FileReader(myFile);
                try {
                    restoredData = gson.fromJson(reader, NewsData[].class);
                } finally {
                    reader.close();
                }
                if (restoredData == null) {
                    returnList = new ArrayList<>();
                } else {
                    returnList = new ArrayList<>(Arrays.asList(restoredData));
                }
            } catch (IOException | JsonParseException e) {
                returnList = new ArrayList<>();
            }
            // Later calls return this same list object, so changes made to it by callers are
            // shared.
            cachedList = returnList;
        }
        return cachedList;
    }
}
