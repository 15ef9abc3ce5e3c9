package br.com.renrivo.redepampa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

/**
 * Provide network related utilities.
 */
public class NetworkUtils {

    /**
     * Simple static method to check from outside if a URL's valid.
     * The check runs on a background task and this call waits for its result.
     */
    public static boolean urlExists (URL url) {
        // A null URL, an interrupted wait or a failed task all give false.
        boolean exists = false;

        try {
            // get() blocks the calling thread until the HEAD request finishes.
            exists = (url == null) ? false : new CheckConnection().execute(url).get();
        } catch (InterruptedException e) {
            // do nothing
        } catch (ExecutionException e) {
            // do nothing
        }

        return exists;
    }

    /**
     * Returns the total size of a file to be downloaded,
     * denoted by <code>fileUrl</code>. In case of any IOException, return -1.
     *
     * @param fileUrl URL containing the resource which size we want to know
     * @return integer <code>-1</code> if invalid or length of the resource
     */
    public static int getContentLength (URL fileUrl) {

        int contentLength = -1;

        try {

            // fileUrl must not be null; only IOException is caught.
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
            conn.connect();
            // -1 also comes back when the server sends no length or the length exceeds
            // Integer.MAX_VALUE.
            contentLength = conn.getContentLength();
            // Only the headers are needed, so the connection is released at once.
            conn.disconnect();

        } catch (IOException e) {
            // do nothing
        }

        return contentLength;
    }

    /**
     * Check if there is any connectivity
     *
     * @param context Provides a context
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network still connecting counts as available.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Simply check if there is a valid HTTP 200 response from the server
     */
    private static class CheckConnection extends AsyncTask<URL, Void, Boolean> {

        @Override
        protected Boolean doInBackground(URL...params) {

            // Called with no URL, the result stays false.
            Boolean running = false;

            // Any URL received??
            if (params.length > 0) {

                try {

                    // This is a static switch for every HttpURLConnection in the process; here a
                    // 3xx reply is not HTTP 200.
                    HttpURLConnection.setFollowRedirects(false);
                    HttpURLConnection con =  (HttpURLConnection) params[0].openConnection();
                    // HEAD asks for headers only, so the body is never downloaded.
                    con.setRequestMethod("HEAD");

                    // Try to open connection with Resource and get
                    // the response code.
                    running = (con.getResponseCode() == HttpURLConnection.HTTP_OK);


                } catch (IOException e) {
                    // A server that can't be reached gives no HTTP 200.
                    e.printStackTrace();
                    running = false;
                }

            }
            return running;
        }
    }
}
