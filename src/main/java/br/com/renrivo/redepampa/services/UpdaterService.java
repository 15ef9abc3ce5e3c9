/*
 * Downloads a remote line-based configuration file, splits its tagged blocks into small
 * per-feature files under a temporary folder in the app's files directory, and then swaps that
 * folder in as the persistent resources folder. A bound client gets the instance through
 * UpdaterBinder, registers OnUpdateListener callbacks and calls execute(), which starts a
 * DownloaderTask unless one is pending or running. The task runs in the background: it applies a
 * once-per-day or new-app-version gate, commits pending files if flagged, or downloads the config,
 * compares its version with the stored one and processes each block. Progress and outcome reach
 * listeners through a Handler created in onCreate. Shared preferences hold the committed version,
 * the next version read from the file, and the last check's date and app version code.
 */
package br.com.renrivo.redepampa.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import br.com.renrivo.redepampa.BuildConfig;
import br.com.renrivo.redepampa.R;
import br.com.renrivo.redepampa.model.SourceSetDefinitions;
import br.com.renrivo.redepampa.utils.AssetsHelper;
import br.com.renrivo.redepampa.utils.General;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

/**Service que atualiza as configurações remotas de streaming e afins, deve ser invocado através do método bindService
 * para que ele possa despachar callbacks.*/
public class UpdaterService extends Service{

    /**
     * Name of the private preference file, and also the prefix of every preference key below.
     */
    public static final String UPDATE_SHARED_PREF_PATH = "br.com.renrivo.redepampa";

    /**
     * Returned by onBind so a bound client can call getService() and use the public methods
     * directly.
     */
    private Binder mBinder = new UpdaterBinder();
    /**
     * Read at the time each posted callback runs, not when it was posted; stopIfPossible treats an
     * empty list as having no clients left.
     */
    private ArrayList<OnUpdateListener> mOnUpdateListenerList;
    /**
     * Created in onCreate, so it posts to the thread that ran onCreate; listener callbacks run
     * there rather than on the task's background thread.
     */
    private Handler mHandler;
    /**
     * Most recent task started; isDownloading reads its status to prevent overlapping runs, and
     * requestUpdateCallback dereferences it.
     */
    private DownloaderTask mDownloaderTask;

    public static final String APP_ID_TEST = "TEST";
    public static final String APP_ID_GENERAL = "REDE";
    public static final String APP_ID_TV = "TV";
    public static final String APP_ID_NEWS = "OSUL";

    /**
     * When true, the next run skips downloading and only commits the existing temp folder.
     */
    private static final String UPDATE_TEMP_READY = UPDATE_SHARED_PREF_PATH + ".UPDATE_TEMP_READY";
    /**
     * Version of the configuration last committed; checkVersion compares the downloaded file's
     * version against it, defaulting to 0.
     */
    private static final String UPDATE_VERSION = UPDATE_SHARED_PREF_PATH + ".UPDATE_VERSION";
    /**
     * App version code stored at the last completed check; together with UPDATE_LAST_DATE it
     * drives shouldTryToUpdate.
     */
    private static final String UPDATE_LAST_APP_VERSION_CHECKED = UPDATE_SHARED_PREF_PATH + ".UPDATE_LAST_APP_VERSION_CHECKED";
    private static final String UPDATE_LAST_DATE = UPDATE_SHARED_PREF_PATH + ".UPDATE_LAST_DATE";
    /**
     * Version read from the file by updateVersion; commit copies it into UPDATE_VERSION, so it
     * only takes effect once the files are in place.
     */
    private static final String UPDATE_NEXT_VERSION = UPDATE_SHARED_PREF_PATH + ".UPDATE_NEXT_VERSION";

    /**
     * Both folders sit under getFilesDir(); downloadFile finds a committed copy of a temp file by
     * replacing the first name with the second in its path.
     */
    private static final String FOLDER_TEMP = "/temp";
    private static final String FOLDER_PERSISTENT = "/resources";

    /**
     * Each block in the config starts with one of these tag lines, is followed by its value lines,
     * and ends with a line equal to TAG_END; lines starting with TAG_COMMENT are skipped.
     */
    private static final String TAG_ADS = "ads";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_TV = "tv";
    private static final String TAG_RADIO = "radio";
    private static final String TAG_NEWS = "news";
    private static final String TAG_NEWS_FEED = "newsfeed";
    private static final String TAG_VERSION = "version";
    private static final String TAG_COMMENT = "//";
    private static final String TAG_END = "end";

