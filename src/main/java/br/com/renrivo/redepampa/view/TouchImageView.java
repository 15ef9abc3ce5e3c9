package br.com.renrivo.redepampa.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view and lets the user pinch it between 1x and the maximum
 * zoom, and drag it while it is larger than the view.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;

    private final Matrix mMatrix = new Matrix();
    private final PointF mLastTouch = new PointF();
    private final ScaleGestureDetector mScaleDetector;
    private float mMaxZoom = 3f;
    private float mZoom = MIN_ZOOM;
    // Translation of the image's top left corner, in view pixels.
    private float mTranslateX;
    private float mTranslateY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = Math.max(MIN_ZOOM, Math.min(mMaxZoom, mZoom * detector.getScaleFactor()));
                // Zoom around the focus point, so the point under the fingers stays put.
                float ratio = zoom / mZoom;
                mTranslateX = detector.getFocusX() - (detector.getFocusX() - mTranslateX) * ratio;
                mTranslateY = detector.getFocusY() - (detector.getFocusY() - mTranslateY) * ratio;
                mZoom = zoom;
                applyMatrix();
                return true;
            }
        });
    }

    public void setMaxZoom(float max) {
        mMaxZoom = max;
    }

    /**
     * True while the zoomed image can still move that way: a negative direction asks for the
     * image's left part, a positive one for its right part.
     */
    public boolean canScrollHorizontallyFroyo(int direction) {
        float imageWidth = getImageWidth();
        if (imageWidth <= getWidth()) {
            return false;
        }
        return direction < 0 ? mTranslateX < 0 : mTranslateX > getWidth() - imageWidth;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mZoom = MIN_ZOOM;
        mTranslateX = Float.NaN;
        mTranslateY = Float.NaN;
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mTranslateX = Float.NaN;
        mTranslateY = Float.NaN;
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress()) {
                    mTranslateX += event.getX() - mLastTouch.x;
                    mTranslateY += event.getY() - mLastTouch.y;
                    applyMatrix();
                }
                mLastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the drag from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastTouch.set(event.getX(index), event.getY(index));
                break;
        }
        return true;
    }

    private float getFitScale() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return 1f;
        }
        return Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
    }

    private float getImageWidth() {
        Drawable drawable = getDrawable();
        return drawable == null ? 0 : drawable.getIntrinsicWidth() * getFitScale() * mZoom;
    }

    private float getImageHeight() {
        Drawable drawable = getDrawable();
        return drawable == null ? 0 : drawable.getIntrinsicHeight() * getFitScale() * mZoom;
    }

    /**
     * Centres the image on each side where it is smaller than the view, and elsewhere keeps it
     * from leaving a gap at an edge. NaN translation means centred.
     */
    private void applyMatrix() {
        float scale = getFitScale() * mZoom;
        mTranslateX = clamp(mTranslateX, getWidth(), getImageWidth());
        mTranslateY = clamp(mTranslateY, getHeight(), getImageHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(mTranslateX, mTranslateY);
        setImageMatrix(mMatrix);
    }

    private static float clamp(float translate, float viewSize, float imageSize) {
        if (Float.isNaN(translate) || imageSize <= viewSize) {
            return (viewSize - imageSize) / 2;
        }
        return Math.max(viewSize - imageSize, Math.min(0, translate));
    }
}
