/*
 * Shows the player screen for the current radio station. It passes play, stop and volume taps to
 * the shared Stations object, then shows audio status callbacks in the toggle button, the progress
 * overlay and error dialogs. onCreate switches Stations to the station passed in the arguments
 * when its URL differs. The fragment registers as status listener in onResume and unregisters in
 * onPause, so callbacks arrive only while it is resumed. The mCanPlay flag and the button's
 * disabled state block repeated play requests until a new status arrives.
 */
package br.com.renrivo.redepampa.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.renrivo.redepampa.MainActivity;
import br.com.renrivo.redepampa.R;
import br.com.renrivo.redepampa.declarations.AudioStation;
import br.com.renrivo.redepampa.globals.Stations;
import br.com.renrivo.redepampa.services.AudioServiceBase;
import br.com.renrivo.redepampa.utils.AnalyticsUtils;
import br.com.renrivo.redepampa.utils.Effects;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

public class AudioPlayerFragment extends TrackedFragment implements View.OnClickListener, AudioServiceBase.OnAudioStatusChangeListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
	
	@Bind(R.id.frag_ap_imgbtn_play)
	ToggleButton playButton;

    @Bind(R.id.frag_ap_img_station_logo)
    SimpleDraweeView backgroundLogoView;

    @Bind(R.id.frag_ap_imgbtn_volume)
    ImageView volumeBtn;

    @Bind(R.id.fragment_audio_player_progress_frame)
    RelativeLayout mProgressFrame;

    @Bind(R.id.fragment_audio_player_progress_frame_text)
    TextView mProgressText;

	/**
	 * Argument key under which a Parcelable AudioStation is passed to this fragment.
	 */
	public static final String STATION_ID = "br.com.renrivo.fragments.AudioStation.STATION_ID";
	
	private Stations mAudioServiceBinder;

	/**
	 * Gate for play requests. It is cleared while a play is pending or loading, and set again by
	 * dialog dismissal and by every status callback except LOADING.
	 */
	private boolean mCanPlay = true;
	/**
	 * The error dialog now on screen, kept so a newer alert or onPause can dismiss it.
	 */
	private AlertDialog mDialog = null;

    @Override
    protected String getTrackScreenName() {
        // Adds " - " and the station name to the label when a station is selected; otherwise
        // returns the bare label.
        return mAudioServiceBinder.getCurrentStation() != null ? AnalyticsUtils.AudioPlayerFragment + " - " + mAudioServiceBinder.getCurrentStation().getName() : AnalyticsUtils.AudioPlayerFragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAudioServiceBinder = Stations.getInstance(getActivity());
		
		Bundle b = getArguments();

		if (b != null) {
			AudioStation station = b.getParcelable(STATION_ID);
			AudioStation currentStation = this.mAudioServiceBinder.getCurrentStation();

			// Changes station only when none is selected or the URLs differ, so reopening the
			// screen for the station already chosen leaves playback alone.
			if (currentStation == null || currentStation.getURL().equals(station.getURL()) == false) {				
				this.mAudioServiceBinder.change(station);
			}
		}
	}

	

	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_audio_player, container, false);
        ButterKnife.bind(this, view);

		// Starts hidden; status callbacks show it for LOADING and BUFFERING_START.
		mProgressFrame.setVisibility(View.INVISIBLE);

		// The title is pushed only when the host is MainActivity and a station is selected.
		if (getActivity() instanceof MainActivity && mAudioServiceBinder != null && mAudioServiceBinder.getCurrentStation() != null) {
			((MainActivity)getActivity()).onTitleChanged(mAudioServiceBinder.getCurrentStation().getName());
		}

		this.playButton.setOnClickListener(this);
		this.volumeBtn.setOnClickListener(this);

		Effects.ButtonClickEffect(this.playButton);
		Effects.ButtonClickEffect(this.volumeBtn);

		preparePlayerTheme();

		return view;
	}
	

	@Override
	public void onResume() {
		super.onResume();

		// Drops the reference to any dialog from before the pause, which onPause already
		// dismissed.
		this.mDialog = null;
		this.mAudioServiceBinder.setOnAudioStatusChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		if (this.mDialog != null && this.mDialog.isShowing()) {
			this.mDialog.dismiss();
		}

		// Unregistering stops status callbacks from touching this fragment's views while it is not
		// resumed.
		this.mAudioServiceBinder.setOnAudioStatusChangeListener(null);
	}
	
	
	private void preparePlayerTheme() {
		AudioStation currentStation = this.mAudioServiceBinder.getCurrentStation();
        if(currentStation != null) {
            backgroundLogoView.setImageURI(Uri.parse("file://" + currentStation.getSmallImagePath()));
        }
	}
	
	

	@Override
	public void onClick(View v)
	{	
		switch (v.getId()) {
		case R.id.frag_ap_imgbtn_play:
			// The button is re-enabled only in onAudioStatusChange, so further taps are ignored
			// until Stations reports a status.
			v.setEnabled(false);
			v.setClickable(false);
			
			// ToggleButton flips its state before onClick runs, so checked means the user asked to
			// play and unchecked means stop.
			if (((ToggleButton)v).isChecked()) {			
				if (this.mCanPlay) {
					AudioStation currentStation = this.mAudioServiceBinder.getCurrentStation();
                    if(currentStation != null){
                        // play() returning true clears mCanPlay, blocking another request; false
                        // leaves it set.
                        this.mCanPlay = this.mAudioServiceBinder.play() ? false : true;
                        AnalyticsUtils.sendEvent(AnalyticsUtils.event_category_media, AnalyticsUtils.event_action_play_request, currentStation.getName(), 0l, getTrackScreenName());
                    }
                    else{
                        // With no station selected, further play taps are blocked until a status
                        // callback or a dialog dismissal resets the gate.
                        this.mCanPlay = false;
                    }
				}
				else {
					Log.d("AudioPlayerFragment", "Play click not executed");
				}
			}
			else {
				this.mCanPlay = false;
				this.mAudioServiceBinder.stop();
			}
			
			break;


        case R.id.frag_ap_imgbtn_volume:
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            // ADJUST_SAME with FLAG_SHOW_UI leaves the music volume unchanged and only brings up
            // the system volume panel.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            break;

		}

	}
	
	



	@Override
	public void onDismiss(DialogInterface dialog) {
		// Any dismissal, including through the OK button or after a cancel, allows playing again.
		this.mCanPlay = true;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling, with the back key or a touch outside the dialog, also stops playback;
		// Android then dismisses the dialog, which calls onDismiss.
		this.mAudioServiceBinder.stop();
	}


	
	@Override
	public void onAudioStatusChange(AudioStation station, AudioServiceBase.AUDIO_STATUS_ENUM newStatus) {
		Log.d("AudioPlayerFragment", "Listening to audio status change, new status " + newStatus.toString());
		
		if (station == null) {
			Log.wtf("AudioPlayerFragment","Station not informed on audio status changed");
		}

        // Every status first re-enables the button and the play gate; LOADING then clears the gate
        // again.
        playButton.setEnabled(true);
        playButton.setClickable(true);
        this.mCanPlay = true;


		switch (newStatus) {
		case ERROR:
			this.mProgressFrame.setVisibility(View.INVISIBLE);
			
			// Casts the host to MainActivity to choose the message shown while an update is
			// running.
			if (((MainActivity)getActivity()).isUpdating()) {
				showAlert(getString(R.string.loading_radio_error_while_updating));
			}
			else {
				showAlert(getString(R.string.loading_radio_error));
			}

			this.playButton.setChecked(false);
			this.mCanPlay = true;			
			break;
		
			
		case PLAYING:
            this.mProgressFrame.setVisibility(View.INVISIBLE);
            AnalyticsUtils.sendEvent(AnalyticsUtils.event_category_media, AnalyticsUtils.event_action_play_started, (station != null ? station.getName() : "Null"), 0l, getTrackScreenName());
            this.mCanPlay = true;
            this.playButton.setChecked(true);
			break;
			
		case STOPPED:
            this.mProgressFrame.setVisibility(View.INVISIBLE);
            this.playButton.setChecked(false);
			AnalyticsUtils.sendEvent(AnalyticsUtils.event_category_media, AnalyticsUtils.event_action_stop, (station != null ? station.getName() : "Null"), 0l, getTrackScreenName());
			this.mCanPlay = true;
			break;
			
		case LOADING:
            this.mProgressFrame.setVisibility(View.VISIBLE);
            this.mProgressText.setText(getString(R.string.loading_radio));
			this.mCanPlay = false;
            // Keeps the toggle checked during loading, so it shows the playing state while the
            // stream starts.
            this.playButton.setChecked(true);
			break;

		case BUFFERING_START:
            this.mCanPlay = true;
            this.mProgressFrame.setVisibility(View.VISIBLE);
            this.mProgressText.setText(getString(R.string.buffering_radio));
            this.playButton.setChecked(true);
			break;
			
		case BUFFERING_END:
            this.mCanPlay = true;
            this.mProgressFrame.setVisibility(View.INVISIBLE);
            this.playButton.setChecked(true);
			break;
		
		}
	}
	
	
	private void showAlert(String message) {
		// A message-only dialog with a single neutral OK button; this fragment receives its cancel
		// and dismiss events.
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
		.setMessage(message)
		.create();
		dialog.setOnCancelListener(this);
		dialog.setOnDismissListener(this);
		
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Unchecks the play toggle after OK, in line with the ERROR handling.
				AudioPlayerFragment.this.playButton.setChecked(false);
			}
		});
		
		
		// Only one error dialog stays on screen: an earlier one is dismissed before the new one
		// replaces it.
		if (this.mDialog != null && this.mDialog.isShowing()) {
			this.mDialog.dismiss();
		}
		
		this.mDialog = dialog;
		this.mDialog.show();

	}


	
}