    public UpdaterService() {
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Only asks the system to recreate the service if it is killed; no update starts here, a
        // client must call execute().
        return START_STICKY;
    }

    public void onCreate(){
        super.onCreate();
        mHandler = new Handler();
        mOnUpdateListenerList = new ArrayList<OnUpdateListener>();
    }

    /**
     * Called after each run finishes; while listeners remain registered the service keeps running.
     */
    private void stopIfPossible(){
        if(mOnUpdateListenerList == null || mOnUpdateListenerList.size() == 0)
            stopSelf();
    }

    public class UpdaterBinder extends Binder {
        public UpdaterService getService() {
            return UpdaterService.this;
        }
    }

    /**
     * A finished AsyncTask cannot be executed again, so each run creates a new task; a call while
     * one is pending or running does nothing.
     */
    public void execute(){
        if(!isDownloading()){
            Log.i("UpdaterService", "Execute update");

            mDownloaderTask = new DownloaderTask();
            mDownloaderTask.execute();
        }
    }

    /**
     * With no stored value the last checked version reads 0, below any positive version code, so a
     * fresh install or an app upgrade always returns true; otherwise the result is true only when
     * the day value of the stored timestamp is less than today's, so a second check on the same
     * day returns false.
     */
    public boolean shouldTryToUpdate(){
        boolean shouldUpdate = true;
        SharedPreferences preferences =  getSharedPreferences();

        //Já checou para uma versão posterior à esta?
        if(preferences.getInt(UPDATE_LAST_APP_VERSION_CHECKED, 0) >= BuildConfig.VERSION_CODE){

            //Já checou hoje?
            Long lastSaved = preferences.getLong(UPDATE_LAST_DATE, 0);
            Calendar calendar = Calendar.getInstance();
            Integer today = General.getIntDateFormat(calendar);
            // today is computed before the calendar is moved to the stored time, since the same
            // instance is reused for both values.
            calendar.setTimeInMillis(lastSaved);
            Integer lastCheckDay = General.getIntDateFormat(calendar);

            shouldUpdate = lastCheckDay < today;
        }
        return shouldUpdate;
    }

    /**
     * True once a commit has renamed a temp folder holding a downloaded config into the resources
     * folder.
     */
    public boolean hasConfigurations(){
        return new File(getFilesDir(), FOLDER_PERSISTENT + "/config").exists();
    }

    public boolean isDownloading(){
        boolean testResult = false;
        if(mDownloaderTask != null) {
            AsyncTask.Status downloaderState = mDownloaderTask.getStatus();
            // A FINISHED task reports false, which lets execute() start a new one.
            testResult = downloaderState == AsyncTask.Status.PENDING ||
                    downloaderState == AsyncTask.Status.RUNNING;
        }
        return testResult;
    }

    public void requestUpdateCallback(){
        // Requires execute() to have run at least once, because the task field is used without a
        // null check.
        mDownloaderTask.requestUpdateCallback();
    }


    private SharedPreferences getSharedPreferences(){
        // Uses the application context so every caller reads and writes the same private
        // preference file.
        return getApplicationContext().getSharedPreferences(UPDATE_SHARED_PREF_PATH, Context.MODE_PRIVATE);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("UpdaterService", "onDestroy");
    }

    /**
     * No duplicate check is made, so a listener added twice receives every callback twice.
     */
    public void addOnUpdateListener(OnUpdateListener listener){
        Log.d("UpdaterService", "OnUpdateListener being set " + listener);
        if(mOnUpdateListenerList == null)
            mOnUpdateListenerList = new ArrayList<OnUpdateListener>();

        mOnUpdateListenerList.add(listener);
    }

    public boolean removeOnUpdateListener(OnUpdateListener listener){
        Log.d("UpdaterService", "OnUpdateListener being removed");
        // Removes one occurrence; returns false when the list is null or does not hold the
        // listener.
        return mOnUpdateListenerList != null && mOnUpdateListenerList.remove(listener);
    }

