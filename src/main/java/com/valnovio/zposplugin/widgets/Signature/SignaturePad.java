/*
 * Collects finger strokes into one Path, redraws that path whenever it changes and can export it
 * as a bitmap. onTouchEvent appends points and sets the signed flag on the first real stroke,
 * which calls onSigned once. clear resets the path and the flag together, so the next stroke
 * reports onSigned again. A listener set late misses any change made before it was set.
 */
package com.valnovio.zposplugin.widgets.Signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view that draws the strokes a finger makes on it.
 */
public class SignaturePad extends View {
	private final Path path = new Path();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private SignatureListener listener;
	/**
	 * The flag makes onSigned fire once for each fresh pad; only clear sets it back to false.
	 */
	private boolean signed;

	public SignaturePad(Context context) {
		super(context);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6f);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setStateListener(SignatureListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction is compared whole rather than masked, so actions from a second pointer fall to
		// the default branch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
		// ACTION_DOWN only moves the pen, so it never counts as signing. The first MOVE or UP does
		// count, so a bare tap ending in UP still marks the pad as signed.
		case MotionEvent.ACTION_UP:
			path.lineTo(event.getX(), event.getY());
			if (!signed) {
				signed = true;
				if (listener != null)
					listener.onSigned();
			}
			break;
		default:
			// Returning false for other actions, such as cancel, leaves the gesture unclaimed and
			// skips the redraw.
			return false;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	public void clear() {
		path.reset();
		signed = false;
		invalidate();
		if (listener != null)
			listener.onCleared();
	}

	/** The strokes on a white background, the size of the pad. */
	public Bitmap getSignatureBitmap() {
		// Math.max keeps both sizes at least 1, because createBitmap rejects a zero width or
		// height. A pad with no layout yet gives a 1x1 white bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
		return bitmap;
	}
}
