/*
 * Completes a SyncTask. It first sets the progress bar to the progress's current value, then ends
 * editing and removes the task's dialog. Next it reloads the folder and list and waits for the
 * worker thread if it is still alive. After that wait it sets the header text to the given
 * message. When keepListPosition is set, it scrolls to the first row after the header rows in a
 * posted runnable that updates the scroll index.
 */
package jp.co.ixvano.carriermail.activity;

import jp.co.ixvano.carriermail.AccountUtils;
import jp.co.ixvano.carriermail.AppLogger;
import jp.co.ixvano.carriermail.MailHelper;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.SyncException;

public class PagedMailLister$z$2 implements Runnable {
    @Override
    public void run() {
        // The progress bar is updated first, before any reload work that follows.
        PagedMailLister.getProgressBar(lister()).setProgress(progress.current);

        PagedMailLister.finishEditing(lister());
        lister().removeDialog(this$1.dialogId);
        PagedMailLister.reloadFolder(lister());
        // loadList runs after reloadFolder, so the query is built for the refreshed folder.
        PagedMailLister.loadList(lister(), PagedMailLister.createQuery(lister()));
        // join blocks the calling thread until the worker ends. If the worker is already dead, the
        // else branch only writes a log entry.
        if (PagedMailLister.getWorkerThread(lister()).isAlive()) {
            try {
                PagedMailLister.getWorkerThread(lister()).join();
            } catch (InterruptedException ie) {
                AppLogger.w(PagedMailLister.getLogTag(), 
                        R.toString("", 3), ie);
            }
        } else {
            AppLogger.log(PagedMailLister.getLogTag(), 
                    R.toString("", -100));
        }
        // The message is shown only after the worker wait, so it appears once the worker thread
        // has ended or the wait was interrupted.
        PagedMailLister.setHeaderText(lister(), message);
        // With keepListPosition on, the selection is stored as row 0, top offset 0, and applied
        // later in the posted runnable.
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
                    } catch (SyncException se) {
                    }
                }
            });
        }
    }

    private PagedMailLister lister() {
        return PagedMailLister.SyncTask.getLister(this$1);
    }
    
    /**
     * The progress whose current value is shown, and the text put in the header after the worker
     * wait.
     */
    private final MailHelper.Progress progress;
    private final String message;
    public PagedMailLister$z$2(PagedMailLister.SyncTask this$1, MailHelper.Progress progress, String message) {
        super();
        this.this$1 = this$1;
        this.progress = progress;
        this.message = message;
    }

    public final PagedMailLister.SyncTask this$1; 
}
