// Stand-in for PhotoDraweeView (me.relex.photodraweeview.PhotoDraweeView), which is not served here:
// a Fresco SimpleDraweeView that shows its image fitted to the view and, once update(w, h) has told
// it the image size, zooms with a pinch (1x to 3x) or a double tap (1x <-> 2x) and pans when zoomed.
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix zoom = new Matrix();
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private int imageWidth;
    private int imageHeight;

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = scale();
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoom.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The library's PhotoDraweeView steps a double tap through three scales (1x, then
                // 1.75x, then 3x, then back to 1x) and animates the change, while this stub only
                // toggles between 1x and 2x and jumps at once.
                if (scale() > 1.01f) {
                    zoom.reset();
                } else {
                    zoom.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                keepInView();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale() <= 1.01f) {
                    return false;
                }
                // Panning stops as soon as the finger lifts, because there is no fling here,
                // unlike the library, which keeps the image moving after a fast swipe.
                zoom.postTranslate(-distanceX, -distanceY);
                keepInView();
                return true;
            }
        });
    }

    /** Gives the size of the image now shown; zoom starts again from the fitted picture. */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        imageWidth = imageInfoWidth;
        imageHeight = imageInfoHeight;
        zoom.reset();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        canvas.concat(zoom);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    private float scale() {
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Centres the zoomed image where it is smaller than the view, else keeps the view covered. */
    private void keepInView() {
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float fit = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        float left = getPaddingLeft() + (viewWidth - imageWidth * fit) / 2;
        float top = getPaddingTop() + (viewHeight - imageHeight * fit) / 2;
        RectF shown = new RectF(left, top, left + imageWidth * fit, top + imageHeight * fit);
        zoom.mapRect(shown);
        zoom.postTranslate(shift(shown.left, shown.right, getPaddingLeft(), getPaddingLeft() + viewWidth),
                shift(shown.top, shown.bottom, getPaddingTop(), getPaddingTop() + viewHeight));
        invalidate();
    }

    private static float shift(float start, float end, float min, float max) {
        if (end - start <= max - min) {
            return (min + max - start - end) / 2;
        }
        if (start > min) {
            return min - start;
        }
        if (end < max) {
            return max - end;
        }
        return 0;
    }
}
