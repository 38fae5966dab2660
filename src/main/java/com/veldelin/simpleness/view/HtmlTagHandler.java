/*
 * Receives the tags Html.fromHtml passes on and writes their effect into the output as it is
 * built. Lists become plain-text lines, each item starting with a bullet or number and indented by
 * nesting depth. Strike tags become a StrikethroughSpan over the text between them. The two stacks
 * carry open-list state through one conversion, so a reused instance keeps any lists left
 * unclosed.
 */
package com.veldelin.simpleness.view;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

import java.util.Stack;

/**
 * Html.fromHtml 不认识的标签：列表(ul/ol/li)和删除线(s/strike/del)
 */
public class HtmlTagHandler implements Html.TagHandler {
	/** 当前所在的列表，"ul" 或 "ol" */
	private final Stack<String> lists = new Stack<String>();
	/** 每一层有序列表的当前序号 */
	private final Stack<Integer> olNextIndex = new Stack<Integer>();

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
			if (opening) {
				// Every list is pushed here, but only ordered lists get a counter, so olNextIndex
				// holds one entry per open "ol".
				lists.push(tag.toLowerCase());
				if (tag.equalsIgnoreCase("ol")) {
					olNextIndex.push(1);
				}
			} else if (!lists.isEmpty()) {
				// A counter is popped only when the closed list was "ol", which keeps the two
				// stacks aligned.
				if (lists.pop().equals("ol") && !olNextIndex.isEmpty()) {
					olNextIndex.pop();
				}
			}
			newLine(output);
		} else if (tag.equalsIgnoreCase("li")) {
			if (opening) {
				newLine(output);
				StringBuilder indent = new StringBuilder();
				// The first level gets no indent and each deeper level adds four spaces. Example:
				// an li in a "ul" nested inside an "ol" starts with "    • ".
				for (int i = 1; i < lists.size(); i++) {
					indent.append("    ");
				}
				if (!lists.isEmpty() && lists.peek().equals("ol") && !olNextIndex.isEmpty()) {
					// The counter is popped, printed and pushed back incremented, so the third
					// item of an ordered list prints "3. ".
					int index = olNextIndex.pop();
					output.append(indent).append(String.valueOf(index)).append(". ");
					olNextIndex.push(index + 1);
				} else {
					// An li outside any list also gets a bullet.
					output.append(indent).append("• ");
				}
			} else {
				newLine(output);
			}
		} else if (tag.equalsIgnoreCase("s") || tag.equalsIgnoreCase("strike") || tag.equalsIgnoreCase("del")) {
			if (opening) {
				start(output, new StrikethroughSpan());
			} else {
				end(output, StrikethroughSpan.class, new StrikethroughSpan());
			}
		}
	}

	private void newLine(Editable output) {
		// A newline is added only after non-empty text that does not already end in one, so nested
		// tags never produce blank lines.
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
			output.append("\n");
		}
	}

	/** 在当前位置放一个长度为0的标记，结束标签时替换为真正的样式 */
	private void start(Editable output, Object mark) {
		int len = output.length();
		// A zero-length MARK_MARK span stays where the strike started while later text is appended
		// after it.
		output.setSpan(mark, len, len, Spanned.SPAN_MARK_MARK);
	}

	private void end(Editable output, Class<?> kind, Object style) {
		int len = output.length();
		// The newest unclosed mark is taken, so nested strike tags pair innermost first.
		Object obj = getLast(output, kind);
		if (obj == null) {
			return;
		}
		int where = output.getSpanStart(obj);
		output.removeSpan(obj);
		// An empty range only loses its mark and gets no span.
		if (where != len) {
			output.setSpan(style, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private Object getLast(Editable text, Class<?> kind) {
		Object[] objs = text.getSpans(0, text.length(), kind);
		for (int i = objs.length - 1; i >= 0; i--) {
			// Only open marks carry SPAN_MARK_MARK; finished spans were set EXCLUSIVE_EXCLUSIVE
			// and are skipped.
			if (text.getSpanFlags(objs[i]) == Spanned.SPAN_MARK_MARK) {
				return objs[i];
			}
		}
		return null;
	}
}
