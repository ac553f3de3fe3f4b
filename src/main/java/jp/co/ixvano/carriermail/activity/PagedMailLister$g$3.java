/*
 * Completes a RefreshTask. It ends editing, removes the task's dialog, and reloads the folder and
 * the list. It then waits for the lister's worker thread if that thread is still alive, or logs
 * that it is not. When keepListPosition is set, the stored selection is reset to the first row,
 * then applied after the header rows in a posted runnable that also updates the scroll index.
 */
package jp.co.ixvano.carriermail.activity;

import jp.co.ixvano.carriermail.AccountUtils;
import jp.co.ixvano.carriermail.AppLogger;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringTable;
import jp.co.ixvano.carriermail.ThreadException;

public class PagedMailLister$g$3 implements Runnable {
    @Override
    public void run() {
        PagedMailLister.finishEditing(lister());
        lister().removeDialog(this$1.dialogId);

        PagedMailLister.reloadFolder(lister());
        PagedMailLister.loadList(lister(), PagedMailLister.createQuery(lister()));
        // join blocks the thread running this method until the worker ends. When this runs on the
        // UI thread, the UI waits with it.
        if (PagedMailLister.getWorkerThread(lister()).isAlive()) {
            try {
                PagedMailLister.getWorkerThread(lister()).join();
            } catch (InterruptedException ie) {
                // An interrupt ends the wait early and is only logged. The selection steps below
                // still run.
                AppLogger.w(PagedMailLister.getLogTag(), 
                        R.toString("", 7), ie);
            }
        } else {
            AppLogger.log(PagedMailLister.getLogTag(), 
                    StringTable.replace(3, ""));
        }
        
        // With keepListPosition off, the list is left at whatever position loadList produced.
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
                    } catch (ThreadException ce) {
                    }
                }
            });
        }
    }

    /**
     * The lister is fetched through the task on every call rather than cached in a field.
     */
    private PagedMailLister lister() {
        return PagedMailLister.RefreshTask.getLister(this$1);
    }

    public PagedMailLister$g$3(PagedMailLister.RefreshTask task) {
        this$1 = task;
    }
    
    public final PagedMailLister.RefreshTask this$1;
}
