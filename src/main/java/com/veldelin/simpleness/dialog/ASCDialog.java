/*
 * Builds a themed dialog from a shared frame layout. The constructor inflates the frame and puts
 * the caller's layout resource into the frame's bottom LinearLayout. show(String) then writes the
 * frame's title and displays the dialog, so the title view always exists before any show call.
 */
package com.veldelin.simpleness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.tbtifen2016.R;

public class ASCDialog extends Dialog {
	View m_view;
	View m_content_view;
	Context m_context;
	static ASCDialog m_Dialog;
	LinearLayout m_dialog_bottom_viewgroup;
	TextView m_text;

	public ASCDialog(Context context, int theme, int dialog_bottom_view) {
		super(context, theme);
		init(context, dialog_bottom_view);

	}

	private void init(Context context, int dialog_bottom_view) {
		m_context = context;
		initUI(dialog_bottom_view);
	}

	private void initUI(int dialog_bottom_view) {
		LayoutInflater inflater = LayoutInflater.from(m_context);
		m_view = inflater.inflate(R.layout.asc_dialog_frame, null);

		// The layout is inflated with no parent, so layout_ attributes on its root element are
		// ignored when it is added to the bottom group.
		m_content_view = inflater.inflate(dialog_bottom_view, null);
		m_text = (TextView) m_view.findViewById(R.id.dialog_frame_title);
		m_dialog_bottom_viewgroup = (LinearLayout) m_view.findViewById(R.id.dialog_bottom_viewgroup);
		m_dialog_bottom_viewgroup.addView(m_content_view);
		setContentView(m_view);
	}

	public void show(String text) {
		m_text.setText(text);
		show();
	}
}
