/*
 * Runs for one mail id. If the lister's folder still holds mails, it reloads and announces the
 * list, then removes that id from the lister's requested ids. An empty folder finishes the
 * activity instead, and the id is left in place.
 */
package jp.co.ixvano.carriermail.activity;

import jp.co.ixvano.carriermail.MailHelper;

public class PagedMailLister$7$1 implements Runnable {
    @Override
    public void run() {
        PagedMailLister me = PagedMailLister$7.getLister(this$1);
        if (MailHelper.getMailCount(me.getApplicationContext(), PagedMailLister.getFolderId(me)) > 0) {
            PagedMailLister.loadList(me, PagedMailLister.createQuery(me));
            PagedMailLister.notifyListChanged(me);
            // Removal is synchronized on the collection itself, so code locking the same
            // collection never sees it mid-change.
            synchronized (PagedMailLister.getRequestedIds(me)) {
                PagedMailLister.getRequestedIds(me).remove(Long.valueOf(id));
            }
        } else {
            me.finish();
        }
    }
    
    private final long id;
    public PagedMailLister$7$1(PagedMailLister$7 outer, long id) {
        this$1 = outer;
        this.id = id;
    }
    
    public final PagedMailLister$7 this$1;
}
