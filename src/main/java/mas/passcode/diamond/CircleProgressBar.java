/*
 * Draws a light grey full ring with a blue arc over it whose sweep is progress out of max. Each
 * setter stores its value and calls invalidate, so the next onDraw redraws with it.
 */
package mas.passcode.diamond;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress drawn as an arc: progress / max of a full circle, from the top, clockwise.
 */
public class CircleProgressBar extends View {
	private int max = 100;
	private float progress;
	private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = Utilsmas.dpToPx(6, getResources());
		track.setStyle(Paint.Style.STROKE);
		track.setStrokeWidth(stroke);
		track.setColor(Color.LTGRAY);
		arc.setStyle(Paint.Style.STROKE);
		arc.setStrokeWidth(stroke);
		arc.setColor(Color.rgb(0x1E, 0x88, 0xE5));
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = track.getStrokeWidth() / 2;
		// The stroke is centred on the oval's path, so the oval is inset by half the stroke width
		// to keep the whole stroke inside the view. With a 12px stroke, for example, the oval
		// starts 6px in from each edge.
		oval.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawOval(oval, track);
		// -90 degrees is 12 o'clock. With progress 25 and max 100 the sweep is 360 * 25 / 100 = 90
		// degrees, a quarter ring drawn clockwise.
		canvas.drawArc(oval, -90, 360 * progress / max, false, arc);
	}
}
