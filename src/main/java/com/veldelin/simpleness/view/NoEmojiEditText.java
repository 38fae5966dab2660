/*
 * An EditText whose every constructor adds one filter that removes emoji-range code points from
 * typed or pasted text and keeps all other characters.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 过滤表情字符的输入框
 */
public class NoEmojiEditText extends EditText {

	public NoEmojiEditText(Context context) {
		super(context);
		init();
	}

	public NoEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NoEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// 保留布局中已有的过滤器（如最大长度），再加上表情过滤
		InputFilter[] oldFilters = getFilters();
		InputFilter[] filters = new InputFilter[oldFilters.length + 1];
		// Filters already set by the super constructor, for example from layout attributes, keep
		// their order, and the emoji filter runs last.
		System.arraycopy(oldFilters, 0, filters, 0, oldFilters.length);
		filters[oldFilters.length] = new EmojiFilter();
		setFilters(filters);
	}

	/**
	 * 去掉输入内容中的表情字符，其余字符原样保留
	 */
	private static class EmojiFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder sb = new StringBuilder();
			boolean hasEmoji = false;
			int i = start;
			while (i < end) {
				// The loop steps by code point so a surrogate pair is judged as one character.
				// Example: U+1F600 takes two chars and is dropped whole.
				int codePoint = Character.codePointAt(source, i);
				int count = Character.charCount(codePoint);
				if (isEmoji(codePoint)) {
					hasEmoji = true;
				} else {
					// Kept code points are copied as their original chars; returning a String
					// drops any spans the source had.
					sb.append(source, i, i + count);
				}
				i += count;
			}
			// 没有表情时返回null，表示接受原输入
			return hasEmoji ? sb.toString() : null;
		}

		private static boolean isEmoji(int codePoint) {
			// Besides emoji blocks, this also removes ordinary symbols in 0x2600–0x27BF and
			// 0x2B00–0x2BFF, for example U+2713.
			return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF) // 表情、符号、国旗、肤色
					|| (codePoint >= 0x2600 && codePoint <= 0x27BF) // 杂项符号、装饰符号
					|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF) // 箭头、星形等
					|| codePoint == 0x200D // 零宽连接符
					|| codePoint == 0x20E3 // 组合用的键帽
					|| codePoint == 0xFE0F // 表情样式选择符
					|| Character.getType(codePoint) == Character.SURROGATE; // 不成对的代理字符
		}
	}
}
