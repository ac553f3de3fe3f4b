/*
 * Handles the first reply choice in MailViewer: item 0 turns quoting on and any other item turns
 * it off. With several recipients, a second list asks for sender or all, sends its click to
 * MailViewer$40$1 and adds the dialog to viewer.dialogs under its lock. Otherwise the reply goes
 * to the sender alone at once.
 */
package jp.co.ixvano.carriermail.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.co.ixvano.carriermail.R;

public class MailViewer$40
    implements DialogInterface.OnClickListener
{
public final MailViewer viewer;

public MailViewer$40(final MailViewer viewer) {
  this.viewer = viewer;
}

public static MailViewer getViewer(final MailViewer$40 listener){
    return listener.viewer;
}

@Override
public void onClick(final DialogInterface dialog, final int which) {
	MailViewer.setQuote(viewer, which == 0);
	if (MailViewer.hasMultipleRecipients(viewer)) {
		final AlertDialog.Builder builder = new AlertDialog
				.Builder(viewer);
		builder.setTitle(R.string.cm_str_mail_viewer_reply_to);
		// Item order matters: index 0 is the sender and 1 is all, which MailViewer$40$1 maps to
		// reply-all off and on.
		final String[] messages = {
				viewer.getString(
					R.string.cm_str_mail_viewer_sender),
				viewer.getString(
					R.string.cm_str_mail_viewer_all) };
		builder.setItems(
			messages,
			new MailViewer$40$1(this));
		final AlertDialog dialog2 = builder.create();
		dialog2.setOnDismissListener(new MailViewer$40$2(this));
		synchronized (viewer.dialogs) {
			viewer.dialogs.add(dialog2);
		}
		dialog2.show();
	} else {
		/* 返信先を選ばせずに送信者への返信とする */
		MailViewer.setReplyAll(
			viewer, false);
		MailViewer.performMenuAction(
			viewer,
			R.id.cm_id_mail_viewer_menu_reply);
	}
}
}
