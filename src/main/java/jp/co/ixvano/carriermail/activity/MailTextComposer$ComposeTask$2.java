/*
 * Loads a mail Content into the composer and then hands off result delivery. run has the
 * composer's content helper load the content with the composer's load target and load option, then
 * posts MailTextComposer$ComposeTask$2$1 with the intent. If loading throws ContentException
 * nothing is posted, so the result is not delivered and the progress dialog is not dismissed.
 */
package jp.co.ixvano.carriermail.activity;

import android.content.Intent;
import android.os.Handler;

import jp.belsabex.android.mua.Content;
import jp.co.ixvano.carriermail.ContentException;

public class MailTextComposer$ComposeTask$2
implements Runnable
{
	private final Intent intent;
	public final MailTextComposer.ComposeTask task;
	private final Content content;
	private final Handler handler;

	public MailTextComposer$ComposeTask$2(final MailTextComposer.ComposeTask task,
			final Content eml, final Handler handler, final Intent intent) {
		super();
		this.task = task;
		content = eml;
		this.handler = handler;
		this.intent = intent;
	}

	public static MailTextComposer.ComposeTask getOwner(final MailTextComposer$ComposeTask$2 runnable){
		return runnable.task;
	}

	@Override
	public void run()
	{
		try {

		MailTextComposer.getContentHelper(MailTextComposer.ComposeTask.getComposer(task)).loadContent(
			MailTextComposer.ComposeTask.getComposer(task), content,
			MailTextComposer.getLoadTarget(
				MailTextComposer.ComposeTask.getComposer(task)),
			MailTextComposer.getLoadOption(
				MailTextComposer.ComposeTask.getComposer(task)));
		// Posting moves delivery and the dismissal onto the handler's thread, and only after
		// loadContent has returned normally.
		handler.post(new MailTextComposer$ComposeTask$2$1(this, intent));
		} catch (ContentException e) {

		}
	}
}
