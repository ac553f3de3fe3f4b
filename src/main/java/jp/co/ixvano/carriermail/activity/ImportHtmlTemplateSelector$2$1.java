package jp.co.ixvano.carriermail.activity;

import android.content.Context;

import jp.co.ixvano.carriermail.ConfirmDialog;
import jp.co.ixvano.carriermail.DialogException;

public class ImportHtmlTemplateSelector$2$1
    extends ConfirmDialog {
  public final ImportHtmlTemplateSelector$2 this$1;

  public ImportHtmlTemplateSelector$2$1(final ImportHtmlTemplateSelector$2 owner,
      final Context context) {
    super(context);
    this.this$1 = owner;
  }

  @Override
  public void onPositive() {
    try {
      super.onPositive();
      ImportHtmlTemplateSelector.startImport(ImportHtmlTemplateSelector$2
          .getSelector(this$1));
    } catch (DialogException e) {
    }
  }
}
