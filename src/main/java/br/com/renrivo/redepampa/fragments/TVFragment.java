/*
 * Plays a live TV stream inside a VideoView, with a tap-to-play overlay, a loading dialog and an
 * error alert. A tap on the overlay runs playClick and then playVideoPlayer, which shows the
 * dialog (fallLoading), sets the stream URI and installs the listeners. onPrepared starts playback
 * unless the dialog was cancelled. A touch on the video stops playback and brings back the overlay
 * through fallEnableReload. mIgnoreTouches stops a touch from undoing a play request until the
 * dialog is showing or the stream is prepared. The stream URL is read in onCreateView, so playback
 * depends on the view having been created.
 */
package br.com.renrivo.redepampa.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import br.com.renrivo.redepampa.R;
import br.com.renrivo.redepampa.TVFullScreenActivity;
import br.com.renrivo.redepampa.globals.Stations;
import br.com.renrivo.redepampa.utils.AnalyticsUtils;
import br.com.renrivo.redepampa.utils.AssetsHelper;
import br.com.renrivo.redepampa.utils.NetworkUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

public class TVFragment extends TrackedFragment {

    @Bind(R.id.fragment_tv_frame_play)
    RelativeLayout mRelativeLayout;

    @Bind(R.id.fragment_tv_video_view)
    VideoView videoView;

    /**
     * The dialog is static and so is shared by every instance, which is why onDetach dismisses it
     * and sets it to null.
     */
    public static ProgressDialog progressDialog = null;

    private String videoUrl = null;
    /**
     * Set when the loading dialog is cancelled and cleared at the start of each play request, so a
     * stream that finishes preparing after a cancel is never started.
     */
    private boolean mCancelPrepare = false;
    /**
     * True from playClick until the dialog shows, the stream is prepared or the fragment resumes.
     * While it is true, stopVideoPlayer does nothing and returns false.
     */
    private boolean mIgnoreTouches;
    /**
     * Set by playClick and cleared by onCreate and stopVideoPlayer. onResume checks it so it does
     * not put the overlay back over a play request that is already under way.
     */
    private boolean mPlayClickedBeforeResume = false;

    public static TVFragment newInstance() {
        return new TVFragment();
    }

    @Override
    protected String getTrackScreenName() {
        return AnalyticsUtils.VideoViewDemo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mPlayClickedBeforeResume = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_tv, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_fullscreen:
                // Stops the embedded stream and restores the overlay before the full-screen
                // activity opens.
                stopVideoPlayer();
                Intent intent = new Intent(getActivity(), TVFullScreenActivity.class);
                startActivity(intent);
                break;
            case R.id.action_volume:
                AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // ADJUST_SAME together with FLAG_SHOW_UI leaves the media volume unchanged and
                // only brings up the system volume panel.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return (handled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv, container, false);

        ButterKnife.bind(this, view);

        // The literal URL is the default used when the configuration supplies nothing, and only
        // the first value is used.
        String[] values = AssetsHelper.getConfigurationValues("/resources/tv", new String[]{"http://stream.example:1935/live/tv/playlist.m3u8"});
        videoUrl = values[0];

        return (view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When videoView is null or not playing, and no play click is pending, the overlay is
        // shown again.
        if (mPlayClickedBeforeResume == false && (videoView == null || videoView.isPlaying() == false)) {
            fallEnableReload();
        }
        mIgnoreTouches = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stops any radio playback held by the Stations singleton so radio and TV audio do not
        // play together.
        Stations.getInstance(getActivity()).stop();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismiss and drop the dialog so neither it nor its activity outlives the detached
        // fragment.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
    }

    @OnClick(R.id.fragment_tv_frame_play)
    public void playClick(){
        mIgnoreTouches = true;
        mPlayClickedBeforeResume = true;
        playVideoPlayer();
    }


    @OnTouch(R.id.fragment_tv_video_view)
    public boolean stopVideoPlayer() {
        boolean res = false;
        mPlayClickedBeforeResume = false;
        // When touches are being ignored it returns false, so the touch is not consumed and
        // playback carries on.
        if (!mIgnoreTouches) {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                // Removing the prepared listener and the URI stops an unfinished preparation from
                // calling start later.
                videoView.setOnPreparedListener(null);
                videoView.setVideoURI(null);
            }
            fallEnableReload();
            res = true;
        }
        return (res);
    }

    private void playVideoPlayer() {
        try {
            // With no network it goes straight to the error alert and never shows the loading
            // dialog.
            if (NetworkUtils.isNetworkAvailable(getActivity()) == false) {
                fallError();
            } else {
                mCancelPrepare = false;
                fallLoading();

                Uri video = Uri.parse(videoUrl);
                videoView.setVideoURI(video);
                videoView.requestFocus();

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        Log.d("TVFragment", "onPreparedListener Called");
                        mIgnoreTouches = false;
                        // mIgnoreTouches is cleared even after a cancel, so touches work again
                        // once preparation ends.
                        if (mCancelPrepare == false) {
                            videoView.start();
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    }
                });

                // Returning true marks the error as handled, so the VideoView does not show its
                // own error dialog.
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        fallError();
                        Log.d("TVFragment", "onErrorListener Called");
                        return true;
                    }
                });

                // When a live stream ends, the overlay comes back so the user can start it again.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        Log.d("TVFragment", "onCompletionListener Called");
                        fallEnableReload();
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while setting up the player falls back to the overlay and does not leave
            // the dialog on screen.
            e.printStackTrace();
            fallEnableReload();
        }
    }

    /**
     * Hides the overlay and replaces any dialog on screen with a new indeterminate one that can be
     * cancelled. Cancelling sets mCancelPrepare and brings back the overlay.
     */
    private void fallLoading() {
        mRelativeLayout.setVisibility(View.GONE);

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading_tv));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mCancelPrepare = true;
                fallEnableReload();
            }
        });
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                // Touches are accepted again as soon as the dialog is visible, so a touch can then
                // stop the stream that is loading.
                mIgnoreTouches = false;
            }
        });
        progressDialog.show();
    }

    /**
     * The common end state for stop, cancel, completion, error and failure: the dialog is
     * dismissed and the play overlay is shown.
     */
    private void fallEnableReload() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        mRelativeLayout.setVisibility(View.VISIBLE);
    }

    private void fallError() {
        fallEnableReload();

        // The alert cannot be cancelled, so only OK closes it, and OK also reapplies the overlay
        // state.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.error))
                .setCancelable(false)
                .setMessage(getString(R.string.loading_tv_error))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        fallEnableReload();
                    }
                })
                .show();
    }

}
