/*
 * A TextView that, when measuring throws IndexOutOfBoundsException, replaces its text with the
 * unstyled string and measures again.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Android 4.1 测量带样式(span)的文字时可能抛出 IndexOutOfBoundsException；
 * 出现时改用纯文字重新测量，避免崩溃。
 */
public class JellyBeanSpanFixTextView extends TextView {

	public JellyBeanSpanFixTextView(Context context) {
		super(context);
	}

	public JellyBeanSpanFixTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JellyBeanSpanFixTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (IndexOutOfBoundsException e) {
			// This drops every span from the current text for good; the second measure is not
			// guarded, so a repeated failure still propagates.
			setText(getText().toString());
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
