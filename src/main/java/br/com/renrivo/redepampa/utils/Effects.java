package br.com.renrivo.redepampa.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Visual effects for views.
 */
public class Effects {

    private static final float PRESSED_ALPHA = 0.5f;

    /**
     * Dims the view while it is pressed. The touch is not consumed, so the view's own click
     * listener still gets the click.
     */
    public static void ButtonClickEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        ImagesUtils.setAlpha(v, PRESSED_ALPHA);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ImagesUtils.setAlpha(v, 1f);
                        break;
                }
                return false;
            }
        });
    }
}
