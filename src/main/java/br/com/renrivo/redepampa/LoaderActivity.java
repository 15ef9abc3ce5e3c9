/*
 * Startup screen that binds to and starts the updater service each time it resumes. From the
 * service's state it then opens the main screen, follows a download already running, starts a
 * first download, or reports that a network is missing. The connection callback stores the service
 * and makes that choice, and the listener callbacks either update the progress bar or move on to
 * the main screen. onPause detaches the listener and releases the binding, so the choice is made
 * again on every resume.
 */
package br.com.renrivo.redepampa;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.renrivo.redepampa.services.UpdaterService;
import br.com.renrivo.redepampa.utils.NetworkUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

public class LoaderActivity extends AppCompatActivity implements UpdaterService.OnUpdateListener {
    @Bind(R.id.activity_loader_progress_bar) ProgressBar mProgressBar;
    @Bind(R.id.activity_loader_progress_text) TextView mProgressTextView;

    private UpdaterService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader);
        ButterKnife.bind(this);
        // The bar stays indeterminate until the first progress callback switches it to a
        // determinate bar.
        mProgressBar.setIndeterminate(true);
        mProgressTextView.setText(getString(R.string.initializing_app));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent i = new Intent(this, UpdaterService.class);
        // Binding gives a direct reference to the service. Starting it as well keeps it running
        // after this screen unbinds in onPause.
        bindService(i, mServerConn, Context.BIND_AUTO_CREATE);
        startService(i);
    }

    @Override
    protected void onPause() {
        Log.d("LoaderActivity", "OnPause being called");
        super.onPause();
        // mService stays null until the first connection arrives, so no listener is removed
        // before then. onResume always binds, so the binding is always released.
        if (mService != null) {
            mService.removeOnUpdateListener(this);
        }
        unbindService(mServerConn);
    }

    private ServiceConnection mServerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d("LoaderActivity", "Updater service connected");
            // The cast assumes the binder is an UpdaterService.UpdaterBinder; any other type
            // throws ClassCastException here.
            UpdaterService.UpdaterBinder myBinder = (UpdaterService.UpdaterBinder) binder;
            mService = myBinder.getService();
            serviceConnectedCallback();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("LoaderActivity", "Updater service disconnected");
        }
    };

    /**
     * The order of checks matters. A running download comes first, so this screen only reattaches.
     * Otherwise stored configurations are enough to continue. Otherwise a download is needed, and
     * that requires a network. For example, a first launch offline with nothing stored ends at the
     * error dialog.
     */
    private void serviceConnectedCallback() {
        if (mService.isDownloading()) {
            mService.addOnUpdateListener(this);
            mService.requestUpdateCallback();
        } else if (mService.hasConfigurations()) {
            showMainActivity();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            showErrorDialog(getString(R.string.network_connection_required));
        } else {
            // The listener is added before execute so that callbacks from the download it starts
            // can reach this activity.
            mService.addOnUpdateListener(this);
            mService.execute();
        }
    }

    @Override
    public void onUpdateStarted() {
        Log.i("LoaderActivity", "onUpdateStarted");
    }

    @Override
    public void onUpdateFinished(boolean result) {
        Log.i("LoaderActivity", "onUpdateFinished");
        // Any finish, with result true or false, moves on to the main screen.
        showMainActivity();
    }

    @Override
    public void onUpdateError(Exception e) {
        Log.i("LoaderActivity", "onUpdateFinished");
        showErrorDialog(getString(R.string.error_downloading_resources));
    }

    @Override
    public void onUpdateProgress(int progress) {
        // The first progress callback makes the bar determinate and changes the caption; later
        // callbacks only set the value.
        if (mProgressBar.isIndeterminate()) {
            mProgressBar.setIndeterminate(false);
            mProgressTextView.setText(getString(R.string.downloading_resources));
        }
        mProgressBar.setProgress(progress);
    }

    public void showMainActivity() {
        Intent myIntent = new Intent(this, MainActivity.class);
        startActivity(myIntent);
        // finish closes the loader, so Back from the main screen does not return to it.
        finish();
    }

    public void showErrorDialog(String message) {
        mProgressBar.setVisibility(View.GONE);
        mProgressTextView.setVisibility(View.GONE);
        // No dialog is built once the activity is finishing, but the progress views are hidden in
        // either case.
        if (!isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .create();
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Confirming the error also closes the loader, since it has no way to proceed
                    // from here.
                    finish();
                }
            });
            dialog.show();
        }
    }
}
