/*
 * Connects the seven annotated view fields of a news card holder to views inside one inflated grid
 * item. bind looks up each id in the item view and casts it to the field's type, and unbind clears
 * the same fields. The holder's constructor calls bind before it touches alphaFrame, cardView or
 * dateText, so those fields are set by then.
 */
package br.com.renrivo.redepampa.fragments;

import android.view.View;

import br.com.renrivo.redepampa.R;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class NewsOfflineFragment$CardAdapter$CardViewHolder$$ViewBinder<T extends br.com.renrivo.redepampa.fragments.NewsOfflineFragment.CardAdapter.CardViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a missing id throws, and the quoted field name goes into the
   * message. The item layout must therefore contain all seven ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_news_grid_image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.item_news_grid_image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.item_news_grid_progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.item_news_grid_progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.item_news_grid_frame_alpha, "field 'alphaFrame'");
    target.alphaFrame = finder.castView(view, R.id.item_news_grid_frame_alpha, "field 'alphaFrame'");
    view = finder.findRequiredView(source, R.id.item_news_grid_date, "field 'dateText'");
    target.dateText = finder.castView(view, R.id.item_news_grid_date, "field 'dateText'");
    view = finder.findRequiredView(source, R.id.item_news_grid_progress_text, "field 'progressText'");
    target.progressText = finder.castView(view, R.id.item_news_grid_progress_text, "field 'progressText'");
    view = finder.findRequiredView(source, R.id.item_news_grid_open_text, "field 'openText'");
    target.openText = finder.castView(view, R.id.item_news_grid_open_text, "field 'openText'");
    view = finder.findRequiredView(source, R.id.item_news_recycler_card_view, "field 'cardView'");
    target.cardView = finder.castView(view, R.id.item_news_recycler_card_view, "field 'cardView'");
  }

  /**
   * Nulls exactly the seven fields that bind assigned, so the holder keeps no references to its
   * views.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.progressBar = null;
    target.alphaFrame = null;
    target.dateText = null;
    target.progressText = null;
    target.openText = null;
    target.cardView = null;
  }
}
