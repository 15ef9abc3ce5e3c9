/*
 * Shows the stored stations as a grid of small images and reports a tapped station to a registered
 * listener. The adapter and the click handler both use Stations.StoredStations, so a grid position
 * maps directly to an array index.
 */
package br.com.renrivo.redepampa.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import br.com.renrivo.redepampa.R;
import br.com.renrivo.redepampa.declarations.AudioStation;
import br.com.renrivo.redepampa.globals.Stations;
import br.com.renrivo.redepampa.utils.AnalyticsUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

public class AudioStationListFragment extends TrackedFragment {

	@Bind(R.id.frag_asl_main)
	public GridView gridview;
	
	/**
	 * Callback for a station picked from the grid; a tap does nothing when no listener is set.
	 */
	public interface OnAudioStationChangeListener {
		public void onAudioStationChange(AudioStation station);
	}

    @Override
    protected String getTrackScreenName() {
        return AnalyticsUtils.AudioStationListFragment;
    }


	private OnAudioStationChangeListener mAudioStationChangeListener = null;

	public void setOnAudioStationChangeListener(OnAudioStationChangeListener listener) {
		this.mAudioStationChangeListener = listener;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_audio_station_list, container, false);
        ButterKnife.bind(this, v);

		final Stations audioServiceBinder = Stations.getInstance(getActivity());

		// The adapter keeps the array reference it is given here and draws one cell per element.
		gridview.setAdapter(new ImageAdapter(getActivity(), audioServiceBinder.StoredStations));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				if (AudioStationListFragment.this.mAudioStationChangeListener != null) {
					// Position indexes StoredStations in the same order the adapter draws, so
					// position 2 reports the third stored station.
					AudioStationListFragment.this.mAudioStationChangeListener.onAudioStationChange(audioServiceBinder.StoredStations[position]);
				}
			}

		});
		return v;
	}

	
	/**
	 * Draws each station as its small image; the item count is the array length.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private AudioStation[] mStations;

		private LayoutInflater mInflater;

		public ImageAdapter(Context c, AudioStation[] stations) {
			mContext = c;
            mInflater = (LayoutInflater) c.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			mStations = stations;
		}

		public int getCount() {
			return mStations.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

        public View getView(int position, View convertView,
                            ViewGroup parent) {
            SimpleDraweeView imageView;

            if (convertView == null) {  // not recycled, inflate a new item view
                imageView = (SimpleDraweeView) mInflater.inflate(R.layout.item_audio_station, parent, false);
            } else {
                // A recycled cell is reused as-is and only its image URI changes, so every
                // convertView is expected to come from item_audio_station.
                imageView = (SimpleDraweeView) convertView;
            }

            imageView.setImageURI(Uri.parse("file://" + mStations[position].getSmallImagePath()));

            return imageView;
        }
	}

	
}
