/*
 * Draws three rings that grow from the centre and fade. Each frame advances a shared phase and
 * schedules the next frame while running is set. Call initWave to set the stroke before startWave.
 */
package com.brivofen.nfc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Rings that spread from the view's centre and fade, calling the card to the phone.
 */
public class WaterWaveView extends View {
	private static final int RINGS = 3;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float phase;
	private boolean running;

	public WaterWaveView(Context context) {
		super(context);
	}

	public void initWave() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4f);
		phase = 0;
	}

	public void startWave() {
		running = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float max = Math.min(getWidth(), getHeight()) / 2f;
		for (int i = 0; i < RINGS; i++) {
			// Rings are a third of a cycle apart. At phase 0.5 they sit at progress 0.5, 0.83 and
			// 0.17, each with radius max × progress and alpha 255 × (1 − progress).
			float progress = (phase + (float) i / RINGS) % 1f;
			paint.setColor(Color.argb((int) (255 * (1 - progress)), 0x1E, 0x88, 0xE5));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * progress, paint);
		}
		if (running) {
			// At 0.01 per frame about 30 ms apart, a ring takes about 100 frames, roughly three
			// seconds, to reach the edge.
			phase = (phase + 0.01f) % 1f;
			postInvalidateDelayed(30);
		}
	}
}
