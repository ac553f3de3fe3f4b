/*
 * Handles the first reply choice in MailViewerCore2: item 0 turns quoting on and any other item
 * turns it off. With several recipients, a second list asks for sender or all, sends its click to
 * MailViewerCore2$37$1 and adds the dialog to core.dialogs under its lock. Otherwise the reply
 * goes to the sender alone at once.
 */
package jp.co.ixvano.carriermail.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.co.ixvano.carriermail.R;

public class MailViewerCore2$37
    implements DialogInterface.OnClickListener
{
public final MailViewerCore2 core;

public MailViewerCore2$37(final MailViewerCore2 core) {
  this.core = core;
}

public static MailViewerCore2 getCore(final MailViewerCore2$37 listener){
    return listener.core;
}

@Override
public void onClick(final DialogInterface dialog, final int which) {
	MailViewerCore2.setQuote(core, which == 0);
	if (MailViewerCore2.hasMultipleRecipients(core)) {
		final AlertDialog.Builder builder = new AlertDialog
				.Builder(core);
		builder.setTitle(R.string.cm_str_mail_viewer_reply_to);
		// Item order matters: index 0 is the sender and 1 is all, which MailViewerCore2$37$1 maps
		// to reply-all off and on.
		final String[] messages = {
				core.getString(
					R.string.cm_str_mail_viewer_sender),
				core.getString(
					R.string.cm_str_mail_viewer_all) };
		builder.setItems(
			messages,
			new MailViewerCore2$37$1(this));
		final AlertDialog dialog2 = builder.create();
		dialog2.setOnDismissListener(new MailViewerCore2$37$2(this));
		synchronized (core.dialogs) {
			core.dialogs.add(dialog2);
		}
		dialog2.show();
	} else {
		/* 返信先を選ばせずに送信者への返信とする */
		MailViewerCore2.setReplyAll(
			core, false);
		MailViewerCore2.performMenuAction(
			core,
			R.id.cm_id_mail_viewer_menu_reply);
	}
}
}
