/*
 * Connects the fragment's two annotated view fields to views in its inflated layout. bind looks up
 * each required id in the source, fails if one is absent, and casts the view to the field's type;
 * unbind sets both fields back to null.
 */
package br.com.renrivo.redepampa.fragments;

import android.view.View;

import br.com.renrivo.redepampa.R;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class NewsOfflineFragment$$ViewBinder<T extends br.com.renrivo.redepampa.fragments.NewsOfflineFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_news_offline_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.fragment_news_offline_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.fragment_news_offline_addhelp_text, "field 'addHelpTextView'");
    target.addHelpTextView = finder.castView(view, R.id.fragment_news_offline_addhelp_text, "field 'addHelpTextView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.addHelpTextView = null;
  }
}
