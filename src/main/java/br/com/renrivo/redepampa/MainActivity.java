/*
 * Main screen that holds one content fragment at a time in the container, chosen from the
 * navigation drawer or from a station passed in the launching intent. On each start it binds the
 * shared Stations object and binds to and starts the updater service. Once connected, it runs a
 * background update if a network is available and no update is already running. A successful
 * update reloads the radio stations and clears the image memory cache. onStop detaches the
 * listener, stops the service unless it is still downloading, and releases both bindings.
 */
package br.com.renrivo.redepampa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import br.com.renrivo.redepampa.declarations.AudioStation;
import br.com.renrivo.redepampa.fragments.AudioPlayerFragment;
import br.com.renrivo.redepampa.fragments.AudioStationListFragment;
import br.com.renrivo.redepampa.fragments.NavigationDrawerFragment;
import br.com.renrivo.redepampa.fragments.NewsOfflineFragment;
import br.com.renrivo.redepampa.fragments.RPLogoFragment;
import br.com.renrivo.redepampa.fragments.TVFragment;
import br.com.renrivo.redepampa.globals.Stations;
import br.com.renrivo.redepampa.interfaces.OnBackPressedFragment;
import br.com.renrivo.redepampa.model.SourceSetDefinitions;
import br.com.renrivo.redepampa.services.UpdaterService;
import br.com.renrivo.redepampa.utils.AssetsHelper;
import br.com.renrivo.redepampa.utils.NetworkUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, AudioStationListFragment.OnAudioStationChangeListener, UpdaterService.OnUpdateListener {

    /**
     * Intent extra key for an AudioStation parcelable. onResume opens the player for that station
     * and then removes the extra.
     */
    public static final String ARG_NOTIFICATION_STATION = "ARG_NOTIFICATION_STATION";
    /**
     * Fragment tags let a drawer selection detect that the requested screen is already in the
     * container and skip replacing it.
     */
    private static final String FRAGMENT_TAG_RADIOS = "FRAGMENT_TAG_RADIOS";
    private static final String FRAGMENT_TAG_LISTEN = "FRAGMENT_TAG_LISTEN";
    private static final String FRAGMENT_TAG_NEWS = "FRAGMENT_TAG_NEWS";
    private static final String FRAGMENT_TAG_TV = "FRAGMENT_TAG_TV";
    private static final String FRAGMENT_TAG_LOGO = "FRAGMENT_TAG_LOGO";
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * The one dialog this activity keeps a reference to; setCurrentDialog dismisses the previous
     * dialog before replacing it.
     */
    private Dialog mCurrentDialog = null;
    private CharSequence mTitle;
    private Stations mAudioServiceBinder;
    /**
     * Null until the first connection to the updater service, which is why isUpdating and onStop
     * check it.
     */
    private UpdaterService mUpdaterService;
    private static final String ARGS_BUNDLE_TITLE = "ARGS_BUNDLE_TITLE";

    @Bind(R.id.my_awesome_toolbar) public Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAudioServiceBinder = Stations.getInstance(getApplicationContext());
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // On recreation a saved title wins, and a bundle without the key leaves mTitle null. On a
        // fresh start the activity's own title is used.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ARGS_BUNDLE_TITLE)) {
                mTitle = savedInstanceState.getCharSequence(ARGS_BUNDLE_TITLE);
            }
        } else {
            mTitle = getTitle();
        }

        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);

        // The general app's source set shows the logo. Every create, recreation included, puts it
        // in the container.
        if (SourceSetDefinitions.mAppIdentifier.equals(UpdaterService.APP_ID_GENERAL)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, RPLogoFragment.newInstance(), FRAGMENT_TAG_LOGO)
                    .commit();
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // Both the station binding and the updater binding are made here and released in onStop,
        // so they last only while the activity is visible.
        mAudioServiceBinder.bindService();
        Intent i = new Intent(this, UpdaterService.class);
        bindService(i, mServerConn, Context.BIND_AUTO_CREATE);
        // Starting the service as well as binding it keeps a running download alive after onStop
        // unbinds.
        startService(i);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("MainActivity", "onStop called");
        if (mAudioServiceBinder != null) {
            mAudioServiceBinder.unbindService();
        }
        if (mUpdaterService != null) {
            mUpdaterService.removeOnUpdateListener(this);
            // A download in progress is left running; otherwise the started service is stopped.
            if (!mUpdaterService.isDownloading()) {
                stopService(new Intent(this, UpdaterService.class));
            }
        }
        // onStart always binds, so the binding is released even before the service connected.
        unbindService(mServerConn);
    }

    private ServiceConnection mServerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d("LoaderActivity", "Updater service connected");
            UpdaterService.UpdaterBinder myBinder = (UpdaterService.UpdaterBinder) binder;
            // The cast assumes an UpdaterService.UpdaterBinder.
            mUpdaterService = myBinder.getService();
            serviceConnectedCallback();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("LoaderActivity", "Updater service disconnected");
        }
    };

    private void serviceConnectedCallback() {
        Log.i("MainActivity", "Update starting");
        // An update runs only when a network is available and none is running. A running update is
        // reported with a toast instead of being started again, and without a network nothing is
        // started this time.
        if (NetworkUtils.isNetworkAvailable(this) && !mUpdaterService.isDownloading()) {
            mUpdaterService.addOnUpdateListener(this);
            mUpdaterService.execute();
        } else {
            if (mUpdaterService.isDownloading()) {
                Toast.makeText(this, getString(R.string.update_in_progress), Toast.LENGTH_SHORT).show();
            }
            Log.d("MainActivity", "Aplicativo não irá realizar atualizações nesse momento");
        }
    }

    @Override
    public void onUpdateStarted() {
        Toast.makeText(this, getString(R.string.update_pending), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdateFinished(boolean result) {
        if (result) {
            Log.d("MainActivity", "Reinicializando rádios");
            // Only a successful result reloads the station list and drops images cached in memory.
            // A negative result is just logged.
            mAudioServiceBinder.initRadioStations();
            Log.d("MainActivity", "Apagando cache de imagens");
            ImageLoader.getInstance().clearMemoryCache();
            Toast.makeText(this, getString(R.string.update_ready), Toast.LENGTH_LONG).show();
        } else {
            Log.d("MainActivity", "Update Finished com resultado negativo");
        }
    }

    @Override
    public void onUpdateError(Exception e) {
        Log.e("MainActivity", "onUpdateError " + e.getMessage());
        e.printStackTrace();
    }

    @Override
    public void onUpdateProgress(int progress) {
        Log.d("MainActivity", "onUpdateProgress " + progress);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreate can restore the title when the activity is recreated.
        outState.putCharSequence(ARGS_BUNDLE_TITLE, mTitle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        // The container fragment gets the first chance at Back. The activity handles it only when
        // that fragment is absent, does not implement OnBackPressedFragment, or returns false.
        if (f == null || !(f instanceof OnBackPressedFragment) || !((OnBackPressedFragment) f).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity", "Chamando onResume");
        ShowNotice();

        // A station passed in the intent opens the player. The extra is then removed so that later
        // resumes with the same intent do not open it again.
        AudioStation station = getIntent().getParcelableExtra(ARG_NOTIFICATION_STATION);
        if (station != null) {
            onAudioStationChange(station);
            getIntent().removeExtra(ARG_NOTIFICATION_STATION);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the next onResume read a station delivered to the running
        // activity.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        // Dismisses any notice dialog still open and drops the reference before pausing.
        setCurrentDialog(null);
        super.onPause();
    }

    public void setCurrentDialog(Dialog d) {
        // Only a dialog that is still showing is dismissed; passing null just clears the
        // reference.
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
        mCurrentDialog = d;
    }

    /**
     * The stored message entry holds the text at index 0 and a repeat count at index 1. A count of
     * zero hides the notice. A positive count is lowered and stored before showing, so 2 shows it
     * twice, storing 1 and then 0. A negative count shows it every time and is never changed.
     */
    public void ShowNotice() {
        String[] values = AssetsHelper.getConfigurationValues("/resources/message");
        if (values != null && values.length != 0) {
            Integer repeatability = Integer.valueOf(values[1]);
            if (repeatability != 0) {
                if (repeatability > 0) {
                    values[1] = Integer.valueOf(repeatability - 1).toString();
                    AssetsHelper.setConfigurationValues("/resources/message", values, true);
                }

                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(values[0])
                        .create();
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Registered before show so that onPause or the next dialog dismisses it.
                setCurrentDialog(dialog);
                dialog.show();
            }
        }
    }

    @Override
    public void onAudioStationChange(AudioStation station) {
        if (mNavigationDrawerFragment.isDrawerOpen()){
            mNavigationDrawerFragment.closeDrawer();
        }
        
        AudioPlayerFragment apf = new AudioPlayerFragment();
        Bundle b = new Bundle();
        b.putParcelable(AudioPlayerFragment.STATION_ID, station);
        apf.setArguments(b);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // No tag is given here, unlike the drawer path. A later Listen selection therefore does
        // not find FRAGMENT_TAG_LISTEN and places a new player.
        ft.replace(R.id.container, apf);
        ft.commit();

        // The drawer position of the Listen item is found by matching its title text against the
        // list in SourceSetDefinitions. If no item matches, the drawer selection is left as it is.
        int listenIndex = -1;
        for (int i = 0; i < SourceSetDefinitions.NAVIGATION_LIST_ITEMS.length; i++) {
            if (SourceSetDefinitions.NAVIGATION_LIST_ITEMS[i].equals(getString(R.string.title_section_listen))) {
                listenIndex = i;
                break;
            }
        }
        if (listenIndex != -1 && mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.updateSelectedItem(listenIndex);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(NavigationDrawerFragment drawer, String text, int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Sections are matched by title text, not by position. The tag check avoids replacing a
        // screen already shown, and mTitle changes only when a new fragment is placed.
        if (text.equals(getString(R.string.title_section_listen))){
            // Plays the current station if there is one, otherwise the default station.
            AudioStation station = mAudioServiceBinder.getCurrentStation() != null ? mAudioServiceBinder.getCurrentStation() : mAudioServiceBinder.getDefaultStation();
            if (fragmentManager.findFragmentByTag(FRAGMENT_TAG_LISTEN) == null) {
                mTitle = text;
                AudioPlayerFragment apf = new AudioPlayerFragment();
                Bundle b = new Bundle();
                b.putParcelable(AudioPlayerFragment.STATION_ID, station);
                apf.setArguments(b);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, apf, FRAGMENT_TAG_LISTEN)
                        .commit();
            }
        }
        // Radios and More radios share one list fragment and one tag.
        if (text.equals(getString(R.string.title_section_radios))
                || text.equals(getString(R.string.title_section_moreradios))){
            AudioStationListFragment asl = (AudioStationListFragment)fragmentManager.findFragmentByTag(FRAGMENT_TAG_RADIOS);
            if (asl == null) {
                mTitle = text;
                asl = new AudioStationListFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, asl, FRAGMENT_TAG_RADIOS)
                        .commit();
            }
            // The listener is set even when the list already exists, so a restored fragment also
            // reports to this activity.
            asl.setOnAudioStationChangeListener(this);
        }
        if (text.equals(getString(R.string.title_section_news))) {
            if (fragmentManager.findFragmentByTag(FRAGMENT_TAG_NEWS) == null) {
                mTitle = text;
                fragmentManager.beginTransaction()
                        .replace(R.id.container, NewsOfflineFragment.newInstance(), FRAGMENT_TAG_NEWS)
                        .commit();
            }
        }
        if (text.equals(getString(R.string.title_section_tv))) {
            if (fragmentManager.findFragmentByTag(FRAGMENT_TAG_TV) == null) {
                mTitle = text;
                fragmentManager.beginTransaction()
                        .replace(R.id.container, TVFragment.newInstance(), FRAGMENT_TAG_TV)
                        .commit();
            }
        }
    }

    public boolean isUpdating() {
        // Returns false until the updater service has connected.
        return mUpdaterService != null && mUpdaterService.isDownloading();
    }

    public void onTitleChanged(String title) {
        // A null title is ignored and the current title is kept.
        if (title != null) {
            this.mTitle = title;
            restoreActionBar();
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when no action bar is set, so the title is applied only
        // when one exists.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(mTitle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mNavigationDrawerFragment != null && !mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar if the drawer is not showing.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }
}
