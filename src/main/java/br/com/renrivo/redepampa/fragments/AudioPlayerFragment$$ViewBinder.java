/*
 * Connects the five view fields of AudioPlayerFragment to views in an inflated layout, and
 * releases them again. bind looks up each required view by resource id and casts it to the field's
 * type. The string argument only names the field in error messages. unbind nulls the same fields,
 * so the fragment keeps no view references after its views are gone.
 */
package br.com.renrivo.redepampa.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.renrivo.redepampa.R;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A view binder specific for an instance of the {@link AudioPlayerFragment}.
 */
public class AudioPlayerFragment$$ViewBinder<T extends br.com.renrivo.redepampa.fragments.AudioPlayerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, so every id listed here must exist in the
    // bound layout.
    view = finder.findRequiredView(source, R.id.frag_ap_imgbtn_play, "field 'playButton'");
    target.playButton = finder.castView(view, R.id.frag_ap_imgbtn_play, "field 'playButton'");
    view = finder.findRequiredView(source, R.id.frag_ap_img_station_logo, "field 'backgroundLogoView'");
    target.backgroundLogoView = finder.castView(view, R.id.frag_ap_img_station_logo, "field 'backgroundLogoView'");
    view = finder.findRequiredView(source, R.id.frag_ap_imgbtn_volume, "field 'volumeBtn'");
    target.volumeBtn = finder.castView(view, R.id.frag_ap_imgbtn_volume, "field 'volumeBtn'");
    view = finder.findRequiredView(source, R.id.fragment_audio_player_progress_frame, "field 'mProgressFrame'");
    target.mProgressFrame = finder.castView(view, R.id.fragment_audio_player_progress_frame, "field 'mProgressFrame'");
    view = finder.findRequiredView(source, R.id.fragment_audio_player_progress_frame_text, "field 'mProgressText'");
    target.mProgressText = finder.castView(view, R.id.fragment_audio_player_progress_frame_text, "field 'mProgressText'");
  }

  /**
   * Must clear exactly the fields that bind sets.
   */
  @Override public void unbind(T target) {
    target.playButton = null;
    target.backgroundLogoView = null;
    target.volumeBtn = null;
    target.mProgressFrame = null;
    target.mProgressText = null;
  }
}
