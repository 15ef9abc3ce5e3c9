package br.com.renrivo.redepampa.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import br.com.renrivo.redepampa.view.transformer.ZoomOutPageTransformer;

/**
 * ViewPager that lets a TouchImageView child decide whether it can still
 * scroll horizontally before the pager changes page.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager (Context context) {

        super(context);

        // The zoom-out transformer is only set from API 11 up; both constructors keep the same
        // check so XML and code-built pagers match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setPageTransformer(true, new ZoomOutPageTransformer());
        }

    }

    public ExtendedViewPager (Context context, AttributeSet attrs) {

        super(context, attrs);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setPageTransformer(true, new ZoomOutPageTransformer());
        }
    }

    @Override
    protected boolean canScroll (View v, boolean checkV, int dx, int x, int y) {

        // dx is negated before the image is asked; a true result keeps the drag in the image
        // instead of changing page.
        if (v instanceof TouchImageView) {

            // Obtain a reference to the TouchImageView
            TouchImageView touchImageView = (TouchImageView) v;

            /** TouchImageView knows how much it can scroll ... */
            return touchImageView.canScrollHorizontallyFroyo(-dx);

        } else {
            /** Work normally with any other child view */
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
}
