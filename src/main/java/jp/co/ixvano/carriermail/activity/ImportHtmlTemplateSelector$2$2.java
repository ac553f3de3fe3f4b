package jp.co.ixvano.carriermail.activity;

import android.content.DialogInterface;

public class ImportHtmlTemplateSelector$2$2
implements DialogInterface.OnDismissListener
{
	public final ImportHtmlTemplateSelector$2 this$1;

	public ImportHtmlTemplateSelector$2$2(ImportHtmlTemplateSelector$2 owner)
{
    this.this$1 = owner;
}

	@Override
	public void onDismiss(DialogInterface dialog)
{
    synchronized (ImportHtmlTemplateSelector$2.getSelector(this.this$1).dialogs)
    {
      ImportHtmlTemplateSelector$2.getSelector(this.this$1).dialogs.remove(dialog);
    }
}
}
