/*
 * Completes a FolderSwitchTask. It records the chosen folder index and binds the cursor the task
 * prepared. It then removes the dialog, sets the header title, and waits for the worker thread if
 * it is still alive. When keepListPosition is set, the list is scrolled to the first row after the
 * header rows in a posted runnable, which also updates the scroll index.
 */
package jp.co.ixvano.carriermail.activity;

import android.database.Cursor;

import jp.co.ixvano.carriermail.AccountUtils;
import jp.co.ixvano.carriermail.AppLogger;
import jp.co.ixvano.carriermail.ReloadException;
import jp.co.ixvano.carriermail.StringTable;

public class PagedMailLister$u$2 implements Runnable {
    @Override
    public void run() {
        PagedMailLister.setFolderIndex(lister(), position);
        // The task's cursor is bound directly here. No loadList query runs, so the list shows
        // exactly what the task read.
        PagedMailLister.bindCursor(lister(), cursor, 0);
        lister().removeDialog(this$1.dialogId);
        // The header title is set before the worker wait, so it changes even while the join
        // blocks.
        PagedMailLister.setHeaderText(lister(), title);
        // join blocks until the worker thread ends. An interrupt is logged, and the method carries
        // on.
        if (PagedMailLister.getWorkerThread(lister()).isAlive()) {
            try {
                PagedMailLister.getWorkerThread(lister()).join();
            } catch (InterruptedException ie) {
                AppLogger.w(PagedMailLister.getLogTag(), 
                        StringTable.replace(115, ""), ie);
            }
        } else {
            AppLogger.log(PagedMailLister.getLogTag(), 
                    StringTable.replace(741, ""));
        }
        // When keepListPosition is on, the stored selection is reset to 0 for the new folder and
        // applied once the posted runnable runs.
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
                    } catch (ReloadException ce) {
                    }
                }
            });
        }

    }

    private PagedMailLister lister() {
        return PagedMailLister.FolderSwitchTask.getLister(this$1);
    }
    
    /**
     * Values from the task: the folder index to record, the cursor to bind, and the header title
     * to show.
     */
    private final int position;
    private final Cursor cursor;
    private final String title;

    public PagedMailLister$u$2(PagedMailLister.FolderSwitchTask this$1, int position,
            Cursor cursor, String title) {
        super();
        this.this$1 = this$1;
        this.position = position;
        this.cursor = cursor;
        this.title = title;
    }

    public final PagedMailLister.FolderSwitchTask this$1;
}
