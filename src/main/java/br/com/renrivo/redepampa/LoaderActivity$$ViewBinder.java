/*
 * Looks up the loader screen's progress bar and progress text in the given source through the
 * ButterKnife finder. It casts each view and stores it on the target activity's fields. unbind
 * sets both fields back to null.
 */
package br.com.renrivo.redepampa;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

public class LoaderActivity$$ViewBinder<T extends LoaderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_loader_progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.activity_loader_progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.activity_loader_progress_text, "field 'mProgressTextView'");
    target.mProgressTextView = finder.castView(view, R.id.activity_loader_progress_text, "field 'mProgressTextView'");
  }

  @Override public void unbind(T target) {
    target.mProgressBar = null;
    target.mProgressTextView = null;
  }
}
