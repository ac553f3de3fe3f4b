/*
 * Receives remote mail update callbacks for the lister. onMailUpdated collects the ids of updated
 * mails that belong to the lister's current folder. onUpdateFinished reloads and announces the
 * list on the UI handler, but only if at least one such id was collected. The collected ids are
 * dropped as each reload is scheduled.
 */
package jp.co.ixvano.carriermail.activity;

import android.os.RemoteException;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.CursorException;
import jp.co.ixvano.carriermail.MailHelper;
import jp.co.ixvano.carriermail.MailListCallback;
import jp.co.ixvano.carriermail.UiException;

public class PagedMailLister$9 extends MailListCallback.Stub {
    public PagedMailLister$9(PagedMailLister lister) {
        this$0 = lister;
    }

    @Override
    public void onUpdateFinished() throws RemoteException {
        try {
            // If no mail in this folder changed since the last finish, the list is left untouched.
            if ((pendingIds == null) 
                    || (pendingIds.size() == 0)) {
                return;
            }
            // Clearing before posting means ids that arrive after this point start a new batch.
            pendingIds.clear();
            // Stub callbacks may be called off the UI thread, so the reload is posted to
            // uiHandler.
            this$0.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        PagedMailLister.loadList(this$0, PagedMailLister.createQuery(this$0));
                        PagedMailLister.notifyListChanged(this$0);
                    } catch (CursorException ce) {
                    }
                }
            });
        } catch (UiException ue) {
        }
    }

    @Override
    public void onMailUpdated(long id) throws RemoteException {
        // The folder is looked up for each id. Mails in other folders are not recorded.
        if (MailHelper.getFolderId(this$0.getApplicationContext(), id) == PagedMailLister.getFolderId(this$0)) {
            pendingIds.add(Long.valueOf(id));
        }
    }
    
    private final ArrayList<Long> pendingIds = new ArrayList<Long>();

    public final PagedMailLister this$0;
}
