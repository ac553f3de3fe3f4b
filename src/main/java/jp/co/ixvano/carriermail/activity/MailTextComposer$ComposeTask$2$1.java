/*
 * Last step of a compose load, run on the handler that MailTextComposer$ComposeTask$2 posts it to.
 * It passes the intent to ComposeTask.deliverResult and only afterwards dismisses the composer's
 * progress dialog.
 */
package jp.co.ixvano.carriermail.activity;

import android.content.Intent;

public class MailTextComposer$ComposeTask$2$1 implements Runnable {
    public final MailTextComposer$ComposeTask$2 owner;
    private final Intent intent;

  public MailTextComposer$ComposeTask$2$1(final MailTextComposer$ComposeTask$2 owner,
      final Intent intent) {
    super();
      this.owner= owner;
      this.intent = intent;
  }

  @Override
public void run() {
    MailTextComposer.ComposeTask.deliverResult(
        MailTextComposer$ComposeTask$2.
        getOwner(this.owner), this.intent);
    // The dialog is looked up through the owner chain, and a null dialog is skipped.
    if (MailTextComposer.getProgressDialog(MailTextComposer.ComposeTask.getComposer(
        MailTextComposer$ComposeTask$2.getOwner(this.owner))) != null) {
        MailTextComposer.getProgressDialog(MailTextComposer.ComposeTask.getComposer(MailTextComposer$ComposeTask$2.getOwner(this.owner)))
            .dismiss();
    }
  }
}
