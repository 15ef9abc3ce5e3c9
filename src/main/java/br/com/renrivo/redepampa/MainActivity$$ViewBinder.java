/*
 * Finds the main screen's toolbar in the given source through the ButterKnife finder, casts it and
 * assigns it to the target's mToolbar. unbind sets that field back to null.
 */
package br.com.renrivo.redepampa;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_awesome_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.my_awesome_toolbar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
  }
}
