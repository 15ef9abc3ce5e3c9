/*
 * Binds the news viewer's views. bind looks up the page-number EditText, casts it and stores it in
 * mPageEditText. It then gives the exit button a debouncing click listener that calls
 * quitActivity. unbind clears only mPageEditText.
 */
package br.com.renrivo.redepampa;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

// Generated code from Butter Knife. Do not modify!
public class NewsOfflineViewActivity$$ViewBinder<T extends br.com.renrivo.redepampa.NewsOfflineViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description if the layout lacks the view, so the layout
    // must contain both ids.
    view = finder.findRequiredView(source, R.id.activity_news_offline_toolbar_edittext, "field 'mPageEditText'");
    target.mPageEditText = finder.castView(view, R.id.activity_news_offline_toolbar_edittext, "field 'mPageEditText'");
    view = finder.findRequiredView(source, R.id.activity_news_offline_toolbar_exit, "method 'quitActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.quitActivity();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mPageEditText = null;
  }
}
