/*
 * A ProgressBar that draws one line of text centred over itself after the bar is drawn. Each
 * constructor builds the Paint, and setText stores the text and asks for a redraw.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 中间显示一行文字的进度条（存储空间的已用比例和容量）
 */
public class myProgressBar extends ProgressBar {
	private String text = "";
	private Paint mPaint;

	public myProgressBar(Context context) {
		super(context);
		initPaint();
	}

	public myProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public myProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		// Text size is 12 scaled pixels, so a scaledDensity of 2 gives 24 px.
		mPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
	}

	public void setText(String text) {
		// Null becomes an empty string, so onDraw can always measure the text.
		this.text = text == null ? "" : text;
		invalidate();
	}

	public String getText() {
		return text;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), rect);
		// Centres the measured bounds: x is half the spare width, and the baseline y sits half the
		// text height below the middle, so a 100 px bar with 20 px text gives y = 60.
		int x = (getWidth() - rect.width()) / 2;
		int y = (getHeight() + rect.height()) / 2;
		canvas.drawText(text, x, y, mPaint);
	}
}
