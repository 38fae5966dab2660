/*
 * A plain dialog holding a reply text view and a delete text view, inflated from its layout during
 * construction. The dialog sets no click handling of its own. Callers attach listeners through the
 * two setters after constructing it, and those listeners decide what happens next, including
 * whether to dismiss.
 */
package com.veldelin.simpleness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veldelin.tbtifen2016.R;

public class ReplyAndDeleteDialog extends Dialog {

	private Context context;
	private TextView reply;
	private TextView delete;
	private View m_view;

	public ReplyAndDeleteDialog(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	public ReplyAndDeleteDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initUI();
	}

	private void initUI() {
		LayoutInflater inflater = LayoutInflater.from(context);
		m_view = inflater.inflate(R.layout.dialog_replyanddelete, null);
		reply = (TextView) m_view.findViewById(R.id.reply);
		delete = (TextView) m_view.findViewById(R.id.delete);
		setContentView(m_view);
	}

	/**
	 * The text view exists once the constructor returns, so this can be called at any time before
	 * or after show().
	 */
	public void setReplyClickListener(android.view.View.OnClickListener listener) {
		reply.setOnClickListener(listener);
	}

	public void setDeleteClickListener(android.view.View.OnClickListener listener) {
		delete.setOnClickListener(listener);
	}
}
