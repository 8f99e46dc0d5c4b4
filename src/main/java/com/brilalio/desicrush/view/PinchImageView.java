package com.brilalio.desicrush.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that zooms its image with a two-finger pinch, between the size it first shows and
 * four times that.
 */
public class PinchImageView extends ImageView {

	static final float MAX_ZOOM = 4f;

	ScaleGestureDetector scaleDetector;
	Matrix baseMatrix = new Matrix();
	Matrix matrix = new Matrix();
	/**
	 * Zoom relative to baseMatrix, kept between 1 and MAX_ZOOM.
	 */
	float zoom = 1f;

	public PinchImageView(Context context) {
		super(context);
		init(context);
	}

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always true, so the view keeps receiving the gesture after ACTION_DOWN and the detector
		// sees the second finger.
		scaleDetector.onTouchEvent(event);
		return true;
	}

	class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// The first pinch starts from the matrix the scale type drew the image with.
			if (getScaleType() != ScaleType.MATRIX) {
				baseMatrix.set(getImageMatrix());
				matrix.set(baseMatrix);
				setScaleType(ScaleType.MATRIX);
				setImageMatrix(matrix);
			}
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Clamped first, then only the allowed part is applied. For example, zoom 3.5 times a
			// factor of 1.5 is clamped to 4, so the matrix scales by 4 / 3.5 ≈ 1.14.
			float newZoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), MAX_ZOOM));
			float factor = newZoom / zoom;
			zoom = newZoom;
			// At 1 the matrix is reset to the base, not scaled, so focus shifts from earlier
			// pinches are dropped.
			if (zoom == 1f)
				matrix.set(baseMatrix);
			else
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			setImageMatrix(matrix);
			return true;
		}
	}
}
