/*
 * Connects a TVFragment to its layout by looking up the video view and the play overlay, storing
 * them in the fragment's fields and routing their events. A touch on the video view calls
 * stopVideoPlayer, and a click on the overlay calls playClick. Calling unbind clears both fields.
 */
package br.com.renrivo.redepampa.fragments;

import android.view.MotionEvent;
import android.view.View;

import br.com.renrivo.redepampa.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class TVFragment$$ViewBinder<T extends TVFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_tv_video_view, "field 'videoView' and method 'stopVideoPlayer'");
    target.videoView = finder.castView(view, R.id.fragment_tv_video_view, "field 'videoView'");
    // The listener returns whatever stopVideoPlayer returns, so a touch counts as consumed only
    // when that method actually stopped the player.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(
        View p0,
        MotionEvent p1
      ) {
        return target.stopVideoPlayer();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_tv_frame_play, "field 'mRelativeLayout' and method 'playClick'");
    target.mRelativeLayout = finder.castView(view, R.id.fragment_tv_frame_play, "field 'mRelativeLayout'");
    // ButterKnife's DebouncingOnClickListener drops taps that arrive in quick succession, so one
    // burst of taps starts playback only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.playClick();
      }
    });
  }

  /**
   * Clearing the fields keeps the fragment from holding views after they are gone.
   */
  @Override public void unbind(T target) {
    target.videoView = null;
    target.mRelativeLayout = null;
  }
}
