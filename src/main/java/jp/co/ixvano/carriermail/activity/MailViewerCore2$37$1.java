/*
 * Handles the reply-to pick for MailViewerCore2. Item 1 turns reply-all on and item 0 turns it
 * off, and then the reply menu action runs on the core.
 */
package jp.co.ixvano.carriermail.activity;

import android.content.DialogInterface;

import jp.co.ixvano.carriermail.R;

public class MailViewerCore2$37$1
implements DialogInterface.OnClickListener
{
	public final MailViewerCore2$37 owner;

	public MailViewerCore2$37$1(final MailViewerCore2$37 owner)
{
    this.owner = owner;
}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
{
    MailViewerCore2.setReplyAll(MailViewerCore2$37.
        getCore(this.owner), which == 1);
    MailViewerCore2.performMenuAction(MailViewerCore2$37.
        getCore(this.owner),
        R.id.cm_id_mail_viewer_menu_reply);
}
}