    private void reportOnUpdateFinished(final boolean result){
        // Posting moves the callback onto the Handler's thread; when onCreate has not run, the
        // event is only logged and dropped.
        if(mOnUpdateListenerList != null && mHandler != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnUpdateListener listener : mOnUpdateListenerList) {
                        listener.onUpdateFinished(result);
                    }
                }
            });
        else
            Log.d("UpdaterService", "Cannot raise reportOnUpdateFinished");
    }

    private void reportOnUpdateProgress(final Integer progress){
        if(mOnUpdateListenerList != null && mHandler != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnUpdateListener listener : mOnUpdateListenerList) {
                        listener.onUpdateProgress(progress);
                    }
                }
            });
        else
            Log.d("UpdaterService", "Cannot raise reportOnUpdateProgress");
    }

    private void reportOnUpdateError(final Exception e){
        if(mOnUpdateListenerList != null && mHandler != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnUpdateListener listener : mOnUpdateListenerList) {
                        listener.onUpdateError(e);
                    }
                }
            });
        else
            Log.d("UpdaterService", "Cannot raise reportOnUpdateError");
    }

    /**
     * Posted only after checkVersion finds a newer version, so runs that end without updating
     * never send it.
     */
    private void reportOnUpdateStarted(){
        if(mOnUpdateListenerList != null && mHandler != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnUpdateListener listener : mOnUpdateListenerList) {
                        listener.onUpdateStarted();
                    }
                }
            });
        else
            Log.d("UpdaterService", "Cannot raise reportOnUpdateStarted");
    }

    /**
     * A finished run sends exactly one of onUpdateFinished or onUpdateError;
     * onUpdateFinished(false) covers the gate being closed, no newer version and a failed commit.
     */
    public interface OnUpdateListener{
        void onUpdateStarted();
        void onUpdateProgress(int progress);
        void onUpdateFinished(boolean updated);
        void onUpdateError(Exception e);
    }

    /**
     * doInBackground runs on a worker thread, while onProgressUpdate and onPostExecute run on the
     * main thread as AsyncTask defines; requestUpdateCallback calls onProgressUpdate directly on
     * the caller's thread.
     */
    private class DownloaderTask extends AsyncTask<Void, Integer, DownloaderTask.DownloaderTaskResult> {

        /**
         * Last published percentage, kept so requestUpdateCallback can replay it to a listener
         * that attached late.
         */
        private int mProgress = 0;

        /**
         * A non-null error means the run failed; onPostExecute sends an error callback then and
         * the boolean otherwise.
         */
        public class DownloaderTaskResult{
            private boolean result;
            private Exception error;

            public DownloaderTaskResult(boolean result){
                this.result = result;
            }

            public DownloaderTaskResult(Exception ex){
                this.result = false;
                this.error = ex;
            }

            public boolean getResult(){
                return result;
            }

            public Exception getError(){
                return error;
            }
        }
        /**
         * Set only inside doInBackground before any file helper runs; every temp and resources
         * path below is built from it.
         */
        private File mFilesDir = null;
        /**
         * Remote folder to which the config file name is appended.
         */
        private static final String mBaseSite = "http://www.config-server.example/mobile/";


        @Override
        protected DownloaderTaskResult doInBackground(Void... voids) {
            DownloaderTaskResult result = null;
            try {
                final boolean shouldUpdate = shouldTryToUpdate();

                if (!shouldUpdate) {
                    Log.d("UpdaterService", "Update shouldnt be performed just yet");
                    result = new DownloaderTaskResult(false);
                } else {
                    //Caminho para os arquivos
                    mFilesDir = getApplicationContext().getFilesDir();

                    SharedPreferences sharedPreferences = getSharedPreferences();

                    if (sharedPreferences.getBoolean(UPDATE_TEMP_READY, false)) {
                        //Existem arquivos novos pendentes de commit
                        Log.d("Updater", "Preemtado commit em novos arquivos");
                        result = new DownloaderTaskResult(commit());
                    } else {
                        // Creating temp/images also creates the temp folder that receives the
                        // config; failure is reported as an IOException.
                        if (!setUpDirectories()) {
                            result = new DownloaderTaskResult(new IOException());
                        } else {
                            //Descoberta do nome do arquivo de configuracao remoto
                            String modifier = getString(R.string.screen_configuration);
                            Log.d("Updater", "Modificador selecionado \"" + modifier + "\"");
                            String fileName = SourceSetDefinitions.mAppIdentifier + modifier;
                            boolean fileDownloaded = false;
                            try {
                                //Tentamos carregar o arquivo com o modificador
                                fileDownloaded = downloadFile(mBaseSite + fileName, mFilesDir + FOLDER_TEMP + "/config", false);
                            } catch (Exception e) {
                                //Sem modificador não há outra configuração a tentar: reportamos o erro
                                if (modifier.equals(""))
                                    return new DownloaderTaskResult(e);
                            }
                            //Tentamos carregar a configuração geral
                            if (!fileDownloaded && !modifier.equals("")) {
                                // Reached only when the modified name threw, since downloadFile
                                // returns true or throws; the plain identifier is tried next and
                                // its exception ends the run with an error.
                                Log.d("Updater", "N\u00e3o foi possivel baixar o arquivo com modificador, fallback");
                                fileName = SourceSetDefinitions.mAppIdentifier;
                                try {
                                    fileDownloaded = downloadFile(mBaseSite + fileName, mFilesDir + FOLDER_TEMP + "/config", false);
                                } catch (Exception e) {
                                    return new DownloaderTaskResult(e);
                                }
                            }
                            if (!fileDownloaded) {
                                //Não conseguimos carregar o arquivo de forma alguma, avisamos e saímos.
                                result = new DownloaderTaskResult(false);
                            } else {
                                //Arquivo baixado, vamos processá-lo.
                                result = processConfigFile();
                            }
                        }
                    }
                }
            }catch (Exception ex){
                // Catches failures from the gate, the preferences or the resource lookup as well,
                // so onPostExecute always receives a result.
                result = new DownloaderTaskResult(ex);
            }
            return result;
        }

        public void requestUpdateCallback(){
            // Called outside AsyncTask's dispatch, so the replay runs on the caller's thread and
            // is then posted to listeners through the Handler.
            onProgressUpdate(mProgress);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // AsyncTask publishes one value at a time here, so only the first element is read.
            mProgress = values[0];
            super.onProgressUpdate(values);
            reportOnUpdateProgress(mProgress);
        }

        @Override
        protected void onPostExecute(DownloaderTaskResult result) {
            Log.d("UpdaterService", "onPostExecute");
            super.onPostExecute(result);
            // The error is checked first because an error result also carries false as its
            // boolean.
            if(result.getError() != null){
                Log.d("UpdaterService", "onPostExecute got error");
                reportOnUpdateError(result.getError());
            }
            else {
                Log.d("UpdaterService", "onPostExecute returning result " + result.getResult());
                reportOnUpdateFinished(result.getResult());
            }
            stopIfPossible();
        }

        //Move os arquivos temporários para a pasta de recursos
        private boolean commit(){
            // Deleting the old resources folder first lets the temp folder take its place whole,
            // leaving no files from an earlier configuration behind.
            File persistentFolder = new File(mFilesDir + FOLDER_PERSISTENT);
            File tempFolder = new File(mFilesDir + FOLDER_TEMP);
            boolean commited = false;
            Log.d("UpdaterService", "Commit started");
            if(persistentFolder.exists()) {
                Log.d("UpdaterService", "Deleting persistent folder");
                AssetsHelper.deleteDir(persistentFolder);
            }

            commited = tempFolder.renameTo(persistentFolder);
            if(!commited)
                Log.d("UpdaterService", "Couldnt rename persistent to tempfolder");
            else{
                SharedPreferences sharedPreferences = getSharedPreferences();
                // With no version block processed, UPDATE_NEXT_VERSION reads 0 and that is stored
                // as the committed version.
                sharedPreferences.edit().putInt(UPDATE_VERSION,
                        sharedPreferences.getInt(UPDATE_NEXT_VERSION, 0))
                .apply();


                // Cleared after a successful rename so the next run downloads again instead of
                // committing once more.
                if(sharedPreferences.contains(UPDATE_TEMP_READY))
                    sharedPreferences.edit().putBoolean(UPDATE_TEMP_READY, false).apply();
                Log.d("UpdaterService", "Ending commit");
                // After the rename the temp folder is gone; the next update recreates it through
                // setUpDirectories.
                commited = persistentFolder.exists();
            }
            return commited;
        }

        //Checa se existe uma nova versão do arquivo
        private boolean checkVersion() throws IOException{
            boolean result = false;
            FileInputStream inputStream = null;
            String string;
            try{
                inputStream = new FileInputStream(mFilesDir + FOLDER_TEMP + "/config");
                BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                while ((string = getNextSignificantString(bf)) != null) {
                    if(string.contentEquals(TAG_VERSION)){
                        int lastVersion = getSharedPreferences().getInt(UPDATE_VERSION, 0);
                        int nextVersion = Integer.parseInt(getNextSignificantString(bf));
                        Log.d("UpdaterService", "Last version: " + lastVersion +  "- next version: " + nextVersion);
                        if(nextVersion > lastVersion){
                            Log.d("Updater", "Ok new version available!!");
                            result = true;
                        }
                        else
                            Log.d("Updater", "No new version available!! Cancelling download");
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                return false;
            } finally {
                //Certifica o fechamento do arquivo
                if (inputStream != null)
                    inputStream.close();
            }
            return result;
        }

        /**
         * Counts significant lines equal to one of the seven block tags; processConfigFile divides
         * by this count to get progress percentages.
         */
        private int numberOfItemsOnConfigFile() throws IOException{
            String string;
            int i = 0;
            FileInputStream inputStream = new FileInputStream(mFilesDir + FOLDER_TEMP + "/config");

            BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            while ((string = getNextSignificantString(bf)) != null) {
                if(string.contentEquals(TAG_TV)) {
                    i++;
                }
                else if(string.contentEquals(TAG_MESSAGE)){
                    i++;
                }
                else if(string.contentEquals(TAG_ADS)) {
                    i++;
                }
                else if(string.contentEquals(TAG_RADIO)){
                    i++;
                }
                else if(string.contentEquals(TAG_NEWS)){
                    i++;
                }else if(string.contentEquals(TAG_NEWS_FEED)){
                    i++;
                }else if(string.contentEquals(TAG_VERSION)){
                    i++;
                }
            }
            bf.close();
            return i;
        }

        private DownloaderTaskResult processConfigFile(){
            Boolean returnValue;
            DownloaderTaskResult result;
            FileInputStream inputStream = null;
            try {
                // checkVersion returns true only after finding a version tag, which this count
                // includes, so it is at least 1 whenever the division below runs.
                if (checkVersion()) {
                    reportOnUpdateStarted();
                    int itensNumber = numberOfItemsOnConfigFile(), i = 0;
                    String string;
                    // The first block of radios or ads replaces the previous file and later blocks
                    // of the same kind append to it, so several radios and ads can be listed.
                    boolean firstRadio = true, firstAd = true;

                    inputStream = new FileInputStream(mFilesDir + FOLDER_TEMP + "/config");
                    BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    while ((string = getNextSignificantString(bf)) != null) {
                        if (string.contentEquals(TAG_TV)) {
                            Log.d("Updater", "Atualizando endereço TV");
                            updateTV(bf);
                            // Percent of blocks done using integer division: with 3 counted items
                            // this publishes 33, 66 and 100.
                            publishProgress(100 * ++i / itensNumber);
                        } else if (string.contentEquals(TAG_MESSAGE)) {
                            Log.d("Updater", "Atualizando mensagem para o usuário");
                            updateMessage(bf);
                            publishProgress(100 * ++i / itensNumber);
                        } else if (string.contentEquals(TAG_ADS)) {
                            Log.d("Updater", "Atualizando propagandas");
                            updateAds(bf, firstAd);
                            firstAd = false;
                            publishProgress(100 * ++i / itensNumber);
                        } else if (string.contentEquals(TAG_RADIO)) {
                            Log.d("Updater", "Atualizando rádios");
                            updateRadio(bf, firstRadio);
                            firstRadio = false;
                            publishProgress(100 * ++i / itensNumber);
                        } else if (string.contentEquals(TAG_NEWS)) {
                            Log.d("Updater", "Atualizando endereço jornal");
                            updateNews(bf);
                            publishProgress(100 * ++i / itensNumber);
                        } else if (string.contentEquals(TAG_NEWS_FEED)) {
                            Log.d("Updater", "Atualizando endereço feed jornal");
                            updateNewsFeed(bf);
                            publishProgress(100 * ++i / itensNumber);
                        } else if (string.contentEquals(TAG_VERSION)) {
                            Log.d("Updater", "Atualizando número versão");
                            updateVersion(bf);
                            publishProgress(100 * ++i / itensNumber);
                        }
                    }
                    // Closed before commit renames the folder that holds the file; the second
                    // close in finally has no effect on an already closed stream.
                    inputStream.close();
                    returnValue = commit();
                    // The check date is written only after a successful commit, so a failed commit
                    // leaves the gate open for another try the same day.
                    if (returnValue)
                        updateLastCheckDate();
                    result = new DownloaderTaskResult(returnValue);
                } else {
                    // No newer version: the check is still recorded so no new attempt is made
                    // until the next day or a new app version.
                    updateLastCheckDate();
                    result = new DownloaderTaskResult(false);
                }
            }catch(OutOfMemoryError om){
                // OutOfMemoryError is not an Exception, so it is wrapped to reach listeners
                // through onUpdateError like any other failure.
                om.printStackTrace();
                result = new DownloaderTaskResult(new Exception(om));
            }catch(Exception ex){
                ex.printStackTrace();
                result = new DownloaderTaskResult(ex);
            } finally {
                //Certifica o fechamento do arquivo também quando um passo falha
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
            }
            return result;
        }

        private void updateLastCheckDate(){
            // Both values are written to reset the gate in shouldTryToUpdate: the current app
            // version code and the current time.
            getSharedPreferences().edit().putInt(UPDATE_LAST_APP_VERSION_CHECKED, BuildConfig.VERSION_CODE).apply();
            getSharedPreferences().edit().putLong(UPDATE_LAST_DATE, Calendar.getInstance().getTimeInMillis()).apply();
        }

        /**
         * Expects, in order, stream URL, upper description, lower description, large image URL,
         * small image URL and the end tag; only the stream URL is validated, and if it is
         * malformed the method returns false and the remaining lines are skipped by
         * processConfigFile as non-tags.
         */
        private boolean updateRadio(BufferedReader bf, boolean isFirstItem) throws IOException{
            boolean returnValue = false;
            String radioURL, imageURLSmall, imageURLLarge;
            String string;

            if((string = getNextSignificantString(bf)) != null) {
                try{
                    new URL(string);
                    radioURL = string;
                    // Descriptions are read with allowBlank, so an empty line counts as an empty
                    // description instead of being skipped.
                    if ((string = getNextSignificantString(bf, true)) != null) {
                        String descriptionUp = string;
                        if ((string = getNextSignificantString(bf, true)) != null) {
                            String descriptionLow = string;
                            if((string = getNextSignificantString(bf)) != null) {
                                imageURLLarge = string;
                                if ((string = getNextSignificantString(bf)) != null) {
                                    imageURLSmall = string;
                                    if (getNextSignificantString(bf).contentEquals(TAG_END)) {
                                        //Obtém o nome da imagem
                                        String nameImageLarge = imageURLLarge.substring(imageURLLarge.lastIndexOf('/') + 1);
                                        String nameImageSmall = imageURLSmall.substring(imageURLSmall.lastIndexOf('/') + 1);
                                        //Faz o download da imagem
                                        downloadFile(imageURLLarge, mFilesDir + FOLDER_TEMP + "/images/" + nameImageLarge);
                                        // When both image URLs are the same the file is downloaded
                                        // once and both paths in the record point to it.
                                        if(!imageURLLarge.equals(imageURLSmall))
                                            downloadFile(imageURLSmall, mFilesDir + FOLDER_TEMP + "/images/" + nameImageSmall);
                                        // Image paths point to the resources folder, where the
                                        // files will be after commit; records have no line break,
                                        // so each radio ends with ';' and appended radios form one
                                        // continuous line.
                                        writeToFile("/temp/radios", new StringBuilder()
                                                .append(radioURL).append(";").append(descriptionUp)
                                                .append(";").append(descriptionLow).append(";")
                                                .append(mFilesDir).append(FOLDER_PERSISTENT).append("/images/").append(nameImageLarge).append(";")
                                                .append(mFilesDir).append(FOLDER_PERSISTENT).append("/images/").append(nameImageSmall).append(";"), isFirstItem);
                                        returnValue = true;
                                    }
                                }
                            }
                        }
                    }
                }catch(MalformedURLException e){

                }
            }
            return returnValue;
        }

        /**
         * Expects image URL, destination URL, an eight-character integer and the end tag; the
         * value must be exactly eight characters and parse as int, and the destination URL must be
         * valid, or nothing is written and false is returned.
         */
        private boolean updateAds(BufferedReader bf, boolean isFirstItem) throws IOException{
            boolean returnValue = false;
            String destinationURL, imageURL;

            int limitDate = 0;
            String string;

            if((string = getNextSignificantString(bf)) != null) {
                imageURL = string;
                if ((string = getNextSignificantString(bf)) != null) {
                    destinationURL = string;
                    if((string = getNextSignificantString(bf)) != null) {
                        if (string.length() == 8) {
                            try {
                                limitDate = Integer.parseInt(string);
                                new URL(destinationURL);
                                if (getNextSignificantString(bf).contentEquals(TAG_END)) {
                                    //Obtém o nome da imagem
                                    String nameImage = imageURL.substring(imageURL.lastIndexOf('/') + 1);
                                    //Faz o download da imagem
                                    downloadFile(imageURL, mFilesDir + FOLDER_TEMP + "/images/" + nameImage);
                                    //Grava as configurações em arquivo
                                    writeToFile("/temp/ads", new StringBuilder()
                                            .append(mFilesDir).append(FOLDER_PERSISTENT).append("/images/").append(nameImage).append(";")
                                            .append(destinationURL).append(";").append(limitDate).append(";"), isFirstItem);
                                    returnValue = true;
                                }
                            }catch(NumberFormatException ex){

                            }catch(MalformedURLException e){

                            }
                        }
                    }
                }
            }

            return returnValue;
        }

        /**
         * Expects message text, an integer count and the end tag; the record is written with the
         * replacing overload, so a later message block overwrites an earlier one, and it has no
         * trailing ';'.
         */
        private boolean updateMessage(BufferedReader bf) throws IOException {
            boolean returnValue = false;
            String message;

            int timesToShow = 0;
            String string;

            if((string = getNextSignificantString(bf)) != null) {
                message = string;
                if((string = getNextSignificantString(bf)) != null) {
                    try {
                        timesToShow = Integer.parseInt(string);

                        if (getNextSignificantString(bf).contentEquals(TAG_END)) {
                            writeToFile("/temp/message", new StringBuilder()
                                    .append(message).append(";")
                                    .append(timesToShow));
                            returnValue = true;
                        }
                    }catch (NumberFormatException ex){

                    }
                }
            }
            return returnValue;
        }

        /**
         * Expects one URL and the end tag; the URL is validated only by constructing it, and the
         * file holding just that URL is replaced on each valid block.
         */
        private boolean updateNewsFeed(BufferedReader bf) throws IOException{
            boolean returnValue = false;
            String URL;
            String string;

            if((string = getNextSignificantString(bf)) != null) {
                try {
                    URL = string;
                    new URL(URL);
                    if (getNextSignificantString(bf).contentEquals(TAG_END)) {
                        writeToFile("/temp/newsfeed", new StringBuilder().append(URL));
                        returnValue = true;
                    }
                }catch (MalformedURLException e){

                }
            }
            return returnValue;
        }

        /**
         * Same block layout as updateNewsFeed; a valid block replaces the news file.
         */
        private boolean updateNews(BufferedReader bf) throws IOException{
            boolean returnValue = false;
            String URL;
            String string;
            if((string = getNextSignificantString(bf)) != null) {
                try {
                    URL = string;
                    new URL(URL);
                    if (getNextSignificantString(bf).contentEquals(TAG_END)) {
                        writeToFile("/temp/news", new StringBuilder().append(URL));
                        returnValue = true;
                    }
                }catch (MalformedURLException e){

                }
            }
            return returnValue;
        }

        /**
         * Same block layout as updateNewsFeed; a valid block replaces the tv file.
         */
        private boolean updateTV(BufferedReader bf) throws IOException {
            boolean returnValue = false;
            String URL;
            String string;

            if((string = getNextSignificantString(bf)) != null) {
                try {
                    URL = string;
                    new URL(URL);
                    if (getNextSignificantString(bf).contentEquals(TAG_END)) {
                        writeToFile("/temp/tv", new StringBuilder().append(URL));
                        returnValue = true;
                    }
                }catch (MalformedURLException e){

                }
            }
            return returnValue;
        }

        /**
         * Stores the value only as the next version; UPDATE_VERSION changes in commit, so a run
         * that fails before commit keeps the old version.
         */
        private boolean updateVersion(BufferedReader bf) throws IOException{
            String version, string;
            boolean returnValue = false;
            if((string = getNextSignificantString(bf)) != null) {
                version = string;
                if (getNextSignificantString(bf).contentEquals(TAG_END)) {
                    try {
                        SharedPreferences preferences = getSharedPreferences();
                        preferences.edit().putInt(UPDATE_NEXT_VERSION, Integer.parseInt(version)).apply();
                        returnValue = true;
                    }catch(NumberFormatException e){

                    }
                }
            }
            return returnValue;
        }

        private String getNextSignificantString(BufferedReader bf) throws IOException{
            // Skips blank lines; used for every value except radio descriptions.
            return getNextSignificantString(bf, false);
        }

        /** Método utilitáro que retorna a próxima linha significativa do BufferedReader passado como parâmetro*/
        private String getNextSignificantString(BufferedReader reader, boolean allowBlank) throws IOException{
            String temp;
            boolean flag;
            // Lines are trimmed before testing, so indented comments and whitespace-only lines are
            // skipped; null means the end of the stream.
            while((temp = reader.readLine()) != null){
                temp = temp.trim();
                flag = temp.isEmpty();
                // With allowBlank an empty line is returned as an empty string, while a comment
                // line is still skipped.
                flag = allowBlank ? false : flag;
                if(!flag && !temp.startsWith(TAG_COMMENT)){
                    return temp.trim();
                }
            }
            return null;
        }

        private boolean writeToFile(String path, StringBuilder builder){
            // Uses the replacing mode: an existing file is deleted and created again.
            return writeToFile(path, builder, true);
        }

        private boolean writeToFile(String path, StringBuilder stringBuilder, boolean delete){
            boolean success = false;
            File myFile = new File(mFilesDir, path);
            try {
                // When the old file cannot be deleted nothing is written and false is returned.
                if(delete && myFile.exists() && myFile.isFile())
                    if(!myFile.delete())
                        return success;
                // In append mode the file may already exist, so createNewFile returning false does
                // not block the write; in replacing mode a fresh file must be created.
                if(myFile.createNewFile() || !delete) {
                    FileOutputStream fOut = new FileOutputStream(myFile, true);
                    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

                    myOutWriter.append(stringBuilder);
                    myOutWriter.close();
                    fOut.close();
                    success = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return success;
        }

        /**
         * Creates temp and temp/images in one call; an already existing folder also counts as
         * success.
         */
        private boolean setUpDirectories(){
            boolean success = false;
            try{
                File directoryTest = new File(mFilesDir + FOLDER_TEMP + "/images");
                if(directoryTest.exists() || directoryTest.mkdirs())
                    success = true;
            }catch(Exception ex){

            }
            return success;
        }

        private boolean downloadFile(String sourceFileUri, String destinationFileUri) throws IOException{
            // Checks for an existing copy of the same size before downloading; used for images.
            return downloadFile(sourceFileUri, destinationFileUri, true);
        }

        /** Faz o download do arquivo através da URL passada por parâmetro*/
        private boolean downloadFile(String sourceFileUri, String destinationFileUri, Boolean shouldCheckExisting) throws IOException{
            int count;
            byte data[] = new byte[1024];
            Boolean shouldDownloadFile = true;
            HttpURLConnection conexion = null;
            FileOutputStream fos = null;
            BufferedInputStream bis = null;

            try {
                URL file_url = new URL(sourceFileUri);
                conexion = (HttpURLConnection) file_url.openConnection();
                conexion.setConnectTimeout(5000);
                conexion.setReadTimeout(5000);
                conexion.connect();

                if(shouldCheckExisting) {
                    File file_dest = new File(destinationFileUri);
                    // A committed copy is located by swapping the temp folder name in the
                    // destination path for the resources one, e.g. .../temp/images/logo.png
                    // becomes .../resources/images/logo.png.
                    File file_persistent = new File(destinationFileUri.replace(FOLDER_TEMP, FOLDER_PERSISTENT));
                    File file_to_check = null;

                    if (file_dest.exists()) {
                        file_to_check = file_dest;
                    } else if (file_persistent.exists()) {
                        file_to_check = file_persistent;
                    }
                    if (file_to_check != null) {
                        // getContentLength is -1 when the server sends no length, which never
                        // equals a file's length, so such files are always downloaded again.
                        if ((int) file_to_check.length() == conexion.getContentLength()) {
                            // A reference check is enough because file_to_check is one of the two
                            // objects above; a match found in resources is copied into temp so it
                            // survives the next commit.
                            if (file_to_check != file_dest)
                                AssetsHelper.copyFile(file_to_check, file_dest);
                            shouldDownloadFile = false;
                            Log.i("Updater", "File with same properties already downloaded");
                        }
                    }
                }

                if(shouldDownloadFile) {
                    bis = new BufferedInputStream(conexion.getInputStream());
                    fos = new FileOutputStream(destinationFileUri);
                    while ((count = bis.read(data)) != -1) {
                        fos.write(data, 0, count);
                    }
                }
            } catch (Exception e) {
                Log.e("UpdaterService", "Unable to download file" + e.getMessage());
                throw e;
            } finally{
                // Runs on success and failure alike, closing both streams and disconnecting the
                // connection.
                if(bis != null)
                    bis.close();
                if(fos != null)
                    fos.close();
                if(conexion != null)
                    conexion.disconnect();
            }
            return true;
        }
    }
}
