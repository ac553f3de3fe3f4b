/*
 * Completes a MoveTask. It ends editing, reloads the folder and list, and removes the task's
 * dialog. It then waits for the worker thread if it is alive. Next, counts are refreshed and the
 * stored index is passed to restorePosition. When keepListPosition is set, the stored selection is
 * then set to 0 and applied after the header rows in a posted runnable that updates the scroll
 * index.
 */
package jp.co.ixvano.carriermail.activity;

import jp.co.ixvano.carriermail.AccountUtils;
import jp.co.ixvano.carriermail.AppLogger;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.ScrollRetryException;
import jp.co.ixvano.carriermail.StringTable;

public class PagedMailLister$h$2 implements Runnable {
    @Override
    public void run() {
        PagedMailLister.finishEditing(lister());
        PagedMailLister.reloadFolder(lister());
        // The list is reloaded before the dialog is removed, so the dialog stays up until the new
        // query is bound.
        PagedMailLister.loadList(lister(), PagedMailLister.createQuery(lister()));
        lister().removeDialog(this$1.dialogId);
        // join holds the calling thread until the worker finishes. If the worker is already done,
        // only a log entry is written.
        if (PagedMailLister.getWorkerThread(lister()).isAlive()) {
            try {
                PagedMailLister.getWorkerThread(lister()).join();
            } catch (InterruptedException ie) {
                AppLogger.w(PagedMailLister.getLogTag(), 
                        R.toString("", 4), ie);
            }
        } else {
            AppLogger.log(PagedMailLister.getLogTag(), 
                    StringTable.replace(7, ""));
        }

        // Counts and position are handled after the worker wait, so both reflect the state once
        // the worker has ended.
        PagedMailLister.refreshCounts(lister());
        PagedMailLister.restorePosition(lister(), index);
        // This block runs after restorePosition. With keepListPosition on, the stored selection
        // becomes row 0 with top offset 0.
        if (AccountUtils.keepListPosition) {
            PagedMailLister.setSelectionPosition(lister(), 0);
            PagedMailLister.setSelectionTop(lister(), 0);
            PagedMailLister.getMailListView(lister()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        PagedMailLister.getMailListView(lister()).setSelectionFromTop(
                                PagedMailLister.getSelectionPosition(lister())
                                + PagedMailLister.getMailListView(lister()).getHeaderViewsCount(),
                                PagedMailLister.getSelectionTop(lister()));
                        PagedMailLister.updateScrollIndex(lister(), 0, 50);
                    } catch (ScrollRetryException sre) {
                    }
                }
            });
        }
    }

    private PagedMailLister lister() {
        return PagedMailLister.MoveTask.getLister(this$1);
    }
    
    /**
     * The index handed in by the task and passed to restorePosition once the list is reloaded.
     */
    private final int index;
    public PagedMailLister$h$2(PagedMailLister.MoveTask this$1, int index) {
        super();
        this.this$1 = this$1;
        this.index = index;
    }

    public final PagedMailLister.MoveTask this$1;
}
