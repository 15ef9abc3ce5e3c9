package br.com.renrivo.redepampa.utils;

import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Provide images related utilities
 */
public final class ImagesUtils {

    /**
     * This method changes a View's Alpha channel.
     * What we need for Android API < 11  is just an application
     * of an AlphaAnimation.
     *
     * @param view The view which Alpha will be changed
     * @param alpha Float value ranging from 0 - 1
     */
    public static void setAlpha(View view, float alpha) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            /**
             * Android API < 11
             */
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha,alpha);
            // Zero duration applies the alpha at once; without setFillAfter the view would return
            // to full opacity as soon as the animation ended.
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        } else {
            /**
             * Android API >= 11
             */
            view.setAlpha(alpha);
        }
    }

}
