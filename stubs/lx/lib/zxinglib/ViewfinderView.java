/*
 * Stand-in for the scanner library lx.lib.zxinglib, which no registry serves: written from this
 * app's callers only.
 */
package lx.lib.zxinglib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Laid over the preview: a square frame in the middle to hold the code in.
 */
public final class ViewfinderView extends View {
	private final Paint paint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int side = Math.min(getWidth(), getHeight()) * 2 / 3;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		canvas.drawRect(left, top, left + side, top + side, paint);
	}
}
