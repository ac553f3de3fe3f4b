/*
 * Handles the reply-to pick. Item 1 turns reply-all on and item 0 turns it off, and then the
 * viewer's reply menu action runs.
 */
package jp.co.ixvano.carriermail.activity;

import android.content.DialogInterface;

import jp.co.ixvano.carriermail.R;

public class MailViewer$40$1
implements DialogInterface.OnClickListener
{
	public final MailViewer$40 owner;

	public MailViewer$40$1(final MailViewer$40 owner)
{
    this.owner = owner;
}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
{
    MailViewer.setReplyAll(MailViewer$40.
        getViewer(this.owner), which == 1);
    MailViewer.performMenuAction(MailViewer$40.
        getViewer(this.owner),
        R.id.cm_id_mail_viewer_menu_reply);
}
}
