/*
 * Binds the gridview field of AudioStationListFragment to the layout view with id frag_asl_main
 * and nulls it on unbind; binding throws if the layout lacks that id.
 */
package br.com.renrivo.redepampa.fragments;

import android.view.View;
import android.widget.GridView;

import br.com.renrivo.redepampa.R;

import butterknife.ButterKnife;

/**
 * A view binder specific for an instance of the {@link AudioStationListFragment}.
 */
public class AudioStationListFragment$$ViewBinder<T extends br.com.renrivo.redepampa.fragments.AudioStationListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.frag_asl_main, "field 'gridview'");
    target.gridview = finder.castView(view, R.id.frag_asl_main, "field 'gridview'");
  }

  @Override public void unbind(T target) {
    target.gridview = null;
  }
}
