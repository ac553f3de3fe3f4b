/*
 * Handles the action menu by switching on the item index. Indexes 1 to 3 reply, reply all or
 * forward the current mail by its id. Index 11 reloads the list with a fresh query and clears the
 * checks. Index 12 reloads the folder and list, then keeps the current mail's row selected as far
 * as the new list allows. Index 13 finishes the activity. Any other index does nothing.
 */
package jp.co.ixvano.carriermail.activity;

import android.view.View;

import jp.co.ixvano.carriermail.ActionMenu;
import jp.co.ixvano.carriermail.ScrollException;
import jp.co.ixvano.carriermail.UiException;

public class PagedMailLister$18 implements ActionMenu.Listener {
	public final PagedMailLister this$0;

	public PagedMailLister$18(PagedMailLister lister) {
		this$0 = lister;
	}

	@Override
	public void onAction(View view, int position, int index, int menuId) {
		switch (index) {
		case 1:
			try {
                PagedMailLister.reply(this$0, PagedMailLister.getCurrentMail(this$0).getId());
			} catch (UiException ue) {
			}
			break;
		case 2:
			try {
                PagedMailLister.replyAll(this$0, PagedMailLister.getCurrentMail(this$0).getId());
			} catch (UiException ue) {
			}
			break;
		case 3:
			try {
			    PagedMailLister.forward(this$0, PagedMailLister.getCurrentMail(this$0).getId());
			} catch (UiException ue) {
			}
			break;
		case 11:
			try {
				// Checks are cleared after the new list is loaded, so no check carries over to
				// rows of the new query. Views and buttons are then refreshed to match.
				PagedMailLister.loadList(this$0, PagedMailLister.createQuery(this$0));
				PagedMailLister.clearChecks(this$0);
				this$0.updateViews();
				PagedMailLister.updateButtons(this$0);
			}
			catch (UiException ue) {
			}
			break;
		case 12:
			try {
                if (!PagedMailLister.reloadFolder(this$0)) {
                    this$0.finish();
                }
                // The current mail's row is looked up in the adapter's cursor before loadList
                // replaces that cursor. A negative result falls back to row 0.
                int targetPosition = PagedMailLister.MailCursors.findPosition(
                        PagedMailLister.getMailAdapter(this$0).getCursor(),
                        PagedMailLister.getCurrentMail(this$0).getId());
                if (targetPosition < 0) {
                    targetPosition = 0;
                }
                PagedMailLister.loadList(this$0, PagedMailLister.createQuery(this$0));
                PagedMailLister.clearChecks(this$0);
                this$0.updateViews();
                PagedMailLister.updateButtons(this$0);
                // Keep the position within the reloaded list.
                try {
                    // Clamps the target to the reloaded list's last row. For example, target 7
                    // with a count of 5 gives lastPosition 4, so the target becomes 4. An empty
                    // list gives -1. A UiException goes to the outer handler; any other error
                    // leaves the target unclamped.
                    int lastPosition = PagedMailLister.getMailListView(this$0).getAdapter().getCount() - 1;
                    if (lastPosition < targetPosition) {
                        targetPosition = lastPosition;
                    }
                } catch (UiException ue) {
                    throw ue;
                } catch (Throwable t) {
                }

                PagedMailLister.setSelectionPosition(this$0, targetPosition);
                PagedMailLister.setSelectionTop(this$0, 0);
                // The selection is stored first and then applied in a posted runnable, which runs
                // later from the list view's message queue. The header view count is added because
                // setSelectionFromTop counts header rows as positions.
                PagedMailLister.getMailListView(this$0).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PagedMailLister.getMailListView(this$0).setSelectionFromTop(
                                    PagedMailLister.getSelectionPosition(this$0)
                                    + PagedMailLister.getMailListView(this$0).getHeaderViewsCount(),
                                    PagedMailLister.getSelectionTop(this$0));
                            PagedMailLister.updateScrollIndex(this$0, -1, 50);
                        } catch (ScrollException se) {
                        }
                    }
                });
			}
			catch (UiException ue) {
			}
			break;
		case 13:
			try {
				this$0.finish();
			}
			catch (UiException ue) {
			}
			break;
		}
	}
	
}
