/*
 * Handles a click that starts a bulk action on the checked mails. It disables the clicked view and
 * locks the lister's header, footer and menu, then asks the bulk action to confirm. On confirm,
 * the action runs on the checked ids and editing ends. On cancel, the checks are cleared, views
 * and buttons are refreshed, and any buffered mail ids are processed.
 */
package jp.co.ixvano.carriermail.activity;

import android.content.DialogInterface;
import android.view.View;

import jp.co.ixvano.carriermail.ActionException;
import jp.co.ixvano.carriermail.UiException;

public class PagedMailLister$13 implements View.OnClickListener {
	public final PagedMailLister this$0;

	public PagedMailLister$13(PagedMailLister lister) {
		this$0 = lister;
	}

	@Override
	public void onClick(View v) {
		try {
			// The clicked view stays disabled while the confirmation is open, so it cannot start a
			// second bulk action.
			v.setEnabled(false);
            PagedMailLister.lockHeader(this$0);
			PagedMailLister.lockFooter(this$0);
			PagedMailLister.lockMenu(this$0);
			this$0.startBulkAction();
			PagedMailLister.getBulkAction(this$0).confirm(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						PagedMailLister.getBulkAction(this$0).execute(PagedMailLister.getCheckedIds(this$0));
						PagedMailLister.finishEditing(this$0);
						// reset runs only after execute and finishEditing have succeeded. An
						// ActionException skips it along with the view invalidation.
						PagedMailLister.getBulkAction(this$0).reset();
						PagedMailLister.getMailListView(this$0).invalidateViews();
					} catch (ActionException e) {
					}
				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					PagedMailLister.clearChecks(this$0);
					this$0.updateViews();
					PagedMailLister.updateButtons(this$0);
					// The buffer is processed only when it holds at least one id. With an empty
					// buffer the cancel path stops after refreshing buttons.
					if (PagedMailLister.getMailIdBuffer(this$0).size() > 0) {
						this$0.processMailIdBuffer();
					}
				}
			});
		} catch (UiException e) {
		}
	}
	
}
