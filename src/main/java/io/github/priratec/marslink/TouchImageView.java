package io.github.priratec.marslink;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed with two fingers, from its fitted size up to four
 * times that, around the point between the fingers.
 */
public class TouchImageView extends ImageView
{
    private static final float MAX_ZOOM = 4f;
    private float zoom = 1f; //current zoom relative to the fitted picture
    private final ScaleGestureDetector pinchDetector;

    public TouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        pinchDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // Clamps the zoom to 1..MAX_ZOOM. For example, at zoom 3.5 a scale factor of 1.5
                // gives 4, not 5.25.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                Matrix zoomMatrix = new Matrix(getImageMatrix());
                // Scales by the ratio of new to old zoom, so the matrix always carries the whole
                // zoom. At a clamp the ratio is 1 and the picture stays put.
                zoomMatrix.postScale(newZoom / zoom, newZoom / zoom, detector.getFocusX(), detector.getFocusY());
                zoom = newZoom;
                if (zoom == 1f) //back at the fitted size, let the view fit the picture again
                {
                    setScaleType(ScaleType.FIT_CENTER);
                } else
                {
                    setScaleType(ScaleType.MATRIX);
                    setImageMatrix(zoomMatrix);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Always returns true, so the view keeps receiving the moves of a gesture that began with
        // its ACTION_DOWN.
        pinchDetector.onTouchEvent(event);
        return true;
    }
}
